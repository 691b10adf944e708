package activity

import androidx.fragment.app.FragmentManager
import com.melvofen.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

/**
 * Coroutine body that MainActivity.startLandscapeTask launches on the main dispatcher in its
 * lifecycleScope, when the phone is in landscape with the device ready and no battery screen
 * already up (MarkerManager.dirty is false). After a short pause it puts the low-battery screen,
 * app.ui.BatteryWarningFragment, into R.id.container_full_screen under its class name as tag (the
 * same popup CaptureActivity shows in landscape). Because the launch is in lifecycleScope, the
 * commit is dropped if the activity is destroyed during the pause.
 *
 * The fragment is made through the manager's FragmentFactory from its class name, the way the
 * manager itself recreates fragments, so this class does not need BatteryWarningFragment at
 * compile time.
 *
 * [completion] mirrors the (fragmentManager, continuation) constructor of a compiled suspend
 * lambda; callers pass null and it is not used.
 */
class LandscapeFragmentTask(
    private val fragmentManager: FragmentManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(SHOW_DELAY_MS)
        // A commit after onSaveInstanceState would throw; the next trigger shows the screen.
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) {
            return
        }
        val fragment = fragmentManager.fragmentFactory.instantiate(
            LandscapeFragmentTask::class.java.classLoader!!, BATTERY_WARNING_FRAGMENT
        )
        fragmentManager.beginTransaction()
            .replace(R.id.container_full_screen, fragment, BATTERY_WARNING_FRAGMENT)
            .commit()
    }

    companion object {
        const val SHOW_DELAY_MS = 250L

        /** Class name of the screen shown, also its tag (BatteryWarningFragment.TAG). */
        const val BATTERY_WARNING_FRAGMENT = "app.ui.BatteryWarningFragment"
    }
}
