/*
 * Streams 48 kHz audio from a matching USB hub through the platform USB host API and a native
 * library. init stores the callback and settings. start2 finds the device with checkConnection,
 * opens it, sizes the shared AudioBuffer and starts DriverThread, which claims the interfaces,
 * starts the native stream and keeps appending samples to the buffer under its lock until asked to
 * close. stop sets closeRequested, joins with timeouts and then empties the buffer, and release
 * also clears the device fields. The Callback reports when the stream starts and stops, and when
 * buffered data becomes available.
 */
package com.melvofen.android.capture.multitrack;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.Logger;
import app.mapping.ConnectionResultMapper;

import java.util.HashMap;
import java.util.Iterator;

public class UsbAudioDriver {
	public static final int STATE_IDLE = 0;

	private static final String TAG = "MELVOFEN!";

	/**
	 * onStreamStateChanged(false, 0) is sent when the thread ends, or when start2 or stop cannot
	 * run a stream; onAudioBufferFilledEvent is sent from the driver thread after it has left the
	 * buffer lock.
	 */
	public interface Callback
	{
		void onStreamStateChanged(boolean started, int channelCount);

		void onAudioBufferFilledEvent();
	}

    /**
     * Sample store shared with DriverThread; every access in this class locks the object itself.
     * start2 allocates samples and stop sets it to null, valid data is samples[0..dataLength),
     * lastTimestamp is in microseconds with 0 meaning no data yet, and filled is set once
     * dataLength first reaches readChunkSize.
     */
    public class AudioBuffer
    {
        public short[] samples;
        public int dataLength;
        public long lastTimestamp;
        public boolean filled;
    }

    public UsbDevice usbDevice = null;
    /**
     * Set by start2 and read by DriverThread; volatile because release and the thread's exit clear
     * it from other threads.
     */
    public volatile UsbDeviceConnection connection = null;
    public int fileDescriptor = 0;

    /**
     * Both are found by checkConnection and share one interface number: mainInterface carries the
     * single IN endpoint used for streaming, and zeroInterface is selected when streaming stops.
     */
    public volatile UsbInterface mainInterface = null;
    public volatile UsbInterface zeroInterface = null;

    public UsbAudioDriver.Callback callback;

    /**
     * True between init and release; checkConnection, start2 and stop return at once while it is
     * false.
     */
    public volatile boolean initialized = false;
	public int packetSendPeriod; // in ms
	/**
	 * endpointAddress, maxPacketSize and packetDurationMs are filled by checkConnection from the
	 * main endpoint and are only meaningful after it has stored a device.
	 */
	public int endpointAddress = 0;
	public int maxPacketSize = 0;
	public int packetDurationMs = 0;
	public int channelCount = 0;

    /**
     * Samples for one send period, packetSendPeriod * 48000 * packetDurationMs / 1000; for example
     * 20 ms with a duration of 2 gives 1920.
     */
    public int streamBufferSize;

    /**
     * Samples requested from the native layer per read; start2 takes streamBufferSize, or
     * packetDurationMs * 48 * 5 when that is 0.
     */
    public int readChunkSize;

    /**
     * Runs the stream as a state machine, one step per loop pass, and sleeps readInterval ms
     * between passes unless the last read returned data. A close request, or an interrupt before
     * stop stream, moves it to stop stream, which reselects the zero interface, waits 10 ms and
     * releases the main interface. The thread then closes the connection it started with and
     * reports the stream stopped.
     */
    public class DriverThread extends Thread
	{
    	@Override
		public void run()
        {
            Logger.log(Log.DEBUG, TAG, "UAD.DriverThread is started");
            this.setName("UsbAudioDriverThread");

            // Runs this thread at the urgent audio priority so it is scheduled ahead of normal
            // work while polling the device.
            android.os.Process.setThreadPriority (android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            boolean mustReadData = true;
            // Kept so the exit path closes the connection this thread used, even if the field is
            // replaced or cleared in the meantime.
            final UsbDeviceConnection ownConnection = connection;
            long timer = System.nanoTime()/1000; // in microseconds
			// Sleep between passes in ms: 5, or packetSendPeriod when that is smaller.
			int readInterval = 5;

			if ( packetSendPeriod < readInterval)
				readInterval = packetSendPeriod;

            // States: 1 - device inited, 2 - device prepared, 3 - flush buffer, 4 - read data,
            // 5 - stop stream, 6 - wait for close, 7 - closed
            int workState = 1;
            while (true)
            {
                // Thread.interrupted() also clears the interrupt flag, and it is only checked in
                // states before stop stream; a close request is honoured in any state.
                if (closeRequested || (workState < 5 && interrupted()))
                {
                    Logger.log(Log.DEBUG, TAG, "UAD.DriverThread(): CloseAudioStreamRequest!");
                    closeRequested = false;
                    workState = 5;
                }

                // The comment on each case names the workState that branch handles.
                switch (ConnectionResultMapper.ordinal(workState))
                {
                    case 0: // device inited

                        // Claims both interfaces with force set, which lets the platform detach a
                        // kernel driver bound to them; failure on either goes straight to stop
                        // stream.
                        if (connection.claimInterface(zeroInterface, true))
                        {
                            if (connection.claimInterface(mainInterface, true))
                            {
                                timer = System.nanoTime()/1000;
                                workState = 2;
                            }
                            else
                            {
                                Logger.log(Log.ERROR, TAG, "UAD.DriverThread(): claimInterface (Main: " + mainInterface.getId()+ ") Error!");
                                workState = 5;
                            }
                        }
                        else
                        {
                            Logger.log(Log.ERROR, TAG, "UAD.DriverThread(): claimInterface (Zero: " + zeroInterface.getId()+ ") Error!");
                            workState = 5;
                        }

                        break;
                    case 1: // device prepared

                        // Stays in this state, passing again after each sleep, until 50 ms have
                        // gone by since the claims.
                        if ((System.nanoTime()/1000 - timer) < 50000) // wait 50ms
                        {
                            break;
                        }

                        // Selects the main alternate setting and then starts the native stream at
                        // 48000 Hz; on success the 10 ms flush timer starts.
                        if (connection.setInterface(mainInterface))
                        {
                            if (initAudioStreamNative(fileDescriptor, endpointAddress, maxPacketSize, 48000))
                            {
                                Logger.log(Log.DEBUG, TAG, "UAD.DriverThread: initAudioStreamNative() - success: EndpNum="+endpointAddress+", MaxPacketSize="+maxPacketSize);
                                workState = 3;
                                timer = System.nanoTime()/1000;
                            }
                            else
                            {
                                Logger.log(Log.ERROR, TAG, "UAD.DriverThread(): initAudioStreamNative Error!");
                                workState = 5;
                            }

                        }
                        else
                        {
                            Logger.log(Log.ERROR, TAG, "UAD.DriverThread(): setInterface ("+mainInterface.getId()+") Error!");
                            workState = 5;
                        }

                        break;

                    case 2: // flush buffer

                        // After 10 ms the callback is told the stream started, and with no break
                        // control falls into read data in the same pass.
                        if ((System.nanoTime()/1000 - timer) < 10000) // wait 10ms
                        {
                            break;
                        }
                        timer = System.nanoTime()/1000;
                        workState = 4;
                        if (callback != null) {
                            Logger.log(Log.DEBUG, TAG, "UAD.DriverThread: mCaptureUsbAudioNotifications.onStreamStateChanged(true)");
                            callback.onStreamStateChanged(true, packetDurationMs);
                        }

					case 3: // read data

                        boolean notifyEvent = false;
                        int result;
						// Trimming, reading and timestamping all happen under the buffer lock, so
						// a reader holding the same lock sees samples, dataLength and
						// lastTimestamp change together.
						synchronized (audioBuffer) {

                            // stop sets samples to null; this break leaves the switch, and the
                            // next pass stops the stream.
                            if (audioBuffer.samples == null) {
                                workState = 5;
                                break;
                            }

                            // When the next chunk could run past the end of samples and more than
                            // half is in use, the oldest samples are dropped so that exactly half
                            // remains. Example: length 28800, chunk 1920, dataLength 27000 gives
                            // 1920 + 27000 - 28800 = 120 > 0 and overloadValue 12600, so
                            // samples[12600..27000) move to the front and dataLength becomes
                            // 14400.
                            int notOverloaded = audioBuffer.samples.length/2;
                            int overloadValue = audioBuffer.dataLength - notOverloaded;
							if (readChunkSize + audioBuffer.dataLength - audioBuffer.samples.length > 0) {
								if (overloadValue > 0) {
                                    Logger.log(Log.DEBUG, TAG, "UAD.DriverThread: mUsbAudioBuffer.length = " + audioBuffer.dataLength);
									int dataRemaining = audioBuffer.dataLength;
									audioBuffer.dataLength -= overloadValue;
									dataRemaining -= overloadValue;
									System.arraycopy(audioBuffer.samples, overloadValue,
											audioBuffer.samples, 0, dataRemaining);

                                    // After a trim, the filled event is raised again if the buffer
                                    // was already marked filled.
                                    notifyEvent = audioBuffer.filled;
								}
							}

                            // The result is handled as a count of samples appended at offset
                            // dataLength when positive, as no data when 0, and as an error when
                            // negative.
                            result = getAudioDataNative(audioBuffer.samples, audioBuffer.dataLength, readChunkSize);

                            long nanoTimestamp = System.nanoTime()/1000;
							if (result > 0) {

								audioBuffer.dataLength += result;
								if (audioBuffer.lastTimestamp == 0) {
									audioBuffer.lastTimestamp = nanoTimestamp;
								} else {

									// Advances the stamp by 1000000 * result / 48000 /
									// packetDurationMs microseconds; for example 960 samples with
									// a duration of 2 add 1000000 * 960 / 48000 / 2 = 10000.
									audioBuffer.lastTimestamp += 1000000L * result / 48000 / packetDurationMs;
									// correct stamp to current fixed time if it has left behind
									if (audioBuffer.lastTimestamp < nanoTimestamp)
										audioBuffer.lastTimestamp = nanoTimestamp;
								}

								// filled marks the first time a whole chunk is buffered, so this
								// event fires once until start2 or stop resets the flag; a trim
								// can raise it again.
								if (audioBuffer.dataLength >= readChunkSize &&
                                        !audioBuffer.filled) {
									audioBuffer.filled = true;
                                    notifyEvent = true;
								}

							}
						}

						// No data: mustReadData stays true, so the loop sleeps before polling
						// again.
						if (result == 0) {
							break;
						}
						// Data arrived: the callback runs now that the lock is released, and the
						// sleep is skipped so the next read starts at once.
						if (result > 0) {
							if (notifyEvent && callback != null) {
								callback.onAudioBufferFilledEvent();
							}
							mustReadData = false;
							break;
						}
						// A negative result is logged and, with no break, falls into stop stream.
						Logger.log(Log.ERROR, TAG, "UAD.DriverThread: getAudioStreamDataNative() = " + result);

					case 4: // stop stream

						// Stops the native stream, then selects the zero interface; exceptions
						// here are only logged, so shutdown goes on to the wait and release steps.
						stopAudioStreamNative();
						if (connection != null && zeroInterface != null) {
							try
							{
								if (connection.setInterface(zeroInterface)) {
									Logger.log(Log.DEBUG, TAG, "UAD.DriverThread: setInterface(InterfaceZero)");
								}
							}
							catch (NullPointerException e)
							{
								Logger.log(Log.WARN, TAG, "UAD.DriverThread(): mUsbConnection.setInterface() - NullPointerException: " + e.getMessage());
							}
							catch (Exception e)
							{
								Logger.log(Log.WARN, TAG, "UAD.DriverThread(): mUsbConnection.setInterface() - Exception: " + e.getMessage());
							}
						}

						// Starts the 10 ms wait that comes before the main interface is released.
						timer = System.nanoTime() / 1000;
						workState = 6;

                        break;

					case 5: // wait for close

                        if ((System.nanoTime() / 1000 - timer) < 10000) // wait 10ms
                        {
                            break;
                        }

                        // Errors while releasing are only logged; state 7 ends the loop either
                        // way.
                        if (connection != null && mainInterface != null) {
                            try
                            {
                                if (connection.releaseInterface(mainInterface))
                                    {
                                        Logger.log(Log.DEBUG, TAG, "UAD.DriverThread: releaseInterface(InterfaceMain)");
                                    }
                                }
                            catch (NullPointerException e)
                            {
                                Logger.log(Log.WARN, TAG, "UAD.DriverThread(): mUsbConnection.releaseInterface() - NullPointerException: " + e.getMessage());
                            }
                            catch (Exception e)
                            {
                                Logger.log(Log.WARN, TAG, "UAD.DriverThread(): mUsbConnection.releaseInterface() - Exception: " + e.getMessage());
                            }
                        }

						workState = 7;

						break;

                    default:
						break;
				}

                if (workState == 7)
                    break;

                // An interrupt during the sleep before stop stream sends the thread there; later
                // states just continue their own steps.
                if (mustReadData)
				try {
                    Thread.sleep(readInterval);
				} catch (InterruptedException e) {
                    Logger.log(Log.WARN, TAG, "UAD.DriverThread() - InterruptedException: " + e.getMessage());
                    if (workState < 5)
                        workState = 5;
				}

                mustReadData = true;
			}

			// Closes the connection this thread started with, and clears the field only if it
			// still holds that same object, so a connection opened afterwards stays set.
			if (ownConnection != null)
			{
				ownConnection.close();
				if (connection == ownConnection)
					connection = null;
			}

			if (callback != null)
			{
                Logger.log(Log.DEBUG, TAG, "UAD.DriverThread(): mCaptureUsbAudioNotifications.onStreamStateChanged(false)");
				callback.onStreamStateChanged(false, 0);
			}

            Logger.log(Log.DEBUG, TAG, "UAD.DriverThread stopped");
		}
	}

	// Working data
	public UsbManager usbManager;
	public UsbAudioDriver.DriverThread driverThread;
	public UsbAudioDriver.AudioBuffer audioBuffer;
    public short[] pcmBuffer;

	/**
	 * Written by stop and start2 on other threads, and read and reset by DriverThread; volatile so
	 * the loop sees changes without taking a lock.
	 */
	public volatile boolean closeRequested = false;

	// The singleton implementation.
	public static class InstanceHolder // holds the single variable.
	{ public static final UsbAudioDriver instance = new UsbAudioDriver();}

	/**
	 * Private so the only instance is the one InstanceHolder builds when first accessed; it
	 * fetches the UsbManager from the application and creates the empty buffer that later code
	 * locks on.
	 */
	private UsbAudioDriver()
	{
		MelvofenCapture app = MelvofenCapture.instance;
		usbManager = (UsbManager) MelvofenCapture.getInstance().getSystemService(Context.USB_SERVICE);
		audioBuffer = new UsbAudioDriver.AudioBuffer();
	}

    /**
     * Looks for a permitted device with the vendor and product ids below and with valid streaming
     * interfaces, and returns its packet duration. It returns 0 when not initialized, when nothing
     * matches, when the interfaces are invalid or when an exception occurs. The device, interfaces
     * and derived sizes are stored under the instance lock only when needUpdateUsbDevice is true.
     */
    public int checkConnection(boolean needUpdateUsbDevice)
    {
        if (!initialized)
            return 0;

        UsbDevice usbDevice = null;
        UsbInterface zeroInterface = null;
        UsbInterface mainInterface = null;
        UsbEndpoint mainEndpoint = null;

        Logger.log(Log.DEBUG, TAG, "UAD.checkMelvofenConnection()...");

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		if (!deviceList.isEmpty()) {

			Iterator<UsbDevice> iterator = deviceList.values().iterator();

			UsbDevice melvofenDev = null;

			while (iterator.hasNext()) {

				melvofenDev = iterator.next();

                // Devices the app has no permission for are skipped, so an unapproved device is
                // never chosen.
                if (!usbManager.hasPermission(melvofenDev))
                    continue;

				if (melvofenDev.getVendorId() != 1155)
					continue;

				if (melvofenDev.getProductId() == 41436 ||
						melvofenDev.getProductId() == 41834) {
					// There is Melvofen mobile hub
					usbDevice = melvofenDev;
					break;
				}
			}

			if (usbDevice == null)
				return 0;

            try {

                Logger.log(Log.DEBUG, TAG, "UAD.checkMelvofenConnection() - Device: " + usbDevice.getDeviceName());

                for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {

                    UsbInterface intf = usbDevice.getInterface(i);

                    // A vendor-specific interface with subclass 240 makes the whole device count
                    // as unusable, and the method returns 0.
                    if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC &&
                            intf.getInterfaceSubclass() == 240) {
                        Logger.log(Log.DEBUG, TAG, "UAD.There is Melvofen, but in iOS mode!");
                        return 0;
                    }

                    // A candidate streaming interface is audio or vendor class with subclass 2 and
                    // exactly one IN endpoint; the loop does not stop at a match, so the last one
                    // wins.
                    if ((intf.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO ||
                            intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) &&
                            intf.getInterfaceSubclass() == 2) {

                        if (intf.getEndpointCount() != 1)
                            continue;

                        UsbEndpoint ep = intf.getEndpoint(0);

                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {

                            mainInterface = intf;
                            mainEndpoint = ep;
                            Logger.log(Log.DEBUG, TAG, "UAD.checkMelvofenConnection()." +
                                    "Found AudioInterfaceMain: cnt=" + i + ", intf=" + intf + ", Id=" + intf.getId());
                        }
                    }
                }

                if (mainInterface != null) {

                    // find zero interface with same id
                    int mainId = mainInterface.getId();

                    // The zero interface is the first other entry with the same interface number
                    // as the main one, meaning another alternate setting of it.
                    for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {

                        UsbInterface intf = usbDevice.getInterface(i);

                        if (intf == mainInterface)
                            continue;

                        if (intf.getId() == mainId) {

                            zeroInterface = intf;

                            Logger.log(Log.DEBUG, TAG, "UAD.checkMelvofenConnection()." +
                                    "Found InterfaceZero: cnt=" + i + ", intf=" + intf + ", Id=" + intf.getId());

                            break;
                        }
                    }
                }

                if (mainInterface == null || zeroInterface == null) {
                    Logger.log(Log.DEBUG, TAG, "UAD.There is Melvofen, but USB audio interface is invalid!");
                    return 0;
                }

            } catch (Exception e) {

                Logger.log(Log.ERROR, TAG, "UAD.checkUsbDeviceConnection() - Exception: " + e.getMessage());

                return 0;
            }

            Logger.log(Log.DEBUG, TAG, "UAD.checkUsbDeviceConnection() is completed.");

            // Half the max packet size, divided by 48 samples per ms and rounded down: 192 gives
            // 1000 * 192 / 2 / 48000 = 2, and any size below 96 gives 0, which start2 treats as no
            // device.
            int durationMs = (1*1000*mainEndpoint.getMaxPacketSize()/2)/48000;
            if (needUpdateUsbDevice) {

                synchronized (this) {

                    this.usbDevice = usbDevice;
                    this.mainInterface = mainInterface;
                    this.zeroInterface = zeroInterface;
                    // 0x80 is the IN direction bit of a USB endpoint address.
                    endpointAddress = 0x80 | mainEndpoint.getEndpointNumber();
                    maxPacketSize = mainEndpoint.getMaxPacketSize();
                    packetDurationMs = durationMs;
                    streamBufferSize = packetSendPeriod*48000*durationMs/1000;

                }
            }

            return durationMs;

        }

        return 0;
	}

	/**
	 * Replaces any earlier setup by releasing it first, which stops a running thread, then stores
	 * the callback, send period and channel count; the device is not touched until start2.
	 */
	public synchronized void init(UsbAudioDriver.Callback callback, int packetSendPeriodMs, int channels)
    {

        Logger.log(Log.DEBUG, TAG, "UAD.init(): packetSendPeriod = "+packetSendPeriodMs + " ms ...");

        if (initialized)
        {
            release();
        }

        this.callback = callback;
        this.packetSendPeriod = packetSendPeriodMs;
        this.channelCount = channels;

        initialized = true;
        Logger.log(Log.DEBUG, TAG, "UAD.init() is completed.");
    }

	/**
	 * Stops the stream, then clears the device, connection, interfaces and pcmBuffer; the
	 * connection is only dropped here, and DriverThread closes it when it exits.
	 */
	public void release()
	{
		synchronized (this)
		{
			if (!initialized)
				return;

            Logger.log(Log.DEBUG, TAG, "UAD.release()...");

            stop();

            synchronized (this) {
                this.usbDevice = null;
                this.connection = null;
                this.mainInterface = null;
                this.zeroInterface = null;
                this.pcmBuffer = null;
                this.initialized = false;
            }

            Logger.log(Log.DEBUG, TAG, "UAD.release() is completed.");
		}
	}

    /**
     * Does nothing when not initialized, in REMOTE capture mode or while a previous thread is
     * alive. Otherwise it refreshes the device through checkConnection, opens it, sizes the
     * buffers and starts a new DriverThread; a missing device or a failed open is reported as
     * onStreamStateChanged(false, 0).
     */
    public synchronized void start2()
    {
        if (!initialized)
            return;

        MelvofenCapture app = MelvofenCapture.instance;

        if (MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration == CaptureMode.REMOTE) {
            return;
        }

        if (driverThread != null && driverThread.isAlive()) {
            Logger.log(Log.ERROR, TAG, "UAD.start(): mDriverThread is still alive!");
            return;
        }

        boolean usbAudioFound = checkConnection(true) > 0;

		if (usbAudioFound)
		{
			Logger.log(Log.DEBUG, TAG, "UAD.start()...");

			connection = usbManager.openDevice(usbDevice);

			if (connection == null)
			{
				Logger.log(Log.ERROR, TAG, "UAD.start(): mUsbManager.openDevice(mUsbDevice) result = null!");

				callback.onStreamStateChanged(false, 0);

				return;
			}

			fileDescriptor = connection.getFileDescriptor();

            // For example packetDurationMs 2 with streamBufferSize 0 gives 2 * 48000 / 1000 * 5 =
            // 480 samples per read.
            readChunkSize = streamBufferSize == 0 ? packetDurationMs * 48000 / 1000 * 5 : streamBufferSize;
            // The buffer holds packetDurationMs * 14400 samples, which is 28800 for a duration of
            // 2, and is never smaller than one read chunk.
            int audioBufferSize = packetDurationMs * 14400000 / 1000;
            if (audioBufferSize < readChunkSize)
                audioBufferSize = readChunkSize;

            synchronized (audioBuffer) {

                audioBuffer.filled = false;
                audioBuffer.dataLength = 0;
                audioBuffer.lastTimestamp = 0;

                audioBuffer.samples = new short[audioBufferSize];
            }

            // pcmBuffer is kept across starts only while its length still equals channelCount *
            // packetDurationMs.
            if (pcmBuffer != null && pcmBuffer.length != channelCount * packetDurationMs)
                pcmBuffer = null;

            if (pcmBuffer == null)
                pcmBuffer = new short[channelCount * packetDurationMs];

			// Cleared before the new thread starts so a leftover request does not close it at
			// once.
			closeRequested = false;

			driverThread = new UsbAudioDriver.DriverThread();

			driverThread.start();

			Logger.log(Log.DEBUG, TAG, "UAD.start() is completed, mUsbDeviceFileDescriptor = " + fileDescriptor);

		}
		else
		{
			callback.onStreamStateChanged(false, 0);
		}
	}

	/**
	 * Asks the thread to close and waits up to 400 ms, then interrupts it and waits up to 100 ms
	 * more. The reference is dropped and the buffer emptied even if the thread is still alive;
	 * that thread's next read pass then finds samples null and shuts down. With no thread, stop
	 * only reports the stream stopped.
	 */
	public synchronized void stop()
	{
        if (!initialized)
            return;

        if (driverThread == null)
        {
        	callback.onStreamStateChanged(false, 0);
        	return;
        }

        Logger.log(Log.DEBUG, TAG, "UAD.stop()...");

        if (driverThread.isAlive())
		{
            Logger.log(Log.DEBUG, TAG, "UAD.stop().mCloseAudioStreamRequest = true...");
            closeRequested = true;

            try
			{
                driverThread.join(400L);
			}
			catch (InterruptedException e)
			{
                // do nothing
			}
			catch (Exception e)
			{
                Logger.log(Log.WARN, TAG, "UAD.stop().mDriverThread.join() - Exception: " + e.getMessage());
			}

            if (driverThread.isAlive())
            {
                Logger.log(Log.WARN, TAG, "UAD.stop().mDriverThread.cancel()...");
                if (driverThread.isAlive())
                    driverThread.interrupt();

                try
                {
                    driverThread.join(100L);
                }
                catch (InterruptedException e)
                {
                    // do nothing
                }
                catch (Exception e)
                {
                    Logger.log(Log.WARN, TAG, "UAD.stop().mDriverThread.join() - Exception: " + e.getMessage());
                }
            }
		}

        if (driverThread.isAlive())
            Logger.log(Log.ERROR, TAG, "UAD.stop() timeout!");
        else
            Logger.log(Log.DEBUG, TAG, "UAD.stop() is completed.");

     	driverThread = null;

        synchronized (audioBuffer) {

            audioBuffer.filled = false;
            audioBuffer.dataLength = 0;
            audioBuffer.lastTimestamp = 0;
            audioBuffer.samples = null;

        }
	}

	/**
	 * Thin wrappers over UsbAudioLib; DriverThread calls the init wrapper once, the data wrapper
	 * on each read pass and the stop wrapper when shutting down.
	 */
	public final boolean initAudioStreamNative(int usbDeviceFileDescriptor, int inEndpointAddress, int inMaxPacketSize, int sampleRate) { return UsbAudioLib.initAudioStream(usbDeviceFileDescriptor, inEndpointAddress, inMaxPacketSize, sampleRate); }
	public final int getAudioDataNative(short[] audioBuffer, int offset, int streamBufferSize) { return UsbAudioLib.getAudioData(audioBuffer, offset, streamBufferSize); }
	public final void stopAudioStreamNative() { UsbAudioLib.stopAudioStream(); }

	static 
	{ 
		// The native library libusbaudio-lib is served by the UsbAudioLib stand-in (stubs/).
	}

}
