/*
 * Shows a settings screen where the user either turns on automatic region detection or picks the
 * US or Europe radio button, then saves the choice. onCreateView binds the layout, records the
 * starting switch and radio states in initialSettingsData, and sends every check change to
 * onRegionCheckedChanged, which shows a warning dialog, starts a region fetch or enables saving.
 * The shared view model holds the detected region, the saveEnabled flag that shows or hides the
 * done button and menu item, and the firstLoad flag that keeps them hidden until a check change
 * arrives. saveRegionSettings stores the auto-detect preference, hands the region on and closes
 * the screen. If no save happened, onDestroy puts the controls back to their recorded states.
 */
package com.melvofen.android.dect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import app.ui.base2.BaseDialogFragment;

import com.melvofen.android.R;
import com.melvofen.android.utils.AppPreferences;

import app.databinding.FragmentDectSettingsBinding;

import app.dialogs.AutodetectWarningDialogFragment;

import androidx.core.view.ViewKt;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import app.dect.DectRegionData;
import app.dect.DectRegionObserver;
import app.dect.ResetRegionUiAction;

/**
 *Settings fragment which allows to operate with dect settings, namely region settings.
 */
public final class DectSettingFragment extends BaseDialogFragment {

    public static final DectSettingFragment EMPTY = null;

    public static final String TAG = DectSettingFragment.class.getName();

    /**
     * Handles check changes of the auto-detect switch and of the region radio buttons.
     */
    public static final void onRegionCheckedChanged(final DectSettingFragment _this, View button, boolean checked) {
        // Any check change, whether from the user or from setChecked calls in this class, clears
        // firstLoad, so from now on the saveEnabled observer shows the done controls according to
        // the real flag.
        final DectRegionObserver dectRegionViewModel = _this.getViewModel();
        dectRegionViewModel.firstLoad = false;

        FragmentDectSettingsBinding binding = _this.binding;

        // Turning the switch off does not update the views here. It only opens a warning dialog,
        // and the dialog's positive action is a ResetRegionUiAction that holds this fragment.
        if (button == binding.setAutomaticallyCb) {
            if (!checked) {
                final ResetRegionUiAction resetRegionUiAction = new ResetRegionUiAction(_this);
                final AutodetectWarningDialogFragment autodetectWarningDialog = new AutodetectWarningDialogFragment();
                final Bundle arguments = new Bundle();
                // putSerializable accepts only Serializable values, so the action object must stay
                // serializable to be passed through the arguments bundle.
                arguments.putSerializable("ARG_POSITIVE_CLICK", resetRegionUiAction);
                autodetectWarningDialog.setArguments(arguments);
                _this.showFragment(autodetectWarningDialog, AutodetectWarningDialogFragment.TAG);
            } else {
                // The order matters: updateRegionViews(true) sets saveEnabled to true, and
                // showAutoDetectChecking then sets it back to false while the fetch runs. Swapping
                // the two calls would leave saving enabled during the check.
                _this.updateRegionViews(true);
                _this.showAutoDetectChecking();
            }
        } else if (button == binding.usRb && checked) {
            binding.europeRb.setChecked(false);
            dectRegionViewModel.saveEnabled.setValue(true);
        } else if (button == binding.europeRb && checked) {
            binding.usRb.setChecked(false);
            dectRegionViewModel.saveEnabled.setValue(true);
        }
    }

    /**
     * Set in onCreateView and set to null at the end of onDestroy. Every method that reads it
     * assumes a view has been created.
     */
    public FragmentDectSettingsBinding binding;
    public MenuItem doneMenuItem;
    /**
     * Snapshot of the switch and radio states taken at view creation, applied again in onDestroy
     * unless the settings were saved.
     */
    public DectRegionData initialSettingsData;
    /**
     * Only saveRegionSettings clears this, so leaving the screen any other way brings the controls
     * back to the snapshot.
     */
    public boolean shouldRestoreInitialState = true;
    /**
     * The view model comes from this fragment's own ViewModelStore through the provider chain, and
     * the null factory producer leaves the default factory in use. It is created on the first
     * getViewModel call.
     */
    public final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(DectRegionObserver.class), new ViewModelStoreProvider(new FragmentOwnerProvider(this)), null);


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observers are tied to the view lifecycle, so they are removed when the view is
        // destroyed. If auto detection becomes disabled, the screen closes.
        getViewModel().autoDetectEnabled.observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean it) {
                if (!it) {
                    closeSettings();
                }
            }

        });

        // When the region value changes, for example when a fetch finishes, the views are
        // refreshed for the current switch state, so the summary shows the new region's label
        // while auto detect is on.
        getViewModel().dect.observe(this.getViewLifecycleOwner(), new Observer<DectRegion>() {
            @Override
            public void onChanged(DectRegion it) {
                final DectSettingFragment _this = DectSettingFragment.this;
                _this.updateRegionViews(_this.binding.setAutomaticallyCb.isChecked());
            }

        });

        getViewModel().saveEnabled.observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean it) {
                final DectSettingFragment _this = DectSettingFragment.this;
                // While firstLoad is still true the done controls stay hidden, even when
                // saveEnabled emits true.
                final boolean visible = getViewModel().firstLoad ? false : it;

                // doneMenuItem stays null on large tablets, where no menu is inflated.
                if (_this.doneMenuItem != null) {
                    _this.doneMenuItem.setVisible(visible);
                }
                // The done text view is not required during binding, so a layout may lack it.
                if (_this.binding.doneDectSetting != null) {
                    ViewKt.setVisible(_this.binding.doneDectSetting, visible);
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested so onCreateOptionsMenu runs, and the instance is retained
        // across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Large tablets get no menu at all and rely on the in-layout done view instead.
        if (getResources().getBoolean(R.bool.isLargeTablet)) {
            return;
        }
        // Under the dedicated activity, the done item's click reaches onOptionsItemSelected. The
        // shifted menu's done item has an action view, and clicks on an action view do not go
        // through onOptionsItemSelected, so its listener is set here.
        if (getActivity() instanceof DectSettingsActivity) {
            inflater.inflate(R.menu.dect_settings_menu, menu);
        } else {
            inflater.inflate(R.menu.dect_settings_menu_shifted, menu);
            menu.findItem(R.id.action_done).getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    saveRegionSettings();

                }
            });

        }

        doneMenuItem = menu.findItem(R.id.action_done);
        // Setting saveEnabled to its own value makes its observer run again, which applies the
        // current visibility to the menu item that was just found.
        getViewModel().saveEnabled.setValue(getViewModel().saveEnabled.getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        int missingId;

        final FragmentDectSettingsBinding binding;
        // The layout is inflated with no parent and is not attached. The fragment returns the root
        // view itself.
        view = inflater.inflate(R.layout.fragment_dect_settings, null, false);

        // done, iconToolbarBack and textToolbarTitle may be absent from the layout. Each other
        // view is required, and a missing one records its id and falls through to the exception at
        // the end.
        TextView done = ViewBindings.findChildViewById(view, R.id.done_dect_setting);
        ConstraintLayout europeCl = ViewBindings.findChildViewById(view, R.id.europe_cl);
        if (europeCl != null) {
            View europeClickView = ViewBindings.findChildViewById(view, R.id.europe_click_view);
            if (europeClickView != null) {
                RadioButton europeRb = ViewBindings.findChildViewById(view, R.id.europe_rb);
                if (europeRb != null) {
                    TextView europeText = ViewBindings.findChildViewById(view, R.id.europe_text);
                    if (europeText != null) {
                        ImageView iconToolbarBack = ViewBindings.findChildViewById(view, R.id.icon_toolbar_back);
                        SwitchCompat setAutomaticallyCb = ViewBindings.findChildViewById(view, R.id.set_automatically_cb);
                        if (setAutomaticallyCb != null) {
                            ConstraintLayout setAutomaticallyCl = ViewBindings.findChildViewById(view, R.id.set_automatically_cl);
                            if (setAutomaticallyCl != null) {
                                TextView setAutomaticallySummary = ViewBindings.findChildViewById(view, R.id.set_automatically_summary);
                                if (setAutomaticallySummary != null) {
                                    TextView setAutomaticallyText = ViewBindings.findChildViewById(view, R.id.set_automatically_text);
                                    if (setAutomaticallyText != null) {
                                        TextView textToolbarTitle = ViewBindings.findChildViewById(view, R.id.text_toolbar_title);
                                        ConstraintLayout usCl = ViewBindings.findChildViewById(view, R.id.us_cl);
                                        if (usCl != null) {
                                            View usClickView = ViewBindings.findChildViewById(view, R.id.us_click_view);
                                            if (usClickView != null) {
                                                RadioButton usRb = ViewBindings.findChildViewById(view, R.id.us_rb);
                                                if (usRb != null) {
                                                    TextView usText = ViewBindings.findChildViewById(view, R.id.us_text);
                                                    if (usText != null) {
                                                        binding = new FragmentDectSettingsBinding(view,
                                                                done,
                                                                europeCl,
                                                                europeClickView,
                                                                europeRb,
                                                                europeText,
                                                                iconToolbarBack,
                                                                setAutomaticallyCb,
                                                                setAutomaticallyCl,
                                                                setAutomaticallySummary,
                                                                setAutomaticallyText,
                                                                textToolbarTitle,
                                                                usCl,
                                                                usClickView,
                                                                usRb,
                                                                usText);
                                                        this.binding = binding;

                                                        SwitchCompat autoDetectRegionSwitch = binding.setAutomaticallyCb;
                                                        Context context = requireContext();
                                                        // The switch is set from the stored preference
                                                        // before any listener is attached, so this does not
                                                        // call onRegionCheckedChanged.
                                                        autoDetectRegionSwitch.setChecked(AppPreferences.isDectRegionAuto(context));

                                                        // At this point the radio buttons still hold their
                                                        // layout states, and these are what the snapshot
                                                        // records for them.
                                                        Boolean autoDetectPref = Boolean.valueOf(binding.setAutomaticallyCb.isChecked());
                                                        Boolean dectUsRegionPref = Boolean.valueOf(binding.usRb.isChecked());
                                                        Boolean dectEuRegionPref = Boolean.valueOf(binding.europeRb.isChecked());
                                                        initialSettingsData = new DectRegionData(autoDetectPref, dectUsRegionPref, dectEuRegionPref);

                                                        final RadioButton usRadioButton = binding.usRb;
                                                        usRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                            @Override
                                                            public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                                                                onRegionCheckedChanged(DectSettingFragment.this, usRadioButton, checked);

                                                            }
                                                        });

                                                        final RadioButton europeRadioButton = binding.europeRb;
                                                        europeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                            @Override
                                                            public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                                                                onRegionCheckedChanged(DectSettingFragment.this, europeRadioButton, checked);
                                                            }
                                                        });

                                                        final SwitchCompat switchView = binding.setAutomaticallyCb;
                                                        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                            @Override
                                                            public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                                                                onRegionCheckedChanged(DectSettingFragment.this, switchView, checked);
                                                            }
                                                        });


                                                        // A tap anywhere on the row toggles the switch.
                                                        // performClick fires the switch's check listener
                                                        // just like a direct tap.
                                                        binding.setAutomaticallyCl.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View clickedView) {
                                                                DectSettingFragment.this.binding.setAutomaticallyCb.performClick();
                                                            }

                                                        });

                                                        // With auto detect on, the radios are cleared and
                                                        // disabled and a fetch starts. Otherwise the radio
                                                        // selection is filled in when the region observer
                                                        // calls updateRegionViews(false).
                                                        if (binding.setAutomaticallyCb.isChecked()) {
                                                            updateRegionViews(true);
                                                            showAutoDetectChecking();
                                                        }

                                                        if (binding.doneDectSetting != null) {
                                                            binding.doneDectSetting.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public final void onClick(View clickedView) {
                                                                    saveRegionSettings();
                                                                }

                                                            });

                                                        }

                                                        if (binding.iconToolbarBack != null) {
                                                            binding.iconToolbarBack.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public final void onClick(View clickedView) {
                                                                    closeSettings();
                                                                }

                                                            });

                                                        }

                                                        // Row taps are ignored while auto detect is on,
                                                        // which matches the radios being disabled by
                                                        // updateRegionViews.
                                                        binding.europeClickView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View clickedView) {
                                                                if (DectSettingFragment.this.binding.setAutomaticallyCb.isChecked()) {
                                                                    return;
                                                                }

                                                                DectSettingFragment.this.binding.europeRb.performClick();
                                                            }


                                                        });
                                                        binding.usClickView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View clickedView) {
                                                                if (DectSettingFragment.this.binding.setAutomaticallyCb.isChecked()) {
                                                                    return;
                                                                }

                                                                DectSettingFragment.this.binding.usRb.performClick();
                                                            }

                                                        });

                                                        view = binding.root;

                                                        return view;
                                                    } else {
                                                        missingId = R.id.us_text;
                                                    }
                                                } else {
                                                    missingId = R.id.us_rb;
                                                }
                                            } else {
                                                missingId = R.id.us_click_view;
                                            }
                                        } else {
                                            missingId = R.id.us_cl;
                                        }
                                    } else {
                                        missingId = R.id.set_automatically_text;
                                    }
                                } else {
                                    missingId = R.id.set_automatically_summary;
                                }
                            } else {
                                missingId = R.id.set_automatically_cl;
                            }
                        } else {
                            missingId = R.id.set_automatically_cb;
                        }
                    } else {
                        missingId = R.id.europe_text;
                    }
                } else {
                    missingId = R.id.europe_rb;
                }
            } else {
                missingId = R.id.europe_click_view;
            }
        } else {
            missingId = R.id.europe_cl;
        }

        // The exception names the resource of the first required view that was not found.
        final String name = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listeners are removed first so that restoring states does not run
        // onRegionCheckedChanged, which would open dialogs, start fetches or change saveEnabled.
        if (shouldRestoreInitialState) {
            binding.setAutomaticallyCb.setOnCheckedChangeListener(null);
            binding.usRb.setOnCheckedChangeListener(null);
            binding.europeRb.setOnCheckedChangeListener(null);
            Boolean dectEuRegionPref;
            Boolean dectUsRegionPref;
            // Each of the three snapshot values is applied only when it is not null. A null value
            // leaves that control as it is.
            Boolean autoDetectPref = initialSettingsData.autoDetectPref;
            if (autoDetectPref != null) {
                binding.setAutomaticallyCb.setChecked(autoDetectPref.booleanValue());

            }

            dectUsRegionPref = initialSettingsData.dectUsRegionPref;
            if (dectUsRegionPref != null) {
                binding.usRb.setChecked(dectUsRegionPref.booleanValue());

            }

            dectEuRegionPref = initialSettingsData.dectEuRegionPref;
            if (dectEuRegionPref != null) {
                binding.europeRb.setChecked(dectEuRegionPref.booleanValue());

            }
        }

        binding = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled here. Returning true marks the click as consumed.
        if (item.getItemId() != R.id.action_done) {
            return super.onOptionsItemSelected(item);
        }
        saveRegionSettings();

        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.region_of_melvofen_usage_pref_title);

        // Home buttons are enabled only when the screen is hosted by an activity other than
        // DectSettingsActivity.
        if (!(requireActivity() instanceof DectSettingsActivity)) {
            setHomeButtonsEnabled(true);
        }

    }


    public final DectRegionObserver getViewModel() {
        return (DectRegionObserver) viewModelLazy.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewDestroyed() {


    }

    /**
     * How the screen is left depends on the host. The dedicated activity is finished, a large
     * tablet dismisses the dialog, and any other host pops the back stack.
     */
    public final void closeSettings() {
        if (this.requireActivity() instanceof DectSettingsActivity) {
            this.requireActivity().finish();
        } else if (this.getResources().getBoolean(R.bool.isLargeTablet)) {
            dismiss();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * A null region is treated as UNKNOWN. With auto detect on, the summary shows the region label
     * and both radios are cleared. With it off, the stored region is filled in only when neither
     * radio is already checked, so a manual pick is never overwritten.
     */
    public final void updateRegionViews(boolean autoDetectChecked) {
        final DectRegion savedDectRegion = getViewModel().dect.getValue();
        final DectRegion currentRegion = savedDectRegion != null ? savedDectRegion : DectRegion.UNKNOWN;

        if (autoDetectChecked) {
            binding.setAutomaticallySummary.setText(getString(currentRegion.labelResId));
            binding.usRb.setChecked(false);
            binding.europeRb.setChecked(false);
        } else {
            if (!binding.usRb.isChecked() && !binding.europeRb.isChecked()) {
                binding.setAutomaticallySummary.setText("");
                binding.europeRb.setChecked(currentRegion == DectRegion.EU);
                binding.usRb.setChecked(currentRegion == DectRegion.US);
            }
        }
        // The radio buttons and their labels are disabled only while auto detect is on.
        binding.usText.setEnabled(!autoDetectChecked);
        binding.usRb.setEnabled(!autoDetectChecked);
        binding.europeText.setEnabled(!autoDetectChecked);
        binding.europeRb.setEnabled(!autoDetectChecked);

        // Saving is enabled when auto detect is on or a region is picked. A caller that starts a
        // fetch then sets it to false again.
        getViewModel().saveEnabled.setValue(autoDetectChecked || (binding.europeRb.isChecked() || binding.usRb.isChecked()));
    }

    public final void saveRegionSettings() {
        DectRegion dectRegion;
        // Clearing this keeps onDestroy from rolling the controls back after a save.
        shouldRestoreInitialState = false;

        // The start value is the view model's region. A checked radio overrides it only when auto
        // detect is off, and with neither checked the view model's region is kept.
        dectRegion = getViewModel().dect.getValue();
        boolean autoDetectChecked = binding.setAutomaticallyCb.isChecked();
        if (!autoDetectChecked) {
            if (this.binding.usRb.isChecked()) {
                dectRegion = DectRegion.US;
            } else if (this.binding.europeRb.isChecked()) {
                dectRegion = DectRegion.EU;
            }
        }

        Context context = requireContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String dectRegionAutoKey = context.getString(R.string.dectRegionAutoPreference);
        // apply writes the preference in the background. Only the auto-detect flag is stored here,
        // not the region.
        editor.putBoolean(dectRegionAutoKey, autoDetectChecked).apply();

        // The dedicated activity hands the region back as an activity result. Other hosts ask
        // the region manager to update the base directly. A null region skips both.
        if (requireActivity() instanceof DectSettingsActivity) {
            if (dectRegion != null) {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("extra_dect_region", dectRegion);
                requireActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
        } else {
            if (dectRegion != null) {
                getViewModel().regionManager.requestDectUpdate(dectRegion);
            }
        }

        // The screen closes even when the region was null and nothing was passed on.
        closeSettings();
    }

    /**
     * The summary reads "checking" and saving is hidden until the region observer runs
     * updateRegionViews, which sets saveEnabled again.
     */
    public final void showAutoDetectChecking() {
        getViewModel().regionManager.startRegionFetch(true);
        binding.setAutomaticallySummary.setText(getString(R.string.label_checking));
        getViewModel().saveEnabled.setValue(false);
    }
}
