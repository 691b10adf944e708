package app.trim;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.data.ProjectRepository;
import app.ui.project.VideoPlayerActivity2;

public final class DeleteProjectAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final EditProjectActivity activity;

    /**
     * The project is deleted only when one is loaded; the activity finishes either way.
     */
    @Override
    public Object invoke() {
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
