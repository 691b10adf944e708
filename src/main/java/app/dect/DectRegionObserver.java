/*
 * ViewModel that mirrors the region controller's current DectRegion into LiveData. The constructor
 * seeds dectData with the controller's region and registers itself as a listener only once.
 * onRegionChanged pushes each new region, and onCleared removes the listener so the controller
 * stops holding the finished ViewModel.
 */
package app.dect;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvofen.android.DectRegionController;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.dect.DectRegion;

import app.devicestate.DeviceStateStore;

public final class DectRegionObserver extends ViewModel implements DectRegionController.Listener {
    public final DectRegionController regionManager;
    @NonNull
    public final MutableLiveData<DectRegion> dectData;
    /**
     * The same object as dectData, exposed read-only.
     */
    @NonNull
    public final LiveData<DectRegion> dect;
    /**
     * Shares the store's showLink stream, which CaptureViewModel also reads as connectionState.
     */
    @NonNull
    public final LiveData<Boolean> autoDetectEnabled;
    @NonNull
    public final MutableLiveData<Boolean> saveEnabled;
    public boolean firstLoad;

    @Override
    public void onRegionChanged(@NonNull DectRegion dect) {
        // LiveData.setValue must run on the main thread, so this callback has to arrive there.
        this.dectData.setValue(dect);
    }

    @Override
    public void onDectStateChanged() {
    }

    @Override
    public void onCleared() {
        this.regionManager.listeners.remove(this);
    }

    public DectRegionObserver() {
        MelvofenCapture capture = MelvofenCapture.getInstance();
        this.regionManager = capture.getDectRegionManager();
        this.dectData = new MutableLiveData<>(this.regionManager.getDectRegion());
        this.dect = this.dectData;
        autoDetectEnabled = DeviceStateStore.getInstance().showLink;
        this.saveEnabled = new MutableLiveData<>(false);
        this.firstLoad = true;
        if (!this.regionManager.listeners.contains(this)) {
            this.regionManager.listeners.add(this);
        }
    }
}
