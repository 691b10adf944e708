package app.capture3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.Phone;
import com.melvofen.android.R;
import com.melvofen.android.capture.ui.CaptureActivity;

import com.pubnub.api.PubNub;

import app.login.AccountHelper;
import app.login.AccountScreens;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.pubnub.PubNubServer;

/** Shared steps of the multi-camera tests: a phone with a camera, the cloud and messaging stand-ins, capture's left panel. */
final class McScreens {
    static CloudServer cloud;
    static PubNubServer messaging;

    private McScreens() {
    }

    /** The stand-ins, once per test class (AccountHelper keeps the first API URL). */
    static void servers() {
        Application app = RuntimeEnvironment.getApplication();
        if (cloud == null) {
            cloud = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
            messaging = PubNubServer.start();
            System.setProperty(MCSessionManager.ORIGIN_PROPERTY, messaging.origin());
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), cloud.baseUrl()).commit();
    }

    static void stopServers() {
        if (cloud != null) cloud.stop();
        if (messaging != null) messaging.stop();
    }

    /** Signs up a new account (paid when plan is given) and signs the app in with it. */
    static void signIn(String email, String plan) throws Exception {
        String token = AccountScreens.account(email, "secret1");
        if (plan != null) cloud.setPlan(email, plan);
        AccountHelper.INSTANCE.fetchProfile(token, null);
        await(AccountHelper.INSTANCE::isLoggedIn);
    }

    /** The phone, and capture's preferences as the splash loader sets them. */
    static void phone() {
        new com.melvofen.android.capture.ui.CaptureActivityTest().phone();
    }

    /** Waits while the main looper runs (the session's network work is on other threads). */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("reached in time", done.getAsBoolean());
    }

    static CaptureActivity openCapture() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Capture with its camera previewing and the mic running, ready to record. */
    static CaptureActivity openCaptureReadyToRecord() {
        CaptureActivity activity = openCapture();
        Phone.settle();
        // the host's GPU makes the preview's surface
        Phone.surfaces(activity.getWindow().getDecorView());
        Phone.settle();
        Phone.micTicks(2);
        return activity;
    }

    /** Taps an item of capture's left panel by its title. */
    static void tapLeftPanel(CaptureActivity activity, int title) {
        RecyclerView panel = activity.findViewById(R.id.recycler_view_left_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 400, 1200);
        String text = activity.getString(title);
        for (int i = 0; i < panel.getChildCount(); i++) {
            View item = panel.getChildAt(i);
            if (item instanceof TextView && text.contentEquals(((TextView) item).getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no panel item " + text);
    }

    /** Opens the multi-camera screen from the left panel, past its first-run onboarding. */
    static MCFragment openMultiCamera(CaptureActivity activity) {
        tapLeftPanel(activity, R.string.multicamera);
        Fragment onboarding = activity.getSupportFragmentManager().findFragmentByTag(app.onboarding.McOnboardingFragment.TAG);
        if (onboarding != null && onboarding.getView() != null) {
            onboarding.getView().findViewById(R.id.icon_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        MCFragment mc = (MCFragment) activity.getSupportFragmentManager().findFragmentByTag(MCFragment.TAG);
        assertNotNull("multi-camera screen open", mc);
        return mc;
    }

    static String pin(MCFragment mc) {
        View v = mc.requireView();
        StringBuilder pin = new StringBuilder();
        for (int id : new int[]{R.id.text_pin1, R.id.text_pin2, R.id.text_pin3, R.id.text_pin4, R.id.text_pin5}) {
            TextView digit = v.findViewById(id);
            if (digit.getVisibility() == View.VISIBLE) pin.append(digit.getText());
        }
        return pin.toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static DialogFragment dialog(CaptureActivity activity, String tag) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tag.equals(f.getTag()) && f instanceof DialogFragment) return (DialogFragment) f;
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (tag.equals(child.getTag()) && child instanceof DialogFragment) return (DialogFragment) child;
            }
        }
        return null;
    }

    /** A student's phone that joins the session on its pin's channel, with its state (index and battery). */
    static PubNub join(String pin, String phone, int index, double battery) {
        return standin.pubnub.StudentPhone.join(messaging.origin(), pin, phone, index, battery);
    }

    static ViewGroup root(MCFragment mc) {
        return (ViewGroup) mc.requireView();
    }
}
