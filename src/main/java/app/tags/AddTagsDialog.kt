/*
 * A dialog for picking tags for the project being edited, kept in the activity-scoped
 * EditProjectViewModel. Typing in the search field stores the query in the view model, filters
 * tagsData into the all-tags list and decides whether to offer creating a new tag. Ticking or
 * removing a tag goes straight to the view model, and the dialog redraws from tagsData and
 * detailsData. Going back compares the ticked tags with the saved ones and, if they differ, asks
 * through ConfirmDialogFragment, whose answer runs a TagsQuestionAction that saves or discards and
 * then dismisses.
 */
package app.tags

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doOnTextChanged
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DiffUtil
import app.databinding.TagsBaseBinding
import app.dialog2.ConfirmDialogFragment
import app.share.UserDiffCallback
import app.trim.EditProjectViewModel
import app.trim.Tag
import app.ui.base2.BaseDialogFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.melvofen.android.R
import java.io.Serializable

internal class AddTagsDialog : BaseDialogFragment() {

    /**
     * Scoped to the activity, so its state outlives this dialog; clearAndDismiss resets
     * searchQuery for that reason.
     */
    val viewModel by activityViewModels<EditProjectViewModel>()

    /**
     * Lazy because requireContext only works once attached; it starts empty and updateTagsList
     * fills it.
     */
    private val allTagsAdapter by lazy {
        TagAdapter(requireContext(), emptyList()) { title, checked ->
            viewModel.onTagChecked(title, checked)
        }
    }

    val selectedTagsAdapter by lazy {
        SelectedTagAdapter(requireContext(), emptyList()) { title ->
            viewModel.onTagRemoved(title)
        }
    }

    /**
     * Set in onCreateView; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var viewDataBinding: TagsBaseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery adds the returned root itself.
        viewDataBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_add_tags, container, false)
        viewDataBinding.setLifecycleOwner(viewLifecycleOwner)
        return viewDataBinding.root
    }

    override fun onResume() {
        super.onResume()

        // onResume runs each time the dialog comes back to the front, so these settings are
        // applied again each time.
        dialog?.setCanceledOnTouchOutside(false)

        val isTablet = resources.getBoolean(R.bool.isTablet)
        val density = resources.displayMetrics.density
        if (isTablet) {
            // Popup dimensions are converted to dp and scaled back with the context's density
            val widthContext = requireContext()
            // E.g. a 600 px dimension at density 2.0 gives 300 dp, scaled back to 600 px.
            val minWidth = (resources.getDimension(R.dimen.direct_sharing_popup_width) / density
                    * widthContext.resources.displayMetrics.density).toInt()
            val heightContext = requireContext()
            val minHeight = (resources.getDimension(R.dimen.direct_sharing_popup_height) / density
                    * heightContext.resources.displayMetrics.density).toInt()
            dialog?.window?.setLayout(minWidth, minHeight)
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dark_top_popup)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nullable binding views exist only in some layout variants, so the safe calls skip them
        // where absent.
        viewDataBinding.tagPlusIcon?.setOnClickListener {
            viewModel.createTag(viewModel.searchQuery)
        }
        viewDataBinding.cancelButton?.setOnClickListener { clearAndDismiss() }
        viewDataBinding.backButton.setOnClickListener { onBackClicked() }

        viewDataBinding.searchField.doOnTextChanged { text, _, _, _ ->
            viewModel.searchQuery = text.toString()
            // Filters the listed tagsData, with its unsaved ticks, as the observer below does.
            updateTagsList(viewModel.tagsData.value.orEmpty())
            // The row is checked against all of tagsData, not only the filtered list.
            updateAddTagRow(text.toString())
        }
        viewDataBinding.addTagLayout.setOnClickListener {
            viewModel.createTag(viewModel.searchQuery)
        }

        val layoutManager = FlexboxLayoutManager(requireContext())
        layoutManager.flexDirection = FlexDirection.ROW
        viewDataBinding.selectedTagsList.layoutManager = layoutManager
        viewDataBinding.selectedTagsList.adapter = selectedTagsAdapter
        viewDataBinding.allTagsList.adapter = allTagsAdapter
        viewModel.tagsData.observe(viewLifecycleOwner, SelectedTagsObserver<List<Tag>>(this))
        // detailsData carries isTagsCreationAvailable, so the add row is checked again when it
        // changes.
        viewModel.detailsData.observe(viewLifecycleOwner) {
            updateAddTagRow(viewModel.searchQuery)
        }
        // A go-back question restored with this dialog acts on it, not on the instance that asked.
        childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG)?.arguments?.let { args ->
            listOf(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, ConfirmDialogFragment.EXTRA_NEGATIVE_CLICK)
                .forEach { (args.getSerializable(it) as? TagsQuestionAction)?.dialog = this }
        }
    }

    fun updateAddTagRow(text: String) {
        // Null when tagsData has no value, which keeps the row hidden because null is not false;
        // the match ignores case, so "Rock" hides the row for "rock".
        val isTagExist = viewModel.tagsData.value?.any { it.title.equals(text, true) }
        // E.g. "ab" stays hidden, and "abc" is shown only if no tag is titled "ABC" in any case
        // and creation is allowed.
        viewDataBinding.addTagLayout.isVisible = text.length >= 3
                && isTagExist == false
                && viewModel.detailsData.value?.isTagsCreationAvailable == true
        // The label is set even while the row is hidden.
        viewDataBinding.addTagText.text = getString(R.string.add_to_my_personal_tags, text)
    }

    fun updateTagsList(tags: List<Tag>) {
        val query = viewModel.searchQuery.trim()
        // The query is trimmed, so " rock " matches "Rock n Roll" and an empty query keeps every
        // title; tags with id 0 are never listed.
        val filteredTags = tags.filter { it.title.contains(query, true) && it.id != 0 }
        val adapter = allTagsAdapter
        adapter.tags = filteredTags
        // The diff runs from the list the adapter showed before to the new one, so filteredTags
        // must still hold the old list here.
        val diffResult = DiffUtil.calculateDiff(UserDiffCallback(adapter.filteredTags, filteredTags, 3))
        adapter.filteredTags = adapter.tags
        // Dispatched after the swap so the adapter already reports the new items when the updates
        // reach the RecyclerView.
        diffResult.dispatchUpdatesTo(adapter)
        viewDataBinding.allTagsList.isVisible = filteredTags.isNotEmpty()
        viewDataBinding.noTagsFoundText.isVisible = filteredTags.isEmpty()
    }

    fun onBackClicked() {
        // Both lists are sorted by title so that a different order alone does not count as an
        // unsaved change; if tagsData has no value, selectedTags is null and the dialog is always
        // shown.
        val selectedTags = viewModel.tagsData.value?.filter { it.isChecked }?.sortedBy { it.title }
        val savedTags = viewModel.tags.filter { it.isChecked }.sortedBy { it.title }
        // Compares the lists element by element with Tag's equals.
        if (selectedTags != savedTags) {
            // Unsaved changes: ask whether to save them before leaving
            val title = ConfirmDialogFragment.StringDescriptor(R.string.go_back_without_saving, null)
            val positiveButton = ConfirmDialogFragment.StringDescriptor(R.string.save, null)
            val negativeButton = ConfirmDialogFragment.StringDescriptor(R.string.don_not_save, null)
            val positiveButtonAction = TagsQuestionAction(this, true)
            val negativeButtonAction = TagsQuestionAction(this, false)
            val confirmDialog = ConfirmDialogFragment()
            confirmDialog.arguments = Bundle().apply {
                putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0)
                putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title)
                putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, null)
                putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, negativeButton)
                putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton)
                putInt(ConfirmDialogFragment.EXTRA_NEGATIVE_COLOR, Color.GRAY)
                putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true)
                putSerializable(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, positiveButtonAction as Serializable)
                putSerializable(ConfirmDialogFragment.EXTRA_NEGATIVE_CLICK, negativeButtonAction as Serializable)
            }
            // Shown in this dialog's childFragmentManager, where onViewCreated looks it up by
            // ConfirmDialogFragment.TAG after a restore.
            confirmDialog.showDialog(childFragmentManager)
        } else {
            clearAndDismiss()
        }
    }

    fun discardChangesAndDismiss() {
        // Lists the last saved tags again, dropping the unsaved ticks.
        viewModel.tagsData.value = viewModel.tags
        clearAndDismiss()
    }

    fun clearAndDismiss() {
        // The view model outlives the dialog, so the next opening starts with an empty query.
        viewModel.searchQuery = ""
        dismiss()
    }

    companion object {
        @JvmField val TAG: String = AddTagsDialog::class.java.name
    }

}

/**
 * Save (save = true) or Don't save of the go-back question. It goes into the question's saved
 * state, so the dialog is transient and is given again when the question is restored.
 */
internal class TagsQuestionAction(@Transient var dialog: AddTagsDialog?, private val save: Boolean) : () -> Unit, Serializable {
    /**
     * With no dialog linked, nothing happens; Save stores the tags before dismissing, and Don't
     * save restores the saved list first.
     */
    override fun invoke() {
        dialog?.run { if (save) { viewModel.saveTags(); clearAndDismiss() } else discardChangesAndDismiss() }
    }
}
