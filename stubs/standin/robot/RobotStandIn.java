// Stands in for the robot base and its markers at the far end of the app's Bluetooth RFCOMM link or USB serial port: speaks the xport framing and the base's packets, answering from its own state.
package standin.robot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A robot base on two byte streams (what the app writes / what the app reads). It acks every good
 * frame, asks for a resend of a bad one, reports its firmware when linked, reports battery, state,
 * markers and USB state every second (its DECT version when linked and when it changes), and answers the
 * commands it is sent from its own state, the flash handshakes included: base (reboot to bootloader, start,
 * chunks, run; its flash status each second while in the bootloader), base, marker and link DECT (start,
 * 132-byte blocks), a marker docked in its bootloader (start, 24-byte chunks, run) and a link on its USB-A
 * port (through the bridge).
 * One writer thread owns the output stream; one reader thread reads the app's bytes.
 */
public final class RobotStandIn {
    /** One marker slot of the base. */
    public static final class Marker {
        public boolean paired, active, charging;
        public int battery = 90, color, volume = 5;
        public int[] firmware = {13, 8};
        /** its generation code as reported in MARKER_INFO (4 = Gen4); below 4 its image is placed to end at 0xE000 */
        public int gen = 4;
        /** in its bootloader (docked for an update); flashState 0 idle, 1 receiving, 2 image complete; result 2 = error */
        public boolean bootMode;
        public int flashState, flashResult, flashLength;
        /** the image the app flashed, as received */
        public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    }

    // base state, public so that tests can read what the app set
    public volatile int battery = 80;
    public volatile boolean adapter;
    public volatile boolean irTracking;
    public volatile boolean autoTilt;
    public volatile boolean irFrequencyReduced;
    public volatile boolean paused;
    public volatile int tilt;
    public volatile int[] firmware = {7, 2, 12};
    public volatile String firmwareText = "FW 12.2.7";
    /** DECT firmware {v0, v1, v2} (reported reversed, header and image alike) and the bootloader's version */
    public volatile int[] dectFirmware = {2, 10, 0};
    public volatile int[] bootloader = {1, 5, 0};
    /** the DECT image the app sent (132-byte blocks); while one is coming the base reports no DECT version */
    public final ByteArrayOutputStream dectImage = new ByteArrayOutputStream();
    private boolean dectUpdating;
    private int[] dectReported;
    private int dectBlocks;
    /** the DECT firmware of the markers (MARKER_DECT_FW_STATE names no marker) and of the link, {v0, v1, v2} */
    public volatile int[] markerDectFirmware = {2, 9, 0}, linkDectFirmware = {2, 9, 0};
    /** the version a marker or link DECT reports once the app has flashed an image into it (the blocks carry none) */
    public volatile int[] dectImageVersion = {2, 9, 0};
    /** the marker and link DECT images the app sent (132-byte blocks) */
    public final ByteArrayOutputStream markerDectImage = new ByteArrayOutputStream(), linkDectImage = new ByteArrayOutputStream();
    private boolean markerDectUpdating, linkDectUpdating;
    private int[] markerDectReported;
    private int markerDectBlocks, linkDectBlocks;
    /** in its bootloader (after 0xB4) until the app runs the new image (0xAE) */
    public volatile boolean bootMode;
    /** a base whose flash no longer writes: it answers each chunk with an error result */
    public volatile boolean flashFails;
    // flash transfer: state 1 waiting, 2 receiving, 3 complete; the image's version and length
    private int flashState, flashResult = 1, flashLength, flashReceived;
    private byte[] flashVersion = new byte[4];
    public volatile int primaryMarker = -1;
    /** the marker docked on the base's wire (a G3 or G4 base reports it in MARKER_WIRE_STATE, not by its slot), or -1 */
    public volatile int wiredMarker = -1;
    public volatile int trackedMarker = -1;
    public volatile int dectRegion;
    /** the base's generation (2 linked over Bluetooth, 3 or 4 plugged into USB); a G2 base has no DECT region and reports none (0xFF) */
    public volatile int generation = 2;
    public volatile int audioConnector;
    public volatile int audioMode;
    public volatile int usbMode;
    public volatile int specialAudio;
    public volatile int[] audioChannels = new int[0];
    public volatile String btName;
    public volatile boolean recording, live;
    public volatile int phoneBattery = -1, phoneCharging;
    public volatile int handshakes;
    public final Marker[] markers = new Marker[8];
    /** where a marker image carries its version {fw0, fw1}, and a base DECT image's blocks theirs {v0, v1, v2} */
    static final int MARKER_VERSION_AT = 0x1FC, DECT_VERSION_AT = 4;
    /** the markers' mic level range, reported with each marker's level (0x17) */
    static final int MIC_MIN = -12, MIC_MAX = 20;
    /** log entries still on the base; index i is entry number logBase + i */
    public final List<byte[]> logs = new ArrayList<>();
    public int logBase;
    /** the last collect's time and how many entries it handed out (a kill of that time removes them) */
    private int collectTime, collected;
    /** every opcode the app sent, in order */
    public final List<Integer> received = new ArrayList<>();
    /** frames that failed the checksum or the sequence rule */
    public volatile int badFrames;
    public volatile boolean linked;
    /** a DECT link plugged into the base's USB-A port (reported in USB_A_STATE) and its DECT mode (0 FP / 1 PP) */
    public volatile boolean linkConnected;
    public volatile int linkDectMode;
    /** the link's firmware {v0, v1, v2}; in its bootloader (after B4) until the app runs the new image (AE) */
    public volatile int[] linkFirmware = {16, 1, 1};
    public volatile boolean linkBootMode;
    /** the link image the app flashed, as received; its flash state (2 ready, 3 complete) and the version it carries */
    public final ByteArrayOutputStream linkImage = new ByteArrayOutputStream();
    private int linkFlashState = 1, linkFlashLength;
    private byte[] linkFlashVersion = new byte[4];

    // xport state: transmit
    private int txSeq, txToggle;
    private final LinkedList<int[]> unacked = new LinkedList<>(); // {seq}; its packet is in sentPackets
    private final LinkedList<byte[]> sentPackets = new LinkedList<>();
    // xport state: receive
    private int rxSeq, rxToggle, rxFlip, state, xor, words, groups, word, frameSeq, frameToggle, packetId;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private long lastAck;

    private Thread reader, writer;

    public RobotStandIn(String btName) {
        this.btName = btName;
        for (int i = 0; i < markers.length; i++) markers[i] = new Marker();
    }

    /** Pairs and switches on marker {@code index}; the first marker switched on becomes primary. */
    public synchronized RobotStandIn addMarker(int index, int color, int battery) {
        Marker m = markers[index];
        m.paired = m.active = true;
        m.color = color;
        m.battery = battery;
        if (primaryMarker < 0) primaryMarker = index;
        return this;
    }

    /** Starts the link: reads the app's bytes from {@code fromApp}, writes to {@code toApp}. */
    public void connect(InputStream fromApp, OutputStream toApp) {
        synchronized (this) { // a base switched on again starts its link afresh
            txSeq = txToggle = rxSeq = rxToggle = rxFlip = state = 0;
            unacked.clear();
            sentPackets.clear();
            out.reset();
        }
        linked = true;
        dectReported = null;
        markerDectReported = null;
        reader = new Thread(() -> {
            byte[] buf = new byte[512];
            try {
                int n;
                while (linked && (n = fromApp.read(buf)) >= 0) {
                    synchronized (this) {
                        for (int i = 0; i < n; i++) onByte(buf[i] & 0xFF);
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // the app's side is gone
            }
            linked = false;
        }, "robot-standin-reader");
        writer = new Thread(() -> {
            long lastReport = 0;
            try {
                synchronized (this) { sendFirmwareInfo(); }
                while (linked) {
                    byte[] chunk;
                    synchronized (this) {
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 1000) { report(); lastReport = now; }
                        if (now - lastAck >= 250) ack(false);
                        chunk = out.toByteArray();
                        out.reset();
                    }
                    if (chunk.length > 0) { toApp.write(chunk); toApp.flush(); }
                    synchronized (this) { if (out.size() == 0) wait(50); }
                }
            } catch (IOException | InterruptedException e) {
                // link closed
            }
            linked = false;
        }, "robot-standin-writer");
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    /** Drops the link as a base switched off does: its threads stop and the app's reads fail. */
    public void disconnect() {
        linked = false;
        if (writer != null) writer.interrupt();
        if (reader != null) reader.interrupt();
    }

    /** Waits until the app has sent {@code opcode} (counting from the start), or the timeout ends. */
    public synchronized boolean awaitOpcode(int opcode, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!received.contains(opcode)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    /** A press of button {@code button} on marker {@code marker}: pressed, then released. */
    public synchronized void pressButton(int marker, int button, boolean longPress) {
        packet(0x07, 0, marker, button | 0x10 | (longPress ? 0x40 : 0x20));
        packet(0x07, 0, marker, button);
        notifyAll();
    }

    public synchronized void setBattery(int level, boolean adapter) {
        this.battery = level;
        this.adapter = adapter;
        sendPower();
        notifyAll();
    }

    /** Adds a log entry of the given type with a payload; the base numbers entries itself. */
    public synchronized void addLog(int type, byte[] text) {
        logs.add(concat(new byte[]{(byte) type}, text));
    }

    // ---- what the base reports ----

    private void sendFirmwareInfo() {
        byte[] text = (bootMode ? "BL " + bootloader[1] + "." + bootloader[0] : firmwareText).getBytes(StandardCharsets.US_ASCII);
        int[] version = bootMode ? bootloader : firmware;
        byte[] data = new byte[11 + text.length];
        data[0] = (byte) version[0];
        data[1] = (byte) version[1];
        data[2] = (byte) version[2];
        data[3] = (byte) (bootMode ? 0x20 : 0);
        data[10] = (byte) text.length;
        System.arraycopy(text, 0, data, 11, text.length);
        packet(0x01, data);
    }

    private void report() {
        if (bootMode) { flashStatus(); return; }
        if (!dectUpdating && !java.util.Arrays.equals(dectFirmware, dectReported)) sendDectVersion();
        if (!markerDectUpdating && !java.util.Arrays.equals(markerDectFirmware, markerDectReported)) sendMarkerDectVersion();
        byte[] st = new byte[9];
        st[3] = (byte) battery;
        st[5] = (byte) ((irTracking ? 0x02 : 0) | (autoTilt ? 0x08 : 0));
        st[8] = (byte) (adapter ? 0x04 : 0);
        packet(0x08, st);
        sendPower();
        sendActiveMarkers();
        for (int i = 0; i < markers.length; i++) {
            Marker m = markers[i];
            if (!m.active) continue;
            if (m.bootMode) { markerState(i); continue; }
            packet(0x15, i, m.firmware[0], m.firmware[1], 0, m.gen, m.color);
            packet(0x16, i, m.battery, m.charging ? 1 : 0);
            packet(0x17, i, MIC_MIN, MIC_MAX, m.volume, 0);
        }
        sendPairedMarkers();
        // USB-A: device mode supported; mode bits from the set mode (0 auto, 1 device, 2 host)
        packet(0x11, 0x10 | (usbMode == 0 ? 0x21 : usbMode == 1 ? 0x20 : 0) | (linkConnected ? 0x80 : 0), linkConnected ? 3 : 0);
        if (linkConnected && linkBootMode) linkFlashStatus();
        else if (linkConnected) {
            sendLinkFirmwareInfo();
            sendLinkDectConfig();
            if (!linkDectUpdating) packet(0xFA, 0x0F, 7, 0, linkDectFirmware[2], linkDectFirmware[1], linkDectFirmware[0], 0, 0, 0);
        }
    }

    /** the link's FW info through the bridge: FA [01, 4, v0, v1, v2, flags (0x20 boot)] */
    private void sendLinkFirmwareInfo() {
        packet(0xFA, 0x01, 4, linkFirmware[0], linkFirmware[1], linkFirmware[2], linkBootMode ? 0x20 : 0);
    }

    /** the link's flash status through the bridge: FA [AA, 10, flashState, result 2, ver32, bytes received32] */
    private void linkFlashStatus() {
        int n = linkImage.size();
        packet(0xFA, concat(new byte[]{(byte) 0xAA, 10, (byte) linkFlashState, 2}, concat(linkFlashVersion,
                new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)})));
    }

    /** the link's DECT config through the bridge: FA [29, 8, -, -, mode, RFPI x5] */
    private void sendLinkDectConfig() {
        packet(0xFA, 0x29, 8, 0, 0, linkDectMode, 0x01, 0x02, 0x03, 0x04, 0x05);
    }

    /** FLASHSTATUS [flashState, result, ver32, bytes received32] */
    private void flashStatus() {
        packet(0xAA, concat(new byte[]{(byte) flashState, (byte) flashResult}, concat(flashVersion,
                new byte[]{(byte) flashReceived, (byte) (flashReceived >> 8), (byte) (flashReceived >> 16), (byte) (flashReceived >> 24)})));
    }

    /**
     * MARKER_STATE of a marker in its bootloader: [idx, batt, fw0, fw1, 80 | result<<4 | state, addrHi, addrLo, vol];
     * the wired marker's goes in MARKER_WIRE_STATE: [80 | region, batt, fw0, fw1, boot 80 | result<<4 | state, addrHi, addrLo, colour, gen<<3]
     */
    private void markerState(int i) {
        Marker m = markers[i];
        int at = m.flashState == 1 ? (m.gen == 4 ? 0 : 0xE000 - m.flashLength) + m.image.size() : 0;
        int state = (m.bootMode ? 0x80 : 0) | m.flashResult << 4 | m.flashState;
        if (i == wiredMarker) packet(0x0C, 0x80 | dectRegion & 7, m.battery, m.firmware[0], m.firmware[1], state, at >> 8 & 0xFF, at & 0xFF, m.color, m.gen << 3);
        else packet(0x0B, i, m.battery, m.firmware[0], m.firmware[1], state, at >> 8 & 0xFF, at & 0xFF, m.volume);
    }

    /** the marker the marker-flash commands reach: the one in its bootloader, else the primary one */
    private int flashedMarker() {
        for (int i = 0; i < markers.length; i++) if (markers[i].active && markers[i].bootMode) return i;
        return primaryMarker;
    }

    /** DECT_FW_STATE versions (reversed), sent when the link starts, when the version changes and when an update ends */
    private void sendDectVersion() {
        dectReported = dectFirmware.clone();
        packet(0x0F, 0, dectFirmware[2], dectFirmware[1], dectFirmware[0], dectFirmware[2], dectFirmware[1], dectFirmware[0]);
    }

    /** MARKER_DECT_FW_STATE versions (reversed), sent when the link starts, when the version changes and when an update ends */
    private void sendMarkerDectVersion() {
        markerDectReported = markerDectFirmware.clone();
        packet(0x19, 0, markerDectFirmware[2], markerDectFirmware[1], markerDectFirmware[0]);
    }

    private void sendPower() {
        packet(0x02, battery, 0, adapter ? 1 : 0);
    }

    private void sendActiveMarkers() {
        ByteArrayOutputStream ids = new ByteArrayOutputStream();
        for (int i = 0; i < markers.length; i++) if (markers[i].active) ids.write(i);
        byte[] list = ids.toByteArray();
        packet(0x06, concat(new byte[]{(byte) list.length, (byte) primaryMarker}, list));
    }

    private void sendPairedMarkers() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n = 0;
        for (int i = 0; i < markers.length; i++) {
            if (!markers[i].paired) continue;
            n++;
            b.write(i);
            for (int k = 0; k < 5; k++) b.write(0x10 * (i + 1) + k); // IPUI of the marker slot
        }
        packet(0x04, concat(new byte[]{(byte) (generation < 3 ? 0xFF : dectRegion), 5, (byte) n}, b.toByteArray()));
    }

    private void sendExtendedState() {
        int bits = 0;
        for (int i = 0; i < markers.length; i++) if (markers[i].active) bits |= 1 << i;
        packet(0x0A, audioConnector, adapter ? 1 : 0, 0, 0, bits, audioMode, 0, tilt, 0, 0, paused ? 1 : 0,
                0, 0, 0, 0);
    }

    private void sendMotion() {
        packet(0x03, tilt, (irTracking ? 1 : 0) | (autoTilt ? 2 : 0) | (paused ? 4 : 0)
                | (irFrequencyReduced ? 0x20 : 0));
    }

    // ---- what the base answers ----

    private void onCommand(int op, byte[] p) {
        received.add(op);
        switch (op) {
            case 0x8C: // app status
                recording = p.length > 1 && (p[1] & 2) != 0;
                live = p.length > 2 && (p[2] & 8) != 0;
                break;
            case 0x6E:
                handshakes++;
                break;
            case 0x82:
                sendExtendedState();
                break;
            case 0x7C:
            case 0x7D:
                irTracking = op == 0x7C;
                sendMotion();
                break;
            case 0x8E:
                paused = p.length > 0 && p[0] != 0;
                sendMotion();
                break;
            case 0x8D:
                if (p.length > 0) tilt = p[0] & 0xFF;
                sendMotion();
                break;
            case 0x9C:
                if (p.length > 0) audioConnector = p[0] & 0xFF;
                sendExtendedState();
                break;
            case 0x9E:
                if (p.length > 0) audioMode = p[0] & 0xFF;
                sendExtendedState();
                break;
            case 0xB9:
                btName = new String(p, StandardCharsets.US_ASCII);
                packet(0x9A, p);
                break;
            case 0x1F:
                setParameter(p);
                break;
            case 0x20:
                if (p.length >= 3 && p[0] >= 0 && p[0] < 8) {
                    Marker m = markers[p[0]];
                    if (p[1] == 1) {
                        m.volume = p[2] & 0xFF;
                        packet(0x17, p[0], MIC_MIN, MIC_MAX, m.volume, 0);
                    } else if (p[1] == 2) {
                        m.color = p[2] & 0xFF;
                        packet(0x15, p[0], m.firmware[0], m.firmware[1], 0, 4, m.color);
                    }
                }
                break;
            case 0x33: { // collect logs [collect time32, user id32]: its entries between an opening and a closing type-3 entry, the closing one indexed by the collect time
                int time = le32(p, 0), user = le32(p, 4);
                collectTime = time;
                collected = logs.size();
                byte[] mark = {(byte) user, (byte) (user >> 8), (byte) (user >> 16), (byte) (user >> 24), (byte) collected, (byte) (collected >> 8)};
                packet(0x32, logEntry(3, logBase, mark));
                for (int i = 0; i < collected; i++) {
                    byte[] e = logs.get(i);
                    packet(0x32, logEntry(e[0], logBase + i, java.util.Arrays.copyOfRange(e, 1, e.length)));
                }
                packet(0x32, logEntry(3, time, mark));
                break;
            }
            case 0xB4: // reboot to the bootloader
                bootMode = true;
                flashState = 1;
                sendFirmwareInfo();
                break;
            case 0xAB: // start: [ver4, len32, ...]
                if (!bootMode || p.length < 8) break;
                flashVersion = java.util.Arrays.copyOf(p, 4);
                flashLength = le32(p, 4);
                flashReceived = 0;
                flashState = 2;
                flashResult = 1;
                flashStatus();
                break;
            case 0xAC: { // chunk: [ver4,] addr32, size16, data (the version leads below G4)
                if (!bootMode || flashState != 2) break;
                int at = p.length >= 10 && ((p[8] & 0xFF) | (p[9] & 0xFF) << 8) == p.length - 10 ? 4 : 0;
                int size = p.length - at - 6;
                flashResult = flashFails ? 4 : 1;
                if (!flashFails && le32(p, at) == flashReceived) flashReceived += size;
                if (flashReceived >= flashLength) flashState = 3;
                flashStatus();
                break;
            }
            case 0xAE: // run the new image: it reports the version the image carried
                if (!bootMode || flashState != 3) break;
                bootMode = false;
                flashState = 0;
                firmware = new int[]{flashVersion[0] & 0xFF, flashVersion[1] & 0xFF, flashVersion[2] & 0xFF};
                firmwareText = "FW " + firmware[2] + "." + firmware[1] + "." + firmware[0];
                sendFirmwareInfo();
                break;
            case 0xB5: // base DECT: start [blocks16, size32, crc32]: erase, then ready for block 0
                if (p.length < 2) break;
                dectBlocks = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                dectImage.reset();
                dectUpdating = true;
                packet(0x0F, 1);
                packet(0x0F, 2, 0, 0, 0, 0, 0, 0);
                break;
            case 0xB6: { // base DECT: next 132-byte block; ready [2, loaded16, first word of the last block32]
                if (!dectUpdating) break;
                if (flashFails) { packet(0x0F, 3); break; }
                dectImage.write(p, 0, p.length);
                int loaded = dectImage.size() / 132;
                packet(0x0F, 2, loaded, loaded >> 8, p[0], p[1], p[2], p[3]);
                if (loaded >= dectBlocks) {
                    dectUpdating = false;
                    byte[] image = dectImage.toByteArray();
                    dectFirmware = new int[]{image[DECT_VERSION_AT] & 0xFF, image[DECT_VERSION_AT + 1] & 0xFF, image[DECT_VERSION_AT + 2] & 0xFF};
                    sendDectVersion();
                }
                break;
            }
            case 0xB7: // marker DECT: start [blocks16, start32, erase32]: erase, then ready for block 0
                if (p.length < 2) break;
                markerDectBlocks = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                markerDectImage.reset();
                markerDectUpdating = true;
                packet(0x19, 1);
                packet(0x19, 2, 0, 0, 0, 0, 0, 0);
                break;
            case 0xB8: { // marker DECT: next 132-byte block; ready [2, loaded16, first word of the last block32]
                if (!markerDectUpdating) break;
                if (flashFails) { packet(0x19, 3); break; }
                markerDectImage.write(p, 0, p.length);
                int loaded = markerDectImage.size() / 132;
                packet(0x19, 2, loaded, loaded >> 8, p[0], p[1], p[2], p[3]);
                if (loaded >= markerDectBlocks) {
                    markerDectUpdating = false;
                    markerDectFirmware = dectImageVersion.clone();
                    sendMarkerDectVersion();
                }
                break;
            }
            case 0xA1: { // marker: run its bootloader
                int i = flashedMarker();
                if (i < 0) break;
                markers[i].bootMode = true;
                markers[i].flashState = 0;
                markerState(i);
                break;
            }
            case 0xA2: { // marker: start [len16]
                int i = flashedMarker();
                if (i < 0 || !markers[i].bootMode || p.length < 2) break;
                Marker m = markers[i];
                m.flashLength = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                m.image.reset();
                m.flashState = 1;
                m.flashResult = 0;
                markerState(i);
                break;
            }
            case 0xA3: { // marker: next chunk of at most 24 bytes, in order
                int i = flashedMarker();
                if (i < 0 || !markers[i].bootMode || markers[i].flashState != 1) break;
                Marker m = markers[i];
                if (flashFails) m.flashResult = 2;
                else m.image.write(p, 0, Math.min(p.length, m.flashLength - m.image.size()));
                if (m.image.size() >= m.flashLength) m.flashState = 2;
                markerState(i);
                break;
            }
            case 0xA4:
            case 0xA5: { // marker: run the application (with options): it reports the version the image carried
                int i = flashedMarker();
                if (i < 0 || !markers[i].bootMode || markers[i].flashState != 2) break;
                Marker m = markers[i];
                m.bootMode = false;
                m.flashState = 0;
                byte[] image = m.image.toByteArray();
                if (image.length > MARKER_VERSION_AT + 1) m.firmware = new int[]{image[MARKER_VERSION_AT] & 0xFF, image[MARKER_VERSION_AT + 1] & 0xFF};
                if (i == wiredMarker) markerState(i);
                packet(0x15, i, m.firmware[0], m.firmware[1], 0, m.gen, m.color);
                break;
            }
            case 0xFA: // bridge to the link: [innerOp, innerLen, ...]; DECT mode is 1F 03 0C 01 m
                if (!linkConnected || p.length < 2) break;
                if ((p[0] & 0xFF) == 0x1F && p.length >= 5 && p[2] == 0x0C) {
                    linkDectMode = p[4] & 0xFF;
                    sendLinkDectConfig();
                }
                onLinkFlash(p[0] & 0xFF, java.util.Arrays.copyOfRange(p, 2, Math.min(p.length, 2 + (p[1] & 0xFF))));
                break;
            case 0x34: // kill logs [idx32]: the entries handed out by the collect of that time
                if (le32(p, 0) != collectTime) break;
                for (; collected > 0 && !logs.isEmpty(); collected--) { logs.remove(0); logBase++; }
                break;
            default:
                break;
        }
    }

    /** the link's flash commands through the bridge: B4 bootloader, AB start [ver4, len32], AC chunk [addr32, size16, data], AE run [ver4]; DECT B5 start, B6 block */
    private void onLinkFlash(int op, byte[] p) {
        switch (op) {
            case 0xB4:
                linkBootMode = true;
                linkFlashState = 1;
                linkFlashStatus();
                break;
            case 0xAB:
                if (!linkBootMode || p.length < 8) break;
                linkFlashVersion = java.util.Arrays.copyOf(p, 4);
                linkFlashLength = le32(p, 4);
                linkImage.reset();
                linkFlashState = 2;
                linkFlashStatus();
                break;
            case 0xAC: {
                if (!linkBootMode || linkFlashState != 2 || p.length < 6) break;
                int size = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
                if (le32(p, 0) == linkImage.size()) linkImage.write(p, 6, Math.min(size, p.length - 6));
                if (linkImage.size() >= linkFlashLength) linkFlashState = 3;
                linkFlashStatus();
                break;
            }
            case 0xB5: // link DECT: start [blocks16, crc32, size32]: erase, then ready for block 0
                if (p.length < 2) break;
                linkDectBlocks = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                linkDectImage.reset();
                linkDectUpdating = true;
                packet(0xFA, 0x0F, 7, 1, 0, 0, 0, 0, 0, 0);
                packet(0xFA, 0x0F, 7, 2, 0, 0, 0, 0, 0, 0);
                break;
            case 0xB6: { // link DECT: next 132-byte block; ready [2, loaded16, first word of the last block32]
                if (!linkDectUpdating || p.length < 4) break;
                if (flashFails) { packet(0xFA, 0x0F, 7, 3, 0, 0, 0, 0, 0, 0); break; }
                linkDectImage.write(p, 0, p.length);
                int loaded = linkDectImage.size() / 132;
                packet(0xFA, 0x0F, 7, 2, loaded, loaded >> 8, p[0], p[1], p[2], p[3]);
                if (loaded >= linkDectBlocks) {
                    linkDectUpdating = false;
                    linkDectFirmware = dectImageVersion.clone();
                    packet(0xFA, 0x0F, 7, 0, linkDectFirmware[2], linkDectFirmware[1], linkDectFirmware[0], 0, 0, 0);
                }
                break;
            }
            case 0xAE:
                if (!linkBootMode || linkFlashState != 3) break;
                linkBootMode = false;
                linkFlashState = 1;
                linkFirmware = new int[]{linkFlashVersion[0] & 0xFF, linkFlashVersion[1] & 0xFF, linkFlashVersion[2] & 0xFF};
                sendLinkFirmwareInfo();
                break;
            default:
                break;
        }
    }

    private void setParameter(byte[] p) {
        if (p.length < 2) return;
        int v = p[1] & 0xFF;
        switch (p[0]) {
            case 0x03:
                primaryMarker = v;
                sendActiveMarkers();
                break;
            case 0x04:
                audioChannels = new int[p.length - 1];
                for (int i = 1; i < p.length; i++) audioChannels[i - 1] = p[i] & 0xFF;
                packet(0x09, java.util.Arrays.copyOfRange(p, 1, p.length));
                break;
            case 0x05:
                dectRegion = v;
                sendPairedMarkers();
                break;
            case 0x07:
                trackedMarker = v;
                break;
            case 0x09:
                specialAudio = v;
                break;
            case 0x0B:
                usbMode = v;
                break;
            case 0x0D:
                if (p.length >= 4) { phoneCharging = p[2] & 0xFF; phoneBattery = p[3] & 0xFF; }
                break;
            case 0x0E:
                irFrequencyReduced = v != 0;
                sendMotion();
                break;
            default:
                break;
        }
    }

    /** LOG_ENTRY [-, -, -, -, type, -, index32, payload] */
    private static byte[] logEntry(int type, int index, byte[] payload) {
        byte[] entry = new byte[10 + payload.length];
        entry[4] = (byte) type;
        entry[6] = (byte) index; entry[7] = (byte) (index >> 8); entry[8] = (byte) (index >> 16); entry[9] = (byte) (index >> 24);
        System.arraycopy(payload, 0, entry, 10, payload.length);
        return entry;
    }

    // ---- xport framing ----

    private void onByte(int b) {
        if ((b & 0xC0) == 0x40) { onAck(b); return; }
        if ((b & 0xE0) == 0x20) {
            frameSeq = b & 0xF;
            frameToggle = (b >> 4) & 1;
            if (frameSeq == ((rxSeq + 1) & 0xF) && frameToggle == (rxToggle ^ rxFlip)) {
                xor = b; state = 1;
            } else {
                resync();
            }
            return;
        }
        switch (state) {
            case 1:
                if ((b & 0x80) == 0) { resync(); return; }
                xor ^= b; packetId = b & 0x7F; state = 2;
                break;
            case 2:
                if ((b & 0x80) == 0) { resync(); return; }
                xor ^= b; words = (b & 0x7F) + 1; groups = 0; frame.reset(); state = 3;
                break;
            case 3:
                xor ^= b;
                if (groups == 0) {
                    if ((b & 0xF0) != 0x10) { resync(); return; }
                    word = b & 0xF;
                } else {
                    word = (word << 7) | (b & 0x7F);
                }
                if (++groups == 5) {
                    for (int k = 0; k < 4; k++) frame.write(word >> (8 * k));
                    groups = 0;
                    if (--words == 0) state = 4;
                }
                break;
            case 4:
                state = 0;
                if (((b ^ xor) & 0x7F) != 0x7F) { resync(); return; }
                rxSeq = frameSeq; rxToggle = frameToggle; rxFlip = 0;
                ack(false);
                byte[] f = frame.toByteArray();
                if (packetId == 2 && f.length >= 6 && (f[0] & 0xFF) == 0xFE && (f[1] & 0xFF) == 0x80 && f[2] == 1) {
                    int len = Math.min(f[4] & 0xFF, f.length - 5);
                    onCommand(f[3] & 0xFF, java.util.Arrays.copyOfRange(f, 5, 5 + len));
                }
                break;
            default:
                break;
        }
    }

    private void resync() {
        badFrames++;
        state = 0;
        rxFlip = 1;
        ack(true);
    }

    private void ack(boolean resend) {
        out.write(0x40 | (resend || rxFlip != 0 ? 0x20 : 0) | (rxToggle << 4) | (rxSeq & 0xF));
        lastAck = System.currentTimeMillis();
    }

    private void onAck(int b) {
        if (((b >> 4) & 1) != txToggle) return;
        int seq = b & 0xF;
        if ((b & 0x20) == 0) {
            while (!unacked.isEmpty() && ((seq - unacked.peek()[0]) & 0xF) < 15) {
                unacked.poll();
                sentPackets.poll();
            }
        } else {
            // the app wants everything after seq again, numbered on from seq with the other toggle
            txSeq = seq;
            txToggle ^= 1;
            List<byte[]> again = new ArrayList<>();
            while (!unacked.isEmpty()) {
                int[] u = unacked.poll();
                byte[] pk = sentPackets.poll();
                if (((seq - u[0]) & 0xF) >= 15 || !again.isEmpty()) again.add(pk);
            }
            for (byte[] pk : again) frameOut(pk);
        }
    }

    private void packet(int cmd, int... data) {
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) b[i] = (byte) data[i];
        packet(cmd, b);
    }

    /** Sends inner packet FE 01 80 cmd len data as one data frame. */
    private void packet(int cmd, byte[] data) {
        frameOut(concat(new byte[]{(byte) 0xFE, 1, (byte) 0x80, (byte) cmd, (byte) data.length}, data));
    }

    private void frameOut(byte[] pk) {
        if (unacked.size() >= 15) { unacked.poll(); sentPackets.poll(); }
        txSeq = (txSeq + 1) & 0xF;
        unacked.add(new int[]{txSeq});
        sentPackets.add(pk);
        byte[] f = encodeFrame(txSeq, txToggle, 2, pk);
        out.write(f, 0, f.length);
    }

    /** hdr, 0x80|id, 0x80|(words-1), five bytes a little-endian word, 0x80|(0x7F ^ xor of all before). */
    public static byte[] encodeFrame(int seq, int toggle, int packetId, byte[] pk) {
        int words = (pk.length + 3) / 4;
        byte[] f = new byte[3 + words * 5 + 1];
        f[0] = (byte) (0x20 | (toggle << 4) | (seq & 0xF));
        f[1] = (byte) (0x80 | packetId);
        f[2] = (byte) (0x80 | (words - 1));
        for (int w = 0; w < words; w++) {
            int v = 0;
            for (int k = 0; k < 4 && 4 * w + k < pk.length; k++) v |= (pk[4 * w + k] & 0xFF) << (8 * k);
            f[3 + 5 * w] = (byte) (0x10 | (v >>> 28));
            for (int k = 1; k < 5; k++) f[3 + 5 * w + k] = (byte) (0x80 | ((v >>> (7 * (4 - k))) & 0x7F));
        }
        int x = 0x7F;
        for (int i = 0; i < f.length - 1; i++) x ^= f[i] & 0xFF;
        f[f.length - 1] = (byte) (0x80 | x);
        return f;
    }

    private static int le32(byte[] p, int o) {
        if (p.length < o + 4) return 0;
        return (p[o] & 0xFF) | (p[o + 1] & 0xFF) << 8 | (p[o + 2] & 0xFF) << 16 | (p[o + 3] & 0xFF) << 24;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
