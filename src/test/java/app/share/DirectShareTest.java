/*
 * Drives the direct-share dialog, opened from the Library's first row, against the local cloud
 * server, and asserts on what the server recorded and on the latest alert's message. Each test
 * builds a new signed-in account with ShareSetup, opens popup entry 0, then types, taps and waits.
 * The main looper is paused, so each UI step is followed by an idle or by ShareSetup.await before
 * anything is read. The two static helpers are reused by the other share tests.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvofen.android.R;

import app.api.ApiException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** Direct share from a Library row: team members, typed e-mails as chips, favourites, Share. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DirectShareTest {

    /**
     * Idles the main looper first, so a dialog that a callback posted is actually shown before it
     * is read. The cast means the latest dialog must be an AlertDialog with a message view; if
     * there is none, the call throws.
     */
    static String latestDialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Enter is what turns the typed text into a chip or into the invalid warning, as the tests
     * below show. Only a key-up is sent, and the idle lets its handling finish before any
     * assertion.
     */
    static void typeAndEnter(DirectShareFragment share, String text) {
        share.getBinding().etEmailShare.setText(text);
        share.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void membersTickedPinnedAndTypedEmailAreShared() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject();
        // shared with before, so the cloud lists Ann as a member
        setup.api.shareByEmail(setup.projectId, "ann@school.test").execute();
        // openShare taps the popup entry and waits until a fragment of this type is a child of the
        // Library.
        DirectShareFragment share = setup.openShare(0, DirectShareFragment.class);
        // The member list loads asynchronously; once it is non-empty, row 0 is the address shared
        // before.
        ShareSetup.await(() -> share.getViewModel().users.getValue() != null && !share.getViewModel().users.getValue().isEmpty());

        // holder() measures and lays out the list at 1080 by 4000, so row 0 is bound before its
        // views are read.
        View member = ShareSetup.holder(share.getBinding().rvListUsers, 0).itemView;
        assertEquals("ann@school.test", ((TextView) member.findViewById(R.id.text_email_user)).getText().toString());
        typeAndEnter(share, "bob@school.test");
        // touch() climbs to the nearest clickable ancestor, so the row takes the tap rather than
        // its radio button.
        ShareSetup.touch(member.findViewById(R.id.rb_user));
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is fetched again after the idle because the tick may have rebound the row.
        ShareSetup.holder(share.getBinding().rvListUsers, 0).itemView.findViewById(R.id.img_pin).performClick();
        ShareSetup.await(() -> share.getViewModel().users.getValue().get(0).pinned);
        int annId = share.getViewModel().users.getValue().get(0).id;
        // The member id comes from the view model, so the favourite request must name exactly that
        // member, and only once.
        assertEquals(1, ShareSetup.server.posted("customer/" + annId + "/favorite/mark").size());

        share.getBinding().include.shareButton.performClick();
        String path = "projects/" + setup.projectId + "/share/email.json";
        // Share both posts to the project's email share path and dismisses the dialog; the wait
        // needs both.
        ShareSetup.await(() -> !ShareSetup.server.posted(path).isEmpty() && !share.isAdded());
        List<CloudServer.Recorded> sent = ShareSetup.server.posted(path);
        // The last request's comma-separated emails are compared as a set, so the order of the
        // typed chip and the ticked member does not matter.
        assertEquals(new HashSet<>(Arrays.asList("bob@school.test", "ann@school.test")),
                new HashSet<>(Arrays.asList(sent.get(sent.size() - 1).params.get("emails").split(","))));
        assertEquals(setup.library.getString(R.string.project_successfully_shared), latestDialogMessage());
    }

    @Test
    public void invalidEmailsAreFlaggedOnTheInputAndOnTheChipsTheCloudRejects() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject();
        DirectShareFragment share = setup.openShare(0, DirectShareFragment.class);
        // no domain: refused on the phone, no chip
        typeAndEnter(share, "bob@school");
        // An address with no domain shows the warning and adds no chip; the list may still be null
        // because nothing was ever added.
        assertEquals(View.VISIBLE, share.getBinding().textInvalidEmailWarn.getVisibility());
        assertTrue(share.getViewModel().selectedUsers.getValue() == null || share.getViewModel().selectedUsers.getValue().isEmpty());
        // editing clears the warning
        typeAndEnter(share, "bob@school.test");
        typeAndEnter(share, "eve@school.test");
        // The two valid addresses become chips 0 and 1 in typing order, and the new input hides
        // the warning.
        assertEquals(View.GONE, share.getBinding().textInvalidEmailWarn.getVisibility());
        // the cloud names the addresses it refuses in its message: only those chips turn invalid
        new ShareWithEmailsCallback(share.getViewModel()).onError(new ApiException("Invalid e-mails: eve@school.test", "form.emails.valid_email_list.invalid"));
        shadowOf(Looper.getMainLooper()).idle();
        List<RadioButtonViewHolder> chips = share.getViewModel().selectedUsers.getValue();
        // Only the chip whose address appears in the message loses its valid flag; each chip row's
        // warning icon follows that flag.
        assertTrue(chips.get(0).valid);
        assertFalse(chips.get(1).valid);
        assertEquals(View.VISIBLE, ShareSetup.holder(share.getBinding().rvEmailShare, 1).itemView.findViewById(R.id.warn_invalid_email_selected_user).getVisibility());
        assertEquals(View.GONE, ShareSetup.holder(share.getBinding().rvEmailShare, 0).itemView.findViewById(R.id.warn_invalid_email_selected_user).getVisibility());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject();
        // a project whose video is not complete yet cannot be shared
        String processing = String.valueOf(setup.api.createVideoUpload("dev", 4, "w.mp4", "other", 10485760, "w.mp4", "Later", null, "mp4", "9.6.2",
                0, 0, false, null, null, null, null, null, null, null, null, null).execute().body().getSuccess().getProjectId());
        DirectShareFragment share = setup.openShare(0, DirectShareFragment.class);
        // Overwriting projectId makes Share target the processing project while the row stays the
        // completed one.
        share.getViewModel().projectId = Integer.parseInt(processing);
        typeAndEnter(share, "bob@school.test");
        share.getBinding().include.shareButton.performClick();
        ShareSetup.await(() -> !share.isAdded());
        assertEquals(setup.library.getString(R.string.project_under_processing), latestDialogMessage());

        // the team admin does not allow direct sharing
        DirectShareFragment second = setup.openShare(0, DirectShareFragment.class);
        // The refusal code reaches the email-loading callback, which closes the dialog and shows
        // the admin-limited message.
        new GetEmailsCallback(second.getViewModel()).onError(new ApiException("Denied", "access.denied_by_team_admin"));
        ShareSetup.await(() -> !second.isAdded());
        assertEquals(setup.library.getString(R.string.possibility_limited_by_adim), latestDialogMessage());

        // offline: nothing is sent
        DirectShareFragment third = setup.openShare(0, DirectShareFragment.class);
        typeAndEnter(third, "bob@school.test");
        // The request count is taken after typing, so only requests caused by the Share tap are
        // compared.
        int before = ShareSetup.server.requests().size();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no connection: the message appears after the idle
        // alone, and no request reaches the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        third.getBinding().include.shareButton.performClick();
        assertEquals(setup.library.getString(R.string.melvofen_requires_internet_connection), latestDialogMessage());
        assertEquals(before, ShareSetup.server.requests().size());
    }
}
