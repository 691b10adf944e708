package app.trim;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.EditProjectActivity;

import app.data.ProjectRepository;
import app.ui.project.VideoPlayerActivity2;

public final class DeleteProjectAction extends i9.h_2 implements h9.a_2 {
    public final EditProjectActivity activity;

    /**
     * The project is deleted only when one is loaded; the activity finishes either way.
     */
    @Override
    public Object d() {
        VideoPlayerActivity2 videoPlayerActivity = this.activity;
        String str = EditProjectActivity.TAG2;
        ProjectDbEntity project = videoPlayerActivity.getProject();
        if (project != null) {
            ProjectRepository projectRepository = ProjectRepository.INSTANCE;
            // The id comes from the database entity and is passed as a boxed Long.
            Long id = project.getId();
            g2.e_2.g(id, "it.id");
            projectRepository.deleteProjectById(id);
        }
        this.activity.finish();
        return x8.j_2.a;
    }

    public DeleteProjectAction(EditProjectActivity editProjectActivity) {
        super(0);
        this.activity = editProjectActivity;
    }
}
