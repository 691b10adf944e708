/*
 * Shows the settings for one marker, picked by an index passed in the fragment arguments and
 * stored on a view model that belongs only to this fragment. onCreateView builds the views and
 * click listeners, and onActivityCreated attaches LiveData observers that update the color
 * selectors, role text, firmware block and version text. onResume sets up the toolbar and view
 * mode, and may write a random color to a G3 marker; onPause undoes the toolbar change. The
 * binding exists only between onCreateView and onDestroyView, and the helper methods dereference
 * it with !!, so they must run inside that window. On large tablets the screen is closed by
 * dismissing the dialog; otherwise it is popped off the back stack.
 */
package app.marker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.databinding.MarkerSettingsBinding
import app.devicestate.DeviceStateStore
import app.firmware.FirmwareKeeper
import app.firmware.FirmwareType
import app.util.setItemsVisible
import com.melvofen.android.R
import com.melvofen.android.swivlconnect.device.MarkerColor
import com.melvofen.android.swivlconnect.device.MelvofenGeneration
import com.melvofen.android.ui.MarkerColorSelector

class MarkerSettingsFragment : DialogFragment() {

    companion object {
        @JvmField val TAG: String = MarkerSettingsFragment::class.java.name
    }

    private var binding: MarkerSettingsBinding? = null
    /**
     * ownerProducer returns this fragment, so the view model is scoped to this fragment, not
     * shared with the activity.
     */
    val viewModel by viewModels<MarkerSettingsViewModel>(ownerProducer = { this })

    /**
     * Filled in onCreateView; updateSelectedColor reads it, so calling that earlier throws.
     */
    lateinit var selectors: List<MarkerColorSelector>
    /**
     * Read from the arguments in onResume; 1 hides the color and role sections, and a missing key
     * gives 0, the normal mode.
     */
    private var viewMode: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so -1 comes only from null arguments or a
        // stored -1.
        val markerIndex = arguments?.getInt("Melvofen.EXTRA_MARKER_INDEX") ?: -1
        if (markerIndex == -1) {
            // closeScreen does not return from onCreate, so the index is still assigned below.
            closeScreen()
        }
        viewModel.selectedIndex = markerIndex
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_marker_settings, null, false)
        val binding = MarkerSettingsBinding.bind(v)
        this.binding = binding

        // The list order sets the order in which updateSelectedColor walks the selectors.
        selectors = listOf(
            binding.imgMarkerBlack,
            binding.imgMarkerBlue,
            binding.imgMarkerPurple,
            binding.imgMarkerGreen,
            binding.imgMarkerRed,
            binding.imgMarkerOrange
        )
        selectors.forEach {
            it.setOnClickListener(MarkerColorClickListener(this))
        }
        // Shows the current color before any observer has delivered data.
        updateSelectedColor(viewModel.findSelectedMarker()?.color)

        binding.iconInfoColor.setOnClickListener(MarkerViewClickListener(this))
        binding.textInfoColorHint.setOnClickListener(MarkerCancelClickListener(this))
        binding.iconInfoMarkerRole.setOnClickListener(MarkerEditClickListener(this))
        binding.textInfoMarkerRoleHint.setOnClickListener(MarkerRemoveClickListener(this))
        binding.btnMakePrimary.setOnClickListener(MarkerDockClickListener(this))
        binding.btnUpdate.setOnClickListener(MarkerHelpClickListener(this))
        binding.textPendingUpdate.setOnClickListener(MarkerSaveClickListener(this))
        // Tapping the background closes both hint popups.
        binding.rootLayout.setOnClickListener { hideHints() }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Closes the screen once the view model reports that no marker is selected.
        viewModel.hasSelectedMarkerLiveData.observe(viewLifecycleOwner) {
            if (!it) {
                closeScreen()
            }
        }
        viewModel.selectedMarkerLiveData.observe(viewLifecycleOwner) { marker ->
            marker?.let {
                val isPrimary = it.isPrimary
                // Make-primary is offered only for a secondary marker and never in view mode 1.
                binding!!.btnMakePrimary.visibility = if (!isPrimary && viewMode != 1) View.VISIBLE else View.GONE
                binding!!.textMarkerRoleValue.setText(if (isPrimary) R.string.primary_marker else R.string.secondary_marker)
                binding!!.imgMarkerBlack.visibility = if (isPrimary) View.VISIBLE else View.INVISIBLE
                // Any marker update clears the in-progress state, so the progress bar hides and
                // the button is enabled again.
                setUpdateInProgress(false)
            }
            // A null marker counts as not outdated, which hides the firmware update block.
            val fwOutdated = marker?.fwOutdated ?: false
            binding!!.clUpdateFirmware.visibility = if (fwOutdated) View.VISIBLE else View.GONE

            val selectedColor = viewModel.findSelectedMarker()?.color
            updateSelectedColor(selectedColor)
        }
        viewModel.markerDateLiveData.observe(viewLifecycleOwner) {
            // Skips the update while the fragment is detached, since the string lookup needs a
            // context.
            val cx = context ?: return@observe
            // A null date sets the version text to null, which leaves it empty.
            val dateStr = it?.let { cx.getString(R.string.version) + " " + it}
            binding!!.textVersion.text = dateStr

            // Notes are looked up by the generation's value; if there is no generation or no
            // notes, the earlier text stays.
            val generation = DeviceStateStore.getInstance().state.value?.generation
            var fwNotes = generation?.let {
                FirmwareKeeper.instance.getFwNotes(FirmwareType.MARKER, it.value)
            }
            fwNotes?.let { binding!!.textUpdateInfo.text = it }
        }
    }

    override fun onResume() {
        super.onResume()

        // This flag picks dialog mode (large tablet) or in-activity mode, which uses the activity
        // toolbar.
        val isLargest = resources.getBoolean(R.bool.isLargeTablet)
        if (!isLargest) {
            requireActivity().findViewById<Toolbar?>(R.id.toolbar_actionbar)?.let {
                it.findViewById<TextView?>(R.id.text_actionbar_title)?.setText(R.string.marker_settings)
            }
            (requireActivity() as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
            (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // Hides the toolbar items while this screen is shown; onPause makes them visible
            // again.
            requireActivity().findViewById<Toolbar?>(R.id.toolbar_actionbar)?.let {
                it.setItemsVisible(false)
            }
        }

        // A G3 marker without a color gets a random one, never the first value
        DeviceStateStore.getInstance().state.value?.let {
            if (it.generation == MelvofenGeneration.MELVOFEN_G3) {
                var marker = viewModel.findSelectedMarker()
                if (marker == null || marker.color == MarkerColor.NONE) {
                    // With seven enum values this picks an ordinal from 1 to 6; the color goes to
                    // DeviceStateStore, keyed by selectedIndex.
                    val rndIdx = (1..MarkerColor.values().size-1).random()
                    val rndColor = MarkerColor.values().get(rndIdx)
                    viewModel.selectedIndex?.let { DeviceStateStore.getInstance().setMarkerColor(it, rndColor) }
                }
            }
        }

        var txtTitle: TextView? = null
        arguments?.let {
            viewMode = it.getInt("MarkerSettingsFragment:argViewMode")
            if (viewMode==1) {
                if (!isLargest) {
                    txtTitle =
                        requireActivity().findViewById<Toolbar?>(R.id.toolbar_actionbar)
                            ?.findViewById<TextView?>(R.id.text_actionbar_title)

                    txtTitle?.setText(R.string.marker_update)
                }
                // In view mode 1 only the version and update parts stay visible.
                binding!!.clMarkerColor.visibility = View.GONE
                binding!!.textMarkerRole.visibility = View.GONE
                binding!!.viewMarkerRoleBlock.visibility = View.GONE
                binding!!.textMarkerRoleValue.visibility = View.GONE
                binding!!.btnMakePrimary.visibility = View.GONE
                binding!!.iconInfoMarkerRole.visibility = View.GONE
                binding!!.stubIconInfoColorLeft.visibility =View.GONE
            } else if (!isLargest) {
                txtTitle = requireActivity().findViewById<Toolbar?>(R.id.toolbar_actionbar)
                    ?.findViewById<TextView?>(R.id.text_actionbar_title)
                txtTitle?.setText(R.string.marker_settings)
            }
        }

    }

    override fun onPause() {
        super.onPause()
        requireActivity().findViewById<Toolbar?>(R.id.toolbar_actionbar)?.let {
            it.setItemsVisible(true)
        }
        // Clears the launcher's open flag.
        MarkerSettingsLauncher.settingsOpened = false

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep views after they are destroyed.
        this.binding = null
    }

    fun hideHints() {
        this.setColorHintVisible(false)
        this.setMarkerRoleHintVisible(false)
    }

    fun closeScreen() {
        val isLargest = resources.getBoolean(R.bool.isLargeTablet)
        if (isLargest) {
            this.dismiss()
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    fun setColorHintVisible(visible: Boolean) {
        binding!!.run {
            // The color hint uses INVISIBLE and keeps its layout space; the role hint below uses
            // GONE and collapses.
            this.textInfoColorHint.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            this.textInfoColorHintPointer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setMarkerRoleHintVisible(visible: Boolean) {
        binding!!.run {
            this.textInfoMarkerRoleHint.visibility = if (visible) View.VISIBLE else View.GONE
            this.textInfoMarkerRoleHintPointer.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setUpdateInProgress(inProgress: Boolean) {
        binding!!.run {
            this.progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
            // Blocks make-primary requests while an update is showing progress.
            this.btnMakePrimary.isEnabled = !inProgress
        }
    }

    fun updateSelectedColor(color: MarkerColor?) {
        selectors.forEach {
            // Only the selector whose markerColor equals color is marked selected; a null color
            // selects none.
            it.isSelected = it.markerColor == color
        }
        // The drawable level is the color ordinal, so ordinal 3 gives level 3; a null color gives
        // level 0.
        binding!!.imageMarkerColorCard.background?.level = color?.ordinal ?: 0
    }

}
