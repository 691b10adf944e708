/*
 * Opens the trim fragment for the current project. It pauses playback and stores the view model's
 * trim start and end in TrimViewport. It then puts a TrimVideoFragment with the project id into
 * the container and adds the change to the back stack, so Back returns here.
 */
package app.trim;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.EditProjectActivity;

import playback.FadingMediaPlayer;
import app.ui.project.VideoPlayerFragment;

public final class ShowEditFragmentClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FadingMediaPlayer fadingMediaPlayer = this.activity.getPlayer();
        if (fadingMediaPlayer != null) {
            fadingMediaPlayer.pause();
        }
        EditProjectActivity editProjectActivity = this.activity;
        // With no project, or a project without an id, the id passed to the fragment is 0.
        long j = 0;
        Long id;
        ProjectDbEntity project = editProjectActivity.getProject();
        if (!(project == null || (id = project.getId()) == null)) {
            j = id.longValue();
        }
        int i = this.activity.getViewModel().trimStart;
        int i2 = this.activity.getViewModel().trimEnd;
        // The trim range goes through static fields rather than the bundle, with the start in
        // originX and the end in originY. Whatever the last caller stored is what the fragment
        // sees.
        TrimViewport.originX = i;
        TrimViewport.originY = i2;
        EditProjectActivity editProjectActivity2 = this.activity;
        FragmentManager supportFragmentManager = editProjectActivity2.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        String str2 = TrimVideoFragment.TAG4;
        // Reuse the fragment if it is already in the manager
        Fragment existing = supportFragmentManager.findFragmentByTag(str2);
        // A fragment found under the tag but of another class is ignored, and a new
        // TrimVideoFragment is made.
        if (!(existing instanceof TrimVideoFragment)) {
            existing = null;
        }
        TrimVideoFragment trimVideoFragment2 = (TrimVideoFragment) existing;
        if (trimVideoFragment2 == null) {
            trimVideoFragment2 = new TrimVideoFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putLong(VideoPlayerFragment.Companion.getEXTRA_PROJECT_ID_KEY(), j);
        // Arguments are rebuilt on every tap. setArguments throws IllegalStateException if the
        // reused fragment is added and its state is already saved.
        trimVideoFragment2.setArguments(bundle);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container, trimVideoFragment2, str2);
        // addToBackStack lets Back undo the replace. commit runs asynchronously and throws if the
        // activity has already saved its state.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public ShowEditFragmentClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
