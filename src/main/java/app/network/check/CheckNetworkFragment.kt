/*
 * Runs a fixed list of health checks one after another inside the view lifecycle's coroutine
 * scope. Each check adds one text row to the results layout, and the progress text is hidden once
 * all of them are done. Each checker's suspending check returns a status paired with an optional
 * JSON report, and the report's "name" gives the row its label. Because the coroutine belongs to
 * the view lifecycle, destroying the view cancels any checks not yet run.
 */
package app.network.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.robot.checkers.AmazonChecker
import app.robot.checkers.ConnectionChecker
import app.robot.checkers.DeviceInfoChecker
import app.robot.checkers.HealthChecker
import app.robot.checkers.NtpChecker
import app.robot.checkers.PubnubChecker
import app.robot.checkers.RobotStatusChecker
import app.robot.checkers.UserInfoChecker
import app.robot.checkers.WebServicesChecker
import com.melvofen.android.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Robot settings' network check. Runs the checkers one after another and shows one row per
 * checker with its status. Shown as a dialog on large tablets, otherwise put into the activity's
 * container.
 */
class CheckNetworkFragment : DialogFragment() {

    companion object {
        @JvmField
        val TAG: String = CheckNetworkFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_check_network, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // The list order is the row order. The two NtpChecker entries differ only in their integer
        // argument.
        val checkers = listOf<HealthChecker>(
            ConnectionChecker(context),
            WebServicesChecker(context),
            NtpChecker(context, 1),
            NtpChecker(context, 0),
            PubnubChecker(context),
            AmazonChecker(context),
            UserInfoChecker(context),
            DeviceInfoChecker(context),
            RobotStatusChecker(context)
        )
        val results = view.findViewById<LinearLayout>(R.id.layout_check_results)
        val progress = view.findViewById<TextView>(R.id.text_check_progress)

        viewLifecycleOwner.lifecycleScope.launch {
            progress.setText(R.string.label_checking)
            for (checker in checkers) {
                // A checker that throws counts as failed; its name is then the checker's class.
                val (status, json) = try {
                    checker.check()
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a destroyed view ends the loop instead of
                    // adding an error row for the current checker.
                    if (e is CancellationException) throw e
                    CheckStatus.error to null
                }
                // The class name is used only when json is null, for example when the checker
                // threw.
                val name = json?.optString("name") ?: checker.javaClass.simpleName
                val row = TextView(view.context)
                // Each row reads as the label, a colon and the enum constant's name, e.g.
                // "ConnectionChecker: error" for a checker that threw.
                row.text = "$name: ${status.name}"
                results.addView(row)
            }
            // This is reached only after every checker in the list has added its row.
            progress.visibility = View.GONE
        }
    }
}
