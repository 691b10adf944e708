/*
 * Shows a Bluetooth name taken from the DeviceViewModel and offers renaming and resetting through
 * confirmation dialogs. Tapping the name opens BluetoothNameDialogFragment in the child fragment
 * manager, and the reset menu item opens a ConfirmDialogFragment carrying
 * ClearBluetoothNameAction. Four LiveData drive the rest. linked false pops the back stack, and
 * deviceStatus fills the name text. A non-null updateAvailable is reported to the target fragment
 * before popping, and a non-null statusText opens a renaming confirmation carrying
 * SetBluetoothNameAction. updateAvailable and statusText are reset to null after handling, so each
 * value is acted on once.
 */
package com.melvofen.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.R;

import kotlin.jvm.internal.Reflection;

import app.databinding.SharePlaceholderBinding;

import app.dialog2.ConfirmDialogFragment;

import app.devicesettings.BluetoothNameDialogFragment;
import app.devicesettings.ClearBluetoothNameAction;
import app.devicesettings.DeviceViewModel;
import app.devicesettings.SetBluetoothNameAction;
import app.devicestate.BaseInfo;

import app.ui.base2.BaseToolbarFragment;

import kotlin.jvm.internal.Intrinsics;

import androidx.viewbinding.ViewBindings;

import kotlin.Lazy;

@KeepName
public final class BluetoothNameSettingsFragment extends BaseToolbarFragment {

    public static final BluetoothNameSettingsFragment INSTANCE = null;

    public static final String TAG = BluetoothNameSettingsFragment.class.getName();

    /**
     * Set in onCreateView and cleared in onDestroyView. The observers look up the name view
     * through requireView() instead of through this field.
     */
    public SharePlaceholderBinding binding;

    /**
     * createViewModelLazy builds the DeviceViewModel on the first getViewModel() call, taking the
     * store from $a and the factory from $b.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(DeviceViewModel.class),
            new BluetoothNameSettingsFragment$a(this),
            new BluetoothNameSettingsFragment$b(this));

    
    /**
     * All four observers use the view lifecycle owner, so they are replaced whenever the view is
     * rebuilt. LiveData hands its latest value to a new observer, which is why the one-shot values
     * below are cleared after use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getViewModel().linked.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object linked) {
                // The cast is unboxed, so linked must not carry null. false pops the activity's
                // back stack, leaving this screen.
                if (!((Boolean) linked)) {
                    FragmentActivity activity = BluetoothNameSettingsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    fragmentManager.popBackStack();
                }
            }
        });

        // The name to tap is the linked base's name, as Advanced settings shows it in its summary.
        this.getViewModel().deviceStatus.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object deviceStatus) {
                // requireView() throws if there is no view, but this observer is bound to the view
                // lifecycle, so it only receives values while the view exists.
                TextView name = BluetoothNameSettingsFragment.this.requireView().findViewById(R.id.text_bluetooth_name);
                name.setText(((BaseInfo) deviceStatus).name);
            }
        });

        this.getViewModel().updateAvailable.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object updateAvailable) {
                Boolean updateAvailable2 = (Boolean) updateAvailable;
                // null means nothing pending, which includes the null written below after
                // handling.
                if (updateAvailable2 != null) {
                    boolean isUpdateAvailable = updateAvailable2;

                    Fragment target = BluetoothNameSettingsFragment.this.getTargetFragment();
                    if (target != null) {
                        // Reports to the target fragment with request code 0 and result -1 when an
                        // update is available, or 0 otherwise. For example, true gives
                        // onActivityResult(0, -1, null). Skipped when no target is set.
                        target.onActivityResult(0, isUpdateAvailable ? -1 : 0, null);
                    }

                    // setValue(null) delivers null straight back to this observer, which the check
                    // above ignores. It also keeps an observer on a rebuilt view from acting on
                    // the same value.
                    BluetoothNameSettingsFragment.this.getViewModel().updateAvailable.setValue(null);

                    FragmentActivity activity = BluetoothNameSettingsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });

        this.getViewModel().statusText.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object statusText) {
                String text = (String) statusText;
                if (text != null) {
                    // Cleared before the dialog is built, so the value cannot open a second
                    // dialog. The text is still held in the local variable for the action.
                    BluetoothNameSettingsFragment.this.getViewModel().statusText.setValue(null);

                    // The title carries ready text from getString, while the buttons carry
                    // resource IDs. In each descriptor the unused field is null.
                    ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(null, getString(R.string.message_renaming_confirmation));
                    ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.yes), null);
                    ConfirmDialogFragment.StringDescriptor negativeButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.no), null);
                    // Holds this fragment and the text to apply, and travels in the arguments
                    // under EXTRA_POSITIVE_CLICK.
                    SetBluetoothNameAction positiveButtonAction = new SetBluetoothNameAction(BluetoothNameSettingsFragment.this, text);

                    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, null);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, negativeButton);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
                    bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
                    bundle.putSerializable(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, positiveButtonAction);
                    dialog.setArguments(bundle);

                    FragmentActivity activity = BluetoothNameSettingsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
                    // Shown on the activity's fragment manager, unlike the name-editing dialog,
                    // which uses the child fragment manager.
                    dialog.showDialog(fragmentManager);
                }
            }
        });
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bluetooth_name_settings_menu, menu);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // id follows the lookup in progress, so the final throw names the first missing view; all
        // three TextViews are required.
        View inflate = inflater.inflate(R.layout.fragment_bluetoothname_settings, null, false);
        int id = R.id.text_bluetooth_name;
        TextView textBluetoothName = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_bluetooth_name);
        if (textBluetoothName != null) {
            id = R.id.text_instructions_summary;
            TextView textInstructionsSummary = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_instructions_summary);
            if (textInstructionsSummary != null) {
                id = R.id.text_instructions_title;
                TextView textInstructionsTitle = (TextView) ViewBindings.findChildViewById(inflate, R.id.text_instructions_title);
                if (textInstructionsTitle != null) {
                    this.binding = new SharePlaceholderBinding((ConstraintLayout) inflate, textBluetoothName, textInstructionsSummary, textInstructionsTitle);

                    textBluetoothName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {

                            FragmentManager childFragmentManager = BluetoothNameSettingsFragment.this.getChildFragmentManager();

                            String tag = BluetoothNameDialogFragment.TAG;
                            // Reuses a dialog still held by the child manager under this tag. The
                            // isAdded check means a second tap while it is shown does nothing
                            // instead of adding another copy.
                            DialogFragment dialog = (DialogFragment) childFragmentManager.findFragmentByTag(tag);
                            if (dialog == null) {
                                dialog = new BluetoothNameDialogFragment();
                            }

                            if (!dialog.isAdded()) {
                                dialog.show(BluetoothNameSettingsFragment.this.getChildFragmentManager(), tag);
                            }
                        }
                    });

                    SharePlaceholderBinding binding = this.binding;
                    Intrinsics.checkNotNull(binding);
                    ConstraintLayout root = binding.rootView;
                    Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                    return root;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the view references once the view is gone.
        this.binding = null;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // For action_reset, shows a message-only confirmation with Continue and Cancel and returns
        // true. Any other item goes to the base class, whose result is returned.
        if (item.getItemId() == R.id.action_reset) {
            ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.reset_bluetooth_name_message), null);
            ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.button_continue), null);
            ConfirmDialogFragment.StringDescriptor negativeButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.button_cancel), null);
            ClearBluetoothNameAction positiveButtonAction = new ClearBluetoothNameAction(this);

            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            // No title, unlike the renaming confirmation, which has a title and no message.
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, null);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, negativeButton);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
            bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            bundle.putSerializable(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, positiveButtonAction);
            dialog.setArguments(bundle);

            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
            dialog.showDialog(fragmentManager);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    
    @Override
    public void onResume() {
        super.onResume();

        this.setToolbarTitle(R.string.melvofen_bluetooth_name);
        // Title and home buttons are set on every resume, before the view model is asked to
        // reconnect.
        this.setHomeButtonsEnabled(true);

        DeviceViewModel viewModel = this.getViewModel();
        viewModel.reconnect();
    }

    /**
     * Returns the same lazily created DeviceViewModel on every call.
     */
    public final DeviceViewModel getViewModel() {
        return (DeviceViewModel) this.viewModel.getValue();
    }

    
    @Override
    public void onViewDestroyed() {
    }
}
