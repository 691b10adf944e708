/*
 * Receives a FlashStatus; FlashManager.addListener registers each implementation at most once.
 */
package app.flash;

public interface FlashListener {
    void onStatusChanged(FlashStatus flashStatus);
}
