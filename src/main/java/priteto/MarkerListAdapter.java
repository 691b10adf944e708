/*
 * Adapter for a fixed strip of seven marker slots arranged around a centre slot. Each slot is
 * filled from markers through positionToIndex and shows an icon, a battery state and a live audio
 * level. Full binds go through bindMarkerHolder, which also hands the level bar and icon of one
 * chosen slot to the shared MarkerPopupController. When an AudioLevelMonitor is supplied, each new
 * level map is stored in markerLevels and every slot is rebound with levelPayload, so only the
 * level indicator animates rather than the whole item being redrawn. Slots whose mapped index
 * falls past the end of markers show as empty.
 */
package priteto;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.mm.MicSignalIndicator;

import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;
import device.protocol.Marker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MarkerListAdapter extends RecyclerView.Adapter {
    public final MarkerPopupController controller;
    /**
     * Payload object passed to notifyItemRangeChanged; its presence in the payload list selects
     * the level-only bind path.
     */
    public final String levelPayload = "1";
    /**
     * Fixed slot count; positionToIndex covers positions 0 to 6 to match it.
     */
    public final int itemCount = 7;
    /**
     * View type for every slot except the centre one, which uses type 0.
     */
    public final int primaryViewType = 1;
    public final ArrayList<MarkerInfo> markers = new ArrayList<>();
    // Adapter position -> index in markers; index 0 sits in the centre
    public final Map<Integer, Integer> positionToIndex = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
            new kotlin.Pair(0, 5), new kotlin.Pair(1, 3), new kotlin.Pair(2, 1), new kotlin.Pair(3, 0),
            new kotlin.Pair(4, 2), new kotlin.Pair(5, 4), new kotlin.Pair(6, 6)});
    /**
     * Latest level per Marker reported by the monitor, null until the first callback. The entry
     * under a null key serves as the fallback level.
     */
    public Map<Marker, Integer> markerLevels;
    /**
     * Records each holder passed to bindMarkerHolder; LinkedHashSet keeps one entry per holder, in
     * insertion order.
     */
    public Set<MarkerViewHolder> boundHolders = new LinkedHashSet<>();

    public MarkerListAdapter(AudioLevelMonitor levelsSource, MarkerPopupController controller) {
        this.controller = controller;
        // Without a monitor no level callback is installed, so level-only rebinds never happen.
        if (levelsSource != null) {
            final class LevelsChangedCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                @Override
                public Object invoke(Object value) {
                    Map levels = (Map) value;
                    MarkerListAdapter adapter = MarkerListAdapter.this;
                    adapter.markerLevels = levels;
                    int count = adapter.itemCount;
                    // Notifies one position at a time with the payload, so RecyclerView calls the
                    // three-argument onBindViewHolder with levelPayload for every slot.
                    for (int position = 0; position < count; position++) {
                        String payload = adapter.levelPayload;
                        adapter.notifyItemRangeChanged(position, 1, payload);
                    }
                    return kotlin.Unit.INSTANCE;
                }

                public LevelsChangedCallback() {
                    super(1);
                }
            }
            // Assigning the field replaces any listener already set on the monitor.
            levelsSource.levelListener = new LevelsChangedCallback();
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the middle position gets type 0: with 7 items, position 3 gives 3*2+1 = 7, while
        // positions 0 to 2 and 4 to 6 get primaryViewType.
        return position * 2 + 1 == this.itemCount ? 0 : this.primaryViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMarkerHolder((MarkerViewHolder) viewHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        MarkerViewHolder holder = (MarkerViewHolder) viewHolder;
        // An empty payload list asks for a full rebind.
        if (payloads.isEmpty()) {
            bindMarkerHolder(holder, position);
        } else if (payloads.contains(levelPayload)) {
            Map<Marker, Integer> levels = this.markerLevels;
            Integer level;
            if (levels != null) {
                // Same slot-to-index lookup as bindMarkerHolder; an unmapped position gives -1 and
                // therefore no marker.
                Integer mappedIndex = positionToIndex.get(position);
                int index;
                if (mappedIndex != null) {
                    index = mappedIndex;
                } else {
                    index = -1;
                }

                MarkerInfo marker;
                if (index < markers.size() && index > -1) {
                    marker = markers.get(index);
                } else {
                    marker = null;
                }

                if (marker != null && marker.isActive) {
                    // In remote capture mode every active slot shows the single level stored under
                    // the null key.
                    if (MelvofenCapture.getInstance().getAudioConfigManager().audioConfiguration == CaptureMode.REMOTE) {
                        level = levels.get(null);
                    } else {
                        // Otherwise the level comes from the key whose index equals the slot
                        // marker's index, falling back to the null-key level. For example, a slot
                        // holding marker index 2 uses the Marker key with index 2.
                        Iterator<Marker> iterator = levels.keySet().iterator();
                        Marker matching = null;
                        while (iterator.hasNext()) {
                            Marker key = iterator.next();
                            if (key != null && key.index == marker.index) {
                                matching = key;
                                break;
                            }
                        }

                        if (matching != null) {
                            level = levels.get(matching);
                        } else {
                            level = levels.get(null);
                        }
                    }
                } else {
                    level = null;
                }
            } else {
                level = null;
            }

            // A missing level, an inactive or empty slot, or no level map yet all animate the
            // indicator toward 0.
            int levelValue;
            if (level != null) {
                levelValue = level;
            } else {
                levelValue = 0;
            }

            MicSignalIndicator indicator = holder.audioVolumeView;
            // Skips the animation when the target equals the current progress, so repeated
            // identical levels do no work.
            if (levelValue != indicator.getProgress()) {
                ValueAnimator animator = indicator.mValueAnimator;
                // Any running animation is cancelled and restarted from the current progress to
                // the new value, so rapid updates replace each other instead of queueing.
                if (animator.isStarted() || indicator.mValueAnimator.isRunning()) {
                    indicator.mValueAnimator.cancel();
                }

                indicator.mValueAnimator.setIntValues(indicator.getProgress(), levelValue);
                indicator.mValueAnimator.start();
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId;
        // The centre slot uses the primary layout and the others use the regular item layout; any
        // other view type would pass layout id 0.
        if (viewType == 0) {
            layoutId = R.layout.priteto_item_primary;
        } else if (viewType == this.primaryViewType) {
            layoutId = R.layout.priteto_item;
        } else {
            layoutId = 0;
        }

        MarkerPopupController popupController = this.controller;
        return new MarkerViewHolder(layoutId, popupController, inflater, parent);
    }

    /**
     * Full bind of one slot. It looks up the slot's marker, reloads the icon only when the slot
     * becomes active or the marker color changes, and shows the battery state. For one chosen slot
     * it also registers the level bar and icon with the popup controller. A missing or inactive
     * marker resets the slot to the empty image and hides the battery and level views.
     */
    public void bindMarkerHolder(MarkerViewHolder holder, int position) {
        this.boundHolders.add(holder);
        Integer mappedIndex = positionToIndex.get(position);
        int index;
        if (mappedIndex != null) {
            index = mappedIndex;
        } else {
            index = -1;
        }

        int size = markers.size();
        Object activeSecondary = null;
        MarkerInfo marker;
        if (index < size && index > -1) {
            marker = markers.get(index);
        } else {
            marker = null;
        }

        holder.markerInfo = marker;
        if (marker != null && marker.isActive) {
            // The icon is reloaded only on the change from inactive to active or on a color
            // change, so a rebind with the same color leaves the drawable in place.
            if (!holder.active) {
                ImageView markerImage = holder.markerImage;
                Context context = holder.parentGroup.getContext();
                int iconRes = holder.markerIconRes(marker.color, marker.isPrimary);
                markerImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, iconRes));
                holder.active = true;
            } else if (holder.deviceType != marker.color) {
                ImageView markerImage = holder.markerImage;
                Context context = holder.parentGroup.getContext();
                int iconRes = holder.markerIconRes(marker.color, marker.isPrimary);
                markerImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, iconRes));
            }

            holder.audioVolumeView.setVisibility(View.VISIBLE);
            // deviceType keeps the last color shown; the next bind compares against it to decide
            // whether to reload the icon.
            holder.deviceType = marker.color;
            holder.markerId = marker.index;
            Integer batteryLevel = marker.batteryLevel;
            boolean charging = marker.isCharging;
            holder.batteryView.setVisibility(View.VISIBLE);
            // A null battery level is drawn as 0.
            holder.batteryView.setBatteryLevel(batteryLevel != null ? batteryLevel.intValue() : 0, charging);
            int batteryState;
            // Thresholds come from the holder: a level from 0 up to markerMargin gives state 3,
            // above that up to markerSize gives 2, and anything else, including negative or null
            // levels, gives 1. For example, with markerMargin 20 and markerSize 50, level 10 gives
            // 3, level 35 gives 2 and level 80 gives 1.
            if (batteryLevel != null) {
                int level = batteryLevel;
                if (level >= 0 && holder.markerMargin >= level) {
                    batteryState = 3;
                } else if (holder.markerMargin <= level && holder.markerSize >= level) {
                    batteryState = 2;
                } else {
                    batteryState = 1;
                }
            } else {
                batteryState = 1;
            }

            holder.setBatteryState(batteryState);
            // Stores the adapter position, which the position check below and the controller's
            // iconIndex both use.
            holder.markerIdCache = position;
            // Scans the store's current marker list and stops at the first marker that is active
            // and not primary.
            Iterable allMarkers = (List<MarkerInfo>) DeviceStateStore.getInstance().markers.getValue();
            if (allMarkers != null) {
                for (Object item : allMarkers) {
                    MarkerInfo candidate = (MarkerInfo) item;
                    if (!candidate.isPrimary && candidate.isActive) {
                        activeSecondary = item;
                        break;
                    }
                }
            }

            boolean hasActiveSecondary = activeSecondary != null;
            // The level bar belongs to the centre item unless a secondary marker is active, then to position 2
            Integer boundPosition = holder.markerIdCache;
            // Only the one matching position goes on to the controller updates; every other slot
            // returns here and leaves the previously registered level bar and icon in place.
            if (!hasActiveSecondary) {
                if (boundPosition == null || boundPosition != 3) {
                    return;
                }
            } else if (boundPosition == null || boundPosition != 2) {
                return;
            }

            MarkerPopupController levelController = holder.popupViewManager;
            MicSignalIndicator indicator = holder.audioVolumeView;
            Objects.requireNonNull(levelController);
            // The controller holds these views only weakly, so it does not keep them from being
            // garbage collected.
            levelController.levelBarRef = new WeakReference<>(indicator);
            levelController.selectedMarkerId = marker.index;
            MarkerPopupController iconController = holder.popupViewManager;
            ImageView markerImage = holder.markerImage;
            Integer iconPosition = holder.markerIdCache;
            // Because of the position check above, iconIndex ends up as either 2 or 3.
            int iconIndex = iconPosition != null ? iconPosition.intValue() : 0;
            Objects.requireNonNull(iconController);
            iconController.iconRef = new WeakReference<>(markerImage);
            iconController.iconIndex = iconIndex;
        } else {
            // Only a slot that was previously active switches to the empty image; a slot that was
            // never active keeps the image from its layout.
            if (holder.active) {
                ImageView markerImage = holder.markerImage;
                Context context = holder.parentGroup.getContext();
                markerImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.img_marker_empty));
            }

            // Resetting active makes the next bind with an active marker reload the icon.
            holder.active = false;
            holder.deviceType = null;
            holder.markerId = null;
            holder.batteryView.setVisibility(View.GONE);
            holder.audioVolumeView.setVisibility(View.GONE);
            holder.setBatteryState(1);
        }

    }

}
