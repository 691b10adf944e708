/*
 * Finds USB accessories, opens them through UsbManager and reports each one that opens to the
 * connection listener as a new AOA connection. At construction, the init block searches the
 * attached accessories for the first whose manufacturer and model match one of two robot series.
 * After setEnabled registers a broadcast receiver, each broadcast that carries an accessory is
 * opened as well, until disconnect unregisters the receiver. Both paths end in openAccessory,
 * which fills an AccessorySession with the descriptor and file streams and picks a generation from
 * the model.
 */
package usbaccessory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.melvofen.android.utils.Logger.log
import device.transport.ConnectManager
import device.transport.Connection
import device.transport.ConnectionType
import device.transport.DeviceLink
import java.io.FileInputStream
import java.io.FileOutputStream

class UsbAccessoryManager(context: Context,
                          private val listener: ConnectManager.ConnectionListener) : DeviceLink {

    override fun getType(): DeviceLink.LinkType = DeviceLink.LinkType.ACCESSORY

    override fun isEnabled(): Boolean
        = false
    /**
     * The argument is ignored: each call registers the attach receiver and reports this link to
     * the listener.
     */
    override fun setEnabled(enabled: Boolean) {
            log(Log.DEBUG, "a", "start accepting incoming connection")
            check(true)
            log(Log.DEBUG, "a", "registering usb attach receiver")
            val filter = IntentFilter()
            // Only intents carrying this class's own action string match the filter.
            filter.addAction(ACCESSORY_ATTACHED_ACTION)
            // The flag, and registerReceiver with flags, are missing on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // A receiver that is not exported gets no broadcasts from other apps.
                appContext.registerReceiver(usbAttachReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                appContext.registerReceiver(usbAttachReceiver, filter)
            }
            // This runs right after registration, before any accessory has been opened.
            listener.notifyConnected(this)
        }


    // action of the broadcast that reports an attached accessory
    companion object {
        /**
         * Built from the class simple name plus a suffix, so a sender must build the same string
         * for the receiver to fire.
         */
        val ACCESSORY_ATTACHED_ACTION = UsbAccessoryManager::class.java.simpleName + "action_accessory_attached"
    }

    /**
     * Registering and unregistering both use this application context, whatever context was passed
     * in.
     */
    private val appContext: Context = context.applicationContext
    private val usbManager: UsbManager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager
    private val usbAttachReceiver = UsbAttachReceiver()

    /**
     * Matching uses exact, case-sensitive equality with these three strings.
     */
    private val manufacturer = "Melvofen Inc"
    private val cSeriesModel = "C-Series Robot"
    private val cxSeriesModel = "CX-Series Robot"

    /**
     * Initializers and init blocks run in declaration order, so this block must stay below the
     * fields it reads.
     */
    init {
        val accessoryList = usbManager.accessoryList
        // The accessory list can be null when nothing is attached, so both null and empty skip the
        // search.
        if (accessoryList != null && accessoryList.isNotEmpty()){
            log(Log.DEBUG, "i", "usb devices found on start: ${accessoryList.size}")
            findStartupAccessory(accessoryList)
        }
    }

    /**
     * Opens at most one accessory, the first match in array order. For example, given [another
     * vendor's device, a CX-Series Robot], only the second is opened.
     */
    private fun findStartupAccessory(accessoryList: Array<UsbAccessory>) {
        // searching for the first accessory that matches vendor and model
        for (accessory in accessoryList)
            // A null manufacturer or model never equals these strings, so that accessory is
            // skipped.
            if (accessory.manufacturer == manufacturer
                    && (accessory.model == cSeriesModel ||
                            accessory.model == cxSeriesModel)) {
                openAccessory(accessory)
                return
            }
    }


    /**
     * Only unregisters the receiver. Calling it before setEnabled, or twice, throws
     * IllegalArgumentException, which is caught and logged.
     */
    override fun disconnect() {
        try {
            appContext.unregisterReceiver(usbAttachReceiver)
        } catch (e: IllegalArgumentException) {
            log(Log.DEBUG, "a", "usb attach receiver was not registered")
        }
    }


    override fun start() {
        log(Log.DEBUG, "a", "stop accepting incoming connection")
        check(true)
    }


    override fun getStatus(): Int {
        return -1
    }

    override fun isConnected(): Boolean
        = false

    override fun isRunning(): Boolean
        = false

    override fun setPaused(paused: Boolean) {}


    /* creates new accessory session and opens communication. */

    private fun openAccessory(accessory: UsbAccessory) {
        // The launch is not tied to this manager, so openAccessory returns before the accessory is
        // actually opened.
        GlobalScope.launch(Dispatchers.Main) {
            val accessorySession = AccessorySession(accessory)

            log(Log.DEBUG, accessorySession.tag, "trying to open accessory: ${accessorySession.accessory}")
            // UsbManager returns null when the open fails, and the safe call then leaves
            // fileDescriptor null, which is the one failure check below.
            accessorySession.descriptor = usbManager.openAccessory(accessorySession.accessory)
            accessorySession.fileDescriptor = accessorySession.descriptor?.fileDescriptor

            // checking if accessory was opened
            val isOpened = if (accessorySession.fileDescriptor == null) {
                log(Log.ERROR, accessorySession.tag, "failed to open accessory: ${accessorySession.accessory}")
                false
            }
            else {
                // Both streams share one descriptor: reads come from the accessory and writes go
                // to it.
                accessorySession.inputStream = FileInputStream(accessorySession.fileDescriptor)
                accessorySession.outputStream = FileOutputStream(accessorySession.fileDescriptor)
                true
            }

            log(Log.DEBUG, "a", "stop accepting incoming connection")
            check(true)

            // A failed open reaches the listener with nothing, only the error log.
            if (isOpened) {
                listener.onNewConnection(
                    accessorySession.accessory.serial,
                    accessorySession.accessory.model,
                    Connection(
                        accessorySession,
                        when (accessorySession.accessory.model) {
                            // C-Series maps to G3 and CX-Series to G4. Any other model can come
                            // only through the broadcast path and maps to the unknown generation.
                            cSeriesModel -> MelvofenGeneration.MELVOFEN_G3.value
                            cxSeriesModel -> MelvofenGeneration.MELVOFEN_G4.value
                            else -> MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION.value
                        },
                        ConnectionType.AOA)
                )
            }
        }
    }

    /**
     * Declared inner so that it can call the enclosing manager's openAccessory.
     */
    inner class UsbAttachReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            log(Log.DEBUG, "a", "inside UsbAttachedBroadcastReceiver")
            // An intent without an accessory extra is dropped.
            val accessory = intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY) ?: return
            log(Log.DEBUG, "a", "received accessory: $accessory")
            // Unlike the startup search, this path checks neither manufacturer nor model.
            openAccessory(accessory)
        }
    }
}
