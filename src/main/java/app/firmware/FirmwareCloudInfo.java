/*
 * Immutable value holding a firmware release's raw version, display version, download URL and
 * changelog, with field-by-field equality, hashing and a text form.
 */
package app.firmware;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareCloudInfo {
    public final int versionRaw;
    public final String versionString;
    public final String url;
    public final String changelog;

    public FirmwareCloudInfo(int versionRaw, String versionString, String url, String changelog) {
        this.versionRaw = versionRaw;
        this.versionString = versionString;
        this.url = url;
        this.changelog = changelog;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FirmwareCloudInfo) {
                FirmwareCloudInfo other = (FirmwareCloudInfo) obj;
                // Strings are compared null-safely, so two instances with null URLs are equal when
                // the other fields match.
                if (this.versionRaw == other.versionRaw && Intrinsics.areEqual(this.versionString, other.versionString) && Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.changelog, other.changelog)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field's hash is added, then the sum is multiplied by 31. With versionRaw 1 and all
        // strings null this gives 31, then 961, then 29791, and adding 0 for the changelog leaves
        // 29791.
        int hash = Integer.hashCode(this.versionRaw) * 31;
        String value = this.versionString;
        int result = (hash + (value != null ? value.hashCode() : 0)) * 31;
        value = this.url;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.changelog;
        int changelogHash = 0;
        if (value != null) {
            changelogHash = value.hashCode();
        }

        return result + changelogHash;
    }

    @Override
    public String toString() {
        return "FirmwareCloudInfo(versionRaw=" + this.versionRaw + ", versionString=" + this.versionString + ", url=" + this.url + ", changelog=" + this.changelog + ")";
    }
}
