/*
 * Observer that, for a non-null, non-empty string, shows the fragment's error dialog with that
 * text and then resets and dismisses the fragment. Null or empty strings change nothing, so the
 * fragment stays open.
 */
package app.share;

import androidx.lifecycle.Observer;

public final class NonEmptyEmailUpdateObserver implements Observer<String> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(String str) {
        CharSequence charSequence = (CharSequence) str;
        if (!(charSequence == null || charSequence.length() == 0)) {
            DirectShareFragment fragment2 = this.fragment;
            String TAG = DirectShareFragment.TAG;
            fragment2.showErrorDialog(str);
            this.fragment.resetAndDismiss();
        }
    }

    public NonEmptyEmailUpdateObserver(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }
}
