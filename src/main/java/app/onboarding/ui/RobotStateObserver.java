/*
 * Handles robot state updates by syncing the fragment's robot icon and page with the robot's
 * active flag. That flag is stored in hasAttached, which MarkerStateObserver also reads.
 */
package app.onboarding.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import app.devicestate.BaseInfo;

import com.melvofen.android.R;

public final class RobotStateObserver implements Observer {
    public final OnboardingFragment fragment;

    public RobotStateObserver(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object t) {
        boolean robotActive = ((BaseInfo) t).isActive;
        // Only a change from the stored flag swaps the icon and moves the pager, so repeated
        // identical updates skip this block.
        if (robotActive != this.fragment.hasAttached) {
            int robotResId;
            if (robotActive) {
                robotResId = R.drawable.ic_robot_active;
            } else {
                robotResId = R.drawable.ic_robot_inactive;
            }

            ImageView robotImage = this.fragment.robotImage;

            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.fragment.requireContext(), robotResId);

            robotImage.setImageDrawable(drawable);
            this.fragment.hasAttached = robotActive;
            if (robotActive) {
                // Robot on: pages 0 to 2 jump to the marker slide at 3. Robot off: any later page
                // drops back to page 1, the slide that shows the connection tips.
                if (this.fragment.currentPage <= 2) {

                    ViewPager2 viewPager = this.fragment.viewPager;

                    viewPager.setCurrentItem(3, false);
                }
            } else {
                if (this.fragment.currentPage > 0) {

                    ViewPager2 viewPager = this.fragment.viewPager;

                    viewPager.setCurrentItem(1, false);
                }
            }
        }

        if (this.fragment.isResumed && this.fragment.hasAttached) {
            this.fragment.onNavigateNext();
        }

    }
}
