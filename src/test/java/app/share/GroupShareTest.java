/*
 * Drives the group-share dialog, popup entry 1, against the local cloud: it lists, filters, ticks,
 * pins and shares a group, and shows the error dialogs for an unpaid account, a failed group load
 * and a failed share. Tests that expect the dialog to stay open create the account with plan
 * "pro"; one uses the default unpaid account. Errors are injected by calling the app's callbacks
 * directly with an exception, followed by a main-looper idle.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvofen.android.R;

import app.groups.GroupItem;
import app.groups.LoadGroupsCallback;
import app.groups.ShareGroupCallback;
import app.groups.ShareGroupFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.cloud.CloudServer;

/** Group share from a Library row: the account's groups listed, searched, one picked, pinned and shared. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupShareTest {

    @Test
    public void groupSearchedPickedPinnedAndShared() throws Exception {
        // Plan "pro" is set on the server before the profile is fetched, so the group entry opens
        // the dialog.
        ShareSetup setup = ShareSetup.signedInWithCompletedProject("pro");
        ShareSetup.server.addGroup(setup.email, "Year 7");
        // Only the second group's id is kept, because that is the group the test picks and shares.
        int staff = ShareSetup.server.addGroup(setup.email, "Staff room");
        ShareGroupFragment share = setup.openShare(1, ShareGroupFragment.class);
        ShareSetup.await(() -> share.getViewModel().groups.getValue() != null && !share.getViewModel().groups.getValue().isEmpty());
        assertEquals(2, share.getAdapter().getItemCount());

        // Lower-case "staff" still matches "Staff room", and the adapter count drops from 2 to 1,
        // so row 0 is the match.
        share.getViewDataBinding().searchField.setText("staff");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, share.getAdapter().getItemCount());
        View row = ShareSetup.holder(share.getViewDataBinding().recyclerView, 0).itemView;
        assertEquals("Staff room", ((TextView) row.findViewById(R.id.text_title_group)).getText().toString());
        // Ticking a group through its row is what enables the toolbar's Share button.
        ShareSetup.touch(row.findViewById(R.id.cb_group));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.getViewDataBinding().toolbar.shareButton.isEnabled());
        // The holder is looked up again after the idle, since the tick may have rebound the row.
        ShareSetup.holder(share.getViewDataBinding().recyclerView, 0).itemView.findViewById(R.id.img_pin).performClick();
        ShareSetup.await(() -> pinned(share.getViewModel().groups.getValue(), staff));
        // Pinning sends exactly one POST to the picked group's favorite/mark path.
        assertEquals(1, ShareSetup.server.posted("group/" + staff + "/favorite/mark").size());

        share.getViewDataBinding().toolbar.shareButton.performClick();
        String path = "projects/" + setup.projectId + "/share/group.json";
        ShareSetup.await(() -> !ShareSetup.server.posted(path).isEmpty() && !share.isAdded());
        List<CloudServer.Recorded> sent = ShareSetup.server.posted(path);
        // The first share request carries the picked group's id alone, as a string.
        assertEquals(String.valueOf(staff), sent.get(0).params.get("group_ids"));
        // The success message is formatted with the shared group's title.
        assertEquals(setup.library.getString(R.string.project_successfully_added, "Staff room"), DirectShareTest.latestDialogMessage());
    }

    /**
     * Looks the group up by id rather than by position. It returns false when the id is absent, so
     * an await on it keeps polling until it times out.
     */
    private static boolean pinned(List<GroupItem> groups, int id) {
        for (GroupItem g : groups) if (g.id == id) return g.isPinnedNew;
        return false;
    }

    @Test
    public void unpaidAccountIsToldGroupSharingIsNotIncluded() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject();
        ShareSetup.server.addGroup(setup.email, "Year 7");
        // the entry is offered (the Library has not been told otherwise); the cloud refuses the groups
        int asked = ShareSetup.server.posted("groups.json").size(); // earlier tests of this class asked too
        // Uses popupEntry rather than openShare because the dialog is not expected to stay open.
        // The await needs a new groups.json request and no group-share fragment among the
        // Library's children.
        setup.popupEntry(1).performClick();
        ShareSetup.await(() -> ShareSetup.server.posted("groups.json").size() > asked && setup.found(ShareGroupFragment.class) == null);
        assertEquals(setup.library.getString(R.string.dont_have_access_share_option), DirectShareTest.latestDialogMessage());
        // The refusal comes before any share, so the project's group share path gets no request.
        assertTrue(ShareSetup.server.posted("projects/" + setup.projectId + "/share/group.json").isEmpty());
    }

    @Test
    public void groupsFailingToLoadShowTheError() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject("pro");
        ShareGroupFragment share = setup.openShare(1, ShareGroupFragment.class);
        // No group was added, so the list may be empty; a non-null value only shows that loading
        // has finished.
        ShareSetup.await(() -> share.getViewModel().groups.getValue() != null);
        // the groups never came (no connection)
        new LoadGroupsCallback(share.getViewModel()).onError(new java.io.IOException("timeout"));
        shadowOf(Looper.getMainLooper()).idle();
        // The exception's own message becomes the dialog text as it is.
        assertEquals("timeout", DirectShareTest.latestDialogMessage());
    }

    @Test
    public void shareFailureWithoutACodeShowsTheNotFoundDialog() throws Exception {
        ShareSetup setup = ShareSetup.signedInWithCompletedProject("pro");
        ShareSetup.server.addGroup(setup.email, "Year 7");
        ShareGroupFragment share = setup.openShare(1, ShareGroupFragment.class);
        ShareSetup.await(() -> share.getViewModel().groups.getValue() != null && !share.getViewModel().groups.getValue().isEmpty());
        // the answer to Share never came (no body, no code)
        new ShareGroupCallback(share.getViewModel()).onError(new java.io.IOException("timeout"));
        shadowOf(Looper.getMainLooper()).idle();
        // An IOException carries no response code, and that case shows the not-found message.
        assertEquals(setup.library.getString(R.string.not_found_code_404), DirectShareTest.latestDialogMessage());
    }
}
