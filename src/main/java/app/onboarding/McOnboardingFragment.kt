/*
 * A dialog that walks the user through three onboarding pages in a pager, with back and forward
 * arrows, a close icon and three dot indicators. onCreateView inflates the layout and builds the
 * binding by hand from required child views. onViewCreated reads the screencast flag, resumes the
 * page kept in the activity-scoped view model and wires the listeners. Each page change writes the
 * position back to the view model and refreshes the arrows and dots. Closing or cancelling saves
 * the matching "opened" flag on the user and, if a capture fragment is attached, hands the
 * screencast flag to the controller.
 */
package app.onboarding

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.capture.CaptureFragment
import app.data.ProjectRepository
import app.databinding.MainPagerBinding
import app.screencast.ScreencastController
import androidx.viewbinding.ViewBindings
import com.google.android.material.tabs.TabLayout
import com.melvofen.android.R

class McOnboardingFragment : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the !! accesses below are valid only
     * while the view exists.
     */
    private var binding: MainPagerBinding? = null
    /**
     * Stays false until onViewCreated reads the fragment arguments.
     */
    private var isScreencast: Boolean = false
    private val callbacks = ScreencastController(1)

    /**
     * Scoped to the activity's store, so loading and loadCount outlive this fragment and let a
     * reopened dialog resume its page.
     */
    private val viewModel: UserViewModel by createViewModelLazy(UserViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory })
    private lateinit var onboardingMCPagerAdapter: OnboardingAdapter
    /**
     * Filled in dot0, dot1, dot2 order, so each list index equals the page position it marks.
     */
    private var dotViews = arrayListOf<ImageView>()
    /**
     * Used only by updateArrows to find the last page, which is index 2.
     */
    private val pageCount: Int = 3

    /**
     * Both this and onCancel record the flag, so closing via the icon, back or an outside touch
     * counts as opened.
     */
    override fun dismiss() {
        markOnboardingOpened()
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        markOnboardingOpened()
        super.onCancel(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mc_onboarding, null, false)

        // Looks up a required child view; a missing one aborts with its resource name
        fun <T : View> requireChild(id: Int): T {
            val child: T? = ViewBindings.findChildViewById(view, id)
            return child
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }

        val arrowBackBtn: ImageView = requireChild(R.id.arrow_back_btn)
        val arrowForwardBtn: ImageView = requireChild(R.id.arrow_forward_btn)
        val iconClose: ImageView = requireChild(R.id.icon_close)
        val imgDot0: ImageView = requireChild(R.id.img_dot0)
        val imgDot1: ImageView = requireChild(R.id.img_dot1)
        val imgDot2: ImageView = requireChild(R.id.img_dot2)
        val mcViewPager: ViewPager2 = requireChild(R.id.mc_view_pager)
        val placeholderLayout: ConstraintLayout = requireChild(R.id.placeholder_layout)
        val root = view as FrameLayout
        val tabDots: TabLayout = requireChild(R.id.tabDots)
        binding = MainPagerBinding(root, arrowBackBtn, arrowForwardBtn, iconClose, imgDot0, imgDot1, imgDot2,
            mcViewPager, placeholderLayout, root, tabDots)

        // The window gets a transparent background and no title bar, and this happens before the
        // view is returned.
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no arguments or no such key, the dialog runs in the default
        // (non-screencast) mode.
        isScreencast = arguments?.getBoolean("MCFragment:argScreencast", false) ?: false
        onboardingMCPagerAdapter = OnboardingAdapter(requireContext(), isScreencast)
        binding!!.pager.adapter = onboardingMCPagerAdapter
        val iconClose: ImageView = view.findViewById(R.id.icon_close)
        // A saved page is reused only in the same mode: for example, loadCount 2 left by the
        // default mode while screencast is true resets to 0.
        if (viewModel.loading != isScreencast) viewModel.loadCount = 0
        viewModel.loading = isScreencast
        val pageIndex: Int = viewModel.loadCount
        val pager = binding!!.pager
        (pager.getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        pager.setCurrentItem(pageIndex)
        // Arrows and dots are set by hand here because the page callback is registered only
        // further down.
        updateArrows(pageIndex)

        dotViews.add(view.findViewById(R.id.img_dot0))
        dotViews.add(view.findViewById(R.id.img_dot1))
        dotViews.add(view.findViewById(R.id.img_dot2))

        updateDots()

        iconClose.setOnClickListener { dismiss() }
        // This button is hidden on the last page, so it only moves forward from pages 0 and 1.
        binding!!.imgSecond.setOnClickListener {
            binding!!.pager.setCurrentItem(binding!!.pager.currentItem + 1)
        }
        binding!!.imgFirst.setOnClickListener {
            binding!!.pager.setCurrentItem(binding!!.pager.currentItem - 1)
        }
        binding!!.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This must come before updateDots, which reads the selected dot from loadCount.
                viewModel.loadCount = position
                updateArrows(position)
                updateDots()
            }
        })
    }

    /**
     * The user flag is chosen by mode and saved through the repository, and nothing is saved when
     * user is null.
     */
    fun markOnboardingOpened() {
        if (isScreencast) {
            viewModel.user?.setScreencastOnboardingOpened(true)
            viewModel.user?.let { ProjectRepository.updateUser(it) }
        } else {
            viewModel.user?.setMcOnboardingOpened(true)
            viewModel.user?.let { ProjectRepository.updateUser(it) }
        }

        val captureFragment: CaptureFragment? =
            requireActivity().supportFragmentManager.findFragmentByTag(CaptureFragment.TAG) as? CaptureFragment
        captureFragment?.let {
            callbacks.showScreencastDialog(captureFragment, isScreencast)
        }
    }

    /**
     * Position 0 hides imgFirst, position 2 hides imgSecond, and position 1 shows both.
     */
    fun updateArrows(position: Int) {
        binding!!.imgFirst.visibility = if (position == 0) View.GONE else View.VISIBLE
        binding!!.imgSecond.visibility = if (position == pageCount - 1) View.GONE else View.VISIBLE
    }

    /**
     * With loadCount 1, dot1 gets the selected drawable and dots 0 and 2 get the default one.
     */
    fun updateDots() {
        for (i in dotViews.indices) {
            val drawableId =
                if (i == viewModel.loadCount) R.drawable.ic_mc_onboarding_dot_selected else R.drawable.ic_mc_onboarding_dot_default
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(requireContext(), drawableId))
        }
    }

    companion object {
        /**
         * The class name doubles as the tag for finding this fragment through a fragment manager.
         */
        @JvmField val TAG: String = McOnboardingFragment::class.java.name
    }
}
