/*
 * Abstract onboarding fragment that builds a three-dot paged screen with skip and next buttons.
 * onCreateView restores the page index, wires the click listeners and installs an adapter built
 * from the shared defaultMode and a page-change listener. It then styles the next button through
 * updateNextButton, which also redraws the dots. onSaveInstanceState stores currentPage under
 * extraCurrentPage, and onDestroyView calls the releaseResources hook and then empties dotViews.
 * Subclasses decide what finishOnboarding does.
 */
package com.melvofen.android.onboarding.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import onboardingvideo.AppConfig;
import onboardingvideo.OnboardingPagerAdapter;
import onboardingvideo.PageChangeListener;
import onboardingvideo.TvNextClickListener;

import com.melvofen.android.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Handles common methods for all onboarding video fragments.
 */
public abstract class OnboardingVideoBaseFragment extends Fragment {
    public static enum OnboardingVideoMode {
        RECORDING,
        LIVESTREAMING;

        private OnboardingVideoMode() {}
    }

    public TextView tvSkip;
    public TextView tvNext;
    public ViewPager2 viewPager;
    /**
     * This is read each time a view is created, so a change only affects pagers built afterwards;
     * it is shared by every instance.
     */
    public static OnboardingVideoMode defaultMode = OnboardingVideoMode.RECORDING;

    /**
     * Bundle key for the saved page index, fixed in the constructor.
     */
    public final String extraCurrentPage;
    public int currentPage;
    public OnboardingPagerAdapter pagerAdapter;
    public ArrayList<ImageView> dotViews;

    public OnboardingVideoBaseFragment() {
        extraCurrentPage = "OnboardingRecordingFragment.EXTRA_CURRENT_PAGE";
        dotViews = new ArrayList<>();
    }

    /**
     * The current page's dot gets the selected drawable, and each other dot gets the last-page or
     * normal default chosen by r; with currentPage 1 and r false, dots 0 and 2 get the normal
     * default.
     */
    public final void updateDotIndicators(boolean r) {
        int i = 0;
        int size = this.dotViews.size();

        while(i < size) {
            int selected = i == this.currentPage ? 1 : 0;
            int drawableRes = (((selected) != 0) ? R.drawable.ic_onboarding_tab_indicator_selected_blue : (
                  r ? R.drawable.ic_onboarding_last_page_tab_indicator_default : R.drawable.ic_onboarding_tab_indicator_default));
            ImageView image = (ImageView)this.dotViews.get(i);
            Context context = this.requireContext();
            Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
            image.setImageDrawable(drawable);
            ++i;
        }
    }

    /**
     * Must run after pagerAdapter is set; with pageCount 3 and currentPage 2, the button shows
     * lets_start, uses the final background and loses ic_next, because a 0 resource clears that
     * drawable.
     */
    public final void updateNextButton() {
        boolean isLast = this.currentPage == this.pagerAdapter.pageCount - 1;
        this.updateDotIndicators(isLast);
        TextView next = this.tvNext;
        next.setText(isLast ? R.string.lets_start : R.string.next_button_label);

        next = this.tvNext;
        next.setBackgroundResource(isLast ? R.drawable.onboarding_btn_bkg_final : R.drawable.onboarding_btn_bkg);

        next = this.tvNext;
        next.setCompoundDrawablesWithIntrinsicBounds(0, 0, isLast ? 0 : R.drawable.ic_next, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_video, container, false);
        // A null bundle or a missing key both give page 0.
        this.currentPage = savedInstanceState != null ? savedInstanceState.getInt(this.extraCurrentPage) : 0;
        View view = root.findViewById(R.id.tv_skip);
        this.tvSkip = (TextView)view;
        view = root.findViewById(R.id.tv_next);
        this.tvNext = (TextView)view;
        view = root.findViewById(R.id.view_pager);
        this.viewPager = (ViewPager2)view;
        // Exactly three dots are appended on each view creation, which relies on the clear in
        // onDestroyView.
        dotViews.add(root.findViewById(R.id.img_dot0));
        dotViews.add(root.findViewById(R.id.img_dot1));
        dotViews.add(root.findViewById(R.id.img_dot2));
        this.updateDotIndicators(false);
        TextView next = this.tvSkip;

        next.setOnClickListener(new AppConfig(this));
        next = this.tvNext;

        next.setOnClickListener(new TvNextClickListener(this));

        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(defaultMode);
        this.pagerAdapter = adapter;
        ViewPager2 viewPager = this.viewPager;
        viewPager.setAdapter(adapter);
        ViewPager2 pager = this.viewPager;
        // Registers the page change callback directly on the pager's callback list
        pager.registerOnPageChangeCallback(new PageChangeListener(this));
        // Runs last because it reads pagerAdapter.pageCount, which exists only after the adapter
        // is assigned above.
        this.updateNextButton();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.releaseResources();
        // Clearing stops dots from an old view from piling up when onCreateView runs again on the
        // same fragment.
        this.dotViews.clear();
    }

    public abstract void finishOnboarding();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(this.extraCurrentPage, this.currentPage);
    }

    /**
     * No-op hook that runs from onDestroyView before the dots are cleared; subclasses override it.
     */
    public void releaseResources() {
    }
}
