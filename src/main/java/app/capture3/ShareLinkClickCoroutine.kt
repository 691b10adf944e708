package app.capture3

import kotlinx.coroutines.delay

/**
 * canShare becomes true after one second, or never if cancelled while waiting.
 */
internal suspend fun ShareLinkFragment.enableShareAfterDelay() {
    delay(1000)
    canShare = true
}
