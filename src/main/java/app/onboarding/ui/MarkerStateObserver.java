/*
 * Handles each new marker list by finding the first marker that is both active and primary, then
 * keeps the fragment's marker icon, page and marker slide in step with it. The fragment field
 * isResumed stores that primary state. Together with hasAttached, which RobotStateObserver sets
 * from the robot's state, it decides the jumps between page 3 and page 4 and when onNavigateNext
 * runs.
 */
package app.onboarding.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import app.devicestate.MarkerInfo;

import com.melvofen.android.R;

import java.util.Iterator;
import java.util.List;

public final class MarkerStateObserver implements Observer {
    public final OnboardingFragment fragment;

    public MarkerStateObserver(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object t) {
        List markers = (List) t;
        Iterator iterator = markers.iterator();

        Object primaryMarker;
        MarkerInfo marker;
        do {
            if (!iterator.hasNext()) {
                primaryMarker = null;
                break;
            }

            primaryMarker = iterator.next();
            marker = (MarkerInfo) primaryMarker;
        } while (!(marker.isActive && marker.isPrimary));

        boolean primaryMarkerOn = (primaryMarker != null);

        // Icon and page change only when the primary state differs from the value last stored in
        // isResumed.
        if (primaryMarkerOn != this.fragment.isResumed) {
            int markerResId;
            if (primaryMarkerOn) {
                markerResId = R.drawable.ic_marker_active;
            } else {
                markerResId = R.drawable.ic_marker_inactive;
            }

            ImageView markerImage = this.fragment.markerImage;

            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.fragment.requireContext(), markerResId);

            markerImage.setImageDrawable(drawable);
            this.fragment.isResumed = primaryMarkerOn;
            // Move past the marker slide once both the robot and the primary marker are on
            if (primaryMarkerOn && this.fragment.hasAttached) {
                if (this.fragment.currentPage <= 3) {

                    ViewPager2 viewPager = this.fragment.viewPager;

                    viewPager.setCurrentItem(4, false);
                }
            } else {
                // Reached when the primary marker is off or the robot is not on; from the final
                // page the pager falls back to the marker slide.
                if (this.fragment.currentPage == 4) {

                    ViewPager2 viewPager = this.fragment.viewPager;

                    viewPager.setCurrentItem(3, false);
                }
            }
        }

        // Runs on every update, not just on transitions, so the marker slide also follows
        // secondary-marker changes; the holder stays null until position 3 has been bound.
        if (this.fragment.currentPage == 3) {
            LaunchSlideAdapter adapter = this.fragment.getPagerAdapter();

            Context context = this.fragment.requireContext();
            LaunchSlideHolder launchHolder = adapter.launchHolder;
            if (launchHolder != null) {
                launchHolder.updateSlide(context);
            }
        }

        // Fires on every marker update for as long as both flags stay true.
        if (this.fragment.isResumed && this.fragment.hasAttached) {
            this.fragment.onNavigateNext();
        }

    }
}
