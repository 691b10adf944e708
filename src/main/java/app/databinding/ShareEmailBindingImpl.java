/*
 * Binds the email-sharing layout. mapBindings collects the root and ten views into an eleven-slot
 * array using the IDs in sViewsWithIds. The private constructor casts each slot and passes it to
 * ShareEmailBinding, and the binding then registers itself on the root. There are no binding
 * expressions, so a rebind only clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareViewModel;

import com.melvofen.android.R;

public class ShareEmailBindingImpl extends ShareEmailBinding  {

    /**
     * The slot numbers must match the indices the private constructor reads. Slot 0 is reserved
     * for the root, which is why there are eleven slots for ten IDs.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.include, 1);
        sViewsWithIds.put(R.id.nsv_input_email, 2);
        sViewsWithIds.put(R.id.ll_input_email, 3);
        sViewsWithIds.put(R.id.et_email_share, 4);
        sViewsWithIds.put(R.id.text_invalid_email_warn, 5);
        sViewsWithIds.put(R.id.rv_email_share, 6);
        sViewsWithIds.put(R.id.textView, 7);
        sViewsWithIds.put(R.id.rv_list_users, 8);
        sViewsWithIds.put(R.id.text_no_result_found, 9);
        sViewsWithIds.put(R.id.progress_sharing_loader, 10);
    }

    public ShareEmailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private ShareEmailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[4]
            , bindings[1] != null ? CancelShareToolbar.bind((View) bindings[1]) : null
            , (LinearLayout) bindings[3]
            , (NestedScrollView) bindings[2]
            , (ProgressBar) bindings[10]
            , (RecyclerView) bindings[6]
            , (RecyclerView) bindings[8]
            , (TextView) bindings[5]
            , (TextView) bindings[9]
            , (TextView) bindings[7]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Schedules one rebind; hasPendingBindings stays true until executeBindings clears
                // the flags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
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
    public void setViewModel(ShareViewModel ViewModel) {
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
