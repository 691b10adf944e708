package device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

import standin.robot.RobotStandIn;

/** The xport link rules of MelvofenDevice.handleXportInput and MelvofenCommandExecutor: framing, acks, resend, timeout. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class XportProtocolTest {
    private static final byte[] IR_ON = {(byte) 0xFE, (byte) 0x80, 1, 0x7C, 0, (byte) 0xFF};

    private static byte[] power(int battery) {
        return new byte[]{(byte) 0xFE, 1, (byte) 0x80, 2, 3, (byte) battery, 0, 1};
    }

    private static MelvofenDevice linkedDevice() {
        MelvofenDevice device = new MelvofenDevice("base");
        device.setConnected(true);
        device.handleXportInput(new byte[0], 0); // the first pass sends the idle ack
        return device;
    }

    private static byte[] feed(MelvofenDevice device, byte[] bytes) {
        return device.handleXportInput(bytes, bytes.length);
    }

    private static boolean contains(byte[] out, byte[] frame) {
        for (int i = 0; i + frame.length <= out.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(out, i, i + frame.length), frame)) return true;
        }
        return false;
    }

    @Test
    public void onlyTheNextGoodFrameIsTakenOthersAskForResend() {
        MelvofenDevice device = linkedDevice();

        assertArrayEquals("frame 1 is acked", new byte[]{0x41}, feed(device, RobotStandIn.encodeFrame(1, 0, 2, power(55))));
        assertEquals(Integer.valueOf(55), device.batteryLevel);

        // a repeat of frame 1 is out of sequence
        assertArrayEquals(new byte[]{0x61}, feed(device, RobotStandIn.encodeFrame(1, 0, 2, power(20))));
        // frame 2 with a broken checksum
        byte[] broken = RobotStandIn.encodeFrame(2, 0, 2, power(20));
        broken[broken.length - 1] ^= 1;
        assertArrayEquals(new byte[]{0x61}, feed(device, broken));
        assertEquals(Integer.valueOf(55), device.batteryLevel);

        // after the resend request the sender goes on with the other toggle
        assertArrayEquals(new byte[]{0x52}, feed(device, RobotStandIn.encodeFrame(2, 1, 2, power(20))));
        assertEquals(Integer.valueOf(20), device.batteryLevel);
    }

    @Test
    public void commandsAreFramedAckedAndResentWhenLostOrRefused() {
        MelvofenDevice device = new MelvofenDevice("base");
        MelvofenCommandExecutor executor = device.commandSender;
        assertEquals("nothing goes out before the link is up", -4, executor.enqueueFrame(0x7C, null, 124, 0));

        device = linkedDevice();
        executor = device.commandSender;
        assertTrue(executor.sendIrTracking(true));
        assertArrayEquals(RobotStandIn.encodeFrame(1, 0, 2, IR_ON), feed(device, new byte[0]));

        // an ack of frame 1 settles it
        feed(device, new byte[]{0x41});
        assertTrue(device.xport.sentFrames.isEmpty());

        // frame 2 gets no ack within 2 s: the command goes out again as frame 3
        executor.sendIrTracking(true);
        feed(device, new byte[0]);
        device.xport.sentFrames.peek().sentTime -= 2500;
        assertTrue(contains(feed(device, new byte[0]), RobotStandIn.encodeFrame(3, 0, 2, IR_ON)));

        // the robot asks for everything after frame 2 again: frame 3 is refused and re-sent with the other toggle
        byte[] out = feed(device, new byte[]{0x62});
        assertTrue(contains(out, RobotStandIn.encodeFrame(3, 1, 2, IR_ON)));

        // at most 15 frames wait for an ack
        for (int i = device.xport.sentFrames.size(); i < 15; i++) {
            assertEquals(0, executor.enqueueFrame(0x6F, null, 111, 0));
            feed(device, new byte[0]);
        }
        assertEquals(-4, executor.enqueueFrame(0x6F, null, 111, 0));
    }

    /** A refused phone battery report goes out again with its charging state (level 85, status 2: charging). */
    @Test
    public void aRefusedBatteryReportIsResentWithItsChargingState() {
        MelvofenDevice device = linkedDevice();
        assertTrue(device.commandSender.sendDeviceCharging(85 | 2 << 8));
        feed(device, new byte[0]);
        byte[] out = feed(device, new byte[]{0x60});
        assertTrue(contains(out, RobotStandIn.encodeFrame(1, 1, 2, new byte[]{(byte) 0xFE, (byte) 0x80, 1, 31, 4, 0x0D, 0, 1, 85, (byte) 0xFF})));
    }

    /** A refused log erase goes out again for the same entry, not for the start of the last log request. */
    @Test
    public void aRefusedLogEraseIsResentForTheSameEntry() {
        MelvofenDevice device = linkedDevice();
        MelvofenCommandExecutor executor = device.commandSender;
        executor.sendGetLogs(new int[]{3, 10});
        feed(device, new byte[0]);
        feed(device, new byte[]{0x41});
        assertTrue(executor.sendKillLogs(7));
        feed(device, new byte[0]);
        byte[] out = feed(device, new byte[]{0x61});
        assertTrue(contains(out, RobotStandIn.encodeFrame(2, 1, 2, new byte[]{(byte) 0xFE, (byte) 0x80, 1, 52, 4, 7, 0, 0, 0, (byte) 0xFF})));
    }
}
