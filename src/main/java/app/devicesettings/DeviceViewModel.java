/*
 * Backs the device settings screen by exposing the device-state LiveData held by the
 * DeviceStateStore singleton and deriving a pending-updates count and version labels from them.
 * summaryCount is a MediatorLiveData that reruns updateSummary whenever the base state, the
 * markers or the link info change. AppUpdateListener also calls updateSummary after it sets
 * updateReady from a successful Play Core update check. The four version labels are
 * Transformations.map views over deviceStatus and deviceVersionInfo that use the formatter
 * singletons. setDeviceName queues a Bluetooth rename on the current device and reports the
 * outcome through nameUpdated.
 */
package app.devicesettings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MelvofenLinkInfo;
import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.DeviceCommand;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.utils.DeviceInfo;
import com.melvofen.android.utils.DevicePrefs;

import device.protocol.MelvofenCommandExecutor;

import com.melvofen.android.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceViewModel extends ViewModel {

    /**
     * Holds 0 or 1 and is written by AppUpdateListener from the Play Core check. It is added into
     * the summary total and stays 0 until that check succeeds.
     */
    public int updateReady;
    public final LiveData<BaseInfo> deviceStatus;
    public final LiveData<MelvofenLinkInfo> deviceVersionInfo;
    public final LiveData<Boolean> linked;
    /**
     * Total of pending updates from every source, written by updateSummary.
     */
    public final MutableLiveData<Integer> summaryCount;
    /**
     * Mirrors each value of DeviceStateStore.enabled through a MediatorForwarder.
     */
    public final MutableLiveData<Boolean> updateAvailable;
    public final MutableLiveData<String> statusText;
    /** Whether the last setDeviceName call was accepted. */
    public final MutableLiveData<Boolean> nameUpdated = new MutableLiveData<Boolean>();
    /**
     * These four are recomputed on each new deviceStatus or deviceVersionInfo value. The label
     * mappings yield null when no stored firmware is newer, and the details mappings yield an
     * empty string.
     */
    public final LiveData<String> baseVersion;
    public final LiveData<String> baseVersionDetails;
    public final LiveData<String> linkVersion;
    public final LiveData<String> linkVersionDetails;

    public DeviceViewModel() {
        this.deviceStatus = DeviceStateStore.getInstance().state;
        this.deviceVersionInfo = DeviceStateStore.getInstance().linkState;
        final LiveData markers = DeviceStateStore.getInstance().markers;
        this.linked = DeviceStateStore.getInstance().showLink;
        // As with any MediatorLiveData, the sources only reach updateSummary while summaryCount
        // has an active observer. The observers ignore the emitted value and recount from the
        // store and DevicePrefs.
        final MediatorLiveData<Integer> summaryCount = new MediatorLiveData<Integer>();
        summaryCount.addSource(this.deviceStatus, new Observer() {
            @Override
            public void onChanged(final Object o) {
                updateSummary();
            }
        });
        summaryCount.addSource(markers, new Observer() {
            @Override
            public void onChanged(final Object o) {
                updateSummary();
            }
        });
        summaryCount.addSource(this.deviceVersionInfo, new Observer() {
            @Override
            public void onChanged(final Object o) {
                updateSummary();
            }
        });
        this.summaryCount = summaryCount;
        final MediatorLiveData updateAvailable = new MediatorLiveData<>();
        updateAvailable.addSource(DeviceStateStore.getInstance().enabled, new MediatorForwarder<>(updateAvailable));
        this.updateAvailable = updateAvailable;
        this.statusText = new MutableLiveData<String>();
        // Starts an asynchronous Play Core query for an app update. Its success listener runs on
        // the main thread, where the LiveData.setValue call inside updateSummary is allowed.
        final com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(MelvofenCapture.getInstance());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appUpdateManager, "AppUpdateManagerFactory.create(context)");
        final com.google.android.play.core.tasks.Task appUpdateInfo = appUpdateManager.getAppUpdateInfo();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appUpdateInfo, "appUpdateManager.appUpdateInfo");
        appUpdateInfo.addOnSuccessListener(com.google.android.play.core.tasks.TaskExecutors.MAIN_THREAD, new AppUpdateListener<>(this));

        // Must run after summaryCount is assigned above, because updateSummary writes to it. This
        // call seeds the count before any source emits.
        this.updateSummary();
        this.baseVersion = Transformations.map(this.deviceStatus, BaseVersionFormatter.INSTANCE);
        this.baseVersionDetails = Transformations.map(this.deviceStatus, VersionDetailsFormatter.INSTANCE);
        this.linkVersion = Transformations.map(this.deviceVersionInfo, LinkVersionFormatter.INSTANCE);
        this.linkVersionDetails = Transformations.map(this.deviceVersionInfo, LinkDetailsFormatter.INSTANCE);
    }

    // Publishes the total count of pending updates
    public final void updateSummary() {
        // The store is read directly instead of taking the changed value, so any trigger yields a
        // full recount.
        final BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        final int outdated = DevicePrefs.getBase().numOutdated;
        final DeviceInfo primary = DevicePrefs.findPrimary();
        int outdated2 = 0;
        if (primary != null) {
            outdated2 = primary.numOutdated;
        }
        final Map<String, DeviceInfo> markers = DevicePrefs.getMarkers();
        final LinkedHashMap<String, DeviceInfo> linkedHashMap = new LinkedHashMap<String, DeviceInfo>();
        // Only markers whose isPrimary is explicitly FALSE count. A null isPrimary is excluded,
        // and the primary device was already counted above.
        for (final Map.Entry<String, DeviceInfo> entry : markers.entrySet()) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(entry.getValue().isPrimary, Boolean.FALSE)) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        final LinkedHashMap<String, DeviceInfo> linkedHashMap2 = new LinkedHashMap<String, DeviceInfo>();
        for (final Map.Entry<String, DeviceInfo> entry2 : linkedHashMap.entrySet()) {
            if (entry2.getValue().isOutdated) {
                linkedHashMap2.put(entry2.getKey(), entry2.getValue());
            }
        }
        // Number of non-primary markers that are also outdated.
        final int size = linkedHashMap2.size();
        final DeviceInfo link = DevicePrefs.getLink();
        int outdated3 = 0;
        // The link adds 1 only when it has a firmware version and FirmwareKeeper holds a newer
        // LINK version. Without base info or a generation, -1 is passed as the generation.
        if (((link != null) ? link.fwVersion : null) != null) {
            byte[] fwVersion = null;
            final DeviceInfo link2 = DevicePrefs.getLink();
            if (link2 != null) {
                fwVersion = link2.fwVersion;
            }
            final MelvofenGeneration generation;
            final int generationNumber;
            if (baseInfo != null && (generation = baseInfo.generation) != null) {
                generationNumber = generation.value;
            }
            else {
                generationNumber = -1;
            }
            outdated3 = FirmwareKeeper.isStoredVersionNewer(fwVersion, FirmwareType.LINK, generationNumber) ? 1 : 0;
        }

        // Example: base numOutdated 1, primary 0, two outdated non-primary markers, a newer link
        // (1) and updateReady 1 give 5.
        this.summaryCount.setValue(outdated + outdated2 + size + outdated3 + this.updateReady);
    }

    public final boolean supportsG3() {
        // True for MELVOFEN_G3 and anything ordered after it.
        return DeviceStateStore.getInstance().getGeneration().compareTo(MelvofenGeneration.MELVOFEN_G3) >= 0;
    }

    public final void reconnect() {
        DeviceStateStore.getInstance().refresh();
    }

    // Queues the new Bluetooth name and reports whether it was accepted
    public final void setDeviceName(String s) {
        final DeviceStateStore store = DeviceStateStore.getInstance();
        // A null name falls back to the default prefix name, which itself passes the length and
        // prefix checks below.
        if (s == null) {
            s = "MELVOFEN";
        }
        final MutableLiveData<Boolean> nameUpdated = this.nameUpdated;
        final MelvofenDevice device = app.device.monitor.DeviceEventHandler.currentDevice;
        boolean accepted = false;
        // A disconnected device reports false and queues nothing.
        if (device.connected) {
            // Requesting the current name again counts as accepted but queues no command.
            if (!s.equals(device.commandSender.btName)) {
                // Names longer than 16 characters or not starting with MELVOFEN are rejected. For
                // example, MELVOFEN-Room1 (11 characters) passes.
                if (s.length() <= 16 && s.startsWith("MELVOFEN")) {
                    final MelvofenCommandExecutor executor = device.commandSender;
                    // The rename is only appended to the executor's pending queue here; this
                    // method does not wait for the device to confirm it.
                    executor.pending.add(executor.new PendingCommand(DeviceCommand.SET_BT_NAME, s));
                    Logger.log(3, "MelvofenDevice", "sendNewBtName: " + s);
                    accepted = true;
                }
            }
            else {
                accepted = true;
            }
        }
        // Set on every call, so observers are notified of each rejected attempt even when the
        // previous value was also false.
        nameUpdated.setValue(accepted);
    }
}
