/*
 * Connects a teacher-side capture session to a PubNub channel for multi-camera use and relays what
 * happens there to a ResultReceiver as Bundles. startSession builds a PubNubSession, whose init
 * sets up the client, the channel pair and one listener, and subscribing then drives that
 * listener. On connect the listener reports the pin codes and publishes the teacher's presence
 * state, which updateSession later edits and republishes. Unexpected disconnects start a
 * one-minute reconnect countdown, and student presence events are forwarded. Every report goes
 * through sendResult, which packs one value under one key, while stopSession removes the listener,
 * subscription and countdown.
 */
package app.capture3

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log
import android.util.Size
import android.util.SizeF
import app.api.ApiMCTeacherState
import app.api.McStudentState
import app.api.MultiCamChannelConfig
import com.google.gson.Gson
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.enums.PNReconnectionPolicy
import com.pubnub.api.enums.PNStatusCategory
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.presence.PNSetStateResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.melvofen.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.login.AccountHelper
import mapper.DataMapper
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * resultReceiver may be null; sendResult then still builds the Bundle but delivers nothing.
 */
class MCSessionManager constructor(
    context: Context,
    val resultReceiver: ResultReceiver?,
    private val domainDataMapper: DataMapper = DataMapper(7)
): ApiClient(context) {

    /**
     * Null until startSession runs; updateSession and stopSession do nothing while it is null.
     */
    private var session: PubNubSession? = null

    // Stored per user: the preferences file is named after the user's id. The pin codes are the
    // cloud's multicam answers, written by GenerateKeysAction and RefreshKeysAction.
    var persistentPublicPinCode: String by PreferenceProperty(
        context,
        "com.melvofen.android.capture.mc.PREF_MC_PUBLIC_PIN_CODE",
        "", AccountHelper.INSTANCE.session.remoteId
    )

    /**
     * Same per-user file as the persistent pin but under its own key; the remote id is read once,
     * when the manager is constructed.
     */
    var actualPublicPinCode: String by PreferenceProperty(
        context,
        "com.melvofen.android.capture.mc.PREF_MC_ACTUAL_PUBLIC_PIN_CODE",
        "", AccountHelper.INSTANCE.session.remoteId
    )

    /**
     * Each call builds a new client and overwrites session, so stopSession and updateSession act
     * only on the latest one.
     */
    fun startSession(config: MultiCamChannelConfig) {
        // The stored public pin is passed in rather than one from config, and it is what the
        // connect report later sends back out.
        val pubNubConfig = MultiCameraChannelConfig(
            config.pubNubAuthExpiresAt,
            config.multiCameraAvailable,
            persistentPublicPinCode,
            config.pinCode,
            config.pubNubChannelName,
            config.pubNubAuthKey,
            config.publishKey,
            config.subscribeKey
        )

        // The listener is added before subscribe so that the connect status produced by this
        // subscription reaches it.
        session = PubNubSession(pubNubConfig).also {
            it.pubNub.addListener(it.listener)
            it.pubNub
                .subscribe()
                .channels(it.channels)
                .execute()
        }
    }

    /**
     * The listener is removed first, so the status produced by this unsubscribe is not handled as
     * a subscribe or unsubscribe event. Cancelling the countdown stops further reconnect attempts
     * and the expiry report after a deliberate stop.
     */
    override fun stopSession() {
        session?.also {
            it.pubNub.removeListener(it.listener)
            it.pubNub.unsubscribe()
                .channels(it.channels)
                .execute()
            it.pubNub.disconnect()
            it.timer?.also { timer ->
                timer.cancel()
                it.timer = null
            }
        }
    }

    /**
     * Runs the block on the IO dispatcher in GlobalScope, so it is not cancelled when the session
     * stops.
     */
    fun doAsync(block: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) { block() }
    }

    override fun updateSession(slideId: String?,
                               recordState: Boolean,
                               recordStateChangeTime: Double?
    ) {
        // The fields are changed on the current teacherState object itself, so the edits stay
        // locally even if the publish fails.
        session?. also {
            val teacher = it.teacherState
            teacher.slideId = slideId
            teacher.recordState = recordState
            teacher.recordStateChangeTime = recordStateChangeTime

            it.publishTeacherState(teacher)
        }
    }

    inner class PubNubSession(
        config: MultiCameraChannelConfig
    ): SessionBase() {

        val pubNub: PubNub

        /**
         * Starts as a default TeacherState and is replaced wholesale by the server's echo after
         * each successful publish.
         */
        var teacherState : TeacherState = TeacherState()
        val channels: MutableList<String>
        val listener: SubscribeCallback
        /**
         * Non-null only while a reconnect countdown is running.
         */
        var timer : CountDownTimer? = null

        /**
         * Turns a student's presence payload into a StudentState and reports it under result code
         * 1001.
         */
        private fun reportStudentEvent(student: McStudentState, event: String) {
            val studentState : StudentState = StudentState(student.version,
                student.supportedVersion,
                student.role,
                student.studentIndex,
                student.isInterrupted,
                student.isPauseAvailable,
                student.platform,
                student.batteryLevel,
                "leave")

            // A timeout forces interrupted to true, while leave and state-change keep the
            // student's own flag.
            when (event) {
                "timeout" -> {
                    studentState.interrupted = true
                }
                "leave" -> {
                }
                "state-change" -> {
                }
            }

            // Overwrites the fixed "leave" passed to the constructor, so the reported presence
            // state always equals the event name.
            studentState.presenceState = event
            sendResult("com.melvofen.android.capture.mc.UPDATE_STUDENT_RESULT_DATA", studentState, 1001)
        }

        /**
         * Sets the teacher's presence state on both channels asynchronously; the local copy
         * changes only when the callback succeeds.
         */
        fun publishTeacherState(teacher: TeacherState) {
            pubNub.setPresenceState()
                .channels(channels)
                .state(ApiMCTeacherState(
                    teacher.version,
                    teacher.supportedVersion,
                    teacher.role,
                    teacher.name,
                    teacher.mode,
                    teacher.slideId,
                    teacher.recordState,
                    teacher.bannedStudents,
                    teacher.recordStateChangeTime,
                    teacher.autoUploading))
                .async(object : PNCallback<PNSetStateResult>() {
                    override fun onResponse(result: PNSetStateResult?, status: PNStatus?) {
                        // On an error or a null result teacherState is left as it was, including
                        // any edits made by updateSession.
                        if (status?.isError == false && result != null) {
                            val apiTeacher : ApiMCTeacherState = Gson().fromJson(result.state, ApiMCTeacherState::class.java)
                            // The last two constructor arguments are fixed here rather than taken
                            // from the response, so autoUploading reads false after every
                            // successful publish.
                            teacherState = TeacherState (
                                apiTeacher.version,
                                apiTeacher.supportedVersion,
                                apiTeacher.role,
                                apiTeacher.name,
                                apiTeacher.mode,
                                apiTeacher.slideId,
                                apiTeacher.isRecordState,
                                apiTeacher.bannedStudents,
                                apiTeacher.recordStateChangeTime,
                                false, 512
                            )
                        }
                    }
                })
        }

        init {
            val pnConfig = PNConfiguration().apply {
                setSubscribeKey(config.subscribeKey)
                setPublishKey(config.publishKey)
                setAuthKey(config.pubNubAuthKey)
                setReconnectionPolicy(PNReconnectionPolicy.EXPONENTIAL)
                // 60000 ms converts to 60, so presence times out after 60 seconds without a
                // heartbeat.
                setPresenceTimeout(TimeUnit.MILLISECONDS.toSeconds(60000L).toInt())
                // Transport is encrypted unless the origin property below switches it off.
                setSecure(true)
                // Tests point the client at a local messaging service (plain HTTP); unset, it keeps
                // PubNub's own origin.
                System.getProperty(ORIGIN_PROPERTY)?.let { setOrigin(it); setSecure(false) }
            }

            pubNub = PubNub(pnConfig)

            // The "-pnpres" companion channel carries the presence events that reach the
            // listener's presence method.
            channels = mutableListOf(config.pubNubChannelName, "${config.pubNubChannelName}-pnpres")
            listener = object : SubscribeCallback() {
                override fun status(pubNub: PubNub?, status: PNStatus?) {
                    // Connect and unexpected-disconnect statuses arrive tagged with the subscribe
                    // or unsubscribe operation. A reconnect is recognised in the other branch.
                    when (status?.operation) {
                        PNOperationType.PNSubscribeOperation,
                        PNOperationType.PNUnsubscribeOperation -> {
                            when (status?.category) {
                                // Reports the stored public pin together with the config's private
                                // pin, then publishes the current teacher state now that the
                                // client is connected.
                                PNStatusCategory.PNConnectedCategory -> {
                                    val data = MCSessionData(persistentPublicPinCode,
                                        config.privatePinCode)
                                    sendResult("com.melvofen.android.capture.mc.CONNECT_MC_RESULT_DATA", data, 1001)
                                    publishTeacherState(teacherState)
                                }
                                PNStatusCategory.PNUnexpectedDisconnectCategory -> {
                                    // The null check keeps repeated disconnect statuses from
                                    // starting a second countdown.
                                    if (timer == null) {
                                        // Sixty seconds with one-second ticks: up to about sixty
                                        // reconnect attempts before the expiry is reported.
                                        timer = object : CountDownTimer(60000, 1 * 1000) {
                                            override fun onFinish() {
                                                // Sent only if no reconnect status cancelled the
                                                // countdown within the minute; connection events use
                                                // result code 1002 with a null value.
                                                sendResult("com.melvofen.android.capture.mc.CONNECTION_EXPIRE_KEY", null, 1002)
                                            }
                                            // Integer division gives one value per whole second.
                                            // With 59,990 ms left this is 59, and a second later,
                                            // with 58,990 ms left, it is 58, so the loss is
                                            // reported once.
                                            override fun onTick(millisUntilFinished: Long) {
                                                // Report the loss only on the first tick
                                                if (millisUntilFinished / 1000 == 59L) {
                                                    sendResult("com.melvofen.android.capture.mc.CONNECTION_LOST_KEY", null, 1002)
                                                }
                                                // Every tick, including the one that reports the
                                                // loss, asks the client to reconnect.
                                                this@PubNubSession.pubNub.reconnect()
                                            }
                                        }
                                        (timer as CountDownTimer).start()
                                    }
                                }
                                else -> {
                                    Logger.log(Log.WARN, "MCSessionManager", "This is unhandled category")
                                }
                            }
                        }
                        else -> {
                            // A reconnect ends the countdown, and clearing timer lets a later
                            // disconnect start a fresh one.
                            if (status?.category == PNStatusCategory.PNReconnectedCategory) {
                                timer?.cancel()
                                timer = null
                                sendResult("com.melvofen.android.capture.mc.CONNECTION_ACQUIRE_KEY", null, 1002)
                            }
                        }
                    }
                }

                override fun message(pubNub: PubNub?, message: PNMessageResult?) {

                }

                // Only payloads whose state has role "student" are handled. A null state gives a
                // null role and is ignored.
                override fun presence(pubNub: PubNub?, event: PNPresenceEventResult?) {
                    val state = event?.state
                    val role = state?.asJsonObject?.get("role")?.asString
                    when (role) {
                        "student"  -> {
                            val apiMCStudentState = Gson().fromJson(state, McStudentState::class.java)
                            // Events other than these three, such as a join, are ignored.
                            when (event?.event) {
                                "state-change" -> {
                                    reportStudentEvent(apiMCStudentState, "state-change")
                                }
                                "timeout" -> {
                                    reportStudentEvent(apiMCStudentState, "timeout")
                                }
                                "leave" -> {
                                    reportStudentEvent(apiMCStudentState, "leave")
                                }
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Wraps one value in a Bundle under key and sends it with resultCode. Branch order matters:
     * the first matching type wins, so an object that is both Parcelable and Serializable is
     * stored as Parcelable.
     */
    fun sendResult(key: String, value: Any?, resultCode: Int) {
        // Capacity 1, as the Bundle holds exactly one entry.
        val data = Bundle(1)

        when (value) {
            // A null value is stored as a null String, so the key is still present for the
            // receiver.
            null -> data.putString(key, null)
            is Boolean -> data.putBoolean(key, value)
            is Byte -> data.putByte(key, value)
            is Char -> data.putChar(key, value)
            is Double -> data.putDouble(key, value)
            is Float -> data.putFloat(key, value)
            is Int -> data.putInt(key, value)
            is Long -> data.putLong(key, value)
            is Short -> data.putShort(key, value)
            is Bundle -> data.putBundle(key, value)
            is CharSequence -> data.putCharSequence(key, value)
            is Parcelable -> data.putParcelable(key, value)
            is BooleanArray -> data.putBooleanArray(key, value)
            is ByteArray -> data.putByteArray(key, value)
            is CharArray -> data.putCharArray(key, value)
            is DoubleArray -> data.putDoubleArray(key, value)
            is FloatArray -> data.putFloatArray(key, value)
            is IntArray -> data.putIntArray(key, value)
            is LongArray -> data.putLongArray(key, value)
            is ShortArray -> data.putShortArray(key, value)
            is Array<*> -> {
                // Typed arrays are told apart by their runtime component type, since generic Array
                // types are erased.
                val componentType = value::class.java.componentType
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        data.putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // String is tested before CharSequence so that string arrays use the
                    // string-array entry.
                    String::class.java.isAssignableFrom(componentType) -> {
                        data.putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        data.putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // A Serializable component type stores the whole array as one Serializable
                    // value.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        data.putSerializable(key, value as Serializable)
                    }
                    else -> {
                        // An array of any other element type makes the call throw, and no result
                        // is sent.
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException("Illegal value array type $valueType for key \"$key\"")
                    }
                }
            }
            is Serializable -> data.putSerializable(key, value)
            is IBinder -> data.putBinder(key, value)
            is Size -> data.putSize(key, value)
            is SizeF -> data.putSizeF(key, value)
            else -> {
                // Any other value type throws IllegalArgumentException naming the type and key, so
                // nothing is sent.
                val valueType = value.javaClass.canonicalName
                throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
            }
        }

        // Sends the Bundle only when a receiver was given.
        resultReceiver?.send(resultCode, data)
    }

    companion object {
        /** System property naming a messaging origin (host:port) that replaces PubNub's. */
        const val ORIGIN_PROPERTY = "app.capture3.pubnubOrigin"
    }

}
