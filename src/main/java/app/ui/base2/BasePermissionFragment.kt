/*
 * Fragment base that asks for runtime permissions and needs a PermissionActivity as its host.
 * requestPermissionGroups collects the permissions of the given groups that are not yet granted
 * and requests them under code 101. The answer comes back in onRequestPermissionsResult, which
 * hands code 101 to PermissionUtils with this fragment as the callback. Subclasses override
 * onGranted, onDenied and onViewDestroyed.
 */
package app.ui.base2

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import app.activity.PermissionActivity
import com.melvofen.android.utils.MediaUtils
import com.melvofen.android.utils.PermissionUtils
import com.melvofen.android.utils.PermissionUtils.PermissionCallback
import com.melvofen.android.utils.PermissionUtils.PermissionGroup

open class BasePermissionFragment : Fragment(), PermissionCallback {

    var permissionActivity: PermissionActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // check throws IllegalStateException when the host is any other activity type.
        check(context is PermissionActivity) { "Host activity should extend BasePermissionsActivity!" }
        this.permissionActivity = activity as PermissionActivity?
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the fragment keeps no reference to its old host.
        permissionActivity = null
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            101 -> {
                PermissionUtils.handlePermissionResult(permissions, grantResults, this)
            }
            else -> super.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults,
            )
        }
    }

    open override fun onDenied(deniedPermissions: Collection<String>) {
        // Shows the dialog for the denied permissions while attached; once detached the reference
        // is null and nothing is shown.
        permissionActivity?.run { MediaUtils.showPermissionsDialog(this, deniedPermissions, null) }
    }

    protected fun requestPermissionGroups(
            vararg groups: PermissionGroup?) {
        val context = requireContext()
        // Null groups and groups with null permissions are skipped, and only permissions not yet
        // granted are kept.
        val allPermissions = groups.mapNotNull { it?.permissions }
                .flatMap { it!!.asList() }
                .filter { androidx.core.content.ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        when {
            // If at least one permission is missing, the system request uses code 101 so the
            // result is routed to PermissionUtils.
            allPermissions.isNotEmpty()
            -> requestPermissions(
                    allPermissions.toTypedArray(),
                    101,
            )
            else -> onRequestPermissionsResult(
                    101,
                    emptyArray(),
                    intArrayOf(),
            )
        }
    }

    override fun onGranted(granted: Boolean) {
        // Do nothing by default.
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {
        // do nothing
    }
}
