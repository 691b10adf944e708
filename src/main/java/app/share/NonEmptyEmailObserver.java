/*
 * Observer that shows the fragment's error dialog with the received text whenever it is non-null
 * and non-empty. Null or empty strings are ignored, and the fragment stays open either way.
 */
package app.share;

import androidx.lifecycle.Observer;

public final class NonEmptyEmailObserver implements Observer<String> {
    public final DirectShareFragment fragment;

    @Override
    public final void onChanged(String str) {
        CharSequence charSequence = (CharSequence) str;
        if (!(charSequence == null || charSequence.length() == 0)) {
            DirectShareFragment fragment2 = this.fragment;
            String TAG = DirectShareFragment.TAG;
            fragment2.showErrorDialog(str);
        }
    }

    public NonEmptyEmailObserver(DirectShareFragment directShareFragment) {
        this.fragment = directShareFragment;
    }
}
