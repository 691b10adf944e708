/*
 * Opens the thumbnail fragment for the current project. It pauses playback, then puts a
 * ThumbnailVideoFragment into the container with the project id in its arguments and adds the
 * change to the back stack. Unlike the trim screen opener, it writes no trim range to
 * TrimViewport.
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
import app.thumbnail.ThumbnailVideoFragment;

public final class ShowPreviewFragmentClickListener implements View.OnClickListener {
    public final EditProjectActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A null player is skipped; otherwise playback is paused before the screen changes.
        FadingMediaPlayer fadingMediaPlayer = this.activity.getPlayer();
        if (fadingMediaPlayer != null) {
            fadingMediaPlayer.pause();
        }
        EditProjectActivity editProjectActivity = this.activity;
        // The project id is 0 when no project is loaded or the project has no id.
        long j = 0;
        Long id;
        ProjectDbEntity project = editProjectActivity.getProject();
        if (!(project == null || (id = project.getId()) == null)) {
            j = id.longValue();
        }
        EditProjectActivity editProjectActivity2 = this.activity;
        FragmentManager supportFragmentManager = editProjectActivity2.getSupportFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        String str2 = ThumbnailVideoFragment.TAG;
        // Reuse the fragment if it is already in the manager
        Fragment existing = supportFragmentManager.findFragmentByTag(str2);
        // Only an instance of the right class is reused; anything else under the tag is replaced
        // by a new fragment.
        if (!(existing instanceof ThumbnailVideoFragment)) {
            existing = null;
        }
        ThumbnailVideoFragment thumbnailVideoFragment2 = (ThumbnailVideoFragment) existing;
        if (thumbnailVideoFragment2 == null) {
            thumbnailVideoFragment2 = new ThumbnailVideoFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putLong(VideoPlayerFragment.Companion.getEXTRA_PROJECT_ID_KEY(), j);
        // Rebuilding the bundle lets a reused fragment see the current project id. setArguments
        // throws if that fragment is attached and its state is already saved.
        thumbnailVideoFragment2.setArguments(bundle);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.container, thumbnailVideoFragment2, str2);
        transaction.addToBackStack(null);
        // commit runs asynchronously and throws IllegalStateException if the activity has already
        // saved its state.
        transaction.commit();
    }

    public ShowPreviewFragmentClickListener(EditProjectActivity editProjectActivity) {
        this.activity = editProjectActivity;
    }
}
