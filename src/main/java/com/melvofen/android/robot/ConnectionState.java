/*
 * Lists the robot connection states, each pairing the drawable shown for it with whether it counts
 * as connected; the state without a primary marker still counts as connected.
 */
package com.melvofen.android.robot;

import com.melvofen.android.R;

public enum ConnectionState
{
  CONNECTED(R.drawable.icon_check_robot_connected, true),
  DISCONNECTED(R.drawable.icon_check_robot_disconnected, false),
  CONNECTED_WITHOUT_PRIMARY_MARKER(R.drawable.icon_check_robot_connected_without_primary, true);

  public final int iconRes;
  public final boolean connected;

  ConnectionState(int iconRes, boolean connected)
  {
    this.iconRes = iconRes;
    this.connected = connected;
  }
}
