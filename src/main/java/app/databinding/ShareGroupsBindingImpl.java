/*
 * Binds the group-search sharing layout onto SearchListBinding. mapBindings fills a seven-slot
 * array with the root and the six views found by the IDs in sViewsWithIds. The private constructor
 * casts them and builds the toolbar binding for the include by hand through bindInclude. There are
 * no expressions, so the dirty flags only record whether the requested rebind has run yet.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.groups.GroupsViewModel;

import com.melvofen.android.R;

import androidx.viewbinding.ViewBindings;

public class ShareGroupsBindingImpl extends SearchListBinding  {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.include, 1);
        sViewsWithIds.put(R.id.et_search_group, 2);
        sViewsWithIds.put(R.id.groups_text, 3);
        sViewsWithIds.put(R.id.rv_list_groups, 4);
        sViewsWithIds.put(R.id.text_no_result_found, 5);
        sViewsWithIds.put(R.id.progress_sharing_loader, 6);
    }

    public ShareGroupsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private ShareGroupsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the order of SearchListBinding's constructor, not slot order: search
        // field from slot 2, groups title from 3, toolbar from 1, loader from 6, list from 4 and
        // the no-result text from 5.
        super(bindingComponent, root, 0
            , (EditText) bindings[2]
            , (TextView) bindings[3]
            , bindInclude(bindings[1])
            , (ProgressBar) bindings[6]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[5]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    // Binds the included toolbar layout, failing when one of its required views is missing.
    private static CancelShareToolbar bindInclude(Object binding) {
        // Without the include, the toolbar binding is null rather than an error.
        if (binding == null) {
            return null;
        }
        View includeView = (View) binding;
        int id;
        // All three toolbar views are required. id tracks the one being looked up, so the message
        // after the block names the first that was missing.
        missingId: {
            id = R.id.btn_cancel;
            TextView btnCancel = (TextView) ViewBindings.findChildViewById(includeView, R.id.btn_cancel);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_share;
            TextView btnShare = (TextView) ViewBindings.findChildViewById(includeView, R.id.btn_share);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.text_actionbar_title;
            TextView textActionbarTitle = (TextView) ViewBindings.findChildViewById(includeView, R.id.text_actionbar_title);
            if (textActionbarTitle == null) {
                break missingId;
            }

            // The include's root must be a ConstraintLayout; it is passed as both the first and
            // the fifth constructor argument.
            ConstraintLayout layout = (ConstraintLayout) includeView;
            return new CancelShareToolbar(layout, btnCancel, btnShare, textActionbarTitle, layout, 1);
        }
        // Reached only through a break, with id still set to the missing view.
        String resourceName = includeView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(GroupsViewModel ViewModel) {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
