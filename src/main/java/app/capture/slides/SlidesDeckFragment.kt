/*
 * Shows the slides of one presentation in a scrolling list and keeps the highlighted item in step
 * with an activity-scoped SelectionViewModel. onViewCreated installs an empty adapter and starts a
 * single background GetSlidesTask. onActivityCreated then observes the view model, replacing the
 * adapter when slides arrive and moving the highlight when the selection changes. Taps call
 * viewModel.select rather than changing the highlight directly. The selected index survives
 * recreation through the saved state bundle rather than the RecyclerView's own state.
 */
package app.capture.slides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.GetSlidesTask
import app.data.ProjectRepository
import app.ui.base2.BaseToolbarFragment
import com.melvofen.android.R
import com.melvofen.android.db.greendao.SlideDBEntity

class SlidesDeckFragment : BaseToolbarFragment() {
    companion object {
        val EXTRA_PRESENTATION_ID = SlidesDeckFragment::class.java.name + " EXTRA_PRESENTATION_ID"
        val TAG = SlidesDeckFragment::class.java.name
        val EXTRA_CURRENT_ITEM_INDEX = SlidesDeckFragment::class.java.name + " EXTRA_CURRENT_ITEM_INDEX"
        val EXTRA_ORIENTATION = SlidesDeckFragment::class.java.name + " EXTRA_ORIENTATION"
    }

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: SlideDeckAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mProgressBar: ProgressBar

    val viewModel: SelectionViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mProgressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar

        mRecyclerView = view.findViewById<View>(R.id.slides_deck) as RecyclerView

        // requireArguments throws if no arguments were set; the orientation defaults to
        // horizontal.
        mLayoutManager = LinearLayoutManager(context, requireArguments().getInt(EXTRA_ORIENTATION, RecyclerView.HORIZONTAL), false)

        mRecyclerView
            .setLayoutManager(mLayoutManager)
        // The list does not save its own state; the selected index is saved and restored through
        // EXTRA_CURRENT_ITEM_INDEX instead.
        mRecyclerView.setSaveEnabled(false)
        // This empty placeholder adapter makes sure mAdapter is initialised before the observers
        // and selectSlide use it; it is replaced once slides load.
        mAdapter = SlideDeckAdapter(null) { position ->
            viewModel.select(position, true)
        }
        mRecyclerView.setAdapter(mAdapter)

        // Without an item animator, the two notifyItemChanged calls in selectSlide redraw the
        // highlight at once instead of animating it.
        mRecyclerView.setItemAnimator(null)

        // The adapter is still empty here, so this only records the restored index in
        // selectedPosition; the slides observer carries it over to the loaded adapter.
        if ((savedInstanceState != null)) {
            selectSlide(savedInstanceState.getInt(EXTRA_CURRENT_ITEM_INDEX, RecyclerView.NO_POSITION))
        }

        val presentationId = arguments?.getLong(EXTRA_PRESENTATION_ID, 0L) ?: 0L

        // A missing id reads as 0, so an absent or non-positive id fails at once.
        if (presentationId <= 0) {
            throw AssertionError("SlidesDeckFragment expects presentationId passed, but not found.")
        }

        mProgressBar.visibility = View.VISIBLE

        // starts loading the slides only once
        with(viewModel) {
            // pending lives in the activity-scoped view model, so a recreated view does not
            // start a second load.
            if (presentationId > 0 && !pending) {
                pending = true
                val callback = EntityLoadCallback(this)
                ProjectRepository.executor.execute(GetSlidesTask(presentationId, callback))
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.selection.observe(
            viewLifecycleOwner,
            Observer { state ->
                selectSlide(state.index)
            }
        )

        viewModel.slides.observe(
            viewLifecycleOwner,
            Observer { slides: List<SlideDBEntity>? ->
                mProgressBar.visibility = View.GONE
                if (slides != null) {
                    // The selection is read from the old adapter before that adapter is replaced,
                    // so a restored or earlier selection is kept.
                    val position = mAdapter.selectedPosition
                    mAdapter = SlideDeckAdapter(slides,
                        SelectPositionHandler(this))
                    mRecyclerView.setAdapter(mAdapter)

                    selectSlide(position)
                }
            }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the adapter's selection, which is NO_POSITION when nothing is selected.
        outState.putInt(EXTRA_CURRENT_ITEM_INDEX, mAdapter.selectedPosition)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_slides_deck, container, false)
    }

    /**
     * Scrolls only when position is inside the current item count, but records the selection
     * either way, so an index set before the slides load is kept. Example: with 2 selected,
     * selecting 5 rebinds item 2 unhighlighted, sets selectedPosition to 5 and rebinds item 5
     * highlighted; selecting 5 again changes nothing.
     */
    private fun selectSlide(position: Int) {
        if (position >= 0 && position < mAdapter.itemCount) {
            mLayoutManager.scrollToPosition(position)
        }

        if (position != mAdapter.selectedPosition) {
            val oldPosition = mAdapter.selectedPosition
            mAdapter.notifyItemChanged(oldPosition)
            mAdapter.selectedPosition = position
            mAdapter.notifyItemChanged(position)
        }
    }
}
