/*
 * Sizes an image container to the shape of whatever drawable Glide loads into it. When a load
 * finishes, the target first sets the container's aspect from the drawable's intrinsic width and
 * height, then shows the drawable in the wrapped ImageView.
 */
package app.capture.slides;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melvofen.android.ui.FixedAspectViewGroup;

import kotlin.jvm.internal.Intrinsics;

/**
 * The container is held separately from the ImageView that Glide manages, so the ImageView is
 * assumed to sit inside that group.
 */
public final class AspectImageTarget extends ViewTarget<ImageView, Drawable> {
    public final FixedAspectViewGroup aspectGroup;

    public AspectImageTarget(ImageView view, FixedAspectViewGroup fixedAspectViewGroup) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(fixedAspectViewGroup, "fixedAspectViewGroup");
        aspectGroup = fixedAspectViewGroup;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        Intrinsics.checkNotNullParameter(resource, "resource");
        // A 1920 by 1080 drawable gives 1.777…; a drawable with no intrinsic size reports -1 for
        // both sides, which gives 1.0.
        float aspect = (float) resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
        aspectGroup.setAspect(aspect);
        // getView() is read again rather than kept from the constructor, and a null view is
        // skipped, not dereferenced.
        ImageView imageView = (ImageView) getView();
        if (imageView != null) {
            imageView.setImageDrawable(resource);
        }
    }
}
