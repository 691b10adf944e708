/*
 * Pushes each observed list of secondary-marker DeviceInfo entries into AboutFragment's
 * SettingsAdapter, and shows the secondary-firmware header only while the list has entries.
 */
package app.settings;

import android.view.View;

import androidx.lifecycle.Observer;

import com.melvofen.android.utils.DeviceInfo;

import java.util.List;
import java.util.Objects;

import views.IncludeBinding;

public final class SecondaryMarkersObserver<T> implements Observer<List<? extends DeviceInfo>> {
    public final AboutFragment fragment;

    @Override // androidx.lifecycle.Observer
    public void onChanged(List<? extends DeviceInfo> list) {
        List<? extends DeviceInfo> list2 = list;
        SettingsAdapter settingsAdapter = (SettingsAdapter) this.fragment.secondaryMarkersAdapterDelegate.getValue();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(list2, "it");
        Objects.requireNonNull(settingsAdapter);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list2, "secondaryMarkersList");
        // The adapter takes the observed list reference as its items, and notifyDataSetChanged
        // redraws all rows because no per-item change is reported.
        settingsAdapter.items = (List<DeviceInfo>) list2;
        settingsAdapter.notifyDataSetChanged();
        AboutFragment aboutFragment = this.fragment;
        IncludeBinding includeBinding = AboutFragment.access$getViewDataBinding$p(aboutFragment).includeSecondaryFirmware;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(includeBinding, "viewDataBinding.headerSecondaryMarkersFirmware");
        View root = includeBinding.getRoot();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "viewDataBinding.headerSe\u2026ndaryMarkersFirmware.root");
        // An empty list hides the whole header include; one or more entries show it, so two
        // markers give two adapter rows and a visible header.
        root.setVisibility(!list2.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public SecondaryMarkersObserver(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
