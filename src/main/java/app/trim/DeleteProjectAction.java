package app.trim;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.data.ProjectRepository;
import app.ui.project.VideoPlayerActivity2;

public final class DeleteProjectAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final transient EditProjectActivity activity;

    /**
     * The project is deleted only when one is loaded; the activity finishes either way. The action
     * goes into the dialog's saved state, so the activity is transient: after a restore it is null
     * and the tap only closes the dialog.
     */
    @Override
    public Object invoke() {
        if (this.activity == null) {
            return kotlin.Unit.INSTANCE;
        }
        VideoPlayerActivity2 videoPlayerActivity = this.activity;
        ProjectDbEntity project = videoPlayerActivity.getProject();
        if (project != null) {
            ProjectRepository projectRepository = ProjectRepository.INSTANCE;
            // The id comes from the database entity and is passed as a boxed Long.
            Long id = project.getId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id, "it.id");
            projectRepository.deleteProjectById(id);
        }
        this.activity.finish();
        return kotlin.Unit.INSTANCE;
    }

    public DeleteProjectAction(EditProjectActivity editProjectActivity) {
        super(0);
        this.activity = editProjectActivity;
    }
}
