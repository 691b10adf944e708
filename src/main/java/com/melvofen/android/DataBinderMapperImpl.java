/*
 * Picks the binding class for an inflated layout in Android data binding. A static table turns a
 * layout resource id into a local index, and getDataBinder then reads the root view's tag, which
 * names the resource-folder variant that was inflated, to choose the class built for that exact
 * variant. Unknown layouts yield null so other mappers can answer, and collectDependencies
 * supplies the base-adapters mapper for that. The array overload never builds a binding.
 */
package com.melvofen.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.LivestreamWarnBinding;
import app.databinding.LivestreamWarnBindingAlt;
import app.databinding.SetupBinding;
import app.databinding.LivestreamWarnBindingBase;
import app.databinding.HeaderBinding;
import app.databinding.LivestreamWarnBinding2;
import app.databinding.AddTagsBinding;
import app.databinding.AddTagsSecondaryBinding;
import app.databinding.CancelTagsBinding;
import app.databinding.ShareGroupsBindingImpl;
import app.databinding.BaseScreenModeBindingImpl;
import app.databinding.BatteryBindingImpl;
import app.databinding.ShareEmailBindingImpl;
import app.databinding.ShareEmailTabletBinding;
import app.databinding.RobotPanelBindingImpl;
import app.databinding.RobotPanelBindingAlt;
import app.databinding.ProfileBindingImpl;
import app.databinding.RobotPanelBindingAltTwo;
import app.databinding.ProfileBindingAlt;
import app.databinding.RobotPanelBindingAltThree;
import app.databinding.RobotBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a resource id to a local index from 1 to 11. Ids not in the table read back as 0 from
     * SparseIntArray.get, which both lookups treat as unknown.
     */
    public static final SparseIntArray layoutIds;

    static {
        // Capacity 11 matches the eleven entries put below.
        SparseIntArray sparseIntArray = new SparseIntArray(11);
        layoutIds = sparseIntArray;
        // These indices must stay in step with the case labels in getDataBinder, so a new layout
        // needs both an entry here and a case there.
        sparseIntArray.put(R.layout.fragment_about_melvofen, 1);
        sparseIntArray.put(R.layout.fragment_add_tags, 2);
        sparseIntArray.put(R.layout.fragment_battery_warning, 3);
        sparseIntArray.put(R.layout.fragment_direct_share, 4);
        sparseIntArray.put(R.layout.fragment_home_screen, 5);
        sparseIntArray.put(R.layout.fragment_livestreaming_warning, 6);
        sparseIntArray.put(R.layout.fragment_share_group, 7);
        sparseIntArray.put(R.layout.item_robot_marker, 8);
        sparseIntArray.put(R.layout.profile_fragment, 9);
        sparseIntArray.put(R.layout.robot_fragment, 10);
        sparseIntArray.put(R.layout.robot_settings_fragment, 11);
    }

    /**
     * Returns a one-element list holding the base-adapters mapper, so layouts missing from
     * layoutIds can be resolved by that mapper instead.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * Resolves the binding for a single root view. It returns null for a layout this mapper does
     * not know, and throws when a known layout's tag is missing or names no variant handled below.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Covers both the missing-key result 0 and any non-positive value, so unknown layouts
        // return before the tag is read.
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // A known layout's root must carry a tag naming its variant, because without it no branch
        // below could match.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each case compares the tag with exact strings of the form "<folder>/<layout name>_0".
        // The folder part (layout, layout-land, layout-sw600dp, layout-sw600dp-land) decides which
        // class is built, since each variant has its own binding class.
        switch (localizedLayoutId) {
            case 1:
                if ("layout/fragment_about_melvofen_0".equals(tag)) {
                    return new HeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_about_melvofen is invalid. Received: " + tag);
            case 2:
                if ("layout/fragment_add_tags_0".equals(tag)) {
                    return new AddTagsBinding(component, view);
                }
                // Example: a root inflated from layout-land/fragment_add_tags has the tag
                // "layout-land/fragment_add_tags_0". The first test fails, this one matches, and
                // an AddTagsSecondaryBinding is returned.
                if ("layout-land/fragment_add_tags_0".equals(tag)) {
                    return new AddTagsSecondaryBinding(component, view);
                }
                if ("layout-sw600dp/fragment_add_tags_0".equals(tag)) {
                    return new CancelTagsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_add_tags is invalid. Received: " + tag);
            case 3:
                if ("layout/fragment_battery_warning_0".equals(tag)) {
                    return new BaseScreenModeBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_battery_warning is invalid. Received: " + tag);
            case 4:
                if ("layout/fragment_direct_share_0".equals(tag)) {
                    return new ShareEmailBindingImpl(component, view);
                }
                if ("layout-land/fragment_direct_share_0".equals(tag)) {
                    return new ShareEmailTabletBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_direct_share is invalid. Received: " + tag);
            case 5:
                // Four variants are handled here: default, landscape, smallest-width 600dp
                // landscape and smallest-width 600dp. Every test is an exact match, so the order
                // of the tests does not change the result.
                if ("layout/fragment_home_screen_0".equals(tag)) {
                    return new RobotPanelBindingImpl(component, view);
                }
                if ("layout-land/fragment_home_screen_0".equals(tag)) {
                    return new RobotPanelBindingAlt(component, view);
                }
                if ("layout-sw600dp-land/fragment_home_screen_0".equals(tag)) {
                    return new RobotPanelBindingAltThree(component, view);
                }
                if ("layout-sw600dp/fragment_home_screen_0".equals(tag)) {
                    return new RobotPanelBindingAltTwo(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_screen is invalid. Received: " + tag);
            case 6:
                if ("layout-land/fragment_livestreaming_warning_0".equals(tag)) {
                    return new LivestreamWarnBindingAlt(component, view);
                }
                if ("layout/fragment_livestreaming_warning_0".equals(tag)) {
                    return new LivestreamWarnBinding(component, view);
                }
                if ("layout-sw600dp-land/fragment_livestreaming_warning_0".equals(tag)) {
                    return new LivestreamWarnBinding2(component, view);
                }
                if ("layout-sw600dp/fragment_livestreaming_warning_0".equals(tag)) {
                    return new LivestreamWarnBindingBase(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_livestreaming_warning is invalid. Received: " + tag);
            case 7:
                if ("layout/fragment_share_group_0".equals(tag)) {
                    return new ShareGroupsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_share_group is invalid. Received: " + tag);
            case 8:
                if ("layout/item_robot_marker_0".equals(tag)) {
                    return new BatteryBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_robot_marker is invalid. Received: " + tag);
            case 9:
                if ("layout-land/profile_fragment_0".equals(tag)) {
                    return new ProfileBindingAlt(component, view);
                }
                if ("layout/profile_fragment_0".equals(tag)) {
                    return new ProfileBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for profile_fragment is invalid. Received: " + tag);
            case 10:
                if ("layout/robot_fragment_0".equals(tag)) {
                    return new RobotBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for robot_fragment is invalid. Received: " + tag);
            case 11:
                if ("layout/robot_settings_fragment_0".equals(tag)) {
                    return new SetupBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for robot_settings_fragment is invalid. Received: " + tag);
            // Not reached for values from layoutIds, which only holds 1 to 11. An index with no
            // case returns null rather than throwing.
            default:
                return null;
        }
    }

    /**
     * Multi-root overload. It returns null when the array is null or empty, the layout is unknown,
     * or the first view has a tag. It throws only for a known layout whose first view is untagged,
     * so it never creates a binding object.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
