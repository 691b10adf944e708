/*
 * Binds the cancel-tags layout to TagsBaseBinding the same way as the add-tags bindings, except
 * that slot 3 holds cancel_btn instead of back_btn. mapBindings fills 13 slots from viewIdMap, and
 * the private constructor passes them by position, with null in the back-button place and slot 3
 * as the cancel TextView. dirtyFlags tracks the one pending rebind requested at construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

public class CancelTagsBinding extends TagsBaseBinding {
    public static final SparseIntArray viewIdMap;
     public long dirtyFlags;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put( R.id.add_tags_title, 1);
        viewIdMap.put( R.id.save_btn, 2);
        // cancel_btn takes slot 3, which the constructor casts to TextView and passes as the
        // cancel button, so the view with this ID must be a TextView or a subclass of it.
        viewIdMap.put( R.id.cancel_btn, 3);
        viewIdMap.put( R.id.search_tags_cl, 4);
        viewIdMap.put( R.id.search_tags_et, 5);
        viewIdMap.put( R.id.selected_tags_rv, 6);
        viewIdMap.put( R.id.add_tag_cl, 7);
        viewIdMap.put( R.id.tag_plus_img, 8);
        viewIdMap.put( R.id.add_tag_text, 9);
        viewIdMap.put( R.id.all_tags_fr, 10);
        viewIdMap.put( R.id.all_tags_rv, 11);
        viewIdMap.put( R.id.no_tags_found_text, 12);
    }

    {
         dirtyFlags = -1L;
   }

    public CancelTagsBinding(final DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, viewIdMap));
    }

    private CancelTagsBinding(final DataBindingComponent bindingComponent, View root, Object[] views) {
        super(bindingComponent, root, 0,  (ConstraintLayout) views[7], (TextView) views[9], (TextView) views[1], (FrameLayout) views[10], (RecyclerView) views[11], null, (TextView) views[3], (TextView) views[12], (TextView) views[2], (ConstraintLayout) views[4], (EditText) views[5], (RecyclerView) views[6], (ImageView) views[8]);
        ((ConstraintLayout) views[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Written under the instance lock because hasPendingBindings and executeBindings read and
        // write dirtyFlags under the same lock.
        synchronized (this) {
            dirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(final int indentation, final Object value, final int v) {
        return false;
    }
}
