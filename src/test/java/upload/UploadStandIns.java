package upload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.upload.NotificationActionsService;

import app.data.ProjectRepository;
import app.login.AccountHelper;
import app.login.AccountScreens;
import library.LibraryFragmentTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloud.CloudServer;
import standin.s3.S3Server;
import standin.time.TimeHosts;

/**
 * What the upload tests share: the cloud stand-in (AccountScreens') and one S3 stand-in for the JVM,
 * the cloud handing out the S3 stand-in's endpoint with each upload, the time URL answered on
 * loopback, a signed-in account, and waiting while the app's threads work.
 */
final class UploadStandIns {
    /** The bucket the cloud stand-in names in videos/new. */
    static final String BUCKET = "melvofen-videos";
    static CloudServer cloud;
    static S3Server s3;
    private static int accounts;

    private UploadStandIns() {
    }

    /** Starts the stand-ins (once), puts the phone on Wi-Fi and signs in a new account; returns its e-mail. */
    static String signedIn() throws Exception {
        cloud = AccountScreens.cloud();
        if (s3 == null) s3 = S3Server.start(Files.createTempDirectory("s3-standin").toFile());
        s3.createBucket(BUCKET);
        cloud.setS3Host(s3.endpoint());
        TimeHosts.install();
        network(ConnectivityManager.TYPE_WIFI);
        String email = "teacher" + (++accounts) + "@school.test";
        AccountScreens.signIn(AccountScreens.account(email, "secret1"));
        return email;
    }

    /** The context the app's singletons (AccountHelper, UploadManager) took when first used. */
    static Context appContext() {
        return AccountHelper.INSTANCE.applicationContext;
    }

    /** The phone's active network, as ConnectivityManager reports it to the app. */
    static void network(int type) {
        for (Context context : new Context[] {RuntimeEnvironment.getApplication(), appContext()}) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /** A Library project (stored as a recording is) whose video holds {@code size} random bytes; returns it. */
    static ProjectDbEntity project(String title, int size) throws Exception {
        ProjectDbEntity project = LibraryFragmentTest.saveProject(title);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(project.getVideoDbEntity().getFullFileName())) {
            out.write(bytes);
        }
        return project;
    }

    static byte[] video(ProjectDbEntity project) throws Exception {
        return Files.readAllBytes(new File(project.getVideoDbEntity().getFullFileName()).toPath());
    }

    /** The project as the app holds it now. */
    static ProjectDbEntity stored(ProjectDbEntity project) {
        return ProjectRepository.findProject(project.getId());
    }

    /**
     * Runs the main looper (its clock going on 100 ms a round, as time passes on a phone) and the
     * repository's thread until done (uploads run on their own threads); fails after 30 s.
     */
    static void await(String what, BooleanSupplier done) throws Exception {
        await(what, done, () -> { });
    }

    /** As await, calling {@code each} after every round (to watch the screen while it changes). */
    static void await(String what, BooleanSupplier done, Runnable each) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ProjectRepository.executor.submit(() -> { }).get();
            each.run();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** The upload notification on screen (id 1), or null. */
    static Notification uploadNotification() {
        NotificationManager manager = (NotificationManager) appContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** The upload notification's title and long text, or null when none is shown. */
    static String notificationText() {
        Notification n = uploadNotification();
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
    }

    /** Taps the action with this title on the upload notification (its intent goes to NotificationActionsService). */
    static void tapNotificationAction(String title) {
        Notification notification = uploadNotification();
        assertNotNull("an upload notification is shown", notification);
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(String.valueOf(action.title));
            if (title.contentEquals(action.title)) {
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                Robolectric.buildService(NotificationActionsService.class).create().get().onHandleWork(intent);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + title + " in " + titles);
    }

    /** The S3 requests of one method and query key (e.g. "PUT", "partNumber"). */
    static List<S3Server.Recorded> s3Requests(String method, String queryKey) {
        List<S3Server.Recorded> found = new ArrayList<>();
        for (S3Server.Recorded r : s3.requests()) {
            if (r.method.equals(method) && (queryKey == null || r.query.containsKey(queryKey))) found.add(r);
        }
        return found;
    }

    /** Cloud requests below /api/v5/ whose path starts with the prefix (e.g. "videos/"). */
    static List<CloudServer.Recorded> cloudRequests(String method, String pathPrefix, String pathSuffix) {
        List<CloudServer.Recorded> found = new ArrayList<>();
        for (CloudServer.Recorded r : cloud.requests()) {
            if (r.method.equals(method) && r.path.startsWith(pathPrefix) && r.path.endsWith(pathSuffix)) found.add(r);
        }
        return found;
    }
}
