/*
 * A dialog fragment that lets the user switch a link between the two DectMode values FP_MODE and
 * PP_MODE, and shows a progress bar while a switch is pending. A tap on either click area calls
 * requestMode, which sets the busy flag and sends the mode to the shared DeviceStateStore. The
 * view model's deviceVersionInfo LiveData then reports the device's actual mode; that clears busy,
 * records currentMode and checks the matching radio button. The busy flag and currentMode are
 * saved with the instance state and restored in onCreateView. The fragment closes when a report
 * says it is not connected or when linked emits false, and each resume asks the view model to
 * reconnect.
 */
package com.melvofen.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.R;
import com.melvofen.android.swivlconnect.device.DectMode;

import app.devicestate.DeviceStateStore;
import app.devicestate.MelvofenLinkInfo;

import kotlin.jvm.internal.Reflection;

import app.devicesettings.DeviceViewModel;

import app.databinding.FragmentLinkConfigBinding;

import app.ui.base2.BaseDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import androidx.viewbinding.ViewBindings;

import kotlin.Lazy;

import java.io.Serializable;

@KeepName
public final class MelvofenLinkConfigurationFragment
extends BaseDialogFragment {
    public static final MelvofenLinkConfigurationFragment INSTANCE = null;
    /**
     * The fully qualified class name.
     */
    public static final String TAG = MelvofenLinkConfigurationFragment.class.getName();
    /**
     * Bundle key under which onSaveInstanceState stores busy and onCreateView reads it back.
     */
    public final String busyExtraKey = "EXTRA_BUSY";
    public FragmentLinkConfigBinding binding;
    /**
     * Set by requestMode and cleared only when deviceVersionInfo reports a mode that differs from
     * currentMode; while it is true, further requestMode calls are ignored.
     */
    public boolean busy;

    /**
     * Bundle key for currentMode; on restore the value is accepted only if it is a DectMode.
     */
    public final String modeExtraKey = "EXTRA_MODE";
    /**
     * Last mode reported by the device or restored from the bundle; it is null until then, so the
     * first non-null report always counts as a change.
     */
    public DectMode currentMode;
    public final Lazy viewModelLazy;

    public MelvofenLinkConfigurationFragment() {
        // The view model is not resolved here; the lazy looks it up on the first getViewModel
        // call, using the store and factory that the two getters supply for this fragment.
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(DeviceViewModel.class), new ViewModelStoreGetter(this), new ViewModelFactoryGetter(this));
    }

    /**
     * Both click listeners call this. If the request is still busy, the tap is dropped; asking for
     * the mode already in currentMode does nothing and leaves busy unchanged. Otherwise busy is
     * set before the store call, so a second tap before the reply is ignored. Example: with
     * currentMode FP_MODE, a tap on wireless sets busy and sends PP_MODE; a later report of
     * PP_MODE clears busy and checks the wireless button.
     */
    public static void requestMode(MelvofenLinkConfigurationFragment fragment, DectMode mode) {
        if (fragment.busy) {
            return;
        }
        if (mode != fragment.currentMode) {
            fragment.setBusy(true);
            DeviceStateStore state = DeviceStateStore.getInstance();
            DeviceStateStore.getInstance().setLinkDectMode(mode);
        }
    }

    /**
     * Needs binding, which exists only from onCreateView until onDestroy; checkNotNull throws
     * otherwise. GONE hides the progress bar without keeping its layout space.
     */
    public final void setBusy(boolean busy) {
        this.busy = busy;
        FragmentLinkConfigBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        ProgressBar progressBar = binding.progressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "binding.progressBar");
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both observers are tied to the view lifecycle, so they stop with the view and are added
        // again for each new view.
        getViewModel().deviceVersionInfo.observe(
                this.getViewLifecycleOwner(),
                new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        MelvofenLinkInfo info = (MelvofenLinkInfo) o;
                        // Dismissing does not return, so the mode update below still runs for the
                        // same report.
                        if (!info.isConnected) {
                            MelvofenLinkConfigurationFragment.this.dismissDialogOrBack();
                        }
                        // Only a change of mode clears busy; a report with an unchanged mode
                        // leaves the progress bar as it is.
                        if (MelvofenLinkConfigurationFragment.this.currentMode != info.dectMode) {
                            boolean bool = false;
                            MelvofenLinkConfigurationFragment.this.setBusy(false);
                            MelvofenLinkConfigurationFragment.this.currentMode = info.dectMode;
                            FragmentLinkConfigBinding binding = MelvofenLinkConfigurationFragment.this.binding;
                            Intrinsics.checkNotNull(binding);
                            RadioButton btn = binding.checkboxMicMarker;
                            Intrinsics.checkNotNullExpressionValue(btn, "binding.checkboxMicMarker");
                            // The two buttons are set independently, so a mode that is neither
                            // FP_MODE nor PP_MODE, including null, leaves both unchecked.
                            btn.setChecked(info.dectMode == DectMode.FP_MODE);
                            binding = MelvofenLinkConfigurationFragment.this.binding;
                            Intrinsics.checkNotNull(binding);
                            RadioButton _btn = binding.checkboxWireless;
                            Intrinsics.checkNotNullExpressionValue(_btn, "binding.checkboxWireless");
                            if (info.dectMode == DectMode.PP_MODE) {
                                bool = true;
                            }
                            _btn.setChecked(bool);
                        }
                    }
                });
        // Only false closes the fragment; true is ignored.
        getViewModel().linked.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                boolean bool = ((Boolean) o).booleanValue();
                if (!bool) {
                    dismissDialogOrBack();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_link_config, null, false);
        // id always holds the required view being looked up, so when the chain falls through, the
        // exception names the first missing one. For example, if checkbox_wireless is absent, id
        // is R.id.checkbox_wireless when the code reaches the throw.
        int id = R.id.checkbox_mic_marker;
        RadioButton btn = (RadioButton) ViewBindings.findChildViewById(view, R.id.checkbox_mic_marker);
        if (btn != null) {
            id = R.id.checkbox_wireless;
            RadioButton _btn = (RadioButton) ViewBindings.findChildViewById(view, R.id.checkbox_wireless);
            if (_btn != null) {
                // The back icon and the toolbar title may be absent from the layout
                ImageView icon = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_toolbar_back);
                id = R.id.line1;
                View _view = ViewBindings.findChildViewById(view, R.id.line1);
                if (_view != null) {
                    id = R.id.progress_bar;
                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_bar);
                    if (progressBar != null) {
                        id = R.id.text_mic_marker;
                        TextView textBtn = (TextView) ViewBindings.findChildViewById(view, R.id.text_mic_marker);
                        if (textBtn != null) {
                            TextView textTitle = (TextView) ViewBindings.findChildViewById(view, R.id.text_toolbar_title);
                            id = R.id.text_wireless;
                            TextView textWireless = (TextView) ViewBindings.findChildViewById(view, R.id.text_wireless);
                            if (textWireless != null) {
                                id = R.id.view_mic_marker_click;
                                View click = ViewBindings.findChildViewById(view, R.id.view_mic_marker_click);
                                if (click != null) {
                                    id = R.id.view_wireless_click;
                                    View wirelessClick = ViewBindings.findChildViewById(view, R.id.view_wireless_click);
                                    if (wirelessClick != null) {
                                        // Every view passed here is non-null except icon and
                                        // textTitle.
                                        this.binding = new FragmentLinkConfigBinding(
                                                view, btn, _btn, icon, _view, progressBar, textBtn, textTitle, textWireless, click, wirelessClick);
                                        FragmentLinkConfigBinding binding_ = this.binding;
                                        Intrinsics.checkNotNull(binding_);
                                        // The listener goes on the separate click view, not on the
                                        // radio button.
                                        click.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View param1) {
                                                MelvofenLinkConfigurationFragment.requestMode(MelvofenLinkConfigurationFragment.this, DectMode.FP_MODE);
                                            }
                                        });
                                        FragmentLinkConfigBinding binding = this.binding;
                                        Intrinsics.checkNotNull(binding);
                                        binding.viewWirelessClick.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View param1) {
                                                MelvofenLinkConfigurationFragment.requestMode(MelvofenLinkConfigurationFragment.this, DectMode.PP_MODE);
                                            }
                                        });
                                        // This runs only after binding is assigned, because
                                        // setBusy reads binding.progressBar.
                                        if (savedInstanceState != null && savedInstanceState.getBoolean(this.busyExtraKey)) {
                                            setBusy(true);
                                        }
                                        // With no bundle, or with a value that is not a DectMode,
                                        // currentMode stays null, so the next report resets the
                                        // radio buttons and busy.
                                        Serializable savedMode = savedInstanceState != null ? savedInstanceState.getSerializable(this.modeExtraKey) : null;
                                        this.currentMode = savedMode instanceof DectMode ? (DectMode) savedMode : null;
                                        binding = this.binding;
                                        Intrinsics.checkNotNull(binding);
                                        ImageView iconBack = binding.iconToolbarBack;
                                        // The back icon is optional, so it is wired only when the
                                        // layout has it.
                                        if (iconBack != null) {
                                            iconBack.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View param1) {
                                                    dismissDialogOrBack();
                                                }
                                            });
                                        }
                                        binding = this.binding;
                                        Intrinsics.checkNotNull(binding);
                                        View root = binding.root;
                                        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                                        return root;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing; getResourceName turns the id into its full
        // resource name for the message.
        String detailed = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(detailed));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, setBusy would throw on its checkNotNull.
        this.binding = null;
    }

    @Override
    @Keep
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a reconnect is requested each time the fragment comes back to
        // the foreground.
        this.setToolbarTitle(R.string.melvofen_link_pref_title);
        this.getViewModel().reconnect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // Saving both keeps a pending request's progress bar and the last known mode across
        // recreation; onCreateView reads them back.
        outState.putBoolean(this.busyExtraKey, this.busy);
        outState.putSerializable(this.modeExtraKey, this.currentMode);
        super.onSaveInstanceState(outState);
    }

    public final DeviceViewModel getViewModel() {
        // The first call creates the view model through the lazy; later calls return the same
        // instance.
        return (DeviceViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewDestroyed() {
    }
}
