/*
 * Gathers the state the capture screen needs: the CaptureManager singleton, a new
 * MarkerEventTracker, four LiveData streams taken from the DeviceStateStore singleton, and the
 * default SharedPreferences. The two upload methods work as a pair: startUploadIfEligible pauses
 * every upload and sets uploadPending when a connected G2 device is capturing, and
 * stopUploadIfStarted re-enqueues uploads and clears the flag, so one pause is undone at most
 * once.
 */
package app.capture2;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.device.monitor.DeviceEventHandler;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import app.devicestate.MelvofenLinkInfo;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.upload.UploadManager;

import app.metadata.ProjectParams;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public final class CaptureViewModel extends ViewModel {

    /**
     * Typed as EventSource but cast to CaptureManager in startUploadIfEligible, so the instance
     * assigned here has to be a CaptureManager.
     */
    public final EventSource captureManager;

    public final MarkerEventTracker eventTracker;

    public int lastKnownState;
    public boolean wasCapturing;
    public boolean uploadPending;

    public final LiveData<Boolean> connectionState;
    public final LiveData<MelvofenLinkInfo> dectState;
    public final LiveData<BaseInfo> dectRegionState;
    public final LiveData<List<MarkerInfo>> regionsState;

    /**
     * A local flag starting at false, unlike the four streams above, which are the store's own
     * objects.
     */
    public final MutableLiveData<Boolean> dectRegionFlag;

    public final SharedPreferences preferences;

    public final List<ProjectParams> devices = new ArrayList<>();

    public CaptureViewModel() {
        captureManager = CaptureManager.InstanceHolder.instance;
        eventTracker = new MarkerEventTracker();

        connectionState = DeviceStateStore.getInstance().showLink;
        this.dectState = DeviceStateStore.getInstance().linkState;
        dectRegionState = DeviceStateStore.getInstance().state;
        this.regionsState = DeviceStateStore.getInstance().markers;

        this.dectRegionFlag = new MutableLiveData<>(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance());
    }

    public final void startUploadIfEligible() {
        // The static current device is dereferenced at once, so it must be set before this is
        // called.
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        boolean isG2 = device.generation == MelvofenGeneration.MELVOFEN_G2;
        boolean isConnected = device.connected;
        if (isConnected && isG2 && ((CaptureManager) captureManager).capturing) {
            // uploads are paused while capturing
            uploadPending = true;

            UploadManager.INSTANCE.pauseAll();
        }
    }

    public final void stopUploadIfStarted() {
        // If startUploadIfEligible paused nothing, uploads are left alone, and clearing the flag
        // makes a repeat call do nothing.
        if (uploadPending) {
            UploadManager.INSTANCE.enqueueAll();
            uploadPending = false;
        }
    }
}
