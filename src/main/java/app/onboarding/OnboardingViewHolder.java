/*
 * Caches the title, subtitle and image views of one onboarding slide, plus the page position and
 * the screencast flag, for OnboardingAdapter to fill in on bind.
 */
package app.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class OnboardingViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    /**
     * Written by OnboardingAdapter.onBindViewHolder and then used there as the array index.
     */
    public int position;
    public final boolean screencast;
    public final TextView subtitleView;
    public final TextView titleView;

    public OnboardingViewHolder(View view, boolean screencast) {
        super(view);
        this.screencast = screencast;
        View findViewById = view.findViewById(R.id.title_mc_onboarding);
        // Each lookup must succeed; a layout missing the id makes this Kotlin check throw
        // NullPointerException before the cast is reached.
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.title_mc_onboarding)");
        this.titleView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.subtitle_mc_onboarding);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.subtitle_mc_onboarding)");
        this.subtitleView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.img_mc_onboarding);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.img_mc_onboarding)");
        this.imageView = (ImageView) findViewById3;
    }
}
