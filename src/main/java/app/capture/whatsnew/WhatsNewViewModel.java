/*
 * Keeps one mutable integer counter for the what's-new screen.
 */
package app.capture.whatsnew;

import androidx.lifecycle.ViewModel;

public final class WhatsNewViewModel extends ViewModel {

    public int counter;
}
