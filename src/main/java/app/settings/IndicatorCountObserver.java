/*
 * Copies an observed update count onto the secondary-firmware header: the number becomes the badge
 * text, and the badge frame is shown only for counts above zero.
 */
package app.settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

public final class IndicatorCountObserver<T> implements Observer<Integer> {
    public final AboutFragment fragment;

    @Override // androidx.lifecycle.Observer
    public void onChanged(Integer num) {
        Integer num2 = num;
        AboutFragment aboutFragment = this.fragment;
        TextView textView = (TextView) AboutFragment.access$getViewDataBinding$p(aboutFragment).includeSecondaryFirmware.indicatorUpdatesHeaderText;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "viewDataBinding.headerSe\u2026ndicatorUpdatesHeaderText");
        // A null value throws NullPointerException when it is unboxed here.
        textView.setText(String.valueOf(num2.intValue()));
        AboutFragment aboutFragment2 = this.fragment;
        FrameLayout frameLayout = (FrameLayout) AboutFragment.access$getViewDataBinding$p(aboutFragment2).includeSecondaryFirmware.indicatorUpdatesHeader;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(frameLayout, "viewDataBinding.headerSe\u2026re.indicatorUpdatesHeader");
        // A count of 3 shows the frame reading "3"; 0 hides it, although the text is still set to
        // "0".
        frameLayout.setVisibility(num2.intValue() > 0 ? View.VISIBLE : View.GONE);
        // When markerTextWidth is non-zero, each count change also passes false to the
        // connect-marker visibility accessor, as CollapseClickListener does.
        if (this.fragment.markerTextWidth != 0) {
            AboutFragment.access$setConnectMarkerVisible$p(this.fragment, false);
        }
    }

    public IndicatorCountObserver(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
