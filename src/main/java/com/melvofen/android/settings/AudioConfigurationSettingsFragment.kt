/*
 * Shows a settings dialog where the user picks one of three capture modes with radio buttons, and
 * each surrounding row checks its own button when tapped. onCreateView presets the buttons from
 * the shared AudioConfigManager and registers them in radioButtons, which onRadioButtonChecked
 * uses to keep only one selected. The EDIVATE choice opens a confirmation dialog whose callbacks
 * receive this fragment. The other two modes are applied at once. The dialog closes when the
 * device view model reports the link as lost, and onResume calls its reconnect.
 */
package com.melvofen.android.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.annotation.Keep
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.audio.AudioConfigManager
import app.ui.base2.BaseDialogFragment
import com.google.android.gms.common.annotation.KeepName
import com.melvofen.android.CaptureMode
import com.melvofen.android.R
import com.melvofen.android.MelvofenCapture
import com.melvofen.android.ui.activity.MainActivity
import app.databinding.FragmentAudioConfigurationSettingsBinding
import app.devicesettings.AudioCheckAction
import app.devicesettings.DeviceViewModel
import app.devicesettings.EdivateAudioAction
import app.dialog2.ConfirmDialogFragment
import app.flash.FlashManager
import app.flash.FlashStatus
import app.throttle.ProtectionTimer

@KeepName
class AudioConfigurationSettingsFragment : BaseDialogFragment() {

	companion object {
		val TAG = AudioConfigurationSettingsFragment::class.java.name
	}

	/**
	 * Set in onCreateView and cleared in onDestroyView, so every !! access assumes the view
	 * currently exists.
	 */
	private var binding: FragmentAudioConfigurationSettingsBinding? = null
	lateinit var audioConfigManager: AudioConfigManager

	private val viewModel by activityViewModels<DeviceViewModel>()
	/**
	 * Holds the three buttons of the current view so that checking one can uncheck the others; it
	 * is emptied with the view so a recreated view starts without stale buttons.
	 */
	private val radioButtons = mutableListOf<RadioButton>()

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Tied to viewLifecycleOwner, so it stops observing when the view is destroyed; only a
		// false value closes the dialog.
		viewModel.linked.observe(viewLifecycleOwner, Observer { linked ->
			if (!linked) {
				dismissDialogOrBack()
			}
		})
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		binding = FragmentAudioConfigurationSettingsBinding.inflate(inflater)

		audioConfigManager = MelvofenCapture.instance.audioConfigManager

		binding!!.classroomRecordingRb.run {
			// The checked state is set before the listener is attached, so presetting the current
			// mode does not reapply it.
			isChecked = audioConfigManager.audioConfiguration == CaptureMode.CLASSROOM
			setOnCheckedChangeListener { _, isChecked ->
				onRadioButtonChecked(this, isChecked)
			}

			radioButtons.add(this)
		}
		binding!!.classroomRecordingCl.setOnClickListener {
			binding!!.classroomRecordingRb.isChecked = true
		}

		binding!!.liveStreamingRb.run {
			isChecked = audioConfigManager.audioConfiguration == CaptureMode.REMOTE
			setOnCheckedChangeListener { _, isChecked ->
				onRadioButtonChecked(this, isChecked)
			}

			radioButtons.add(this)
		}
		binding!!.liveStreamingCl.setOnClickListener {
			binding!!.liveStreamingRb.isChecked = true
		}

		binding!!.edivateAudioRb.run {
			isChecked = audioConfigManager.audioConfiguration == CaptureMode.EDIVATE
			setOnCheckedChangeListener { _, isChecked ->
				onRadioButtonChecked(this, isChecked)
			}

			radioButtons.add(this)
		}
		binding!!.edivateAudioCl.setOnClickListener {
			binding!!.edivateAudioRb.isChecked = true
		}

		binding!!.iconToolbarBack?.let {
			it.setOnClickListener {
				dismissDialogOrBack()
			}
		}

		return binding!!.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
		radioButtons.clear()
	}

	override fun onViewDestroyed() {
	}

	override fun onResume() {
		super.onResume()
		setToolbarTitle(R.string.audio_configuration)
		setHomeButtonsEnabled(true)

		viewModel.reconnect()
	}

	private fun onRadioButtonChecked(buttonView: RadioButton, isChecked: Boolean) {
		// Unchecking another button fires its listener again with isChecked false, which matches
		// neither branch. For example, tapping live streaming while classroom is checked unchecks
		// classroom, which does nothing, and then applies REMOTE.
		radioButtons.forEach { button ->
			// Keep only the newly checked button selected
			if (button.id != buttonView.id && isChecked) {
				button.isChecked = false
			} else if (button.id == buttonView.id && isChecked) {
				val mode = mapPreferenceKeyToAudioMode(button)

				if (mode != null) {
					// For EDIVATE the mode is not applied here; that is left to the dialog
					// callbacks.
					if (button.id == binding!!.edivateAudioRb.id) {
						ConfirmDialogFragment.ConfirmDialogBuilder().apply {
							setTitle(R.string.title_audio_mode_dialog)
							setMessage(R.string.message_audio_mode_dialog)
							setPositiveButton(R.string.ok)
							positiveCallback = EdivateAudioAction(this@AudioConfigurationSettingsFragment)
							negativeCallback = AudioCheckAction(this@AudioConfigurationSettingsFragment)
							setNegativeButton(R.string.cancel)
						}
							.build()
							.showDialog(childFragmentManager)
					} else {
						flashMessages?.showStatus(view, FlashStatus.CONFIGURING)
						val activity = (requireActivity() as MainActivity)
						activity.bus
						(FlashManager.protection as ProtectionTimer).open()
						audioConfigManager.setAudioConfiguration(mode)
					}
				}
			}
		}
	}

	/**
	 * Maps a button id to its mode; an unknown id gives null, and the caller then does nothing.
	 */
	private fun mapPreferenceKeyToAudioMode(targetConfiguration: RadioButton): CaptureMode? {
		when (targetConfiguration.id) {
			R.id.edivate_audio_rb -> {
				return CaptureMode.EDIVATE
			}
			R.id.live_streaming_rb -> {
				return CaptureMode.REMOTE
			}
			R.id.classroom_recording_rb -> {
				return CaptureMode.CLASSROOM
			}
		}
		return null
	}

	@Keep
	fun mapPreferenceKeyToAudioMode(audioConfig: CaptureMode): RadioButton {
		return when (audioConfig) {
			CaptureMode.CLASSROOM -> {
				binding!!.classroomRecordingRb
			}
			CaptureMode.REMOTE -> {
				binding!!.liveStreamingRb
			}
			CaptureMode.EDIVATE -> {
				binding!!.edivateAudioRb
			}
		}
	}
}
