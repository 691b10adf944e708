/*
 * Keeps a rolling one-minute window of mute timestamps, turns its size into a mute level, and
 * reports count and level changes to registered listeners. The class never adds timestamps itself;
 * entries come from code holding the public muteTimestamps list. checkMuteEvents prunes old
 * entries, notifies count listeners only if something was dropped, then sets the level. setLevel
 * notifies level listeners only on an actual change.
 */
package com.melvofen.android.robot;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melvofen.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MuteEventTracker
{
  public enum MuteLevel
  {
    NORMAL,
    LOW
  }

  public interface Listener
  {
    void onCountChanged(int count);

    void onLevelChanged(MuteLevel muteLevel);
  }

  private static final int
    ONE_MINUTE_MS = 60 * 1000;

  /**
   * Values must be SystemClock.elapsedRealtime() milliseconds, because pruning compares them
   * against that clock.
   */
  public final List<Long> muteTimestamps = new ArrayList<>();
  public final Set<Listener> listeners = new HashSet<>();

  public MuteLevel currentLevel = MuteLevel.NORMAL;

  public final Handler handler = new Handler(Looper.getMainLooper());

  public final void setLevel(MuteLevel newLevel)
  {
    if ( newLevel != currentLevel )
    {
      currentLevel = newLevel;

      for ( Listener listener : listeners )
        listener.onLevelChanged(currentLevel);
    }
  }

  public final void checkMuteEvents()
  {
    long currentMillis = SystemClock.elapsedRealtime();
    Logger.log(3, "a", "checkMuteEvents(), currentMillis = " + currentMillis + ",  size() before = " + muteTimestamps.size());

    boolean needNotify = false;

    // drop mute events older than one minute
    for ( Iterator<Long> it = muteTimestamps.iterator(); it.hasNext(); )
    {
      long timestamp = it.next();
      // An entry exactly one minute old is dropped: at currentMillis 100000 the cutoff is 40000,
      // so 40000 goes and 40001 stays.
      if ( timestamp <= (currentMillis - ONE_MINUTE_MS) )
      {
        it.remove();
        needNotify = true;
      }
    }

    if ( needNotify )
      notifyCountChanged();

    Logger.log(3, "a", "checkMuteEvents(), size() after = " + muteTimestamps.size());

    // Three or more mutes give LOW and an empty window gives NORMAL; one or two keep the current
    // level, so LOW lasts until every recent mute has expired.
    if ( muteTimestamps.size() >= 3 )
      setLevel(MuteLevel.LOW);
    else if ( muteTimestamps.size() == 0 )
      setLevel(MuteLevel.NORMAL);
  }

  public final void notifyCountChanged()
  {
    for ( Listener listener : listeners )
      listener.onCountChanged(muteTimestamps.size());
  }
}
