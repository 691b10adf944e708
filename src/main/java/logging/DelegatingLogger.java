/*
 * A named Logger that forwards error, warn and info to whatever logger is resolved at call time.
 * Until delegate is set, it returns NopLogger when quiet, or else one lazily created CaptureEvent
 * built from this logger and the event queue. Identity depends on the name alone, because equals
 * and hashCode compare only name.
 */
package logging;

import java.lang.reflect.Method;
import java.util.Queue;

import api.Logger;
import event.LogEvent;
import event.LogRecord;
import recording.CaptureEvent;

public class DelegatingLogger implements Logger {
    public volatile Logger delegate;
    public final String name;
    public final boolean quiet;
    public CaptureEvent fallbackLogger;
    public Method logMethod;
    /**
     * Null until checkLogMethod first runs, then holds the cached answer.
     */
    public Boolean hasLogMethod;
    public Queue<LogEvent> eventQueue;

    public DelegatingLogger(String name, Queue<LogEvent> eventQueue, boolean quiet) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.quiet = quiet;
    }

    @Override
    public void error(String message, Throwable throwable) {
        resolveDelegate().error(message, throwable);
    }

    @Override
    public void warn(String message) {
        resolveDelegate().warn(message);
    }

    @Override
    public void info(String message) {
        resolveDelegate().info(message);
    }

    // Uses the real delegate once set; otherwise a no-op logger or one that queues events.
    public Logger resolveDelegate() {
        if (this.delegate != null) {
            return this.delegate;
        }
        if (this.quiet) {
            return NopLogger.INSTANCE;
        }
        if (this.fallbackLogger == null) {
            this.fallbackLogger = new CaptureEvent(this, this.eventQueue);
        }
        return this.fallbackLogger;
    }

    // Caches whether the delegate offers a log(LogRecord) method.
    public boolean checkLogMethod() {
        // The answer is computed once, so a later change of delegate does not refresh it or
        // logMethod. Calling this while delegate is null throws NullPointerException.
        if (this.hasLogMethod != null) {
            return this.hasLogMethod.booleanValue();
        }
        try {
            this.logMethod = this.delegate.getClass().getMethod("log", new Class[]{LogRecord.class});
            this.hasLogMethod = Boolean.valueOf(true);
        } catch (NoSuchMethodException e) {
            this.hasLogMethod = Boolean.valueOf(false);
        }
        return this.hasLogMethod.booleanValue();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a DelegatingLogger.
        if (other == null || DelegatingLogger.class != other.getClass()) {
            return false;
        }
        return this.name.equals(((DelegatingLogger) other).name);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
