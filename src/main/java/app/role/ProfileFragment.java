/*
 * Profile screen that shows the signed-in user's name, initials, team, email, account type, role
 * and MelreMex switch, or an empty layout when logged out. onCreateView inflates the binding and
 * wires the logout, account web, authorize, role and switch controls. onActivityCreated hands the
 * RoleViewModel to the binding, and onResume refreshes every field from the account session and
 * the view model. The view model is created lazily in this fragment's own ViewModelStore through
 * the two nested provider functions. The binding field is set in onCreateView, so refreshProfile
 * and onActivityCreated must run after it.
 */
package app.role;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.login.AccountHelper;
import app.dialog2.ConfirmDialogFragment;
import app.dialog2.MessageDialogFragment;
import melremex.MelreMexSettings;
import app.ui.base2.BaseToolbarFragment;
import app.databinding.ProfileBinding;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.role.SelectRoleFragment;
import com.melvofen.android.ui.activity.MainActivity;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

/**
 * Additional fragment for show information about current user.
 * Will give ability to logout.
 */
public final class ProfileFragment extends BaseToolbarFragment {
    /**
     * Fully qualified class name, usable as a fragment tag.
     */
    public static final String TAG = ProfileFragment.class.getName();

    public ProfileBinding viewDataBinding;

    /**
     * No factory producer is passed. RoleViewModel is built by the default factory on the first
     * getViewModel call and lives as long as this fragment's store.
     */
    public final Lazy RoleViewModel$viewModel$inlined = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(RoleViewModel.class),
            new ViewModelStoreProvider(new FragmentProvider(this)), null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned root.
        ViewDataBinding inflate = DataBindingUtil.inflate(getLayoutInflater(), (int) R.layout.profile_fragment, container, false);
        this.viewDataBinding = (ProfileBinding) inflate;
        // Tying the binding to the view lifecycle stops its LiveData observation when the view is
        // destroyed while the fragment lives on.
        this.viewDataBinding.setLifecycleOwner(getViewLifecycleOwner());
        this.viewDataBinding.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileFragment fragment = ProfileFragment.this;
                String string = fragment.getString(R.string.dialog_message_logout);
                String string2 = fragment.getString(R.string.dialog_title_logout);
                MessageDialogFragment dialogFragment = new MessageDialogFragment();
                Bundle args = new Bundle();
                args.putString(MessageDialogFragment.KEY_MESSAGE, string);
                args.putString(MessageDialogFragment.KEY_TITLE, string2);
                dialogFragment.setArguments(args);
                // The confirm listener is a plain field on the dialog, so it does not travel in
                // the arguments bundle.
                dialogFragment.yesListener = new LogoutDialogClickListener(fragment);
                // The simple class name is the tag, matching the lookup for a restored dialog
                // below.
                String name = MessageDialogFragment.class.getSimpleName();
                fragment.getBaseActivity().showDialogSafely(dialogFragment, name);
            }
        });
        // A logout dialog restored after a configuration change has lost its listener; it gets it
        // again here, before the restored dialog builds its buttons.
        Fragment restoredDialog = requireActivity().getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getSimpleName());
        // instanceof is false for null, so nothing happens when no dialog was restored.
        if (restoredDialog instanceof MessageDialogFragment) {
            ((MessageDialogFragment) restoredDialog).yesListener = new LogoutDialogClickListener(this);
        }
        this.viewDataBinding.viewAccountWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Fragment fragment = ProfileFragment.this;
                try {
                    Intent launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse("https://cloud.example"));
                    launchBrowser.setFlags(268435456);
                    fragment.requireContext().startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(fragment.requireContext(), R.string.no_browser_found, 0).show();
                }
                fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        this.viewDataBinding.authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Fragment fragment = ProfileFragment.this;
                Context context = fragment.requireActivity();
                // The introduction screen opens over this one, and this activity is not finished.
                context.startActivity(new Intent(context, IntroductionActivity.class));
            }
        });
        // One shared listener instance serves the switch; it only touches MelreMexSettings.
        this.viewDataBinding.autoLogoutCheck.setOnCheckedChangeListener(MelreMexListener.instance);
        this.viewDataBinding.viewRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A null active network, or one that is not connected, counts as offline.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) ProfileFragment.this.requireContext()
                        .getSystemService("connectivity")).getActiveNetworkInfo();
                if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
                    FragmentActivity requireActivity = ProfileFragment.this.requireActivity();
                    FragmentManager childFragmentManager = requireActivity.getSupportFragmentManager();
                    ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.connection_error_title), (String) null);
                    ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.general_connection_lost_message), (String) null);
                    ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), (String) null);
                    ConfirmDialogFragment instance = new ConfirmDialogFragment();
                    Bundle bundle = new Bundle();
                    // Only an OK button is offered: the negative button is null, and the user can
                    // cancel the dialog.
                    bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
                    bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
                    bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
                    instance.setArguments(bundle);
                    instance.showDialog(childFragmentManager);
                    // Returning here keeps the role picker from opening while offline.
                    return;
                }
                FragmentActivity requireActivity2 = ProfileFragment.this.requireActivity();
                FragmentManager fragmentManager = requireActivity2.getSupportFragmentManager();
                // Online: the role picker starts in the activity's fragment manager.
                SelectRoleFragment.companion.start(fragmentManager);
            }
        });
        View root = this.viewDataBinding.getRoot();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model becomes the binding's profile variable only once the activity exists.
        this.viewDataBinding.setProfile(getViewModel());
    }

    public final void refreshProfile() {
        AccountHelper instance = AccountHelper.INSTANCE;
        View layoutProfile = this.viewDataBinding.layoutProfile;
        // Exactly one of the two layouts shows.
        layoutProfile.setVisibility(instance.isLoggedIn() ? View.VISIBLE : View.GONE);
        View layoutProfileEmpty = this.viewDataBinding.layoutProfileEmpty;
        layoutProfileEmpty.setVisibility(!instance.isLoggedIn() ? View.VISIBLE : View.GONE);
        TextView textInitials = this.viewDataBinding.textInitials;
        String initials = "";
        // Initials come from the first character of each trimmed name. Example: first " Ada" and
        // last "Lovelace" give "AL". An empty first name with last "Lovelace" gives "L", and two
        // blank names give an empty string.
        if (StringsKt.trim((CharSequence) instance.getSession().getFirstName()).length() > 0) {
            initials = new StringBuilder().append("")
                    .append(StringsKt.trim((CharSequence) instance.getSession().getFirstName()).charAt(0)).toString();
        }
        textInitials.setText(StringsKt.trim((CharSequence) instance.getSession().getLastName()).length() > 0
                ? new StringBuilder().append(initials)
                        .append(StringsKt.trim((CharSequence) instance.getSession().getLastName()).charAt(0)).toString()
                : initials);
        TextView textName = this.viewDataBinding.nameText;
        // The full name joins the untrimmed parts with one space, so two empty names show a single
        // space.
        textName.setText(instance.getSession().getFirstName() + " " + instance.getSession().getLastName());
        TextView textTeam = this.viewDataBinding.teamText;
        textTeam.setText(getViewModel().getTeamName());
        TextView textTeam2 = this.viewDataBinding.teamText;
        String teamName = getViewModel().getTeamName();
        boolean z = false;
        // The team line hides when the team name is null or empty, even though its text was set
        // just above.
        if (!(teamName == null || teamName.length() == 0)) {
            z = true;
        }
        textTeam2.setVisibility(z ? View.VISIBLE : View.GONE);
        TextView textEmail = this.viewDataBinding.textEmail;
        textEmail.setText(instance.getSession().getEmail());
        TextView textAccountTypeValue = this.viewDataBinding.textAccountTypeValue;
        UserDbEntity userDbEntity = instance.getSession().user;
        // With no cached user entity, the account type text is set to null.
        textAccountTypeValue.setText(userDbEntity != null ? userDbEntity.getServiceLevelName() : null);
        SwitchCompat switchMelreMex = this.viewDataBinding.autoLogoutCheck;

        Boolean bool = MelreMexSettings.melreMexEnabled;
        // A null setting shows the switch as off.
        switchMelreMex.setChecked(bool != null ? bool.booleanValue() : false);
        TextView textRoleValue = this.viewDataBinding.textRoleValue;
        RoleViewModel roleViewModel = getViewModel();
        // Shows the preset role unless it equals the localized role_other string; in that case the
        // custom role text is shown.
        textRoleValue.setText(!Intrinsics.areEqual(roleViewModel.getPresetRole(), roleViewModel.getAppContext().getString(R.string.role_other)) ? roleViewModel.getPresetRole() : roleViewModel.getCustomRole());
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle((int) R.string.profile);
        setHomeButtonsEnabled(false);
        // Refreshing on every resume shows changes made on the login or role screens opened from
        // here.
        refreshProfile();
        FragmentActivity requireActivity = requireActivity();
        // Only a MainActivity host gets its toolbar shadow shown; other hosts are left alone.
        // onPause turns the shadow off again.
        MainActivity mainActivity = (MainActivity) (!(requireActivity instanceof MainActivity) ? null : requireActivity);
        if (mainActivity != null) {
            mainActivity.setToolbarShadowVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity requireActivity = requireActivity();
        MainActivity mainActivity = (MainActivity) (!(requireActivity instanceof MainActivity) ? null : requireActivity);
        if (mainActivity != null) {
            mainActivity.setToolbarShadowVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final RoleViewModel getViewModel() {
        return (RoleViewModel) this.RoleViewModel$viewModel$inlined.getValue();
    }

    public static final class MelreMexListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Single shared instance; the listener keeps no state of its own.
         */
        public static final MelreMexListener instance = new MelreMexListener();

        MelreMexListener() {
            super();
        }

        /**
         * setChecked in refreshProfile also lands here when it changes the switch. It passes the
         * stored value, so the equality check below skips the write.
         */
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes only on a real change. The value is kept in memory and under "melreMex" in
            // preferences. apply() saves asynchronously.
            if (!Intrinsics.areEqual(MelreMexSettings.melreMexEnabled, Boolean.valueOf(isChecked))) {
                MelreMexSettings.melreMexEnabled = Boolean.valueOf(isChecked);
                SharedPreferences preferences = MelreMexSettings.sharedPreferences;
                preferences.edit().putBoolean("melreMex", isChecked).apply();
            }
        }
    }

    @Override
    public void onViewDestroyed() {
    }

    public ProfileFragment() {
    }

    /**
     * Zero-argument function that returns the ViewModelStore of whatever owner its producer gives.
     * The producer is asked again on each call.
     */
    public static final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 $ownerProducer;

        public ViewModelStoreProvider(Function0 function0) {
            super(0);
            this.$ownerProducer = function0;
        }

        @Override
        public ViewModelStore invoke() {
            // The producer must return a ViewModelStoreOwner, as FragmentProvider does with its
            // fragment, or the cast fails.
            return ((ViewModelStoreOwner) this.$ownerProducer.invoke()).getViewModelStore();
        }
    }

    /**
     * Zero-argument function that always returns the fragment it was built with.
     */
    public static final class FragmentProvider extends Lambda<Fragment> implements Function0<Fragment> {
        public final Fragment $this_viewModels;

        public FragmentProvider(Fragment fragment) {
            super(0);
            this.$this_viewModels = fragment;
        }

        @Override
        public Fragment invoke() {
            return this.$this_viewModels;
        }
    }
}
