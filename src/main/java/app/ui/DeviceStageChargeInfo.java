/*
 * Value holder pairing a device name with a SignalLevel battery stage. equals, hashCode and
 * toString are built from both fields.
 */
package app.ui;

import com.melvofen.android.utils.SignalLevel;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceStageChargeInfo {
    public SignalLevel batteryStage;
    public String name;

    public DeviceStageChargeInfo(String name, SignalLevel batteryStage) {
        // Rejects a null name at construction; batteryStage may be null.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.batteryStage = batteryStage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DeviceStageChargeInfo) {
                DeviceStageChargeInfo deviceStageChargeInfo = (DeviceStageChargeInfo) obj;
                // areEqual accepts nulls, so two instances with null stages and equal names are
                // equal.
                if (Intrinsics.areEqual(this.name, deviceStageChargeInfo.name) && Intrinsics.areEqual(this.batteryStage, deviceStageChargeInfo.batteryStage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.name;
        // Combines as name hash times 31 plus stage hash, with a null part counting as 0. For
        // example, a null stage gives name.hashCode() * 31.
        int hash = (str != null ? str.hashCode() : 0) * 31;
        SignalLevel signalLevel = this.batteryStage;
        return hash + (signalLevel != null ? signalLevel.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DeviceStageChargeInfo(name=");
        builder.append(this.name);
        builder.append(", batteryStage=");
        builder.append(this.batteryStage);
        builder.append(")");
        return builder.toString();
    }
}
