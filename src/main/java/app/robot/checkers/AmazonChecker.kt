/*
 * Runs a health check that uploads a local test file of random bytes through AmazonUploadTask and
 * reports the outcome as JSON. check() first makes sure the test file exists, then suspends while
 * the task runs on the IO dispatcher. The task receives this checker, and check() reads the shared
 * results list once the task returns. It clears that list at the start, so only entries added
 * during this run are reported. Any entry with dataUploaded false turns the status to error, and
 * each entry becomes one object in the uploadingInfo array.
 */
package app.robot.checkers

import android.content.Context
import android.util.Log
import app.network.check.CheckStatus
import reporting.ErrorReporter
import com.amazonaws.regions.Regions
import com.melvofen.android.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random

class AmazonChecker(@JvmField val context: Context) : HealthChecker(context) {

    @JvmField val tag = AmazonChecker::class.java.simpleName
    private val uploadingInfoKey = "uploadingInfo"
    private val successDescription = "Amazon upload successful"
    private val failDescription = "Amazon upload failed"

    /**
     * Sits in a temp subfolder of the app's private files directory, so the parent folder must be
     * created before the first write.
     */
    private val testFilePath =
        context.filesDir.path + File.separator + "temp" + File.separator + "uploadTest.dat"
    /**
     * 1024 * 256 = 262144 bytes, which is the full size of the test file.
     */
    private val testChunkSize = 1024 * 256
    @JvmField val uploadKeyPrefix = "upload/troubleshooting/"

    /**
     * check() never adds to this list itself; it only clears it and reads it after the upload task
     * returns.
     */
    @JvmField val results = mutableListOf<AmazonCheckResult>()

    /**
     * One upload attempt. error is null on success; otherwise its message is reported as
     * failReason.
     */
    data class AmazonCheckResult(
            val regionName: String?,
            val dataUploaded: Boolean,
            val error: Exception?,
            val uploadTimeMs: Long
    ) {
        val dataUploadedKey = "dataUploaded"
        val uploadTimeKey = "uploadTime"
        val failReasonKey = "failReason"
        val regionNameKey = "regionName"
    }

    @JvmField val regionBuckets = mapOf(
            Regions.US_EAST_1 to "acme-us-east-1",
            Regions.EU_WEST_2 to "acme-eu-west-2",
            Regions.AP_SOUTHEAST_1 to "acme-ap-southeast-1",
            Regions.AP_SOUTHEAST_2 to "acme-ap-southeast-2",
            Regions.CA_CENTRAL_1 to "acme-ca-central-1"
    )

    override suspend fun check(): Pair<CheckStatus, JSONObject?> {
        var status = CheckStatus.ok
        results.clear()

        // The upload test uses a file of random bytes, created once
        if (!File(testFilePath).exists()) {
            // A failure here is logged and reported but not rethrown, so the upload still runs
            // with whatever is at the path.
            try {
                val dataFile = File(testFilePath)
                dataFile.parentFile?.mkdirs()
                dataFile.createNewFile()
                FileOutputStream(dataFile).use { outStream ->
                    val buffer = ByteArray(testChunkSize)
                    val seedTime = System.currentTimeMillis()
                    val rnd = Random(seedTime)
                    rnd.nextBytes(buffer)
                    outStream.write(buffer)
                    outStream.flush()
                    outStream.close()
                }
            } catch (e: Exception) {
                Logger.log(Log.ERROR, tag, "creating test file for upload failed: ${e.message}")
                ErrorReporter.report("creating test file for upload failed: ${e.message}", "error")
            }
        }

        val file = File(testFilePath)

        // The task object itself is passed as the coroutine block through the cast, so this call
        // returns only after the task has finished.
        withContext(Dispatchers.IO, AmazonUploadTask(this, file, null) as suspend CoroutineScope.() -> Unit)

        // With an empty results list, the status stays ok.
        if (results.any { !it.dataUploaded }) {
            status = CheckStatus.error
        }

        val uploadingInfo = JSONArray()
        for (res in results) {
            val resJson = JSONObject()
            resJson.put(res.regionNameKey, res.regionName)
            resJson.put(res.dataUploadedKey, res.dataUploaded)
            // The time is stored as text, so 1520 becomes "1520 ms".
            resJson.put(res.uploadTimeKey, "${res.uploadTimeMs} ms")
            if (res.error != null) {
                resJson.put(res.failReasonKey, res.error.message)
            }
            uploadingInfo.put(resJson)
        }

        val infoJson = JSONObject()
        infoJson.put(uploadingInfoKey, uploadingInfo)

        val description = if (status == CheckStatus.ok) successDescription else failDescription

        // A null state is left out of the result JSON.
        val state = when (status) {
            CheckStatus.ok -> "success"
            CheckStatus.warning -> "warning"
            CheckStatus.error -> "error"
            else -> null
        }

        val resultJson = JSONObject()
        resultJson.put("name", "Amazon")
        resultJson.put("info", infoJson)
        resultJson.put("description", description)
        if (state != null) {
            resultJson.put("state", state)
        }

        return status to resultJson
    }
}
