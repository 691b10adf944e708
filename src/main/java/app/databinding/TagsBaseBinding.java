/*
 * Abstract data-binding base shared by the tag-editing layouts. It holds the add-tag row, search
 * field, selected and all-tag lists, save button, empty-result text, and a back or cancel control.
 * Subclasses build it from a mapBindings array and pass each slot positionally to the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TagsBaseBinding extends ViewDataBinding {

    public final ConstraintLayout addTagLayout;

    public final TextView addTagText;

    public final RecyclerView selectedTagsList;

    // Null in layouts that use a cancel button instead.
    public final ImageView backButton;

    // Null in layouts that use a back button instead.
    public final TextView cancelButton;

    public final TextView noTagsFoundText;

    public final TextView saveButton;

    public final EditText searchField;

    public final RecyclerView allTagsList;

    public final ImageView tagPlusIcon;

    /**
     * Parameters follow the order the subclasses pass them, so inserting or reordering one shifts
     * every later argument. add_tags_title, all_tags_fr and search_tags_cl are accepted but not
     * stored, and the subclasses here pass null for exactly one of backButton and cancelButton.
     */
    public TagsBaseBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout addTagLayout, TextView addTagText, TextView add_tags_title, FrameLayout all_tags_fr, RecyclerView allTagsList, ImageView backButton, TextView cancelButton, TextView noTagsFoundText, TextView saveButton, ConstraintLayout search_tags_cl, EditText searchField, RecyclerView selectedTagsList, ImageView tag_plus_img) {
        super(bindingComponent, root, localFieldCount);
        this.addTagLayout = addTagLayout;
        this.addTagText = addTagText;
        this.selectedTagsList = selectedTagsList;
        this.backButton = backButton;
        this.cancelButton = cancelButton;
        this.noTagsFoundText = noTagsFoundText;
        this.saveButton = saveButton;
        this.searchField = searchField;
        this.allTagsList = allTagsList;
        this.tagPlusIcon = tag_plus_img;
    }

}
