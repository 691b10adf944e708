/*
 * Writes each observed version string into the version text of the itemRobot row in
 * AboutFragment's header, reading the binding through the fragment's accessor on every change.
 */
package app.settings;

import android.widget.TextView;

import androidx.lifecycle.Observer;

public final class VersionObserver<T> implements Observer<String> {
    public final AboutFragment fragment;

    @Override // androidx.lifecycle.Observer
    public void onChanged(String str) {
        String str2 = str;
        AboutFragment aboutFragment = this.fragment;
        TextView textView = (TextView) AboutFragment.access$getViewDataBinding$p(aboutFragment).itemRobot.versionSettingsItem;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "viewDataBinding.itemRobot.versionSettingsItem");
        // A null value is passed straight through, and TextView shows null as empty text.
        textView.setText(str2);
    }

    public VersionObserver(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
