/*
 * Sends analytics events to the cloud API about audio mode switches, robot status and robot
 * events. Each event carries a snapshot of the connected base and its markers. collectDeviceStatus
 * reads the device state store and turns it into strings, using empty or default values when data
 * is missing. Each report method returns without sending anything when the session has no token;
 * otherwise it enqueues the call with its own callback.
 */
package com.melvofen.android.utils;

import app.api.callback.AudioModeAnalyticsCallback;
import app.api.callback.PushAnalyticsRecordCallback;
import app.api.callback.PushAnalyticsRecordSecondaryCallback;
import app.api.callback.MelvofenCloudApiHelper;

import app.devicestate.BaseInfo;
import app.devicestate.MarkerInfo;
import app.devicestate.DeviceStateStore;

import kotlin.jvm.internal.Intrinsics;

import app.login.AccountHelper;

import com.melvofen.android.MelvofenCapture;

import java.util.List;

public final class DeviceTelemetry {
    public static final void reportAudioModeSwitch(String mode) {
        // The snapshot is taken before the token check, so it is built even when nothing gets
        // sent.
        DeviceAnalyticsData device = DeviceTelemetry.collectDeviceStatus();
        MelvofenCloudApiHelper helper = MelvofenCloudApiHelper.INSTANCE;
        String token = AccountHelper.INSTANCE.getSession().getToken();
        if (token == null) {
            return;
        }

        // The final argument is always "1"; enqueue sends the request asynchronously and passes
        // the result to AudioModeAnalyticsCallback.
        helper.createApi(MelvofenCapture.getInstance(), token)
                .trackAudioModeEvent("swAudioModeSwitch", device.baseFirmware, device.baseGen, device.markersPaired, device.primaryMarkerFw, mode, "1")
                .enqueue(new AudioModeAnalyticsCallback());
    }

    public static final void reportRobotStatus(String event, String userIdOrEmail, boolean storeOpened) {
        DeviceAnalyticsData device = collectDeviceStatus();
        DeviceStateStore store = DeviceStateStore.getInstance();
        Boolean connectionStatus = (Boolean) store.connected.getValue();
        // If the store has no value yet, the device counts as disconnected.
        if (connectionStatus == null) {
            connectionStatus = Boolean.FALSE;
        }
        boolean isConnected = connectionStatus;
        MelvofenCloudApiHelper helper = MelvofenCloudApiHelper.INSTANCE;
        // Booleans are sent as the strings "1" or "0".
        String storeOpenedTrackParam = storeOpened ? "1" : "0";
        String isConnectedParam = isConnected ? "1" : "0";
        String token = AccountHelper.INSTANCE.getSession().getToken();
        if (token == null) {
            return;
        }

        helper.createApi(MelvofenCapture.getInstance(), token)
                .trackCameraFeedsEvent(event, device.baseFirmware, device.baseGen, device.markersPaired, device.primaryMarkerFw, storeOpenedTrackParam, userIdOrEmail, isConnectedParam)
                .enqueue(new PushAnalyticsRecordSecondaryCallback(event));
    }

    public static final void reportRobotEvent(String eventType, boolean status, String userIdOrEmail) {
        DeviceAnalyticsData device = collectDeviceStatus();
        DeviceStateStore store = DeviceStateStore.getInstance();
        Boolean connectionStatus = (Boolean) store.connected.getValue();
        if (connectionStatus == null) {
            connectionStatus = Boolean.FALSE;
        }
        boolean isConnected = connectionStatus;
        MelvofenCloudApiHelper helper = MelvofenCloudApiHelper.INSTANCE;
        String statusParam = status ? "1" : "0";
        String isConnectedParam = isConnected ? "1" : "0";
        String token = AccountHelper.INSTANCE.getSession().getToken();
        if (token == null) {
            return;
        }

        helper.createApi(MelvofenCapture.getInstance(), token)
                .trackProjectEvent(eventType, device.baseFirmware, device.baseGen, device.markersPaired, device.primaryMarkerFw, statusParam, userIdOrEmail, isConnectedParam)
                .enqueue(new PushAnalyticsRecordCallback(eventType));
    }

    public static final DeviceAnalyticsData collectDeviceStatus() {
        DeviceStateStore repository = DeviceStateStore.getInstance();
        BaseInfo baseInfo = (BaseInfo) repository.state.getValue();
        String primaryMarkerFw = "";

        String baseFirmware;
        // A missing base info and a missing firmware version both become an empty string, never
        // null.
        if (baseInfo == null || (baseFirmware = baseInfo.baseFirmwareVersion) == null) {
            baseFirmware = "";
        }

        String generation;
        if (baseInfo != null && baseInfo.generation != null) {
            // The enum constant's name is passed on so that parseGeneration can map it to a
            // number.
            generation = baseInfo.generation.name();
        } else {
            generation = null;
        }

        int baseGenNumber = parseGeneration(generation);
        List<MarkerInfo> markers = (List<MarkerInfo>) repository.markers.getValue();
        // The number of paired markers as text; when there is no marker list, the value is "0".
        String markersPaired = String.valueOf(markers != null ? markers.size() : 0);

        if (markers != null) {
            MarkerInfo primaryMarker = null;
            for (MarkerInfo markerInfo : markers) {
                // The first marker flagged primary is used; if none is, or its version string is
                // null, the firmware stays empty.
                if (markerInfo.isPrimary) {
                    primaryMarker = markerInfo;
                    break;
                }
            }

            if (primaryMarker != null && primaryMarker.fwVersionStr != null) {
                primaryMarkerFw = primaryMarker.fwVersionStr;
            }
        }

        // Example: a G3 base with firmware string F, two markers and no primary marker gives F,
        // "3", "2" and "".
        return new DeviceAnalyticsData(baseFirmware, String.valueOf(baseGenNumber), markersPaired, primaryMarkerFw);
    }

    /**
     * Maps a generation name to its number, so "MELVOFEN_G3" gives 3. Anything else, including null
     * and MELVOFEN_UNKNOWN_GENERATION, yields -1.
     */
    public static final int parseGeneration(String gen) {
        int generation = -1;
        if (Intrinsics.areEqual(gen, "MELVOFEN_G2")) {
            generation = 2;
        } else if (Intrinsics.areEqual(gen, "MELVOFEN_G3")) {
            generation = 3;
        } else if (Intrinsics.areEqual(gen, "MELVOFEN_G4")) {
            generation = 4;
        } else {
            Intrinsics.areEqual(gen, "MELVOFEN_UNKNOWN_GENERATION");
        }

        return generation;
    }
}
