package app.dect;

import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melvofen.android.dect.DectSettingFragment;

import kotlin.jvm.internal.Lambda;

import app.databinding.FragmentDectSettingsBinding;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Returns the region screen to its blank state: no automatic switch, no region picked, both
 * regions selectable and saving disabled. The action goes into the dialog's saved state, so the
 * fragment is transient: after a restore it is null and the tap only closes the dialog.
 */
public final class ResetRegionUiAction extends Lambda implements Function0 {
    public final transient DectSettingFragment fragment;

    public ResetRegionUiAction(DectSettingFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // Skipped once the fragment is not added (or gone after a restore), so a late call never
        // touches its views.
        if (this.fragment != null && this.fragment.isAdded()) {
            FragmentDectSettingsBinding binding = this.fragment.binding;
            SwitchCompat autoSwitch = binding.setAutomaticallyCb;
            autoSwitch.setChecked(false);
            binding = this.fragment.binding;

            RadioButton radioButton = binding.europeRb;
            radioButton.setChecked(false);
            binding = this.fragment.binding;

            radioButton = binding.usRb;
            radioButton.setChecked(false);
            binding = this.fragment.binding;

            radioButton = binding.usRb;
            radioButton.setEnabled(true);
            binding = this.fragment.binding;

            TextView textView = binding.usText;
            textView.setEnabled(true);
            binding = this.fragment.binding;

            radioButton = binding.europeRb;
            radioButton.setEnabled(true);
            binding = this.fragment.binding;

            textView = binding.europeText;
            textView.setEnabled(true);
            DectRegionObserver viewModel = this.fragment.getViewModel();
            // Nothing is selected, so there is nothing to save.
            Boolean saveEnabled = false;
            viewModel.saveEnabled.setValue(saveEnabled);
        }

        return Unit.INSTANCE;
    }
}
