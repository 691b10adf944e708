/*
 * Coroutine body that saves edited project data and can sync it to the server. It first passes the
 * data to ProjectRepository.loadEditingData with a ProjectDataSaveCallback keyed by user and
 * project id. If remote sync was requested and the view model's project has a remote id, it builds
 * a ProjectDataPost from the view model's name, description and intention plus the captured tags.
 * With a network it posts that data and the thumbnail time for TrimViewport.selectedMode; without
 * one it only marks the view model saved.
 */
package app.trim;

import android.content.Context;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.utils.NetworkUtils;
import com.melvofen.android.video.trim.ProjectDataPost;

import java.util.List;

import app.data.ProjectRepository;
import app.ui.project.ProjectDataSaveCallback;
import app.ui.project.ProjectSync;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.melvofen.android.video.trim.EditProjectViewModel$postProjectDataIntoDB$1$1", f = "EditProjectViewModel.kt", l = {}, m = "invokeSuspend")
public final class PostProjectDataCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    // The dollar-prefixed fields hold values captured at launch, and create copies every one of
    // them into each new instance.
    public final boolean $isRemoteSync;
    public final ProjectData $projectData;
    public final int $projectId;
    public final List $tags;
    public final String $userId;
    public final EditProjectViewModel viewModel;

    public PostProjectDataCoroutine(String str, kotlin.coroutines.Continuation continuation, EditProjectViewModel editProjectViewModel, ProjectData projectData, int i, boolean z, List list) {
        super(2, continuation);
        this.$userId = str;
        this.viewModel = editProjectViewModel;
        this.$projectData = projectData;
        this.$projectId = i;
        this.$isRemoteSync = z;
        this.$tags = list;
    }

    @Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object obj, kotlin.coroutines.Continuation<?> continuation) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(continuation, "completion");
        PostProjectDataCoroutine postProjectDataCoroutine = new PostProjectDataCoroutine(this.$userId, continuation, this.viewModel, this.$projectData, this.$projectId, this.$isRemoteSync, this.$tags);
        return (kotlin.coroutines.Continuation<kotlin.Unit>) (kotlin.coroutines.Continuation) postProjectDataCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Starts one run by creating a new copy and running its body, resumed with Unit.
        return ((PostProjectDataCoroutine) (Object) create(obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if resumed with a failure result. The body has no suspension points, so it runs
        // straight through in one call.
        kotlin.ResultKt.throwOnFailure(obj);
        Context applicationContext = MelvofenCapture.getInstance().getApplicationContext();
        ProjectData projectData = this.$projectData;
        String str = this.$userId;
        Integer num = new Integer(this.$projectId);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "userId");
        // userId must not be null. The project id is passed as its decimal text, so 42 becomes
        // "42".
        ProjectRepository.INSTANCE.loadEditingData(str, String.valueOf(num), new ProjectDataSaveCallback(num, str, projectData));
        // The server is updated only for projects that already have a remote id
        if (this.$isRemoteSync) {
            ProjectDbEntity projectDbEntity = this.viewModel.project;
            if (projectDbEntity == null) {
                return kotlin.Unit.INSTANCE;
            }
            String remoteId = projectDbEntity.getRemoteId();
            if (remoteId == null) {
                return kotlin.Unit.INSTANCE;
            }
            // The remote id is stored as text, so "17" gives 17. A non-numeric value makes
            // parseInt throw NumberFormatException.
            int parseInt = Integer.parseInt(remoteId);
            Integer num2 = new Integer(parseInt);
            EditProjectViewModel editProjectViewModel = this.viewModel;
            ProjectDataPost postData = new ProjectDataPost(num2.intValue(), editProjectViewModel.projectName, editProjectViewModel.description, editProjectViewModel.intention.getValue(), this.$tags, true);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "context");
            // Offline, no request is made and isSaved is set to true directly.
            if (NetworkUtils.isNetworkAvailable(applicationContext)) {
                ProjectSync.postProjectData(postData, num2.intValue());
                // selectedMode is static state for the whole package; it holds -1 until some code
                // assigns it.
                ProjectSync.postThumbnailTime(num2.intValue(), TrimViewport.selectedMode);
            } else {
                this.viewModel.isSaved.setValue(Boolean.TRUE);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
