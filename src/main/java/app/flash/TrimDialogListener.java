package app.flash;

/**
 * Marker type of the flash status store (FlashEventList); it declares no members.
 */
public interface TrimDialogListener {
}
