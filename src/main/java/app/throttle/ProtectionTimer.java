/*
 * Treats the gate as open for intervalMillis after each open() call, using wall-clock time; a
 * non-positive interval falls back to 1000 ms.
 */
package app.throttle;

public final class ProtectionTimer implements ProtectionChecker {
    public final long intervalMillis;
    public long lastOpenedAt;

    public ProtectionTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis > 0 ? intervalMillis : 1000;
    }

    @Override
    public boolean isOpen() {
        // E.g. with interval 1000 and an open at 5000, a check at 5400 gives 400, which is below
        // 1000, so open; a check at 6000 gives closed.
        return System.currentTimeMillis() - lastOpenedAt < intervalMillis;
    }

    @Override
    public void open() {
        this.lastOpenedAt = System.currentTimeMillis();
    }
}
