package com.melvofen.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.robot.RobotOverBluetooth.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.melvofen.android.CaptureMode;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.dect.DectRegion;
import com.melvofen.android.dect.DectSettingsActivity;
import com.melvofen.android.robot.RobotSettingsFragment;
import com.melvofen.android.swivlconnect.device.UsbMode;
import com.melvofen.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.devicesettings.RecBtnActionFragment;
import app.devicestate.DeviceStateStore;
import app.dialogs.RegionUnknownDialog;
import app.settings2.MainSettingsFragment;
import app.settings2.MainSettingsFragmentTest;
import standin.robot.RobotOverBluetooth;
import standin.robot.RobotStandIn;

/** Base port, audio configuration, record-button action and the offline DECT region dialog, with the robot stand-in linked. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RobotAudioScreensTest extends RobotScreens {
    /** Settings > Advanced > Audio configuration, with a G4 base plugged in. */
    private AudioConfigurationSettingsFragment audioConfiguration() {
        advanced("g4").binding.audioConfigurationCl.performClick();
        return (AudioConfigurationSettingsFragment) shown(AudioConfigurationSettingsFragment.Companion.getTAG());
    }

    /** Settings > Base port configuration, with a G4 base plugged in. */
    private BasePortConfigurationFragment basePort() {
        open(3, "g4");
        MainSettingsFragment settings = (MainSettingsFragment) shown(MainSettingsFragment.class.getName());
        MainSettingsFragmentTest.row(settings.binding.recyclerHybridLearning, activity.getString(R.string.base_port_configuration_pref_title)).performClick();
        return (BasePortConfigurationFragment) shown(BasePortConfigurationFragment.TAG);
    }

    /** Settings > Base port: "computer", confirmed, becomes the base's USB device mode and comes back in its USB-A state. */
    @Test
    public void basePortComputerReachesTheRobot() {
        BasePortConfigurationFragment port = basePort();
        assertTrue(((RadioButton) port.requireView().findViewById(R.id.hybrid_audio_automatic_rb)).isChecked());

        port.requireView().findViewById(R.id.hybrid_audio_computer_click_view).performClick();
        idle();
        assertEquals("nothing is sent before the confirmation", 0, robot.usbMode);
        positive();
        assertTrue("computer reaches the base", await(() -> robot.usbMode == UsbMode.DEVICE_MODE.ordinal()));
        assertTrue("and comes back in its state", await(() ->
                DeviceStateStore.getInstance().state.getValue().hybridAudioMode == UsbMode.DEVICE_MODE));
        assertTrue(((RadioButton) port.requireView().findViewById(R.id.hybrid_audio_computer_rb)).isChecked());
    }

    /** Settings > Advanced > Audio configuration: Edivate, confirmed, sends the remote-audio special mode. */
    @Test
    public void audioConfigurationEdivateReachesTheRobot() {
        AudioConfigurationSettingsFragment audio = audioConfiguration();
        assertTrue(((RadioButton) audio.requireView().findViewById(R.id.classroom_recording_rb)).isChecked());
        robot.received.clear();

        audio.requireView().findViewById(R.id.edivate_audio_cl).performClick();
        idle();
        assertEquals("edivate waits for its confirmation", CaptureMode.CLASSROOM, audio.audioConfigManager.audioConfiguration);
        positive();
        assertTrue("the remote-audio mode reaches the base", await(() -> robot.specialAudio == 1));
        assertEquals(CaptureMode.EDIVATE.name(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("KEY_AUDIO_CONFIGURATION", null));
    }

    /** Robot settings > record button: each choice is kept for capture and shows its icon. */
    @Test
    public void recordButtonActionChoices() {
        open(1, null);
        RobotSettingsFragment robotSettings = new RobotSettingsFragment();
        activity.showFragment(robotSettings, R.string.robot);
        idle();
        robotSettings.requireView().findViewById(R.id.view_marker_record).performClick();
        RecBtnActionFragment action = (RecBtnActionFragment) shown(RecBtnActionFragment.TAG);
        String key = activity.getString(R.string.pause_btn_visible_pref_key);
        assertTrue(action.binding.iconStartStop.isShown());

        action.binding.viewStartPauseResume.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false));
        assertTrue(action.binding.iconStartPauseResume.isShown());
        assertFalse(action.binding.iconStartStop.isShown());

        action.binding.viewStartStop.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, true));
        assertTrue(action.binding.iconStartStop.isShown());
    }

    /** Offline, with a linked base and no region chosen, the main screen asks; "select" opens the DECT settings. */
    @Test
    public void unknownRegionOfflineAsksForTheRegion() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.dectRegion = 2;
        open(2, "g4");
        assertEquals(DectRegion.UNKNOWN, MelvofenCapture.getInstance().getDectRegionManager().getDectRegion());
        // the main screen opened again (as back from capture) with the base linked and no network
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(activity, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup().get();
        RegionUnknownDialog dialog = (RegionUnknownDialog) shown(RegionUnknownDialog.TAG);
        assertNotNull("the region dialog", dialog);

        positive();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("select opens the DECT settings", next);
        assertEquals(DectSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shown(RegionUnknownDialog.TAG));
        // its OK result without an intent carries no region: nothing changes
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(DectRegion.UNKNOWN, MelvofenCapture.getInstance().getDectRegionManager().getDectRegion());
    }

    /** The region dialog open, the main screen turned (recreated with the dialog restored) keeps it open. */
    @Test
    public void unknownRegionDialogStaysThroughARotation() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        robot = new RobotStandIn("MELVOFEN 1234").addMarker(0, 1, 70);
        robot.dectRegion = 2;
        open(2, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(activity, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup();
        activity = main.get();
        assertNotNull("the region dialog", shown(RegionUnknownDialog.TAG));

        activity = main.recreate().get();
        assertNotNull("still there after the rotation", shown(RegionUnknownDialog.TAG));
    }

    /** Base port rules: the shown mode asks nothing; Cancel leaves the routing as it was. */
    @Test
    public void basePortAsksOnlyForAnotherModeAndCancelKeepsIt() {
        BasePortConfigurationFragment port = basePort();
        port.requireView().findViewById(R.id.hybrid_audio_automatic_click_view).performClick();
        assertNull("no confirmation for the mode already set", shown(portdialog.PortConfigConfirmDialogFragment.TAG));

        port.requireView().findViewById(R.id.hybrid_audio_speakers_click_view).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(RoutingOption.automatic, port.hybridAudioHelper.getRoutingOption());
        assertTrue(((RadioButton) port.requireView().findViewById(R.id.hybrid_audio_automatic_rb)).isChecked());
        assertFalse(((RadioButton) port.requireView().findViewById(R.id.hybrid_audio_speakers_rb)).isChecked());
    }

    /** Audio configuration rules: Cancel on Edivate goes back to classroom; live streaming needs no confirmation. */
    @Test
    public void audioConfigurationCancelAndLiveStreaming() {
        AudioConfigurationSettingsFragment audio = audioConfiguration();
        RadioButton classroom = audio.requireView().findViewById(R.id.classroom_recording_rb);
        RadioButton edivate = audio.requireView().findViewById(R.id.edivate_audio_rb);

        audio.requireView().findViewById(R.id.edivate_audio_cl).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue("cancel checks classroom again", classroom.isChecked());
        assertFalse(edivate.isChecked());
        assertEquals(CaptureMode.CLASSROOM, audio.audioConfigManager.audioConfiguration);

        audio.requireView().findViewById(R.id.live_streaming_cl).performClick();
        idle();
        assertTrue("live streaming reaches the base at once", await(() -> robot.specialAudio == 1));
        assertFalse(classroom.isChecked());
        assertEquals(CaptureMode.REMOTE, audio.audioConfigManager.audioConfiguration);
    }

    /**
     * The phone's network broadcast has the app ask the cloud for its region (United States here); a base linked
     * afterwards, set for Europe, is asked to change its region instead of the user being asked for one.
     */
    @Test
    public void regionFromTheCloudIsCheckedAgainstTheLinkedBase() {
        standin.cloud.CloudServer cloud = app.login.AccountScreens.cloud();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        assertTrue("the region comes from the cloud", await(() -> MelvofenCapture.getInstance().getDectRegionManager().getDectRegion() == DectRegion.US));
        assertFalse(cloud.posted("dect_region.json").isEmpty());
        open(2, "g4");
        assertTrue("the base on Europe is asked to change", await(() -> shown(app.dialogs.RegionUpdateRequiredDialog.TAG) != null));
        assertNull(shown(RegionUnknownDialog.TAG));
    }

    /** The region dialog stays away with a network, or offline once a region is chosen. */
    @Test
    public void regionDialogOnlyOfflineWithUnknownRegion() {
        open(2, null);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(activity, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup().get();
        assertNull("online: no region dialog", shown(RegionUnknownDialog.TAG));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MelvofenCapture.getInstance().getDectRegionManager().setDectRegion(DectRegion.EU);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(activity, MainActivity.class).putExtra("EXTRA_START_ITEM", 2)).setup().get();
        assertNull("region known: no region dialog", shown(RegionUnknownDialog.TAG));
    }

    /** The Edivate question open, the screen stops and its state is parcelled; restored from it, OK closes the question. */
    @Test
    public void audioConfigurationQuestionOpenWhenTheScreenStops() {
        AudioConfigurationSettingsFragment audio = audioConfiguration();
        audio.requireView().findViewById(R.id.edivate_audio_cl).performClick();
        idle();

        stopParcelledAndRestored();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the question is shown again", question.isShowing());
        positive();
        assertFalse(question.isShowing());
    }

    /** The base port question open, the screen stops and its state is parcelled; restored from it, OK closes the question. */
    @Test
    public void basePortQuestionOpenWhenTheScreenStops() {
        BasePortConfigurationFragment port = basePort();
        port.requireView().findViewById(R.id.hybrid_audio_computer_click_view).performClick();
        idle();

        stopParcelledAndRestored();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the question is shown again", question.isShowing());
        positive();
        assertFalse(question.isShowing());
    }
}
