/*
 * Returns the host activity's default ViewModel factory on every call; requireActivity throws
 * while the fragment is detached.
 */
package app.capture

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class RequireActivityFactoryProvider(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
