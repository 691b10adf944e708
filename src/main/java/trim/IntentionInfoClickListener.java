/*
 * Routes a tap on the intention info control to the editing activity, which shows the INTENTION
 * explanation; the tapped view itself is not used.
 */
package trim;

import android.view.View;

import com.melvofen.android.video.trim.EditProjectActivity;

import projectinfo.ProjectInfoTypeNames;

/**
 * Shows the explanation of the session intention.
 */
public final class IntentionInfoClickListener implements View.OnClickListener {
    private final EditProjectActivity activity;

    public IntentionInfoClickListener(EditProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showProjectInfo(ProjectInfoTypeNames.INTENTION);
    }
}
