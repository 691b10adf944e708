/*
 * Creates threads named "heartbeat-information-executor" for the heartbeat executor.
 */
package app.heartbeat;

import java.util.concurrent.ThreadFactory;

public final class HeartBeatThreadFactory implements ThreadFactory {

  public static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

  @Override
  public final Thread newThread(Runnable runnable) {
    int defaultCode = HeartBeatController.DEFAULT_CODE;
    return new Thread(runnable, "heartbeat-information-executor");
  }
}
