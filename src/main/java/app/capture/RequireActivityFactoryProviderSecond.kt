/*
 * Returns the activity-level default ViewModel factory on each call; throws through
 * requireActivity when the fragment is detached.
 */
package app.capture

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class RequireActivityFactoryProviderSecond(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
