/*
 * Immutable holder for four firmware and pairing strings describing a base and its primary marker,
 * with equality, hashing and text built from all four fields so instances can be compared by
 * value.
 */
package com.melvofen.android.utils;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceAnalyticsData {
  public final String baseFirmware;
  public final String baseGen;
  public final String markersPaired;
  public final String primaryMarkerFw;

  public DeviceAnalyticsData(String swBaseFirmware, String swBaseGen, String swMarkersPaired, String swPrimaryMarkerFw) {
    this.baseFirmware = swBaseFirmware;
    this.baseGen = swBaseGen;
    this.markersPaired = swMarkersPaired;
    this.primaryMarkerFw = swPrimaryMarkerFw;
  }

  @Override
  public boolean equals(Object other) {
    // The same reference returns true at once; otherwise every field must match, and areEqual
    // treats two nulls as equal. The break leaves the labeled block past return false.
    if(this != other) {
      matches: {
        if(other instanceof DeviceAnalyticsData) {
          DeviceAnalyticsData data = (DeviceAnalyticsData)other;
          if(Intrinsics.areEqual(this.baseFirmware, data.baseFirmware) && Intrinsics.areEqual(this.baseGen, data.baseGen) && Intrinsics.areEqual(this.markersPaired, data.markersPaired) && Intrinsics.areEqual(this.primaryMarkerFw, data.primaryMarkerFw)) {
            break matches;
          }
        }

        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    String value = this.baseFirmware;
    int last = 0;
    // Each field's hash is added and then multiplied by 31, with null counting as 0 and int
    // overflow wrapping. Example: baseFirmware "a" (hash 97) with the rest null gives 97*31*31*31
    // = 2889727.
    int result = (value != null?value.hashCode():0) * 31;
    value = this.baseGen;
    result = (result + (value != null?value.hashCode():0)) * 31;
    value = this.markersPaired;
    result = (result + (value != null?value.hashCode():0)) * 31;
    value = this.primaryMarkerFw;
    if(value != null) {
      last = value.hashCode();
    }

    return result + last;
  }

  @Override
  public String toString() {
    return "DeviceDataAnalytic(swBaseFirmware=" + this.baseFirmware + ", swBaseGen=" + this.baseGen + ", swMarkersPaired=" + this.markersPaired + ", swPrimaryMarkerFw=" + this.primaryMarkerFw + ")";
  }
}
