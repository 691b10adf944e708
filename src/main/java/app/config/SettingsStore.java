/*
 * Key-value map; isUsingExtractorStream reads one flag under the instance lock and returns false
 * when the value is missing or not a Boolean.
 */
package app.config;

import java.util.HashMap;
import java.util.Map;

public final class SettingsStore {
    public final Map<String, Object> values = new HashMap<>();

    public final synchronized boolean isUsingExtractorStream() {
        Object obj = values.get("usingExtractorStream");
        return obj instanceof Boolean ? (boolean)obj : false;
    }
}
