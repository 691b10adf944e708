/*
 * Records timed bookmarks from marker button presses on a connected device. setDelay clears the
 * stored bookmarks and sets the start time, dismiss subscribes the button listener to marker
 * events, and show unsubscribes it; presses count only while a start time is set. Each accepted
 * press becomes a TypedBookmark timed as an offset from the start, goes into the store, and is
 * then passed to every registered listener. stop clears the start time and returns what was
 * collected.
 */
package app.bookmarks

import android.util.Log
import app.capture3.TimeSource
import device.events.DeviceEvent
import device.events.DeviceEventListener
import app.device.monitor.DeviceEventHandler
import device.protocol.Marker
import app.login.AccountHelper
import reporting.ErrorReporter
import app.throttle.ProtectionChecker
import app.throttle.ProtectionTimer
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.swivlconnect.device.ButtonEvent
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import com.melvofen.android.utils.Logger

class BookmarksManager : BookmarkPopupController<BookmarkListener> {

    private val buttonListener = object : DeviceEventListener {
        override fun onEvent(
            device: MelvofenDevice,
            event: DeviceEvent,
            source: Any?,
            value: Any?
        ) {
            android.util.Log.d(
                TAG,
                "On new event received: " + debounce.isOpen() + ", " + event + ", " + source + ", " + value
            )
            // With no start time, before setDelay or after stop, every event is dropped.
            val startTime = collectionStartTime ?: return
            val buttonEvent = value as ButtonEvent
            val marker = source as Marker
            if (event != DeviceEvent.MARKER_BUTTON_EVENT)
                return
            if (!debounce.isOpen()) {
                // Non-primary markers only create bookmarks for accounts that allow it
                if (!AccountHelper.INSTANCE.isLoggedIn() || !AccountHelper.INSTANCE.getSession().isPritetoBookmarkingEnabled()) {
                    if (!marker.primary) {
                        return
                    }
                }
                // The debounce opens before the button is matched, so a press that maps to no
                // bookmark also holds off later presses while isOpen() is true.
                debounce.open()
                val timeProvider: TimeSource? = MelvofenCapture.instance.timeProvider
                // Falls back to the system clock, and reports an error, when the capture time
                // provider is missing or not initialized.
                val currentTime =
                    if (timeProvider == null || !timeProvider.isInitialized()) {
                        Logger.log(
                            Log.ERROR,
                            "Bookmark",
                            "timeProvider not initialized during bookmark"
                        )
                        ErrorReporter.report("timeProvider not initialized during bookmark", "error")
                        System.currentTimeMillis()
                    } else {
                        timeProvider.currentTimeMillis()
                    }

                val generation = device.generation
                // G2 left or G3-and-later up gives type 1, G2 right or G3-and-later down reaches
                // type 0 below, and any other pair returns. For example, a G3 DOWN_SHORT fails
                // this test, enters the else-if because it is not G2, and passes the inner check.
                if (generation.compareTo(MelvofenGeneration.MELVOFEN_G2) == 0 && buttonEvent == ButtonEvent.LEFT_SHORT
                    || generation.compareTo(MelvofenGeneration.MELVOFEN_G3) >= 0 && buttonEvent == ButtonEvent.UP_SHORT
                ) {
                    // The time is relative: a start time of 10000 and a press at 12500 give 2500.
                    notifyBookmark(TypedBookmark(currentTime - startTime, marker.index, 1))
                    return
                } else if (generation.compareTo(MelvofenGeneration.MELVOFEN_G2) != 0 || buttonEvent != ButtonEvent.RIGHT_SHORT) {
                    if (generation.compareTo(MelvofenGeneration.MELVOFEN_G3) < 0
                        || buttonEvent != ButtonEvent.DOWN_SHORT
                    ) {
                        return
                    }
                }
                notifyBookmark(TypedBookmark(currentTime - startTime, marker.index, 0))
            }
        }
    }

    private val debounce: ProtectionChecker =
        ProtectionTimer(3000)
    private val store: BookmarkStore<BookmarkItem> =
        BookmarkList()
    private val listeners: MutableList<BookmarkListener> = ArrayList<BookmarkListener>()
    private val markerEvents = arrayOf(
        DeviceEvent.MARKER_BUTTON_EVENT
    )
    private var collectionStartTime: Long? = null


    /**
     * The bookmark is stored before listeners hear of it, and listeners are called in the order
     * they were added.
     */
    private fun notifyBookmark(b: BookmarkItem) {
        store.add(b)
        for (l in listeners) {
            l.onBookmarkChanged(b)
        }
    }

    override fun show() {
        DeviceEventHandler.removeListener(buttonListener, markerEvents)
    }

    override fun dismiss() {
        DeviceEventHandler.addListener(buttonListener, markerEvents)
    }

    override fun setDelay(startTime: Long) {
        Log.d(TAG, "bookmarks collecting started: $startTime")
        store.clear()
        collectionStartTime = startTime
    }

    /**
     * Adding the same listener twice keeps one entry, so it is notified once per bookmark.
     */
    override fun onBookmarkAdded(bookmarkListener: BookmarkListener) {
        if (!listeners.contains(bookmarkListener)) {
            listeners.add(bookmarkListener)
        }
    }

    override fun onBookmarkRemoved(bookmarkListener: BookmarkListener) {
        listeners.remove(bookmarkListener)
    }

    override fun stop(): List<BookmarkItem> {
        Log.d(TAG, "bookmarks collecting stopped")
        collectionStartTime = null
        // toList returns a separate list, so a later setDelay clearing the store does not empty
        // what the caller holds.
        return store.getBookmarks().toList()
    }

    companion object {
        private const val TAG = "BookmarksManager"
    }
}
