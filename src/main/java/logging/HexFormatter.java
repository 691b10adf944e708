package logging;

/** Hex text of raw device bytes, for log lines and marker ids. */
public final class HexFormatter {
    private HexFormatter() {
    }

    /** Bytes as space-separated two-digit hex, e.g. "01 A2 FF"; used in log lines of payloads. */
    public static String format(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    /** Bytes as two-digit hex with no separators, e.g. "01A2FF"; a marker's IPUI becomes its name. */
    public static String toCompactString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
