/*
 * Another binding for the livestreaming warning layout, extending RobotFragmentBinding. Six ids
 * map to slots 1 to 6 and slot 0 holds the root, all filled by mapBindings into a 7-slot array.
 * The private constructor casts the slots, hands them to the superclass, tags the root, marks a
 * pending flag and requests a rebind. Rebinding only clears that flag.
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

public class LivestreamWarnBindingBase extends RobotFragmentBinding {

    /**
     * Only slots 1 to 6 are listed; slot 0 comes from mapBindings and is read as a
     * ConstraintLayout.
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

    /**
     * @param bindingComponentParam databinding component
     * @param rootParam layout tagged as databinding root
     */
    public LivestreamWarnBindingBase(DataBindingComponent bindingComponentParam, View rootParam) {
        // 7 is the highest mapped index, 6, plus one.
        this(bindingComponentParam, rootParam, ViewDataBinding.mapBindings(bindingComponentParam, rootParam, 7, null, indexByViewId));
    }

    private LivestreamWarnBindingBase(DataBindingComponent bindingComponentParam, View rootParam, Object[] bindings) {
        // Casts fail with ClassCastException if a mapped view has another type. Argument order
        // (slots 3, 4, 6, 1, 5, 2) must follow the superclass parameters.
        super(bindingComponentParam, rootParam, 0, (TextView) bindings[3], (Button) bindings[4], (CheckBox) bindings[6], (ImageView) bindings[1], (TextView) bindings[5], (TextView) bindings[2]);
        // All bits are set, then narrowed to 1 inside the synchronized block.
        this.dirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Registers the binding on the root so later lookups reuse it.
        rootParam.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // A nonzero flag keeps hasPendingBindings true until the requested rebind runs.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so executing bindings just clears the flag.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock as the writers, so it sees the latest flag.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldIdParam, Object objParam, int fieldIdParam) {
        // No fields are observed, so changes are ignored.
        return false;
    }
}
