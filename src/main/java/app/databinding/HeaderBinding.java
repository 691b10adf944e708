/*
 * Data-binding class for a settings header layout. A static table maps view ids to slots of a
 * 19-element array that ViewDataBinding.mapBindings fills from the root. The private constructor
 * turns each slot into a view, an IncludeBinding or a RowBinding and passes them all, in
 * HeaderBindingBase's parameter order, to the base constructor. It then registers itself on the
 * root and requests a rebind. No variables are bound, so a rebind only clears dirtyFlags, and
 * setViewState does nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

import app.settings.SettingsViewModel;

import views.IncludeBinding;
import app.viewbinding.RowBinding;
import androidx.viewbinding.ViewBindings;

public class HeaderBinding extends HeaderBindingBase {
    /**
     * Covers slots 4 to 18 only. The constructor also reads slots 0 to 3, which therefore depend
     * on mapBindings locating those views by their binding tags in the layout.
     */
    public static final SparseIntArray indexByViewId;
    /**
     * Pending-work bits, read and written under synchronized(this). Any nonzero value makes
     * hasPendingBindings return true.
     */
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        indexByViewId = sparseIntArray;
        sparseIntArray.put(R.id.toolbar, 4);
        sparseIntArray.put(R.id.header_version, 5);
        sparseIntArray.put(R.id.item_app_version, 6);
        sparseIntArray.put(R.id.item_melvofen_robot, 7);
        sparseIntArray.put(R.id.header_firmware, 8);
        sparseIntArray.put(R.id.item_base, 9);
        sparseIntArray.put(R.id.item_primary_marker, 10);
        sparseIntArray.put(R.id.item_link, 11);
        sparseIntArray.put(R.id.header_secondary_markers_firmware, 12);
        sparseIntArray.put(R.id.divider1, 13);
        sparseIntArray.put(R.id.divider2, 14);
        sparseIntArray.put(R.id.divider3, 15);
        sparseIntArray.put(R.id.rv_secondary_markers, 16);
        sparseIntArray.put(R.id.text_connect_marker, 17);
        sparseIntArray.put(R.id.text_connect_marker_pointer, 18);
    }

    /**
     * @param bindingComponentParam data component
     * @param rootParam root for binding - layout tagged as databinding
     */
    public HeaderBinding(DataBindingComponent bindingComponentParam, View rootParam) {
        // 19 is the array length: the highest index in indexByViewId is 18, plus slot 0.
        this(bindingComponentParam, rootParam, ViewDataBinding.mapBindings(bindingComponentParam, rootParam, 19, null, indexByViewId));
    }

    private HeaderBinding(DataBindingComponent bindingComponentParam, View rootParam, Object[] bindings) {
        // Arguments are positional and must follow HeaderBindingBase's parameter order, not slot
        // order. Slot 11 (item_link) comes before slot 10 (item_primary_marker), slot 7 fills
        // itemRobotParam, slot 3 becomes dividerLayout and slot 2 becomes headerLayout. An include
        // slot with no view yields a null binding instead of an exception.
        super(
                bindingComponentParam,
                rootParam,
                0,
                // divider1
                (View) bindings[13],
                // divider2
                (View) bindings[14],
                // divider3
                (View) bindings[15],

                // header_firmware
                bindings[8] != null ? IncludeBinding.bind((View) bindings[8]) : null,
                // header_secondary_markers_firmware
                bindings[12] != null ? IncludeBinding.bind((View) bindings[12]) : null,
                // header_version
                bindings[5] != null ? IncludeBinding.bind((View) bindings[5]) : null,

                // item_app_version
                bindings[6] != null ? RowBinding.bind((View) bindings[6]) : null,
                // item_base
                bindings[9] != null ? RowBinding.bind((View) bindings[9]) : null,
                // item_link
                bindings[11] != null ? RowBinding.bind((View) bindings[11]) : null,
                // item_primary_marker
                bindings[10] != null ? RowBinding.bind((View) bindings[10]) : null,
                bindings[7] != null ? RowBinding.bind((View) bindings[7]) : null,

                (LinearLayout) bindings[3],
                (LinearLayout) bindings[2],
                // rv_secondary_markers
                (RecyclerView) bindings[16],
                // text_connect_marker
                (TextView) bindings[17],
                // text_connect_marker_pointer
                (ImageView) bindings[18],
                // toolbar
                bindToolbar(bindings[4])
        );
        // Every bit is set first, and the value is replaced by 2 under the lock just below.
        this.dirtyFlags = -1L;
        // Clears the tags on the views from slots 0 to 3 before this binding tags the root with
        // itself.
        this.dividerLayout.setTag(null);
        this.headerLayout.setTag(null);
        // root view
        ((ConstraintLayout) bindings[0]).setTag(null);
        ((ConstraintLayout) bindings[1]).setTag(null);
        // Storing this binding under R.id.dataBinding lets later lookups on the same root return
        // this instance instead of binding again.
        rootParam.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // 2 leaves a bit set, so hasPendingBindings stays true until executeBindings runs.
            // requestRebind schedules that run.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    // Binds the included toolbar; fails when one of its required children is missing.
    private static IncludeBinding bindToolbar(Object toolbar) {
        // A null slot means the layout has no toolbar view, and the method returns null. A present
        // toolbar must contain all three children.
        if (toolbar != null) {
            View toolbarView = (View) toolbar;
            // id tracks the child being looked up. If btn_back and the back area are found but the
            // title is not, id still holds text_actionbar_title when the exception is built.
            int id = R.id.btn_back;
            ImageView btnBack = (ImageView) ViewBindings.findChildViewById(toolbarView, R.id.btn_back);
            if (btnBack != null) {
                id = R.id.fr_click_btn_back_area;
                FrameLayout backArea = (FrameLayout) ViewBindings.findChildViewById(toolbarView, R.id.fr_click_btn_back_area);
                if (backArea != null) {
                    id = R.id.text_actionbar_title;
                    TextView textTitle = (TextView) ViewBindings.findChildViewById(toolbarView, R.id.text_actionbar_title);
                    if (textTitle != null) {
                        ConstraintLayout rootLayout = (ConstraintLayout) toolbarView;
                        // The same ConstraintLayout is passed as both the first and the last
                        // IncludeBinding argument.
                        return new IncludeBinding(rootLayout, btnBack, backArea, textTitle, rootLayout);
                    }
                }
            }
            String resourceName = toolbarView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return null;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // With no bound variables there is nothing to push to the views, so the only work is
            // clearing the pending bits.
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
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void setViewState(SettingsViewModel viewState) {

    }
}
