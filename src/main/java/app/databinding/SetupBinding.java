/*
 * Data-binding class for a setup layout. A static table maps 43 view ids to slots 1 to 43 of a
 * 44-element array filled by mapBindings. The private constructor casts each slot to its widget
 * type and passes them to SetupBindingBase in that constructor's parameter order. It then clears
 * the root's tag, registers the binding on the root and requests a rebind. No variables are bound,
 * so a rebind only clears dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;

public class SetupBinding extends SetupBindingBase {
    /**
     * Slots 1 to 43 are assigned in layout order. Slot 0 is not listed and is read as the root
     * ConstraintLayout.
     */
    public static final SparseIntArray indexByViewId;
    /**
     * Pending-work bits, guarded by synchronized(this). Nonzero means a rebind is due.
     */
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        indexByViewId = sparseIntArray;

        sparseIntArray.put(R.id.text_melvofen_setup, 1);
        sparseIntArray.put(R.id.ll_marker_setup, 2);
        sparseIntArray.put(R.id.view_tracking_click, 3);
        sparseIntArray.put(R.id.text_tracking, 4);
        sparseIntArray.put(R.id.icon_tracking, 5);
        sparseIntArray.put(R.id.switch_tracking, 6);
        sparseIntArray.put(R.id.line1, 7);
        sparseIntArray.put(R.id.view_tilt_click, 8);
        sparseIntArray.put(R.id.text_tilt, 9);
        sparseIntArray.put(R.id.text_tilt_summary, 10);
        sparseIntArray.put(R.id.icon_tilt, 11);
        sparseIntArray.put(R.id.switch_tilt, 12);
        sparseIntArray.put(R.id.line2, 13);
        sparseIntArray.put(R.id.img_base_battery, 14);
        sparseIntArray.put(R.id.text_base_battery, 15);
        sparseIntArray.put(R.id.batteryView, 16);
        sparseIntArray.put(R.id.batteryTextView, 17);
        sparseIntArray.put(R.id.line6, 18);
        sparseIntArray.put(R.id.view_fw_test, 19);
        sparseIntArray.put(R.id.text_fw_test, 20);
        sparseIntArray.put(R.id.text_marker_setup, 21);
        sparseIntArray.put(R.id.layout_markers, 22);
        sparseIntArray.put(R.id.view_marker_record, 23);
        sparseIntArray.put(R.id.text_marker_record, 24);
        sparseIntArray.put(R.id.view_battery_saving, 25);
        sparseIntArray.put(R.id.text_battery_saving, 26);
        sparseIntArray.put(R.id.status_battery_saving, 27);
        sparseIntArray.put(R.id.imageView2, 28);
        sparseIntArray.put(R.id.view_audio_route_click, 29);
        sparseIntArray.put(R.id.text_audio_route, 30);
        sparseIntArray.put(R.id.text_audio_route_value, 31);
        sparseIntArray.put(R.id.line3, 32);
        sparseIntArray.put(R.id.recycler_markers, 33);
        sparseIntArray.put(R.id.text_setup_help, 34);
        sparseIntArray.put(R.id.layout_setup_help, 35);
        sparseIntArray.put(R.id.view_melvofen_com_click, 36);
        sparseIntArray.put(R.id.text_melvofen_com, 37);
        sparseIntArray.put(R.id.line4, 38);
        sparseIntArray.put(R.id.view_check_network, 39);
        sparseIntArray.put(R.id.text_check_network, 40);
        sparseIntArray.put(R.id.line5, 41);
        sparseIntArray.put(R.id.view_troubleshooting, 42);
        sparseIntArray.put(R.id.text_troubleshooting, 43);
    }

    /**
     * @param bindingComponentParam databinding component
     * @param rootParam layout tagged as databinding root
     */
    public SetupBinding(DataBindingComponent bindingComponentParam, View rootParam) {
        // 44 is the array length: the top index 43 plus slot 0.
        this(bindingComponentParam, rootParam, ViewDataBinding.mapBindings(bindingComponentParam, rootParam, 44, null, indexByViewId));
    }

    private SetupBinding(DataBindingComponent bindingComponentParam, View rootParam, Object[] bindings) {
        // Arguments follow SetupBindingBase's parameter order, not slot order. Slot 17 goes first
        // as batteryTextView, then slot 16 as batteryView, 11 as the tilt icon and 5 as the
        // tracking icon. Slots 30 and 31 are the audio-route label and value, and 9 and 10 are the
        // tilt label and summary. Many arguments are TextView, so a misplaced index still compiles
        // but puts the wrong view in a field. A type mismatch fails with ClassCastException here.
        super(bindingComponentParam, rootParam, 0,
                (TextView) bindings[17],
                (BatteryView) bindings[16],
                (ImageView) bindings[11],
                (ImageView) bindings[5],
                (ImageView) bindings[28],
                (ImageView) bindings[14],
                (LinearLayout) bindings[22],
                (LinearLayout) bindings[35],
                (View) bindings[7],
                (View) bindings[13],
                (View) bindings[32],
                (View) bindings[38],
                (View) bindings[41],
                (View) bindings[18],
                (LinearLayout) bindings[2],
                (RecyclerView) bindings[33],
                (TextView) bindings[27],
                (SwitchCompat) bindings[12],
                (SwitchCompat) bindings[6],
                (TextView) bindings[30],
                (TextView) bindings[31],
                (TextView) bindings[15],
                (TextView) bindings[26],
                (TextView) bindings[40],
                (TextView) bindings[20],
                (TextView) bindings[24],
                (TextView) bindings[21],
                (TextView) bindings[34],
                (TextView) bindings[37],
                (TextView) bindings[1],
                (TextView) bindings[9],
                (TextView) bindings[10],
                (TextView) bindings[4],
                (TextView) bindings[43],
                (ConstraintLayout) bindings[29],
                (ConstraintLayout) bindings[25],
                (ConstraintLayout) bindings[39],
                (ConstraintLayout) bindings[19],
                (ConstraintLayout) bindings[23],
                (ConstraintLayout) bindings[36],
                (ConstraintLayout) bindings[8],
                (ConstraintLayout) bindings[3],
                (ConstraintLayout) bindings[42]
        );
        // All bits are set first, then replaced by 2 under the lock.
        this.dirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Tags the root with this binding so later lookups on the root return it.
        rootParam.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // 2 leaves work pending. hasPendingBindings stays true until the rebind requested next
            // clears it.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No variables exist, so the binding pass only resets the flags.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same monitor as the writers, so it sees the latest value.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldIdParam, Object objParam, int fieldIdParam) {
        // No observable fields are registered, so this never requests a rebind.
        return false;
    }
}
