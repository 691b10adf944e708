/*
 * Sets up the app-wide objects at startup in every process except one whose name contains
 * ConnectedActivityProcess. These are the region and audio managers, the project database session,
 * crash and error reporting, the time source and its background job, and device connection and
 * event wiring. onCreate publishes the application through the static instance and application
 * fields and fills the checked properties. The getters throw Kotlin's uninitialized-property
 * exception if they are read before that, or in a process where setup was skipped.
 */
package com.melvofen.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvofen.android.capture.mc.TimeProviderService;
import com.melvofen.android.db.greendao.DaoMaster;
import com.melvofen.android.db.greendao.DaoSession;
import com.melvofen.android.utils.Logger;

import kotlin.jvm.internal.Intrinsics;


import reporting.ErrorReporter;
import reporting.ReportSettings;
import reporting.ReporterClient;
import reporting.UserContext;

import kotlin.text.StringsKt;

import app.capture3.TimeSource;
import app.capture3.TrueTimeSource;

import app.data.ProjectListManager;
import app.data.ProjectRepository;

import app.audio.AudioConfigManager;
import app.device.monitor.DeviceEventHandler;
import app.devicestate.DeviceStateStore;
import app.login.AccountHelper;
import device.broadcast.BroadcastRelay;
import device.transport.ConnectManager;
import androidx.core.app.JobIntentService;
import base.BaseApplication;


public final class MelvofenCapture extends BaseApplication {
    /**
     * Posts work to the main thread's looper. It is created at class load, independent of
     * onCreate.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final MelvofenCapture placeholder = null;
    /**
     * Set only when onCreate runs its setup, and null otherwise, so getInstance and getAppContext
     * throw there.
     */
    public static MelvofenCapture instance;
    /** The same object as instance, under the name Kotlin callers use. */
    public static MelvofenCapture application;
    public boolean enabled;
    public AudioConfigManager audioConfigManager;
    public DectRegionController dectRegionManager;
    public TimeSource timeProvider;

    /**
     * Each callback only checks that its arguments are non-null, throwing NullPointerException
     * otherwise, and does nothing else.
     */
    public static class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(outState, "outState");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
        }
    }

    /**
     * Returns the source assigned late in onCreate. Reading it earlier, or in a process that
     * skipped setup, throws instead of returning null.
     */
    public final TimeSource getTimeProvider() {
        TimeSource timeSource = this.timeProvider;
        if (timeSource != null) {
            return timeSource;
        }
        Intrinsics.throwUninitializedPropertyAccessException("timeProvider");
        throw null;
    }

    public final DectRegionController getDectRegionManager() {
        DectRegionController dectRegionController = this.dectRegionManager;
        if (dectRegionController != null) {
            return dectRegionController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dectRegionManager");
        throw null;
    }

    public final AudioConfigManager getAudioConfigManager() {
        AudioConfigManager audioConfigManager = this.audioConfigManager;
        if (audioConfigManager != null) {
            return audioConfigManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("audioConfigManager");
        throw null;
    }

    /**
     * Reads instance but reports the missing property as "application", the alias field set
     * alongside it.
     */
    public static final MelvofenCapture getInstance() {
        MelvofenCapture melvofenCapture = instance;
        if (melvofenCapture != null) {
            return melvofenCapture;
        }
        Intrinsics.throwUninitializedPropertyAccessException("application");
        throw null;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    @Override
    public void onCreate() {
        Logger.log(3, "MelvofenCapture", "onCreate()");
        super.onCreate();
        String processName = Application.getProcessName();
        Intrinsics.checkNotNullExpressionValue(processName, "getProcessName()");
        // This is a case-sensitive substring test on the process name. A matching process gets
        // none of the setup below, so every checked getter throws there.
        if (!StringsKt.contains(processName, "ConnectedActivityProcess", false)) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // Published before the managers are constructed, so anything they call during
            // construction can already reach these fields.
            instance = this;
            application = this;
            this.dectRegionManager = new DectRegionController(this);
            this.audioConfigManager = new AudioConfigManager(this);
            ProjectRepository repository = ProjectRepository.INSTANCE;
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
            // The context is stored, read back and null-checked. It must be set before the
            // database helper is built from it.
            ProjectRepository.applicationContext = applicationContext;
            Context context = ProjectRepository.applicationContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                throw null;
            }
            // A failure to open the writable database throws out of onCreate and stops the rest of
            // startup.
            SQLiteDatabase writableDatabase = new ProjectRepository.DatabaseHelper(context).getWritableDatabase();
            DaoSession session = new DaoMaster(writableDatabase).newSession();
            Intrinsics.checkNotNullExpressionValue(session, "daoMaster.newSession()");
            ProjectRepository.daoSession = session;
            ProjectRepository.dataKeeper = new ProjectListManager();
            Intrinsics.checkNotNullExpressionValue(FirebaseAnalytics.getInstance(this), "FirebaseAnalytics.getInstance(this)");
            // Both operands are constant strings that differ, so this branch always runs: crash
            // collection is enabled and the Build Type key is set to prod.
            if (!Intrinsics.areEqual("debug", "prod")) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                FirebaseCrashlytics.getInstance().setCustomKey("Build Type", "prod");
            }
            String string = getString(R.string.rollbar_id);
            // If a notifier already exists, it is kept and only a warning is logged.
            if (ErrorReporter.notifier == null) {
                ErrorReporter.notifier = new ReporterClient(this, string, "Android prod", true);
            } else {
                Log.w("Rollbar", "Rollbar.init() called when it was already initialized.");
            }
            ErrorReporter.configure(new ReportSettings(false));
            // Runs before the session token is read, so the reporter's user context is built from
            // the token after migration.
            AccountHelper.INSTANCE.migrateTokenToSecureMode();
            String sessionToken = AccountHelper.INSTANCE.getSession().getToken();
            ErrorReporter.setUser(new UserContext(sessionToken, null, null));
            timeProvider = new TrueTimeSource(this);
            // Uses job id 1 with an empty Intent. JobIntentService requires each service class to
            // keep using the same job id.
            JobIntentService.enqueueWork(this, TimeProviderService.class, 1, new Intent());
            DeviceEventHandler instance2 = DeviceEventHandler.INSTANCE;
            Logger.log(3, "t", "MelvofenHelper initializing");
            // Creates the connection manager only if none exists, then adds the device event
            // handler to its listeners.
            if (ConnectManager.instance == null) {
                ConnectManager.instance = new ConnectManager(this);
            }
            ConnectManager.instance.listeners.add(instance2);
            registerActivityLifecycleCallbacks(instance2.getActivityTracker());
            // Battery status is a sticky broadcast, so the relay receives the current state on
            // registration and then every change for the life of the process.
            registerReceiver(new BroadcastRelay(), new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            DeviceStateStore.getInstance();
            Logger.log(3, "MelvofenCapture", "init completed");
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this logging does
        // not run on production devices.
        Logger.log(3, "MelvofenCapture", "onTerminate()");
        super.onTerminate();
    }
}
