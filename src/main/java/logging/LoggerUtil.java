/*
 * Writes SLF4J-prefixed notices and error reports to standard error. It also holds a
 * SecurityManager subclass whose getClassContext exposes the classes on the current call stack.
 */
package logging;

public final class LoggerUtil {
    public static CallerResolver callerResolver;
    public static boolean securityManagerAvailable;

    public static final void printInfo(String message) {
        System.err.println("SLF4J: " + message);
    }

    public static final void printError(String message, Throwable throwable) {
        System.err.println(message);
        System.err.println("Reported exception:");
        throwable.printStackTrace();
    }

    public static final class CallerResolver extends SecurityManager {
        private CallerResolver() {
        }

        @Override
        public Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }
}
