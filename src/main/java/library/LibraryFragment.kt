/*
 * Shows the user's projects in a swipe-to-refresh list whose layout depends on orientation and
 * tablet size, fed by an activity-scoped LibraryViewModel. Observers on projects, changes and
 * shakeProjectId hide presentation-only projects, toggle an empty hint and, after a one-second
 * delay, mark one project by its remote id. The import button in the action bar checks storage
 * permission, opens the video picker, resolves the picked URI to a file path and starts
 * ImportProjectActivity with it. Upload progress listeners are enabled in onResume and disabled in
 * onPause, and ProjectViewHolder listeners are removed when the view is destroyed.
 */
package library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.ui.activity.MainActivity
import com.melvofen.android.upload.UploadManager
import com.melvofen.android.utils.Logger
import com.melvofen.android.utils.PermissionUtils
import com.melvofen.android.video.import_video.ImportProjectActivity
import app.dialog2.ConfirmDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.login.AccountHelper
import app.projectlist.ProjectListAdapter
import app.projectlist.ProjectViewHolder
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class LibraryFragment : BaseToolbarFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        @JvmField
        val TAG: String = LibraryFragment::class.java.name
        /**
         * Static, so it is shared across the process: only the first view creation after the class
         * loads calls shakeFirstProject through this flag, and every later fragment instance sees
         * false.
         */
        @JvmField
        var initialLoad = true

        /**
         * Builds a cancelable dialog with id 0 and only an OK descriptor, then shows it through
         * childFragmentManager. Nothing happens when the fragment is not added.
         */
        fun showWebLinkAccessDialog(libl: LibraryFragment) {
            if (libl.isAdded) {
                val title = ConfirmDialogFragment.StringDescriptor(R.string.weblink_share_access, null)
                val message = ConfirmDialogFragment.StringDescriptor(R.string.dont_have_access_share_option, null)
                val okButton = ConfirmDialogFragment.StringDescriptor(R.string.ok, null)
                val confirmDialogFragment = ConfirmDialogFragment()
                val bundle = Bundle()
                bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message)
                // No negative descriptor is passed, so OK is the only button supplied.
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, okButton)
                bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                confirmDialogFragment.arguments = bundle
                confirmDialogFragment.showDialog(libl.childFragmentManager)
            }
        }

        /**
         * Has the same shape as showWebLinkAccessDialog but uses the processing title and message
         * strings.
         */
        fun showProcessingDialog(libl: LibraryFragment) {
            if (libl.isAdded) {
                val title = ConfirmDialogFragment.StringDescriptor(R.string.video_with_processing, null)
                val message = ConfirmDialogFragment.StringDescriptor(R.string.project_under_processing, null)
                val okButton = ConfirmDialogFragment.StringDescriptor(R.string.ok, null)
                val confirmDialogFragment = ConfirmDialogFragment()
                val bundle = Bundle()
                bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null)
                bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, okButton)
                bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                confirmDialogFragment.arguments = bundle
                confirmDialogFragment.showDialog(libl.childFragmentManager)
            }
        }
    }

    lateinit var libraryRefresh: SwipeRefreshLayout
    lateinit var libraryRecyclerView: RecyclerView
    lateinit var libraryEmptyHintLayout: ConstraintLayout
    lateinit var importBtn: TextView

    /**
     * Scoped to the activity, so pendingIndex, projects and the other state outlive this
     * fragment's view and are shared with anything else using the same activity's view model.
     */
    val viewModel: LibraryViewModel by activityViewModels()

    /**
     * Created on first access in onViewCreated. It holds the activity weakly and uses
     * childFragmentManager, so it needs the fragment to be attached.
     */
    val adapter: ProjectListAdapter by lazy {
        ProjectListAdapter(WeakReference(requireActivity()), childFragmentManager, ProjectActionCallback(this))
    }

    /**
     * Returns true only when every permission in the Storage group is granted, and stops at the
     * first one that is not.
     */
    fun hasStoragePermission(): Boolean {
        val context = requireActivity()
        for (grpe in arrayOf(PermissionUtils.PermissionGroup.Storage)) {
            for (permission in grpe.permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Runs after a permission request and re-checks every Storage permission. Only if all are
     * granted does it open the video picker with request code 1, the code onActivityResult
     * matches.
     */
    public override fun onGranted(extra: Boolean) {
        if (hasStoragePermission()) {
            val getContentIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(getContentIntent, 1)
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pre-increments a counter kept in the shared view model, so reload and shake run only
        // when the count reaches exactly 5 (for example 4 becomes 5). The shakeProjectId observer
        // resets it to 0.
        if (++viewModel.pendingIndex == 5) {
            viewModel.loadProjectInfo()
            viewModel.shakeFirstProject()
        }
        // The button belongs to the activity's action bar, not this layout, so it is looked up on
        // the activity and shown or hidden in onResume and onDestroy.
        importBtn = baseActivity.findViewById(R.id.text_actionbar_import)!!
        libraryEmptyHintLayout = view.findViewById(R.id.library_empty_hint_layout)!!
        view.findViewById<TextView>(R.id.library_empty_hint_text2)
        libraryRefresh = view.findViewById(R.id.librarySwipeRefresh)!!
        libraryRefresh.setColorSchemeResources(R.color.library_selector_item_textcolor_selector)

        libraryRefresh.setOnRefreshListener(this)
        libraryRecyclerView = view.findViewById(R.id.library_recycler_view)!!
        // Landscape gives 3 grid columns on large tablets and 2 elsewhere. Portrait gives 2
        // columns on large tablets and a single-column linear list on other devices.
        libraryRecyclerView.layoutManager = if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(requireActivity(), if (resources.getBoolean(R.bool.isLargeTablet)) 3 else 2)
        } else if (resources.getBoolean(R.bool.isLargeTablet)) {
            GridLayoutManager(requireActivity(), 2)
        } else {
            LinearLayoutManager(activity)
        }

        (libraryRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        libraryRecyclerView.adapter = adapter
        // Without permission it requests the Storage group, and the picker is opened later from
        // onGranted.
        importBtn.setOnClickListener {
            if (hasStoragePermission()) {
                val getContentIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(getContentIntent, 1)
            } else {
                requestPermissionGroups(PermissionUtils.PermissionGroup.Storage)
            }
        }
        // Runs once per process rather than once per fragment, because initialLoad is static.
        if (initialLoad) {
            initialLoad = false
            viewModel.shakeFirstProject()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The import button lives in the shared action bar, so it is hidden when this fragment
        // goes away.
        importBtn.visibility = View.GONE
    }

    public override fun onDestroyView() {
        // Iterates over a copy of the keys so entries can be removed from the registry during the
        // loop. Only ProjectViewHolder listeners are removed, and other listeners stay registered.
        for (listener in ArrayList<Any>(UploadManager.listenerRegistry.listeners.keys)) {
            if (listener is ProjectViewHolder) {
                UploadManager.listenerRegistry.listeners.remove(listener)
            }
        }
        super.onDestroyView()
    }

    public override fun onPause() {
        Logger.log(Log.DEBUG, TAG, "onPause()")
        Logger.log(Log.VERBOSE, "UploadManager", "disableUploadProgressListeners")
        // Upload progress callbacks are paused while the fragment is not resumed and turned back
        // on in onResume.
        UploadManager.listenerRegistry.enabled = false
        super.onPause()
        (requireActivity() as? MainActivity)?.setTabBarShadowVisible(false)
    }

    public override fun onResume() {
        Logger.log(Log.DEBUG, TAG, "onResume()")
        Logger.log(Log.VERBOSE, "UploadManager", "enableUploadProgressListeners")
        UploadManager.listenerRegistry.enabled = true
        super.onResume()
        setToolbarTitle(R.string.library)
        setHomeButtonsEnabled(false)
        importBtn.visibility = View.VISIBLE
        (requireActivity() as? MainActivity)?.setTabBarShadowVisible(true)
        val toolBar = requireActivity().findViewById<Toolbar>(R.id.toolbar_actionbar)
        toolBar!!.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        // The spinner is stopped at once instead of waiting for results. Remote ids of the listed
        // projects, with presentation-only ones excluded as in the list, are joined with commas:
        // ids a and b become "a,b". Nothing is requested when projects has no value.
        libraryRefresh.isRefreshing = false
        viewModel.projects.value?.filterNot { it.videoDbEntity == null && it.presentationDbEntity != null }?.mapNotNull { it.remoteId }?.let {
            viewModel.requestProcessingStatus(TextUtils.join(",", it), true)
        }
        // Each refresh creates a new single-thread executor to run LibraryRefreshTask.
        Executors.newSingleThreadExecutor().execute(LibraryRefreshTask)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the picker started with request code 1. If dataFile returns null, run is
        // skipped and nothing is imported; otherwise the path is sent to ImportProjectActivity
        // under KEY_URI.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            data?.data?.let {
                dataFile(requireContext(), it)
            }?.run {
                try {
                    val context = requireContext()
                    val importIntent = Intent(context, ImportProjectActivity::class.java)
                    importIntent.putExtra(ImportProjectActivity.KEY_URI, this)
                    context.startActivity(importIntent)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads the DATA column from the first row only. getColumnIndexOrThrow throws if the provider
     * does not return that column.
     */
    private fun dataFile(context: Context, uri: Uri): String? {
        var path: String? = null
        // Returns null when the resolver gives no cursor or the cursor has no row.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.let {
            val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            if (it.moveToFirst()) path = it.getString(columnIndex)
            it.close()
        }
        return path
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again when it is recreated.
        viewModel.projects.observe(viewLifecycleOwner, Observer {
            // Projects that only have a presentation are not shown in the library.
            val filterNot = it.filterNot { it.videoDbEntity == null && it.presentationDbEntity != null }
            libraryEmptyHintLayout.visibility = if (filterNot.isEmpty()) View.VISIBLE else View.GONE
            // Listupdater gets this fragment and the filtered list, and is posted to run later on
            // the RecyclerView's UI thread.
            libraryRecyclerView.post(Listupdater(this, filterNot))
        })
        viewModel.changes.observe(viewLifecycleOwner, Observer {
            val filteredProjects = viewModel.projects.value?.filterNot { it.videoDbEntity == null && it.presentationDbEntity != null }
            // A missing projects value counts as empty, because isEmpty() != false is true for
            // null, so the hint is shown. The adapter then rebinds every item.
            libraryEmptyHintLayout.visibility = if (filteredProjects?.isEmpty() != false) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        })
        // Ignores null or empty ids and logged-out users. Otherwise, after a one-second delay on
        // the main thread, it adds the matching project's adapter position to selectedPositions
        // and rebinds it. It then resets pendingIndex to 0 and clears the id so the same value is
        // not handled twice.
        viewModel.shakeProjectId.observe(viewLifecycleOwner, Observer { projectId ->
            if (projectId != null && projectId.isNotEmpty() && AccountHelper.INSTANCE.isLoggedIn()) {
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(1000)
                    val project = adapter.projects.firstOrNull { it.remoteId == projectId }
                    val position = adapter.projects.indexOf(project)
                    adapter.selectedPositions.add(position)
                    adapter.notifyItemChanged(position)
                    if (projectId.isNotEmpty()) {
                        viewModel.pendingIndex = 0
                        viewModel.shakeProjectId.value = null
                    }
                }
            }
        })
    }
}
