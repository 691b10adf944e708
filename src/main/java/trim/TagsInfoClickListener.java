/*
 * Routes a tap on the tags info control to the editing activity, which shows the TAG explanation;
 * the tapped view itself is not used.
 */
package trim;

import android.view.View;

import com.melvofen.android.video.trim.EditProjectActivity;

import projectinfo.ProjectInfoTypeNames;

/**
 * Shows the explanation of the video tags.
 */
public final class TagsInfoClickListener implements View.OnClickListener {
    private final EditProjectActivity activity;

    public TagsInfoClickListener(EditProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showProjectInfo(ProjectInfoTypeNames.TAG);
    }
}
