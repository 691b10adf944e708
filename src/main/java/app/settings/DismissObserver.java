/*
 * Dismisses AboutFragment whenever an observed Integer falls inside a fixed range and ignores
 * every other value.
 */
package app.settings;

import androidx.lifecycle.Observer;

public final class DismissObserver<T> implements Observer<Integer> {
    public final AboutFragment fragment;

    @Override // androidx.lifecycle.Observer
    public void onChanged(Integer num) {
        Integer num2 = num;
        if (num2 != null) {
            int intValue = num2.intValue();
            // Both ends are inclusive: 1 and 20 dismiss, while 0, 21 or a negative value leave the
            // fragment open; a null value never reaches this test.
            if (1 <= intValue && 20 >= intValue) {
                this.fragment.dismiss();
            }
        }
    }

    public DismissObserver(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
