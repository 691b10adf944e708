/*
 * Receives progress as a single int; the range is set by whoever calls it.
 */
package app.api.callback;

public interface ProgressListener2 {
    void onProgress(int progress);
}
