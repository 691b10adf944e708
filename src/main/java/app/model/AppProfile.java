/*
 * Immutable holder of the app's identity and environment: id, name, version, build id, device
 * locale, region, device id, token and flags. The constructor stores each argument as given, with
 * no checks, so null strings are kept.
 */
package app.model;

import device.DeviceLocale;

public class AppProfile {
    public final String appId;
    public final String appName;
    public final String appVersion;
    public final String buildId;
    public final DeviceLocale locale;
    public final String region;
    public final String deviceId;
    public final String token;
    public final int flags;

    public AppProfile(String appId, String appName, String appVersion, String buildId, DeviceLocale locale, String region, String deviceId, String token, int flags) {
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.buildId = buildId;
        this.locale = locale;
        this.region = region;
        this.deviceId = deviceId;
        this.token = token;
        this.flags = flags;
    }

}
