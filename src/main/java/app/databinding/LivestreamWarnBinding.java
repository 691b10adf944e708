/*
 * Data-binding class for a livestreaming warning layout. It maps six view ids to slots 1 to 6 of a
 * 7-element array filled by mapBindings. It passes the image, title, back button, go button,
 * do-not-show text and checkbox to RobotFragmentBinding, then tags the root and requests a rebind.
 * No variables are bound, so executeBindings only clears the pending flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvofen.android.R;

public class LivestreamWarnBinding extends RobotFragmentBinding {

    /**
     * Slot 0 is not listed, yet the constructor reads it as the root ConstraintLayout, relying on
     * mapBindings to fill it.
     */
    public static final SparseIntArray indexByViewId;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        indexByViewId = sparseIntArray;
        sparseIntArray.put(R.id.img_livestreaming_warn, 1);
        sparseIntArray.put(R.id.text_title_livestreaming_warn, 2);
        sparseIntArray.put(R.id.btn_back_livestreaming_warn, 3);
        sparseIntArray.put(R.id.btn_go_livestreaming_warn, 4);
        sparseIntArray.put(R.id.text_do_not_show_livestreaming_warn, 5);
        sparseIntArray.put(R.id.cbw_livestreaming_warn, 6);
    }

    public LivestreamWarnBinding(DataBindingComponent bindingComponent, View view) {
        // 7 is the array length: slots 0 to 6.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, null, indexByViewId));
    }

    private LivestreamWarnBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The superclass gets the slots in the order 3, 4, 6, 1, 5, 2. Reordering these casts
        // changes which view lands in which superclass argument, or fails with ClassCastException.
        super(bindingComponent, view, 0, (TextView) bindings[3], (Button) bindings[4], (CheckBox) bindings[6], (ImageView) bindings[1], (TextView) bindings[5], (TextView) bindings[2]);
        // All bits are set first, then replaced by 1 under the lock.
        this.dirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // 1 marks work pending, so hasPendingBindings returns true until the rebind requested
            // next runs executeBindings.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized (this) {
            // There are no variables to apply, so running the bindings only resets the flag.
            this.dirtyFlags = 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
        // No observed fields exist, so no change ever asks for a rebind.
        return false;
    }
}
