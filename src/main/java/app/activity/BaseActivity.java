/*
 * Ties the screen lifecycle to the shared flash bus and the device link. onStart attaches
 * FlashManager's device event listener. onResume resets the MelreMex timer, publishes this
 * activity to MelvofenLinkHelper, switches the current device off AOA and adds this activity as a
 * flash listener. onPause reverses the listener and foreground steps and stamps the MelreMex pause
 * time. All bus steps hinge on the registered flag and do little or nothing while it is false.
 */
package app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.audio.AudioConfigManager;
import app.device.monitor.DeviceEventHandler;
import app.device.monitor.MelvofenLinkHelper;
import app.devicestate.BaseInfo;
import app.devicestate.DeviceStateStore;
import app.dialogs.RegionUnknownDialog;
import app.flash.FlashListener;
import app.flash.FlashManager;
import app.flash.FlashPopup;
import app.flash.FlashStatus;
import app.fragment.NewIntentAware;
import app.melvofen.packet.MelvofenPacketUtils;
import melremex.MelreMexManager;
import device.transport.ConnectManager;
import device.transport.Connection;
import device.transport.ConnectionType;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.dect.DectRegion;
import com.melvofen.android.splashscreen.StartActivity;
import com.melvofen.android.swivlconnect.device.MelvofenDevice;
import com.melvofen.android.utils.AppPreferences;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * Base for app screens. It sends cold starts through StartActivity, shows flash status popups,
 * tracks the foreground activity for MelvofenLinkHelper and takes the current device out of AOA on every
 * resume.
 */
public abstract class BaseActivity extends FragmentHostActivity implements FlashListener {

    /**
     * Created in onCreate; onStatusChanged drops statuses that arrive while this is still null.
     */
    public FlashPopup flashMessenger;

    /**
     * Resolves to FlashManager.INSTANCE through BusInstanceProvider the first time getBus reads
     * it.
     */
    public final kotlin.Lazy bus$delegate = MelvofenPacketUtils.lazyValue(BusInstanceProvider.INSTANCE);
    /**
     * While false, registerBus only detaches FlashManager's event listener, and unregisterBus and
     * notifyBusOnResume do nothing.
     */
    public boolean registered;

    /**
     * Shows the dialog only with no network, an active base in DeviceStateStore and a DECT region
     * still UNKNOWN; a null base state counts as not connected.
     */
    public final void showDectDialogIfNeeded() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        BaseInfo baseInfo = DeviceStateStore.getInstance().state.getValue();
        boolean baseConnected = baseInfo != null && baseInfo.isActive;
        DectRegion region = MelvofenCapture.getInstance().getDectRegionManager().getDectRegion();
        if (!networkAvailable && baseConnected && region == DectRegion.UNKNOWN) {
            // Reuses a dialog already registered under the tag so repeated calls do not stack
            // copies; a fragment under that tag that is not a DialogFragment is ignored and a new
            // dialog is made.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(RegionUnknownDialog.TAG);
            DialogFragment dialogFragment = fragment instanceof DialogFragment ? (DialogFragment) fragment : null;

            if (dialogFragment == null) {
                dialogFragment = new RegionUnknownDialog();
            }

            // Skips show when the found dialog is already attached, so calling this again changes
            // nothing.
            if (!dialogFragment.isAdded()) {
                dialogFragment.show(getSupportFragmentManager(), RegionUnknownDialog.TAG);
            }
        }
    }

    /**
     * Removes the shared event listener first and re-adds it only when registered is true, so a
     * repeated call clears the earlier registration before adding it again.
     */
    public final void registerBus() {
        DeviceEventHandler.INSTANCE.removeListener(FlashManager.eventListener, FlashManager.TRACKED_EVENTS);
        if (!registered) {
            return;
        }

        DeviceEventHandler.INSTANCE.addListener(FlashManager.eventListener, FlashManager.TRACKED_EVENTS);
    }

    /**
     * Drops this activity from FlashManager's listeners, undoing notifyBusOnResume; onPause calls
     * it.
     */
    public final void unregisterBus() {
        if (!registered) {
            return;
        }

        FlashManager.listeners.remove(this);
    }

    /**
     * Detaches both the shared event listener and this activity's flash listener, each only when
     * registered is true.
     */
    public final void unregisterBusIfRegistered() {
        if (registered) {
            DeviceEventHandler.INSTANCE.removeListener(FlashManager.eventListener, FlashManager.TRACKED_EVENTS);
        }

        unregisterBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the app is enabled, every activity except StartActivity launches StartActivity
        // with its own launch intent as extra_launch_intent; this activity is not finished and the
        // popup below is still created.
        if (!MelvofenCapture.getInstance().enabled && !(this instanceof StartActivity)) {
            Intent startActivity = new Intent(this, StartActivity.class);
            startActivity.putExtra("extra_launch_intent", getIntent());
            this.startActivity(startActivity);
        }

        flashMessenger = new FlashPopup(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // With the back button disabled in preferences the back key is consumed (true) and never
        // reaches default handling; other keys pass through.
        if (!AppPreferences.isBackButtonEnabled(this) && keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log(3, "BaseActivity", "onBackPressed ignored");
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        // Only fragments added directly to the support manager are visited; fragments nested
        // inside them are not notified.
        if (fragments.isEmpty()) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment instanceof NewIntentAware) {
                ((NewIntentAware) fragment).onNewIntentReceived();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the pause time only while MelreMex is enabled and signedIn is exactly TRUE;
        // Objects.equals makes a null signedIn count as signed out.
        if (MelreMexManager.enabled && Objects.equals(MelreMexManager.signedIn, Boolean.TRUE)) {
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences sharedPreferences = MelreMexManager.sharedPreferences;
            sharedPreferences.edit().putLong("melreMexLastPauseTime", currentTimeMillis).apply();
        }
        // Clears the foreground reference only if it still points at this activity, so one set by
        // another activity is left alone.
        if (Objects.equals(MelvofenLinkHelper.INSTANCE.getActivityRef().get(), this)) {
            MelvofenLinkHelper.INSTANCE.setActivityRef(new WeakReference<>(null));
        }
        unregisterBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        MelreMexManager.INSTANCE.resetTimer();
        MelvofenLinkHelper.INSTANCE.setActivityRef(new WeakReference<>(this));

        // Take the current device out of AOA mode
        AudioConfigManager audioConfigManager = MelvofenCapture.getInstance().getAudioConfigManager();
        Logger.log(3, audioConfigManager.TAG, "inside disableAOA()");
        // The AOA flag is cleared even when no device is connected.
        ConnectManager.instance.aoaEnabled = false;
        MelvofenDevice device = DeviceEventHandler.currentDevice;
        if (device != null) {
            // With a pending disable the device leaves AOA whatever its transport; otherwise only
            // when its USB transport is AOA, so a null or non-AOA usbTransport means no call.
            if (!audioConfigManager.pendingDisable) {
                Connection connection = device.usbTransport;
                if (connection != null && connection.connectionType == ConnectionType.AOA) {
                    audioConfigManager.pendingDisable = false;
                    Logger.log(3, audioConfigManager.TAG, "disabling AOA");
                    audioConfigManager.disableAoa(device);
                }
            } else {
                // Clears the pending request before disabling, so the next resume disables only on
                // an AOA transport.
                audioConfigManager.pendingDisable = false;
                Logger.log(3, audioConfigManager.TAG, "disabling AOA");
                audioConfigManager.disableAoa(device);
            }
        }
        notifyBusOnResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches only the shared event listener; this activity's own flash listener is added
        // later, in onResume.
        registerBus();
    }

    @Override
    public void onStatusChanged(FlashStatus flashMessage) {
        // Reads the field once into a local before the null check.
        FlashPopup messenger = flashMessenger;
        if (messenger != null) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            // Anchors the popup to the window's root view, independent of which content view the
            // subclass set.
            messenger.showStatus(decorView.getRootView(), flashMessage);
        }
    }

    /**
     * Installs toolbar_actionbar as the support action bar with home and up enabled and the title
     * hidden; returns null and changes nothing when the layout has no such view.
     */
    public Toolbar setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                ActionBar actionBar = this.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setHomeButtonEnabled(true);
                }

                actionBar = this.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                actionBar = this.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(false);
                }
            }
        }

        return toolbar;
    }

    /**
     * Adds this activity to FlashManager's listeners so onStatusChanged receives statuses while
     * resumed.
     */
    public final void notifyBusOnResume() {
        if (!registered) {
            return;
        }

        getBus().addListener(this);
    }

    /**
     * The cast holds because BusInstanceProvider always returns FlashManager.INSTANCE.
     */
    public final FlashManager getBus() {
        return (FlashManager) this.bus$delegate.getValue();
    }
}
