/*
 * Feeds a three-page onboarding carousel. onCreateViewHolder inflates one slide layout and wraps
 * it in an OnboardingViewHolder that carries the screencast flag. onBindViewHolder fills that
 * holder's title, subtitle and image from resource arrays indexed by position. The flag picks the
 * screencast set of arrays or the other set, and the same set is used for every page.
 */
package app.onboarding;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class OnboardingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at 3 by the constructor, so each of the six resource arrays must hold at least three
     * entries or binding throws ArrayIndexOutOfBoundsException.
     */
    public final int itemCount;
    public final boolean screencast;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnboardingViewHolder onboardingViewHolder = (OnboardingViewHolder) holder;
        Intrinsics.checkNotNullParameter(onboardingViewHolder, "holder");
        Context context = onboardingViewHolder.itemView.getContext();
        // A holder whose view has no context is left unbound.
        if (context != null) {
            onboardingViewHolder.position = position;
            // The position stored on the holder is the index into every array, so page 2 shows
            // element 2 of the titles, subtitles and images.
            onboardingViewHolder.titleView.setText(context.getResources().getStringArray(onboardingViewHolder.screencast ? R.array.onboarding_screencast_titles : R.array.onboarding_mc_titles)[onboardingViewHolder.position]);
            onboardingViewHolder.subtitleView.setText(context.getResources().getStringArray(onboardingViewHolder.screencast ? R.array.onboarding_screencast_subtitles : R.array.onboarding_mc_subtitles)[onboardingViewHolder.position]);
            TypedArray typedArray = context.getResources().obtainTypedArray(onboardingViewHolder.screencast ? R.array.onboarding_screencast_slide_images : R.array.onboarding_mc_slide_images);
            // The default -1 is returned if the entry is not a resource; only this int is needed
            // afterwards, so the TypedArray can be recycled before the drawable is loaded.
            int resourceId = typedArray.getResourceId(onboardingViewHolder.position, -1);
            typedArray.recycle();
            ImageView imageView = onboardingViewHolder.imageView;
            imageView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_onboarding, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new OnboardingViewHolder(view, this.screencast);
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Each page gets its own view type, so RecyclerView never reuses one page's holder for
        // another; onCreateViewHolder ignores the type.
        return position;
    }

    /**
     * Only the flag is kept; the context argument is not stored.
     */
    public OnboardingAdapter(Context context, boolean screencast) {
        this.screencast = screencast;
        this.itemCount = 3;
    }
}
