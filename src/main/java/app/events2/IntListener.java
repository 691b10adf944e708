package app.events2;

/**
 * Receives an int value, such as the signal level of the primary audio channel (0..100).
 */
public interface IntListener {

   void onValue (int value);
}
