/*
 * Refreshes the link row of AboutFragment's header from each observed DeviceInfo and installs a
 * FirmwareClickListener that carries the same DeviceInfo. Unlike the base and primary-marker rows,
 * this badge shows no count. It reads a fixed "1" and is visible exactly when isOutdated is true,
 * whether or not the device is connected. Every binding read throws
 * UninitializedPropertyAccessException naming viewDataBinding when the binding is null.
 */
package app.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melvofen.android.R;
import com.melvofen.android.utils.DeviceInfo;

import app.databinding.HeaderBindingBase;
import app.viewbinding.RowBinding;

public final class LinkItemObserver<T> implements Observer<DeviceInfo> {
    public final AboutFragment fragment;

    @Override // androidx.lifecycle.Observer
    public void onChanged(DeviceInfo deviceInfo) {
        boolean z;
        DeviceInfo deviceInfo2 = deviceInfo;
        AboutFragment aboutFragment = this.fragment;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(deviceInfo2, "it");
        HeaderBindingBase headerBindingBase = aboutFragment.binding;
        if (headerBindingBase != null) {
            // The link row uses the same RowBinding type as the base and primary-marker rows, so
            // the same child views are updated here.
            RowBinding rowBinding = headerBindingBase.itemLink;
            TextView textView = rowBinding.statusSettingsItem;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "statusSettingsItem");
            boolean z2 = true;
            // The status text shows only while disconnected.
            textView.setVisibility(!deviceInfo2.isConnected ? View.VISIBLE : View.GONE);
            TextView textView2 = rowBinding.versionSettingsItem;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView2, "versionSettingsItem");
            textView2.setText(deviceInfo2.fwVersionAsString);
            TextView textView3 = rowBinding.versionSettingsItem;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView3, "versionSettingsItem");
            String str = deviceInfo2.fwVersionAsString;
            // The version is hidden for null or zero-length text; any other string, already set
            // above, stays visible.
            if (str == null || str.length() <= 0) {
                z2 = false;
            }
            textView3.setVisibility(z2 ? View.VISIBLE : View.GONE);
            // The version is grey while connected and takes the hint color while disconnected, so
            // it stays readable in both states.
            rowBinding.versionSettingsItem.setTextColor(androidx.core.content.ContextCompat.getColor(this.fragment.requireContext(), deviceInfo2.isConnected ? R.color.text_color_grey : R.color.login_text_hint_color));
            ImageView imageView = rowBinding.iconSettingsItem;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "iconSettingsItem");
            imageView.setVisibility(deviceInfo2.isConnected ? View.VISIBLE : View.GONE);
            TextView textView4 = rowBinding.indicatorUpdatesItem;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView4, "indicatorUpdatesItem");
            // The badge follows isOutdated alone, while the arrow below also needs isConnected; an
            // outdated but disconnected device shows the badge without the arrow.
            textView4.setVisibility(deviceInfo2.isOutdated ? View.VISIBLE : View.GONE);
            TextView textView5 = rowBinding.indicatorUpdatesItem;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView5, "indicatorUpdatesItem");
            textView5.setText("1");
            ImageView imageView2 = rowBinding.imgArrow;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView2, "imgArrow");
            // The arrow shows only when outdated and connected together, the same test
            // FirmwareClickListener applies before opening the dialog.
            if (!deviceInfo2.isOutdated || !deviceInfo2.isConnected) {
                z = false;
            } else {
                z = true;
            }
            imageView2.setVisibility(z ? View.VISIBLE : View.GONE);
            Number number = deviceInfo2.icon;
            // With no icon resource id, the row keeps its previous drawable.
            if (number != null) {
                int intValue = number.intValue();
                HeaderBindingBase headerBindingBase2 = this.fragment.binding;
                if (headerBindingBase2 != null) {
                    headerBindingBase2.itemLink.iconSettingsItem.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.fragment.requireContext(), intValue));
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }
            }
            HeaderBindingBase headerBindingBase3 = this.fragment.binding;
            if (headerBindingBase3 != null) {
                RowBinding rowBinding2 = headerBindingBase3.itemLink;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rowBinding2, "viewDataBinding.itemLink");
                // A new listener is created on each change, so a tap checks this DeviceInfo's
                // isOutdated and isConnected rather than older values.
                rowBinding2.root.setOnClickListener(new FirmwareClickListener(this.fragment, deviceInfo2));
                return;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        // Reached only when the binding was null at the first read; the helper throws, so throw
        // null never runs.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
        throw null;
    }

    public LinkItemObserver(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
