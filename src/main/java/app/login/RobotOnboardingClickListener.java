/*
 * Launches the robot onboarding activity from the introduction screen with the first-intro extra
 * set to false. The click is ignored while the fragment is detached, because getActivity then
 * returns null.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvofen.android.login.IntroductionFragment;
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity;

public final class RobotOnboardingClickListener implements View.OnClickListener {
    public RobotOnboardingClickListener(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, OnboardingRobotActivity.class);
            intent.putExtra(OnboardingRobotActivity.extraFirstIntro, false);
            activity.startActivity(intent);
        }
    }

    public final IntroductionFragment fragment;
}
