/*
 * Shows a battery-warning screen for a base and its markers, built from the current snapshot in
 * DeviceStateStore, in one of three panels: base only, markers only, or base and markers together.
 * updateScreenMode picks the mode from the base level, the primary marker and the other active,
 * non-charging markers. It then fills the chosen panel's message and indicator rows through
 * bindBaseRow, bindMarkerRow and getBatteryIndicator, and hides the other two panels. screenMode,
 * lastBaseItem and lastMarkerItems record what was last drawn, so a panel's content is rebuilt
 * only when the mode or the derived items change. While resumed the fragment forces landscape, and
 * it restores the previous requested orientation on pause.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.ui.base2.BaseToolbarFragment;
import app.mapping.ConnectionResultMapper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import androidx.core.content.ContextCompat;
import app.databinding.BatteryIndicatorBinding;
import app.databinding.IndicatorGroupBinding;
import app.databinding.MainContentBinding;
import app.databinding.MeetingServicesBinding;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import androidx.core.content.res.ResourcesCompat;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntRange;
import app.screencast.ScreencastController;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MarkerManager;
import com.melvofen.android.utils.SignalLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the view binding and the cached render state. Every method that touches views needs binding
 * to be set, so each one runs only after onCreateView.
 */
public final class BatteryWarningFragment extends BaseToolbarFragment {

    /**
     * Holds no state and no members; it only gives the class a static Companion instance.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Log tag passed to Logger in each branch of updateScreenMode. It is the fully qualified class
     * name.
     */
    public static final String TAG = BatteryWarningFragment.class.getName();

    /**
     * Set in onCreateView and null before that. Each view access first checks it for null and
     * throws an uninitialized-property exception rather than continuing.
     */
    public MainContentBinding binding;

    /**
     * Snapshot of the store's marker list, taken once in onViewCreated and read by
     * isNoWarningNeeded. It may be null if the store had no value yet.
     */
    public List<MarkerInfo> markerStates;

    /**
     * The activity's requested orientation captured in onResume. It stays null until the first
     * resume, so onPause restores nothing before then.
     */
    public Integer savedOrientation;

    /**
     * Mode currently drawn: 1 base only, 2 markers only, 3 both. It starts at 0, which matches
     * none of them, so the first updateScreenMode call always builds its panel.
     */
    public int screenMode;
    /**
     * Base item from the last base-only render, compared with a freshly built item to skip
     * redundant redraws. It is null until the first base-only render.
     */
    public DeviceStageChargeInfo lastBaseItem;

    /**
     * These texts are passed into the message string resources and then searched for in the result
     * to find the bold span. The argument and the searched text must therefore stay the same
     * string.
     */
    public final String textPercent33 = "33%";
    public final String textPercent5 = "5%";

    /**
     * Marker items from the last markers-only or combined render. Both modes share this field, and
     * the screenMode check keeps a switch between them from being skipped as unchanged.
     */
    public List<DeviceStageChargeInfo> lastMarkerItems = EmptyList.INSTANCE;

    /**
     * Returns true only when neither the base nor any marker counts as low and not charging. A
     * missing level reads as -1, and -1 passes the <= 33 test, so an unknown base level that is
     * not charging means a warning is needed.
     */
    public static final boolean isNoWarningNeeded(BatteryWarningFragment fragment) {
        int baseLevel = fragment.getBaseBatteryLevel();

        // The power-adapter flag stands in for charging. With base level 40 this is false whatever
        // the charging state; with 20 and no adapter it is true.
        boolean baseLow = baseLevel <= 33 && !fragment.isBaseCharging();

        // Every entry in markerStates is checked here, including primary, inactive and charging
        // markers. A charging marker is skipped by the condition below, not by a filter.
        MarkerInfo lowMarker = null;
        if (fragment.markerStates != null) {
            for (MarkerInfo marker : fragment.markerStates) {
                Integer batteryLevel = marker.batteryLevel;
                // A null level maps to -1, which counts as low here because only the upper bound
                // is tested.
                int level = batteryLevel != null ? batteryLevel : -1;

                if (level <= 33 && !marker.isCharging) {
                    lowMarker = marker;
                    break;
                }
            }
        }

        // markerStates being null leaves lowMarker null, so only the base decides the result.
        return !baseLow && lowMarker == null;
    }

    /**
     * Despite its name, this commits a transaction that removes the given fragment from its parent
     * fragment manager.
     */
    public static final void showInFragmentManager(BatteryWarningFragment fragment) {
        FragmentManager fragmentManager = fragment.getParentFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // commit() schedules the transaction asynchronously, so the fragment is still attached
        // when this method returns.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads the current base state from the store. It returns -1 when there is no state or no
     * battery value, so callers must treat negative levels as unknown.
     */
    public final int getBaseBatteryLevel() {
        BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        // Both the state object and its baseBattery field may be null; either case falls through
        // to -1.
        Integer batteryLevel = baseInfo != null ? baseInfo.baseBattery : null;

        return batteryLevel != null ? batteryLevel : -1;
    }

    /**
     * Returns battery levels of secondary markers only: not primary, active and not charging, in
     * the store's order. A null level becomes -1 and a null store list gives an empty list.
     */
    public final List<Integer> getMarkerBatteryLevels() {
        List<Integer> list;
        List<MarkerInfo> markersList = DeviceStateStore.getInstance().markers.getValue();
        if (markersList != null) {
            ArrayList<MarkerInfo> arrayList = new ArrayList<>();

            for (MarkerInfo markerInfo : markersList) {
                // This filter matches the one updateScreenMode uses to build the sorted secondary
                // rows, so the low check and the displayed rows cover the same markers.
                if (!markerInfo.isPrimary && markerInfo.isActive && !markerInfo.isCharging) {
                    arrayList.add(markerInfo);
                }
            }

            // collectionSizeOrDefault returns the filtered list's size, which is used only as the
            // initial capacity.
            List<Integer> levelCollection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList, 10));

            for (MarkerInfo markerInfo : arrayList) {
                Integer batteryLevel = markerInfo.batteryLevel;
                // An example store list [primary 20, secondary active 10, secondary charging 4]
                // yields [10].
                levelCollection.add(batteryLevel != null ? batteryLevel : -1);
            }

            list = levelCollection;

        } else {
            list = EmptyList.INSTANCE;
        }

        return list;
    }

    /**
     * Binds the top row for the primary marker, which may be null. With null the level is -1 and
     * the color is NONE, so the row shows the neutral icon and no warning mark. Callers set the
     * row's own visibility separately.
     */
    public final void bindBaseRow(BatteryIndicatorBinding row, MarkerInfo marker) {
        int batteryLevel;
        MarkerColor color;
        int markerIcon;

        // A null marker or null level becomes -1, which the warning test below treats as not low.
        if (marker != null && marker.batteryLevel != null) {
            batteryLevel = marker.batteryLevel;
        } else {
            batteryLevel = -1;
        }

        // A missing color falls back to NONE, which reaches the default branch of the switch.
        if (marker != null && marker.color != null) {
            color = marker.color;
        } else {
            color = MarkerColor.NONE;
        }

        ImageView icon = row.imgLabel;

        Context requireContext = this.requireContext();

        // The mapping uses MarkerColor's declaration order: ordinals 1 to 5 pick colored icons and
        // any other ordinal, including NONE's, picks the neutral one. Reordering the enum would
        // change which icon each color gets.
        switch (color.ordinal()) {
            case 1:
                markerIcon = R.drawable.ic_pm_blue_warn;
                break;

            case 2:
                markerIcon = R.drawable.ic_pm_orange_warn;
                break;

            case 3:
                markerIcon = R.drawable.ic_pm_red_warn;
                break;

            case 4:
                markerIcon = R.drawable.ic_pm_purple_warn;
                break;

            case 5:
                markerIcon = R.drawable.ic_pm_green_warn;
                break;

            default:
                markerIcon = R.drawable.ic_pm_none_warn;
        }

        // The primary-marker icons here are the "pm" set; bindMarkerRow uses the matching "sm" set
        // for secondary markers.
        Drawable drawable = ContextCompat.getDrawable(requireContext, markerIcon);

        icon.setImageDrawable(drawable);
        ImageView warn = row.indicatorWarn;
        Intrinsics.checkNotNullExpressionValue(warn, "indicatorPmWarn");
        // The warning mark shows only for levels 0 to 33. For example 20 shows it, while -1
        // (unknown) and 50 hide it.
        warn.setVisibility(batteryLevel >= 0 && 33 >= batteryLevel ? View.VISIBLE : View.INVISIBLE);

        // The warn image is then replaced by the red or yellow battery indicator, so the same
        // ImageView carries both the visibility decision and the level color.
        Drawable indicator = this.getBatteryIndicator(batteryLevel);

        row.indicatorWarn.setImageDrawable(indicator);
        // The normal indicator receives the raw level, which may be -1, together with the charging
        // flag; a null marker counts as not charging.
        row.indicatorNormal.setBatteryLevel(batteryLevel, marker != null ? marker.isCharging : false);
    }

    /**
     * Binds a secondary row from the sorted list at index. The caller only calls it when the list
     * has more than index entries, because get(index) would otherwise throw.
     */
    public final void bindMarkerRow(BatteryIndicatorBinding row, int index, List<MarkerInfo> sortedMarkers) {
        int batteryLevel;
        MarkerColor color;
        int drawable;
        // A null list yields a null marker, which then binds as level -1 with the NONE color.
        MarkerInfo marker = sortedMarkers != null ? sortedMarkers.get(index) : null;

        if (marker != null && marker.batteryLevel != null) {
            batteryLevel = marker.batteryLevel;
        } else {
            batteryLevel = -1;
        }

        if (marker != null && marker.color != null) {
            color = marker.color;

        } else {
            color = MarkerColor.NONE;
        }

        ImageView icon = row.imgLabel;

        Context requireContext = this.requireContext();

        switch (color.ordinal()) {
            case 1:
                drawable = R.drawable.ic_sm_blue_warn;
                break;

            case 2:
                drawable = R.drawable.ic_sm_orange_warn;
                break;

            case 3:
                drawable = R.drawable.ic_sm_red_warn;
                break;

            case 4:
                drawable = R.drawable.ic_sm_purple_warn;
                break;

            case 5:
                drawable = R.drawable.ic_sm_green_warn;
                break;

            default:
                drawable = R.drawable.ic_sm_none_warn;
        }

        icon.setImageDrawable(AppCompatResources.getDrawable(requireContext, drawable));

        ImageView warn = row.indicatorWarn;

        Intrinsics.checkNotNullExpressionValue(warn, "indicatorSmWarn");
        // Only the upper bound is tested here, so an unknown level of -1 also shows the warning
        // mark, unlike bindBaseRow, which requires level >= 0.
        warn.setVisibility(batteryLevel <= 33 ? View.VISIBLE : View.INVISIBLE);

        Drawable indicator = this.getBatteryIndicator(batteryLevel);

        row.indicatorWarn.setImageDrawable(indicator);
        row.indicatorNormal.setBatteryLevel(batteryLevel, marker != null ? marker.isCharging : false);
    }

    /**
     * Charging for the base means the power adapter is reported as connected. A missing state or
     * flag counts as not charging, which makes a low base produce a warning.
     */
    public final boolean isBaseCharging() {
        BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        Boolean isPowerAdapterConnected = baseInfo != null ? baseInfo.powerAdapterConnected : null;
        // Unboxing happens only after the null check, so a null flag cannot throw here.
        return isPowerAdapterConnected != null ? isPowerAdapterConnected : false;
    }

    /**
     * Turns markers into comparable items made of an id and a priority, used only to detect
     * changes between renders. A null list gives an empty list, and a null level is passed to
     * priorityFor as -1.
     */
    public final List<DeviceStageChargeInfo> toMarkerItems(List<MarkerInfo> list) {
        if (list != null) {
            List<DeviceStageChargeInfo> itemList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));

            for (MarkerInfo markerInfo : list) {
                // The id comes from the marker's index, so two lists compare equal only if the
                // same indexes appear in the same order with the same priorities.
                String id = "marker_" + markerInfo.index;
                Integer batteryLevel = markerInfo.batteryLevel;

                // Only the priority bucket enters the item, not the raw level. A level change that
                // keeps the same priority is therefore treated as unchanged, and the rows are not
                // rebound.
                SignalLevel priority = MarkerManager.priorityFor(batteryLevel != null ? batteryLevel : -1);

                itemList.add(new DeviceStageChargeInfo(id, priority));
            }

            return itemList;
        } else {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Returns the yellow indicator for levels 6 to 33 and the red one for everything else. That
     * includes 0 to 5, the unknown value -1 and any level above 33, such as 80.
     */
    public final Drawable getBatteryIndicator(int battery) {
        Context context;
        Drawable batteryDrawable;

        // Examples: 5 gives red, 6 gives yellow, 33 gives yellow and 34 gives red.
        if (6 > battery || 33 < battery) {
            context = this.requireContext();

            batteryDrawable = ContextCompat.getDrawable(context, R.drawable.img_battery_red_indicator);
        } else {
            context = this.requireContext();

            batteryDrawable = ContextCompat.getDrawable(context, R.drawable.img_battery_yellow_indicator);
        }

        return batteryDrawable;
    }

    /**
     * Picks the mode from the store, then draws the matching panel when the mode or items changed,
     * and always sets the three panels' visibility. It is called from onResume, and it reads
     * binding, so it must not run before onCreateView.
     */
    public final void updateScreenMode() {
        // 1: only the base is low, 2: only markers, 3: base and markers
        int modeId;
        // The labelled block lets the base-only case jump straight past the shared fallback below
        // once it is settled.
        chooseMode:
        {
            int baseLevel = this.getBaseBatteryLevel();

            // Base-only mode is considered only when the base level is known, within 0 to 33, and
            // not charging. Otherwise control falls through to the fallback after the block.
            if (baseLevel >= 0 && 33 >= baseLevel && !this.isBaseCharging()) {
                List<MarkerInfo> markersList = DeviceStateStore.getInstance().markers.getValue();
                int primaryLevel = -1;
                if (markersList != null) {
                    MarkerInfo primaryMarker = null;
                    for (MarkerInfo markerInfo : markersList) {
                        if (markerInfo.isPrimary) {
                            primaryMarker = markerInfo;
                            break;
                        }
                    }
                    if (primaryMarker != null && primaryMarker.batteryLevel != null) {
                        primaryLevel = primaryMarker.batteryLevel;
                    }
                }

                // The primary marker needs a warning when its level is within 0 to 33 and it is
                // not charging. A missing primary keeps the level at -1 and so never needs one.
                boolean primaryNeedsWarning = false;
                if (primaryLevel >= 0 && 33 >= primaryLevel) {
                    List<MarkerInfo> markersList2 = DeviceStateStore.getInstance().markers.getValue();
                    boolean primaryCharging = false;
                    if (markersList2 != null) {
                        MarkerInfo primaryMarker2 = null;
                        for (MarkerInfo markerInfo : markersList2) {
                            if (markerInfo.isPrimary) {
                                primaryMarker2 = markerInfo;
                                break;
                            }
                        }
                        if (primaryMarker2 != null) {
                            primaryCharging = primaryMarker2.isCharging;
                        }
                    }
                    // A missing primary in this second lookup counts as not charging. That cannot
                    // flip the result, because a missing primary already left the level at -1.
                    primaryNeedsWarning = !primaryCharging;
                }

                // Base-only mode needs both the primary and every secondary marker to be fine. If
                // the primary needs a warning, the fallback picks mode 3.
                if (!primaryNeedsWarning) {
                    Integer lowLevel = null;
                    // The -1 entries for unknown levels fail the >= 0 test, so markers with
                    // unknown levels never block base-only mode.
                    for (Integer level : this.getMarkerBatteryLevels()) {
                        if (level >= 0 && 33 >= level) {
                            lowLevel = level;
                            break;
                        }
                    }

                    // Example: base 20 not charging, primary 60, secondaries [50, -1] gives no low
                    // level, so the mode is 1.
                    if (lowLevel == null) {
                        modeId = 1;
                        break chooseMode;
                    }
                }
            }

            // Fallback: mode 3 when the base is at or below 33 and not charging, otherwise mode 2.
            // Base 20 with a secondary at 10 gives 3. Base 80 gives 2 even with no low marker, and
            // an unknown base (-1) not charging gives 3.
            modeId = this.getBaseBatteryLevel() <= 33 && !this.isBaseCharging() ? 3 : 2;
        }

        String tag = TAG;

        // The three branches below set screenMode to 1, 2 and 3 in turn; ordinal turns modeId
        // into the case index used here.
        switch (ConnectionResultMapper.ordinal(modeId)) {
            // Base-only branch. The message and indicator are rebuilt only when the base item's
            // priority differs or the previous mode was not 1, but the panel visibility below is
            // set on every call.
            case 0: {
                Logger.log(3, tag, "only base screen mode");
                BaseInfo baseState = DeviceStateStore.getInstance().state.getValue();

                Integer baseLevel2 = baseState != null ? baseState.baseBattery : null;

                // The same priorityFor used for markers, with -1 when the level is missing, so the
                // change check depends on the priority bucket rather than the exact level.
                SignalLevel priority = MarkerManager.priorityFor(baseLevel2 != null ? baseLevel2 : -1);

                DeviceStageChargeInfo baseItem = new DeviceStageChargeInfo("base", priority);

                // areEqual compares through equals and handles a null lastBaseItem, so the first
                // call rebuilds.
                if (!Intrinsics.areEqual(baseItem, this.lastBaseItem) || this.screenMode != 1) {
                    this.screenMode = 1;
                    this.lastBaseItem = baseItem;

                    // Levels 6 to 33 get the 33% message with the yellow indicator. Any other
                    // level, including 0 to 5, a missing level, or one above 33, gets the 5%
                    // message with the red indicator.
                    IntRange range = new IntRange(6, 33);
                    Integer baseBattery = baseState != null ? baseState.baseBattery : null;

                    // Example: base 20 takes this branch, while base 4 or a null baseBattery takes
                    // the else branch.
                    if (baseBattery != null && range.contains(baseBattery)) {
                        MainContentBinding binding = this.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                            throw null;
                        }

                        // The message view is reached through the panel field named
                        // screencastDialog, cast to TextView; the layout must keep that view a
                        // TextView or the cast throws.
                        TextView baseCharge = (TextView) binding.panel.screencastDialog;

                        Intrinsics.checkNotNullExpressionValue(baseCharge, "viewDataBinding.viewOnly\u2026ScreenMode.textBaseCharge");

                        // The percent text is inserted as a format argument and later searched
                        // for, so the string resource's placeholder must produce it verbatim.
                        String string = this.getString(R.string.your_base_battery_less, this.textPercent33);

                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.your_\u2026tery_less, textPercent33)", this, "requireContext()");

                        String percent = this.textPercent33;

                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");

                        // percentage shown in bold black inside the message
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder builder = new SpannableStringBuilder(string);
                        // Start and end come from the first occurrence of the percent text. With
                        // "33%" found at index 20, the span covers 20 to 23.
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        baseCharge.setText(builder);
                        MainContentBinding mainContentBinding = this.binding;
                        if (mainContentBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                            throw null;
                        }

                        ImageView baseIndicator = (ImageView) mainContentBinding.panel.firstImage;

                        Context requiredContext = this.requireContext();

                        Drawable d = ContextCompat.getDrawable(requiredContext, R.drawable.img_battery_yellow_indicator);

                        baseIndicator.setImageDrawable(d);
                    } else {
                        MainContentBinding binding2 = this.binding;
                        if (binding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                            throw null;
                        }

                        TextView baseCharge = (TextView) binding2.panel.screencastDialog;

                        Intrinsics.checkNotNullExpressionValue(baseCharge, "viewDataBinding.viewOnly\u2026ScreenMode.textBaseCharge");

                        String string = this.getString(R.string.your_base_battery_less, this.textPercent5);

                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.your_\u2026ttery_less, textPercent5)", this, "requireContext()");

                        String percent = this.textPercent5;

                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");

                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder builder = new SpannableStringBuilder(string);
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        baseCharge.setText(builder);

                        MainContentBinding mainContentBinding2 = this.binding;
                        if (mainContentBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                            throw null;
                        }

                        ImageView baseIndicator = (ImageView) mainContentBinding2.panel.firstImage;

                        Context requiredContext = this.requireContext();

                        Drawable d = ContextCompat.getDrawable(requiredContext, R.drawable.img_battery_red_indicator);

                        baseIndicator.setImageDrawable(d);
                    }
                }

                // The visibility steps run whether or not the content was rebuilt, so returning to
                // mode 1 always brings back this panel and hides the other two.
                MainContentBinding binding5 = this.binding;
                if (binding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                ScreencastController panel = binding5.panel;

                Intrinsics.checkNotNullExpressionValue(panel, "viewDataBinding.viewOnlyBaseScreenMode");

                View baseRoot = (ConstraintLayout) panel.rootView;

                Intrinsics.checkNotNullExpressionValue(baseRoot, "viewDataBinding.viewOnlyBaseScreenMode.root");

                // Only one of the three panel roots is visible after each call; the markers panel
                // and the combined panel are set to GONE next.
                baseRoot.setVisibility(View.VISIBLE);

                MainContentBinding mainBinding3 = this.binding;
                if (mainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                IndicatorGroupBinding indicators2 = mainBinding3.indicators;

                Intrinsics.checkNotNullExpressionValue(indicators2, "viewDataBinding.viewOnlyMarkersScreenMode");

                View markersRoot = indicators2.root;

                Intrinsics.checkNotNullExpressionValue(markersRoot, "viewDataBinding.viewOnlyMarkersScreenMode.root");

                markersRoot.setVisibility(View.GONE);

                MainContentBinding mainBinding4 = this.binding;
                if (mainBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                MeetingServicesBinding shareOptions = mainBinding4.shareOptions;

                Intrinsics.checkNotNullExpressionValue(shareOptions, "viewDataBinding.viewBaseAndMarkersScreenMode");

                View view = shareOptions.getRoot();

                Intrinsics.checkNotNullExpressionValue(view, "viewDataBinding.viewBaseAndMarkersScreenMode.root");

                view.setVisibility(View.GONE);
                break;
            }

            // Markers-only branch. Here the message is chosen from the levels of every marker in
            // the list, including primary, inactive and charging ones, while the rows show only
            // the primary and up to four sorted secondaries.
            case 1: {
                Logger.log(3, tag, "only markers screen mode");

                List<MarkerInfo> markerList = DeviceStateStore.getInstance().markers.getValue();

                // The items are rebuilt from the live store value, not from the markerStates
                // snapshot, so the change check reflects the current markers.
                List<DeviceStageChargeInfo> itemsCollection = this.toMarkerItems(markerList);

                // The rebuild is skipped only when the items equal the last ones and the mode was
                // already 2.
                if (!Intrinsics.areEqual(itemsCollection, this.lastMarkerItems) || this.screenMode != 2) {

                    this.screenMode = 2;

                    // A copy of the items is stored, so later changes to the compared list cannot
                    // alter lastMarkerItems.
                    ArrayList<DeviceStageChargeInfo> itemsList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemsCollection, 10));

                    for (DeviceStageChargeInfo item : itemsCollection) {
                        itemsList2.add(item);
                    }

                    this.lastMarkerItems = itemsList2;

                    // The top row's marker is the first primary that is not charging; a charging
                    // primary leaves it null, and the top row then turns invisible.
                    MarkerInfo primary = null;
                    if (markerList != null) {
                        for (MarkerInfo markerInfo : markerList) {
                            if (markerInfo.isPrimary && !markerInfo.isCharging) {
                                primary = markerInfo;
                                break;
                            }
                        }
                    }

                    // Secondary rows use the same filter as getMarkerBatteryLevels and are sorted
                    // with LevelComparatorAlt before being assigned to slots.
                    List<MarkerInfo> markers = null;
                    if (markerList != null) {
                        ArrayList<MarkerInfo> markerCollection = new ArrayList<>();
                        for (MarkerInfo markerInfo : markerList) {
                            if (!markerInfo.isPrimary && markerInfo.isActive && !markerInfo.isCharging) {
                                markerCollection.add(markerInfo);
                            }
                        }

                        // sortedWith returns a new list, so reordering here does not touch the
                        // store's list.
                        markers = CollectionsKt.sortedWith(markerCollection, new LevelComparatorAlt<>());
                    }
                    // The count decides how many of the four secondary slots are shown; any fifth
                    // or later secondary gets no row.
                    int activeMarkers = markers != null ? markers.size() : 0;

                    // These levels cover all markers and keep nulls. The range checks below skip
                    // the nulls, so unknown levels count as neither mid nor low.
                    List<Integer> levels;
                    if (markerList != null) {
                        levels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(markerList, 10));
                        for (MarkerInfo markerInfo : markerList) {
                            levels.add(markerInfo.batteryLevel);
                        }
                    } else {
                        levels = EmptyList.INSTANCE;
                    }

                    // Mid means 6 to 33 and low means 0 to 5. A marker above 33 is neither and
                    // affects only the primary-based message further down.
                    boolean hasMidLevel = false;
                    for (Integer level : levels) {
                        IntRange midRange = new IntRange(6, 33);
                        if (level != null && midRange.contains(level)) {
                            hasMidLevel = true;
                            break;
                        }
                    }

                    boolean hasLowLevel = false;
                    for (Integer level : levels) {
                        IntRange lowRange = new IntRange(0, 5);
                        if (level != null && lowRange.contains(level)) {
                            hasLowLevel = true;
                            break;
                        }
                    }

                    ArrayList<Integer> midLevels = new ArrayList<>();
                    for (Integer level : levels) {
                        IntRange midRange = new IntRange(6, 33);
                        if (level != null && midRange.contains(level)) {
                            midLevels.add(level);
                        }
                    }
                    // More than one mid marker in the whole list. Example: levels [20, 30, 80]
                    // gives true.
                    boolean multipleMidMarkers = midLevels.size() > 1;

                    ArrayList<Integer> lowLevels = new ArrayList<>();
                    for (Integer level : levels) {
                        IntRange lowRange = new IntRange(0, 5);
                        if (level != null && lowRange.contains(level)) {
                            lowLevels.add(level);
                        }
                    }
                    boolean multipleLowMarkers = lowLevels.size() > 1;

                    // Unlike the flags above, this one and isOneLowState count only the filtered,
                    // sorted secondaries and require exactly one match.
                    boolean isOneMidState = false;
                    if (markers != null) {
                        ArrayList<MarkerInfo> filtered2 = new ArrayList<>();
                        for (MarkerInfo markerInfo : markers) {
                            IntRange midRange = new IntRange(6, 33);
                            Integer batteryValue = markerInfo.batteryLevel;
                            if (batteryValue != null && midRange.contains(batteryValue)) {
                                filtered2.add(markerInfo);
                            }
                        }

                        isOneMidState = filtered2.size() == 1;
                    }

                    // It stays false when markers is null, which happens only when the store list
                    // is null.
                    boolean isOneLowState = false;
                    if (markers != null) {
                        ArrayList<MarkerInfo> filtered3 = new ArrayList<>();
                        for (MarkerInfo markerInfo : markers) {
                            IntRange lowRange = new IntRange(0, 5);
                            Integer batteryValue2 = markerInfo.batteryLevel;
                            if (batteryValue2 != null && lowRange.contains(batteryValue2)) {
                                filtered3.add(markerInfo);
                            }
                        }

                        isOneLowState = filtered3.size() == 1;
                    }

                    MainContentBinding binding10 = this.binding;
                    if (binding10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    TextView markersCharge = binding10.indicators.title;
                    Intrinsics.checkNotNullExpressionValue(markersCharge, "textMarkersCharge");

                    CharSequence text2;

                    // Messages are tried in order: both low and mid present, several mid, several
                    // low, one mid secondary, then the primary's level. The final else means
                    // exactly one low secondary.
                    if (hasLowLevel && hasMidLevel) {
                        text2 = this.getString(R.string.your_markers_battery_low);
                    } else if (multipleMidMarkers && !hasLowLevel) {
                        String string = this.getString(R.string.several_markers_have_less, this.textPercent33);
                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.sever\u2026have_less, textPercent33)", this, "requireContext()");
                        String percent = this.textPercent33;
                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder spannable = new SpannableStringBuilder(string);
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, spannable, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, spannable, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        text2 = spannable;
                    } else if (multipleLowMarkers) {
                        String string = this.getString(R.string.several_markers_have_less, this.textPercent5);
                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.sever\u2026_have_less, textPercent5)", this, "requireContext()");
                        String percent = this.textPercent5;
                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder spannable2 = new SpannableStringBuilder(string);
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, spannable2, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, spannable2, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        text2 = spannable2;
                    } else if (isOneMidState) {
                        String string = this.getString(R.string.one_of_markers_less, this.textPercent33);
                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.one_o\u2026kers_less, textPercent33)", this, "requireContext()");
                        String percent = this.textPercent33;
                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder spannable3 = new SpannableStringBuilder(string);
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, spannable3, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, spannable3, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        text2 = spannable3;
                    } else if (!isOneLowState) {
                        IntRange midRange = new IntRange(6, 33);
                        Integer primaryLevel = primary != null ? primary.batteryLevel : null;

                        // Example: primary 20 with secondary 50 gives no secondary in the mid
                        // range, so this shows the primary-marker 33% message.
                        if (primaryLevel != null && midRange.contains(primaryLevel)) {
                            String string = this.getString(R.string.primary_marker_less, this.textPercent33);
                            Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.prima\u2026rker_less, textPercent33)", this, "requireContext()");
                            String percent = this.textPercent33;
                            Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                            Intrinsics.checkNotNullParameter(context, "context");
                            Intrinsics.checkNotNullParameter(percent, "editableText");
                            Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(string);
                            int start = StringsKt.indexOf(string, percent, 0, false);
                            int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                            if (typeface != null) {
                                TypefaceSpans.applyTypefaceSpan(typeface, spannableStringBuilder2, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            ColorSpans.applyColorSpan(-16777216, spannableStringBuilder2, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            text2 = spannableStringBuilder2;
                        } else {
                            IntRange lowRange = new IntRange(0, 5);
                            Integer primaryLevel2 = primary != null ? primary.batteryLevel : null;

                            // Example: a primary at 3 with no low secondary gives the primary 5%
                            // message; a primary at 50 gives the empty text.
                            if (!(primaryLevel2 != null && lowRange.contains(primaryLevel2))) {
                                text2 = "";
                            } else {
                                String string = this.getString(R.string.primary_marker_less, this.textPercent5);
                                Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.prima\u2026arker_less, textPercent5)", this, "requireContext()");
                                String percent = this.textPercent5;
                                Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                                Intrinsics.checkNotNullParameter(context, "context");
                                Intrinsics.checkNotNullParameter(percent, "editableText");
                                Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                                SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder(string);
                                int start = StringsKt.indexOf(string, percent, 0, false);
                                int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                                if (typeface != null) {
                                    TypefaceSpans.applyTypefaceSpan(typeface, spannableStringBuilder3, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                                ColorSpans.applyColorSpan(-16777216, spannableStringBuilder3, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                text2 = spannableStringBuilder3;
                            }
                        }
                    } else {
                        // Only the case with exactly one low secondary reaches here. Example:
                        // secondaries [4, 50] and primary 60 give the one-marker 5% message.
                        String string = this.getString(R.string.one_of_markers_less, this.textPercent5);
                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.one_o\u2026rkers_less, textPercent5)", this, "requireContext()");
                        String percent = this.textPercent5;
                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, spannableStringBuilder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, spannableStringBuilder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        text2 = spannableStringBuilder;
                    }

                    // The text is either a plain string or a spannable with the bold black
                    // percent, and setText accepts both as a CharSequence.
                    markersCharge.setText(text2);

                    MainContentBinding binding11 = this.binding;
                    if (binding11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }
                    // The top slot holds the primary marker; the next four slots hold sorted
                    // secondaries by index 0 to 3.
                    BatteryIndicatorBinding row0 = binding11.indicators.indicatorTop;
                    ViewGroup group1 = row0.getRoot();
                    Intrinsics.checkNotNullExpressionValue(group1, "root");
                    // INVISIBLE rather than GONE, so an empty slot keeps its space and the
                    // other rows stay in place. The row is still bound while hidden.
                    group1.setVisibility(primary != null && primary.isActive ? View.VISIBLE : View.INVISIBLE);
                    // Binding runs even when the row is hidden, so a hidden top row still receives
                    // the null-marker defaults.
                    this.bindBaseRow(row0, primary);

                    MainContentBinding binding12 = this.binding;
                    if (binding12 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }
                    BatteryIndicatorBinding row1 = binding12.indicators.indicatorMiddle;
                    // The values 0 and 4 passed to applyVisibility are the numeric values of
                    // View.VISIBLE and View.INVISIBLE. A slot without a marker keeps its space and
                    // is not rebound, so its old content stays behind the invisible state.
                    if (activeMarkers >= 1) {
                        ViewGroupVisibility.applyVisibility(row1, "root", 0);
                        this.bindMarkerRow(row1, 0, markers);
                    } else {
                        ViewGroupVisibility.applyVisibility(row1, "root", 4);
                    }

                    MainContentBinding binding13 = this.binding;
                    if (binding13 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }
                    BatteryIndicatorBinding row2 = binding13.indicators.indicatorBottom;
                    if (activeMarkers >= 2) {
                        ViewGroupVisibility.applyVisibility(row2, "root", 0);
                        this.bindMarkerRow(row2, 1, markers);
                    } else {
                        ViewGroupVisibility.applyVisibility(row2, "root", 4);
                    }

                    MainContentBinding binding14 = this.binding;
                    if (binding14 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }
                    BatteryIndicatorBinding row3 = binding14.indicators.indicatorLeft;
                    // The slot named indicatorLeft takes the third sorted secondary, at index 2.
                    if (activeMarkers >= 3) {
                        ViewGroupVisibility.applyVisibility(row3, "root", 0);
                        this.bindMarkerRow(row3, 2, markers);
                    } else {
                        ViewGroupVisibility.applyVisibility(row3, "root", 4);
                    }

                    MainContentBinding binding15 = this.binding;
                    if (binding15 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }
                    BatteryIndicatorBinding row4 = binding15.indicators.indicatorRight;
                    // The fourth secondary, at index 3, goes to indicatorRight.
                    if (activeMarkers >= 4) {
                        ViewGroupVisibility.applyVisibility(row4, "root", 0);
                        this.bindMarkerRow(row4, 3, markers);
                    } else {
                        ViewGroupVisibility.applyVisibility(row4, "root", 4);
                    }
                }

                // As in mode 1, the panel visibility runs on every call; here only the markers
                // panel is shown.
                MainContentBinding binding6 = this.binding;
                if (binding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                ScreencastController panel = binding6.panel;

                Intrinsics.checkNotNullExpressionValue(panel, "viewDataBinding.viewOnlyBaseScreenMode");

                View baseRoot = (ConstraintLayout) panel.rootView;

                Intrinsics.checkNotNullExpressionValue(baseRoot, "viewDataBinding.viewOnlyBaseScreenMode.root");

                // The base-only panel root is hidden with GONE, so it takes no layout space while
                // markers mode is shown.
                baseRoot.setVisibility(View.GONE);

                MainContentBinding mainBinding8 = this.binding;
                if (mainBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                IndicatorGroupBinding indicators2 = mainBinding8.indicators;

                Intrinsics.checkNotNullExpressionValue(indicators2, "viewDataBinding.viewOnlyMarkersScreenMode");

                View markersRoot = indicators2.root;

                Intrinsics.checkNotNullExpressionValue(markersRoot, "viewDataBinding.viewOnlyMarkersScreenMode.root");

                // The markers panel root becomes visible whether or not its content was rebuilt in
                // this call.
                markersRoot.setVisibility(View.VISIBLE);

                MainContentBinding shareOptionsWrapper = this.binding;
                if (shareOptionsWrapper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                MeetingServicesBinding shareOptions = shareOptionsWrapper.shareOptions;

                Intrinsics.checkNotNullExpressionValue(shareOptions, "viewDataBinding.viewBaseAndMarkersScreenMode");

                View sharedView3 = shareOptions.getRoot();

                Intrinsics.checkNotNullExpressionValue(sharedView3, "viewDataBinding.viewBaseAndMarkersScreenMode.root");

                sharedView3.setVisibility(View.GONE);
                break;
            }

            // Combined base-and-markers branch, reached for modeId 3. It rebuilds when the marker
            // items change or the previous mode was not 3; changes in base level alone do not
            // trigger a rebuild here.
            default: {
                Logger.log(3, tag, "base and markers screen mode");

                List<MarkerInfo> markerStates2 = DeviceStateStore.getInstance().markers.getValue();

                // This is the same change check as mode 2, and it shares lastMarkerItems; only the
                // screenMode value tells the two modes apart.
                List<DeviceStageChargeInfo> itemList2 = this.toMarkerItems(markerStates2);

                // Since the base item is not part of this check, a base moving from 20 to 4 while
                // the marker items stay the same keeps the old message and indicator.
                if (!Intrinsics.areEqual(itemList2, this.lastMarkerItems) || this.screenMode != 3) {
                    this.screenMode = 3;

                    ArrayList<DeviceStageChargeInfo> itemList4 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemList2, 10));
                    for (DeviceStageChargeInfo item : itemList2) {
                        itemList4.add(item);
                    }
                    this.lastMarkerItems = itemList4;

                    // As in mode 2, a charging primary leaves the top row without a marker.
                    MarkerInfo primary = null;
                    if (markerStates2 != null) {
                        for (MarkerInfo markerInfo : markerStates2) {
                            if (markerInfo.isPrimary && !markerInfo.isCharging) {
                                primary = markerInfo;
                                break;
                            }
                        }
                    }

                    List<MarkerInfo> secondary = null;
                    if (markerStates2 != null) {
                        ArrayList<MarkerInfo> destination = new ArrayList<>();

                        for (MarkerInfo markerInfo2 : markerStates2) {
                            if (!markerInfo2.isPrimary && markerInfo2.isActive && !markerInfo2.isCharging) {
                                destination.add(markerInfo2);
                            }
                        }

                        // This mode sorts the secondaries with LevelComparator instead of the
                        // LevelComparatorAlt used in mode 2, so row order may differ between the
                        // two panels.
                        secondary = CollectionsKt.sortedWith(destination, new LevelComparator<>());
                    }

                    // The number of sorted secondaries, used to show at most four of the slots.
                    int count = secondary != null ? secondary.size() : 0;

                    // These levels include every marker, primary and inactive ones too, with nulls
                    // kept. A null level falls outside both ranges below.
                    List<Integer> levelList;
                    if (markerStates2 != null) {
                        levelList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(markerStates2, 10));
                        for (MarkerInfo markerInfo : markerStates2) {
                            levelList.add(markerInfo.batteryLevel);
                        }
                    } else {
                        levelList = EmptyList.INSTANCE;
                    }

                    ArrayList<Integer> outsideMid = new ArrayList<>();
                    for (Integer level : levelList) {
                        IntRange range = new IntRange(6, 33);
                        if (!(level != null && range.contains(level))) {
                            outsideMid.add(level);
                        }
                    }
                    // True only when every marker's level is within 6 to 33. An empty list is also
                    // true, since nothing falls outside.
                    boolean allMid = outsideMid.isEmpty();

                    ArrayList<Integer> outsideLow = new ArrayList<>();
                    for (Integer level : levelList) {
                        IntRange range2 = new IntRange(0, 5);
                        if (!(level != null && range2.contains(level))) {
                            outsideLow.add(level);
                        }
                    }
                    // True only when every marker's level is within 0 to 5. An empty marker list
                    // makes both this and allMid true.
                    boolean allLow = outsideLow.isEmpty();

                    MainContentBinding binding3 = this.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    MeetingServicesBinding shareOptions = binding3.shareOptions;

                    // The base level, -1 if unknown, sets both the indicator image and the message
                    // choice below.
                    int level = this.getBaseBatteryLevel();
                    Drawable batteryIndicator = this.getBatteryIndicator(level);

                    shareOptions.imgHangout.setImageDrawable(batteryIndicator);

                    TextView markersCharge = shareOptions.textHangouts;

                    Intrinsics.checkNotNullExpressionValue(markersCharge, "textMarkersCharge");

                    CharSequence text;
                    // The 33% message needs the base within 6 to 33 and all markers mid. Example:
                    // base 20 with markers [10, 30] gives the 33% message; base 20 with markers
                    // [10, 50] falls through.
                    if (6 > level || 33 < level || !allMid) {
                        // The 5% message needs the base within 0 to 5 and all markers low. Any
                        // mix, an unknown level or a level above the ranges leaves the plain
                        // low-battery text.
                        if (level < 0 || 5 < level || !allLow) {
                            String lowText = this.getString(R.string.your_base_and_markers_battery_low);
                            Intrinsics.checkNotNullExpressionValue(lowText, "getString(R.string.your_\u2026_and_markers_battery_low)");
                            text = lowText;
                        } else {
                            String string = this.getString(R.string.your_base_and_markers_battery_less, this.textPercent5);
                            Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.your_\u2026ttery_less, textPercent5)", this, "requireContext()");
                            String percent = this.textPercent5;
                            Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                            Intrinsics.checkNotNullParameter(context, "context");
                            Intrinsics.checkNotNullParameter(percent, "editableText");
                            Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                            SpannableStringBuilder builder = new SpannableStringBuilder(string);
                            text = builder;
                            int start = StringsKt.indexOf(string, percent, 0, false);
                            int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                            if (typeface != null) {
                                TypefaceSpans.applyTypefaceSpan(typeface, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            ColorSpans.applyColorSpan(-16777216, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        // Example: base 30 and an empty marker list give allMid true, so this 33%
                        // text is shown.
                        String string = this.getString(R.string.your_base_and_markers_battery_less, this.textPercent33);
                        Context context = FragmentContexts.requireFragmentContext(string, "getString(R.string.your_\u2026tery_less, textPercent33)", this, "requireContext()");
                        String percent = this.textPercent33;
                        Intrinsics.checkNotNullParameter(string, "$this$setBoldText");
                        Intrinsics.checkNotNullParameter(context, "context");
                        Intrinsics.checkNotNullParameter(percent, "editableText");
                        Typeface typeface = ResourcesCompat.getFont(context, R.font.inter_bold);
                        SpannableStringBuilder builder = new SpannableStringBuilder(string);
                        text = builder;
                        int start = StringsKt.indexOf(string, percent, 0, false);
                        int end = percent.length() + StringsKt.indexOf(string, percent, 0, false);
                        if (typeface != null) {
                            TypefaceSpans.applyTypefaceSpan(typeface, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        ColorSpans.applyColorSpan(-16777216, builder, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    markersCharge.setText(text);

                    MainContentBinding binding4 = this.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    // The rows in this panel come from shareOptions fields cast to
                    // BatteryIndicatorBinding; the layout must keep those fields as indicator row
                    // bindings or the casts throw.
                    BatteryIndicatorBinding row0 = (BatteryIndicatorBinding) binding4.shareOptions.imgMsTeam;

                    ViewGroup group = row0.getRoot();

                    Intrinsics.checkNotNullExpressionValue(group, "root");

                    // The row is set INVISIBLE rather than GONE, matching mode 2, so the layout
                    // keeps its shape when there is no active, non-charging primary.
                    group.setVisibility(primary != null && primary.isActive ? View.VISIBLE : View.INVISIBLE);
                    this.bindBaseRow(row0, primary);

                    MainContentBinding mainBinding5 = this.binding;
                    if (mainBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    BatteryIndicatorBinding row1 = (BatteryIndicatorBinding) mainBinding5.shareOptions.imgWebex;

                    // Slots fill in sorted order; with two secondaries, slots one and two are
                    // bound and the last two become invisible.
                    if (count >= 1) {
                        ViewGroupVisibility.applyVisibility(row1, "root", 0);

                        this.bindMarkerRow(row1, 0, secondary);
                    } else {
                        ViewGroupVisibility.applyVisibility(row1, "root", 4);
                    }

                    MainContentBinding mainBinding6 = this.binding;
                    if (mainBinding6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    BatteryIndicatorBinding row2 = (BatteryIndicatorBinding) mainBinding6.shareOptions.imgZoom;

                    if (count >= 2) {
                        ViewGroupVisibility.applyVisibility(row2, "root", 0);

                        this.bindMarkerRow(row2, 1, secondary);
                    } else {
                        ViewGroupVisibility.applyVisibility(row2, "root", 4);
                    }

                    MainContentBinding mainBinding7 = this.binding;
                    if (mainBinding7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    BatteryIndicatorBinding row3 = (BatteryIndicatorBinding) mainBinding7.shareOptions.textLearnMore;

                    if (count >= 3) {
                        ViewGroupVisibility.applyVisibility(row3, "root", 0);

                        this.bindMarkerRow(row3, 2, secondary);
                    } else {
                        ViewGroupVisibility.applyVisibility(row3, "root", 4);
                    }

                    MainContentBinding mainBinding8 = this.binding;
                    if (mainBinding8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }

                    BatteryIndicatorBinding row4 = (BatteryIndicatorBinding) mainBinding8.shareOptions.textZoom;


                    // A fifth or later secondary is not displayed in this panel.
                    if (count >= 4) {
                        ViewGroupVisibility.applyVisibility(row4, "root", 0);

                        this.bindMarkerRow(row4, 3, secondary);
                    } else {
                        ViewGroupVisibility.applyVisibility(row4, "root", 4);
                    }
                }

                // Panel visibility is applied on every call, outside the change check, so this
                // panel is shown whenever the mode is 3.
                MainContentBinding binding7 = this.binding;
                if (binding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                ScreencastController panel2 = binding7.panel;

                Intrinsics.checkNotNullExpressionValue(panel2, "viewDataBinding.viewOnlyBaseScreenMode");

                View baseRoot = (ConstraintLayout) panel2.rootView;

                Intrinsics.checkNotNullExpressionValue(baseRoot, "viewDataBinding.viewOnlyBaseScreenMode.root");

                baseRoot.setVisibility(View.GONE);

                MainContentBinding binding8 = this.binding;
                if (binding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                IndicatorGroupBinding indicators2 = binding8.indicators;

                Intrinsics.checkNotNullExpressionValue(indicators2, "viewDataBinding.viewOnlyMarkersScreenMode");

                View markersRoot = indicators2.root;

                Intrinsics.checkNotNullExpressionValue(markersRoot, "viewDataBinding.viewOnlyMarkersScreenMode.root");

                markersRoot.setVisibility(View.GONE);

                MainContentBinding binding9 = this.binding;
                if (binding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }

                MeetingServicesBinding shareOptions2 = binding9.shareOptions;

                Intrinsics.checkNotNullExpressionValue(shareOptions2, "viewDataBinding.viewBaseAndMarkersScreenMode");

                View sharedView4 = shareOptions2.getRoot();

                Intrinsics.checkNotNullExpressionValue(sharedView4, "viewDataBinding.viewBaseAndMarkersScreenMode.root");

                // Each of the three branches ends by leaving its own panel root visible and
                // setting the other two to GONE.
                sharedView4.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Inflates the battery-warning layout through data binding and stores it in binding before any
     * other lifecycle method reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // The inflater comes from getLayoutInflater() rather than the parameter; attachToParent is
        // false, so the fragment manager attaches the returned root.
        ViewDataBinding inflated = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_battery_warning, container, false);

        Intrinsics.checkNotNullExpressionValue(inflated, "DataBindingUtil.inflate(\u2026arning, container, false)");

        MainContentBinding element = (MainContentBinding) inflated;

        this.binding = element;

        // Setting the view's lifecycle owner lets LiveData-bound expressions in the layout stop
        // updating when the view is destroyed.
        element.setLifecycleOwner(this.getViewLifecycleOwner());

        ViewDataBinding mainBinding = this.binding;

        if (mainBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        View root = mainBinding.getRoot();

        Intrinsics.checkNotNullExpressionValue(root, "viewDataBinding.root");

        return root;
    }

    /**
     * MarkerManager.dirty is set true in onViewCreated and cleared only here, so it stays true
     * after onDestroyView until the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MarkerManager.dirty = false;
    }

    /**
     * Restores the orientation saved in onResume, so leaving the screen undoes the forced
     * landscape.
     */
    @Override
    public void onPause() {
        super.onPause();

        // A null savedOrientation, before any resume, leaves the activity's orientation untouched.
        Number orientation = this.savedOrientation;

        if (orientation != null) {
            int orientationInt = orientation.intValue();
            Activity activity = this.requireActivity();

            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");

            activity.setRequestedOrientation(orientationInt);
        }
    }

    /**
     * The current orientation is saved before landscape is forced; reversing the two steps would
     * save landscape and break the restore in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = this.requireActivity();

        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");

        this.savedOrientation = activity.getRequestedOrientation();

        Activity activity2 = this.requireActivity();

        Intrinsics.checkNotNullExpressionValue(activity2, "requireActivity()");

        // The value 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, so either landscape
        // direction is allowed while this screen is resumed.
        activity2.setRequestedOrientation(6);

        // Each resume rebuilds from the store. If nothing changed since the last render, only the
        // panel visibility is reapplied.
        this.updateScreenMode();
    }

    /**
     * Sets MarkerManager.dirty, installs the click listener, takes a marker snapshot and starts
     * observing the store. Both observers are tied to the view lifecycle, so they stop when the
     * view is destroyed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        // This flag is cleared again in onDestroy.
        MarkerManager.dirty = true;

        MainContentBinding binding = this.binding;

        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        // The icon's click handling is delegated to FragmentClickListener, which receives this
        // fragment.
        binding.icon.setOnClickListener(new FragmentClickListener(this));

        BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();

        // markerStates is filled only here, and it is what isNoWarningNeeded reads.
        this.markerStates = DeviceStateStore.getInstance().markers.getValue();

        // Using getViewLifecycleOwner rather than the fragment means observers registered again
        // after a view is recreated do not pile up on the old view.
        DeviceStateStore.getInstance().state.observe(this.getViewLifecycleOwner(), new StateObserver<>(this));

        DeviceStateStore.getInstance().markers.observe(this.getViewLifecycleOwner(), new ListObserver<>(this));
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * An override with an empty body, so this callback has no effect in this fragment.
     */
    @Override
    public void onViewDestroyed() {
    }

    /**
     * Empty holder, created once as the static Companion field; the marker parameter is ignored.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
