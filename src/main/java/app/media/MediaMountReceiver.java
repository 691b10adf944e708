/*
 * Broadcast receiver that logs each media intent and turns mount changes into events for the
 * static listener list. ACTION_MEDIA_UNMOUNTED becomes an event named "sd_card_removed" and
 * ACTION_MEDIA_MOUNTED one named by the action, both carrying the path of the intent's data URI.
 * Any other action, or a missing URI or path, ends the call with no event.
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvofen.android.utils.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

import app.events.Event;
import app.events.EventListener;

/**
 * Receives mount/unmount notifications
 */
public final class MediaMountReceiver extends BroadcastReceiver {

    public static final MediaMountReceiver instance = new MediaMountReceiver();
    public static final String TAG = MediaMountReceiver.class.getSimpleName();

    /**
     * A copy-on-write list lets listeners be added or removed while onReceive iterates, since each
     * loop walks a snapshot.
     */
    public static final CopyOnWriteArrayList<EventListener<Event>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
        Logger.log(3, TAG, intent.getAction());

        Uri uriPath = intent.getData();
        Logger.log(3, TAG, uriPath != null ? uriPath.getPath() : null);
        Logger.log(3, TAG, "getExtras " + intent.getExtras());
        Logger.log(3, TAG, "getExtras " + intent.getAction());
        Logger.log(3, TAG, "getExtras " + intent);

        Uri mediaData = intent.getData();
        if(mediaData == null) {
            return;
        }

        String path = mediaData.getPath();
        if(path == null) {
            return;
        }

        Event removed = null;

        // areEqual is null-safe, so an intent with no action simply yields no event.
        if (kotlin.jvm.internal.Intrinsics.areEqual(Intent.ACTION_MEDIA_UNMOUNTED, intent.getAction())) {
            removed = new Event("sd_card_removed", path);
        }else if (kotlin.jvm.internal.Intrinsics.areEqual(Intent.ACTION_MEDIA_MOUNTED, intent.getAction())) {
            removed = new Event(intent.getAction(), path);
        }

        if(removed == null) {
            return;
        }

        // Every listener gets the same event instance, in registration order.
        for(EventListener<Event> storageListener : listeners) {
            storageListener.onEvent(removed);
        }
    }
}
