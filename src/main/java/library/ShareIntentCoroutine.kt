/*
 * Waits three seconds, then clears the view model's processing flag.
 */
package library

import kotlinx.coroutines.delay

suspend fun shareIntentCoroutine(libraryFragment: LibraryFragment, payload: String) {
    delay(3000)
    libraryFragment.viewModel.processing = false
}
