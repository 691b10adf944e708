package app.video.importer;

import android.util.Log;

import app.data.ProjectRepository;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.video.import_video.ImportProjectActivity;

import java.util.List;

/**
 * Result of storing an imported video as a project. The project list picks up new projects by
 * itself, so only the outcome is logged.
 */
public final class ImportCallback implements ProjectRepository.ResultCallback<List<ProjectDbEntity>, Void> {
    private static final String TAG = "ImportCallback";
    private final String source;

    public ImportCallback(ImportProjectActivity activity) {
        this.source = activity.getUri();
    }

    @Override
    public void onSuccess(List<ProjectDbEntity> result) {
        Logger.log(Log.DEBUG, TAG, "imported " + source + " as " + result.size() + " project(s)");
    }

    @Override
    public void onFailure(Void error) {
        Logger.log(Log.ERROR, TAG, "import of " + source + " failed");
    }
}
