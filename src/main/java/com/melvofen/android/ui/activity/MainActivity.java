/*
 * Runs the main screen. A bottom tab bar with five tabs (library, robot, home, settings, profile)
 * swaps a toolbar fragment in one container and restyles the toolbar, while full-screen overlays
 * (role prompt, what's new, camera preview) go into a second container. The current tab lives in a
 * TabViewModel, so it outlives configuration changes, and setCurrentTab, showFragment and
 * updateToolbar all work from it. onCreate wires views, receivers, observers and one-time work;
 * onStart runs a throttled firmware check; onResume rebuilds the tab bar and registers for record
 * events, which onPause undoes. A record-state change opens the capture screen.
 */
package com.melvofen.android.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import kotlin.text.StringsKt;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.ViewModelStore;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.capture.ui.CaptureActivity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.role.PromptRoleFragment;
import com.melvofen.android.ui.tabbar.MelvofenTabBarView;
import com.melvofen.android.ui.tabbar.MelvofenTabBarItemType;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.MarkerManager;
import com.melvofen.android.utils.UserAgentInterceptor;
import com.melvofen.android.whats_new.WhatsNewFragment;

import app.login.AccountHelper;

import app.activity.BaseActivity;
import app.activity.DeviceListObserver;
import app.activity.HomeTabAltLambda;
import app.activity.HomeTabLambda;
import activity.LandscapeFragmentTask;
import app.activity.LibraryTabAction;
import app.activity.LibraryTabLambda;
import app.activity.OrientationListener;
import app.activity.ProfileTabAltLambda;
import app.activity.ProfileTabLambda;
import app.activity.RobotTabAltLambda;
import app.activity.RobotTabLambda;
import app.activity.SessionObserver;
import app.activity.SettingsTabAltLambda;
import app.activity.SettingsTabLambda;
import app.activity.TabViewModel;
import app.activity.UpdateCheckListener;

import app.api.callback.MelvofenCloudApiHelper;

import app.ui.base2.BaseToolbarFragment;

import app.devicestate.DeviceStateStore;

import app.home.HomeScreenFragment;

import kotlin.jvm.internal.Reflection;

import library.LibraryFragment;

import app.media.MediaMountReceiver;

import app.device.monitor.DeviceEventHandler;
import app.device.monitor.RobotListFragment;
import app.device.monitor.RobotViewModel;

import priteto.PriteToFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import androidx.core.view.ViewKt;

import app.role.ProfileFragment;

import app.data.CleanupUnusedSlidesTask;
import app.data.ProjectInfoCallback;
import app.data.ProjectListManager;
import app.data.ProjectRepository;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import kotlinx.coroutines.BuildersKt;

import app.settings2.MainSettingsFragment;

import retrofit2.Retrofit;

import app.firmware.UpdateApi;
import app.firmware.UpdateInfoCallback;
import app.firmware.FirmwareKeeper.UpdateChecker;
import app.firmware.FirmwareCatalog;
import app.firmware.DeviceInfoDeserializer;

import okhttp3.OkHttpClient;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import app.capture.whatsnew.WhatsNewPolicy;

import kotlin.Lazy;

public final class MainActivity extends BaseActivity implements DeviceEventHandler.RecordStateListener {
    /** System property naming a firmware catalog base URL that replaces the vendor's. */
    public static final String FIRMWARE_URL_PROPERTY = "com.melvofen.android.ui.activity.firmwareBaseUrl";

    /**
     * Static, so it survives activity recreation. The first onCreate in the process sets it, so
     * the cloud project fetch runs at most once per process.
     */
    public static boolean projectsLoaded;

    /**
     * Lazy TabViewModel built in the constructor. The store and factory are read only on the first
     * getViewModel call.
     */
    public final Lazy viewModel;
    /**
     * The last fragment given to showFragment, which compares against it so that a tab is not
     * replaced by itself.
     */
    public BaseToolbarFragment currentFragment;
    public OrientationEventListener orientationListener;
    /**
     * These view fields stay null until onCreate looks them up. updateToolbar and
     * setToolbarShadowVisible dereference them without checks, so they must not run earlier.
     */
    public MelvofenTabBarView tabBar;
    public ImageView tabBarShadow;
    public TextView titleTextView;
    public ImageView toolbarIcon;
    public ImageView toolbarShadow;
    public Toolbar toolbar;

    public MainActivity() {
        MainActivity mainActivity = this;
        DefaultViewModelFactoryGetter factoryGetter = new DefaultViewModelFactoryGetter(mainActivity);
        // ViewModelLazy touches neither the store getter nor the factory getter until getValue.
        // That lets it be built here, before the activity is attached and can hand out a
        // ViewModelStore.
        this.viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(TabViewModel.class), new ViewModelStoreGetter(mainActivity), factoryGetter);
    }

    /**
     * Records the tab in the view model, then shows that tab's fragment by ordinal: 0 library, 1
     * robot, 2 home, 3 settings, 4 profile. An existing fragment is found by its class-name tag,
     * the same tag showFragment gives it, so returning to a tab reuses the instance instead of
     * creating another. Any other ordinal shows nothing, and updateToolbar then throws
     * NoWhenBranchMatchedException.
     */
    public final void setCurrentTab(MelvofenTabBarItemType tabItem) {
        TabViewModel viewModel = getViewModel();
        viewModel.currentTab = tabItem;
        int ordinal = tabItem.ordinal();
        if (ordinal == 0) {
            androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager.findFragmentByTag(LibraryFragment.class.getName());
            if (fragment == null) {
                fragment = new LibraryFragment();
            }
            // The cast requires every tab fragment found under these tags to extend
            // BaseToolbarFragment.
            showFragment((BaseToolbarFragment) fragment, R.string.library);
        } else if (ordinal == 1) {
            androidx.fragment.app.FragmentManager supportFragmentManager2 = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager2.findFragmentByTag(RobotListFragment.class.getName());
            if (fragment == null) {
                fragment = new RobotListFragment();
            }
            showFragment((BaseToolbarFragment) fragment, R.string.robot);
        } else if (ordinal == 2) {
            androidx.fragment.app.FragmentManager supportFragmentManager3 = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager3.findFragmentByTag(HomeScreenFragment.class.getName());
            if (fragment == null) {
                fragment = new HomeScreenFragment();
            }
            showFragment((BaseToolbarFragment) fragment, R.string.home);
        } else if (ordinal == 3) {
            androidx.fragment.app.FragmentManager supportFragmentManager4 = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager4.findFragmentByTag(MainSettingsFragment.class.getName());
            if (fragment == null) {
                fragment = new MainSettingsFragment();
            }
            showFragment((BaseToolbarFragment) fragment, R.string.settings);
        } else if (ordinal == 4) {
            androidx.fragment.app.FragmentManager supportFragmentManager5 = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager5.findFragmentByTag(ProfileFragment.class.getName());
            if (fragment == null) {
                fragment = new ProfileFragment();
            }
            showFragment((BaseToolbarFragment) fragment, R.string.profile);
        }
        // Runs for every tab, including when showFragment skipped the transaction because that tab
        // was already showing.
        updateToolbar();
    }

    /**
     * Acts only in landscape (orientation 2) and only when MarkerManager reports the device ready
     * and not dirty. It then marks the view model initialized and launches LandscapeFragmentTask
     * on the main dispatcher in the activity's lifecycle scope, which cancels the task when the
     * activity is destroyed.
     */
    public final void startLandscapeTask() {
        Resources resources = getResources();
        if (resources.getConfiguration().orientation == 2) {
            MarkerManager markerManager = MarkerManager.INSTANCE;
            if (MarkerManager.isDeviceReady() && !MarkerManager.dirty) {
                getViewModel().initialized = true;
                androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
                LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, new LandscapeFragmentTask(supportFragmentManager, null));
            }
        }
    }

    /**
     * Returns null when logged out. Otherwise it returns the first character of the trimmed first
     * name followed by that of the trimmed last name, with case kept. For example, " ann " and
     * "Lee" give "aL", a blank first name with "Lee" gives "L", and two blank names give the empty
     * string.
     */
    public final String getProfileInitials() {
        String str;
        AccountHelper companion = AccountHelper.INSTANCE;
        AccountHelper instance = AccountHelper.INSTANCE;
        if (instance.isLoggedIn()) {
            str = "";
            if (StringsKt.trim((CharSequence) instance.getSession().getFirstName()).length() > 0) {
                str = "" + StringsKt.trim((CharSequence) instance.getSession().getFirstName()).charAt(0);
            }
            if (StringsKt.trim((CharSequence) instance.getSession().getLastName()).length() > 0) {
                str = str + StringsKt.trim((CharSequence) instance.getSession().getLastName()).charAt(0);
            }
        } else {
            str = null;
        }
        return str;
    }

    /**
     * The Robot tab gets its own background and a white title; every other tab gets light grey.
     * Visibility GONE hides the icon only on Home; VISIBLE shows it. Needs the views looked up in
     * onCreate.
     */
    public final void updateToolbar() {
        int iconRes = 0;
        MelvofenTabBarItemType tabItem = getViewModel().currentTab;
        Toolbar toolbar = this.toolbar;
        int backgroundColor = tabItem == MelvofenTabBarItemType.ITEM_ROBOT ? R.color.robot_top_background : R.color.color_light_grey;
        toolbar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, backgroundColor));
        TextView textView = this.titleTextView;
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this, tabItem == MelvofenTabBarItemType.ITEM_ROBOT ? android.R.color.white : R.color.secondary_melvofen_dark_color));
        ImageView imageView = this.toolbarIcon;
        imageView.setVisibility(tabItem != MelvofenTabBarItemType.ITEM_HOME ? View.VISIBLE : View.GONE);
        ImageView imageView2 = this.toolbarIcon;
        // Same ordinal mapping as setCurrentTab; an ordinal outside 0 to 4 throws.
        int ordinal = tabItem.ordinal();
        if (ordinal == 0) {
            iconRes = R.drawable.ic_toolbar_library;
        } else if (ordinal == 1) {
            iconRes = R.drawable.ic_toolbar_robot;
        } else if (ordinal == 2) {
            // The home tab shows no toolbar icon
        } else if (ordinal == 3) {
            iconRes = R.drawable.ic_toolbar_settings;
        } else if (ordinal == 4) {
            iconRes = R.drawable.ic_toolbar_profile;
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        // For Home, iconRes is still 0, so the icon gets no drawable; the step above has already
        // made it GONE.
        imageView2.setImageResource(iconRes);
    }

    /**
     * Adds a fresh PriteToFragment under its class name to the full-screen container, with
     * capture mode off.
     */
    public final void showCameraPreview() {
        androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        PriteToFragment.Companion companion = PriteToFragment.Companion;
        Fragment fragment = new PriteToFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_CAPTURE_MODE", false);
        fragment.setArguments(bundle);
        // replace removes whatever sits in the full-screen container, such as a role prompt or
        // what's new overlay, before adding the preview.
        transaction.replace(R.id.container_full_screen, fragment, PriteToFragment.class.getName());
        transaction.commit();
    }

    /**
     * Replaces the main container's content with the given fragment and sets the action bar title.
     * The fragment is tagged with its class name so that setCurrentTab can find it again. Nothing
     * happens while the activity is finishing or when the same fragment is already current, so a
     * repeated tap on a tab adds no transaction. commit is asynchronous, so currentFragment
     * changes before the fragment is actually attached.
     */
    public final void showFragment(BaseToolbarFragment baseToolbarFragment, int titleRes) {
        if (!isFinishing() && !Objects.equals(baseToolbarFragment, this.currentFragment)) {
            androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.container, baseToolbarFragment, baseToolbarFragment.getClass().getName());
            transaction.commit();
            this.currentFragment = baseToolbarFragment;
            ActionBar supportActionBar = getSupportActionBar();
            // getSupportActionBar returns null until an action bar has been set up; the title is
            // skipped in that case.
            if (supportActionBar != null) {
                supportActionBar.setTitle(titleRes);
            }
        }
    }

    public final void setTabBarShadowVisible(boolean visible) {
        ImageView imageView = this.tabBarShadow;
        if (imageView != null) {
            // setVisible maps true to VISIBLE and false to GONE, the same as
            // setToolbarShadowVisible below.
            ViewKt.setVisible(imageView, visible);
        }
    }

    public final void setToolbarShadowVisible(boolean visible) {
        ImageView imageView = this.toolbarShadow;
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets up the screen in a fixed order. Analytics, slide cleanup and the media receiver come
     * first. Then the layout and view lookups, the initial tab (fresh start only), the shared
     * RobotViewModel, the observers, the role prompt, the once-per-process cloud fetch and the
     * Play update check.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Application application = getApplication();
        Class[] clsArr = {Analytics.class, Crashes.class};
        AppCenter.start(application, "<APP_CENTER_SECRET>", clsArr);
        ProjectRepository projectRepository = ProjectRepository.INSTANCE;
        // Hands CleanupUnusedSlidesTask to the repository's executor instead of running it inline
        // in onCreate.
        ProjectRepository.executor.execute(CleanupUnusedSlidesTask.instance);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
        // Media broadcasts carry a file: URI as their data. An IntentFilter that names no scheme
        // matches no intent with data, so without this line the receiver would get none of these
        // actions.
        intentFilter.addDataScheme("file");
        // The receiver is one shared instance; onDestroy unregisters it and empties its listener
        // list.
        registerReceiver(MediaMountReceiver.instance, intentFilter);
        // The view lookups below need this layout set first; before it, findViewById returns null
        // and the casts would store nulls.
        setContentView(R.layout.activity_main);
        View findViewById = findViewById(R.id.bottom_navigation);
        this.tabBar = (MelvofenTabBarView) findViewById;
        View findViewById2 = findViewById(R.id.toolbar_shadow);
        this.toolbarShadow = (ImageView) findViewById2;
        View findViewById3 = findViewById(R.id.toolbar_actionbar);
        this.toolbar = (Toolbar) findViewById3;
        View findViewById4 = findViewById(R.id.text_actionbar_title);
        this.titleTextView = (TextView) findViewById4;
        this.tabBarShadow = (ImageView) findViewById(R.id.tabbar_shadow);
        View findViewById5 = findViewById(R.id.icon_toolbar);
        this.toolbarIcon = (ImageView) findViewById5;
        registered = true;
        setupToolbar();
        // Only on a fresh start: after recreation the FragmentManager restores the shown fragment.
        // After a configuration change the view model also keeps currentTab. EXTRA_START_ITEM
        // defaults to 0 (library), and a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        if (bundle == null) {
            setCurrentTab(MelvofenTabBarItemType.values()[getIntent().getIntExtra("EXTRA_START_ITEM", 0)]);
        }
        // Get or create the robot view model in this activity's view model store
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
        String canonicalName = RobotViewModel.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // An instance already stored under the key is reused. A new one replaces any earlier
        // entry, which is then cleared.
        // The result is not kept. This only ensures a RobotViewModel sits in the activity's
        // store before fragments ask for it.
        new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory).get(RobotViewModel.class);
        // Enabled in onResume and disabled in onPause.
        this.orientationListener = new OrientationListener(this, this);
        DeviceStateStore deviceStateStore = DeviceStateStore.getInstance();
        // Both observers are bound to this activity's lifecycle. LiveData delivers to them only
        // while the activity is at least started, and removes them when it is destroyed.
        DeviceStateStore.getInstance().state.observe(this, new SessionObserver(this));
        DeviceStateStore.getInstance().markers.observe(this, new DeviceListObserver(this));
        AccountHelper accountCompanion = AccountHelper.INSTANCE;
        AccountHelper instance = AccountHelper.INSTANCE;
        UserDbEntity user = instance.getSession().user;
        boolean isLoggedIn = instance.isLoggedIn();
        // The prompt applies when the user is logged in and has either no user record or no role
        // preset. It is further gated by PromptRoleFragment's shown flag and by the
        // open_role_other_again preference, which defaults to true when unset.
        if (isLoggedIn && (user != null ? user.getRolePreset() : null) == null) {
            PromptRoleFragment.Companion promptRoleCompanion = PromptRoleFragment.Companion;
            if (!promptRoleCompanion.isShowed()) {
                TabViewModel tabViewModel = getViewModel();
                Context applicationContext = MelvofenCapture.getInstance().getApplicationContext();
                if (tabViewModel.prefs.getBoolean(applicationContext.getString(R.string.open_role_other_again), true)) {
                    androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
                    PromptRoleFragment fragment = (PromptRoleFragment) supportFragmentManager.findFragmentByTag(promptRoleCompanion.getTAG());
                    // A prompt already held by the manager under its tag is reused rather than a
                    // second instance being created.
                    PromptRoleFragment promptRoleFragment = fragment == null ? promptRoleCompanion.newInstance() : fragment;
                    androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.replace(R.id.container_full_screen, promptRoleFragment, promptRoleCompanion.getTAG());
                    transaction.commit();
                }
            }
        }
        if (!projectsLoaded) {
            // The flag is set before the fetch is started, so later onCreate calls in the same
            // process never send it again, whatever the outcome.
            projectsLoaded = true;
            ProjectListManager projectListManager = ProjectRepository.dataKeeper;
            androidx.lifecycle.MutableLiveData<List<ProjectDbEntity>> liveProjects = projectListManager.liveProjects;
            List<String> list = null;
            List<ProjectDbEntity> projects = liveProjects.getValue();
            if (projects != null) {
                List<ProjectDbEntity> arrayList = new ArrayList<>();
                for (ProjectDbEntity projectDbEntity : projects) {
                    // Keeps every project except those with a presentation but no video. For
                    // example, video only, video with presentation, and neither are all kept;
                    // presentation only is dropped.
                    if (!(projectDbEntity.getVideoDbEntity() == null && projectDbEntity.getPresentationDbEntity() != null)) {
                        arrayList.add(projectDbEntity);
                    }
                }
                list = new ArrayList<>();
                for (ProjectDbEntity projectDbEntity2 : arrayList) {
                    String remoteId = projectDbEntity2.getRemoteId();
                    if (remoteId != null) {
                        list.add(remoteId);
                    }
                }
            }
            // Remote ids are comma-joined, e.g. "a1" and "b2" give "a1,b2". Projects without a
            // remote id are left out. An empty list is sent when the live list has no value yet (the id list is non-null).
            MelvofenCloudApiHelper.INSTANCE.fetchCloudProjects(list != null ? TextUtils.join(",", list) : "", new ProjectInfoCallback(liveProjects));
        }
        showDectDialogIfNeeded();
        // Play Core delivers AppUpdateInfo asynchronously. UpdateCheckListener runs on the main
        // thread with the version code last saved for the update popup, or -1 when none was saved.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();
        TabViewModel viewModel3 = getViewModel();
        int lastVersionCode = viewModel3.prefs.getInt(getString(R.string.last_saved_version_code_for_update_popup), -1);
        UpdateCheckListener updateCheckListener = new UpdateCheckListener(this, lastVersionCode);
        appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateCheckListener);
    }

    @Override
    public void onDestroy() {
        Logger.log(3, "MainActivity", "onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Any throwable here is logged, and the finally block still calls
        // super.onDestroy.
        try {
            MediaMountReceiver mediaMountReceiver = MediaMountReceiver.instance;
            unregisterReceiver(mediaMountReceiver);
            // The listener list is static, so this empties it for the whole process, not just for
            // this activity.
            MediaMountReceiver.listeners.clear();
        } catch (Throwable th) {
            Logger.log(3, "MainActivity", "onDestroy " + th.getClass().getSimpleName() + ": " + th.getMessage());
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below, and any later ones, return the new intent
        // rather than the one that first started the activity.
        setIntent(intent);
        // -1 means no tab was requested. The extra is removed once used, so a later read of the
        // same intent does not switch tabs again. For example, an extra of 3 shows the settings
        // tab.
        int intExtra = getIntent().getIntExtra("EXTRA_START_ITEM", -1);
        if (intExtra >= 0) {
            getIntent().removeExtra("EXTRA_START_ITEM");
            setCurrentTab(MelvofenTabBarItemType.values()[intExtra]);
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume: while paused, the activity gets no record-state callbacks and no
        // orientation events.
        DeviceEventHandler deviceEventHandler = DeviceEventHandler.INSTANCE;
        deviceEventHandler.removeRecordListener(this);
        deviceEventHandler.onPause();
        OrientationEventListener orientationEventListener = this.orientationListener;
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        OrientationEventListener orientationEventListener = this.orientationListener;
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
        DeviceEventHandler.INSTANCE.addRecordListener(this);
        // The tab bar is rebuilt on every resume, so its items and child views are cleared first;
        // otherwise a second resume would add a second set of five tabs. Rebuilding also refreshes
        // the profile initials after a login or logout.
        MelvofenTabBarView melvofenTabBarView = this.tabBar;
        if (melvofenTabBarView.getItems().size() > 0) {
            melvofenTabBarView.getItems().clear();
            melvofenTabBarView.removeAllViews();
        }
        Resources resources = getResources();
        // Tabs are added in reverse order in landscape
        if (resources.getConfiguration().orientation == 1) {
            // In portrait the bar position equals the ordinal, starting with library at position
            // 0.
            this.tabBar.addItem(R.string.library, R.drawable.tab_icon_library, null, new LibraryTabAction(this));
            this.tabBar.addItem(R.string.robot, R.drawable.tab_icon_robot, null, new RobotTabLambda(this));
            this.tabBar.addItem(R.string.home, R.drawable.tab_icon_home, null, new HomeTabLambda(this));
            this.tabBar.addItem(R.string.settings, R.drawable.tab_icon_settings, null, new SettingsTabLambda(this));
            this.tabBar.addItem(R.string.profile, R.drawable.tab_icon_profile, getProfileInitials(), new ProfileTabLambda(this));
        } else {
            this.tabBar.addItem(R.string.profile, R.drawable.tab_icon_profile, getProfileInitials(), new ProfileTabAltLambda(this));
            this.tabBar.addItem(R.string.settings, R.drawable.tab_icon_settings, null, new SettingsTabAltLambda(this));
            this.tabBar.addItem(R.string.home, R.drawable.tab_icon_home, null, new HomeTabAltLambda(this));
            this.tabBar.addItem(R.string.robot, R.drawable.tab_icon_robot, null, new RobotTabAltLambda(this));
            this.tabBar.addItem(R.string.library, R.drawable.tab_icon_library, null, new LibraryTabLambda(this));
        }
        updateToolbar();
        // Passes the ordinal, not the bar position. The two differ in landscape: for example,
        // robot (ordinal 1) sits at position 3 of 0 to 4.
        this.tabBar.setItemActiveAccountingOrientation(getViewModel().currentTab.ordinal());
        AccountHelper companion = AccountHelper.INSTANCE;
        // Logged-in users only. An instance found by tag is reused, and replace drops any other
        // overlay already in the full-screen container.
        if (AccountHelper.INSTANCE.isLoggedIn()) {
            WhatsNewPolicy whatsNewPolicy = WhatsNewPolicy.instance;
            if (WhatsNewPolicy.shouldShowWhatsNew()) {
                androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
                WhatsNewFragment.Companion companion2 = WhatsNewFragment.companion;
                WhatsNewFragment fragment = (WhatsNewFragment) supportFragmentManager.findFragmentByTag(companion2.getTAG());
                WhatsNewFragment whatsNewFragment = fragment == null ? companion2.newInstance() : fragment;
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.container_full_screen, whatsNewFragment, companion2.getTAG());
                transaction.commit();
            }
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs after the fragments have resumed, so the device handler's resume work happens once
        // they are active.
        DeviceEventHandler.INSTANCE.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        UpdateChecker checkerCompanion = UpdateChecker.instance;
        UpdateChecker updateChecker = UpdateChecker.instance;
        // timedelta is the time left until the next allowed check, and a negative value means one
        // is due. For example, nextCheckTime 5000 with elapsedRealtime 4000 logs 1000, and the
        // check is skipped.
        Logger.log(3, "j",
                "checkForUpdates, currentlyChecking = " + UpdateChecker.checkInProgress + ", timedelta = "
                + (UpdateChecker.nextCheckTime - SystemClock.elapsedRealtime()));
        Context applicationContext = getApplicationContext();
        // Ask the firmware server for updates unless a check is running or the next check is not due yet
        if (!UpdateChecker.checkInProgress && SystemClock.elapsedRealtime() >= UpdateChecker.nextCheckTime) {
            // Set before the request is built, so another onStart while this check is pending
            // skips it.
            UpdateChecker.checkInProgress = true;
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Every request carries the user-agent interceptor's header, and full request and
            // response bodies are logged.
            clientBuilder.addInterceptor(new UserAgentInterceptor(null, true));
            okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            okhttp3.logging.HttpLoggingInterceptor.Level level = okhttp3.logging.HttpLoggingInterceptor.Level.BODY;
            loggingInterceptor.level(level);
            clientBuilder.addInterceptor(loggingInterceptor);
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            // FirmwareCatalog responses are parsed by DeviceInfoDeserializer instead of Gson's
            // default reflection.
            gsonBuilder.registerTypeAdapter(FirmwareCatalog.class, new DeviceInfoDeserializer());
            com.google.gson.Gson gson = gsonBuilder.create();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // A set system property replaces the default base URL. Retrofit rejects a base URL
            // whose path does not end in '/' by throwing IllegalArgumentException, so the property
            // value must end with one.
            retrofitBuilder.baseUrl(System.getProperty(FIRMWARE_URL_PROPERTY, Objects.equals("prod", "prod") ? "https://vendor.example/firmware/api3/" : "https://vendor.example/firmware/test/api3/"));
            retrofit2.converter.gson.GsonConverterFactory converterFactory = retrofit2.converter.gson.GsonConverterFactory.create(gson);
            retrofitBuilder.addConverterFactory(converterFactory);
            retrofitBuilder.client(clientBuilder.build());
            // enqueue sends the request asynchronously and returns at once. UpdateInfoCallback is
            // given the application context, not this activity.
            Object api = retrofitBuilder.build().create(UpdateApi.class);
            ((UpdateApi) api).fetchUpdateInfo().enqueue(new UpdateInfoCallback(applicationContext));
        }
    }

    /**
     * Any record-state change, whatever the flag, starts CaptureActivity and asks it to begin
     * capturing. The listener is registered only between onResume and onPause.
     */
    @Override
    public void onRecordStateChanged(boolean z) {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("startCapturing", true);
        startActivity(intent);
    }

    /**
     * The first call creates the TabViewModel in this activity's store, or returns the one
     * retained across a configuration change; later calls return the cached instance.
     */
    public final TabViewModel getViewModel() {
        return (TabViewModel) this.viewModel.getValue();
    }
}
