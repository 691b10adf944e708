package app.result;

import app.metadata.ProjectParams;

import java.util.List;

/**
 * What a finished capture hands over: one ProjectParams per recorded part.
 */
public final class CaptureResult {
    public final List<ProjectParams> projectMetadatas;

    public CaptureResult(List<ProjectParams> projectMetadatas) {
        this.projectMetadatas = projectMetadatas;
    }
}
