/*
 * Names the two kinds of robot change event: audio level and battery level.
 */
package com.melvofen.android.robot;

public enum RobotEvent
{
  AUDIO_LEVEL_CHANGE,
  BATTERY_LEVEL_CHANGE
}
