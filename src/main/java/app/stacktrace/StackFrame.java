/*
 * Serializable stack frame with four nullable fields. toJson writes them through
 * JsonUtils.putOptional in the order className, methodName, lineNumber, fileName, and fromJson
 * reads the same keys back. equals and hashCode compare all four, treating null as a value of its
 * own.
 */
package app.stacktrace;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.json.JsonUtils;
import model.JsonSerializable;

public class StackFrame implements JsonSerializable {
    public String className;
    public String methodName;
    public String fileName;
    /**
     * Boxed so that an absent line number can stay null.
     */
    public Integer lineNumber;

    @Override
    public void toJson(JSONStringer writer) throws JSONException {
        JsonUtils.putOptional(writer, "className", className);
        JsonUtils.putOptional(writer, "methodName", methodName);
        JsonUtils.putOptional(writer, "lineNumber", lineNumber);
        JsonUtils.putOptional(writer, "fileName", fileName);
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // optString with a null fallback leaves the field null when the key is missing, instead of
        // using an empty string.
        className = json.optString("className", null);
        methodName = json.optString("methodName", null);
        lineNumber = JsonUtils.getInteger(json, "lineNumber");
        fileName = json.optString("fileName", null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a StackFrame.
        if (o == null || getClass() != o.getClass()) return false;

        StackFrame that = (StackFrame) o;

        if (className != null ? !className.equals(that.className) : that.className != null) return false;
        if (methodName != null ? !methodName.equals(that.methodName) : that.methodName != null) return false;
        if (lineNumber != null ? !lineNumber.equals(that.lineNumber) : that.lineNumber != null) return false;
        return fileName != null ? fileName.equals(that.fileName) : that.fileName == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with 31, so equal frames hash alike.
        int result = className != null ? className.hashCode() : 0;
        result = 31 * result + (methodName != null ? methodName.hashCode() : 0);
        result = 31 * result + (lineNumber != null ? lineNumber.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        return result;
    }
}
