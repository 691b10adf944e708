/*
 * Probes a fixed list of web addresses concurrently and reports, as JSON, whether each one
 * answered, how long it took, and whether it is mandatory or recommended. check() empties the
 * shared results list, then awaits checkURLs(), which fills that list from one coroutine per
 * address on the IO dispatcher. Once all probes finish, check() derives an overall status from the
 * results and builds the JSON from the list. The list is instance state, so overlapping calls to
 * check() on one instance would mix their results.
 */
package app.robot.checkers

import android.content.Context
import android.os.Build
import android.util.Log
import app.network.check.CheckStatus
import com.melvofen.android.R
import com.melvofen.android.utils.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class WebServicesChecker(context: Context):HealthChecker(context){
    private val appContext = context
    private val tag = WebServicesChecker::class.java.simpleName
    private val infoKey = "web services availability info"
    private val allAvailableMessage = "All web services available"
    private val someUnavailableMessage = "Some web services not available"
    /**
     * The first 13 targets are mandatory and the last 6 are recommended; the flag only affects
     * whether a failure yields error or warning.
     */
    private val urls = listOf<UrlTarget>(
        UrlTarget("https://vendor.example", true),
        UrlTarget("https://googleapis.com", true),
        UrlTarget("https://cloud.vendor.example", true),
        UrlTarget("https://cdn-us-east-1.vendor.example", true),
        UrlTarget("https://cdn-eu-west-2.vendor.example", true),
        UrlTarget("https://cdn-ap-southeast-1.vendor.example", true),
        UrlTarget("https://cdn-ap-southeast-2.vendor.example", true),
        UrlTarget("https://cdn-ca-central-1.vendor.example", true),
        UrlTarget("https://cdn-us-east-1.stage.vendor.example", true),
        UrlTarget("https://cdn-eu-west-2.stage.vendor.example", true),
        UrlTarget("https://cdn-ap-southeast-1.stage.vendor.example", true),
        UrlTarget("https://cdn-ap-southeast-2.stage.vendor.example", true),
        UrlTarget("https://cdn-ca-central-1.stage.vendor.example", true),
        UrlTarget("https://google-analytics.com", false),
        UrlTarget("https://rollbar.com", false),
        UrlTarget("https://crashlytics.com", false),
        UrlTarget("https://api.appcenter.ms", false),
        UrlTarget("https://segment.com", false),
        UrlTarget("https://api.segment.io", false)
    )
    /**
     * Synchronized because every probe coroutine appends to it concurrently. Entries end up in
     * completion order, not in the order of urls.
     */
    private val results:MutableList<WebCheckResult> = Collections.synchronizedList(ArrayList())

    override suspend fun check(): Pair<CheckStatus, JSONObject>{
        val checkName = "Web services"
        var checkStatus: CheckStatus
        var checkDescription: String? = null
        var state: String?

        results.clear()

        //check servers availability
        checkURLs()

        // Any mandatory failure gives error, even if recommended ones also fail. Example: only a
        // recommended target fails, so status is warning and description is the "some unavailable"
        // message. A mandatory target fails, so status is error.
        val anyMandatoryUnavailable = results.any{ !it.isAvailable() && it.isMandatory }
        val anyUnavailable = results.any{ !it.isAvailable() }
        checkStatus = if (anyMandatoryUnavailable) CheckStatus.error
            else if (anyUnavailable) CheckStatus.warning
            else CheckStatus.ok

        //convert results into array
        val resultsArray = JSONArray()
        // Each entry gets url, isAvailable and requiredType; requestTime is added only for probes
        // that got a response.
        results.forEach {
            val resultObject = JSONObject()
            resultObject.put(it.urlKey, it.url)
            resultObject.put(it.isAvailableKey, it.isAvailable())
            resultObject.put(it.requiredTypeKey, if(it.isMandatory) it.mandatoryKey else it.recommendedKey)
            if(it.responseTimeMs != null){
                resultObject.put(it.requestTimeKey, "${it.responseTimeMs} ms")
            }
            resultsArray.put(resultObject)
        }

        val checkInfo = JSONObject()
        checkInfo.put(infoKey, resultsArray)

        checkDescription = if(anyUnavailable){
            someUnavailableMessage
        } else {
            allAvailableMessage
        }

        // Any status outside these three leaves state null, and the "state" key is then omitted
        // from the result.
        state = when(checkStatus){
            CheckStatus.ok -> "success"
            CheckStatus.warning -> "warning"
            CheckStatus.error -> "error"
            else -> null
        }

        val resultJson = JSONObject()
        resultJson.put("name", checkName)
        resultJson.put("info", checkInfo)
        if (checkDescription != null){
            resultJson.put("description", checkDescription)
        }
        if (state != null){
            resultJson.put("state", state)
        }

        return Pair(checkStatus, resultJson)
    }

    private suspend fun checkURLs(){
        Logger.log(Log.DEBUG, tag, "start checking urls")
        // withContext returns only after every launched child completes, so results is complete
        // when check() reads it.
        withContext(Dispatchers.IO) {
            urls.forEach { urlTarget ->
                launch {
                    // Any throwable, such as a malformed URL, DNS failure or timeout, becomes a
                    // result with null code and time, which counts as unavailable.
                    val result = try{
                        val url = URL(urlTarget.url);
                        val con = url.openConnection() as HttpURLConnection
                        con.setRequestProperty("User-Agent", buildUserAgent())
                        con.setRequestProperty("Connection", "close")
                        con.setConnectTimeout(30000) // 30 sec
                        con.setReadTimeout(30000) // 30 sec
                        // The timing covers connecting plus waiting for the response status, each
                        // limited by its own 30 s timeout.
                        val startTime = System.currentTimeMillis()
                        con.connect()
                        val responseCode = con.responseCode
                        val requestTime = System.currentTimeMillis() - startTime // ms
                        con.disconnect()
                        WebCheckResult(urlTarget.url, urlTarget.mandatory, responseCode, requestTime)
                    } catch (exception:Throwable){
                        WebCheckResult(urlTarget.url, urlTarget.mandatory, null, null)
                    }
                    results.add(result)
                    Logger.log(Log.DEBUG, tag, "finished checking url: " + urlTarget.url)
                }
            }
        }
        Logger.log(Log.DEBUG, tag, "finished checking urls")
    }

    /**
     * Produces "<app name>/9.6.2 (<device model>; Android <release>)", with the version fixed in
     * code.
     */
    private fun buildUserAgent():String {

        return StringBuilder(appContext.resources.getString(R.string.app_name_old))
            .append("/")
            .append("9.6.2")
            .append(" (")
            .append(Build.MODEL)
            .append("; ")
            .append("Android ")
            .append(Build.VERSION.RELEASE)
            .append(")")
            .toString()
    }

    /**
     * The key fields are per-instance constants naming the JSON keys; data-class equality and copy
     * use only the four constructor values.
     */
    data class WebCheckResult(val url: String, val isMandatory: Boolean, val responseCode: Int?, val responseTimeMs: Long?){
        val urlKey = "url"
        val requestTimeKey = "requestTime"
        val requiredTypeKey = "requiredType"
        val isAvailableKey = "isAvailable"
        val mandatoryKey = "mandatory"
        val recommendedKey = "recommended"

        /**
         * Any HTTP response code counts as available, including 4xx and 5xx; only a failed request
         * gives false.
         */
        fun isAvailable():Boolean{
            return responseCode != null
        }
    }

    class UrlTarget(val url: String, val mandatory:Boolean)
}
