/*
 * Returns the ViewModelStore owned by the host activity on each call; throws while detached.
 */
package app.capture

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class RequireActivityStoreProviderSecond(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
