/*
 * Rethrows the receiver exception in the calling coroutine only after it has really suspended and
 * been resumed through Dispatchers.Default.
 */
package app.api2

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

suspend fun Exception.suspendAndThrow(): Nothing =
  suspendCoroutineUninterceptedOrReturn {
    Dispatchers.Default.dispatch(
      context = it.context,
      block = Runnable { it.intercepted().resumeWithException(this) }
    )
    // This signals a real suspension, and the dispatched block resumes the coroutine later with
    // the exception.
    COROUTINE_SUSPENDED
  }
