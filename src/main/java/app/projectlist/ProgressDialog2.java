package app.projectlist;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.ui.project.VideoPlayerActivity2;

/**
 * The Library row's context menu (menu_video_project_popup): upload, trim or delete the row's
 * project, read at click time. Delete goes through the holder's onProjectClick, which asks for
 * confirmation first.
 */
public final class ProgressDialog2 implements PopupMenu.OnMenuItemClickListener {
    public final ProjectViewHolder holder;

    public ProgressDialog2(ProjectViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ProjectDbEntity project = this.holder.project;
        if (project == null) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_delete) {
            this.holder.onProjectClick.invoke(project);
            return true;
        }
        if (itemId == R.id.menu_item_upload) {
            this.holder.startUpload();
            return true;
        }
        if (itemId == R.id.menu_item_trim) {
            // A project the cloud is still processing cannot be trimmed.
            if (project.getIsProcessing()) {
                this.holder.showTrimWarning(R.string.project_under_processing);
                return true;
            }
            Context context = this.holder.parent.getContext();
            Intent intent = new Intent(context, EditProjectActivity.class);
            intent.putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), project.getId());
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
