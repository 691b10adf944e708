/*
 * Holds the views of one launch slide and, for the marker slide, switches between two prompts
 * based on the marker list in the shared device-state store. The adapter sets slideIndex and calls
 * updateSlide on bind, and MarkerStateObserver calls it again on every marker update while page 3
 * is current. The showingPrimaryPrompt flag remembers which prompt is on screen so each switch
 * touches the views only once.
 */
package app.onboarding.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

import com.melvofen.android.R;

import java.util.Iterator;
import java.util.List;

public final class LaunchSlideHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView contentImageView;
    public final TextView forceCableTipView;
    public final TextView connectHereTipView;
    public final TextView secondaryMarkerConnectedTipView;
    /**
     * Position this holder was bound to, set by the adapter; updateSlide uses it to restore the
     * matching text from the slide text array.
     */
    public int slideIndex;
    /**
     * True while the default turn-on prompt is shown and false while the connect-primary-first
     * prompt is shown; it starts true because binding puts up the default content.
     */
    public boolean showingPrimaryPrompt = true;

    public LaunchSlideHolder(View itemView) {
        super(itemView);
        // Views are looked up once at creation, so rebinding only changes their content.
        View view = itemView.findViewById(R.id.text_launch);
        this.titleView = (TextView) view;
        view = itemView.findViewById(R.id.image_launch_slide);
        this.contentImageView = (ImageView) view;
        view = itemView.findViewById(R.id.tv_tip_force_cable_in);
        this.forceCableTipView = (TextView) view;
        view = itemView.findViewById(R.id.tv_tip_connect_here);
        this.connectHereTipView = (TextView) view;
        view = itemView.findViewById(R.id.tv_tip_secondary_marker_connected);
        this.secondaryMarkerConnectedTipView = (TextView) view;
    }

/**
 * Called when the marker state changes while the marker slide is shown.
 * It will update the slide to either prompting to connect a primary marker first or prompting to turn on the
 * marker, based on current state of the markers.
 */
    public final void updateSlide(Context context) {
        boolean primaryMarkerCurrentlyOn = false;
        boolean secondaryMarkerOn = false;
        String[] textArray;
        // Reads the store's current marker list; a null list leaves the slide unchanged.
        List<MarkerInfo> markers = (List<MarkerInfo>) DeviceStateStore.getInstance().markers.getValue();
        if (markers == null) {
            return;
        }
        {
            Iterator iterator = markers.iterator();
            Object primaryMarker;
            MarkerInfo marker;
            // First loop: primaryMarker ends up as the first marker that is both active and
            // primary, or null if there is none.
            do {
                if (!iterator.hasNext()) {
                    primaryMarker = null;
                    break;
                }
                primaryMarker = iterator.next();
                marker = (MarkerInfo) primaryMarker;
            } while (!(marker.isActive && marker.isPrimary));

            Iterator activeIterator = markers.iterator();

            Object activeMarker;
            MarkerInfo candidate;
            // Second loop: takes the first active marker of any kind, which can be the primary
            // itself, so secondaryMarkerOn really means at least one marker is active.
            do {
                if (!activeIterator.hasNext()) {
                    activeMarker = null;
                    break;
                }

                activeMarker = activeIterator.next();
                candidate = (MarkerInfo) activeMarker;
            } while (!candidate.isActive);

            MarkerInfo secondaryMarker = (MarkerInfo) activeMarker;

            primaryMarkerCurrentlyOn = (primaryMarker != null);
            secondaryMarkerOn = (secondaryMarker != null);
        }

        // Example: one active non-primary marker gives primary false and secondary true, which
        // switches to the connect-primary prompt; an active primary, or no active marker at all,
        // falls to the else branch and restores the default.
        if (secondaryMarkerOn && !primaryMarkerCurrentlyOn) {
            /**
             * Secondary marker is turned on but primary marker is turned off. Showing a prompt of
             * telling users to connect their primary marker first, if it is not shown already.
             */
            if (showingPrimaryPrompt) {
                contentImageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.onboarding_press_turn_on_secondary_marker));
                titleView.setText(context.getResources().getString(R.string.connect_your_primary_marker_first));
                secondaryMarkerConnectedTipView.setVisibility(View.VISIBLE);
                showingPrimaryPrompt = false;
            }
        } else if (!showingPrimaryPrompt) {
            contentImageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.onboarding_press_turn_on_marker));

            textArray = context.getResources().getStringArray(R.array.onboarding_launch_text_robot_not_connected);

            titleView.setText(textArray[slideIndex]);
            secondaryMarkerConnectedTipView.setVisibility(View.GONE);
            showingPrimaryPrompt = true;
        }
    }
}
