/*
 * Clock that must be initialized before it reports the current time in milliseconds.
 */
package app.capture3;

public interface TimeSource {
   boolean isInitialized();

   void initialize();

   long currentTimeMillis();
}
