/*
 * Reports whether heartbeats were already recorded today for a given tag and for the global tag,
 * returning a code from 1 to 4. The storage is created lazily through a provider on first use.
 */
package app.heartbeat;

import android.content.Context;

import b3.LazyProvider;
import b3.StorageProvider;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import w3.Provider;

public class HeartBeatController implements HeartBeatInfo {

  public Provider<HeartBeatStorage> storageProvider;
  public HeartBeatController(final Context context,
                             final Set<HeartBeatConsumer> set) {
    // StorageProvider creation is deferred until the first get call.
    LazyProvider storage = new LazyProvider<>(new StorageProvider(context));
    new ThreadPoolExecutor(
        /* corePoolSize= */ 0,
        /* maximumPoolSize= */ 1,
        /* keepAliveTime= */ 30L,
        TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(),
        HeartBeatThreadFactory.INSTANCE);
    storageProvider = storage;
  }

  @Override
  public int getHeartBeatCode(String heartBeatTag) {
    long millis = System.currentTimeMillis();
    // A tag is "sent" when this is its first record or the stored day differs from today.
    boolean hasSentTdkLibHeartbeat = storageProvider.get().recordHeartBeat(heartBeatTag, millis);
    HeartBeatStorage instance = storageProvider.get();
    boolean hasSentGlobalHeartBeat;
    // The same storage object is reused here, and recordHeartBeat is already synchronized on it.
    synchronized (instance) {
      hasSentGlobalHeartBeat = instance.recordHeartBeat("fire-global", millis);
    }

    // Example: the first call ever with tag "x" records both and returns 4, and a second call the
    // same day returns 1. Passing "fire-global" itself returns 2, because the second record finds
    // today's entry.
    if (hasSentTdkLibHeartbeat && hasSentGlobalHeartBeat) {
      return 4;
    } else if (hasSentGlobalHeartBeat) {
      return 3;
    } else if (hasSentTdkLibHeartbeat) {
      return 2;
    } else {
      return 1;
    }
  }

  public static final int DEFAULT_CODE;

  static {
    DEFAULT_CODE = 0;
  }
}
