/*
 * Holds one trim job: the project, start and end times, storing mode and name. Only the project is
 * null-checked; the times are stored as given, with no check that start comes before end.
 */
package app.trim;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.TrimMode;

public final class TrimRequest {
    public final ProjectDbEntity project;
    public final int startTime;
    public final int endTime;
    public final TrimMode storingType;
    public final String name;

    public TrimRequest(ProjectDbEntity projectDbEntity, int i, int i2, TrimMode trimMode, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(projectDbEntity, "project");
        this.project = projectDbEntity;
        this.startTime = i;
        this.endTime = i2;
        this.storingType = trimMode;
        this.name = str;
    }
}
