/*
 * Sends project data and thumbnail times to the cloud API and pulls project settings back into
 * local storage. Each call reads the session token from AccountHelper and does nothing when it is
 * null. Otherwise it builds a CloudApi and enqueues the request, and results are only logged
 * except where loadProjectData passes them on. loadProjectData turns the API response into
 * ProjectData and hands it to ProjectDataSaveCallback through ProjectRepository.loadEditingData to
 * update or create the local record. It then reports the data to the optional caller callback.
 */
package app.ui.project;

import android.content.Context;

import app.api.ApiProjectData;
import app.api.callback.ApiErrorCallback;
import app.api.callback.CloudApi;
import app.api.callback.MemberResponseParsingCallback;
import app.api.callback.ResultCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.trim.ProjectData;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.KeyValueParser;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.NetworkUtils;
import com.melvofen.android.video.trim.ProjectDataPost;
import com.melvofen.android.video.trim.ProjectThumbnailPost;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

public final class ProjectSync {

    /**
     * A negative time means no thumbnail time is known (ThumbnailTimeCallback passes -1), so
     * nothing is sent.
     */
    public static final void postThumbnailTime(int projectId, final int thumbTimeMs) {
        if (thumbTimeMs < 0) {
            return;
        }
        // Milliseconds become seconds as a double, so 1500 ms becomes 1.5.
        ProjectThumbnailPost body = new ProjectThumbnailPost((thumbTimeMs / 1000.0d));
        MelvofenCloudApiHelper apiHelper = MelvofenCloudApiHelper.INSTANCE;
        ResultCallback callback = new ResultCallback() {

            @Override // app.api.callback.ResultCallback
            public void onSuccess(Object obj) {
                ResponseBody response = (ResponseBody) obj;
                Logger.log(3, "c", "post thumbnail time (" + thumbTimeMs + ") project (id " + projectId + ") data success: " + response);
            }

            @Override // app.api.callback.ResultCallback
            public void onError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                Logger.log(3, "c", "post thumbnail time (" + thumbTimeMs + ") project (id " + projectId + ") data failure: " + error);
            }
        };
        Intrinsics.checkNotNullParameter(body, "data");
        Intrinsics.checkNotNullParameter(callback, "callback");
        String accessToken = AccountHelper.INSTANCE.getSession().getToken();
        // Without a token the request is skipped and neither callback method runs.
        if (accessToken != null) {
            CloudApi cloudApi = apiHelper.createApi(MelvofenCapture.getInstance(), accessToken);
            // ApiErrorCallback wraps the result callback; both success and failure are only
            // logged.
            cloudApi.uploadProjectThumbnail(projectId, body).enqueue(new ApiErrorCallback(callback));
        }
    }

    /**
     * Remote ID of the signed-in session, used as the user ID for local records. It may be null.
     */
    public static final String currentUserId() {
        return AccountHelper.INSTANCE.getSession().getRemoteId();
    }

    /**
     * Uploads the given settings for projectId. MelvofenCloudApiHelper's
     * MemberResponseParsingCallback parses the server reply, which is only logged.
     */
    public static final void postProjectData(ProjectDataPost projectDataPost, final int projectId) {
        MelvofenCloudApiHelper apiHelper = MelvofenCloudApiHelper.INSTANCE;
        Integer boxedProjectId = projectId;
        ResultCallback callback = new ResultCallback() {

            @Override // app.api.callback.ResultCallback
            public void onSuccess(Object obj) {
                ApiProjectData apiProjectData = (ApiProjectData) obj;
                Logger.log(3, "c", "post project (id " + projectId + ") data success: " + apiProjectData);
            }

            @Override // app.api.callback.ResultCallback
            public void onError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                Logger.log(3, "c", "post project (id " + projectId + ") data failure: " + error);
            }
        };

        String accessToken = AccountHelper.INSTANCE.getSession().getToken();
        if (accessToken != null) {
            CloudApi cloudApi = apiHelper.createApi(MelvofenCapture.getInstance(), accessToken);
            if (boxedProjectId != null) {
                cloudApi.uploadProjectData(boxedProjectId, projectDataPost).enqueue(new MemberResponseParsingCallback(callback));
            }
        }
    }

    /**
     * Uses project ID 0 for both the remote fetch and the local record, and skips the load when no
     * user is signed in.
     */
    public static final void loadCurrentProjectData() {
        String userId = currentUserId();
        if (userId != null) {
            loadProjectData(userId, 0, 0, null);
        }
    }

    /**
     * projectId selects the remote project. storedProjectId selects the local editing-data record
     * to update or create. The two may differ. loaded, when given, gets the data as received.
     */
    public static final void loadProjectData(String userId, Integer projectId, Integer storedProjectId, final ResultCallback<ProjectData> loaded) {
        Context applicationContext = MelvofenCapture.getInstance().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context");
        // Offline calls return at once, so neither the local record nor loaded is updated.
        if (!NetworkUtils.isConnected(applicationContext)) {
            return;
        }
        MelvofenCloudApiHelper apiHelper = MelvofenCloudApiHelper.INSTANCE;
        ResultCallback callback = new ResultCallback() {

            @Override // app.api.callback.ResultCallback
            public void onSuccess(Object obj) {
                ApiProjectData apiProjectData = (ApiProjectData) obj;
                Logger.log(3, "c", "get project (id " + projectId + ") data success: " + apiProjectData);
                String projectName = apiProjectData != null ? apiProjectData.getName() : null;
                String projectDescription = apiProjectData != null ? apiProjectData.getDescription() : null;
                String projectIntention = apiProjectData != null ? apiProjectData.getIntention() : null;
                // Fall back to the default mode when no mode is set
                String mode;
                if (apiProjectData == null || (mode = apiProjectData.getMode()) == null) {
                    mode = apiProjectData != null ? apiProjectData.getDefaultMode() : null;
                }
                // String.valueOf gives "null" when modes are missing, and that text is what
                // KeyValueParser receives.
                Map<String, String> availableModes = KeyValueParser.parseKeyValueMap(String.valueOf(apiProjectData != null ? apiProjectData.getAvailableModes() : null));
                List<String> tags = apiProjectData != null ? apiProjectData.getTags() : null;
                List<String> availableTags = apiProjectData != null ? apiProjectData.getAvailableTags() : null;
                // Flags stay null only when the whole response is null. ProjectDataSaveCallback
                // later stores null as false.
                Boolean tagsCreationAvailable = apiProjectData != null ? Boolean.valueOf(apiProjectData.isTagsCreationAvailable()) : null;
                Boolean requiredVideoTags = apiProjectData != null ? Boolean.valueOf(apiProjectData.isRequiredVideoTags()) : null;
                Boolean uniqueProjectNameRequired = apiProjectData != null ? Boolean.valueOf(apiProjectData.isUniqueProjectNameRequired()) : null;
                ProjectData projectData = new ProjectData(projectName, projectDescription, projectIntention, mode, availableModes, tags, availableTags, tagsCreationAvailable, requiredVideoTags, uniqueProjectNameRequired);
                Intrinsics.checkNotNullParameter(userId, "userId");
                // storedProjectId becomes the lookup key as text, so null is looked up as "null".
                // The local save is started before loaded is told.
                ProjectRepository.INSTANCE.loadEditingData(userId, String.valueOf(storedProjectId), new ProjectDataSaveCallback(storedProjectId, userId, projectData));
                if (loaded != null) {
                    // loaded receives the data as built here, whether or not the local save
                    // succeeds.
                    loaded.onSuccess(projectData);
                }
            }

            // Errors are only logged, and loaded is not notified.
            @Override // app.api.callback.ResultCallback
            public void onError(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
                Logger.log(3, "c", "get project (id " + projectId + ") data failure: " + error);
            }
        };

        String accessToken = AccountHelper.INSTANCE.getSession().getToken();
        if (accessToken != null) {
            CloudApi cloudApi = apiHelper.createApi(MelvofenCapture.getInstance(), accessToken);
            // A null projectId skips the request entirely.
            if (projectId != null) {
                cloudApi.getProjectData(projectId).enqueue(new MemberResponseParsingCallback(callback));
            }
        }
    }
}
