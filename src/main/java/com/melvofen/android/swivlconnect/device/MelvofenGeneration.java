/*
 * Hardware generations with ordered integer values, from unknown at -1 up to G4 at 2. The updater
 * compares these values to choose payload layouts.
 */
package com.melvofen.android.swivlconnect.device;

public enum MelvofenGeneration {
  MELVOFEN_UNKNOWN_GENERATION(-1),
  MELVOFEN_G2(0),
  MELVOFEN_G3(1),
  MELVOFEN_G4(2);

  public final int value;

  private MelvofenGeneration(int value) {
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }
}
