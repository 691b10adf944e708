package future;

import threading.MainThread;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Abstraction to represent deferred operations.
 */
public class Deferred<T> {
    /**
     * A count of one marks completion; once it reaches zero, later calls return without
     * overwriting the value.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    public T value;

    public Collection<FutureListener<T>> listeners;

    /**
     * Complete with success.
     */
    public synchronized void complete(final T value) {
        boolean interrupted = false;
        while (true) {
            try {
                // A zero wait only polls the latch. An interruption during it is recorded, the
                // check is retried, and the interrupt status is restored before returning.
                if (latch.await(0, TimeUnit.MILLISECONDS)) {
                    // already complete
                    if (interrupted) Thread.currentThread().interrupt();
                    return;
                } else {
                    this.value = value;
                    latch.countDown();
                    if (listeners != null) {
                        // Listeners run later on the main thread, each once, and the collection is
                        // then dropped.
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                for (FutureListener<T> listener : listeners) {
                                    listener.onComplete(value);
                                }
                                listeners = null;
                            }
                        });
                    }
                    if (interrupted) Thread.currentThread().interrupt();
                    return;
                }
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
    }
}
