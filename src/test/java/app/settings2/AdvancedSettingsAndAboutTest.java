/*
 * Opens Advanced settings and About from the Settings tab and checks what their rows do. The rows
 * are checked against default preferences, the signed-in user's flags, the telephony feature, and
 * the app-version row with and without an available update. phone() registers a camera, enables
 * capture and keeps the default SharedPreferences for the assertions. reset() clears the current
 * user and sets the test update value back to 0, so neither leaks into the next test.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import app.login.AccountHelper;
import app.settings.AboutFragment;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.settings.AdvancedSettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** Advanced settings and About, both opened from the Settings tab. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdvancedSettingsAndAboutTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void phone() {
        context = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MelvofenCapture.getInstance().enabled = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void reset() {
        AccountHelper.INSTANCE.currentUser = null;
        AppUpdateManagerFactory.setUpdateAvailableForTest(0);
    }

    /**
     * Each call opens a fresh main screen. Advanced is looked up in the activity's fragment
     * manager, while About, in openAbout below, is a child of the settings fragment, so the two
     * lookups use different managers.
     */
    private static AdvancedSettingsFragment openAdvanced() {
        MainSettingsFragment settings = MainSettingsFragmentTest.openSettings();
        settings.binding.viewAdvancedSettings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AdvancedSettingsFragment) settings.requireActivity().getSupportFragmentManager().findFragmentByTag(AdvancedSettingsFragment.TAG);
    }

    private static AboutFragment openAbout() {
        MainSettingsFragment settings = MainSettingsFragmentTest.openSettings();
        settings.binding.spaceAbout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AboutFragment) settings.getChildFragmentManager().findFragmentByTag(AboutFragment.TAG);
    }

    @Test
    public void advancedOpensAndItsRowsChangeTheirPreferences() {
        AdvancedSettingsFragment advanced = openAdvanced();
        assertTrue(advanced.isVisible());
        // The back-button switch starts checked, and one click on its row stores false; the lookup
        // default is true, so only an explicitly stored false passes.
        assertTrue(advanced.binding.backButtonSwitch.isChecked());
        advanced.binding.backButtonCl.performClick();
        assertFalse(prefs.getBoolean("KEY_BACK_BUTTON_ENABLED", true));
        // The charging row works the other way round: its lookup default is false, so only a
        // stored true under aoa_pref_key passes.
        advanced.binding.chargeDeviceStreamingCl.performClick();
        assertTrue(prefs.getBoolean(context.getString(R.string.aoa_pref_key), false));
    }

    @Test
    public void bookmarkerSwitchNeedsASignedInUserWithAPaidPlan() {
        // With no plan category set, the bookmarker switch is disabled and shown off even though
        // bookmarking is stored as enabled on the user.
        UserDbEntity user = MainSettingsFragmentTest.signIn(true);
        user.setPritetoBookmarkingEnabled(true);
        AdvancedSettingsFragment unpaid = openAdvanced();
        assertFalse(unpaid.binding.pritetoBookmarkerSwitch.isEnabled());
        assertFalse(unpaid.binding.pritetoBookmarkerSwitch.isChecked());

        // The same user entity is changed in place and Advanced is opened again, so the new
        // fragment reads category "pro", enables the switch and shows the stored true.
        user.setServiceLevelActualCategory("pro");
        AdvancedSettingsFragment paid = openAdvanced();
        SwitchCompat bookmarker = paid.binding.pritetoBookmarkerSwitch;
        assertTrue(bookmarker.isEnabled());
        assertTrue(bookmarker.isChecked());
        // Clicking the row, not the switch, turns bookmarking off on the user entity itself.
        paid.binding.pritetoBookmarkerCl.performClick();
        assertFalse(user.getPritetoBookmarkingEnabled());
    }

    @Test
    public void uploadOverCellularRowNeedsTelephony() {
        // Without the telephony feature the cellular row is GONE; the feature is then turned on
        // and Advanced is opened again to read it anew.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.telephony", false);
        assertEquals(View.GONE, openAdvanced().binding.uploadOverCellularCl.getVisibility());

        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        AdvancedSettingsFragment advanced = openAdvanced();
        assertEquals(View.VISIBLE, advanced.binding.uploadOverCellularCl.getVisibility());
        // a finger on the switch itself: the row takes the touch
        View onOff = advanced.binding.uploadOverCellularSwitch;
        // The centre of the switch, in the row's coordinates, from its left and top plus half its
        // width and height; DOWN and UP at that point are dispatched to the row, which must store
        // true.
        float x = onOff.getLeft() + onOff.getWidth() / 2f, y = onOff.getTop() + onOff.getHeight() / 2f;
        advanced.binding.uploadOverCellularCl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        advanced.binding.uploadOverCellularCl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(context.getString(R.string.upload_over_cellular_pref_key), false));
    }

    @Test
    public void aboutShowsTheAppVersionWithoutAnUpdateBadge() {
        AboutFragment about = openAbout();
        assertTrue(about.isVisible());
        View appVersion = about.requireView().findViewById(R.id.item_app_version);
        // startsWith leaves room for any text after the version and build in parentheses.
        assertTrue(((TextView) appVersion.findViewById(R.id.version_settings_item)).getText().toString().startsWith("9.6.2(1547)"));
        assertEquals(View.GONE, appVersion.findViewById(R.id.indicator_updates_item).getVisibility());
    }

    @Test
    public void aboutBadgesAnAppUpdateAndItsRowOpensTheStorePage() {
        // A non-zero test value makes an update available so the badge shows; reset() puts 0 back.
        AppUpdateManagerFactory.setUpdateAvailableForTest(1600);
        AboutFragment about = openAbout();
        View appVersion = about.requireView().findViewById(R.id.item_app_version);
        assertEquals(View.VISIBLE, appVersion.findViewById(R.id.indicator_updates_item).getVisibility());
        appVersion.performClick();
        // Robolectric records the started activity instead of launching it; the recorded intent
        // must be ACTION_VIEW with data containing this app's package name.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(context.getPackageName()));
    }
}
