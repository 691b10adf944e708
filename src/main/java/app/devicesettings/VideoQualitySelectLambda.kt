/*
 * Saves the video size that matches a chosen quality title, reloads the options, and on large
 * tablets refreshes the recording list of the main settings fragment found by tag.
 */
package app.devicesettings

import app.settings2.MainSettingsFragment
import com.melvofen.android.R
import com.melvofen.android.utils.AppPreferences
import kotlin.jvm.internal.Lambda

/**
 * Stores the video quality picked by its title and refreshes the settings shown.
 */
class VideoQualitySelectLambda(
    val scope: VideoQualityFragment.VideoQualityAdapterProvider,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(titleItem: String) {
        val viewModel = scope.fragment.viewModel
        val context = scope.fragment.requireContext()
        val options = viewModel.videoOptions.value
        if (options != null) {
            val selected = viewModel.videoOptions.value?.firstOrNull { it.title == titleItem }
            // The index into videoOptions is reused for videoSizes.sizes, so both lists must be in
            // the same order: with titles [A, B, C], picking B gives index 1 and stores sizes[1].
            val positionSelected = options.indexOf(selected)
            AppPreferences.setVideoQuality(context, viewModel.videoSizes!!.sizes[positionSelected])
            viewModel.loadVideoOptions(context)
        }
        val fragment = scope.fragment
        if (fragment.resources.getBoolean(R.bool.isLargeTablet)) {
            val mainSettingsFragment = fragment.requireActivity().supportFragmentManager
                .findFragmentByTag(MainSettingsFragment.TAG) as MainSettingsFragment
            mainSettingsFragment.refreshRecordingList(null)
        }
    }
}
