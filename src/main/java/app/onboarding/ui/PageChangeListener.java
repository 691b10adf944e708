/*
 * Keeps the page dots and the fragment's currentPage in step with the pager: on a new selection it
 * resets the old dot, highlights the new one, records the position and asks the fragment to
 * refresh its buttons.
 */
package app.onboarding.ui;

import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.melvofen.android.R;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final OnboardingFragment fragment;

    public PageChangeListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (position != this.fragment.currentPage) {
            ImageView dotView = (ImageView) this.fragment.dotViews.get(this.fragment.currentPage);
            dotView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.fragment.requireContext(), R.drawable.ic_onboarding_tab_indicator_default));
            dotView = (ImageView) this.fragment.dotViews.get(position);
            dotView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.fragment.requireContext(), R.drawable.ic_onboarding_tab_indicator_selected_blue));
            // currentPage is updated before updateButtons so that the fragment sees the new page.
            this.fragment.currentPage = position;
            this.fragment.updateButtons();
        }
    }
}
