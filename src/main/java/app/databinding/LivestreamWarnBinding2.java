/*
 * Binds a livestreaming warning layout with six IDs to RobotFragmentBinding. mapBindings collects
 * the views into a 7-slot array, and the private constructor passes slots 3, 4, 6, 1, 5 and 2 to
 * the base constructor in that order: back text, go button, checkbox, image, do-not-show text and
 * title. With no variables to observe, dirtyFlags only records whether the rebind requested at
 * construction has run.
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

public class LivestreamWarnBinding2 extends RobotFragmentBinding  {

    /**
     * Slot numbers here must agree with the casts in the private constructor;
     * cbw_livestreaming_warn maps to 6, which is cast to CheckBox.
     */
    public static final SparseIntArray viewIdMap;
    public long dirtyFlags;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put( R.id.img_livestreaming_warn, 1);
        viewIdMap.put( R.id.text_title_livestreaming_warn, 2);
        viewIdMap.put( R.id.btn_back_livestreaming_warn, 3);
        viewIdMap.put( R.id.btn_go_livestreaming_warn, 4);
        viewIdMap.put( R.id.text_do_not_show_livestreaming_warn, 5);
        viewIdMap.put( R.id.cbw_livestreaming_warn, 6);
    }

    {
        dirtyFlags = -1L;
    }

    public LivestreamWarnBinding2(final DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }

    private LivestreamWarnBinding2(final DataBindingComponent bindingComponent, View root, Object[] views) {
        super(bindingComponent, root, 0,
 (TextView) views[3], (Button) views[4], (CheckBox) views[6], (ImageView) views[1], (TextView) views[5], (TextView) views[2]);
        ((ConstraintLayout) views[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Uses 1 as the pending marker where the tag bindings use 2; any nonzero value makes
            // hasPendingBindings return true.
            dirtyFlags = 1;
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
