/*
 * Handles the plus and minus buttons of the marker settings popup. It moves the popup's mic level
 * seek bar one step up or down from its current level, then applies the result through
 * MarkerSettingsPopupView.applyMarkerLevel.
 */
package priteto;

import android.view.View;
import android.widget.Button;

import com.melvofen.android.capture.mm.MarkerSettingsPopupView;
import com.melvofen.android.capture.mm.MicLevelSeekBar;

public final class MarkerLevelClickListener implements View.OnClickListener {

    public final MarkerSettingsPopupView popupView;

    public MarkerLevelClickListener(MarkerSettingsPopupView view) {
        this.popupView = view;
    }

    @Override
    public final void onClick(View view) {
        // Read once before the branch, so either button steps from the same starting value; for
        // example, level 4 becomes 5 on plus or 3 on minus.
        int currentLevel = MarkerSettingsPopupView.findMicLevelSeekBar(popupView).getCurrentLevel();
        MarkerSettingsPopupView settingsView = popupView;
        Button buttonPlus = settingsView.buttonPlus;
        if (view == buttonPlus) {
            MicLevelSeekBar seekBar = MarkerSettingsPopupView.findMicLevelSeekBar(settingsView);
            currentLevel++;
            seekBar.setProgress(currentLevel);
        } else {
            Button buttonMinus = settingsView.buttonMinus;
            if (view == buttonMinus) {
                MicLevelSeekBar seekBar = MarkerSettingsPopupView.findMicLevelSeekBar(settingsView);
                currentLevel--;
                seekBar.setProgress(currentLevel);
            }
        }

        // Also runs for a view that is neither button, in which case the unchanged level is
        // applied.
        MarkerSettingsPopupView.applyMarkerLevel(popupView);
    }
}
