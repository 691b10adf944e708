/*
 * One-way latch: open() sets the volatile flag, and nothing here ever sets it back to false.
 */
package app.throttle;

public class ErrorState implements ProtectionChecker {

    public volatile boolean opened = false;

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public void open() {
        this.opened = true;
    }
}
