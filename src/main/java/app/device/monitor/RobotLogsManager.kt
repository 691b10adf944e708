/*
 * Collects logs from a robot device and uploads them through the cloud API, keeping them in the
 * database while offline. The constructor starts an endless IO loop that, about once a minute,
 * uploads and clears all stored log rows when online, then, if collecting is set and a connected
 * device is present, queues a COLLECT_LOGS command carrying a seconds timestamp and the user id.
 * Reply bytes from the device arrive through onLogBytesReceived and build up in logBuffer, which
 * both paths access under synchronized(logBuffer). When a chunk marks the end, the buffered bytes
 * are sent at once if online or stored for the loop to upload later.
 */
package app.device.monitor

import android.util.Log
import androidx.annotation.WorkerThread
import app.login.AccountHelper
import app.api.callback.MelvofenCloudApiHelper
import app.data.ProjectRepository
import reporting.ErrorReporter
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.db.greendao.RobotLogDbEntity
import com.melvofen.android.swivlconnect.device.DeviceCommand
import com.melvofen.android.swivlconnect.device.MelvofenDevice
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RobotLogsManager {

    /**
     * Seconds timestamp of the current collect request; reset to null at the start of each pass
     * and set only when a request can be built.
     */
    private var lastCollectTime: Int? = null
    /**
     * The loop queues a collect command only while this is true.
     */
    var collecting: Boolean = false
    /**
     * Read once per pass into a local, so a change during the pass does not affect the command
     * being built.
     */
    var device: MelvofenDevice? = null
    private val tag = RobotLogsManager::class.java.simpleName
    /**
     * Bytes of the reply in progress; shared with the loop, which clears it before each new
     * request.
     */
    private val logBuffer = ArrayList<Byte>()

    init {
        GlobalScope.launch(Dispatchers.IO) {
            startSendingCommandCollectLogs()
        }
    }

    /**
     * Each chunk must hold at least 5 bytes, because byte 4 is read to detect the end of a reply.
     */
    fun onLogBytesReceived(value: ByteArray) {
        synchronized(logBuffer) {
        logBuffer.addAll(value.toList())

        // A chunk whose byte 4 is 3 ends the reply, unless the buffer then holds exactly 16 bytes,
        // in which case it keeps accumulating; a total of exactly 32 bytes is dropped without
        // upload.
        if (value[4] == 3.toByte() && logBuffer.size != 16) {
           if (logBuffer.size == 32) {
                logBuffer.clear()
                return
            } else {
                Logger.log(Log.DEBUG, tag, logBuffer.size)
                // Copying before clearing gives the coroutine its own array while the buffer is
                // reused for the next reply.
                val collected = logBuffer.toByteArray()
                logBuffer.clear()

                // Network check and upload or database write run on the IO dispatcher, outside the
                // lock.
                GlobalScope.launch(Dispatchers.IO) {
                    val context = MelvofenCapture.application.applicationContext
                    if (NetworkUtils.isConnected(context)) {
                        MelvofenCloudApiHelper.sendRobotLogs(MelvofenCapture.application.applicationContext, collected)
                        Logger.log(Log.DEBUG, tag, "logs sent")
                    } else {
                        // When offline the collected log is saved for the periodic loop to upload later.
                        if (collected.isNotEmpty()) {
                            val entity = RobotLogDbEntity(null, collected)
                            val daoSession = ProjectRepository.daoSession
                            val dao = daoSession.robotLogDbEntityDao
                            dao.insertOrReplace(entity)
                        }
                    }
                }
            }
        }
        }
    }

    @WorkerThread
    suspend fun startSendingCommandCollectLogs() {
        // Never returns; it runs for the life of the process in the GlobalScope coroutine started
        // by the constructor.
        while(true) {


            lastCollectTime = null

            // A non-numeric remote id is logged and reported, and gives null, which skips the
            // collect request for this pass.
            val userId: Int? = try {
                AccountHelper.INSTANCE.getSession().remoteId?.toInt()
            } catch (e: NumberFormatException) {
                Logger.log(Log.ERROR, tag, "could not parse userID: ${e.message}")
                ErrorReporter.report("could not parse userID: ${e.message}", "error")
                null
            }


            val context = MelvofenCapture.application.applicationContext
            if (NetworkUtils.isConnected(context)) {

                val daoSession = ProjectRepository.daoSession

                val dao = daoSession.robotLogDbEntityDao
                // Stored rows are joined in load order into one array; rows of 3 and 5 bytes give
                // an 8-byte array with the second row copied from offset 3.
                val logs = dao.loadAll()
                var size = 0

                for (log in logs) {
                    size += log.logs.size
                }
                val data = ByteArray(size)

                var offset = 0
                for (log in logs) {
                    for (i in 0 until log.logs.size) {
                        data[offset + i] = log.logs[i]
                    }
                    offset += log.logs.size
                }

                // All rows are deleted before the send call; empty data is not sent.
                ProjectRepository.daoSession.robotLogDbEntityDao.deleteAll()
                if (data.isNotEmpty()) {

                    MelvofenCloudApiHelper.sendRobotLogs(MelvofenCapture.application.applicationContext, data)
                }
            }

            // A collect request needs both an initialized time provider and a parsed user id.
            if (MelvofenCapture.application.timeProvider.isInitialized() && userId != null) {
                // Milliseconds to whole seconds, truncated: 90,500 ms gives 90.
                val collectTime = (MelvofenCapture.application.timeProvider.currentTimeMillis() / 1000).toInt()
                lastCollectTime = collectTime
                if (collecting) {
                    Logger.log(Log.DEBUG, tag, "request collect logs")
                    // Clears any partial reply so the next reply starts from an empty buffer.
                    synchronized(logBuffer) { logBuffer.clear() }
                    val currentDevice = device
                    if (currentDevice != null) {
                        val collectStart = lastCollectTime!!
                        if (currentDevice.connected) {
                            // The device counter is set to the same timestamp that is sent as the
                            // first command parameter.
                            currentDevice.counter = collectStart
                            Logger.log(Log.DEBUG, "MelvofenDevice", "start collecting robot logs")
                            val params = intArrayOf(collectStart, userId)
                            val sender = currentDevice.commandSender
                            // The command is queued on the device's command sender rather than
                            // sent directly.
                            sender.pending.add(sender.PendingCommand(DeviceCommand.COLLECT_LOGS, params))
                        }
                    }
                }
            }

            // Waits 60,000 ms between passes.
            delay(1000 * 60)
        }
    }

}
