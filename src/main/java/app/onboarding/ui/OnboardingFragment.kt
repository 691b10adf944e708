/*
 * Base onboarding pager screen: it builds the views, wires click and page listeners, and leaves
 * page behaviour to subclasses through abstract hooks. currentPage is restored from and saved to
 * instance state, and it drives updateButtons, which redraws the five dots and restyles the next
 * and skip buttons. On creation it reads the shared device state and jumps to the fifth page when
 * both the robot and a primary marker are active. It also observes that store for later changes.
 * finishOnboarding either closes the host or opens the main screen, depending on how the screen
 * was launched and on login.
 */
package app.onboarding.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.devicestate.DeviceStateStore
import app.login.AccountHelper
import app.melvofen.packet.MelvofenPacketUtils
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.capture.ui.CaptureActivity
import com.melvofen.android.onboarding.launch.OnboardingRobotActivity
import com.melvofen.android.ui.activity.MainActivity

abstract class OnboardingFragment : BaseToolbarFragment() {
    /**
     * This is the bundle key for currentPage, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private val currentPageKey = "OnboardingFragment.EXTRA_CURRENT_PAGE"

    lateinit var viewPager: ViewPager2
    @JvmField
    val dotViews = ArrayList<ImageView>()
    private lateinit var nextButton: TextView
    private lateinit var skipButton: TextView
    lateinit var markerImage: ImageView
    lateinit var robotImage: ImageView

    /**
     * The adapter is created on first use, when onCreateView attaches it. It belongs to the
     * fragment instance, so it outlives any single view.
     */
    val pagerAdapter: LaunchSlideAdapter by lazy {
        LaunchSlideAdapter(requireContext())
    }

    @JvmField
    var currentPage: Int = 0
    /**
     * This is read from the launching intent. When true, finishOnboarding only closes the host
     * activity.
     */
    private var isStandalone = false

    @JvmField
    var hasAttached: Boolean = false
    @JvmField
    var isResumed: Boolean = false

    abstract fun onViewsReady()

    override fun onDestroyView() {
        super.onDestroyView()
        // This forwards to the onViewDestroyed hook, which is empty here, so subclasses can
        // override it for view cleanup.
        onViewDestroyed()
    }

    override fun onViewDestroyed() {

    }

    fun finishOnboarding() {
        if (isStandalone) {
            activity?.finish()
        } else {
            // In the normal flow, a logged-in user goes to MainActivity, and the SINGLE_TOP and
            // CLEAR_TOP flags reuse an existing instance. Otherwise the host just closes.
            if (AccountHelper.INSTANCE.isLoggedIn()) {
                activity?.let {
                    val intent = Intent(it, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    val foregroundThreadsCount = MainActivity.projectsLoaded

                    intent.putExtra("EXTRA_START_ITEM", 2)

                    it.startActivity(intent)
                }
            } else {
                activity?.finish()
            }
        }
    }

    fun updateIndicators(isLastPage: Boolean) {
        for (i in 0 until dotViews.size) {
            val selected = i == currentPage
            // Example: with currentPage 4 and isLastPage true, dot 4 gets the last-page selected
            // icon and dots 0 to 3 get the last-page default. On other pages the selected dot is
            // blue.
            val resId = when {
                selected && isLastPage ->
                    R.drawable.ic_onboarding_last_page_tab_indicator_selected
                selected ->
                    R.drawable.ic_onboarding_tab_indicator_selected_blue
                isLastPage -> R.drawable.ic_onboarding_last_page_tab_indicator_default
                else -> R.drawable.ic_onboarding_tab_indicator_default
            }
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(requireContext(), resId))
        }
    }

    fun updateButtons() {
        // With slideCount 5, lastPage is 4. With slideCount 0 it is -1, and no page counts as
        // last.
        val lastPage = pagerAdapter.slideCount - 1
        val isLastPage = currentPage == lastPage

        updateIndicators(isLastPage)

        val nextResId = if (isLastPage) R.string.lets_start else R.string.next_button_label
        nextButton.setText(nextResId)

        val nextBkgResId = if (isLastPage)
            R.drawable.onboarding_btn_bkg_final
        else
            R.drawable.onboarding_btn_bkg
        nextButton.setBackgroundResource(nextBkgResId)

        val nextIconResId = if (isLastPage)
            // A resource id of 0 removes the end arrow on the last page.
            0
        else
            R.drawable.ic_next
        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, nextIconResId, 0)

        val paddingLeft = MelvofenPacketUtils.dpToPx(requireContext(), 16f)
        // The right padding is half of the 16dp value when the arrow is shown, and equal to the
        // left padding on the last page, which has no arrow.
        val paddingRight = if (isLastPage) paddingLeft else paddingLeft / 2
        nextButton.setPadding(paddingLeft, 0, paddingRight, 0)

        val textColorId = if (isLastPage) R.color.text_color_grey else R.color.onboarding_btn_skip_color
        val textColor = ContextCompat.getColor(requireContext(), textColorId)
        // Only the first page uses its own skip label.
        val textSkip = getString(if (currentPage == 0)
            R.string.skip_button_onboarding_launch
        else
            R.string.skip_button_label)
        skipButton.setTextColor(textColor)
        skipButton.setText(textSkip)
    }

    abstract fun onDataReady()

    abstract fun onNavigateNext()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers are bound to the view lifecycle, so they stop with each view and are added
        // again for the next one.
        DeviceStateStore.getInstance().markers.observe(viewLifecycleOwner, MarkerStateObserver(this))
        DeviceStateStore.getInstance().state.observe(viewLifecycleOwner, RobotStateObserver(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // A missing activity or extra means the non-standalone flow.
        isStandalone = activity?.intent?.getBooleanExtra(OnboardingRobotActivity.extraFirstIntro, false) ?: false

        val view = inflater.inflate(R.layout.fragment_onboarding_robot, container, false)

        // The saved page is restored after recreation. Without saved state it starts at 0.
        currentPage = savedInstanceState?.getInt(currentPageKey) ?: 0

        skipButton = view.findViewById(R.id.tv_skip)
        nextButton = view.findViewById(R.id.tv_next)
        viewPager = view.findViewById(R.id.view_pager)

        markerImage = view.findViewById(R.id.iv_marker)
        robotImage = view.findViewById(R.id.iv_robot)

        // The list is cleared first because the fragment can outlive its view, and a second
        // onCreateView would otherwise append five more dots.
        dotViews.clear()
        dotViews.add(view.findViewById(R.id.img_dot0))
        dotViews.add(view.findViewById(R.id.img_dot1))
        dotViews.add(view.findViewById(R.id.img_dot2))
        dotViews.add(view.findViewById(R.id.img_dot3))
        dotViews.add(view.findViewById(R.id.img_dot4))

        // The dots are drawn before the adapter is attached, and updateButtons redraws them below
        // with the real last-page flag.
        updateIndicators(false)

        skipButton.setOnClickListener(CloseClickListener(this))
        nextButton.setOnClickListener(NextClickListener(this))

        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(PageChangeListener(this))

        val deviceStateStore = DeviceStateStore.getInstance()

        val isRobotActive = deviceStateStore.state.value?.isActive ?: false
        val markers = deviceStateStore.markers.value

        // At least one marker must be both active and primary. A null list counts as none.
        val isMarkerActive = markers?.firstOrNull { it.isActive && it.isPrimary } != null

        val isDeviceActive = isRobotActive && isMarkerActive

        if (isDeviceActive) {
            // This jumps to index 4, the fifth page, only when the robot and a primary marker are
            // both active.
            viewPager.currentItem = 4
        }

        updateButtons()

        return view
    }

    override fun onPause() {
        super.onPause()
        // onResume unregisters the host's bus, and pausing registers it again and notifies it.
        // This works for either host type.
        if (requireActivity() is MainActivity) {
            val activity = requireActivity() as MainActivity
            activity.registerBus()
            activity.notifyBusOnResume()
        } else if (requireActivity() is CaptureActivity) {
            val activity = requireActivity() as CaptureActivity
            activity.registerBus()
            activity.notifyBusOnResume()
        }
    }

    override fun onResume() {
        super.onResume()
        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).unregisterBusIfRegistered()
        } else if (requireActivity() is CaptureActivity) {
            (requireActivity() as CaptureActivity).unregisterBusIfRegistered()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(currentPageKey, currentPage)
    }
}
