package app.mainthread

import android.os.Handler
import android.os.Looper

/**
 * Creates handlers bound to a looper, optionally asynchronous ones.
 */
object MainThreadHandler {

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // createAsync is static, so it is invoked with a null receiver; if the method is
            // absent, reflection throws instead of falling back to a synchronous handler.
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            Handler(looper)
        }
    }

    init {
        // Tries to wrap an asynchronous main-looper handler; a failure yields null and the result is not kept.
        val handlerHolder: HandlerHolderBase? = runCatching {
            HandlerHolder(createHandler(Looper.getMainLooper(), true), null, false)
        }.getOrNull()
    }

}
