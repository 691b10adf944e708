/*
 * Suspends for the link helper's ten-second disconnect wait, then returns.
 */
package app.device.monitor

suspend fun onDeviceConnectedCoroutine() = MelvofenLinkHelper.waitForDeviceConnect()
