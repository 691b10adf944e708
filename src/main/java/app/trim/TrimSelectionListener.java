/*
 * Receives trim range changes, each with a boolean flag, and dismissal.
 */
package app.trim;

public interface TrimSelectionListener {
    void onDismiss();

    void onRangeChanged(int i, int i2, boolean z);
}
