package app.events2;

import app.capture.CaptureEvent;
import app.events.EventType;

/**
 * Receives capture events of the types returned by getSubscribedEventTypes.
 */
public interface EventSubscriber {

   EventType[] getSubscribedEventTypes ();

   void onEvent (CaptureEvent event);
}
