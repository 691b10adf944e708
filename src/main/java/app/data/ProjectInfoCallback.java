/*
 * Applies fetched project info to a LiveData. onSuccess casts the response to a list and passes
 * each ProjectInfo element, with the LiveData, to applySharingDescriptions, and a null response is
 * ignored. onError only logs, leaving the LiveData unchanged.
 */
package app.data;

import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.SharingDescriptionsKt;

import app.api.ProjectInfo;
import app.api.callback.ResultCallback;

import java.util.List;

public final class ProjectInfoCallback implements ResultCallback {
    public final androidx.lifecycle.MutableLiveData liveData;

    public ProjectInfoCallback(androidx.lifecycle.MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.log(3, "TAG", "get project info failure: " + throwable);
    }

    @Override
    public void onSuccess(Object response) {
        List projects = (List) response;
        if (projects != null) {
            for (Object project : projects) {
                SharingDescriptionsKt.applySharingDescriptions(liveData, (ProjectInfo) project);
            }
        }
    }
}
