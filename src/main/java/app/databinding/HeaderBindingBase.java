/*
 * Abstract base that holds the header screen's views and nested bindings as public final fields,
 * set once in the constructor. HeaderBinding supplies the values and implements setViewState. The
 * include and row bindings can be null when HeaderBinding found no view for their slot.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.SettingsViewModel;

import views.IncludeBinding;
import app.viewbinding.RowBinding;

public abstract class HeaderBindingBase extends ViewDataBinding {

    public final IncludeBinding includeVersion;
    public final IncludeBinding includeFirmware;
    public final IncludeBinding includeSecondaryFirmware;
    public final RowBinding itemAppVersion;
    public final RowBinding itemBase;
    public final RowBinding itemPrimaryMarker;
    public final RowBinding itemLink;
    public final RowBinding itemRobot;
    public final LinearLayout dividerLayout;
    public final LinearLayout headerLayout;
    public final RecyclerView recyclerSecondaryMarkers;
    public final TextView textConnectMarker;
    public final ImageView iconConnectMarker;
    public final IncludeBinding toolbar;

    /**
     * Parameter names do not always match field names. headerVersionParam fills includeVersion,
     * itemRobotParam fills itemRobot, and textConnectMarkerPointerParam fills iconConnectMarker.
     * Several arguments share a type, so swapping two of them at a call site still compiles.
     */
    public HeaderBindingBase(
            Object bindingComponentParam,
            View rootParam,
            int localFieldIdParam,
            View divider1Param,
            View divider2Param,
            View divider3Param,
            IncludeBinding headerFirmwareParam,
            IncludeBinding headerSecondaryMarkersFirmwareParam,
            IncludeBinding headerVersionParam,
            RowBinding itemAppVersionParam,
            RowBinding itemBaseParam,
            RowBinding itemLinkParam,
            RowBinding itemPrimaryMarkerParam,
            RowBinding itemRobotParam,
            LinearLayout dividerLayoutParam,
            LinearLayout headerLayoutParam,
            RecyclerView recyclerSecondaryMarkersParam,
            TextView textConnectMarkerParam,
            ImageView textConnectMarkerPointerParam,
            IncludeBinding toolbarParam
    )
    {
        // localFieldIdParam is the number of observable local fields handed to ViewDataBinding;
        // HeaderBinding passes 0.
        super(bindingComponentParam, rootParam, localFieldIdParam);
        // Fields are final and assigned only here, so each reference is fixed for the life of the
        // binding.
        this.includeVersion = headerVersionParam;
        this.includeFirmware = headerFirmwareParam;
        this.includeSecondaryFirmware = headerSecondaryMarkersFirmwareParam;
        this.itemAppVersion = itemAppVersionParam;
        this.itemBase = itemBaseParam;
        this.itemPrimaryMarker = itemPrimaryMarkerParam;
        this.itemLink = itemLinkParam;
        this.itemRobot = itemRobotParam;
        // dividerLayout and headerLayout come from HeaderBinding's slots 3 and 2, which are not in
        // its id table.
        this.dividerLayout = dividerLayoutParam;
        this.headerLayout = headerLayoutParam;
        this.recyclerSecondaryMarkers = recyclerSecondaryMarkersParam;
        this.textConnectMarker = textConnectMarkerParam;
        this.iconConnectMarker = textConnectMarkerPointerParam;
        this.toolbar = toolbarParam;
    }

    /**
     * Subclasses decide whether the SettingsViewModel affects the views.
     */
    public abstract void setViewState(SettingsViewModel settingsViewModel);
}
