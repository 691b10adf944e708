/*
 * Queues markers that still need settings and opens the marker settings screen for them one at a
 * time. collectPendingMarkers works only when deviceModel is MELVOFEN_G3; it queues the indexes of
 * non-primary markers with color NONE that are not already handled. openMarkerSettings then takes
 * one queued index, moves it to the handled set and shows the settings fragment for it. Both
 * methods share the static sets and flags, so deviceModel must be set before collecting. A marker
 * that is kept in the handled set is never queued again.
 */
package app.marker;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.activity.BaseActivity;
import app.devicestate.MarkerInfo;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.swivlconnect.device.MelvofenGeneration;
import com.melvofen.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MarkerSettingsLauncher {

    /**
     * Indexes waiting for a settings screen; being a set, a marker reported twice is queued only
     * once.
     */
    public static HashSet<Integer> pendingMarkerIndexes = new HashSet<>();
    public static HashSet<Integer> handledMarkerIndexes = new HashSet<>();
    public static MelvofenGeneration deviceModel;
    /**
     * Once true, openMarkerSettings returns at once without opening anything.
     */
    public static boolean settingsOpened;

    private MarkerSettingsLauncher() {
    }

    public static void openMarkerSettings(BaseActivity activity, int containerId) {

        if (pendingMarkerIndexes.isEmpty() || settingsOpened) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        // HashSet iteration order is not insertion order, so queued markers may open in a
        // different order than they were found.
        int nextMarker = CollectionsKt.first(pendingMarkerIndexes);
        pendingMarkerIndexes.remove(nextMarker);
        handledMarkerIndexes.add(nextMarker);

        // If a fragment already exists under the tag it is reused with its existing arguments;
        // only a newly created one receives nextMarker and view mode 0.
        Fragment fragment = (DialogFragment) fm.findFragmentByTag(MarkerSettingsFragment.TAG);

        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt("Melvofen.EXTRA_MARKER_INDEX", nextMarker);
            args.putInt("MarkerSettingsFragment:argViewMode", 0);
            fragment = new MarkerSettingsFragment();
            fragment.setArguments(args);
        }

        DialogFragment settingsFragment = (MarkerSettingsFragment) fragment;

        Logger.log(3, "a", "opening marker settings, index = " + nextMarker);

        // show as a dialog on large tablets, otherwise place into the given container
        if (activity.getResources().getBoolean(R.bool.isLargeTablet)) {
            settingsFragment.show(fm, MarkerSettingsFragment.TAG);
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(containerId, settingsFragment, MarkerSettingsFragment.TAG);
            // Adding to the back stack lets back navigation remove the screen and restore the
            // container's previous content.
            transaction.addToBackStack(null);
            transaction.commit();
        }

        settingsOpened = true;
    }

    public static boolean collectPendingMarkers(List<MarkerInfo> markers) {

        // Any other model, null included, queues nothing and returns false.
        if (deviceModel != MelvofenGeneration.MELVOFEN_G3) {
            return false;
        }

        // markers without a color that are not the primary one
        List<MarkerInfo> unknownMarkers = new ArrayList<>();
        Iterator<MarkerInfo> iterator = markers.iterator();
        while (iterator.hasNext()) {
            MarkerInfo item = iterator.next();
            if (item.color == MarkerColor.NONE && !item.isPrimary) {
                unknownMarkers.add(item);
            }
        }

        List<Integer> markerIndexes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unknownMarkers, 10));
        for (MarkerInfo it : unknownMarkers) {
            markerIndexes.add(it.index);
        }

        List<Integer> uniqueMarkerIndexes = CollectionsKt.distinct(markerIndexes);

        // Example: uncolored non-primary markers 2 and 5, with 5 already handled, leave only 2
        // newly queued.
        for (Integer markerIndex : uniqueMarkerIndexes) {
            if (!handledMarkerIndexes.contains(markerIndex)) {
                pendingMarkerIndexes.add(markerIndex);
            }
        }

        // Returns true whenever anything is queued, including indexes left over from earlier
        // calls, not only the ones found now.
        return !pendingMarkerIndexes.isEmpty();
    }
}
