/*
 * Thread factory for plain threads at minimum priority; other thread settings are left at their
 * defaults.
 */
package app.s3;

import java.util.concurrent.ThreadFactory;

public final class LowPriorityThreadFactory implements ThreadFactory {

    /**
     * The int argument is neither stored nor used.
     */
    public LowPriorityThreadFactory(int i) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
