/*
 * Deletes one project by id when invoked, packaged as a no-argument Kotlin function so a confirm
 * dialog can run it later.
 */
package app.projectlist;

import app.data.ProjectRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteProjectAction extends Lambda<Unit> implements Function0<Unit> {
    public final Long projectId;

    public DeleteProjectAction(Long projectId) {
        super(0);
        this.projectId = projectId;
    }

    @Override
    public Unit invoke() {
        ProjectRepository projectRepository = ProjectRepository.INSTANCE;
        Long l = this.projectId;
        // A null id throws NullPointerException here, before the repository is called.
        Intrinsics.checkNotNullExpressionValue(l, "projectID");
        projectRepository.deleteProjectById(l);
        return Unit.INSTANCE;
    }
}
