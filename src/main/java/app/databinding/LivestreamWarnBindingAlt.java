/*
 * Binds the livestreaming warning layout in the same way as LivestreamWarnBinding. Six view ids
 * map to slots 1 to 6, mapBindings fills a 7-slot array, and the views go to RobotFragmentBinding
 * in a fixed argument order. The instance registers on the root as its data binding. With no
 * variables, rebinding only resets dirtyFlags.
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

public class LivestreamWarnBindingAlt extends RobotFragmentBinding {
    /**
     * Slot 0 is absent from this table but is read as the root layout in the constructor.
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

    public LivestreamWarnBindingAlt(DataBindingComponent bindingComponentParam, View rootParam) {
        // The array size 7 covers the six mapped ids plus slot 0.
        this(bindingComponentParam, rootParam, ViewDataBinding.mapBindings(bindingComponentParam, rootParam, 7, null, indexByViewId));
    }

    private LivestreamWarnBindingAlt(DataBindingComponent bindingComponentParam, View rootParam, Object[] bindings) {
        // Positional order for the superclass is slots 3, 4, 6, 1, 5, 2: back text, go button,
        // checkbox, image, do-not-show text, title.
        super(bindingComponentParam, rootParam, 0, (TextView) bindings[3], (Button) bindings[4], (CheckBox) bindings[6], (ImageView) bindings[1], (TextView) bindings[5], (TextView) bindings[2]);
        this.dirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        // After this tag, lookups on the root find this binding instead of creating another.
        rootParam.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Setting 1 under the lock makes hasPendingBindings report work until executeBindings
            // clears it.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing to 0 is the whole binding pass, since nothing is bound.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldIdParam, Object objParam, int fieldIdParam) {
        // Always false because no observable objects are tracked.
        return false;
    }
}
