/*
 * Each invoke hands back the activity's ViewModelStore and throws through requireActivity when the
 * fragment is detached.
 */
package app.capture

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class RequireActivityStoreProviderAlt(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
