/*
 * Dialog that lets the user pick a role from a list fetched from the server, or type a custom one,
 * and then saves it to the profile through the cloud API. Its state lives in a RoleViewModel
 * obtained through the two provider lambdas. The roles LiveData feeds the list adapter, isEnabled
 * drives the progress bar, and isVisible, once true, refreshes the ProfileFragment and closes the
 * dialog. onResume either re-marks cached roles or fetches them, and the save button posts the
 * checked role. The adapter's callbacks write back into the view model and toggle save through
 * updateSendButton, which needs the view binding.
 */
package com.melvofen.android.role;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.login.AccountHelper;

import app.api.callback.MelvofenCloudApiHelper;
import app.api.callback.ErrorParsingCallback;
import app.api.callback.ResponseParsingCallback;

import views.IncludeBinding;
import androidx.viewbinding.ViewBindings;

import kotlin.collections.CollectionsKt;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.profile.EditProfile;
import com.melvofen.android.profile.EditRole;
import com.melvofen.android.utils.NetworkUtils;

import androidx.core.content.ContextCompat;

import app.databinding.ScrollableListBinding;

import app.dialog2.ConfirmDialogFragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;

import app.role.GetRolesCallback;
import app.role.PostRolesCallback;
import app.role.ProfileFragment;
import app.role.Role;
import app.role.RoleViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.ui.role.RoleListAdapter;

import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@KeepName
public final class SelectRoleFragment extends DialogFragment {

    /**
     * Single shared instance. Callers show the dialog with companion.start(fm).
     */
    public static final Companion companion = new Companion(null);
    /**
     * The fully qualified class name, used as the fragment tag both when showing the dialog and
     * when looking for an existing instance.
     */
    public static final String TAG = SelectRoleFragment.class.getName();
    /**
     * Static, so it is shared by all dialogs. Companion.start sets it and onDestroy clears it. The
     * isVisible observer looks up the profile in the dialog's own fragment manager instead.
     */
    public static FragmentManager fm;
    /**
     * Maps view ids to views found in the current view; only the progress bar is stored. It is
     * cleared in onDestroyView, so views from a destroyed layout are never returned.
     */
    public HashMap viewCache;

    /**
     * Set in onCreateView and nulled in onDestroyView. Every read goes through checkNotNull, which
     * throws if it happens outside that span.
     */
    public ScrollableListBinding binding;

    /**
     * Built on first access by AdapterFactory, which calls requireContext, so the first getAdapter
     * call must come while the fragment is attached; onCreateView makes that call.
     */
    public final Lazy adapter = LazyKt.lazy(new AdapterFactory());

    /**
     * Resolved on the first getViewModel call, with the store and factory taken from the two
     * provider lambdas; the fragment and both adapter callbacks read this same instance.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(RoleViewModel.class), new FragmentViewModelStoreProvider(this), new FragmentViewModelFactoryProvider(this));

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The observers use the view lifecycle owner, so they stop at onDestroyView and are added
        // again for a new view; this runs after onCreateView, when that owner exists.
        getViewModel().roles.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                List list = (List) obj;
                SelectRoleFragment fragment = SelectRoleFragment.this;
                Intrinsics.checkNotNullExpressionValue(list, "it");
                RoleListAdapter adapter;
                adapter = fragment.getAdapter();
                Objects.requireNonNull(adapter);
                Intrinsics.checkNotNullParameter(list, "rolesList");
                // Replaces the adapter's whole list and redraws every row, since
                // notifyDataSetChanged carries no per-item change details.
                adapter.roles = list;
                adapter.notifyDataSetChanged();
            }
        });
        // A true value shows the progress bar, so isEnabled works as a busy flag that is set
        // before each network request.
        getViewModel().isEnabled.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                Boolean bool = (Boolean) obj;
                SelectRoleFragment fragment = SelectRoleFragment.this;
                // The progress bar is looked up once and then kept in the view cache
                if (fragment.viewCache == null) {
                    fragment.viewCache = new HashMap();
                }
                View view = (View) fragment.viewCache.get(R.id.progressBar);
                if (view == null) {
                    View root = fragment.getView();
                    if (root == null) {
                        // Without a root view nothing is cached, and the non-null check below then
                        // throws.
                        view = null;
                    } else {
                        view = root.findViewById(R.id.progressBar);
                        fragment.viewCache.put(R.id.progressBar, view);
                    }
                }
                ProgressBar progressBar = (ProgressBar) view;
                Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // GONE also removes the bar from layout.
                progressBar.setVisibility(bool.booleanValue() ? View.VISIBLE : View.GONE);
            }
        });
        // Once isVisible turns true, the dialog refreshes the profile screen and closes.
        getViewModel().isVisible.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                if (((Boolean) obj).booleanValue()) {
                    // Reset before dismissing, because LiveData hands its latest value to each new
                    // observer; if left true, a recreated dialog would close again at once.
                    SelectRoleFragment.this.getViewModel().isVisible.setValue(Boolean.FALSE);
                    FragmentManager fragmentManager = SelectRoleFragment.this.getParentFragmentManager();
                    Fragment profileFragment;
                    if (fragmentManager != null) {
                        // Only the parent fragment manager is searched, so a ProfileFragment held
                        // elsewhere is not refreshed.
                        profileFragment = fragmentManager.findFragmentByTag(ProfileFragment.TAG);
                    } else {
                        profileFragment = null;
                    }
                    if (profileFragment != null) {
                        ((ProfileFragment) profileFragment).refreshProfile();
                    }
                    SelectRoleFragment.this.dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with no parent and without attaching; the returned root becomes the dialog's
        // content.
        View view = inflater.inflate(R.layout.fragment_select_role, null, false);
        // i, and i2 below, hold the id being checked at each step, so the exception at the end
        // names exactly the view missing from the layout.
        int i = R.id.include;
        View findViewById = ViewBindings.findChildViewById(view, R.id.include);
        // Every nested check must pass before the binding is built; a missing view falls through
        // to a throw. For example, if rv_role is absent, i holds R.id.rv_role and the message
        // names that resource.
        if (findViewById != null) {
            int i2 = R.id.btn_back;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(findViewById, R.id.btn_back);
            if (imageView != null) {
                i2 = R.id.btn_save;
                TextView textView = (TextView) ViewBindings.findChildViewById(findViewById, R.id.btn_save);
                if (textView != null) {
                    i2 = R.id.text_actionbar_title;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(findViewById, R.id.text_actionbar_title);
                    if (textView2 != null) {
                        // The include's root ConstraintLayout fills both the root slot and the
                        // last layout slot of the included binding.
                        IncludeBinding includeViewBinding = new IncludeBinding((ConstraintLayout) findViewById, imageView, textView, textView2, (ConstraintLayout) findViewById);
                        i = R.id.nsv_role;
                        NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.nsv_role);
                        if (nestedScrollView != null) {
                            i = R.id.progressBar;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progressBar);
                            if (progressBar != null) {
                                i = R.id.rv_role;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.rv_role);
                                if (recyclerView != null) {
                                    ScrollableListBinding scrollableListViewBinding = new ScrollableListBinding((ConstraintLayout) view, includeViewBinding, nestedScrollView, progressBar, recyclerView);
                                    this.binding = scrollableListViewBinding;
                                    Intrinsics.checkNotNull(scrollableListViewBinding);
                                    Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.rvRole");
                                    // The adapter is created here on first use, while the context
                                    // is available.
                                    recyclerView.setAdapter(getAdapter());
                                    ScrollableListBinding scrollableListViewBinding2 = this.binding;
                                    Intrinsics.checkNotNull(scrollableListViewBinding2);
                                    ((ImageView) scrollableListViewBinding2.contentGroup.btnBack).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            // Back closes the dialog without saving anything.
                                            SelectRoleFragment.this.dismiss();
                                        }
                                    });
                                    ScrollableListBinding scrollableListViewBinding3 = this.binding;
                                    Intrinsics.checkNotNull(scrollableListViewBinding3);
                                    ((TextView) scrollableListViewBinding3.contentGroup.btnSave).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            Context context = SelectRoleFragment.this.requireContext();
                                            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                                            // Offline: a single-button error dialog is shown in
                                            // the activity's fragment manager and the handler
                                            // returns, so nothing is sent and the view model is
                                            // untouched.
                                            if (!NetworkUtils.isConnected(context)) {
                                                Fragment fragment = SelectRoleFragment.this;
                                                FragmentActivity requireActivity = fragment.requireActivity();
                                                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                                                FragmentManager supportFragmentManager = requireActivity.getSupportFragmentManager();
                                                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
                                                ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.connection_error_title), null);
                                                ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.general_connection_lost_message), null);
                                                ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), null);
                                                ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                                                Bundle arguments = new Bundle();
                                                arguments.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
                                                arguments.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
                                                arguments.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
                                                // With a null negative button the dialog offers only
                                                // OK.
                                                arguments.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
                                                arguments.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
                                                arguments.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
                                                dialogFragment.setArguments(arguments);
                                                dialogFragment.showDialog(supportFragmentManager);
                                                return;
                                            }
                                            SelectRoleFragment fragment2 = SelectRoleFragment.this;
                                            RoleViewModel viewModel = fragment2.getViewModel();
                                            // Only the first role with isChecked set is sent. A
                                            // null list, an empty list or a list with no checked
                                            // role makes the tap do nothing.
                                            List list = (List) viewModel.roles.getValue();
                                            Object role = null;
                                            if (list != null) {
                                                Iterator it = list.iterator();
                                                while (true) {
                                                    if (it.hasNext()) {
                                                        Object next = it.next();
                                                        Role role2 = (Role) next;
                                                        if (role2.isChecked) {
                                                            role = next;
                                                            break;
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }
                                                Role role3 = (Role) role;
                                                if (role3 != null) {
                                                    String str = role3.name;
                                                    if (str != null) {
                                                        // Picking the "other" entry sends the typed roleName
                                                        // instead of the entry's label. If the checked entry
                                                        // matches R.string.role_other and roleName is
                                                        // "Pilot", str becomes "Pilot" while role3.name
                                                        // keeps the list label.
                                                        if (Intrinsics.areEqual(str, viewModel.getAppContext().getString(R.string.role_other))) {
                                                            str = viewModel.roleName;
                                                        }
                                                        // The request pairs the value to store with the name
                                                        // of the list entry it came from.
                                                        EditProfile editProfile = new EditProfile(new EditRole(str, role3.name));
                                                        MelvofenCloudApiHelper cloudApiHelper = MelvofenCloudApiHelper.INSTANCE;
                                                        // The callback receives the view model and both
                                                        // names, the entry name and the value actually sent.
                                                        PostRolesCallback postRolesCallback = new PostRolesCallback(viewModel, role3.name, str);
                                                        Intrinsics.checkNotNullParameter(postRolesCallback, "callback");
                                                        // Without a session token no request is made and
                                                        // isEnabled is not set, so the progress bar does not
                                                        // appear.
                                                        String f = AccountHelper.INSTANCE.getSession().getToken();
                                                        if (f != null) {
                                                            // Progress is shown only once the request is sure to
                                                            // be sent.
                                                            viewModel.isEnabled.setValue(Boolean.TRUE);
                                                            // enqueue returns at once. The dialog stays open
                                                            // until isVisible becomes true or the user taps
                                                            // back.
                                                            cloudApiHelper.createApi(MelvofenCapture.getInstance(), f).editProfile(editProfile).enqueue(new ErrorParsingCallback(postRolesCallback));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    ScrollableListBinding scrollableListViewBinding4 = this.binding;
                                    Intrinsics.checkNotNull(scrollableListViewBinding4);
                                    ConstraintLayout constraintLayout = scrollableListViewBinding4.root;
                                    Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
                                    return constraintLayout;
                                }
                            }
                        }
                        // Reached when nsv_role, progressBar or rv_role is missing; i holds the id
                        // of the missing view.
                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
                    }
                }
            }
            // Reached when the include lacks btn_back, btn_save or text_actionbar_title; i2 holds
            // the missing id.
            throw new NullPointerException("Missing required view with ID: ".concat(findViewById.getResources().getResourceName(i2)));
        }
        // Reached when the include itself is missing, with i still R.id.include.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so the binding and cached views are dropped. After this,
        // updateSendButton and the role callbacks would throw at checkNotNull.
        this.binding = null;
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static manager when any instance is destroyed.
        fm = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean z = false;
        // Only tablet resources get a fixed window size and background; on other devices the
        // window keeps its themed layout.
        if (getResources().getBoolean(R.bool.isTablet)) {
            Resources resources = getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "resources");
            float f = resources.getDisplayMetrics().density;
            Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            // The pixel dimension is turned back into dp with this fragment's density, then into
            // pixels with the context's density, and truncated to int. With 900px and a density of
            // 3.0 on both sides: 900 / 3.0 = 300, and 300 × 3.0 = 900, so the size is unchanged
            // when the densities match.
            int dimension = (int) ((getResources().getDimension(R.dimen.direct_sharing_popup_width) / f) * requireContext.getResources().getDisplayMetrics().density);
            Context requireContext2 = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
            int dimension2 = (int) ((getResources().getDimension(R.dimen.direct_sharing_popup_height) / f) * requireContext2.getResources().getDisplayMetrics().density);
            // Each window call is skipped if the dialog or its window is not there.
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(dimension, dimension2);
                }
            }
            Dialog dialog2 = getDialog();
            if (dialog2 != null) {
                Window window2 = dialog2.getWindow();
                if (window2 != null) {
                    window2.setBackgroundDrawableResource(R.drawable.bg_light_top_popup);
                }
            }
        }
        // A non-empty cached list is reused instead of fetched again.
        RoleViewModel viewModel = getViewModel();
        Collection collection = (Collection) viewModel.roles.getValue();
        if (collection != null && !collection.isEmpty()) {
            z = true;
        }
        if (z) {
            // Every role is rebuilt with isChecked recomputed, so only names equal to
            // getPresetRole end up checked. For example, a preset "Nurse" over [Doctor, Nurse]
            // gives checks [false, true].
            ArrayList arrayList = new ArrayList();
            List<Role> roles = (List<Role>) viewModel.roles.getValue();
            if (roles != null) {
                ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(roles, 10));
                for (Role role : roles) {
                    results.add(Boolean.valueOf(arrayList.add(new Role(role.name, Intrinsics.areEqual(role.name, viewModel.getPresetRole())))));
                }
            }
            // Setting the new list triggers the roles observer, which redraws the adapter.
            viewModel.roles.setValue(arrayList);
        } else {
            // With no roles cached, the progress bar is shown and the roles are requested;
            // GetRolesCallback receives the view model.
            viewModel.isEnabled.setValue(Boolean.TRUE);
            MelvofenCloudApiHelper cloudApiHelper = MelvofenCloudApiHelper.INSTANCE;
            GetRolesCallback getRolesCallback = new GetRolesCallback(viewModel);
            String f2 = AccountHelper.INSTANCE.getSession().getToken();
            if (f2 != null) {
                cloudApiHelper.createApi(MelvofenCapture.getInstance(), f2).getUserRoles().enqueue(new ResponseParsingCallback(getRolesCallback));
            }
        }
        // Each resume copies the stored custom name into the adapter's currentRole.
        RoleListAdapter adapter = getAdapter();
        String str = getViewModel().roleName;
        Intrinsics.checkNotNullParameter(str, "customRole");
        adapter.currentRole = str;
    }

    /**
     * true paints the save button in the main color and enables it; false uses the disabled color
     * and disables it. It reads the binding, so it may only run while the view exists.
     */
    public final void updateSendButton(boolean z) {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        int a = ContextCompat.getColor(requireContext, R.color.main_melvofen_color);
        Context requireContext2 = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
        int a2 = ContextCompat.getColor(requireContext2, R.color.btn_share_disable_color);
        ScrollableListBinding scrollableListViewBinding = this.binding;
        Intrinsics.checkNotNull(scrollableListViewBinding);
        TextView textView = (TextView) scrollableListViewBinding.contentGroup.btnSave;
        if (z) {
            textView.setTextColor(a);
        } else {
            textView.setTextColor(a2);
        }
        // setEnabled is what blocks taps; the text color only mirrors that state.
        textView.setEnabled(z);
    }

    /**
     * The first call builds the adapter through AdapterFactory; later calls return that same
     * instance.
     */
    public final RoleListAdapter getAdapter() {
        return (RoleListAdapter) adapter.getValue();
    }

    /**
     * The first call creates or fetches the RoleViewModel; later calls return the same instance.
     */
    public final RoleViewModel getViewModel() {
        return (RoleViewModel) viewModel.getValue();
    }

    // Creates the role list adapter with the callbacks for picking a role and typing a custom one
    final class AdapterFactory extends Lambda implements Function0 {
        /**
         * The outer fragment is captured here so the callbacks can reach it as factory.fragment.
         */
        final SelectRoleFragment fragment = SelectRoleFragment.this;

        AdapterFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            Context context = fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            // Both callbacks keep this factory rather than the fragment, and they read
            // factory.fragment each time they run.
            RoleSelectedCallback roleSelectedCallback = new RoleSelectedCallback(this);
            OtherRoleCallback otherRoleCallback = new OtherRoleCallback(this);
            return new RoleListAdapter(context, roleSelectedCallback, otherRoleCallback);
        }
    }

    @Keep
    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one so
         * the outer class can create its single instance.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final FragmentManager getFm() {
            return fm;
        }

        public final String getTAG() {
            return TAG;
        }

        /**
         * Writes the static fm field shared by all instances.
         */
        public final void setFm(FragmentManager fragmentManager) {
            fm = fragmentManager;
        }

        /**
         * Stores fm, then shows the dialog under TAG. An existing
         * SelectRoleFragment under that tag is reused. Anything else under that tag is ignored and
         * a new dialog is created.
         */
        public final void start(FragmentManager fm) {
            Intrinsics.checkNotNullParameter(fm, "fm");
            setFm(fm);
            // The instanceof test also rejects null, so both an empty tag and a fragment of
            // another type lead to a new dialog.
            Fragment fragment = fm.findFragmentByTag(getTAG());
            if (!(fragment instanceof SelectRoleFragment)) {
                fragment = null;
            }
            SelectRoleFragment selectRoleFragment = (SelectRoleFragment) fragment;
            if (selectRoleFragment == null) {
                selectRoleFragment = new SelectRoleFragment();
                // Style 0 is DialogFragment.STYLE_NORMAL. The theme is applied only to a newly
                // created dialog.
                selectRoleFragment.setStyle(0, R.style.DialogWhenLargeTheme);
            }
            // The dialog is shown under TAG, so the lookup above finds it on the next call.
            selectRoleFragment.show(fm, getTAG());
        }
    }

}
