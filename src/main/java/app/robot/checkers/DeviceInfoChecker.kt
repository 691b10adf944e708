/*
 * Collects battery level, device model, manufacturer and Android API level into JSON, and always
 * reports ok with state success.
 */
package app.robot.checkers

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import app.network.check.CheckStatus
import org.json.JSONObject

class DeviceInfoChecker(val context: Context) : HealthChecker(context) {

    private val batteryLevelKey = "batteryLevel"
    private val modelKey = "model"
    private val manufacturerKey = "manufacturer"
    private val androidVersionKey = "androidVersion"

    override suspend fun check(): Pair<CheckStatus, JSONObject?> {
        val status = CheckStatus.ok

        val infoJson = JSONObject()
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a whole percentage, for example
        // 87.
        val batteryLevel: Int = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        infoJson.put(batteryLevelKey, batteryLevel)
        infoJson.put(modelKey, Build.MODEL)
        infoJson.put(manufacturerKey, Build.MANUFACTURER)
        // SDK_INT is the numeric API level, such as 33, not the version name.
        infoJson.put(androidVersionKey, Build.VERSION.SDK_INT)

        val resultJson = JSONObject()
        resultJson.put("name", "Device info")
        resultJson.put("info", infoJson)
        // Nothing here can fail, so the state is fixed.
        resultJson.put("state", "success")

        return status to resultJson
    }
}
