/*
 * Keeps the app's DECT region, stores it in the default shared preferences, refreshes it from a
 * cloud lookup, and reacts when it differs from a connected device's region by showing dialogs or
 * queueing a region-change command. Dialogs are shown only from dispatchEvent. It queues events in
 * pendingEvents while no FragmentHost activity is resumed and replays them in order when one
 * resumes. A RegionFetchTask does the lookup on a background thread, stores the result, notifies
 * listeners and may call checkRegionForDevice. A connectivity receiver starts a fetch when the
 * network comes back and the auto-region preference is on.
 */
package com.melvofen.android

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.api.callback.MelvofenCloudApiHelper
import com.melvofen.android.dect.DectRegion
import com.melvofen.android.swivlconnect.device.DeviceCommand
import com.melvofen.android.swivlconnect.device.DectRegion as DeviceDectRegion
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.utils.AppPreferences
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.NetworkUtils
import app.dialog2.ConfirmDialogFragment
import app.dialog2.ConfirmDialogFragment.StringDescriptor
import app.dialogs.RegionUnknownDialog
import app.dialogs.RegionUpdateProgressDialog
import app.dialogs.RegionUpdateRequiredDialog
import app.dialogs.RegionUpdatedDialog
import app.activity.FragmentHost
import app.device.monitor.DeviceEventHandler
import java.io.IOException

/**
 * Built from the Application so that lifecycle callbacks and the connectivity receiver are tied to
 * the app rather than to a single activity.
 */
class DectRegionController(application: Application) {
    /**
     * Starts from the stored preference and is replaced by fetch results and by accepted
     * UPDATE_DECT events.
     */
    var dectRegion: DectRegion
    val context: Context = application.applicationContext
    /**
     * Non-null only while a fetch is pending; onPostExecute resets it, and checkRegionForDevice
     * does nothing while it is set.
     */
    var regionTask: RegionFetchTask? = null
    /**
     * Holds events raised while no host activity is resumed; it is drained in onActivityResumed.
     */
    val pendingEvents: MutableList<Event> = ArrayList()
    @JvmField val listeners: MutableList<Listener> = ArrayList()
    /**
     * Set on resume only when the activity is a FragmentHost and cleared on every pause, so it is
     * non-null only while a capable activity is in front.
     */
    var currentActivity: FragmentHost? = null

    init {
        val lifecycleCallbacks = object : MelvofenCapture.ActivityLifecycleLogger() {
            override fun onActivityResumed(activity: Activity) {
                try {
                    currentActivity = activity as FragmentHost
                }catch (e : ClassCastException) {
                    // Activities that cannot host dialogs leave events queued
                }
                if (!pendingEvents.isEmpty()) {
                    // If the cast failed, currentActivity is still null and each dispatchEvent
                    // adds its event back to pendingEvents; looping over a copy taken before the
                    // clear keeps those events queued without changing the list being iterated.
                    val events = ArrayList(pendingEvents)
                    pendingEvents.clear()
                    for (event in events) {
                        dispatchEvent(event)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                currentActivity = null
            }
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to the UNKNOWN name when nothing is stored; valueOf throws
        // IllegalArgumentException for a stored name that matches no constant.
        val string = preferences.getString("KEY_DECT_PREFERENCE", DectRegion.UNKNOWN.name)
        dectRegion = DectRegion.valueOf(string ?: DectRegion.UNKNOWN.name)
        val connectivityReceiver = ConnectivityReceiver(context)
        context.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Reuses a pending task and calls execute only when it is not RUNNING; a second call made
     * during a fetch does nothing, so its notifyDevice value is dropped.
     */
    fun startRegionFetch(notifyDevice: Boolean) {
        if (regionTask == null) {
            regionTask = RegionFetchTask(notifyDevice)
        }
        if (regionTask?.status != AsyncTask.Status.RUNNING) {
            regionTask?.execute()
        }
    }

    fun requestDectUpdate(region: DectRegion?) {
        dispatchEvent(Event(EventType.UPDATE_DECT, region))
    }

    /**
     * Needs a device with config state and id and no pending fetch. Device ordinal 0 maps to EU, 1
     * to US, and anything else stays UNKNOWN. Example: stored US and device ordinal 0 give
     * expected EU, which mismatches and raises UPDATE_REQUIRED.
     */
    fun checkRegionForDevice(device: MelvofenDevice) {
        if (device.configState != null && device.deviceId != null && regionTask == null) {
            Logger.log(3, javaClass.simpleName, "------onTriggerEventReceived ")
            val currentRegion = dectRegion
            if (currentRegion.supported) {
                val deviceRegion = device.configState
                var expectedRegion = DectRegion.UNKNOWN
                if (deviceRegion != null) {
                    val ordinal = deviceRegion.ordinal
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            expectedRegion = DectRegion.US
                        }
                    }else{
                        expectedRegion = DectRegion.EU
                    }
                }
                if (this.dectRegion != expectedRegion) {
                    dispatchEvent(Event(EventType.UPDATE_REQUIRED))
                }
            } else {
                // For an unsupported stored region, ordinal 2 raises UNKNOWN_REGION, 3 raises
                // NOT_SUPPORTED_REGION, and other ordinals raise nothing.
                val ordinal = currentRegion.ordinal
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        dispatchEvent(Event(EventType.NOT_SUPPORTED_REGION))
                    }
                } else {
                    dispatchEvent(Event(EventType.UNKNOWN_REGION))
                }
            }
        }
    }

    /**
     * Both writes use apply, so they are saved asynchronously as two separate edits; adding an id
     * that is already in the set leaves the set unchanged.
     */
    fun saveRegionAndMarkConfigured(region: DectRegion, device: MelvofenDevice){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("KEY_DECT_PREFERENCE", region.name)
                .apply()

        val sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context)
        // Copy the stored set; the instance returned by SharedPreferences must not be modified
        val configuredRobots = sharedPreferences
                .getStringSet("KEY_ALREADY_CONFIGURED_GEN_3_ROBOTS", HashSet())
                ?.let { HashSet(it) }
        configuredRobots?.add(device.deviceId)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("KEY_ALREADY_CONFIGURED_GEN_3_ROBOTS", configuredRobots)
                .apply()
    }

    /**
     * Every event is handled on the current host. Any event raised while no host is resumed is
     * queued whole, including RECEIVED_DECT, so listeners also wait for a host.
     */
    fun dispatchEvent(event: Event) {
        // Events are queued until an activity that can host dialogs is resumed
        if (currentActivity == null) {
            pendingEvents.add(event)
            return
        }
        when (event.type) {
            EventType.UPDATE_REQUIRED -> {
                Logger.log(3, javaClass.simpleName, "------notifyDectRegionUpdateRequired ")
                val host = currentActivity
                host?.apply {
                    hostFragmentManager?.let { fm ->
                        val tag = RegionUpdateRequiredDialog.TAG
                        // Reusing a dialog found by tag keeps repeated UPDATE_REQUIRED events from
                        // stacking dialogs; a new dialog gets the region current at creation as
                        // its argument.
                        val dialog = fm.findFragmentByTag(RegionUpdateRequiredDialog.TAG) as DialogFragment?
                                ?: run {
                                    val region = this@DectRegionController.dectRegion
                                    val updateDialog = RegionUpdateRequiredDialog()
                                    val bundle = Bundle()
                                    bundle.putSerializable("EXTRA_DECT_REGION", region)
                                    updateDialog.arguments = bundle
                                    updateDialog
                                }
                        if (!dialog.isAdded) {
                            dialog.show(fm, tag)
                        }
                        // Flushes the show transaction so the next event's findFragmentByTag sees
                        // this dialog.
                        fm.executePendingTransactions()
                    }
                }
            }
            EventType.NOT_SUPPORTED_REGION -> {
                Logger.log(3, javaClass.simpleName, "------notifyDectRegionNotSupportedIfNeeded ")
                val host = currentActivity
                host?.let {
                    val positive = StringDescriptor(R.string.ok)
                    val message = StringDescriptor(R.string.message_dect_region_unsupported, null)
                    val title = StringDescriptor(R.string.title_warning, null)
                    val dialog = ConfirmDialogFragment()
                    val bundle = Bundle()
                    // Single OK button and no negative button; the dialog can be cancelled.
                    bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message)
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positive)
                    bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                    dialog.arguments = bundle
                    it.showDialogCommit(dialog, "TAG_NOT_SUPPORTED_REGION")
                }
            }
            EventType.UNKNOWN_REGION -> {
                val device = DeviceEventHandler.currentDevice
                Logger.log(3, javaClass.simpleName, "------notifyDectRegionUnknownIfNeeded ")
                // Checked again at dispatch time, because a queued event may run after the region
                // was already set or the device configured.
                if (dectRegion == DectRegion.UNKNOWN && !AppPreferences.isDeviceConfigured(context, device)) {
                    currentActivity?.showDialogCommit(RegionUnknownDialog(), RegionUnknownDialog.TAG)
                }
            }
            EventType.DECT_UPDATED -> {
                currentActivity?.showDialogCommit(RegionUpdatedDialog(), RegionUpdatedDialog.TAG)
            }
            EventType.SELECT_NEW_CONFIG -> {
                currentActivity?.openDectSettings()
            }
            EventType.RECEIVED_DECT -> {
                for (listener in listeners) {
                    // Listeners get the controller's current region, not the event payload.
                    listener.onRegionChanged(dectRegion)
                }
            }
            EventType.UPDATE_DECT -> {
                // The payload must be a DectRegion or null; a null or unsupported region makes the
                // whole event do nothing.
                val region = event.payload as DectRegion?
                if (region != null && region.supported) {
                    dectRegion = region
                    val device = DeviceEventHandler.currentDevice
                    val deviceRegion = device.configState
                    require(region.supported) { "We can proceed only valid values!!!!" }
                    // US maps to DECT_US and every other supported region to DECT_EUROPE.
                    val targetRegion = if (region == DectRegion.US) {
                        DeviceDectRegion.DECT_US
                    } else {
                        DeviceDectRegion.DECT_EUROPE
                    }
                    val alreadySet = deviceRegion == targetRegion
                    // Example: device reports DECT_US and region is US, so alreadySet is true and
                    // no command is sent; the region is saved only if the device is not yet marked
                    // configured. Device on DECT_EUROPE, connected, generation 1: a command is
                    // queued, the region is saved and the progress dialog is shown.
                    val needsUpdate = device.connected && device.generation.value >= 1 && !alreadySet
                    if (alreadySet && !AppPreferences.isDeviceConfigured(context, device)) {
                        saveRegionAndMarkConfigured(region, device)
                    }
                    if (needsUpdate) {
                        // Ask the connected base to switch its DECT region
                        if (device.connected && device.configState != targetRegion) {
                            val queue = device.commandSender
                            // Only appends to the device's pending command list; sending is left
                            // to the command sender.
                            queue.pending.add(queue.PendingCommand(DeviceCommand.SET_BASE_DECT_REGION, targetRegion))
                        }
                        saveRegionAndMarkConfigured(region, device)
                        currentActivity?.showDialogCommit(RegionUpdateProgressDialog(), RegionUpdateProgressDialog.TAG)
                    }
                }
            }
        }
    }

    /**
     * Only UPDATE_DECT reads the payload.
     */
    class Event @JvmOverloads constructor(val type: EventType,val payload : Any? = null)

    enum class EventType {
        UPDATE_REQUIRED,
        NOT_SUPPORTED_REGION,
        UNKNOWN_REGION,
        DECT_UPDATED,
        SELECT_NEW_CONFIG,
        RECEIVED_DECT,
        UPDATE_DECT
    }

    /**
     * Inner class so that it reads and writes the controller's region and task fields.
     */
    inner class RegionFetchTask(notifyDevice: Boolean) : AsyncTask<Void, Void, DectRegion>() {
        val notifyDevice: Boolean = notifyDevice

        override fun onPostExecute(dectRegion: DectRegion) {
            super.onPostExecute(dectRegion)
            val notify = notifyDevice
            this@DectRegionController.dectRegion = dectRegion
            // Cleared before dispatching so that checkRegionForDevice, which needs regionTask to
            // be null, can run below.
            regionTask = null
            dispatchEvent(Event(EventType.RECEIVED_DECT))
            Logger.log(3, this@DectRegionController.javaClass.simpleName, "------onDectRegionReceived $dectRegion")
            // Only fetches started with notifyDevice false check the device;
            // connectivity-triggered fetches pass true and skip this step.
            if (!notify) {
                checkRegionForDevice(DeviceEventHandler.currentDevice)
            }
        }

        override fun doInBackground(vararg params: Void?): DectRegion {
            // Starts from the current region, so being offline or getting an IOException returns
            // the region unchanged.
            var region = dectRegion
            if (NetworkUtils.isNetworkAvailable(context)) {
                try {
                    region = MelvofenCloudApiHelper.detectRegion(context)
                } catch (ignored: IOException) {
                    // Keep the last known region
                }
            }
            return region
        }
    }

    class ConnectivityReceiver(context: Context) : BroadcastReceiver() {
        val connectivityManager: ConnectivityManager
        /**
         * Starts false, so the first broadcast that reports a connection counts as a change.
         */
        var connected: Boolean = false

        init {
            this.connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.extras != null) {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // No active network counts as disconnected
                val connected = activeNetworkInfo != null && activeNetworkInfo.isConnected
                // Acts only on transitions. Going from false to connected starts a fetch if auto
                // region is on; repeated connected broadcasts change nothing.
                if (this.connected xor connected) {
                    if (connected && AppPreferences.isDectRegionAuto(context)) {
                        // Goes through the app-wide instance's dectRegionManager rather than a
                        // reference to a specific controller.
                        MelvofenCapture.instance.dectRegionManager.startRegionFetch(true)
                    }
                    this.connected = connected
                }
            }
        }
    }

    interface Listener {
        fun onDectStateChanged()

        /**
         * Called for each registered listener when a RECEIVED_DECT event is dispatched.
         */
        fun onRegionChanged(region: DectRegion)
    }
}
