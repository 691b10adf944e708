/*
 * Contract for receiving capture events of the types a subscriber declares.
 */
package app.events2;

import app.capture.event.CaptureEvent;
import app.capture.status.EventType;

public interface EventSubscriber {

   EventType[] getSubscribedEventTypes ();

   void onEvent (CaptureEvent event);
}
