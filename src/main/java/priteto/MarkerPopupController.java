/*
 * Owns the two popup windows used by the marker strip, a settings popup and a tip popup. Both are
 * created once in the constructor with wrap-content size, a transparent background and dismissal
 * on outside touch. MarkerListAdapter writes the weakly held level bar, the icon and the marker id
 * of its chosen slot into the public fields here. The callbacks in this package dismiss the
 * settings popup before forwarding a marker index to onLevelSelected or to selectMarker.
 * computeAnchorPoint measures the settings view to place the popup above a marker icon, and
 * dismissPopups closes every popup it holds.
 */
package priteto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melvofen.android.R;
import com.melvofen.android.capture.mm.MarkerSettingsPopupView;
import com.melvofen.android.capture.mm.MicSignalIndicator;

import com.melvofen.android.capture.multitrack.CaptureManager;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class MarkerPopupController {

    public WeakReference<MicSignalIndicator> levelBarRef;
    public WeakReference<ImageView> iconRef;
    /**
     * Marker index of the slot whose level bar is registered; null until the adapter registers
     * one.
     */
    public Integer selectedMarkerId;
    public int iconIndex;
    public Integer pendingLevel;
    /**
     * Optional extra popup; dismissPopups also closes it while the reference still resolves.
     */
    public WeakReference<PopupWindow> popupRef;
    public boolean showTip;
    public final Context context;
    public final MarkerPopupViewModel viewModel;
    public final kotlin.jvm.functions.Function1<Integer, kotlin.Unit> onLevelSelected;
    public final float yOffset;
    public final float xOffset;
    public final int popupWidth;
    public final int popupHeight;
    public final CaptureManager captureManager;
    public final kotlin.Lazy prefs;
    public boolean firstOpen;
    public final PopupWindow audioVolumePopupWindow;
    public final PopupWindow tipPopup;

    public MarkerPopupController(Context context, MarkerPopupViewModel mmViewModel,
            kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> onLevelSelected) {
        this.context = context;
        viewModel = mmViewModel;
        this.onLevelSelected = (kotlin.jvm.functions.Function1<Integer, kotlin.Unit>) onLevelSelected;
        yOffset = context.getResources().getDimension(R.dimen.mm_popups_y_offset);
        xOffset = context.getResources().getDimension(R.dimen.mm_pm_popup_x_offset);
        // 28 dp and 2 dp converted to pixels for the current display density; at density 2.0, for
        // example, these come to 56 and 4.
        popupWidth = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 28.0F, context.getResources().getDisplayMetrics());
        popupHeight = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 2.0F, context.getResources().getDisplayMetrics());
        CaptureManager manager = CaptureManager.InstanceHolder.instance;
        captureManager = manager;
        // Preferences are wrapped in a lazy value but read right below, so they are resolved
        // during construction.
        prefs = kotlin.LazyKt.lazy(PrefsSupplier.INSTANCE);
        // Defaults to true when the key has never been stored.
        showTip = ((SharedPreferences) prefs.getValue())
                .getBoolean(context.getString(R.string.first_open_mm_panel), true);

        PopupWindow markerWindow = new PopupWindow();
        markerWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.view_marker_popup_holder, null));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the window sizes itself to its content.
        markerWindow.setWidth(-2);
        markerWindow.setHeight(-2);
        // Touches outside the window dismiss it; the ColorDrawable with color 0 set below keeps
        // the background fully transparent.
        markerWindow.setOutsideTouchable(true);
        markerWindow.setFocusable(true);
        markerWindow.setBackgroundDrawable(new ColorDrawable(0));
        audioVolumePopupWindow = markerWindow;

        PopupWindow tipWindow = new PopupWindow();
        tipWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.view_tip_popup_holder, null));
        tipWindow.setWidth(-2);
        tipWindow.setHeight(-2);
        tipWindow.setOutsideTouchable(true);
        tipWindow.setFocusable(true);
        tipWindow.setBackgroundDrawable(new ColorDrawable(0));
        tipPopup = tipWindow;
    }

    /**
     * Finds the marker with the given index in the store's current list and, unless that marker is
     * already primary, asks the store to make it primary. A null list does nothing; a non-null
     * list without that index throws NoSuchElementException.
     */
    public static final void selectMarker(MarkerPopupController controller, int index) {
        Objects.requireNonNull(controller.viewModel);
        Iterable markers = (List<MarkerInfo>) DeviceStateStore.getInstance().markers.getValue();
        MarkerInfo marker;
        if (markers != null) {
            Iterator iterator = markers.iterator();
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                marker = (MarkerInfo) iterator.next();
            } while (marker.index != index);
        } else {
            marker = null;
        }

        if (marker != null && !marker.isPrimary) {
            DeviceStateStore.getInstance().setPrimaryMarker(index);
        }

    }

    public final void dismissPopups() {
        audioVolumePopupWindow.dismiss();
        tipPopup.dismiss();
        WeakReference<PopupWindow> ref = popupRef;
        if (ref != null) {
            PopupWindow window = ref.get();
            if (window != null) {
                window.dismiss();
            }
        }

    }

    /**
     * Returns window coordinates that centre the settings popup horizontally over the view and put
     * its bottom edge yOffset pixels above the view's top, optionally shifted right by xOffset.
     * For example, a view at (100, 500) that is 40 px wide, with a popup measuring 120 by 60 and
     * yOffset 10, gives x = 100 + 20 - 60 = 60 and y = 500 - 60 - 10 = 430 without the x offset.
     */
    public final Point computeAnchorPoint(ImageView view, boolean withXOffset) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Both specs are UNSPECIFIED, so the settings view measures at its natural size even
        // before any layout pass.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        ((MarkerSettingsPopupView) PopupViewUtils.findPopupView(audioVolumePopupWindow,
                "audioVolumePopupWindow.contentView", R.id.markerSettingsView)).measure(widthSpec, heightSpec);
        int halfWidth = view.getWidth() / 2;
        ViewGroup settingsView = (MarkerSettingsPopupView) PopupViewUtils.findPopupView(audioVolumePopupWindow,
                "audioVolumePopupWindow.contentView", R.id.markerSettingsView);
        int offsetX = halfWidth - settingsView.getMeasuredWidth() / 2;
        ViewGroup measuredView = (MarkerSettingsPopupView) PopupViewUtils.findPopupView(audioVolumePopupWindow,
                "audioVolumePopupWindow.contentView", R.id.markerSettingsView);
        int offsetY = -measuredView.getMeasuredHeight();
        // Both offsets are truncated to int before being added.
        int x = location[0] + offsetX + (withXOffset ? (int) xOffset : 0);
        int y = location[1] + offsetY - (int) yOffset;
        return new Point(x, y);
    }
}
