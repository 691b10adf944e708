// Stand-in for the native library libusbaudio-lib.so (JNI, no artifact): its three calls, with no USB audio stream.
package com.melvofen.android.capture.multitrack;

public final class UsbAudioLib {

    private UsbAudioLib() {
    }

    /** The stream never opens, so the driver reports it as stopped. */
    public static boolean initAudioStream(int usbDeviceFileDescriptor, int inEndpointAddress, int inMaxPacketSize, int sampleRate) {
        return false;
    }

    /** No samples are ever added. */
    public static int getAudioData(short[] audioBuffer, int offset, int streamBufferSize) {
        return 0;
    }

    public static void stopAudioStream() {
    }
}
