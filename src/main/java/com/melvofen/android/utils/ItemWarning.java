/*
 * Value holder for a warning entry made of a name, an index and a SignalLevel stage, with
 * equality, hashing and text all built from these three fields.
 */
package com.melvofen.android.utils;

import java.util.Objects;

public final class ItemWarning {

    public String name;
    public Integer index;
    public SignalLevel batteryStage;

    public ItemWarning(String name, Integer index, SignalLevel batteryStage) {
        this.name = name;
        this.index = index;
        this.batteryStage = batteryStage;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference short-circuits to true; otherwise every field must match, with two
        // nulls counting as equal.
        if (this != other) {
            if (other instanceof ItemWarning) {
                ItemWarning warning = (ItemWarning) other;
                if (Objects.equals(name, warning.name) && Objects.equals(index, warning.index)
                        && Objects.equals(batteryStage, warning.batteryStage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 and nulls as 0, so equal objects give equal
        // hashes; the fields are public, so changing one after insertion into a hash set changes
        // the hash.
        int result = (name != null ? name.hashCode() : 0) * 31;
        result = (result + (index != null ? index.hashCode() : 0)) * 31;
        return result + (batteryStage != null ? batteryStage.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ItemWarning(name=" + name + ", index=" + index + ", batteryStage=" + batteryStage + ")";
    }

}
