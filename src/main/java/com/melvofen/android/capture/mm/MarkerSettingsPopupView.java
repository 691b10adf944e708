/*
 * A popup panel for editing one marker. The constructor inflates view_marker_popup, finds its
 * buttons, level seek bar, color selector, click areas and divider lines, and attaches listener
 * objects built in field initializers. bindMarker copies a marker's level range, volume and color
 * into those widgets and keeps the marker, and applyMarkerLevel later writes the seek bar's level
 * back into it. Two visibility switches control whether the primary-marker option is offered and a
 * suggestion mode that hides the level and color controls.
 */
package com.melvofen.android.capture.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import device.protocol.Marker;

import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import com.melvofen.android.ui.MarkerColorSelector;

import app.device.monitor.DeviceEventHandler;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import androidx.preference.PreferenceManager;

import priteto.MarkerInfoClickListener;
import priteto.MarkerLevelClickListener;
import priteto.MarkerLevelSeekListener;
import priteto.MarkerInfoClickListener2;

import kotlin.Unit;

public final class MarkerSettingsPopupView extends ConstraintLayout {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Field initializers run before the constructor body, so this listener and clickListener
     * already exist when the constructor attaches them.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarChangeListener = (SeekBar.OnSeekBarChangeListener)(new MarkerLevelSeekListener(this));
    public final MarkerColorSelector markerColorSelector;
    public Button buttonMinus;
    public Button buttonPlus;
    public final View useAsPrimaryArea;
    public final View changeColorArea;
    public MicLevelSeekBar micLevelSeekBar;
    public final TextView textUseAsPrimary;
    public final TextView textChangeColor;
    public final View line1;
    public final View line2;
    /**
     * Null until bindMarker receives a non-null marker; applyMarkerLevel does nothing while it is
     * null.
     */
    public Marker currentMarker;
    /**
     * The code here only stores and returns the color and primary callbacks; the owner of the
     * popup sets them.
     */
    public Function1<? super Integer, Unit> onChangeColorClick;
    public Function1<? super Integer, Unit> onUseAsPrimaryClick;
    public final OnClickListener clickListener = (OnClickListener)(new MarkerLevelClickListener(this));

    public final TextView getTextChangeColor() {
        return this.textChangeColor;
    }

    @Nullable
    public Marker getCurrentMarker() {
        return this.currentMarker;
    }

    public final Function1<Integer, Unit> getOnChangeColorClick() {
        return (Function1<Integer, Unit>) this.onChangeColorClick;
    }

    public final void setOnChangeColorClick(Function1<? super Integer, Unit> listener) {
        this.onChangeColorClick = listener;
    }

    public final Function1<Integer, Unit> getOnUseAsPrimaryClick() {
        return (Function1<Integer, Unit>) this.onUseAsPrimaryClick;
    }

    public final void setOnUseAsPrimaryClick(Function1<? super Integer, Unit> listener) {
        this.onUseAsPrimaryClick = listener;
    }

    public MarkerSettingsPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflation has to come first, because each findViewById that follows searches the
        // inflated layout and throws NullPointerException if the id is missing.
        inflate(this.getContext(), R.layout.view_marker_popup, (ViewGroup)this);
        View view = findViewById(R.id.button_minus);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.button_minus)");
        this.buttonMinus = (Button)view;
        view = findViewById(R.id.button_plus);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.button_plus)");
        this.buttonPlus = (Button)view;
        view = findViewById(R.id.mic_seek_bar);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.mic_seek_bar)");
        this.micLevelSeekBar = (MicLevelSeekBar)view;
        view = findViewById(R.id.marker_color_selector);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.marker_color_selector)");
        this.markerColorSelector = (MarkerColorSelector)view;
        view = findViewById(R.id.click_change_color);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.click_change_color)");
        this.changeColorArea = view;
        view = findViewById(R.id.click_use_as_primary);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.click_use_as_primary)");
        this.useAsPrimaryArea = view;
        view = findViewById(R.id.text_change_color);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_change_color)");
        this.textChangeColor = (TextView)view;
        view = findViewById(R.id.text_use_as_primary);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_use_as_primary)");
        this.textUseAsPrimary = (TextView)view;
        view = findViewById(R.id.line1);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.line1)");
        this.line1 = view;
        view = findViewById(R.id.line2);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.line2)");
        this.line2 = view;
        Button button = this.buttonPlus;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPlus");
        }

        // The plus and minus buttons share one listener instance.
        button.setOnClickListener(this.clickListener);
        button = this.buttonMinus;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonMinus");
        }

        button.setOnClickListener(this.clickListener);
        MicLevelSeekBar seekBar = this.micLevelSeekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
        }

        seekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        // The change-color and use-as-primary areas each get their own listener object, both bound
        // to this popup.
        this.changeColorArea.setOnClickListener((OnClickListener)(new MarkerInfoClickListener(this)));
        this.useAsPrimaryArea.setOnClickListener((OnClickListener)(new MarkerInfoClickListener2(this)));
    }

    public void bindMarker(@Nullable Marker newMarker) {
        // A null marker is ignored, leaving the previous marker and widget values in place.
        if (newMarker != null) {
            this.currentMarker = newMarker;
            // When volume is null, the seek bar and buttons keep the range, progress and enabled
            // state left by the last marker.
            if (newMarker.volume != null) {
                MicLevelSeekBar seekBar = this.micLevelSeekBar;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
                }

                int minLevel = newMarker.signalOffset;
                int maxLevel = newMarker.retryCount;
                // The range comes from signalOffset and retryCount, and the bar's max is their
                // difference, so -12 and 20 give 32 steps.
                seekBar.minLevel = minLevel;
                seekBar.maxLevel = maxLevel;
                seekBar.setMax(maxLevel - minLevel);
                seekBar = this.micLevelSeekBar;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
                }

                Integer volume = newMarker.volume;
                Intrinsics.checkNotNullExpressionValue(volume, "marker.volume");
                // Set after minLevel so that MicLevelSeekBar.setProgress, which subtracts
                // minLevel, uses the new offset. A volume of 0 with minLevel -12 puts the raw
                // progress at 12.
                seekBar.setProgress(volume);

                // Non-primary markers stay locked while max sensitivity is switched on.
                boolean isEnabled = newMarker.primary || !PreferenceManager.getDefaultSharedPreferences(
                        this.getContext()).getBoolean(
                                this.getContext().getString(R.string.markers_max_sensitivity_pref_key), true);

                MicLevelSeekBar levelSeekBar = this.micLevelSeekBar;
                if (levelSeekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
                }

                // Primary markers are always enabled. The preference read above defaults to true,
                // so a missing setting counts as on and locks non-primary markers.
                levelSeekBar.setEnabled(isEnabled);

                Button button = this.buttonPlus;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("buttonPlus");
                }

                button.setEnabled(isEnabled);

                button = this.buttonMinus;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("buttonMinus");
                }

                button.setEnabled(isEnabled);
            }

            MarkerColorSelector selector = this.markerColorSelector;
            MarkerColor color = newMarker.color;
            // Throws NullPointerException if the marker has no color.
            Intrinsics.checkNotNullExpressionValue(color, "newMarker.colorLabel");
            selector.setMarkerColor(color);
        }

    }

    public final void setPMvisibility(boolean isAppEnabledForPM) {
        byte visibility;
        this.textUseAsPrimary.setVisibility(isAppEnabledForPM ? View.VISIBLE : View.GONE);
        this.useAsPrimaryArea.setVisibility(isAppEnabledForPM ? View.VISIBLE : View.GONE);
        // line2 switches between VISIBLE and INVISIBLE rather than GONE, so it keeps its space
        // when the option is hidden. setPMsuggestionMode also sets line2, and whichever call runs
        // last decides it.
        View line = this.line2;
        if (isAppEnabledForPM) {
            visibility = 0;
        } else {
            visibility = 4;
        }

        line.setVisibility(visibility);
    }

    /**
     * Visibility 8 is GONE and 0 is VISIBLE. Suggestion mode removes the plus and minus buttons,
     * the seek bar, the change-color text, the color selector and both lines. The use-as-primary
     * text and area and the change-color click area are left as they are.
     */
    public final void setPMsuggestionMode(boolean isInSuggestionMode) {
        byte visibleState;
        View view = this.buttonMinus;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonMinus");
        }

        visibleState = 0;
        byte visibility;
        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        view.setVisibility(visibility);
        view = this.buttonPlus;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPlus");
        }

        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        view.setVisibility(visibility);
        view = this.micLevelSeekBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
        }

        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        view.setVisibility(visibility);
        view = this.textChangeColor;
        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        view.setVisibility(visibility);
        view = this.markerColorSelector;
        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        view.setVisibility(visibility);
        view = this.line1;
        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        view.setVisibility(visibility);
        view = this.line2;
        if (isInSuggestionMode) {
            visibility = 8;
        } else {
            // visibleState is 0 (VISIBLE), so leaving suggestion mode shows line2 even if
            // setPMvisibility had made it INVISIBLE.
            visibility = visibleState;
        }

        view.setVisibility(visibility);
    }

    /**
     * Static access to the seek bar that throws if the field is unset.
     */
    public static final MicLevelSeekBar findMicLevelSeekBar(MarkerSettingsPopupView view) {
        MicLevelSeekBar seekBar = view.micLevelSeekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
        }

        return seekBar;
    }

    /**
     * Writes the seek bar's level into the current marker only when a marker is bound and active;
     * otherwise nothing changes.
     */
    public static final void applyMarkerLevel(MarkerSettingsPopupView view) {
        DeviceEventHandler handler = DeviceEventHandler.INSTANCE;
        boolean active = false;



        Marker marker = view.getCurrentMarker();
        if (marker != null ? marker.active : false) {
            active = true;
        }

        if (active) {
            marker = view.getCurrentMarker();
            if (marker != null) {
                MicLevelSeekBar seekBar = view.micLevelSeekBar;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("micLevelSeekBar");
                }

                // getCurrentLevel is the raw progress plus minLevel, so progress 12 with minLevel
                // -12 sends 0.
                marker.setTargetVolume(seekBar.getCurrentLevel());
            }
        }

    }
}
