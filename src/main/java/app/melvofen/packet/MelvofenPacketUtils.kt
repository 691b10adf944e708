/*
 * Decodes binary packets from a device link and applies them to a MelvofenDevice, its markers, its
 * broadcastMarker, its deviceUpdater and its command queues. The object also holds small helpers
 * for bytes, ranges, JSON and formatting. parsePacket is the entry point: it routes by packet id,
 * checks a fixed three-byte header on id-2 packets and cuts out the length-prefixed payload. It
 * then switches on the command byte. Where it sets fields itself, it usually compares with the
 * stored value first and calls notifyListeners only on a change, so a repeated identical packet
 * raises no event. Extended-state and marker-state commands go to applyExtendedState and
 * applyMarkerState, and the USB bridge command passes an inner packet to PacketHandler.
 */
package app.melvofen.packet

import android.content.Context
import android.util.TypedValue
import logging.HexFormatter
import com.melvofen.android.utils.Logger
import com.melvofen.android.swivlconnect.device.AudioMode
import com.melvofen.android.swivlconnect.device.ButtonEvent
import com.melvofen.android.swivlconnect.device.ConnectionType
import com.melvofen.android.swivlconnect.device.DectRegion
import com.melvofen.android.swivlconnect.device.DeviceCommand
import com.melvofen.android.swivlconnect.device.DeviceGeneration
import com.melvofen.android.swivlconnect.device.DeviceKind
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.swivlconnect.device.MelvofenDeviceUpdater
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import com.melvofen.android.swivlconnect.device.UsbMode
import com.melvofen.android.swivlconnect.device.UseCase
import device.events.ConfigKey
import device.events.ConnectorType
import device.events.DeviceEvent
import device.events.DeviceProperty
import device.events.LinkEvent
import device.events.MuteEventType
import device.events.TiltState
import device.protocol.Marker
import device.protocol.PacketHandler
import device.protocol.PairedDevice
import device.protocol.MelvofenCommandExecutor
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONException
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import com.microsoft.appcenter.ingestion.models.json.JSONDateUtils
import com.microsoft.appcenter.ingestion.models.properties.BooleanTypedProperty
import com.microsoft.appcenter.ingestion.models.properties.DateTimeTypedProperty
import com.microsoft.appcenter.ingestion.models.properties.DoubleTypedProperty
import com.microsoft.appcenter.ingestion.models.properties.LongTypedProperty
import com.microsoft.appcenter.ingestion.models.properties.StringTypedProperty
import com.microsoft.appcenter.ingestion.models.properties.TypedProperty
import com.microsoft.appcenter.utils.AppCenterLog
import com.microsoft.appcenter.utils.storage.SharedPreferencesManager

object MelvofenPacketUtils {
    /**
     * Writes the four bytes of value at offset to offset+3, least significant first; 0x12345678
     * becomes 78 56 34 12. There is no bounds check, so offset+3 must be inside the array or the
     * store throws ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun writeIntLE(value: Int, array: ByteArray, offset: Int) {
        array[offset + 0] = (value and 0xFF).toByte()
        array[offset + 1] = ((value shr 8) and 0xFF).toByte()
        array[offset + 2] = ((value shr 16) and 0xFF).toByte()
        array[offset + 3] = ((value shr 24) and 0xFF).toByte()
    }

    /**
     * Writes only the low 16 bits, low byte first; 0x1234 becomes 34 12, and any bits above 16 are
     * dropped. offset+1 must be inside the array.
     */
    @JvmStatic
    fun writeShortLE(value: Int, array: ByteArray, offset: Int) {
        array[offset + 0] = (value and 0xFF).toByte()
        array[offset + 1] = ((value shr 8) and 0xFF).toByte()
    }

    /**
     * Applies an extended-state payload field by field. Bytes 0 to 5 are always read, so the
     * caller must pass at least 6 bytes; parsePacket passes only payloads longer than 6. Later
     * fields are optional, and each is applied only when the payload reaches it, so a short
     * payload updates a prefix and then stops. Byte 6 is never read.
     */
    @JvmStatic
    fun applyExtendedState(device: MelvofenDevice, payload: ByteArray) {
        // Only codes 0, 5 and 6 map to a kind. Any other code yields null, which is stored and
        // reported as a change when the stored value was non-null.
        val deviceKind = when (payload[0].toInt()) {
            0 -> DeviceKind.APPLE
            5 -> DeviceKind.LAPTOP
            6 -> DeviceKind.SPECIAL
            else -> null
        }
        val audioType = device.audioConnectorType
        if (audioType !== deviceKind) {
            device.audioConnectorType = deviceKind
            device.notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.AUDIO_CONNECTOR_TYPE, device.audioConnectorType)
        }
        // While requestedAudioConnectorType is non-null, it is passed to
        // xport_audio_connector_type on every extended-state packet, whether or not the reported
        // type changed.
        if (device.requestedAudioConnectorType != null) {
            device.xport_audio_connector_type(device.requestedAudioConnectorType)
        }
        // Byte 1 is split: the low 7 bits go to versionByte and bit 7 goes to linkWireless. For
        // example, 0x85 gives versionByte 5 and linkWireless true. Only the linkWireless change is
        // reported to listeners.
        val power = payload[1].toInt() and 0x7F
        if (device.versionByte != power) {
            device.versionByte = power
        }
        val open = (payload[1].toInt() and 0x80) != 0
        if (device.linkWireless != open) {
            device.linkWireless = open
            device.notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.MICRO_USB_CONNECTOR, device.linkWireless)
        }
        // Byte 4 holds one connection bit per marker, bit i for markers[i]. 0x05 connects markers
        // 0 and 2 and disconnects the other six, so device.markers must hold at least 8 entries.
        val deviceBitfield: Int = payload[4].toInt() and 0xFF
        val markers = device.markers
        for (i in 0..7) {
            markers[i].setConnected(((1 shl i) and deviceBitfield) != 0)
        }
        // Any audio-mode code other than 0 or 1 clears the mode to null, and that counts as a
        // change.
        val audioMode: AudioMode? = when (payload[5].toInt()) {
            0 -> AudioMode.MIXING
            1 -> AudioMode.PUSH_TO_TALK
            else -> null
        }
        if (device.audioMode !== audioMode) {
            device.audioMode = audioMode
            device.notifyListeners(DeviceEvent.BASE_STATE, ConfigKey.AUDIO_MODE, device.audioMode)
        }
        if (payload.size <= 7) {
            return
        }
        // The low nibble and high nibble of byte 7 are passed in that order; 0x52 gives
        // setTiltConfig(2, 5).
        device.setTiltConfig(payload[7].toInt() and 15, (payload[7].toInt() shr 4) and 15)
        if (payload.size <= 8) {
            return
        }
        // packet_counter is overwritten on every packet that reaches byte 8, but listeners are
        // told only when it is nonzero.
        device.packet_counter = payload[8].toInt() and 255
        if (device.packet_counter > 0) {
            device.notifyListeners(
                DeviceEvent.BASE_STATISTIC,
                MuteEventType.MUTE_EVENTS,
                device.packet_counter
            )
        }
        if (payload.size <= 9) {
            return
        }
        device.setLimits((payload[9].toInt() and 1) != 0, (payload[9].toInt() and 2) != 0)
        if (payload.size <= 10) {
            return
        }
        device.setPaused((payload[10].toInt() and 1) != 0)
        if (payload.size <= 14) {
            return
        }

        // Bytes 11 to 14 form a little-endian 32-bit counter; the bytes 05 00 00 00 give 5.
        val rawSeq = (payload[11].toInt() and 0xFF) or
                ((payload[12].toInt() and 0xFF) shl 8) or
                ((payload[13].toInt() and 0xFF) shl 16) or
                ((payload[14].toInt() and 0xFF) shl 24)
        // Listeners receive [new total, increase]. The increase is reported as 0 when it is
        // negative or equals the new total, which happens when the stored int_done was 0. For
        // example, 10 then 15 reports [15, 5], while 0 then 15 reports [15, 0].
        if (rawSeq != device.int_done) {
            val diff = rawSeq - device.int_done
            device.int_done = rawSeq
            device.notifyListeners(
                DeviceEvent.BASE_STATISTIC, MuteEventType.MUTE_EVENTS_SUMMARY,
                intArrayOf(
                    device.int_done,
                    if (diff >= 0 && diff != rawSeq) diff else 0
                )
            )
        }
    }

    /**
     * Reads a marker-state payload with the marker index in byte 0. Byte 1 is the battery level,
     * bytes 2 and 3 are the firmware version, and bit 7 of byte 4 selects boot mode. parsePacket
     * calls this only for payloads longer than 6 bytes, which covers the reads of bytes 0 to 6.
     * marker.activate() runs on both paths, after the fields are set.
     */
    @JvmStatic
    fun applyMarkerState(device: MelvofenDevice, marker: Marker, data: ByteArray) {
        marker.setBattery(data[1].toInt())
        marker.setBootMode((data[4].toInt() and 128) != 0)
        // Indexes DeviceGeneration by the base device's generation value, so that value must be a
        // valid position in DeviceGeneration.values().
        marker.status = DeviceGeneration.values()[device.generation.value]
        // In boot mode, byte 4 is split into a state (low nibble) and a result (bits 4 to 6). 0xA3
        // gives state 3 and result 2, and bytes 5 and 6 are passed unsigned.
        if (marker.bootMode) {
            val marker2FirmwareVersion = ByteArray(2)
            System.arraycopy(data, 2, marker2FirmwareVersion, 0, 2)
            marker.setFirmwareVersion(marker2FirmwareVersion)
            marker.onBootloaderState(
                data[4].toInt() and 15,
                (data[4].toInt() and 112) shr 4,
                data[5].toInt() and 255,
                data[6].toInt() and 255
            )
        } else {
            val marker2FirmwareVersion = ByteArray(2)
            System.arraycopy(data, 2, marker2FirmwareVersion, 0, 2)
            marker.setFirmwareVersion(marker2FirmwareVersion)
            // Byte 5 is a bitmask of button events, and set bit i raises ButtonEvent.values()[i +
            // 4]. Bit 7 therefore needs ButtonEvent to hold at least 12 constants. A mask of 0x03
            // raises the events at positions 4 and 5, one notification each.
            val buttonEvent = data[5].toInt() and 255
            if (buttonEvent != 0) {
                val buttonEvents = ButtonEvent.values()
                for (i2 in 0..7) {
                    if (((1 shl i2) and buttonEvent) != 0) {
                        marker.device.notifyListeners(
                            DeviceEvent.MARKER_BUTTON_EVENT,
                            marker,
                            buttonEvents[i2 + 4]
                        )
                    }
                }
            }
            // The low 5 bits of byte 6 are shifted up by one, so 0x03 becomes 6 (bits 1 and 2).
            // Bit 0 of the stored buttonState is never set here.
            val buttonState = (data[6].toInt() and 31) shl 1
            if (marker.buttonState != buttonState) {
                marker.buttonState = buttonState
                marker.device.notifyListeners(DeviceEvent.MARKER_BUTTON_STATE, marker, buttonState)
            }
            // Volume is taken only when an eighth byte is present.
            if (data.size > 7) {
                marker.setVolume(data[7].toInt())
            }
        }
        marker.activate()
    }

    /**
     * Returns a progression with the same first and last bounds that steps by the given amount in
     * the receiver's direction. (10 downTo 1).stepPositive(2) builds fromClosedRange(10, 1, -2),
     * giving 10, 8, 6, 4, 2. A step of zero or less throws before anything is built.
     */
    @JvmStatic
    fun IntProgression.stepPositive(step: Int): IntProgression {
        val isPositive = step > 0
        if (!isPositive) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        }
        return IntProgression.fromClosedRange(this.first, this.last, if (this.step <= 0) -step else step)
    }

    /**
     * Copies only the first entry returned by the entry iterator into an immutable singleton map,
     * so extra entries are dropped. An empty map throws NoSuchElementException from next().
     */
    @JvmStatic
    fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> {
        return Collections.singletonMap(
            this.entries.iterator().next().key,
            this.entries.iterator().next().value
        )
    }

    @JvmStatic
    infix fun Int.rangeUntil(endExclusive: Int): IntRange {
        // endExclusive - 1 would wrap to Int.MAX_VALUE, so this case returns IntRange.EMPTY. 3
        // rangeUntil 7 gives IntRange(3, 6).
        if (endExclusive <= Int.MIN_VALUE) {
            return IntRange.EMPTY
        }
        return IntRange(this, endExclusive - 1)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun TypedProperty.toJsonValue(): Any {
        // Null keys and null values throw. "baseData" is always rejected, "baseType" unless the
        // receiver is StringTypedProperty, and any key starting "baseType." always.
        val key = name ?: throw IllegalArgumentException("Property key cannot be null.")
        if (key == "baseType" && this !is StringTypedProperty) {
            throw IllegalArgumentException("baseType must be a string.")
        }
        if (key.startsWith("baseType.")) {
            throw IllegalArgumentException("baseType must be a string.")
        }
        if (key == "baseData") {
            throw IllegalArgumentException("baseData must be an object.")
        }
        // Strings, longs, doubles and booleans are returned as they are. Date-times become their
        // string form through JSONDateUtils, and any other subclass throws with its type named.
        val value: Any? = when (this) {
            is StringTypedProperty -> value
            is LongTypedProperty -> value
            is DoubleTypedProperty -> value
            is DateTimeTypedProperty -> JSONDateUtils.toString(value)
            is BooleanTypedProperty -> value
            else -> throw IllegalArgumentException("Unsupported property type: " + type)
        }
        return value ?: throw IllegalArgumentException("Value of property with key '$key' cannot be null.")
    }

    /**
     * Returns the receiver when it is between 2 and 36 inclusive, the radix range of Java's
     * number-to-text conversions; 16 passes and 37 throws.
     */
    @JvmStatic
    fun Int.checkRadix(): Int {
        if (2 > this || 36 < this) {
            throw IllegalArgumentException("radix $this was not in valid range ${IntRange(2, 36)}")
        }
        return this
    }

    /**
     * Removes nested objects that are empty, or that become empty after their own pass, depth
     * first. It returns true when this object ends with no keys, and a parent uses that result to
     * drop it. {"a":{"b":{}},"c":1} loses "a" and returns false. Arrays and other values are never
     * entered and always keep their keys.
     */
    @JvmStatic
    fun JSONObject.removeEmptyObjects(): Boolean {
        val itr = keys()
        while (itr.hasNext()) {
            val value = optJSONObject(itr.next())
            // The recursive call runs before removal, so a child is dropped only after its own
            // empty children are gone. Deletion goes through the keys() iterator's remove.
            if (value != null && value.removeEmptyObjects()) {
                itr.remove()
            }
        }
        return length() == 0
    }

    /**
     * Returns the smaller of this value and the specified value.
     */
    @JvmStatic
    fun minOf(a: Long, b: Long): Long {
        // When the two values are equal, a is returned.
        return if (a > b) b else a
    }

    @JvmStatic
    fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
        // A reversed range throws even when the value lies between the bounds. Otherwise the value
        // is clamped: 15 in 0..10 gives 10, and -3 gives 0.
        if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (this < minimumValue) return minimumValue
        return if (this > maximumValue) maximumValue else this
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
        // The same reference, including two nulls, is equal. A null sorts before any non-null
        // value.
        if (a === b) return 0
        if (a == null) return -1
        if (b == null) return 1
        // The unchecked cast lets compareTo accept b. Values whose types cannot compare to each
        // other throw ClassCastException at run time.
        return (a as Comparable<Any>).compareTo(b)
    }

    /**
     * Sets bit bitSpec of value when newBit is true and clears it when false. withBit(3, true, 1)
     * gives 9, and withBit(0, false, 9) gives 8.
     */
    @JvmStatic
    fun withBit(bitSpec: Int, newBit: Boolean, value: Int) = if (newBit) (1 shl bitSpec).or(value)
    else (1 shl bitSpec).inv() and value

    /**
     * Counts down by 1 from a to b inclusive; downTo(3, 1) gives 3, 2, 1, and a below b gives an
     * empty progression.
     */
    @JvmStatic
    fun downTo(a: Int, b: Int): IntProgression {
        return IntProgression.fromClosedRange(a, b, -1)
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero instead of
     * rounding; 10 dp at density 2.625 is 26.25 and returns 26.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        return px.toInt()
    }

    /**
     * With ignoreCase, it compares the upper-case forms first, then the lower-case forms of those
     * upper-case forms, so it also matches characters whose upper-case forms differ but whose
     * lower-case forms agree.
     */
    @JvmStatic
    fun Char.equals(other: Char, ignoreCase: Boolean): Boolean {
        if (this == other) return true
        if (!ignoreCase) return false

        val thisUpper = Character.toUpperCase(this)
        val otherUpper = Character.toUpperCase(other)

        return thisUpper == otherUpper || Character.toLowerCase(thisUpper) == Character.toLowerCase(otherUpper)
    }

    @JvmStatic
    fun Any.simpleClassName(): String {
        return this::class.java.simpleName
    }

    /**
     * Hex text of System.identityHashCode, which ignores any overridden hashCode. Distinct objects
     * may still share a value.
     */
    @JvmStatic
    fun Any.hexIdentity(): String {
        return Integer.toHexString(System.identityHashCode(this))
    }

    /**
     * Returns the stored install id. When nothing parses as a UUID, it logs an error, creates a
     * random UUID and saves it, so later calls return that same id.
     */
    @JvmStatic
    fun getInstallId(): UUID {
        val installIdString = SharedPreferencesManager.getString("installId", "")
        var installId: UUID
        try {
            installId = UUID.fromString(installIdString)
        } catch (e: Exception) {
            AppCenterLog.error("AppCenter", "Unable to get installID from Shared Preferences")
            installId = UUID.randomUUID()
            SharedPreferencesManager.putString("installId", installId.toString())
        }
        return installId
    }

    /**
     * Reads four bytes starting at offset as an unsigned-byte little-endian Int; 01 02 00 00 gives
     * 513. When the top byte is 0x80 or above, the result is negative.
     */
    @JvmStatic
    fun readIntLE(array: ByteArray, offset: Int): Int {
        val b0 = array[offset + 0].toInt() and 0xFF
        val b1 = (array[offset + 1].toInt() and 0xFF) shl 8
        val b2 = (array[offset + 2].toInt() and 0xFF) shl 16
        val b3 = (array[offset + 3].toInt() and 0xFF) shl 24
        return b0 or b1 or b2 or b3
    }

    /**
     * Reads two bytes little-endian and always returns 0..65535; FF 01 gives 511.
     */
    @JvmStatic
    fun readShortLE(array: ByteArray, offset: Int): Int {
        val b0 = array[offset + 0].toInt() and 0xFF
        val b1 = (array[offset + 1].toInt() and 0xFF) shl 8
        return (b0 or b1)
    }

    /**
     * Builds a fixed US-locale pattern by joining the date part and the time part with a space;
     * (2, 3) gives "MMM d, yyyy h:mm a". Styles 0 and 1 share the same time pattern, and any style
     * outside 0..3 throws.
     */
    @JvmStatic
    fun getDateTimeFormat(dateStyle: Int, timeStyle: Int): DateFormat {
        val dateFormat: String = when (dateStyle) {
            0 -> "EEEE, MMMM d, yyyy" // 0 = DateFormat.FULL
            1 -> "MMMM d, yyyy" // 1 = DateFormat.LONG
            2 -> "MMM d, yyyy" // 2 = DateFormat.MEDIUM
            3 -> "M/d/yy" // 3 = DateFormat.SHORT
            else -> throw IllegalArgumentException("Unknown DateFormat style: $dateStyle")
        }
        val timeFormat: String = when (timeStyle) {
            0 -> "h:mm:ss a z" // 0 = DateFormat.FULL
            1 -> "h:mm:ss a z" // 1 = DateFormat.LONG
            2 -> "h:mm:ss a" // 2 = DateFormat.MEDIUM
            3 -> "h:mm a" // 3 = DateFormat.SHORT
            else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
        }
        return SimpleDateFormat("$dateFormat $timeFormat", Locale.US)
    }

    /**
     * isSpaceChar also counts Unicode space separators such as the no-break space, which
     * isWhitespace rejects.
     */
    @JvmStatic
    fun Char.isBlankChar() = Character.isWhitespace(this) || Character.isSpaceChar(this)

    /**
     * Uses Kotlin's default lazy mode, which is synchronized, so the initializer runs at most once
     * across threads.
     */
    @JvmStatic
    fun <T> lazyValue(initializer: () -> T): Lazy<T> {
        return lazy(initializer)
    }

    @JvmStatic
    fun Int.isOneOrTwo(): Boolean = this == 1 || this == 2

    /**
     * Shifts a negative remainder into 0 until y for positive y; floorMod(-7, 3) is -1 + 3 = 2. A
     * y of 0 throws ArithmeticException.
     */
    @JvmStatic
    fun floorMod(x: Int, y: Int): Int {
        val r = x % y
        return if (r < 0) r + y else r
    }

    /**
     * Computes a hash table capacity that holds expectedSize entries at load factor 0.75. 10 gives
     * 10 / 0.75 + 1 = 14.33, truncated to 14, and 2 gives 3. Negative input is returned unchanged,
     * and sizes of 1073741824 or more give Int.MAX_VALUE.
     */
    @JvmStatic
    fun hashCapacity(expectedSize: Int) = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < 1073741824 -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }


    /**
     * Dispatches one packet by id. Ids 1 and 2 change device state, and ids 3, 4, 5 and unknown
     * ids are only logged. The early returns inside the command branches leave the whole method,
     * so nothing runs after a failed length check.
     */
    @JvmStatic
    fun parsePacket(device: MelvofenDevice, packetId: Int, packetData: ByteArray) {
        if (packetId == 1) {
            //a debug message
            var msg = 0
            // Bytes are signed, so both control bytes (31 or below) and bytes of 0x80 and above
            // end the text. [0x48, 0x69, 0x0A] gives "Hi".
            while (msg < packetData.size && packetData[msg] > 31) {
                msg++
            }
            val msgS = String(packetData, 0, msg)
            device.notifyListeners(DeviceEvent.BASE_DEBUG_MSG, msgS, null)
        } else if (packetId == 2)  //some kind of MELVOFEN data packet
        {
            // Only id-2 packets whose first three bytes match these values are decoded; others are
            // dropped silently. The size check only guarantees that byte 4 exists, and the payload
            // bound is checked next.
            if (packetData.size > 4 && (packetData[0].toInt() and 0xff) == 0xFE
                && (packetData[1].toInt() and 0xff) == 1
                && (packetData[2].toInt() and 0xff) == 0x80
            )  //it was meant for us
            {

                // length is a signed Byte, so a declared length of 0x80 or more is negative and
                // the packet is dropped. For FE 01 80 02 03 a b c, command 2 gets data [a, b, c].
                val length = packetData[4]
                if (length < 0 || 5 + length > packetData.size) return
                val data = ByteArray(length.toInt())
                System.arraycopy(packetData, 5, data, 0, length.toInt())

                val command = packetData[3].toInt() and 0xff
                when (command) {
                    //Firmware version response
                    0x01 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_FIRMWARE_INFO")
                        if (length < 11) return
                        // Bit 0x20 of data[3] means boot mode, and a clear bit 0x10 means no
                        // pending update. With the update bit set outside boot mode, neither
                        // version is stored, but boot mode and activation still run.
                        val inBootmode = (data[3].toInt() and 0x20) != 0
                        val noPendingUpdates = (data[3].toInt() and 0x10) == 0
                        // Only the first three payload bytes are copied into both arrays, so the
                        // last three bytes of the 6-byte numeric version stay zero.
                        val version = ByteArray(6)
                        val blversion = ByteArray(3)

                        System.arraycopy(data, 0, version, 0, 3)

                        System.arraycopy(data, 0, blversion, 0, 3)

                        // data[10] is the length of the version text that starts at data[11]. A
                        // declared length that runs past the payload drops the packet.
                        val fwVersionString_noUpdate = ByteArray(data[10].toInt() and 0xFF)
                        if (11 + fwVersionString_noUpdate.size > data.size) return
                        System.arraycopy(data, 11, fwVersionString_noUpdate, 0, fwVersionString_noUpdate.size)

                        if (!inBootmode && noPendingUpdates) {
                            device.setFwVersionNumeric(version)
                            device.setFwVersionString(String(fwVersionString_noUpdate))
                        } else if (inBootmode) {
                            device.updatePending = true
                            device.setBootloaderFwVersionNumeric(blversion)
                            device.setBootloaderFwVersionString(String(fwVersionString_noUpdate))
                        }

                        device.setBootMode(inBootmode)
                        if (!device.active)
                            device.onActivated()

                    }
                    0x02 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_POWER_STATE")
                        if (length < 3) return
                        device.setBatteryLevel(data[0].toInt())
                        device.setPowerAdapter((data[2].toInt() and 0x1) == 0x1)
                    }
                    0x03 ->  //Motion State
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MOTION_STATE")
                        if (length < 2) return

                        // Low nibble then high nibble of data[0], the same split as in
                        // applyExtendedState; 0x52 gives (2, 5).
                        device.setTiltConfig(
                            data[0].toInt() and 0x0f,
                            (data[0].toInt() shr 4) and 0x0f
                        )

                        // data[1] packs six flags: 0x01 IR tracking, 0x02 auto tilt, 0x04 paused,
                        // 0x08 and 0x10 the two limits, and 0x20 latchedFlag, which is reported
                        // under IR_FREQUENCY.
                        device.setIrTracking((data[1].toInt() and 0x01) != 0)
                        device.setAutoTilt((data[1].toInt() and 0x02) != 0)
                        device.setPaused((data[1].toInt() and 0x04) != 0)
                        device.setLimits(
                            (data[1].toInt() and 0x08) != 0,
                            (data[1].toInt() and 0x10) != 0
                        )


                        val d = (data[1].toInt() and 0x20) != 0
                        if (device.latchedFlag != d) {
                            device.latchedFlag = d
                            device.notifyListeners(
                                DeviceEvent.BASE_STATE,
                                ConfigKey.IR_FREQUENCY,
                                device.latchedFlag
                            )
                        }

                        // updatePending is set on every motion-state packet, whatever the flags
                        // were.
                        device.updatePending = true
                    }
                    0x04 ->  //paired Markers
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_PAIRED_MARKERS")
                        if (length < 3) return
                        val regb = data[0].toInt() and 0xFF

                        // A region code with no matching DectRegion leaves the stored region
                        // unchanged, and the marker records are still read.
                        if (regb >= 0 && regb < DectRegion.values().size) {
                            val reg: DectRegion = DectRegion.values()[regb]
                            if (device.configState != reg) {
                                device.configState = reg
                                device.notifyListeners(
                                    DeviceEvent.BASE_DECT_REGION,
                                    device.configState,
                                    null
                                )
                            }
                        }

                        // data[1] is the id length per record and data[2] the record count. Each
                        // record takes 1 index byte plus the id bytes, and records start at offset
                        // 3. With an id length of 5, record i starts at i * 6 + 3, so at 3, 9, 15.
                        val ipuiIndex = data[1].toInt() and 0xFF
                        val pairedCount = data[2].toInt() and 0xFF
                        val ipuip = ipuiIndex + 1
                        var i = 0
                        while (i < pairedCount) {
                            val markerPaired = ByteArray(ipuiIndex)
                            val ipuid: Int = (i * ipuip) + 3
                            // Parsing stops at the first record that would run past the payload,
                            // while a record with an invalid marker index is skipped and the loop
                            // goes on.
                            if (ipuid + ipuip > data.size) break
                            val markerId = data[ipuid].toInt()
                            if (!MelvofenDevice.isValidMarkerIndex(markerId)) {
                                i++
                                continue
                            }
                            System.arraycopy(data, ipuid + 1, markerPaired, 0, ipuiIndex)
                            val marker: Marker = device.markers[markerId]
                            // The id bytes are stored as the marker's name in compact hex, and
                            // listeners hear of it only when that text changes.
                            val markerPairedStr = HexFormatter.toCompactString(markerPaired)
                            if (marker.name != markerPairedStr) {
                                marker.name = markerPairedStr
                                marker.device.notifyListeners(
                                    DeviceEvent.MARKER_IPUI,
                                    marker,
                                    marker.name
                                )
                            }
                            i++
                        }
                    }

                    0x06 ->  //active Markers
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_ACTIVE_MARKERS")
                        if (length < 2) return
                        // data[0] is the count and data[1] the primary marker; the active indices
                        // start at data[2]. [2, 0, 1, 3] connects markers 1 and 3, disconnects the
                        // other six and sets primary marker 0.
                        val countM = data[0].toInt()
                        val indexAM = BooleanArray(8)

                        // countM is signed, so a count byte of 0x80 or more gives no iterations
                        // and disconnects every marker.
                        for (i in 0 until countM) {
                            if (i + 2 >= data.size) break
                            val index = data[i + 2].toInt()
                            if (MelvofenDevice.isValidMarkerIndex(index)) indexAM[index] = true
                        }
                        for (i in 0 until 8) device.markers[i].setConnected(
                            indexAM[i]
                        )

                        device.setPrimaryMarker(data[1].toInt())
                    }
                    0x07 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_BUTON_EVENTS")
                        if (length < 3) return
                        // data[1] low nibble is the marker index. In data[2], the low nibble is
                        // the button id, 0x10 the pressed state, 0x20 the 1 Hz flag and 0x40 the 5
                        // Hz flag. 0x13 gives button 3 pressed, which sets bit 3, value 8, in the
                        // stored button state.
                        val index = (data[1].toInt()) and 0x0F

                        if (MelvofenDevice.isValidMarkerIndex(index)) {
                            val buttonTemp = (data[2].toInt()) and 0xFF
                            val buttonId: Int = (buttonTemp) and 0x0F
                            val button_flag_1Hz = ((buttonTemp) and 0x20) != 0
                            val button_flag_5Hz = ((buttonTemp) and 0x40) != 0
                            val buttonState = ((buttonTemp) and 0x10) != 0

                            val makerbutton: Int = withBit(
                                buttonId,
                                buttonState,
                                device.markers[index].buttonState
                            )

                            // onButtonEvent runs before the updated bitmask is stored on the
                            // marker.
                            device.markers[index].onButtonEvent(
                                buttonId,
                                button_flag_1Hz,
                                button_flag_5Hz
                            )
                            //set on marker the togglebuttons
                            device.markers[index].setButtonState(makerbutton)
                        }

                    }
                    0x08 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_STATE")
                        // A state packet of 8 bytes or fewer is ignored without any change.
                        // Otherwise boot mode is cleared, battery comes from data[3], tracking and
                        // auto tilt from bits 0x02 and 0x08 of data[5], and two bits of data[8].
                        if (length > 8) {
                            device.setBootMode(false)
                            device.setBatteryLevel(data[3].toInt())
                            device.setIrTracking(((data[5].toInt()) and 0x02) != 0)
                            device.setAutoTilt(((data[5].toInt()) and 0x08) != 0)
                            // Bit 0 of data[8] is kept in batteryCharging and reported as the
                            // AUDIO_JACK connector, and bit 0x04 goes to setPowerAdapter.
                            val audioJack: Boolean = (data[8].toInt() and 0x01) != 0
                            if (device.batteryCharging != audioJack) {
                                device.batteryCharging = audioJack
                                device.notifyListeners(
                                    DeviceEvent.BASE_JACK,
                                    ConnectorType.AUDIO_JACK,
                                    device.batteryCharging
                                )
                            }
                            device.setPowerAdapter((data[8].toInt() and 0x04) != 0)

                            device.updatePending = true
                        }
                    }
                    0x09 ->  //audio channel states
                    {
                        Logger.log(
                            3,
                            "MelvofenPacketParser",
                            "Received: ICMD_MELVOFEN_AUDIO_CHANNELS: " + HexFormatter.format(
                                data
                            )
                        )
                        // Every payload byte becomes one unsigned mapping entry. There is no
                        // minimum length, so an empty payload sets an empty mapping.
                        val mapping = IntArray(length.toInt())
                        for (b in 0 until length) mapping[b] = data[b].toInt() and 0xFF
                        device.setAudioChannelMapping(mapping)
                    }
                    0x0a ->  // extended state
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_EXTENDED_STATE")
                        // Only the first 7 bytes are required here; applyExtendedState reads the
                        // optional fields after them only when they are present.
                        if (length > 6) {
                            applyExtendedState(device, data)
                        }
                    }
                    0x0b ->  //marker state
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_STATE")
                        // The marker index in data[0] must be 0..7, and at least one of data[1] to
                        // data[3] must be nonzero, or the packet is ignored.
                        if (length > 6 && data[0] >= 0 && data[0] < 8 && (data[1].toInt() or data[2].toInt() or data[3].toInt()) != 0) {
                            val marker: Marker = device.markers[data[0].toInt()]
                            applyMarkerState(device, marker, data)
                        }
                    }
                    0x0c ->   //marker wire state
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_WIRE_STATE")
                        if (length < 8) return
                        // Bit 7 of data[0] gives broadcastMarker's connection. When it is clear,
                        // the rest of the payload is ignored and the marker is not activated.
                        device.broadcastMarker.setConnected((data[0].toInt() and 0x80) != 0)
                        if (device.broadcastMarker.connected) {
                            // The low 3 bits of data[0] index DectRegion. A value past the enum's
                            // size leaves the session unchanged.
                            val rc: Int = data[0].toInt() and 0x07
                            if (rc >= 0 && rc < DectRegion.values().size) {

                                val r: DectRegion = DectRegion.values()[rc]
                                if (device.broadcastMarker.session !== r) {
                                    device.broadcastMarker.session = r
                                    device.broadcastMarker.device.notifyListeners(
                                        DeviceEvent.MARKER_DECT_REGION,
                                        device.broadcastMarker,
                                        device.broadcastMarker.session
                                    )
                                }
                            }

                            device.broadcastMarker.setBattery(data[1].toInt())
                            device.broadcastMarker.setBootMode((data[4].toInt() and 0x80) != 0)
                            if (device.broadcastMarker.bootMode) {
                                val state = data[4].toInt() and 0x0F
                                val result = (data[4].toInt() and 0x70) shr 4
                                device.broadcastMarker.onBootloaderState(
                                    state,
                                    result,
                                    data[5].toInt() and 255,
                                    data[6].toInt() and 255
                                )
                                // Gen4 is chosen only when a ninth byte exists and bits 3 to 5 of
                                // data[8] equal 4. 0x20 shifts right by 3 to 4 and gives Gen4, and
                                // every other case gives Gen3.
                                device.broadcastMarker.status = if (length > 8 && (data[8].toInt() shr 3 and 7) == 4) DeviceGeneration.Gen4 else DeviceGeneration.Gen3
                                // The firmware version is taken only in bootloader state 2. Gen4
                                // takes data[2] then data[3], and Gen3 takes data[6] then data[5],
                                // in reverse order.
                                if (state == 2) {
                                    val fw = ByteArray(2)
                                    if (device.broadcastMarker.status === DeviceGeneration.Gen4) {
                                        fw[0] = data[2]
                                        fw[1] = data[3]
                                    } else {
                                        fw[0] = data[6]
                                        fw[1] = data[5]
                                    }
                                    device.broadcastMarker.setFirmwareVersion(fw)
                                }
                            }
                            device.broadcastMarker.setColor(data[7].toInt())
                            device.broadcastMarker.activate()
                        }
                    }
                    0x0e ->  //The audio channel to marker mapping
                    {
                        Logger.log(
                            3,
                            "MelvofenPacketParser",
                            "Received: ICMD_MELVOFEN_AUDIO_MIX_MARKERS: " + HexFormatter.format(
                                data
                            )
                        )
                        if (length < 1) return
                        // The low nibble of data[0] is the channel count, and that many bytes must
                        // follow it. [2, 4, 5] gives channels [4, 5]. A count not below length
                        // drops the packet.
                        val markersActive = data[0].toInt() and 0x0F
                        if (markersActive >= length) return
                        var changed = false
                        // A new count replaces the array and always counts as a change, even when
                        // the values then read match the old ones.
                        if (markersActive != device.markerChannels.size) {
                            device.markerChannels = IntArray(markersActive)
                            changed = true
                        }
                        for (i in device.markerChannels.indices) {
                            val v = data[i + 1].toInt() and 0xFF
                            if (device.markerChannels[i] != v) changed = true
                            device.markerChannels[i] = v
                        }
                        if (changed) {
                            device.notifyListeners(
                                DeviceEvent.AUDIO_MIX_MARKERS_UPDATE,
                                null,
                                null
                            )
                        }

                        // The existing audioChannelMap is passed again after every mix packet,
                        // whether or not the marker channels changed.
                        device.setAudioChannelMapping(device.audioChannelMap)
                    }
                    0x0f -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_DECTS_FW_STATE")
                        if (length < 1) return
                        // data[0] selects the update phase. Codes other than 0 to 3 do nothing,
                        // and phase 2 with 6 bytes or fewer is ignored.
                        when (data[0].toInt() and 0xFF) {
                            0 -> {
                                if (length < 7) return
                                // Each three-byte version is read in reverse order: header from
                                // bytes 3, 2, 1 and image from bytes 6, 5, 4.
                                val header = byteArrayOf(data[3], data[2], data[1])
                                val image = byteArrayOf(data[6], data[5], data[4])

                                // A triple of 0xFF bytes, -1 when signed, is never stored or
                                // reported for header or image. Phase 0 is still passed to
                                // onDectUpdateState in that case.
                                val default = byteArrayOf(-1, -1, -1)

                                if (!device.dectHeader
                                        .contentEquals(header) && !default.contentEquals(header)
                                ) {
                                    device.dectHeader = header
                                    device.notifyListeners(
                                        DeviceEvent.BASE_DECT_FW_VERSION,
                                        0,
                                        device.dectHeader
                                    )
                                }
                                if (!device.dectImage
                                        .contentEquals(image) && !default.contentEquals(image)
                                ) {
                                    device.dectImage = image
                                    device.notifyListeners(
                                        DeviceEvent.BASE_DECT_FW_VERSION,
                                        1,
                                        device.dectImage
                                    )
                                }
                                device.onDectUpdateState(0, 0, 0)
                            }

                            1 -> device.onDectUpdateState(1, 0, 0)
                            // Phase 2 passes a 16-bit value from bytes 1 and 2 and a 32-bit value
                            // from bytes 3 to 6, both little-endian.
                            2 -> if (length > 6) device.onDectUpdateState(
                                2,
                                readShortLE(data, 1),
                                readIntLE(data, 3)
                            )

                            3 -> device.onDectUpdateState(3, 0, 0)
                        }
                    }
                    0x10 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_AUDIO_STATE")
                        if (length < 4) return
                        // The use case is CLASSROOM only when the whole byte is zero. 0x80 sets
                        // AOA support and gives REMOTE_AUDIO, and so does any other nonzero value.
                        val audioState = data[3].toInt() and 0xFF
                        val useCase = if (audioState == 0) UseCase.CLASSROOM else UseCase.REMOTE_AUDIO
                        device.setAoaProtocolSupported((audioState and 0x80) != 0)
                        device.setSpecialAudioMode(useCase)
                    }
                    0x11 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_USB_A_STATE")
                        if (length < 2) return
                        // Flag bits of data[0]: 0x01, 0x04 speakers, 0x10 device mode supported,
                        // 0x20 device mode, 0x40 device mode connected, and 0x80 link permitted.
                        val flag = data[0].toInt() and 255
                        val supported = (flag and 1) != 0
                        val delts = (flag and 4) != 0
                        val usbDeviceModeSupported = (flag and 16) != 0
                        val usbDeviceMode = (flag and 32) != 0
                        val usbDeviceModeConnected = (flag and 64) != 0

                        // 0x21 gives AUTO_SWITCH_MODE, 0x20 alone gives DEVICE_MODE, and any value
                        // without 0x20 gives HOST_MODE.
                        val usbDeviceMode1 = if (supported && usbDeviceMode) UsbMode.AUTO_SWITCH_MODE else if (usbDeviceMode) UsbMode.DEVICE_MODE else UsbMode.HOST_MODE
                        device.setUsbSpeakersConnected(delts)
                        device.setUsbDeviceModeSupported(usbDeviceModeSupported)
                        device.setUsbMode(usbDeviceMode1)
                        device.setUsbDeviceModeConnected(usbDeviceModeConnected)

                        //is Link Connected
                        val isLinkPermitted = (flag and 128) != 0
                        val linkTypeEnum = (data[1].toInt() and 0xFF) == 0x3

                        // The link counts as connected only when bit 0x80 is set and data[1] is
                        // exactly 3.
                        device.setLinkConnected(isLinkPermitted && linkTypeEnum)
                    }
                    // This command is accepted and ignored, without a log line.
                    0x12 -> {
                    }
                    0x14 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_PAIRED_DEVICES")
                        if (length < 2) return
                        // data[0] is the record stride and data[1] the count. Record n has its id
                        // at n * stride + 2 and its type in the low 3 bits at n * stride + 8. With
                        // stride 8, record 1 reads its id at 10 and its type at 16.
                        val itemLength = data[0].toInt() and 255
                        val count = data[1].toInt() and 255

                        val list = ArrayList<PairedDevice>()
                        for (n in 0 until count) {
                            if (n * itemLength + 8 >= data.size) break
                            val deviceId = data[n * itemLength + 2]
                            val deviceType = data[n * itemLength + 8].toInt() and 0x07
                            // A type of 2 is a link and every other type a marker.
                            if (deviceType == 2) {
                                list.add(PairedDevice(deviceId.toInt(), ConnectionType.link))
                            } else {
                                list.add(PairedDevice(deviceId.toInt(), ConnectionType.marker))
                            }
                        }

                        // The decoded list replaces pendingCommands. Command 0x2a later looks for
                        // link entries there.
                        device.pendingCommands.clear()
                        device.pendingCommands.addAll(list)
                    }
                    0x15 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_INFO")
                        // Marker info must be exactly 6 bytes: index, two firmware bytes, data[3],
                        // which is not read, generation bits and color.
                        if (length.toInt() != 6) return
                        val index = data[0]
                        if (!MelvofenDevice.isValidMarkerIndex(index.toInt())) return
                        // The marker is Gen4 when the low 3 bits of data[4] equal 4. Otherwise the
                        // base's generation decides: below MELVOFEN_G3 gives Gen2, and anything
                        // else gives Gen3.
                        val status = when {
                            (data[4].toInt() and 7) == 4 -> DeviceGeneration.Gen4
                            device.generation.value < MelvofenGeneration.MELVOFEN_G3.value -> DeviceGeneration.Gen2
                            else -> DeviceGeneration.Gen3
                        }
                        val fw = ByteArray(2)
                        System.arraycopy(data, 1, fw, 0, 2)
                        val m = device.markers[index.toInt()]
                        // Boot mode is cleared before status, firmware and color are set and the
                        // marker is activated.
                        m.setBootMode(false)

                        m.setStatus(status)
                        m.setFirmwareVersion(fw)
                        m.setColor(data[5].toInt())
                        m.activate()
                    }
                    0x16 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_POWER_STATE")
                        if (length < 3) return
                        val index = data[0]
                        if (MelvofenDevice.isValidMarkerIndex(index.toInt())) {
                            device.markers[index.toInt()].setBattery(data[1].toInt())
                            device.markers[index.toInt()].setCharging((data[2].toInt() and 1) == 1)
                        }
                    }
                    0x17 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_AUDIO_STATE")
                        if (length < 5) return
                        val index = data[0]
                        if (MelvofenDevice.isValidMarkerIndex(index.toInt())) {
                            // signalOffset and retryCount are written only when they differ.
                            // Volume and external mic are always passed to their setters.
                            if (device.markers[index.toInt()].signalOffset != data[1].toInt()) {
                                device.markers[index.toInt()].signalOffset = data[1].toInt()
                            }
                            if (device.markers[index.toInt()].retryCount != data[2].toInt()) {
                                device.markers[index.toInt()].retryCount = data[2].toInt()
                            }

                            device.markers[index.toInt()].setVolume(data[3].toInt())
                            device.markers[index.toInt()].setExternalMic((data[4].toInt() and 1) == 1)
                        }
                    }
                    0x19 -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MARKER_DECT_FW_STATE")
                        if (length < 1) return
                        // This has the same phase layout as command 0x0f but for the marker
                        // firmware. Only one reversed three-byte version is read in phase 0, and a
                        // triple of 0xFF bytes is not stored.
                        when (data[0].toInt() and 255) {
                            0 -> {
                                if (length < 4) return
                                val fw = byteArrayOf(data[3], data[2], data[1])
                                if (!device.dectBuffer
                                        .contentEquals(fw) && !byteArrayOf(255.toByte(), 255.toByte(), 255.toByte()).contentEquals(fw)) {
                                    device.dectBuffer = fw
                                    device.notifyListeners(
                                        DeviceEvent.MARKER_DECT_FW_VERSION,
                                        0,
                                        device.dectBuffer
                                    )
                                }
                                device.onMarkerUpdateState(0, 0, 0)
                            }

                            1 -> device.onMarkerUpdateState(1, 0, 0)
                            2 -> if (length > 6) device.onMarkerUpdateState(
                                2,
                                readShortLE(data, 1),
                                readIntLE(data, 3)
                            )

                            3 -> device.onMarkerUpdateState(3, 0, 0)
                        }
                    }
                    0x2a -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_ACTIVE_DEVICES")
                        // Each payload byte is a device id. The result is true when any id matches
                        // a link entry in pendingCommands, and an empty payload gives false. break
                        // leaves only the inner loop, and once contains is true it stays true.
                        var contains = false
                        if (length > 0) {
                            for (i in 0 until length) {
                                val id = data[i]
                                for (pd in device.pendingCommands) {
                                    if (pd.deviceId == id.toInt() && pd.deviceType === ConnectionType.link) {
                                        contains = true
                                        break
                                    }
                                }
                            }
                        }
                        if (contains != device.linkReady) {
                            device.linkReady = contains
                            device.notifyListeners(
                                DeviceEvent.LINK_STATE,
                                LinkEvent.LINK_CONNECTED_WIRELESS,
                                device.linkReady
                            )
                            Logger.log(
                                3,
                                "MelvofenDevice",
                                "melvofenLinkConnectedWireless: " + device.linkReady
                            )
                        }
                    }
                    0x32 /*ICMD_MELVOFEN_DATA_LOG_ENTRY*/ -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_DATA_LOG_ENTRY")
                        // Listeners get every log entry raw, before any erase check.
                        device.notifyListeners(DeviceEvent.BASE_INFO, DeviceProperty.BASE_LOGS, data)
                        // For entries longer than 9 bytes with data[4] equal to 3, bytes 6 to 9
                        // form a little-endian index; 05 00 00 00 gives 5. An ERASE_LOGS command
                        // is queued only when that index equals device.counter and the device is
                        // active.
                        if (length > 9 && data[4].toInt() == 3) {
                            val buffer: ByteBuffer = ByteBuffer.allocate(4)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            buffer.put(data, 6, 4)
                            val index: Int = buffer.getInt(0)
                            if (index == device.counter && device.active) {
                                Logger.log(3, "MelvofenDevice", "erasing robot logs")
                                val executor: MelvofenCommandExecutor = device.commandSender
                                executor.pending.add(
                                    executor.PendingCommand(
                                        DeviceCommand.ERASE_LOGS,
                                        index
                                    )
                                )
                            }
                        }
                    }
                    0x7b ->  //Motion has just finished
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_MOVE_FINISHED")
                        if (length < 8) return
                        // Bytes 0 to 3 form a little-endian move id. Adding the shifted bytes
                        // gives the same result as or-ing them, since their bits never overlap.
                        val moveID: Int = (data[0].toInt() and 0xff) +
                                ((data[1].toInt() and 0xff) shl 8) +
                                ((data[2].toInt() and 0xff) shl 16) +
                                ((data[3].toInt() and 0xff) shl 24)

                        val L = data[4]
                        val R = data[5]
                        val T = data[6]
                        val B = data[7]

                        device.notifyListeners(DeviceEvent.BASE_MOVE_STATE, TiltState.FINISHED, moveID)
                    }
                    0x96 ->  //ICMD_MELVOFEN_FWVERSION
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_FWVERSION")
                        // The whole payload is decoded with the platform default charset. Only
                        // text starting "FW" or "BL" is stored. The device is activated at the end
                        // in every case, even when the prefix matches neither.
                        val version = String(data)
                        if (version.startsWith("FW")) {
                            if (version != device.fwVersionString) {
                                device.fwVersionString = version
                                device.notifyListeners(
                                    DeviceEvent.BASE_INFO,
                                    DeviceProperty.FW_VERSION_STRING,
                                    version
                                )
                            }
                        } else if (version.startsWith("BL")) {
                            if (version != device.bootloaderFwVersionString) {
                                device.bootloaderFwVersionString = version
                                device.notifyListeners(
                                    DeviceEvent.BASE_INFO,
                                    DeviceProperty.BOOTLOADER_FW_VERSION_STRING,
                                    version
                                )
                            }

                            //Try to update bootloader version as well
                            var bl: ByteArray? = null
                            try {
                                // The characters at positions 7 and 6 are each parsed as a number;
                                // a '5' at 7 and a '2' at 6 give [5, 2, 0]. Text that is too short
                                // or not numeric throws, is logged, and leaves the numeric version
                                // unchanged.
                                val m: Byte = version.substring(7, 8).toByte()
                                val lm: Byte = version.substring(6, 7).toByte()
                                bl = byteArrayOf(
                                    m,
                                    lm,
                                    0
                                )
                            } catch (e: Exception) {
                                Logger.log(
                                    6,
                                    "MelvofenPacketParser",
                                    "parseGen2BootloaderVersion: $e"
                                )
                            }
                            if (bl != null) device.setBootloaderFwVersionNumeric(bl)
                        }
                        if (!device.active) device.onActivated()
                    }

                    0x98 ->  //ICMD_MELVOFEN_FWVERSION_NUM
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_FWVERSION_NUM")
                        if (length < 3) return
                        // Only three bytes are copied, so the last three bytes of the numeric
                        // version stay zero.
                        val version = ByteArray(6)
                        System.arraycopy(data, 0, version, 0, 3)
                        device.setFwVersionNumeric(version)
                    }
                    0x99 ->  //ICMD_MELVOFEN_DEVICE_SERIAL
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_DEVICE_SERIAL")
                        if (length < 12) return

                        // Bytes 0 to 11 become three little-endian Ints, stored together and
                        // reported as the device serial.
                        device.version_numbers =
                            IntArray(3) { i ->
                                (data[i * 4].toInt() and 0xff) or
                                        ((data[i * 4 + 1].toInt() and 0xff) shl 8) or
                                        ((data[i * 4 + 2].toInt() and 0xff) shl 16) or
                                        ((data[i * 4 + 3].toInt() and 0xff) shl 24)
                            }

                        device.notifyListeners(
                            DeviceEvent.BASE_INFO,
                            DeviceProperty.DEVICE_SERIAL,
                            device.version_numbers
                        )
                    }
                    0x9a ->  //ICMD_MELVOFEN_BT_NAME
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_BT_NAME")
                        var sz = 0
                        // The name ends at the first zero byte or at the payload length, and it is
                        // only logged.
                        while (sz < length && data[sz].toInt() != 0) sz++
                        val ba_nameBT = String(data, 0, sz)
                        Logger.log(
                            3,
                            "MelvofenPacketParser",
                            "Received ICMD_MELVOFEN_BT_NAME: $ba_nameBT"
                        )
                    }
                    0xaa -> {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_MELVOFEN_FLASHSTATUS")
                        if (length < 10) return
                        val status = data[0].toInt() and 255
                        val result = data[1].toInt() and 255
                        // Bytes 2 to 5 and 6 to 9 form two little-endian Ints. shl and and share
                        // precedence and group left to right, so each byte is masked before it is
                        // shifted. soff becomes the updater's ackOffset, and aoff is only logged.
                        val aoff: Int = (data[5].toInt() and 255 shl 24) or
                                (data[4].toInt() and 255 shl 16) or
                                (data[3].toInt() and 255 shl 8) or
                                (data[2].toInt() and 255)
                        val soff: Int = (data[9].toInt() and 255 shl 24) or
                                (data[8].toInt() and 255 shl 16) or
                                (data[7].toInt() and 255 shl 8) or
                                (data[6].toInt() and 255)
                        // Boot mode and the updater fields are set before either updater call, so
                        // both calls see this packet's values.
                        device.setBootMode(true)
                        val updater = device.deviceUpdater
                        updater.bootStep = result
                        updater.flashState = status
                        updater.ackOffset = soff
                        Logger.log(
                            3,
                            "MelvofenDeviceUpdater",
                            "newBootloaderState(), commandResult = $result, flashState = $status, address = $soff, version = ${String.format("%04X", aoff)}"
                        )

                        // A result above 2 goes to handleCommandError, but only while the updater
                        // is not IDLE. A result of 0 to 2 always goes to checkBootloaderState.
                        if (result > 2) {
                            Logger.log(
                                3,
                                "MelvofenDeviceUpdater",
                                "newBootloaderState()|commandResult = $result"
                            )
                            if (updater.state != MelvofenDeviceUpdater.BootloaderUpdateState.IDLE) {
                                updater.handleCommandError()
                            }
                        } else {
                            updater.checkBootloaderState()
                        }

                    }
                    0xfa ->  //PACK_BRIDGE_USB_A
                    {
                        Logger.log(3, "MelvofenPacketParser", "Received: ICMD_BRIDGE_USB_A")
                        if (length < 2) return
                        // The payload wraps an inner packet: type in data[0] and length in
                        // data[1], then the bytes. An inner length that runs past the payload
                        // drops it; otherwise the slice goes to PacketHandler.
                        val usbMelvofenPacketType = data[0].toInt() and 0xFF
                        val usbDataLength = data[1].toInt() and 0xFF
                        if (2 + usbDataLength > data.size) return
                        val usbData = data.copyOfRange(2, 2 + usbDataLength)
                        PacketHandler.handlePacket(device, usbMelvofenPacketType, usbData)
                    }
                    else -> {
                        // Unknown commands are logged in decimal.
                        Logger.log(
                            6,
                            "MelvofenPacketParser",
                            "Received unknown MELVOFEN-packet: $command"
                        )
                    }
                }
            }

        } else if (packetId == 3) {
            // Ids 3 to 5 are only logged, with no state change.
            Logger.log(3, "MelvofenPacketParser", "Received PACKET_ID_PTP_NEW")
        } else if (packetId == 4) {
            Logger.log(3, "MelvofenPacketParser", "Received PACKET_ID_PTP_CONTINUE")
        } else if (packetId == 5) {
            Logger.log(3, "MelvofenPacketParser", "Received PACKET_ID_IGNACIO")
        } else  //Unrecognized
            Logger.log(3, "MelvofenPacketParser", "Received unknown packet: $packetId")
    }
}
