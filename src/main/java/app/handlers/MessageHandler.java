package app.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Base for classes that handle messages on their own thread, or on the main thread when asked.
 * Subclasses post to handler and quit through handlerThread.
 */
public abstract class MessageHandler {
    public final HandlerThread handlerThread;
    public final Handler handler;

    public MessageHandler() {
        this(false, 0);
    }

    /**
     * @param onMainThread handle messages on the main looper instead of a new thread
     * @param kind         tag of the subclass, not used here
     */
    public MessageHandler(boolean onMainThread, int kind) {
        Looper looper;
        if (onMainThread) {
            handlerThread = null;
            looper = Looper.getMainLooper();
        } else {
            handlerThread = new HandlerThread(getClass().getSimpleName());
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                MessageHandler.this.handleMessage(message);
            }
        };
    }

    public abstract void handleMessage(Message message);
}
