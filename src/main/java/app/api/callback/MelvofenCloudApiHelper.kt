/*
 * Wraps the cloud REST API: each request builds a fresh Retrofit client through createApi, whose
 * interceptors read the shared uploadListener and connectionListener fields and attach the
 * caller's token. detectRegion and fetchDetails run synchronously with execute() and block the
 * caller, while the other requests run asynchronously with enqueue and report through callbacks or
 * only log. sendRobotLogs and LoginRequest.buildParams sign their parameter maps with signParams,
 * which hashes the client secret together with the sorted entries. getDeviceUid supplies the
 * per-install identifier that upload, log and login requests send.
 */
package app.api.callback

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.preference.PreferenceManager
import app.api.ApiAuthToken
import app.api.ApiBookmark
import app.api.ApiException
import app.api.ApiProjectsInfo
import app.api.ApiSalt
import app.api.ApiStatus
import app.api.ChannelMarker
import app.api.DetectRegion
import app.api.DeviceInfo
import app.api.MultiCamChannelConfig
import app.api.ProjectInfo
import app.device.monitor.DeviceEventHandler
import app.login.AccountHelper
import app.login.UserProfile
import callbacks.S3MetadataCallback
import com.google.gson.Gson
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.ProjectDbEntity
import com.melvofen.android.dect.DectRegion
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.utils.HexUtils
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.NetworkUtils
import com.melvofen.android.utils.UserAgentInterceptor
import reporting.ErrorReporter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Both credentials are read from string resources when the object is first touched, so
 * MelvofenCapture.application must already be set by then.
 */
object MelvofenCloudApiHelper {
    @JvmField
    val clientId: String = MelvofenCapture.application.getString(R.string.client_id)
    @JvmField
    val clientSecret: String = MelvofenCapture.application.getString(R.string.client_secret_key)

    /**
     * These listeners are global and read by the interceptors on every request, so replacing one
     * also redirects requests from clients built earlier.
     */
    @JvmField
    var uploadListener: ProgressListener2? = null
    @JvmField
    var connectionListener: NoConnectionListener? = null

    /**
     * Blocks on execute(); a region string matching "us" or "eu" in any letter case maps to US or
     * EU, e.g. "Eu" gives EU and "de" gives UNKNOWN.
     */
    fun detectRegion(context: Context): DectRegion {
        val api = createApi(context, null)

        var dectRegion: DectRegion? = null
        val callback = ResultHolderCallback<DetectRegion>()
        val call = api.dectRegion
        val response = call.execute()
        callback.onResponse(call, response)
        val error = callback.error
        val detectRegion: DetectRegion? = callback.result
        if (detectRegion != null) {
            if ("us".equals(detectRegion.region, ignoreCase = true)) {
                dectRegion = DectRegion.US
            } else if ("eu".equals(detectRegion.region, ignoreCase = true)) {
                dectRegion = DectRegion.EU
            } else {
                dectRegion = DectRegion.UNKNOWN
            }
        } else if (error != null) {
            // API errors that report isCode3601 become UNKNOWN and those that report isCode3602
            // become NOT_SUPPORTED; every other error, API or transport, is rethrown wrapped in
            // IOException.
            if (error is ApiException) {
                if (error.isCode3601) {
                    dectRegion = DectRegion.UNKNOWN
                } else if (error.isCode3602) {
                    dectRegion = DectRegion.NOT_SUPPORTED
                } else {
                    throw IOException(error)
                }
            } else {
                throw IOException(error)
            }
        }
        // Covers a response that carried neither a result nor an error.
        return dectRegion ?: DectRegion.UNKNOWN
    }

    /**
     * The first call creates a random UUID and stores it in default preferences, and later calls
     * return that same value.
     */
    fun getDeviceUid(): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.application)
        var deviceUid: String? = prefs.getString("KEY_DEVICE_UID", null)
        if (deviceUid == null) {
            deviceUid = UUID.randomUUID().toString()
            prefs.edit()
                    .putString("KEY_DEVICE_UID", deviceUid)
                    .apply()
        }
        return deviceUid
    }

    /**
     * Blocks on execute(); a non-2xx status or an empty body both end in a bare IOException, so
     * callers cannot tell them apart.
     */
    @Throws(IOException::class)
    fun fetchDetails(context: Context, token: String?, cameraCount: Int): MultiCamChannelConfig {
        val api = createApi(context, token)
        val response = api.createMulticam(cameraCount).execute()
        if (response.isSuccessful) {
            response.body()?.let { return it }
        }
        throw IOException()
    }

    /**
     * The token parameter is sent as a request argument, while authentication uses the current
     * session token; without a session the callback fails at once and no request is made.
     */
    fun fetchCloudProjects(token: String?, callback: ResultCallback<List<ProjectInfo>>) {
        val sessionToken = AccountHelper.INSTANCE.getSession().token
        if (sessionToken != null) {
            createApi(MelvofenCapture.application, sessionToken).getProjectsInfo(token)
                .enqueue(object : Callback<ApiProjectsInfo> {
                    override fun onFailure(call: Call<ApiProjectsInfo>, t: Throwable) {
                        callback.onError(t)
                    }

                    override fun onResponse(call: Call<ApiProjectsInfo>, response: Response<ApiProjectsInfo>) {
                        if (response.isSuccessful) {
                            val apiResponse = response.body()
                            if (apiResponse != null) {
                                callback.onSuccess(apiResponse.projects)
                                return
                            }
                        }
                        // Reached for a non-2xx status or a null body, carrying the HTTP code so
                        // callers can tell the cases apart.
                        callback.onError(ApiException("Unknown Error", response.code()))
                    }
                })
        } else {
            callback.onError(IllegalStateException("No session token"))
        }
    }

    /**
     * A URL saved in preferences under the resource key api_url_key overrides the built-in
     * address; a null context skips preferences entirely.
     */
    fun getBaseUrl(context: Context?): String {
        if (context == null) {
            return "https://cloud.melvofen.com/api/v5/"
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val defUrl = prefs.getString(context.getString(R.string.api_url_key), null)
        return defUrl ?: "https://cloud.melvofen.com/api/v5/"
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call, so interceptor state is
     * never shared between calls.
     */
    fun createApi(context: Context?, token: String?): CloudApi {
        val builder = OkHttpClient.Builder().apply {
            readTimeout(40, TimeUnit.SECONDS)
            connectTimeout(15, TimeUnit.SECONDS)
            // Application interceptors run in the order added: the connectivity check first, then
            // status forwarding, then the User-Agent and token header, and logging last so it sees
            // the headers the earlier ones added.
            addInterceptor(object : StatusInterceptor(1) {
                override fun isConnected(): Boolean {
                    // The context is dereferenced with !! at request time, so it must be non-null
                    // whenever a request actually runs.
                    return NetworkUtils.isNetworkAvailable(context!!)
                }

                override fun onDisconnected() {
                    connectionListener?.onNoConnection()
                }
            })
            addInterceptor(object : StatusInterceptor(0) {
                override fun onStatusCode(status: Int) {
                    uploadListener?.onProgress(status)
                }
            })
            addInterceptor(UserAgentInterceptor(token, true))
            val loggingInterceptor = HttpLoggingInterceptor()
            val debuggable = (MelvofenCapture.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            // Full request and response bodies are logged only in debuggable builds.
            loggingInterceptor.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            addInterceptor(loggingInterceptor)
        }
        val builder2 = Retrofit.Builder()
                .baseUrl(getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(builder.build())
        val retrofit2 = builder2.build()
        return retrofit2.create<CloudApi>(CloudApi::class.java)
    }

    /**
     * Collects the video and project metadata and starts the upload request asynchronously; the
     * result reaches the S3MetadataCallback.
     */
    fun uploadProject(context: Context, projectEntity: ProjectDbEntity, account: UserProfile, bucketList: List<String>, callback: S3MetadataCallback) {
        val api = createApi(context, account.token)
        val videoEntity = projectEntity.videoDbEntity
        val videoFile = File(videoEntity.fullFileName)
        val metaFiles = videoEntity.relatedFiles

        // Maps the stored generation 0 to 2 and 1 to 3, and any other value to 4; a null
        // generation stays null.
        val robotGen = projectEntity.melvofenGeneration?.let {
            when (it) {
                0 -> 2
                1 -> 3
                else -> 4
            }
        }
        val deviceUid = getDeviceUid()

        val fileSize = videoFile.length()
        val fileName = videoFile.name
        val projectName = projectEntity.name
        val intention = projectEntity.intention
        // Both timestamps are in whole seconds, truncated, so 1999 ms becomes 1.
        val projectCreateDate = System.currentTimeMillis().let { TimeUnit.MILLISECONDS.toSeconds(it) }
        val videoCreateDate = projectEntity.creationDate.let { TimeUnit.MILLISECONDS.toSeconds(it.time) }
        // True only when the default ProxySelector returns a first entry for the sample URI that
        // is not NO_PROXY; any exception counts as no proxy.
        val isProxyInUse = try {
            val proxies = ProxySelector.getDefault().select(URI("http://www.google.com"))
            if (proxies?.isNotEmpty() == true && Proxy.NO_PROXY != proxies[0]) proxies[0] else null
        } catch (e: Exception) {
            null
        } != null
        val firmware = projectEntity.melvofenFirmware
        val melvofenUid = projectEntity.melvofenUid

        val strikeCount = DeviceEventHandler.dectStrikeCount

        var markerChannelMap: HashMap<Int, MutableList<ChannelMarker>>? = null
        var markerChannelJson: String? = null

        // Markers are grouped by channel index, so entities on channels 0, 0 and 1 serialize as
        // {0:[m,m],1:[m]}; with no entities the field is sent as null.
        val audioEntities = videoEntity.audioChannelDbEntityList
        if (audioEntities?.isNotEmpty() == true) {
            markerChannelMap = HashMap()
            audioEntities.forEach {
                markerChannelMap[it.channelIndex] = (markerChannelMap[it.channelIndex] ?: mutableListOf()).apply {
                    add(ChannelMarker(it))
                }
            }

            markerChannelJson = Gson().toJson(markerChannelMap)
        }

        // Joins bucket names with commas, e.g. ["a","b"] gives "a,b" and an empty list gives an
        // empty string.
        val s3BucketList = TextUtils.join(",", bucketList)
        // null by default
        var bookmarks: String? = null

        val bookmarkDbEntityList = videoEntity.bookmarkDbEntityList
        if (bookmarkDbEntityList?.isNotEmpty() == true) {
            val bookmarksArray = bookmarkDbEntityList.map {
                // relativeTime is divided by 1000.0, so 2500 becomes 2.5.
                ApiBookmark(it.type, it.relativeTime / 1000.0, it.markerIndex)
            }
            bookmarks = Gson().toJson(bookmarksArray)
        }

        val call = api.createVideoUpload(deviceUid,
                fileSize, metaFiles, projectEntity.uuid, 10485760L,
                fileName, projectName, intention, "mp4", "9.6.2(1547)",
                projectCreateDate, videoCreateDate, isProxyInUse, firmware, melvofenUid, robotGen, strikeCount,
                markerChannelJson, s3BucketList, bookmarks, projectEntity.privatePinCode, projectEntity.recordEvents)
        call.enqueue(callback)
    }

    /**
     * Authenticates with account.token and passes the separate token argument to the request; both
     * outcomes are ignored.
     */
    fun reportDeviceStatus(context: Context, token: String, account: UserProfile, id: Int) {
        val api = createApi(context, account.token)
        api.updateVideoProgress(token, id, System.currentTimeMillis().let { TimeUnit.MILLISECONDS.toSeconds(it) })
            .enqueue(object : CloudApiCallback<ApiStatus>() {
                override fun onSuccess(apiStatus: ApiStatus?) {
                    // no-op
                }

                override fun onError(e: Throwable) {
                    // no-op
                }
            })
    }

    /**
     * Sends nothing, and reports nothing, when there is no session token.
     */
    fun sendRobotLogs(context: Context, data: ByteArray) {
        val token = AccountHelper.INSTANCE.getSession().token
        if (token == null) {
            return
        }

        val api = createApi(context, token)

        val device: MelvofenDevice = DeviceEventHandler.currentDevice

        val map: HashMap<String, String> = HashMap()

        // Same mapping as in uploadProject, but read from device.generation.value, which is always
        // present here.
        val robotGen = when (device.generation.value) {
            0 -> 2
            1 -> 3
            else -> 4
        }
        map["client_id"] = clientId
        map["robot_uid"] = getDeviceUid()
        map["robot_firmware"] = device.fwVersionString
        map["robot_gen"] = robotGen.toString()

        val mediaType = "application/octet-stream".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, data)
        var sig: String = ""

        // The checksum is added to the map before signParams runs, so the signature covers it; if
        // MD5 is unavailable the request is still sent with an empty signature and no checksum.
        try {
            val md5ByteArray = MessageDigest.getInstance("MD5").digest(data)
            val hexString = StringBuilder(2 * md5ByteArray.size)
            for (i in md5ByteArray.indices) {
                // Masking with 0xFF stops sign extension, so byte -1 prints as "ff" rather than
                // "ffffffff".
                hexString.append(String.format("%02x", 0xFF and md5ByteArray[i].toInt()))
            }
            map["body_checksum"] = hexString.toString()
            sig = signParams(map)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        api.uploadRobotLog(map["Content-Type"],
            map["client_id"], map["robot_uid"],
            map["robot_firmware"], robotGen, map["body_checksum"], sig, body)
            .enqueue(object : Callback<ResponseBody> {
                // The outcome is only logged; callers get no result.
                override fun onResponse(call: Call<ResponseBody>, result: Response<ResponseBody>) {
                    if (result.isSuccessful) {
                        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "send robot logs success: $result")
                    } else {
                        Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "send robot logs failure: $result")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Logger.log(Log.DEBUG, "MelvofenCloudApiHelper", "send robot logs failure: $t")
                }
            })
    }

    /**
     * Needs two requests: the sign-up call returns a token, and fetchProfile then loads the
     * profile that is delivered to the callback.
     */
    fun login(context: Context, parameters: LoginRequest, callback: ResultCallback<UserProfile>) {
        val api = createApi(context, null)
        try {
            val paramsAndSing = parameters.buildParams()
            api.signUp(paramsAndSing.first, paramsAndSing.second).enqueue(object : CloudApiCallback<ApiAuthToken>() {

                override fun onSuccess(authToken: ApiAuthToken?) {
                    AccountHelper.INSTANCE.fetchProfile(authToken?.token, callback)
                }

                override fun onError(e: Throwable) {
                    callback.onError(e)
                }
            })
        } catch (e: NoSuchAlgorithmException) {
            ErrorReporter.report(e, null, null)
            callback.onError(e)
        }
    }

    /**
     * Concatenates the secret with each key and value in ascending key order and returns lowercase
     * hex MD5; e.g. {b:"2", a:"1"} hashes secret + "a1b2", so insertion order never affects the
     * result.
     */
    fun signParams(params: Map<String, String>): String {
        val signBuilder = StringBuilder(clientSecret)
        val sortedParams = TreeMap<String, String>(params)
        sortedParams.entries.forEach {
            signBuilder.append(it.key).append(it.value)
        }
        val digest = MessageDigest.getInstance("MD5")
        val md5ByteArray = digest.digest(signBuilder.toString().toByteArray())
        val hexString = StringBuilder(2 * md5ByteArray.size)
        for (i in md5ByteArray.indices) {
            hexString.append(String.format("%02x", 0xFF and md5ByteArray[i].toInt()))
        }
        return hexString.toString()
    }

    /**
     * Skips reporting when there is no session token or either firmware string is null or empty.
     */
    fun trackMelvofenStatus() {
        val robot: MelvofenDevice = DeviceEventHandler.currentDevice
        val userToken = AccountHelper.INSTANCE.getSession().token
        Logger.log(Log.DEBUG, "trackMelvofen", "hasToken = ${userToken != null}, isMelvofenActive = ${robot.active}")
        val mcuFirmware = robot.versionString
        val fwVersionString = robot.fwVersionString

        if (userToken == null || fwVersionString.isNullOrEmpty() || mcuFirmware.isNullOrEmpty()) {
            return
        }

        val api = createApi(MelvofenCapture.application, userToken)
        val response = ArrayList<DeviceInfo>()
        // Checks marker slots 0 to 7 and keeps only those that report a firmware version; with
        // none kept, the devices field is sent as null.
        for (i in 0 until 8) {
            val marker = robot.getMarker(i)
            if (marker.firmwareVersion != null) {
                response.add(DeviceInfo(marker))
            }
        }
        val devicesJson = if (response.isNotEmpty()) Gson().toJson(response) else null

        // Maps by enum ordinal rather than the value used elsewhere: ordinal 1 gives 2, ordinal 2
        // gives 3, and anything else or a null generation gives 4.
        val deviceGeneration = robot.generation?.let {
            when (it.ordinal) {
                1 -> 2
                2 -> 3
                else -> 4 // no generation is signalled by 4
            }
        } ?: 4
        api.trackRobotEvent("robot_connected", mcuFirmware, fwVersionString, deviceGeneration, devicesJson, "9.6.2(1547)")
            .enqueue(object : CloudApiCallback<ApiStatus>() {
                override fun onSuccess(apiStatus: ApiStatus?) {
                    // nothing to do
                }

                override fun onError(e: Throwable) {
                    // nothing to do
                }
            })
    }

    /**
     * Holds login fields; only the non-null ones are sent, and buildParams must be called after
     * they are set, because its signature covers the final map.
     */
    class LoginRequest {
        var email: String? = null
        var password: String? = null
        var idToken: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var hashSalt: ApiSalt? = null

        @Throws(NoSuchAlgorithmException::class)
        fun buildParams(): Pair<MutableMap<String, String>, String> {
            val map = hashMapOf<String, String>()
            map["client_id"] = clientId
            map["device_uid"] = getDeviceUid()
            map["device_name"] = Build.MODEL
            map["software_version"] = "9.6.2(1547)"

            email?.let { map["email"] = it }
            idToken?.let { map["id_token"] = it }
            firstName?.let { map["first_name"] = it }
            lastName?.let { map["last_name"] = it }

            // With a salt, the plain password is never sent: the map gets a millisecond timestamp
            // and password_hash = hex MD5 of timestamp + secret + hex SHA-512 of "pass{salt}",
            // e.g. password "abc" with salt "x" hashes "abc{x}"; without a salt the password goes
            // in as is.
            password?.let { pass ->
                hashSalt?.let {
                    val timeStamp = System.currentTimeMillis().toString()
                    map["ts"] = timeStamp
                    val salt = it.salt
                    val digestSHA512 = MessageDigest.getInstance("SHA-512")
                    val digestMD5 = MessageDigest.getInstance("MD5")

                    val hexSHA512 = HexUtils.toHex(digestSHA512.digest("$pass{$salt}".toByteArray()))
                    val md5Base = digestMD5.digest((timeStamp + clientSecret + hexSHA512).toByteArray())
                    map["password_hash"] = HexUtils.toHex(md5Base)

                } ?: run {
                    map["password"] = pass
                }
            }

            // Signs last, so the signature includes ts and password_hash when they are present.
            return Pair(map, signParams(map))
        }
    }
}
