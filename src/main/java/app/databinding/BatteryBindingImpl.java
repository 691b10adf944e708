/*
 * Generated binding that shows one marker's battery state. setState stores a MarkerInfo and sets
 * dirty bit 0x1, and the constructor sets bit 0x2 for a first full pass. executeBindings takes and
 * clears the flags, then writes visibility, battery level and a colour-based image level to the
 * two views whenever either bit was set. Flag updates are made under the lock on this, while the
 * view updates work from the snapshot taken under it.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.devicestate.MarkerInfo;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;
import com.melvofen.android.swivlconnect.device.MarkerColor;

import kotlin.jvm.internal.Intrinsics;

public class BatteryBindingImpl extends BatteryBinding  {

    public BatteryBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots are used: 0 is the root LinearLayout, 1 the image view and 2 the battery
        // view; no ID table is passed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }
    private BatteryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (BatteryView) bindings[2]
            , (ImageView) bindings[1]
            );
        this.batteryView.setTag(null);
        this.imageView.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Bit 0x2 stands for the initial full bind; executeBindings handles it like a
                // state change because it tests the 0x3 mask.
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
    public void setState(MarkerInfo State) {
        this.mState = State;
        synchronized(this) {
            // Sets only the state bit; the rebind that follows re-reads every field of the new
            // state.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setState that arrives during
            // this pass sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MarkerInfo state = mState;
        MarkerColor stateColor = null;
        int imageLevel = 0;
        boolean stateIsCharging;
        Number stateBatteryLevel;
        boolean javaLangObjectNullMarker;
        int stateIsActiveViewVISIBLEViewGONE;

        if ((dirtyFlags & 0x3L) != 0) {
            boolean stateIsActive;
            if (state != null) {
                stateIsCharging = state.isCharging;
                stateBatteryLevel = state.batteryLevel;
                stateColor = state.color;
                stateIsActive = state.isActive;
            }
            else {
                // A null state binds as inactive and not charging, with no battery level and a
                // null colour.
                stateBatteryLevel = null;
                stateIsActive = false;
                stateIsCharging = false;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(stateIsActive) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

            // read state.color == null
            javaLangObjectNullMarker = (stateColor) == (null);
            // read state.isActive ? View.VISIBLE : View.GONE
            stateIsActiveViewVISIBLEViewGONE = ((stateIsActive) ? (View.VISIBLE) : (View.GONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(javaLangObjectNullMarker) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        else {
            stateBatteryLevel = null;
            stateIsActiveViewVISIBLEViewGONE = 0;
            javaLangObjectNullMarker = true;
            stateIsCharging = false;
        }

        int stateColorOrdinal1 = 0;
        // Bit 0x20 is set only when the colour is non-null. The image level is then the colour's
        // ordinal plus one: ordinal 0 gives level 1 and ordinal 2 gives level 3, which leaves
        // level 0 for no colour.
        if ((dirtyFlags & 0x20L) != 0) {
            // read state.color.ordinal()
            stateColorOrdinal1 = (stateColor != null ? stateColor.ordinal() : 0) + 1;
        }

        if ((dirtyFlags & 0x3L) != 0) {
            if(!javaLangObjectNullMarker) {
                imageLevel = stateColorOrdinal1;
            }
        }
        // All view writes are skipped when neither bit is set. The battery level is written only
        // when it is non-null, so a null state hides the view but keeps its last level.
        if ((dirtyFlags & 0x3L) != 0) {
            this.batteryView.setVisibility(stateIsActiveViewVISIBLEViewGONE);
            BatteryView batteryView = this.batteryView;
            Intrinsics.checkNotNullParameter(batteryView, "batteryView");
            if (stateBatteryLevel != null) {
                batteryView.setBatteryLevel(stateBatteryLevel.intValue(), stateIsCharging);
            }
            ImageView imageView = this.imageView;
            Intrinsics.checkNotNullParameter(imageView, "imageView");
            imageView.setImageLevel(imageLevel);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
