/*
 * Places the connect-marker pointer icon and its text under the header location stored in
 * AboutFragment, then makes them visible. On click it reads headerLocation as an x, y pair and
 * converts 1 dp to pixels. It centers the pointer on x and the text on x below the pointer,
 * shifting both by rootLocation and toolbarHeight. Visibility is switched on only after all four
 * coordinates are set.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.databinding.HeaderBindingBase;
import app.melvofen.packet.MelvofenPacketUtils;

public final class MarkerLayoutClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        List<Integer> list = this.fragment.headerLocation;
        Context requireContext = this.fragment.requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // This one-dp offset in pixels moves both views slightly below the stored y.
        int dpToPx = MelvofenPacketUtils.dpToPx(requireContext, 1.0f);
        AboutFragment aboutFragment = this.fragment;
        HeaderBindingBase headerBindingBase = aboutFragment.binding;
        if (headerBindingBase != null) {
            ImageView imageView = headerBindingBase.iconConnectMarker;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "viewDataBinding.textConnectMarkerPointer");
            // A null headerLocation makes checkNotNull throw before anything moves; the list needs
            // x at index 0 and y at index 1.
            Integer firstCoordinate = list != null ? list.get(0) : null;
            kotlin.jvm.internal.Intrinsics.checkNotNull(firstCoordinate);
            // The pointer is centered on x: with x 300, pointerWidth 20 and root x 0, its left
            // edge goes to 300 - 10 - 0 = 290.
            imageView.setX(((float) firstCoordinate.intValue()) - (aboutFragment.pointerWidth / 2) - aboutFragment.rootLocation.get(0).floatValue());
            AboutFragment aboutFragment2 = this.fragment;
            HeaderBindingBase headerBindingBase2 = aboutFragment2.binding;
            if (headerBindingBase2 != null) {
                ImageView imageView2 = headerBindingBase2.iconConnectMarker;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView2, "viewDataBinding.textConnectMarkerPointer");
                // With y 500, 1 dp as 3 px, root y 40 and toolbarHeight 56, the pointer's top
                // lands at 500 + 3 - 40 - 56 = 407.
                imageView2.setY(((float) list.get(1).intValue()) + ((float) dpToPx) - aboutFragment2.rootLocation.get(1).floatValue() - aboutFragment2.toolbarHeight);
                HeaderBindingBase headerBindingBase3 = this.fragment.binding;
                if (headerBindingBase3 != null) {
                    TextView textView = headerBindingBase3.textConnectMarker;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "viewDataBinding.textConnectMarker");
                    // The text is centered on the same x: markerTextWidth 100 gives 300 - 50 - 0 =
                    // 250.
                    textView.setX(((float) list.get(0).intValue()) - (this.fragment.markerTextWidth / 2) - this.fragment.rootLocation.get(0).floatValue());
                    AboutFragment aboutFragment3 = this.fragment;
                    HeaderBindingBase headerBindingBase4 = aboutFragment3.binding;
                    if (headerBindingBase4 != null) {
                        TextView textView2 = headerBindingBase4.textConnectMarker;
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView2, "viewDataBinding.textConnectMarker");
                        // The text sits pointerHeight below the pointer's top; pointerHeight 15
                        // gives 407 + 15 = 422 with the numbers above.
                        textView2.setY(list.get(1).intValue() + ((float) dpToPx) + aboutFragment3.pointerHeight - aboutFragment3.rootLocation.get(1).floatValue() - aboutFragment3.toolbarHeight);
                        // This runs only after both views have their new coordinates.
                        AboutFragment.access$setConnectMarkerVisible$p(this.fragment, true);
                        return;
                    }
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                throw null;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
        throw null;
    }

    public MarkerLayoutClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }
}
