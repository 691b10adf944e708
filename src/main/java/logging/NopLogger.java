/*
 * Discards every message at each level and names itself "NOP"; DelegatingLogger returns the shared
 * INSTANCE when quiet and no delegate is set.
 */
package logging;

public class NopLogger extends AbstractLogger {
    public static final NopLogger INSTANCE = new NopLogger();

    @Override
    public final void error(String message, Throwable throwable) {
    }

    @Override
    public final void warn(String message) {
    }

    @Override
    public final void info(String message) {
    }

    @Override
    public String getName() {
        return "NOP";
    }
}
