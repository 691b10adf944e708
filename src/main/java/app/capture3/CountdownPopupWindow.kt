/*
 * Shows a popup with a title and a seconds counter, both taken from a layout inflated in the
 * constructor, and the popup does not dismiss on outside touches. Calling scheduleAutoDismiss
 * starts two main-thread coroutines on GlobalScope. One dismisses the popup after durationMillis,
 * and the other rewrites the counter about once per second until that time has elapsed. timeoutJob
 * and durationMillis come from TimedPopupWindow.
 */
package app.capture3

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import app.ui.base.ViewAction
import com.melvofen.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Locale
import kotlin.math.round

internal class CountdownPopupWindow @SuppressLint("InflateParams") constructor(context: Context) : TimedPopupWindow(
  null,
  WRAP_CONTENT,
  WRAP_CONTENT
) {

  interface CountdownDismissListener {
    fun onFinished()
  }

  @JvmField var listener: CountdownDismissListener? = null

  /**
   * The previous counter loop is cancelled before each new one starts, so scheduling again does
   * not leave two loops writing the counter.
   */
  private var dismissJob: Job? = null

  fun setListener(listener: CountdownDismissListener) {
    this.listener = listener
  }

  @JvmField val titleView: TextView
  private val counterView: TextView

  init {
    setAnimationStyle(R.style.CountdownPopupAnimationStyle)

    val contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
      .inflate(R.layout.count_down_popup, null)

    val titleActions = LinkedList<ViewAction>()
    var title: View? = null
    try {
      title = contentView.findViewById(R.id.tv_title)
    } catch (e: ClassCastException) {
    }
    for (action in titleActions) {
      if (title != null) {
        action.bind(title)
      }
    }
    // Construction throws if tv_title is missing or is not a TextView, because the cast rejects
    // null.
    titleView = title as TextView

    val counterActions = LinkedList<ViewAction>()
    var counter: View? = null
    try {
      counter = contentView.findViewById(R.id.tv_counter)
    } catch (e: ClassCastException) {
    }
    for (action in counterActions) {
      if (counter != null) {
        action.bind(counter)
      }
    }
    counterView = counter as TextView

    setContentView(contentView)

    isOutsideTouchable = false
  }

  override fun scheduleAutoDismiss() {
    timeoutJob = GlobalScope.launch(Dispatchers.Main) {
      delay(durationMillis)
      dismiss()
    }

    dismissJob?.cancel()
    // This runs alongside the dismiss job and is not tied to it, so the last counter update may
    // land near the dismissal.
    dismissJob = GlobalScope.launch(Dispatchers.Main) {
      countdown(durationMillis)
    }
  }

  suspend fun countdown(millis: Long) {
    val startTime = System.currentTimeMillis()
    var elapsedTime = 0L
    // The loop measures wall-clock time rather than counting iterations, so delay drift does not
    // build up. For example, with 3000 ms it shows 3, 2, 1 and then exits.
    while (elapsedTime < millis) {
      val millisRemaining = millis - elapsedTime
      updateCounter(millisRemaining)

      // Delay for 1000ms, so that when it returns, elapsed time will be roughly
      // 1000, permitting updates once per second
      delay(1000)

      elapsedTime = System.currentTimeMillis() - startTime
    }
  }

  fun updateCounter(millis: Long) {
    // The value is rounded to the nearest second, so 1600 ms shows 2 and 1400 ms shows 1.
    // Locale.US keeps the digits ASCII.
    val seconds = round(millis.toFloat() / 1000).toInt()
    val countdownText = String.format(Locale.US, "%d", seconds)
    counterView.text = countdownText
  }

}
