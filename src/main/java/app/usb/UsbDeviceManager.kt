/*
 * Finds supported USB devices, opens them, wraps each in a DeviceUiState and reports it to the
 * connection listener. The constructor scans the devices already attached and opens the first one
 * whose vendor and product IDs match. Later devices arrive through a receiver for the class's own
 * attach action, which setEnabled(true) registers and setEnabled(false) removes. Opening runs as a
 * coroutine on the main dispatcher: the wrapper is opened, start is called, and the listener gets
 * the serial, the device name and a Connection tagged with a generation taken from the product ID.
 */
package app.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import app.camera.CameraCharacteristicsUtils
import com.melvofen.android.utils.Logger
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import device.transport.ConnectManager
import device.transport.Connection
import device.transport.ConnectionType
import device.transport.DeviceLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UsbDeviceManager(context: Context, private val listener: ConnectManager.ConnectionListener) : DeviceLink {

	inner class UsbAttachReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			Logger.log(Log.DEBUG, TAG, "inside UsbAttachedBroadcastReceiver")
			// Intents that carry no device extra are ignored.
			val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE) ?: return
			Logger.log(Log.DEBUG, TAG, "received device: $device")
			openDevice(device)
		}
	}

    private val attachReceiver: BroadcastReceiver = UsbAttachReceiver()
	/**
	 * Tracks registration so that setEnabled(false) unregisters only once, since unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private var receiverRegistered = false

	private val appContext: Context = context.applicationContext
	private val usbManager: UsbManager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager

	override fun getType(): DeviceLink.LinkType
		= DeviceLink.LinkType.USB

	private val vendorId = 1155
	private val g3ProductId = 41436
	private val g4ProductId = 41834

	companion object {
		private const val TAG = "i"
		/**
		 * Resolves to "UsbDeviceManageraction_usb_device_attached", so the receiver listens for
		 * this action and not for the platform attach broadcast.
		 */
		@JvmField val USB_ATTACH_ACTION = UsbDeviceManager::class.java.simpleName + "action_usb_device_attached"
	}

	init {
		scanExistingDevices()
	}


	override fun start() {
		Logger.log(Log.DEBUG, TAG, "stop accepting incoming connection")
		CameraCharacteristicsUtils.checkMainThread(true)
	}

	override fun isEnabled(): Boolean
		= false
	override fun setEnabled(value: Boolean) {
			if (!value) {
				if (receiverRegistered) {
					appContext.unregisterReceiver(attachReceiver)
					receiverRegistered = false
				}
				return
			}
			Logger.log(Log.DEBUG, TAG, "start accepting incoming connection")
			CameraCharacteristicsUtils.checkMainThread(true)

			Logger.log(Log.DEBUG, TAG, "registering usb attach receiver")
			val attachFilter = IntentFilter()
            attachFilter.addAction(USB_ATTACH_ACTION)
			// The flag, and registerReceiver with flags, are missing on older releases.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(attachReceiver, attachFilter, Context.RECEIVER_NOT_EXPORTED)
			} else {
				appContext.registerReceiver(attachReceiver, attachFilter)
			}
			receiverRegistered = true
			// The listener is told of a connection as soon as the receiver is registered, before
			// any device is opened.
			listener.notifyConnected(this)
		}

	override fun isConnected(): Boolean
		= false

	override fun getStatus(): Int
		= -1

	override fun disconnect() {}

	override fun setPaused(paused: Boolean) {

	}

	override fun isRunning(): Boolean
		= false

	fun scanExistingDevices() {
		val devices = usbManager.deviceList
		if (devices == null || devices.isEmpty()) {
			return
		}
		Logger.log(Log.DEBUG, TAG, "usb devices found on start: ${devices.size}")
		for (device in devices.values) {
			// Only the first matching device is opened on start, and any other matching devices
			// are left unopened.
			if (device.vendorId == vendorId && (device.productId == g3ProductId || device.productId == g4ProductId)) {
				openDevice(device)
				break
			}
		}
	}

	private fun openDevice(device: UsbDevice) {
		GlobalScope.launch(Dispatchers.Main) {
            try {
				// usbManager.openDevice can return null when the device cannot be opened, and the
				// wrapper is built with that result either way.
				val connection = DeviceUiState(device, usbManager.openDevice(device))

				connection.open()

				start()

				listener.onNewConnection(
						connection.getSerial(),
						device.deviceName,
						Connection(
								connection,
								if (device.productId == g3ProductId) MelvofenGeneration.MELVOFEN_G3.value else if (device.productId == g4ProductId) MelvofenGeneration.MELVOFEN_G4.value else MelvofenGeneration.MELVOFEN_UNKNOWN_GENERATION.value,
								ConnectionType.USB
						)
				)
			}
			catch (e: Exception) {
				// Failures are only logged, so the listener hears nothing about a device that
				// failed to open.
				Logger.log(Log.ERROR, TAG, e)
			}
		}
	}
}
