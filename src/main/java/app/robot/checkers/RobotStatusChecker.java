/*
 * A health check of the connected base unit. If the current device is not active, it reports a
 * warning. Otherwise it gathers firmware versions, the marker count and the battery level, and it
 * reports error when any firmware update is pending or any stored device is marked outdated, or ok
 * otherwise. The gathered values are kept in the checker's mutable fields, which feed the info
 * block of an entry named Robot status; between calls these fields keep the last connected
 * snapshot, and a disconnected check updates only baseConnected.
 */
package app.robot.checkers;

import android.content.Context;

import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.utils.DeviceInfo;
import com.melvofen.android.utils.DevicePrefs;

import app.network.check.CheckStatus;

import kotlin.coroutines.Continuation;

import kotlin.Pair;

import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

import kotlin.NoWhenBranchMatchedException;

import app.firmware.FirmwareKeeper;
import app.firmware.FirmwareType;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import app.device.monitor.DeviceEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class RobotStatusChecker extends HealthChecker
{
	/**
	 * JSON keys for the info block; the three version strings go in a nested object under
	 * firmwareKey.
	 */
	public final String infoKey;
	public final String baseFirmwareKey;
	public final String firmwareKey;
	public final String dectKey;
	public final String bootloaderKey;
	public final String activeMarkersKey;
	public final String baseBatteryLevelKey;
	public Boolean baseConnected;
	public String baseFirmware;
	public String dectFirmware;
	public String bootloaderVersion;
	public Integer activeMarkers;
	public Boolean firmwareUpdateAvailable;
	public Integer baseBatteryLevel;

	public RobotStatusChecker(Context context)
	{
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");

		this.infoKey = "info";
		this.baseFirmwareKey = "base firmware";
		this.firmwareKey = "firmware";
		this.dectKey = "dect";
		this.bootloaderKey = "bootloader";
		this.activeMarkersKey = "activeMarkers";
		this.baseBatteryLevelKey = "baseBatteryLevel";
	}

	@Override
	public Object check(Continuation<? super Pair<? extends CheckStatus, ? extends JSONObject>> continuation) throws JSONException
	{
		final CheckStatus status;
		DeviceEventHandler handler = DeviceEventHandler.INSTANCE;
		// Every base value in this check is read from this single shared device object.
		final MelvofenDevice melvofenDevice = DeviceEventHandler.currentDevice;

		baseConnected = melvofenDevice.active;
		// areEqual against true treats null and false alike, so only an active flag of true leads
		// to the detailed check.
		if (!Intrinsics.areEqual(baseConnected, true))
		{
			status = CheckStatus.warning;
		}
		else
		{
			final int generation = melvofenDevice.generation.value;
			baseFirmware = melvofenDevice.fwVersionString;
			DeviceStateStore stateStore = DeviceStateStore.getInstance();
			// Base info may not be published yet; the DECT version is then null, and because
			// org.json removes a key that is put with null, the dect key is missing from the
			// output.
			Object baseInfo = stateStore.state.getValue();
			if (baseInfo != null)
			{
				BaseInfo baseInfoObj = (BaseInfo)baseInfo;
				dectFirmware = baseInfoObj.dectFirmwareVersion;
			}
			else
			{
				dectFirmware = null;
			}

			bootloaderVersion = melvofenDevice.bootloaderFwVersionString;

			stateStore = DeviceStateStore.getInstance();
			// The marker count is the size of the published list; a null list leaves the count
			// null, which drops its key from the output.
			List<MarkerInfo> markersVal = stateStore.markers.getValue();
			if (markersVal != null)
			{
				activeMarkers = markersVal.size();
			}
			else
			{
				activeMarkers = null;
			}

			// Each firmware part is compared with the stored newer version for this device
			// generation; for DECT, missing base info passes null as the version.
			boolean baseFirmwareOutdated = FirmwareKeeper.isStoredVersionNewer(
					melvofenDevice.fwVersionNumeric, FirmwareType.BASE, generation);

			BaseInfo baseInfoObj;
			DeviceStateStore stateStore2 = DeviceStateStore.getInstance();
			Object baseInfo2 = stateStore2.state.getValue();
			if (baseInfo2 != null)
			{
				baseInfoObj = (BaseInfo) baseInfo2;
			}
			else
			{
				baseInfoObj = null;
			}

			boolean dectFirmwareOutdated = FirmwareKeeper.isStoredVersionNewer(
					baseInfoObj != null ? baseInfoObj.dectFwVersionNumeric : null,
					FirmwareType.DECT, generation);
			boolean bootloaderOutdated = FirmwareKeeper.isStoredVersionNewer(
					melvofenDevice.bootloaderFwVersionNumeric, FirmwareType.BASE_BL, generation);
			// Any one of the three outdated parts makes the status error.
			firmwareUpdateAvailable = baseFirmwareOutdated || dectFirmwareOutdated || bootloaderOutdated;
			baseBatteryLevel = melvofenDevice.batteryLevel;

			boolean hasErrors;
			if (!Intrinsics.areEqual(firmwareUpdateAvailable, true))
			{
				// Without firmware updates, a stored device with an error still fails the check
				DevicePrefs devicePrefs = DevicePrefs.INSTANCE;
				DeviceInfo failedDevice = null;
				// The scan stops at the first stored marker marked outdated, and the stored base
				// is only checked when no marker is outdated.
				Iterator<DeviceInfo> devicesIterator = DevicePrefs.getMarkers().values().iterator();
				while (devicesIterator.hasNext())
				{
					DeviceInfo deviceInfo = devicesIterator.next();
					if (deviceInfo.isOutdated)
					{
						failedDevice = deviceInfo;
						break;
					}
				}

				if (failedDevice != null)
				{
					hasErrors = true;
				}
				else
				{
					devicePrefs = DevicePrefs.INSTANCE;
					DeviceInfo currentDevice = DevicePrefs.getBase();
					// A missing stored base counts as no error.
					hasErrors = currentDevice != null && currentDevice.isOutdated;
				}
			}
			else
			{
				hasErrors = true;
			}

			// For example, an active base with all three versions current and no outdated stored
			// device gives ok, while a single outdated stored marker gives error.
			if (!hasErrors)
			{
				status = CheckStatus.ok;
			}
			else
			{
				status = CheckStatus.error;
			}
		}

		JSONObject statusInfo = new JSONObject();

		// Output follows baseConnected, so a disconnected check writes only the info message and
		// never the earlier snapshot.
		if (!Intrinsics.areEqual(baseConnected, true))
		{
			statusInfo.put(infoKey, "base disconnected during check");
		}
		else
		{
			JSONObject firmwareJson = new JSONObject();
			firmwareJson.put(baseFirmwareKey, baseFirmware);
			firmwareJson.put(bootloaderKey, bootloaderVersion);
			firmwareJson.put(dectKey, dectFirmware);

			statusInfo.put(firmwareKey, firmwareJson);
			statusInfo.put(activeMarkersKey, activeMarkers);
			statusInfo.put(baseBatteryLevelKey, baseBatteryLevel);
		}

		final String statusString;
		// Ordinals 0 to 2 map to success, warning and error; ordinal 3 leaves out the state key,
		// and any other ordinal throws.
		switch (status.ordinal())
		{
			case 0:
				statusString = "success";
				break;
			case 1:
				statusString = "warning";
				break;
			case 2:
				statusString = "error";
				break;
			case 3:
				statusString = null;
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		JSONObject resultJson = new JSONObject();
		resultJson.put("name", "Robot status");
		resultJson.put("info", statusInfo);
		if (statusString != null)
		{
			resultJson.put("state", statusString);
		}

		return new Pair<>(status, resultJson);
	}
}
