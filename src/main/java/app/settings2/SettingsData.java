/*
 * Immutable row model for SettingsAdapter: the element, an optional summary line, an optional
 * switch state and whether the row is enabled. Equality covers all four fields.
 */
package app.settings2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class SettingsData {
    public final SettingsElement settingsElement;
    /**
     * A null or empty summary hides the summary line in the adapter.
     */
    @Nullable
    public final String summary;
    /**
     * Read only for switch rows; null shows as off.
     */
    @Nullable
    public final Boolean isOn;
    /**
     * Controls both the greyed-out look and whether taps are passed on.
     */
    public final boolean isActive;

    public SettingsData(SettingsElement settingsElement, @Nullable String summary, @Nullable Boolean isOn, boolean isActive) {
        this.settingsElement = settingsElement;
        this.summary = summary;
        this.isOn = isOn;
        this.isActive = isActive;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SettingsData) {
                SettingsData that = (SettingsData) other;
                if (Objects.equals(this.settingsElement, that.settingsElement) && Objects.equals(this.summary, that.summary) && Objects.equals(this.isOn, that.isOn) && this.isActive == that.isActive) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Null fields add 0 and isActive adds 1 or 0, so with every nullable field null and
        // isActive true the hash is 1.
        int result = (this.settingsElement != null ? this.settingsElement.hashCode() : 0) * 31;
        result = (result + (this.summary != null ? this.summary.hashCode() : 0)) * 31;
        result = (result + (this.isOn != null ? this.isOn.hashCode() : 0)) * 31;
        return result + (this.isActive ? 1 : 0);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SettingsData(settingsElement=").append(this.settingsElement).append(", summary=").append(this.summary).append(", isOn=").append(this.isOn).append(", isActive=").append(this.isActive).append(")");
        return builder.toString();
    }
}
