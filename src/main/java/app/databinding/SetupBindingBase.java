/*
 * Abstract base for the setup screen binding. It receives the root, a local field count and 43
 * views from SetupBinding, and keeps 17 of them as public final fields set once in the
 * constructor. Callers reach the battery views, tilt and tracking switches and icons, marker list,
 * audio-route value and the clickable rows through these fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.capture.mc.BatteryView;

public abstract class SetupBindingBase extends ViewDataBinding {

    /**
     * Comes from SetupBinding's slot 17 and pairs with batteryView from slot 16.
     */
    public final TextView batteryTextView;
    public final BatteryView batteryView;
    public final ImageView iconTilt;
    public final ImageView iconTracking;
    public final RecyclerView recyclerMarkers;
    public final TextView statusBatterySaving;
    public final SwitchCompat switchTilt;
    public final SwitchCompat switchTracking;
    /**
     * Holds the audio-route value text view, not the label passed just before it.
     */
    public final TextView textAudioRoute;
    /**
     * The view-prefixed ConstraintLayout fields are the clickable rows from SetupBinding's slots
     * 25, 39, 19, 23, 36, 8, 3 and 42, in field order.
     */
    public final ConstraintLayout viewBatterySaving;
    public final ConstraintLayout viewCheckNetwork;
    public final ConstraintLayout viewFwTest;
    public final ConstraintLayout viewMarkerRecord;
    /**
     * Filled from clWebsiteParam.
     */
    public final ConstraintLayout viewWebsiteClick;
    public final ConstraintLayout viewTiltClick;
    public final ConstraintLayout viewTrackingClick;
    public final ConstraintLayout viewTroubleshooting;

    /**
     * Every view parameter is positional and many share a type: for example, textTiltLabelParam
     * and textTiltStateParam are both TextView. A swapped argument in SetupBinding compiles but
     * stores the wrong view.
     */
    public SetupBindingBase(
            Object bindingComponentParam,
            View rootParam,
            int localFieldIdParam,
            TextView batteryTextViewParam,
            BatteryView batteryViewParam,
            ImageView iconTiltParam,
            ImageView iconTrackingParam,
            ImageView img2Param,
            ImageView imgBaseBatteryParam,
            LinearLayout layoutMarkersParam,
            LinearLayout layoutHelpParam,
            View line1Param,
            View line2Param,
            View line3Param,
            View line4Param,
            View line5Param,
            View line6Param,
            LinearLayout llMarkerSetupParam,
            RecyclerView recyclerMarkersParam,
            TextView status_battery_savingParam,
            SwitchCompat switchTiltParam,
            SwitchCompat switchTrackingParam,
            TextView textAudioRouteLabelParam,
            TextView textAudioRouteValueParam,
            TextView textBaseBatteryParam,
            TextView textBatterySavingParam,
            TextView textCheckNetworkParam,
            TextView textFwTestParam,
            TextView textMarkerRecordParam,
            TextView textMarkerSetupParam,
            TextView textSetupHelpParam,
            TextView textWebsiteParam,
            TextView textDeviceSetupParam,
            TextView textTiltLabelParam,
            TextView textTiltStateParam,
            TextView textTrackingParam,
            TextView textTroubleshootingParam,
            ConstraintLayout clAudioRouteParam,
            ConstraintLayout clBatterySavingParam,
            ConstraintLayout clCheckNetworkParam,
            ConstraintLayout clFwTestParam,
            ConstraintLayout clMarkerRecordParam,
            ConstraintLayout clWebsiteParam,
            ConstraintLayout clTiltParam,
            ConstraintLayout clTrackingParam,
            ConstraintLayout clTroubleshootingParam
    ) {
        // SetupBinding passes 0 for localFieldIdParam, so no observable local fields are set up.
        super(bindingComponentParam, rootParam, localFieldIdParam);
        this.batteryTextView = batteryTextViewParam;
        this.batteryView = batteryViewParam;
        this.iconTilt = iconTiltParam;
        this.iconTracking = iconTrackingParam;
        this.recyclerMarkers = recyclerMarkersParam;
        this.statusBatterySaving = status_battery_savingParam;
        this.switchTilt = switchTiltParam;
        this.switchTracking = switchTrackingParam;
        // textAudioRouteValueParam is stored; textAudioRouteLabelParam is not kept in any field.
        this.textAudioRoute = textAudioRouteValueParam;
        this.viewBatterySaving = clBatterySavingParam;
        this.viewCheckNetwork = clCheckNetworkParam;
        this.viewFwTest = clFwTestParam;
        this.viewMarkerRecord = clMarkerRecordParam;
        this.viewWebsiteClick = clWebsiteParam;
        this.viewTiltClick = clTiltParam;
        this.viewTrackingClick = clTrackingParam;
        this.viewTroubleshooting = clTroubleshootingParam;
    }

}
