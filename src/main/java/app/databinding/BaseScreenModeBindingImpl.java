/*
 * Binds a screen-mode layout whose root is a FrameLayout. The root can hold up to three
 * alternative child layouts (base only, markers only, base and markers) and a close button. The
 * public constructor has mapBindings put the root into slot 0 and the views listed in
 * sViewsWithIds into slots 1 to 4. The private constructor then turns each child-layout slot into
 * its own binding through one of the three static helpers and passes everything to
 * MainContentBinding. The layout has no binding expressions, so executeBindings only clears the
 * dirty flags that the constructor set before requesting a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvofen.android.R;

import androidx.viewbinding.ViewBindings;
import app.screencast.ScreencastController;

public class BaseScreenModeBindingImpl extends MainContentBinding  {

    /**
     * Maps each view ID to its slot in the bindings array. mapBindings is told there are 5 slots,
     * with slot 0 reserved for the root, so every index here must stay between 1 and 4. A child
     * layout missing from the inflated layout leaves its slot null.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_only_base_screen_mode, 1);
        sViewsWithIds.put(R.id.view_only_markers_screen_mode, 2);
        sViewsWithIds.put(R.id.view_base_and_markers_screen_mode, 3);
        sViewsWithIds.put(R.id.btn_close_warn_base, 4);
    }

    public BaseScreenModeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The null included-layouts argument means mapBindings builds no bindings for included
        // layouts; the private constructor binds the child layouts by hand instead.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private BaseScreenModeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot indices read here must match sViewsWithIds: slot 4 is the close button, slot 3
        // the combined layout, slot 1 the base-only layout and slot 2 the markers-only layout.
        // Each helper returns null for a null slot, so a layout variant without one of these
        // children still binds. A child that is present but lacks a required view throws during
        // construction.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , bindMeetingServices(bindings[3])
            , bindScreencastController(bindings[1])
            , bindIndicatorGroup(bindings[2])
            );
        ((FrameLayout) bindings[0]).setTag(null);
        // Registers this binding on the root view under R.id.dataBinding, so that later lookups of
        // the binding from that view find this instance.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Marks the binding dirty so hasPendingBindings reports true until the requested
                // rebind has run executeBindings. This overwrites the all-ones value from the
                // field initializer.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // Binds the base-and-markers layout; text_pm_tip is optional.
    private static MeetingServicesBinding bindMeetingServices(Object binding) {
        // A null slot means this layout variant has no combined child; the null is passed on to
        // MainContentBinding unchanged.
        if (binding == null) {
            return null;
        }
        View rootView = (View) binding;
        int id;
        // id always holds the ID currently being looked up, so a break out of this labeled block
        // reports exactly the view that was missing. The required views are checked in turn, and
        // the first absent one ends the binding.
        missingId: {
            id = R.id.cl_warn_markers;
            ConstraintLayout clWarnMarkers = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.cl_warn_markers);
            if (clWarnMarkers == null) {
                break missingId;
            }

            id = R.id.img_base;
            ImageView imgBase = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_base);
            if (imgBase == null) {
                break missingId;
            }

            id = R.id.indicator_base_warn;
            ImageView indicatorBaseWarn = (ImageView) ViewBindings.findChildViewById(rootView, R.id.indicator_base_warn);
            if (indicatorBaseWarn == null) {
                break missingId;
            }

            id = R.id.subtext_base_charge;
            TextView subtextBaseCharge = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtext_base_charge);
            if (subtextBaseCharge == null) {
                break missingId;
            }

            id = R.id.text_markers_charge;
            TextView textMarkersCharge = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_markers_charge);
            if (textMarkersCharge == null) {
                break missingId;
            }

            TextView textPmTip = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_pm_tip);

            id = R.id.title_warn_markers;
            TextView titleWarnMarkers = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_warn_markers);
            if (titleWarnMarkers == null) {
                break missingId;
            }

            id = R.id.view_pm;
            View viewPm = ViewBindings.findChildViewById(rootView, R.id.view_pm);
            if (viewPm == null) {
                break missingId;
            }
            // The pm slot goes through bindPm and the four sm slots through bindSm; each receives
            // the view found just above, which is non-null at that point.
            BatteryIndicatorBinding pm = BatteryIndicatorBinding.bindPm(viewPm);

            id = R.id.view_sm_1;
            View viewSm1 = ViewBindings.findChildViewById(rootView, R.id.view_sm_1);
            if (viewSm1 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm1 = BatteryIndicatorBinding.bindSm(viewSm1);

            id = R.id.view_sm_2;
            View viewSm2 = ViewBindings.findChildViewById(rootView, R.id.view_sm_2);
            if (viewSm2 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm2 = BatteryIndicatorBinding.bindSm(viewSm2);

            id = R.id.view_sm_3;
            View viewSm3 = ViewBindings.findChildViewById(rootView, R.id.view_sm_3);
            if (viewSm3 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm3 = BatteryIndicatorBinding.bindSm(viewSm3);

            id = R.id.view_sm_4;
            View viewSm4 = ViewBindings.findChildViewById(rootView, R.id.view_sm_4);
            if (viewSm4 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm4 = BatteryIndicatorBinding.bindSm(viewSm4);

            // Every required view was found. The root is cast to ConstraintLayout, so this child
            // layout must have one as its root, while textPmTip may be passed as null.
            return new MeetingServicesBinding((ConstraintLayout) rootView, clWarnMarkers, imgBase,
                    indicatorBaseWarn, subtextBaseCharge, textMarkersCharge, textPmTip, titleWarnMarkers, pm, sm1,
                    sm2, sm3, sm4);
        }
        // Reached only through a break. The message carries the full resource name, for example
        // "com.melvofen.android:id/img_base".
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Binds the base-only layout.
    private static ScreencastController bindScreencastController(Object binding) {
        // Returns null when the base-only child is absent, just as the other two helpers do for
        // their children.
        if (binding == null) {
            return null;
        }
        View rootView = (View) binding;
        int id;
        // Uses the same labeled-block pattern as bindMeetingServices, with five required views and
        // no optional ones; id names the view whose lookup failed.
        missingId: {
            id = R.id.img_battery_indicator;
            ImageView imgBatteryIndicator = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_battery_indicator);
            if (imgBatteryIndicator == null) {
                break missingId;
            }

            id = R.id.img_warn_base;
            ImageView imgWarnBase = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_warn_base);
            if (imgWarnBase == null) {
                break missingId;
            }

            id = R.id.subtext_base_charge;
            TextView subtextBaseCharge = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtext_base_charge);
            if (subtextBaseCharge == null) {
                break missingId;
            }

            id = R.id.text_base_charge;
            TextView textBaseCharge = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_base_charge);
            if (textBaseCharge == null) {
                break missingId;
            }

            id = R.id.title_warn_base;
            TextView titleWarnBase = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_warn_base);
            if (titleWarnBase == null) {
                break missingId;
            }

            return new ScreencastController((ConstraintLayout) rootView, imgBatteryIndicator, imgWarnBase,
                    subtextBaseCharge, textBaseCharge, titleWarnBase);
        }
        // Reached only through a break; the missing view's full resource name goes into the
        // NullPointerException message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Binds the markers-only layout; the cable/marker hints, text_pm_tip and R.id.view are optional.
    private static IndicatorGroupBinding bindIndicatorGroup(Object binding) {
        // Null means the markers-only child is absent from this layout variant.
        if (binding == null) {
            return null;
        }
        View rootView = (View) binding;
        int id;
        missingId: {
            id = R.id.cl_warn_markers;
            ConstraintLayout clWarnMarkers = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.cl_warn_markers);
            if (clWarnMarkers == null) {
                break missingId;
            }

            // These four hint views are looked up without a check, so any of them may reach
            // IndicatorGroupBinding as null. id is not updated for them because they never cause a
            // failure.
            ImageView imgCableToMarker = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_cable_to_marker);
            TextView imgCableToMarkerTip = (TextView) ViewBindings.findChildViewById(rootView, R.id.img_cable_to_marker_tip);
            ImageView imgMarkerToBase = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_marker_to_base);
            TextView imgMarkerToBaseTip = (TextView) ViewBindings.findChildViewById(rootView, R.id.img_marker_to_base_tip);

            id = R.id.subtext_base_charge;
            TextView subtextBaseCharge = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtext_base_charge);
            if (subtextBaseCharge == null) {
                break missingId;
            }

            id = R.id.text_markers_charge;
            TextView textMarkersCharge = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_markers_charge);
            if (textMarkersCharge == null) {
                break missingId;
            }

            TextView textPmTip = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_pm_tip);

            id = R.id.title_warn_markers;
            TextView titleWarnMarkers = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_warn_markers);
            if (titleWarnMarkers == null) {
                break missingId;
            }

            // The view with the plain ID view is optional as well and may be passed on as null.
            View view = ViewBindings.findChildViewById(rootView, R.id.view);

            id = R.id.view_pm;
            View viewPm = ViewBindings.findChildViewById(rootView, R.id.view_pm);
            if (viewPm == null) {
                break missingId;
            }
            BatteryIndicatorBinding pm = BatteryIndicatorBinding.bindPm(viewPm);

            id = R.id.view_sm_1;
            View viewSm1 = ViewBindings.findChildViewById(rootView, R.id.view_sm_1);
            if (viewSm1 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm1 = BatteryIndicatorBinding.bindSm(viewSm1);

            id = R.id.view_sm_2;
            View viewSm2 = ViewBindings.findChildViewById(rootView, R.id.view_sm_2);
            if (viewSm2 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm2 = BatteryIndicatorBinding.bindSm(viewSm2);

            id = R.id.view_sm_3;
            View viewSm3 = ViewBindings.findChildViewById(rootView, R.id.view_sm_3);
            if (viewSm3 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm3 = BatteryIndicatorBinding.bindSm(viewSm3);

            id = R.id.view_sm_4;
            View viewSm4 = ViewBindings.findChildViewById(rootView, R.id.view_sm_4);
            if (viewSm4 == null) {
                break missingId;
            }
            BatteryIndicatorBinding sm4 = BatteryIndicatorBinding.bindSm(viewSm4);

            // Unlike the other two helpers, this one passes the root on as a plain View, so the
            // root type of this child layout is not constrained here.
            return new IndicatorGroupBinding(rootView, clWarnMarkers, imgCableToMarker, imgCableToMarkerTip,
                    imgMarkerToBase, imgMarkerToBaseTip, subtextBaseCharge, textMarkersCharge, textPmTip,
                    titleWarnMarkers, view, pm, sm1, sm2, sm3, sm4);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that the constructor and executeBindings use when
        // writing them.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count given to super is 0, so
        // there is never a change to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        // With no expressions to evaluate, clearing the flags is the whole rebind; after it,
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
