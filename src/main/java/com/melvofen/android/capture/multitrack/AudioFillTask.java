/*
 * Drains the audio the USB driver has queued into the capture's output buffer, in chunks of at
 * most 20 ms, and hands each non-empty chunk to the capture's listener. The capture handler runs
 * one task per buffer-filled event from the driver. The task shares bufferInfo, channelMap,
 * outputBuffer and the sample counters with UsbAudioCapture, and it touches the driver's queued
 * AudioBuffer only under that buffer's own lock. Each loop pass sizes a request, copies or remaps
 * samples, delivers them, and repeats while the driver still reports queued data.
 */
package com.melvofen.android.capture.multitrack;

import android.media.MediaCodec;

import com.melvofen.android.utils.Logger;

import java.util.LinkedList;
import java.util.List;

import app.capture.internal.AudioCallback;

public class AudioFillTask implements Runnable {
    /**
     * Gives this run access to the capture whose driver, buffers and counters it reads and
     * updates.
     */
    public final CaptureOwner owner;

    public AudioFillTask(CaptureOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Nothing is read unless the driver is initialized and its reader thread is alive; the
        // inner block checks the thread again for each chunk.
        if (!this.owner.capture.driver.initialized)
            return;

        Thread driverThread = this.owner.capture.driver.driverThread;
        if (!(driverThread != null && driverThread.isAlive()))
            return;

        // audioIsAvailable takes the driver's filled flag after each chunk and controls the loop,
        // while processedSamples adds up the interleaved samples from every pass of this run.
        boolean audioIsAvailable = false;
        int processedSamples = 0;
        do {
            this.owner.capture.bufferInfo.offset = 0;
            // Requests 20 ms of interleaved samples at the capture rate, e.g. 48000 * 20 * 2 /
            // 1000 = 1920 samples for a two-entry map; the branches below can only shrink this.
            this.owner.capture.bufferInfo.size = this.owner.capture.sampleRate * 20 * this.owner.capture.channelMap.length / 1000;
            audioIsAvailable = false;

            // Moves the samples queued by the driver into the output buffer, remapping channels if needed
            UsbAudioDriver driver = this.owner.capture.driver;
            MediaCodec.BufferInfo info = this.owner.capture.bufferInfo;
            int[] channels = this.owner.capture.channelMap;
            short[] output = this.owner.capture.outputBuffer;
            // Any exit from this block leaves info.size as the number of samples written to
            // output, and zero means there is nothing to deliver.
            fill:
            {
                if (driver.channelCount > 0) {
                    Thread readerThread = driver.driverThread;
                    if (readerThread != null && readerThread.isAlive()) {
                        if (channels.length == 0) {
                            Logger.log(6, "MELVOFEN!", "UAD.getAudioBuffer(): channels.length = 0!");
                        } else {
                            for (int channel : channels) {
                                // Valid entries are -1, the mix slot, or a source index below the
                                // driver's channel count; a single bad entry abandons the chunk
                                // with size 0 and ends the loop.
                                if (channel >= driver.channelCount || channel < -1) {
                                    Logger.log(6, "MELVOFEN!", "UAD.getAudioBuffer(): Invalid channel num = " + channel);
                                    info.size = 0;
                                    break fill;
                                }
                            }
                            // When the map is exactly as wide as the driver's frames, the else
                            // branch copies samples through directly; otherwise each frame is
                            // remapped.
                            if (channels.length != driver.channelCount) {
                                int frames;
                                boolean hasMore;
                                // The queue is shared with the driver thread, so sizing, copy-out
                                // and compaction all happen under its lock, and the remap below
                                // works from pcmBuffer outside it.
                                synchronized (driver.audioBuffer) {
                                    UsbAudioDriver.AudioBuffer pending = driver.audioBuffer;
                                    if (!pending.filled) {
                                        info.size = 0;
                                        frames = 0;
                                    } else {
                                        // Converts both sides to frames so a narrower map still
                                        // takes whole frames: 3840 queued samples on 4 driver
                                        // channels are 960 frames, a 1920-sample request over a
                                        // 2-entry map asks for 960 frames, so 960 are taken and
                                        // size becomes 1920.
                                        frames = pending.dataLength / driver.channelCount;
                                        int requestedFrames = info.size / channels.length;
                                        info.size = requestedFrames;
                                        if (requestedFrames > frames) {
                                            info.size = frames;
                                        } else {
                                            frames = requestedFrames;
                                        }
                                        info.size *= channels.length;
                                    }
                                    // The queue's timestamp is used for this chunk and is pulled
                                    // back below when part of the queue stays behind.
                                    info.presentationTimeUs = pending.lastTimestamp;
                                    if (frames > 0) {
                                        // Copies whole driver frames out so the queue can be
                                        // compacted and unlocked before remapping.
                                        System.arraycopy(pending.samples, 0, driver.pcmBuffer, 0, driver.channelCount * frames);
                                        UsbAudioDriver.AudioBuffer remainder = driver.audioBuffer;
                                        int consumed = driver.channelCount * frames;
                                        int remaining = remainder.dataLength - consumed;
                                        remainder.dataLength = remaining;
                                        if (remaining > 0) {
                                            short[] samples = remainder.samples;
                                            // Moves the unread tail to the front so the next read
                                            // starts at index 0.
                                            System.arraycopy(samples, consumed, samples, 0, remaining);
                                            // Shift the timestamp back by the duration still queued
                                            info.presentationTimeUs -= driver.audioBuffer.dataLength * 1000000L / 48000L / driver.channelCount;
                                        } else {
                                            // A queue emptied here is marked unfilled, which ends
                                            // the outer loop after this chunk.
                                            remainder.filled = false;
                                        }
                                    } else {
                                        pending.filled = false;
                                    }
                                    // Read while still locked so it matches the queue state just
                                    // left behind.
                                    hasMore = driver.audioBuffer.filled;
                                }
                                if (frames > 0) {
                                    // Channel -1 in the map gets the mix of the source channels collected here
                                    List<Integer> mixedChannels = null;
                                    for (int channel : channels) {
                                        if (channel == -1) {
                                            mixedChannels = new LinkedList<>();
                                            break;
                                        }
                                    }
                                    if (mixedChannels != null) {
                                        // A source joins the mix as soon as the map has any entry
                                        // that is neither -1 nor that source index.
                                        for (int source = 0; source < driver.channelCount; source++) {
                                            for (int channel : channels) {
                                                if (channel != -1 && channel != source) {
                                                    mixedChannels.add(source);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Output is written interleaved in map order starting at
                                    // offset, which each pass resets to 0.
                                    int position = info.offset;
                                    if (mixedChannels != null) {
                                        int frameStart = 0;
                                        for (int frame = 0; frame < frames; frame++) {
                                            // The sum is kept in an int so several 16-bit sources
                                            // cannot wrap before the clamp.
                                            int mix = 0;
                                            for (Integer source : mixedChannels) {
                                                mix += driver.pcmBuffer[source + frameStart];
                                            }
                                            // Clamps the mix to the 16-bit sample range, e.g.
                                            // 30000 + 10000 = 40000 is stored as 32767.
                                            if (mix > 32767) {
                                                mix = 32767;
                                            } else if (mix < -32768) {
                                                mix = -32768;
                                            }
                                            for (int channel : channels) {
                                                short sample;
                                                if (channel >= 0) {
                                                    sample = driver.pcmBuffer[channel + frameStart];
                                                } else {
                                                    sample = (short) mix;
                                                }
                                                output[position] = sample;
                                                position++;
                                            }
                                            // frameStart steps through pcmBuffer by whole driver
                                            // frames while position advances by one map entry per
                                            // sample.
                                            frameStart += driver.channelCount;
                                        }
                                    } else {
                                        int frameStart = 0;
                                        for (int frame = 0; frame < frames; frame++) {
                                            for (int channel : channels) {
                                                output[position] = driver.pcmBuffer[channel + frameStart];
                                                position++;
                                            }
                                            frameStart += driver.channelCount;
                                        }
                                    }
                                }
                                // Set outside the lock from the flag read under it.
                                audioIsAvailable = hasMore;
                            } else {
                                // Same-width path: the queue's interleaved samples go straight to
                                // output, and the map's entries are not applied.
                                synchronized (driver.audioBuffer) {
                                    UsbAudioDriver.AudioBuffer pending = driver.audioBuffer;
                                    if (!pending.filled) {
                                        info.size = 0;
                                    }
                                    // Clamps the 20 ms request to what is queued; both counts are
                                    // in samples of the same width.
                                    if (info.size > pending.dataLength) {
                                        info.size = pending.dataLength;
                                    }
                                    info.presentationTimeUs = pending.lastTimestamp;
                                    int size = info.size;
                                    if (size > 0) {
                                        System.arraycopy(pending.samples, 0, output, info.offset, size);
                                        UsbAudioDriver.AudioBuffer remainder = driver.audioBuffer;
                                        int consumed = info.size;
                                        int remaining = remainder.dataLength - consumed;
                                        remainder.dataLength = remaining;
                                        if (remaining > 0) {
                                            short[] samples = remainder.samples;
                                            System.arraycopy(samples, consumed, samples, 0, remaining);
                                            // Same timestamp shift as the remap path, scaled by
                                            // the driver's channel count.
                                            info.presentationTimeUs -= driver.audioBuffer.dataLength * 1000000L / 48000L / driver.channelCount;
                                        } else {
                                            remainder.filled = false;
                                        }
                                    } else {
                                        pending.filled = false;
                                    }
                                    audioIsAvailable = driver.audioBuffer.filled;
                                }
                            }
                        }
                    } else {
                        info.size = 0;
                        audioIsAvailable = false;
                    }
                } else {
                    info.size = 0;
                    audioIsAvailable = false;
                }
            }

            // Empty chunks are neither delivered nor counted; onBuffer receives a frame count,
            // which is size divided by map width.
            if (this.owner.capture.bufferInfo.size != 0) {
                AudioCallback callback = this.owner.capture.listener;
                if (callback != null) {
                    callback.onBuffer(this.owner.capture.outputBuffer, this.owner.capture.channelMap,
                            this.owner.capture.bufferInfo.size / this.owner.capture.channelMap.length, this.owner.capture.bufferInfo.presentationTimeUs);
                }
                UsbAudioCapture capture = this.owner.capture;
                capture.samplesCounter += capture.bufferInfo.size;
                processedSamples += this.owner.capture.bufferInfo.size;
                // Logs about once per 10 s of audio, e.g. 48000 * 2 * 10 = 960000 samples for two
                // channels, reporting the sample count against the elapsed timestamp span in ms,
                // then resets both.
                if (this.owner.capture.samplesCounter >= this.owner.capture.sampleRate * this.owner.capture.channelMap.length * 10) {
                    StringBuilder builder = new StringBuilder("CUsb#: ").append(this.owner.capture.samplesCounter)
                            .append(" smpl.per ");
                    Logger.log(3, "MELVOFEN!", builder.append((this.owner.capture.bufferInfo.presentationTimeUs - this.owner.capture.lastTimestampUs) / 1000L).append(" ms").toString());
                    this.owner.capture.samplesCounter = 0;
                    this.owner.capture.lastTimestampUs = this.owner.capture.bufferInfo.presentationTimeUs;
                }
            }
        } while (audioIsAvailable && this.owner.capture.bufferInfo.size != 0);
        int totalSamplesNum = processedSamples;
        // Warns when one run drained more than twice the output buffer's length in total.
        if (totalSamplesNum > this.owner.capture.outputBuffer.length * 2) {
            Logger.log(5, "MELVOFEN!", "CUsb.onOutputBufferAvailable() - totalSamplesNum = " + totalSamplesNum);
        }
    }
}
