package app.events2;

/**
 * Receives the elapsed recording time in milliseconds, pauses excluded.
 */
public interface EventSubscriber2 {

   void onTime (long time);
}
