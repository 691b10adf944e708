package app.login;

import static app.login.AccountScreens.account;
import static app.login.AccountScreens.cloud;
import static app.login.AccountScreens.settle;
import static app.login.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.capture.whatsnew.WhatsNewPolicy;
import app.data.ProjectRepository;

import com.melvofen.android.R;
import com.melvofen.android.ui.activity.MainActivity;
import com.melvofen.android.whats_new.WhatsNewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** What's new over the main screen: shown once to a signed-in user, "Got it" stores the version seen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WhatsNewJobTest {

    @After
    public void tearDown() {
        AccountScreens.signOut();
    }

    @Test
    public void gotItStoresTheVersionAndClosesWhatsNew() throws Exception {
        cloud();
        signIn(account("wen@school.test", "pw"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_START_ITEM", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WhatsNewFragment whatsNew = (WhatsNewFragment) main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG);
        assertNotNull("what's new shows over the main screen", whatsNew);

        whatsNew.requireView().findViewById(R.id.btn_got_whats_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG));
        String remoteId = AccountHelper.INSTANCE.getSession().getRemoteId();
        settle(() -> ProjectRepository.INSTANCE.findUser(remoteId).getWhatsNewPopupOpenedVersionNum() == WhatsNewPolicy.latestVersion);
        assertEquals("stored for the next start", WhatsNewPolicy.latestVersion, (int) ProjectRepository.INSTANCE.findUser(remoteId).getWhatsNewPopupOpenedVersionNum());
    }
}
