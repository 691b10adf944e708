/*
 * Gate that reports whether it is open and can be opened.
 */
package app.throttle;

public interface ProtectionChecker {

    boolean isOpen();

    void open();
}
