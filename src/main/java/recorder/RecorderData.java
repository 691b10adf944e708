package recorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Recorder bookkeeping: the file being recorded and all files of the current session.
 */
public final class RecorderData {
    public final int kind;
    public String currentFile;
    public final List<String> sessionFiles = new ArrayList<>();
    public Object value;

    public RecorderData(int kind) {
        this.kind = kind;
    }
}
