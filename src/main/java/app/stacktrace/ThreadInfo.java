/*
 * Serializable thread entry made of an id, an optional name and a list of StackFrame objects.
 * fromJson requires the id, keeps a missing frames array as a null list and parses each array
 * element into a StackFrame in order. equals and hashCode use all three fields, comparing frames
 * element by element.
 */
package app.stacktrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.json.JsonUtils;
import model.JsonSerializable;

public class ThreadInfo implements JsonSerializable {
    public long threadId;
    public String threadName;
    public List<StackFrame> frames;

    @Override
    public void toJson(JSONStringer writer) throws JSONException {
        JsonUtils.putOptional(writer, "id", threadId);
        JsonUtils.putOptional(writer, "name", threadName);
        JsonUtils.putObjectList(writer, "frames", frames);
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // getLong throws JSONException when id is absent, so the id is mandatory.
        threadId = json.getLong("id");
        threadName = json.optString("name", null);

        List<StackFrame> stackFrames = null;
        JSONArray jsonArray = json.optJSONArray("frames");

        // A missing array gives null while an empty one gives an empty list, and equals tells the
        // two apart.
        if (jsonArray != null) {
            stackFrames = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object makes getJSONObject throw, leaving frames
                // unchanged while id and name are already set.
                JSONObject frame = jsonArray.getJSONObject(i);
                StackFrame stackFrame = new StackFrame();
                stackFrame.fromJson(frame);
                stackFrames.add(stackFrame);
            }
        }

        frames = stackFrames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThreadInfo that = (ThreadInfo) o;

        if (threadId != that.threadId) return false;
        if (threadName != null ? !threadName.equals(that.threadName) : that.threadName != null) return false;
        return frames != null ? frames.equals(that.frames) : that.frames == null;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by xoring its two halves; id 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (threadId ^ (threadId >>> 32));
        result = 31 * result + (threadName != null ? threadName.hashCode() : 0);
        result = 31 * result + (frames != null ? frames.hashCode() : 0);
        return result;
    }
}
