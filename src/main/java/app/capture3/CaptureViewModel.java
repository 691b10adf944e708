/*
 * Holds the capture screen's observable state: status events, a device-connected flag and the
 * participant list. Each is exposed as LiveData that shares its object with a mutable holder, and
 * writers elsewhere use the mutable side. The constructor builds a device listener that reacts to
 * a base connect from a supported generation: it stops any running capture and any multi-camera
 * session, then marks the device connected. The session fields (captureSession, mcController,
 * eventType, streamKey) are public and assigned from outside; this class only reads mcController.
 */
package app.capture3;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.capture2.EventSource;

import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;

import device.events.DeviceEvent;
import device.events.DeviceEventListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CaptureViewModel extends ViewModel {
    /**
     * Declared as EventSource but set only to the CaptureManager singleton, so the listener and
     * UpdateStudentResultHandler cast it back to read the capturing flag.
     */
    public final EventSource captureManager;
    public final MutableLiveData<McEventInfo> statusLiveData;

    /**
     * Same object as statusLiveData; observers subscribe here, and UpdateStudentResultHandler
     * posts through statusLiveData.
     */
    public final LiveData<McEventInfo> status;

    public final MutableLiveData<Boolean> isDeviceConnected;
    public final MutableLiveData<List<StudentState>> participantsLiveData;

    public final LiveData<List<StudentState>> participants;

    public CallbackResultReceiver captureSession;

    public MCSessionManager mcController;

    public String eventType;

    public String streamKey;
    public final DeviceEventListener deviceListener;

    /**
     * A null list counts as empty, so this returns false until at least one entry is present.
     */
    public final boolean hasParticipants() {
        List<StudentState> list = this.participants.getValue();
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        return size > 0;
    }

    /**
     * Returns true only when some participant's presenceState equals "state-change"; null entries
     * are skipped, and a null or empty list gives false.
     */
    public final boolean hasPendingStateChange() {
        boolean isEmpty;
        Collection<StudentState> current = this.participants.getValue();
        if (current != null && !current.isEmpty()) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        if (isEmpty) {
            return false;
        }
        Iterable items = this.participants.getValue();
        if (items != null) {
            for (Object obj : items) {
                StudentState state = (StudentState) obj;
                // Intrinsics.areEqual is a null-safe equals, so a null presenceState never
                // matches.
                if (Intrinsics.areEqual(state != null ? state.presenceState : null, "state-change")) {
                    return true;
                }
            }
        }
        return false;
    }

    public CaptureViewModel() {
        CaptureManager captureManager = CaptureManager.InstanceHolder.instance;
        Intrinsics.checkNotNullExpressionValue(captureManager, "CaptureHelper.getCaptureManagerInstance()");

        this.captureManager = captureManager;
        final MutableLiveData<McEventInfo> statusData = new MutableLiveData<>();
        this.statusLiveData = statusData;
        this.status = statusData;
        // Starts false, and this class only ever sets it to true.
        MutableLiveData<Boolean> connectedData = new MutableLiveData<>(Boolean.FALSE);
        this.isDeviceConnected = connectedData;
        // Starts as an empty ArrayList that UpdateStudentResultHandler mutates in place and then
        // posts again.
        MutableLiveData<List<StudentState>> participantsData = new MutableLiveData<>(new ArrayList());
        this.participantsLiveData = participantsData;
        this.participants = participantsData;
        this.deviceListener = new DeviceEventListener() {
            @Override
            public final void onEvent(MelvofenDevice melvofenDevice, DeviceEvent event, Object obj, Object obj2) {
                boolean supported;
                // Every event other than BASE_CONNECT is ignored, and the two trailing arguments
                // are never read.
                if (event == DeviceEvent.BASE_CONNECT) {
                    Intrinsics.checkNotNullExpressionValue(melvofenDevice, "melvofenDevice");
                    MelvofenGeneration generation = melvofenDevice.generation;
                    if (generation != MelvofenGeneration.MELVOFEN_G2) {
                        // Support follows enum declaration order, so any generation declared after
                        // MELVOFEN_G3 counts as supported. A null generation throws
                        // NullPointerException.
                        supported = generation.compareTo(MelvofenGeneration.MELVOFEN_G3) >= 0;
                    } else {
                        supported = true;
                    }
                    // Unsupported generations leave isDeviceConnected untouched; for supported
                    // ones, any capture in progress is stopped before the session is stopped and
                    // the flag is raised.
                    if (supported) {
                        if (((CaptureManager) CaptureViewModel.this.captureManager).capturing) {
                            ((CaptureManager) CaptureViewModel.this.captureManager).requestStop();
                        }
                        MCSessionManager mCSessionManager = CaptureViewModel.this.mcController;
                        if (mCSessionManager != null) {
                            mCSessionManager.stopSession();
                        }
                        // LiveData.setValue must run on the main thread, so this listener has to
                        // be invoked there.
                        CaptureViewModel.this.isDeviceConnected.setValue(Boolean.TRUE);
                    }
                }
            }
        };
    }
}
