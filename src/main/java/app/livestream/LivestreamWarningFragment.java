/*
 * Shows a full-screen livestreaming warning with a "don't show again" checkbox and, when it
 * closes, can hand a pending app to the shared PanelViewModel. show() adds the fragment to the
 * full-screen container, onCreateView inflates the layout through data binding into binding, and
 * onViewCreated wires three listeners on that binding. If the view model reports the warning as
 * already seen, onViewCreated publishes the pending app and removes the fragment at once. The
 * confirm button saves the checkbox choice in the view model's preferences, calls
 * clearPendingListener and removes the fragment, while the close icon only removes it.
 */
package app.livestream;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import app.databinding.RobotFragmentBinding;
import app.home.PanelViewModel;
import kotlin.jvm.internal.Reflection;
import app.ui.base2.BaseToolbarFragment;

import com.melvofen.android.R;
import com.melvofen.android.utils.VideoCallApp;

public final class LivestreamWarningFragment extends BaseToolbarFragment {
    public static final LivestreamWarningFragment Companion = null;
    /**
     * Fully qualified class name, the same string show() uses as the transaction tag;
     * DialogConfirmAction also logs under it.
     */
    public static final String TAG = LivestreamWarningFragment.class.getName();
    /**
     * Static, so every instance reads the same value; clearPendingListener reads it but does not
     * reset it.
     */
    public static VideoCallApp pendingListener;
    public RobotFragmentBinding binding;
    /**
     * The PanelViewModel is built on the first getValue(), using the store from
     * ViewModelStoreSupplier and the factory from ViewModelFactorySupplier, and later calls return
     * that same instance.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PanelViewModel.class), new ViewModelStoreSupplier(this), new ViewModelFactorySupplier(this));

    /**
     * Adds a new instance to R.id.container_full_screen; commit() only schedules the transaction,
     * so the fragment appears once the manager runs its pending operations.
     */
    public static final void show(FragmentManager fragmentManagerI) {
        FragmentTransaction beginTransaction = fragmentManagerI.beginTransaction();
        LivestreamWarningFragment livestreamWarningFragment = new LivestreamWarningFragment();
        beginTransaction.add(R.id.container_full_screen, livestreamWarningFragment, LivestreamWarningFragment.class.getName());
        beginTransaction.commit();
    }

    /**
     * Publishes the pending app to connectedApp and sets warnShown to false; when pendingListener
     * is null neither value changes.
     */
    public final void clearPendingListener() {
        if (pendingListener != null) {
            getViewModel().connectedApp.setValue(pendingListener);
            getViewModel().warnShown = false;
        }
    }

    /**
     * The Lazy is raw, so its value needs this cast.
     */
    public final PanelViewModel getViewModel() {
        return (PanelViewModel) this.viewModel.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Uses the fragment's own inflater rather than the parameter; attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        ViewDataBinding inflated = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_livestreaming_warning, container, false);
        Intrinsics.checkNotNullExpressionValue(inflated, "DataBindingUtil.inflate(…arning, container, false)");
        this.binding = (RobotFragmentBinding) inflated;
        // Ties bound observers to the view lifecycle, so they stop when the view is destroyed
        // rather than when the fragment is.
        this.binding.setLifecycleOwner(getViewLifecycleOwner());
        RobotFragmentBinding viewDataBinding = this.binding;
        if (viewDataBinding != null) {
            View rootView = viewDataBinding.getRoot();
            Intrinsics.checkNotNullExpressionValue(rootView, "viewDataBinding.root");
            return rootView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Execution continues after this removal, so the listeners below are still set on the view
        // that is leaving.
        if (getViewModel().hasSeenLivestreamWarn(requireContext())) {
            clearPendingListener();
            FragmentManager parentFragmentManager = getParentFragmentManager();
            FragmentTransaction beginTransaction = parentFragmentManager.beginTransaction();
            beginTransaction.remove(this);
            beginTransaction.commit();
        }
        RobotFragmentBinding viewDataBinding = this.binding;
        if (viewDataBinding != null) {
            // The close icon removes the fragment without saving the checkbox or calling
            // clearPendingListener, so connectedApp keeps its value and the warning can show
            // again.
            viewDataBinding.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LivestreamWarningFragment livestreamWarningFragment = LivestreamWarningFragment.this;
                    String tag = LivestreamWarningFragment.TAG;
                    FragmentManager parentFragmentManager2 = livestreamWarningFragment.getParentFragmentManager();
                    FragmentTransaction beginTransaction2 = parentFragmentManager2.beginTransaction();
                    beginTransaction2.remove(LivestreamWarningFragment.this);
                    beginTransaction2.commit();
                }
            });
            RobotFragmentBinding viewDataBinding2 = this.binding;
            if (viewDataBinding2 != null) {
                // Order matters here: the preference is written first, then the pending app is
                // published, then the fragment is removed.
                viewDataBinding2.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        RobotFragmentBinding binding = LivestreamWarningFragment.this.binding;
                        if (binding != null) {
                            CheckBox checkBox = binding.checkBox;
                            Intrinsics.checkNotNullExpressionValue(checkBox, "viewDataBinding.cbwLivestreamingWarn");
                            // An unchecked box writes nothing, so a true value stored earlier is
                            // kept.
                            if (checkBox.isChecked()) {
                                PanelViewModel viewModel2 = LivestreamWarningFragment.this.getViewModel();
                                Context requireContext = LivestreamWarningFragment.this.requireContext();
                                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                                // apply() updates the in-memory preferences at once and writes
                                // them to disk in the background.
                                viewModel2.getPrefs().edit().putBoolean(
requireContext.getString(R.string.not_show_livestream_warn_key), true).apply();
                            }
                            LivestreamWarningFragment.this.clearPendingListener();
                            LivestreamWarningFragment livestreamWarningFragment = LivestreamWarningFragment.this;
                            FragmentManager parentFragmentManager2 = livestreamWarningFragment.getParentFragmentManager();
                            FragmentTransaction beginTransaction2 = parentFragmentManager2.beginTransaction();
                            beginTransaction2.remove(LivestreamWarningFragment.this);
                            beginTransaction2.commit();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                        throw null;
                    }
                });
                RobotFragmentBinding viewDataBinding3 = this.binding;
                if (viewDataBinding3 != null) {
                    // Tapping the label toggles the "don't show again" checkbox
                    viewDataBinding3.statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Flips the box to the opposite of its current state: an unchecked box
                            // becomes checked, and a checked one unchecked.
                            RobotFragmentBinding binding = LivestreamWarningFragment.this.binding;
                            if (binding != null) {
                                CheckBox checkBox = binding.checkBox;
                                Intrinsics.checkNotNullExpressionValue(checkBox, "viewDataBinding.cbwLivestreamingWarn");
                                RobotFragmentBinding binding2 = LivestreamWarningFragment.this.binding;
                                if (binding2 != null) {
                                    CheckBox checkBox2 = binding2.checkBox;
                                    Intrinsics.checkNotNullExpressionValue(checkBox2, "viewDataBinding.cbwLivestreamingWarn");
                                    checkBox.setChecked(!checkBox2.isChecked());
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                            throw null;
                        }
                    });
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
    }

    /**
     * Adds nothing to the base behaviour; binding keeps the last inflated view until onCreateView
     * assigns a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void _$_clearFindViewByIdCache() {}

}
