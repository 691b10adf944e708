/*
 * Immutable record for one device (a base, link or marker) as stored by DevicePrefs, carrying
 * identity, connection, icon, firmware and outdated status. equals and hashCode compare the
 * firmware byte array by content, so two records decoded from the same JSON compare equal, which
 * lets DevicePrefs.updateMarkers detect an unchanged map. copy$default builds a modified copy from
 * a bit mask.
 */
package com.melvofen.android.utils;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
   public final String name;
   public final String ipui;
   public final Integer index;
   public final boolean isConnected;
   public final Integer icon;
   /**
    * Raw firmware version bytes; compared, hashed and printed by content through Arrays, not by
    * array identity.
    */
   public final byte[] fwVersion;
   public final String fwVersionAsString;
   public final boolean isOutdated;
   /**
    * Count of outdated firmware parts: DevicePrefs.saveBase stores 0 to 2 and updateMarkers 0 or
    * 1, and both set isOutdated exactly when it is above zero.
    */
   public final int numOutdated;
   /**
    * Boxed, so it may be null; DevicePrefs tests it against Boolean.TRUE, so null counts as not
    * primary.
    */
   public final Boolean isPrimary;

   /**
    * Each set bit in mask keeps that field from info, in declaration order from bit value 1 for
    * name up to 512 for isPrimary. For a clear bit, name, isConnected, isOutdated, numOutdated and
    * isPrimary take the argument, while ipui, index, icon, fwVersion and fwVersionAsString become
    * null whatever was passed. Example: mask 511 keeps the first nine fields and takes isPrimary
    * from the argument.
    */
   public static DeviceInfo copy$default(DeviceInfo info, String name, String ipui, Integer index, boolean isConnected, Integer icon, byte[] fwVersion, String fwVersionAsString, boolean isOutdated, int numOutdated, Boolean isPrimary, int mask) {
      String newName = (mask & 1) != 0 ? info.name : name;
      String newIpui = (mask & 2) != 0 ? info.ipui : null;
      Integer newIndex = (mask & 4) != 0 ? info.index : null;
      boolean newIsConnected = (mask & 8) != 0 ? info.isConnected : isConnected;
      Integer newIcon = (mask & 16) != 0 ? info.icon : null;
      byte[] newFwVersion = (mask & 32) != 0 ? info.fwVersion : null;
      String newFwVersionAsString = (mask & 64) != 0 ? info.fwVersionAsString : null;
      boolean newIsOutdated = (mask & 128) != 0 ? info.isOutdated : isOutdated;
      int newNumOutdated = (mask & 256) != 0 ? info.numOutdated : numOutdated;
      Boolean newIsPrimary = (mask & 512) != 0 ? info.isPrimary : isPrimary;

      return new DeviceInfo(newName, newIpui, newIndex, newIsConnected, newIcon, newFwVersion, newFwVersionAsString, newIsOutdated, newNumOutdated, newIsPrimary);
   }

   @Override
   public String toString() {
      return "DeviceInfoSmall(name=" + this.name + ", ipui=" + this.ipui + ", index=" + this.index + ", isConnected=" + this.isConnected + ", icon=" + this.icon + ", fwVersion=" + Arrays.toString(this.fwVersion) + ", fwVersionAsString=" + this.fwVersionAsString + ", isOutdated=" + this.isOutdated + ", numOutdated=" + this.numOutdated + ", isPrimary=" + this.isPrimary + ")";
   }

   @Override
   public int hashCode() {
      String name = this.name;
      // Same fields as equals, in a 31-multiplier chain: nulls add 0, booleans add 1 or 0, and
      // fwVersion uses Arrays.hashCode so equal arrays hash alike.
      int result = (name != null ? name.hashCode() : 0) * 31;
      String ipui = this.ipui;
      result = (result + (ipui != null ? ipui.hashCode() : 0)) * 31;
      Integer index = this.index;
      result = (result + (index != null ? index.hashCode() : 0)) * 31;
      result = (result + (this.isConnected ? 1 : 0)) * 31;
      Integer icon = this.icon;
      result = (result + (icon != null ? icon.hashCode() : 0)) * 31;
      byte[] fwVersion = this.fwVersion;
      result = (result + (fwVersion != null ? Arrays.hashCode(fwVersion) : 0)) * 31;
      String fwVersionAsString = this.fwVersionAsString;
      result = (result + (fwVersionAsString != null ? fwVersionAsString.hashCode() : 0)) * 31;
      result = (result + (this.isOutdated ? 1 : 0)) * 31;
      result = (Integer.hashCode(this.numOutdated) + result) * 31;
      Boolean isPrimary = this.isPrimary;
      return result + (isPrimary != null ? isPrimary.hashCode() : 0);
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         matches: {
            if(other instanceof DeviceInfo) {
               DeviceInfo info = (DeviceInfo)other;
               if(Intrinsics.areEqual(this.name, info.name) && Intrinsics.areEqual(this.ipui, info.ipui) && Intrinsics.areEqual(this.index, info.index) && this.isConnected == info.isConnected && Intrinsics.areEqual(this.icon, info.icon) && Arrays.equals(this.fwVersion, info.fwVersion) && Intrinsics.areEqual(this.fwVersionAsString, info.fwVersionAsString) && this.isOutdated == info.isOutdated && this.numOutdated == info.numOutdated && Intrinsics.areEqual(this.isPrimary, info.isPrimary)) {
                  break matches;
               }
            }

            return false;
         }
      }

      return true;
   }

   public DeviceInfo(String name, String ipui, Integer index, boolean isConnected, Integer icon, byte[] fwVersion, String fwVersionAsString, boolean isOutdated, int numOutdated, Boolean isPrimary) {
      this.name = name;
      this.ipui = ipui;
      this.index = index;
      this.isConnected = isConnected;
      this.icon = icon;
      this.fwVersion = fwVersion;
      this.fwVersionAsString = fwVersionAsString;
      this.isOutdated = isOutdated;
      this.numOutdated = numOutdated;
      this.isPrimary = isPrimary;
   }
}
