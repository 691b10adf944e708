/*
 * Three device generations, each tagged with a code equal to its ordinal.
 */
package com.melvofen.android.swivlconnect.device;

public enum DeviceGeneration {
  Gen2(0), Gen3(1), Gen4(2);

  public final int code;

  DeviceGeneration(int code) {
    this.code = code;
  }
}
