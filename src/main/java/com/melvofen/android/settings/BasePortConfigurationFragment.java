/*
 * Lets the user pick one of four routing options (automatic, computer, speakers or link), shown as
 * radio buttons, and asks for confirmation before any switch. onCreateView binds the layout into
 * RadioGroupBinding, reads the stored RoutingOption from a new CaptureEvent into audioMode, wires
 * four click targets to selectRadioMode and checks the matching button through
 * refreshRadioButtons. selectRadioMode compares the tapped option with audioMode and opens
 * PortConfigConfirmDialogFragment, carrying a PortConfigSwitchAction, only when they differ. Each
 * resume reconnects the DeviceViewModel and re-checks the buttons, and the screen closes itself
 * once linked turns false. binding exists only between onCreateView and onDestroyView.
 */
package com.melvofen.android.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.R;

import kotlin.jvm.internal.Reflection;

import app.devicesettings.DeviceViewModel;
import app.devicesettings.PortConfigSwitchAction;

import app.databinding.RadioGroupBinding;

import app.ui.base2.BaseDialogFragment;

import portdialog.PortConfigConfirmDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import androidx.viewbinding.ViewBindings;

import app.baseport.CaptureEvent;

import kotlin.Lazy;

@KeepName
public final class BasePortConfigurationFragment extends BaseDialogFragment {

    public static final BasePortConfigurationFragment INSTANCE = null;

    public static final String TAG = BasePortConfigurationFragment.class.getName();

    /**
     * Nothing is built at construction. createViewModelLazy creates the DeviceViewModel on the
     * first getViewModel() call, taking the ViewModelStore from $a and the factory from $b, and
     * hands back the same instance afterwards.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(DeviceViewModel.class),
            new BasePortConfigurationFragment$a(this),
            new BasePortConfigurationFragment$b(this));

    /**
     * Set in onCreateView and cleared in onDestroyView. Every reader in this class passes it
     * through Intrinsics.checkNotNull, which throws a NullPointerException if it is read outside
     * that window.
     */
    public RadioGroupBinding binding;

    /**
     * Starts as automatic and is replaced in onCreateView with the option read from
     * hybridAudioHelper. It is assigned nowhere else in this class. selectRadioMode compares a
     * tapped option against it, and refreshRadioButtons checks the button that matches it.
     */
    public RoutingOption audioMode = RoutingOption.automatic;

    /**
     * Built from the fragment's context in onCreateView. Its getRoutingOption() seeds audioMode,
     * and this class reads it nowhere else.
     */
    public CaptureEvent hybridAudioHelper;


    /**
     * Maps a tapped button to its RoutingOption by comparing identity with the four binding
     * buttons. It then asks for confirmation only if that option differs from audioMode. A button
     * matching none of the four falls back to automatic, the same result as radio1. For example,
     * passing binding.radio4 yields speakers; if audioMode is still automatic the two differ, so
     * the confirmation dialog opens. If the same button is tapped again while audioMode is already
     * speakers, nothing happens. The method itself changes neither audioMode nor any checked
     * state.
     */
    public final boolean selectRadioMode(RadioButton newSelectedRb) {
        RoutingOption newSelectedMode = RoutingOption.automatic;

        RadioGroupBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        if (!Intrinsics.areEqual(newSelectedRb, binding.radio1)) {
            RadioGroupBinding binding2 = this.binding;
            Intrinsics.checkNotNull(binding2);
            if (Intrinsics.areEqual(newSelectedRb, binding2.radio2)) {
                newSelectedMode = RoutingOption.computer;
            } else {
                RadioGroupBinding binding3 = this.binding;
                Intrinsics.checkNotNull(binding3);
                // The speakers button is radio4 and the link button is radio3, not the other way
                // round. refreshRadioButtons and the click listeners in onCreateView use the same
                // pairing, so a change here must be mirrored there.
                if (Intrinsics.areEqual(newSelectedRb, binding3.radio4)) {
                    newSelectedMode = RoutingOption.speakers;
                } else {
                    RadioGroupBinding binding4 = this.binding;
                    Intrinsics.checkNotNull(binding4);
                    if (Intrinsics.areEqual(newSelectedRb, binding4.radio3)) {
                        newSelectedMode = RoutingOption.link;
                    }
                }
            }
        }

        // Ask for confirmation before switching to another mode
        if (newSelectedMode != this.audioMode) {
            // The action pairs this fragment with the chosen option. It travels in the dialog's
            // arguments under the key ARG_POSITIVE_CLICK, and because it is stored with
            // putSerializable it has to be Serializable.
            PortConfigSwitchAction action = new PortConfigSwitchAction(this, newSelectedMode);
            PortConfigConfirmDialogFragment dialog = new PortConfigConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_POSITIVE_CLICK", action);
            dialog.setArguments(bundle);
            // Shown through the base class's showFragment, using the dialog class's TAG.
            this.showFragment(dialog, PortConfigConfirmDialogFragment.TAG);
        }

        // The result is false on every path, whether or not a dialog opened. The click listeners
        // in onCreateView ignore it.
        return false;
    }

    /**
     * Checks each of the four buttons exactly when its option equals audioMode, so at most one is
     * checked. For example, with audioMode computer only radio2 ends up checked and the others are
     * cleared. Called at the end of onCreateView and on every onResume. Like all readers of
     * binding, it must run while the view exists.
     */
    public final void refreshRadioButtons() {
        RadioGroupBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        RadioButton rb = binding.radio1;
        // checkNotNullExpressionValue throws a NullPointerException naming the quoted expression
        // if radio1 is null. The label only affects that message.
        Intrinsics.checkNotNullExpressionValue(rb, "binding.hybridAudioAutomaticRb");
        rb.setChecked(this.audioMode == RoutingOption.automatic);

        RadioGroupBinding binding2 = this.binding;
        Intrinsics.checkNotNull(binding2);
        RadioButton rb2 = binding2.radio2;
        Intrinsics.checkNotNullExpressionValue(rb2, "binding.hybridAudioComputerRb");
        rb2.setChecked(this.audioMode == RoutingOption.computer);

        RadioGroupBinding binding3 = this.binding;
        Intrinsics.checkNotNull(binding3);
        RadioButton rb3 = binding3.radio4;
        Intrinsics.checkNotNullExpressionValue(rb3, "binding.hybridAudioSpeakersRb");
        rb3.setChecked(this.audioMode == RoutingOption.speakers);

        RadioGroupBinding binding4 = this.binding;
        Intrinsics.checkNotNull(binding4);
        RadioButton rb4 = binding4.radio3;
        Intrinsics.checkNotNullExpressionValue(rb4, "binding.hybridAudioLinkRb");
        rb4.setChecked(this.audioMode == RoutingOption.link);
    }


    
    /**
     * The linked observer is registered here, after onCreateView, so getViewLifecycleOwner() is
     * available. Tying it to the view lifecycle removes it when the view is destroyed, and a new
     * one is added for each new view. While the value stays true the screen stays open.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getViewModel().linked.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object linked) {
                // The cast to Boolean is unboxed by the negation, so a null value in linked would
                // throw here. Only false closes the screen, through dismissDialogOrBack.
                if (!((Boolean) linked)) {
                    dismissDialogOrBack();
                }
            }
        });
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment object across activity recreation, and onCreate does not run again
        // for the retained instance. The view is still destroyed and rebuilt, and the next
        // onCreateView replaces binding, hybridAudioHelper and audioMode with fresh values.
        this.setRetainInstance(true);
    }

    
    /**
     * Inflates the layout and looks up every required child in a fixed nested order. Before each
     * lookup, id is set to the view being sought, so when one comes back null control falls
     * through to the final throw with id naming that view. For example, if
     * hybrid_audio_computer_rb is absent, id is R.id.hybrid_audio_computer_rb and the message ends
     * with its resource name. Once all required views are found, the method builds binding, reads
     * the routing option, attaches the click listeners and checks the matching button before
     * returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null parent and false for attaching leave the view detached. The fragment framework
        // adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_base_port_configuration, null, false);
        int id = R.id.hybrid_audio_automatic_cl;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.hybrid_audio_automatic_cl);
        if (constraintLayout != null) {
            id = R.id.hybrid_audio_automatic_click_view;
            View hybridAudioAutomaticClickView = ViewBindings.findChildViewById(view, R.id.hybrid_audio_automatic_click_view);
            if (hybridAudioAutomaticClickView != null) {
                id = R.id.hybrid_audio_automatic_rb;
                RadioButton hybridAudioAutomaticRb = (RadioButton) ViewBindings.findChildViewById(view, R.id.hybrid_audio_automatic_rb);
                if (hybridAudioAutomaticRb != null) {
                    id = R.id.hybrid_audio_automatic_text;
                    TextView hybridAudioAutomaticText = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_automatic_text);
                    if (hybridAudioAutomaticText != null) {
                        id = R.id.hybrid_audio_computer_cl;
                        ConstraintLayout hybridAudioComputerCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.hybrid_audio_computer_cl);
                        if (hybridAudioComputerCl != null) {
                            id = R.id.hybrid_audio_computer_click_view;
                            View hybridAudioComputerClickView = ViewBindings.findChildViewById(view, R.id.hybrid_audio_computer_click_view);
                            if (hybridAudioComputerClickView != null) {
                                id = R.id.hybrid_audio_computer_rb;
                                RadioButton hybridAudioComputerRb = (RadioButton) ViewBindings.findChildViewById(view, R.id.hybrid_audio_computer_rb);
                                if (hybridAudioComputerRb != null) {
                                    id = R.id.hybrid_audio_computer_summary;
                                    TextView hybridAudioComputerSummary = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_computer_summary);
                                    if (hybridAudioComputerSummary != null) {
                                        id = R.id.hybrid_audio_computer_text;
                                        TextView hybridAudioComputerText = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_computer_text);
                                        if (hybridAudioComputerText != null) {
                                            id = R.id.hybrid_audio_link_cl;
                                            ConstraintLayout hybridAudioLinkCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.hybrid_audio_link_cl);
                                            if (hybridAudioLinkCl != null) {
                                                id = R.id.hybrid_audio_link_click_view;
                                                View hybridAudioLinkClickView = ViewBindings.findChildViewById(view, R.id.hybrid_audio_link_click_view);
                                                if (hybridAudioLinkClickView != null) {
                                                    id = R.id.hybrid_audio_link_rb;
                                                    RadioButton hybridAudioLinkRb = (RadioButton) ViewBindings.findChildViewById(view, R.id.hybrid_audio_link_rb);
                                                    if (hybridAudioLinkRb != null) {
                                                        id = R.id.hybrid_audio_link_summary;
                                                        TextView hybridAudioLinkSummary = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_link_summary);
                                                        if (hybridAudioLinkSummary != null) {
                                                            id = R.id.hybrid_audio_link_text;
                                                            TextView hybridAudioLinkText = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_link_text);
                                                            if (hybridAudioLinkText != null) {
                                                                id = R.id.hybrid_audio_speakers_cl;
                                                                ConstraintLayout hybridAudioSpeakersCl = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.hybrid_audio_speakers_cl);
                                                                if (hybridAudioSpeakersCl != null) {
                                                                    id = R.id.hybrid_audio_speakers_click_view;
                                                                    View hybridAudioSpeakersClickView = ViewBindings.findChildViewById(view, R.id.hybrid_audio_speakers_click_view);
                                                                    if (hybridAudioSpeakersClickView != null) {
                                                                        id = R.id.hybrid_audio_speakers_rb;
                                                                        RadioButton hybridAudioSpeakersRb = (RadioButton) ViewBindings.findChildViewById(view, R.id.hybrid_audio_speakers_rb);
                                                                        if (hybridAudioSpeakersRb != null) {
                                                                            id = R.id.hybrid_audio_speakers_summary;
                                                                            TextView hybridAudioSpeakersSummary = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_speakers_summary);
                                                                            if (hybridAudioSpeakersSummary != null) {
                                                                                id = R.id.hybrid_audio_speakers_text;
                                                                                TextView hybridAudioSpeakersText = (TextView) ViewBindings.findChildViewById(view, R.id.hybrid_audio_speakers_text);
                                                                                if (hybridAudioSpeakersText != null) {
                                                                                    // The toolbar icon and title are optional. They are
                                                                                    // passed on as found, possibly null, without a check
                                                                                    // and without updating id, so a layout lacking them
                                                                                    // does not reach the throw.
                                                                                    ImageView toolbarBackIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_toolbar_back);
                                                                                    TextView toolbarTitle = (TextView) ViewBindings.findChildViewById(view, R.id.text_toolbar_title);
                                                                                    id = R.id.view3;
                                                                                    View view3 = ViewBindings.findChildViewById(view, R.id.view3);
                                                                                    if (view3 != null) {
                                                                                        // The automatic group passes four views, with no
                                                                                        // summary text, while each of the other three
                                                                                        // options passes five.
                                                                                        this.binding = new RadioGroupBinding(
                                                                                                view,
                                                                                                constraintLayout, hybridAudioAutomaticClickView, hybridAudioAutomaticRb, hybridAudioAutomaticText,
                                                                                                hybridAudioComputerCl, hybridAudioComputerClickView, hybridAudioComputerRb, hybridAudioComputerSummary, hybridAudioComputerText,
                                                                                                hybridAudioLinkCl, hybridAudioLinkClickView, hybridAudioLinkRb, hybridAudioLinkSummary, hybridAudioLinkText,
                                                                                                hybridAudioSpeakersCl, hybridAudioSpeakersClickView, hybridAudioSpeakersRb, hybridAudioSpeakersSummary, hybridAudioSpeakersText,
                                                                                                toolbarBackIcon, toolbarTitle, view3);

                                                                                        Context requireContext = this.requireContext();
                                                                                        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");

                                                                                        // requireContext() succeeds here because the
                                                                                        // fragment is attached by the time onCreateView
                                                                                        // runs. The helper's routing option is stored into
                                                                                        // audioMode before refreshRadioButtons reads it
                                                                                        // below.
                                                                                        CaptureEvent hybridAudioHelper
                                                                                                = new CaptureEvent(requireContext);
                                                                                        this.hybridAudioHelper = hybridAudioHelper;
                                                                                        this.audioMode = hybridAudioHelper.getRoutingOption();

                                                                                        RadioGroupBinding binding = this.binding;
                                                                                        Intrinsics.checkNotNull(binding);
                                                                                        // Each of the four click targets calls
                                                                                        // selectRadioMode with its own button.
                                                                                        // option1Container passes radio1 (automatic),
                                                                                        // divider2 passes radio2 (computer), divider4 passes
                                                                                        // radio4 (speakers) and divider3 passes radio3
                                                                                        // (link).
                                                                                        binding.option1Container.setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public final void onClick(View view) {

                                                                                                // binding is read again when the click happens
                                                                                                // rather than captured at setup. That way, after a
                                                                                                // view rebuild the listener uses whichever binding
                                                                                                // is current.
                                                                                                BasePortConfigurationFragment fragment = BasePortConfigurationFragment.this;
                                                                                                RadioGroupBinding binding = fragment.binding;
                                                                                                Intrinsics.checkNotNull(binding);
                                                                                                RadioButton newSelectedRb = binding.radio1;
                                                                                                Intrinsics.checkNotNullExpressionValue(newSelectedRb, "binding.hybridAudioAutomaticRb");
                                                                                                // The boolean result is ignored; any mode change
                                                                                                // goes through the confirmation dialog.
                                                                                                fragment.selectRadioMode(newSelectedRb);
                                                                                            }
                                                                                        });

                                                                                        RadioGroupBinding binding2 = this.binding;
                                                                                        Intrinsics.checkNotNull(binding2);
                                                                                        binding2.divider2.setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public final void onClick(View view) {

                                                                                                BasePortConfigurationFragment fragment = BasePortConfigurationFragment.this;
                                                                                                RadioGroupBinding binding = fragment.binding;
                                                                                                Intrinsics.checkNotNull(binding);
                                                                                                RadioButton newSelectedRb = binding.radio2;
                                                                                                Intrinsics.checkNotNullExpressionValue(newSelectedRb, "binding.hybridAudioComputerRb");
                                                                                                fragment.selectRadioMode(newSelectedRb);
                                                                                            }
                                                                                        });

                                                                                        RadioGroupBinding binding3 = this.binding;
                                                                                        Intrinsics.checkNotNull(binding3);
                                                                                        binding3.divider4.setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public final void onClick(View view) {

                                                                                                BasePortConfigurationFragment fragment = BasePortConfigurationFragment.this;
                                                                                                RadioGroupBinding binding = fragment.binding;
                                                                                                Intrinsics.checkNotNull(binding);
                                                                                                RadioButton newSelectedRb = binding.radio4;
                                                                                                Intrinsics.checkNotNullExpressionValue(newSelectedRb, "binding.hybridAudioSpeakersRb");
                                                                                                fragment.selectRadioMode(newSelectedRb);
                                                                                            }
                                                                                        });

                                                                                        RadioGroupBinding binding4 = this.binding;
                                                                                        Intrinsics.checkNotNull(binding4);
                                                                                        binding4.divider3.setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public final void onClick(View view) {

                                                                                                BasePortConfigurationFragment fragment = BasePortConfigurationFragment.this;
                                                                                                RadioGroupBinding binding = fragment.binding;
                                                                                                Intrinsics.checkNotNull(binding);
                                                                                                RadioButton newSelectedRb = binding.radio3;
                                                                                                Intrinsics.checkNotNullExpressionValue(newSelectedRb, "binding.hybridAudioLinkRb");
                                                                                                fragment.selectRadioMode(newSelectedRb);
                                                                                            }
                                                                                        });

                                                                                        RadioGroupBinding binding5 = this.binding;
                                                                                        Intrinsics.checkNotNull(binding5);
                                                                                        // icon is null-checked before use. When it is null,
                                                                                        // no back-click handler is attached.
                                                                                        ImageView appCompatImageView4 = binding5.icon;
                                                                                        if (appCompatImageView4 != null) {
                                                                                            appCompatImageView4.setOnClickListener(new View.OnClickListener() {
                                                                                                @Override
                                                                                                public final void onClick(View view) {

                                                                                                    // Closes this screen the same way as when linked
                                                                                                    // turns false.
                                                                                                    BasePortConfigurationFragment.this.dismissDialogOrBack();
                                                                                                }
                                                                                            });
                                                                                        }

                                                                                        // This runs after audioMode has been read above, so
                                                                                        // the first checked button matches the stored
                                                                                        // routing option.
                                                                                        this.refreshRadioButtons();

                                                                                        RadioGroupBinding binding6 = this.binding;
                                                                                        Intrinsics.checkNotNull(binding6);
                                                                                        // divider1 is the view returned to the framework as
                                                                                        // this fragment's view.
                                                                                        View root = binding6.divider1;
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
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null. getResourceName turns id into its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the binding so the retained fragment does not keep the destroyed view hierarchy.
        // Any later read of binding fails its checkNotNull.
        this.binding = null;
    }

    
    @Override
    @Keep
    public void onResume() {
        super.onResume();

        this.setToolbarTitle(R.string.base_port_configuration_pref_title);

        DeviceViewModel viewModel = this.getViewModel();
        viewModel.reconnect();

        this.refreshRadioButtons();

    }

    /**
     * The first call triggers creation through the $a and $b producers; later calls return the
     * same DeviceViewModel.
     */
    public final DeviceViewModel getViewModel() {
        return (DeviceViewModel) viewModel.getValue();
    }

    
    /**
     * Overrides the base class hook with no work. The binding is cleared in onDestroyView instead.
     */
    @Override
    public void onViewDestroyed() {
    }


}
