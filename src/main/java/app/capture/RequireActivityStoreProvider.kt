/*
 * Returns the host activity's ViewModelStore on each call; throws if the fragment is detached.
 */
package app.capture

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class RequireActivityStoreProvider(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
