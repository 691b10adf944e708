package com.melvofen.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvofen.android.swivlconnect.device.ButtonEvent;
import com.melvofen.android.swivlconnect.device.MarkerColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (start.sh): runs the app in Robolectric as a phone would. The Application comes
 * from the manifest, then the launcher activity and every activity the app starts from there, as
 * Android starts them. After each step it prints the activity on screen with its visible texts, the
 * windows above it, a new toast and what the app asked of other apps, and writes a PNG of the activity's
 * window (target/screen.png). The steps, read from standard input, are listed in the README.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** An activity on the task's stack, with the activity that started it (which gets its result, if it asked for one). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** What the app asked of other apps, latest last, with the activity that asked. */
    private final List<Screen> outside = new ArrayList<>();
    private final standin.robot.RobotStandIn robot = new standin.robot.RobotStandIn("MELVOFEN base").addMarker(0, 2, 80);
    private final Map<String, com.pubnub.api.PubNub> students = new HashMap<>();
    private boolean usb;
    private standin.pubnub.PubNubServer messaging;
    private Toast toast;

    @Test
    public void run() throws Exception {
        // the cloud is the local stand-in server, reached through the app's own API URL preference
        android.app.Application app = RuntimeEnvironment.getApplication();
        // its firmware catalog offers the images of target/firmware-catalog (made from the app's own at the first start)
        File catalog = new File("target/firmware-catalog");
        if (!catalog.isDirectory()) copy(new File("src/main/assets/fw"), catalog);
        standin.cloud.CloudServer cloud = standin.cloud.CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key), catalog);
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.api_url_key), cloud.baseUrl()).commit();
        System.setProperty(com.melvofen.android.ui.activity.MainActivity.FIRMWARE_URL_PROPERTY, cloud.firmwareBaseUrl());
        // S3 is the local stand-in, which the cloud hands out with each upload
        standin.s3.S3Server s3 = standin.s3.S3Server.start(java.nio.file.Files.createTempDirectory("s3-standin").toFile());
        s3.createBucket("melvofen-videos"); // the bucket the cloud stand-in names in videos/new
        cloud.setS3Host(s3.endpoint());
        // the outside time hosts (the upload's clock check, Google sign-in's time check) answer on loopback
        standin.time.TimeHosts.install();
        // multi-camera sessions talk to the local messaging stand-in
        messaging = standin.pubnub.PubNubServer.start();
        System.setProperty("app.capture3.pubnubOrigin", messaging.origin()); // MCSessionManager.ORIGIN_PROPERTY
        Phone.setUp();
        // a phone's screen frames come every 16 ms, as the clock reaches them, with the main thread's queued work between
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        // the robot stand-in links in over Bluetooth when the step "robot" asks for it
        standin.robot.RobotOverBluetooth.enableBluetooth();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launch, null);
        settle();
        show();
        String robotLine = robotState(cloud);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                Phone.Media.copies();
                step(line.split(" +"));
                settle();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                // a step typed wrong says only why; anything else is the app's own failure, shown whole
                if (!e.getStackTrace()[0].getClassName().startsWith(AppStart.class.getName())) e.printStackTrace(System.out);
            }
            show();
            // the robot's side of the job, when a step changed it
            String state = robotState(cloud);
            if (!state.equals(robotLine)) System.out.println("-- robot: " + (robotLine = state));
        }
        cloud.stop();
        s3.stop();
        messaging.stop();
    }

    private static void copy(File from, File to) throws java.io.IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            if (file.isDirectory()) copy(file, new File(to, file.getName()));
            else java.nio.file.Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }

    private void step(String[] w) throws Exception {
        Activity top = top();
        switch (w[0]) {
            case "tap": {
                View view = find(join(w, 1));
                if (!outsideModal(view, join(w, 1))) {
                    // a popup above that watches touches outside it hears of this one (and closes), as on a phone
                    List<View> windows = windows();
                    for (View above : windows.subList(windows.indexOf(view.getRootView()) + 1, windows.size())) {
                        if ((((WindowManager.LayoutParams) above.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                            long now = SystemClock.uptimeMillis();
                            touch(above, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
                        }
                    }
                    tap(view);
                }
                break;
            }
            case "type": {
                View view = find(w[1]);
                if (!(view instanceof EditText)) throw new IllegalArgumentException("no field " + w[1]);
                view.requestFocus();
                ((EditText) view).setText(join(w, 2));
                break;
            }
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "key":
                key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase()));
                break;
            case "drag": {
                View view = find(w[1]);
                if (!outsideModal(view, w[1])) drag(view, percent(w[2]), percent(w[3]));
                break;
            }
            case "pinch": {
                View view = find(w[1]);
                if (!outsideModal(view, w[1])) pinch(view, w[2].equals("out"));
                break;
            }
            case "wait":
                Phone.passTime(w.length > 1 ? Math.round(Double.parseDouble(w[1]) * 1000) : 1000, top);
                break;
            case "battery":
                Phone.battery(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("charging"));
                break;
            case "storage":
                Phone.storage(Long.parseLong(w[1]));
                break;
            case "network":
                Phone.network(w[1]);
                break;
            case "clock":
                // the phone's clock runs MINUTES ahead of the time hosts' (negative: behind)
                standin.time.TimeHosts.clockOffset(-java.util.concurrent.TimeUnit.MINUTES.toMillis(Long.parseLong(w[1])));
                break;
            case "rotate": {
                android.content.res.Configuration config = Phone.rotate();
                for (Screen screen : stack) {
                    screen.controller.configurationChange(config);
                    // the rebuilt activity gets its window, as Android adds the new one (Robolectric's rebuild adds none)
                    if (!screen.controller.get().getWindow().getDecorView().isAttachedToWindow()) screen.controller.visible();
                }
                Phone.orientationReading(); // the sensor keeps reporting: the rebuilt activity's listener hears it
                break;
            }
            case "pick": {
                // the phone's picker answers with a video from its media store
                Screen picker = asked(Intent.ACTION_PICK);
                File file = new File(w[1]);
                if (!file.isFile()) throw new IllegalArgumentException("no file " + w[1]);
                Uri picked = Phone.Media.add(file.getAbsoluteFile(), w.length > 2 ? Integer.parseInt(w[2]) : 60);
                answer(picker, Activity.RESULT_OK, new Intent().setData(picked));
                break;
            }
            case "google":
                // Google's sign-in screen, which the app opened for a result: the user picks an account or leaves
                asked("com.google.android.gms.auth.GOOGLE_SIGN_IN");
                if (w[1].equals("cancel")) standin.google.GoogleSignInScreen.cancel();
                else standin.google.GoogleSignInScreen.pick(w[1], join(w, 2));
                break;
            case "browser": {
                // the phone's browser opens the last link the app handed it and follows it (on a sign-in page the user signs
                // in as EMAIL, if given); a link back to the app opens it
                Intent back = standin.browser.Browser.follow(asked(Intent.ACTION_VIEW).intent.getData(), w.length > 1 ? w[1] : null);
                if (back == null) System.out.println("  (the browser shows the page)");
                else open(back, null);
                break;
            }
            case "robot":
                robot(w);
                break;
            case "student": {
                // a second phone joins (or leaves) the multi-camera session whose pin the teacher's screen shows
                if (w[1].equals("leave")) {
                    com.pubnub.api.PubNub phone = students.remove(w[2]);
                    if (phone != null) phone.unsubscribeAll();
                } else {
                    students.put(w[2], standin.pubnub.StudentPhone.join(messaging, w[2], students.size(), 0.9));
                }
                break;
            }
            default:
                throw new IllegalArgumentException("no step " + w[0] + ": see the README's Start section");
        }
    }

    private void robot(String[] w) {
        String what = w.length > 1 ? w[1] : "";
        switch (what) {
            case "":
                standin.robot.RobotOverBluetooth.attach(robot);
                break;
            case "off":
                robot.disconnect();
                break;
            case "usb":
                standin.robot.RobotOverUsb.plugIn(robot, w[2]);
                usb = true;
                break;
            case "dock":
                // on a G3/G4 base (USB) a docked marker sits on the base's wire; a G2 base's docked marker waits in its bootloader
                synchronized (robot) {
                    if (usb) robot.wiredMarker = Integer.parseInt(w[2]);
                    else robot.markers[Integer.parseInt(w[2])].bootMode = true;
                }
                break;
            case "marker":
                synchronized (robot) {
                    robot.addMarker(Integer.parseInt(w[2]), w[3].matches("\\d+") ? Integer.parseInt(w[3]) : MarkerColor.valueOf(w[3].toUpperCase()).ordinal(),
                            Integer.parseInt(w[4]));
                    if (w.length > 6) {
                        // a marker of another generation and firmware, e.g. "g2 2.6" (the marker sends {minor, major})
                        String[] version = w[6].split("\\.");
                        robot.markers[Integer.parseInt(w[2])].gen = Integer.parseInt(w[5].substring(1));
                        robot.markers[Integer.parseInt(w[2])].firmware = new int[]{Integer.parseInt(version[1]), Integer.parseInt(version[0])};
                    }
                }
                break;
            case "press":
                robot.pressButton(Integer.parseInt(w[2]), w[3].matches("\\d+") ? Integer.parseInt(w[3])
                        : ButtonEvent.valueOf(w[3].toUpperCase() + "_SHORT").ordinal() / 2, w.length > 4 && w[4].equals("long"));
                break;
            case "log":
                robot.addLog(1, join(w, 2).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                break;
            case "battery":
                robot.setBattery(Integer.parseInt(w[2]), w.length > 3 && w[3].equals("adapter"));
                break;
            case "link":
                robot.linkConnected = true;
                break;
            default:
                throw new IllegalArgumentException("robot [usb g3|g4 | off | marker N COLOUR BATTERY [gN VERSION] | press MARKER BUTTON [long] | battery N [adapter] | dock MARKER | log TEXT | link]");
        }
    }

    /** The robot stand-in's state (name, DECT region, the phone battery it was told, markers' firmware, its logs) and the robot logs the cloud received. */
    private String robotState(standin.cloud.CloudServer cloud) {
        StringBuilder line = new StringBuilder();
        synchronized (robot) {
            line.append("name ").append(robot.btName).append(", DECT region ").append(robot.dectRegion).append(", phone battery ")
                    .append(robot.phoneBattery < 0 ? "not told" : robot.phoneBattery + " %" + (robot.phoneCharging != 0 ? " charging" : "")).append(", marker firmware");
            for (int i = 0; i < robot.markers.length; i++) {
                if (robot.markers[i].paired) line.append(' ').append(i).append(": ").append(robot.markers[i].firmware[1]).append('.').append(robot.markers[i].firmware[0]);
            }
            line.append(", logs held:");
            for (byte[] entry : robot.logs) line.append(" \"").append(new String(entry, 1, entry.length - 1, java.nio.charset.StandardCharsets.ISO_8859_1)).append('"');
        }
        line.append("; the cloud received robot logs:");
        for (standin.cloud.CloudServer.Recorded upload : cloud.posted("robot/log")) {
            // the readable runs of the uploaded entries
            java.util.regex.Matcher text = java.util.regex.Pattern.compile("[\\x20-\\x7e]{4,}").matcher(new String(upload.body, java.nio.charset.StandardCharsets.ISO_8859_1));
            while (text.find()) line.append(" \"").append(text.group()).append('"');
        }
        return line.toString();
    }

    private static String join(String[] w, int from) {
        return String.join(" ", java.util.Arrays.asList(w).subList(Math.min(from, w.length), w.length));
    }

    private static float percent(String value) {
        return Float.parseFloat(value.replace("%", "")) / 100f;
    }

    // ---- the screen ----

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The top activity's window, then the windows above it (dialogs, popups, sheets), topmost last. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity top = top();
        windows.add(top.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION || type == WindowManager.LayoutParams.TYPE_TOAST) continue;
            if (root.getVisibility() == View.VISIBLE && activityOf(root.getContext()) == top) windows.add(root);
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A view by its text or its id name, looked for in the topmost window first; of several, the first that takes a tap. */
    private View find(String key) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(windows.get(i), key, found);
            for (View view : found) if (taker(view) != null) return view;
            if (!found.isEmpty()) return found.get(0);
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private static void find(View view, String key, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (key.equals(name(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), key, found);
        }
    }

    /** The topmost window above {@code window} that takes touches outside itself (a dialog; not a popup that isn't focusable), or null. */
    private View modalAbove(View window) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > windows.indexOf(window); i--) {
            int flags = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags;
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0) return windows.get(i);
        }
        return null;
    }

    /** A touch on {@code view} under a modal window (a dialog) lands outside that window, which takes it; true if one did. */
    private boolean outsideModal(View view, String key) {
        View modal = modalAbove(view.getRootView());
        if (modal == null) return false;
        System.out.println("  (" + key + " is under another window: the touch lands outside that window)");
        long now = SystemClock.uptimeMillis();
        touch(modal, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -100, -100, 0));
        touch(modal, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -100, -100, 0));
        return true;
    }

    /**
     * A touch on a view: what takes it is what a finger on the view's middle reaches, the topmost clickable view
     * there (a view drawn over it, else its nearest clickable ancestor) or the row of a list; off the window
     * (scrolled out of sight), its nearest clickable ancestor.
     */
    private static void tap(View view) {
        View at = taker(view);
        if (at == null) throw new IllegalArgumentException("nothing takes a tap on " + describe(view));
        if (at.getParent() instanceof AdapterView && !at.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) at.getParent();
            int position = list.getPositionForView(at);
            list.performItemClick(at, position, list.getItemIdAtPosition(position));
        } else if (!at.isEnabled()) {
            System.out.println("  (" + describe(at) + " is disabled: the tap does nothing)");
        } else {
            at.performClick();
        }
    }

    /** The view that takes a touch on {@code view} (scrolled into sight first, as the user would); null if none. */
    private static View taker(View view) {
        if (!inSight(view)) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        float[] at = middle(view);
        if (inSight(view)) return hit(view.getRootView(), at[0], at[1]);
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up.isClickable() || up.getParent() instanceof AdapterView) return up;
        }
        return null;
    }

    /** True if the view's middle is in what its parents show of it (a scrolling list clips its rows) and in the window. */
    private static boolean inSight(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        float[] at = middle(view);
        return view.getWidth() > 0 && view.getGlobalVisibleRect(shown) && shown.contains((int) at[0], (int) at[1]);
    }

    /** The view's middle in window coordinates, through each view's transform (a rotation, a scale) as it is drawn. */
    private static float[] middle(View view) {
        float[] at = {view.getWidth() / 2f, view.getHeight() / 2f};
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            up.getMatrix().mapPoints(at);
            View parent = up.getParent() instanceof View ? (View) up.getParent() : null;
            at[0] += up.getLeft() - (parent == null ? 0 : parent.getScrollX());
            at[1] += up.getTop() - (parent == null ? 0 : parent.getScrollY());
        }
        return at;
    }

    /** The topmost view under (x, y) in {@code view}'s coordinates that takes a touch, as Android hands one down through each child's transform. */
    private static View hit(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float[] at = {x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop()};
                android.graphics.Matrix inverse = new android.graphics.Matrix();
                if (child.getMatrix().invert(inverse)) inverse.mapPoints(at);
                if (child.getVisibility() == View.VISIBLE && at[0] >= 0 && at[1] >= 0 && at[0] < child.getWidth() && at[1] < child.getHeight()) {
                    View found = hit(child, at[0], at[1]);
                    if (found != null) return found;
                }
            }
        }
        return view.isClickable() || view.getParent() instanceof AdapterView ? view : null;
    }

    private static String describe(View view) {
        String id = name(view);
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id);
    }

    /** A key as Android delivers it: down and up, to the focused window (the topmost that takes focus: a dialog first, else the activity). */
    private void key(int code) {
        List<View> windows = windows();
        View window = windows.get(0);
        for (View above : windows) {
            if ((((WindowManager.LayoutParams) above.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) window = above;
        }
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /** A finger put down at {@code from} of the view's width (mid-height), moved to {@code to} and lifted. */
    private static void drag(View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            float x = at[0] + view.getWidth() * (from + (to - from) * i / 10f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(root, MotionEvent.obtain(down, down + i * 16, action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); // a frame: the view lays out as the finger moves
            if (i == 10) touch(root, MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Two fingers on the view's middle, moved apart (out) or together (in). */
    private static void pinch(View view, boolean out) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float cx = at[0] + view.getWidth() / 2f, cy = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            float gap = view.getWidth() / 8f * (out ? 1 + i / 5f : 3 - i / 5f);
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                ids[p].id = p;
                ids[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                points[p].x = cx + (p == 0 ? -gap : gap);
                points[p].y = cy;
                points[p].pressure = 1;
                points[p].size = 1;
            }
            if (i == 0) touch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            touch(root, MotionEvent.obtain(down, down + i * 16, action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (i == 10) touch(root, MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_UP, 1, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static void touch(View root, MotionEvent event) {
        event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    // ---- activities, as Android starts them ----

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity caller) throws ClassNotFoundException {
        int flags = intent.getFlags();
        String name = intent.getComponent().getClassName();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.size() - 1, false);
        }
        int existing = -1;
        for (int i = 0; i < stack.size(); i++) if (stack.get(i).controller.get().getClass().getName().equals(name)) existing = i;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.size() - 1 > existing) close(stack.size() - 1, false);
            if (!singleTop) close(existing, false);
        }
        if (existing >= 0 && existing == stack.size() - 1 && singleTop) {
            // brought forward: the same activity gets the intent
            ActivityController<? extends Activity> controller = stack.get(existing).controller;
            if (state(controller).equals("RESUMED")) controller.pause();
            controller.newIntent(intent);
            up(controller);
            return;
        }
        ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller;
        if (under != null && state(under).equals("RESUMED")) under.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        stack.add(new Screen(controller, caller, intent));
        controller.setup();
        if (under != null && state(under).equals("PAUSED")) under.stop();
    }

    private static String state(ActivityController<? extends Activity> controller) {
        return ReflectionHelpers.getField(controller, "currentState").toString();
    }

    private static void up(ActivityController<? extends Activity> controller) {
        if (state(controller).equals("STOPPED")) controller.restart();
        if (!state(controller).equals("RESUMED")) controller.resume();
    }

    /** Destroys the activity at {@code index}; when it finished on top, its result goes back and the one under it resumes. */
    private void close(int index, boolean finished) {
        Screen screen = stack.remove(index);
        ActivityController<? extends Activity> c = screen.controller;
        if (state(c).equals("RESUMED")) c.pause();
        if (finished && index == stack.size() && index > 0) {
            result(screen);
            up(stack.get(index - 1).controller);
        }
        if (!c.get().isFinishing()) c.get().finish();
        if (!state(c).equals("STOPPED")) c.stop();
        c.destroy();
    }

    /** A finished activity's result goes to the activity that started it for one, as Android delivers it. */
    private static void result(Screen screen) {
        if (screen.caller == null || screen.caller.isDestroyed() || requestCode(screen.intent) < 0) return;
        shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(screen.controller.get()).getResultCode(), shadowOf(screen.controller.get()).getResultIntent());
    }

    private static int requestCode(Intent intent) {
        try {
            Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Object target = ReflectionHelpers.callInstanceMethod(shadow, "getTargetAndRequestCodeForIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.getField(target, "requestCode");
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The latest intent asked of another app with this action (e.g. the picker), or an error. */
    private Screen asked(String action) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action.equals(outside.get(i).intent.getAction())) return outside.remove(i);
        }
        throw new IllegalStateException("the app asked for no " + action);
    }

    private static void answer(Screen asked, int code, Intent data) {
        shadowOf(asked.caller).receiveResult(asked.intent, code, data);
    }

    /** Runs the main looper; opens the activities the app starts, closes those that finish. */
    private void settle() throws ClassNotFoundException {
        for (int i = 0; i < 20; i++) {
            frames();
            if (top() instanceof com.melvofen.android.capture.ui.CaptureActivity) Phone.settle(); // capture's own threads run too
            if (Phone.surfaces(top().getWindow().getDecorView())) frames();
            // Robolectric hands back the most recent start first: open them in the order started.
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.push(next);
            }
            boolean changed = false;
            for (Intent next : started) {
                Intent resolved = resolve(next);
                if (resolved == null) {
                    outside.add(new Screen(null, top(), next));
                    System.out.println("-> another app: " + describe(next));
                } else {
                    open(resolved, top());
                    changed = true;
                }
            }
            for (int s = stack.size() - 1; s >= 0 && stack.size() > 1; s--) {
                if (stack.get(s).controller.get().isFinishing()) {
                    close(s, true);
                    changed = true;
                }
            }
            if (!changed) break;
        }
    }

    /** The main thread's queued work, then the frames the screen asks for (16 ms apart, the work queued between them run), up to 32:
     * about half a second, the longest a list's row animations take, so a step doesn't touch rows still fading out. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int frame = 0; frame < 32 && org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos() != 0; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** The intent with the app's activity that takes it, or null when it goes to another app. */
    private static Intent resolve(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) return app.getPackageName().equals(intent.getComponent().getPackageName()) ? intent : null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (app.getPackageName().equals(info.activityInfo.packageName)) {
                return new Intent(intent).setClassName(app, info.activityInfo.name);
            }
        }
        return null;
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && inner != null) {
            return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + describe(inner);
        }
        StringBuilder line = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) line.append(' ').append(intent.getData());
        if (intent.getType() != null) line.append(" type ").append(intent.getType());
        if (intent.getPackage() != null) line.append(" package ").append(intent.getPackage());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof CharSequence || value instanceof String[]) {
                    line.append(' ').append(key.replace("android.intent.extra.", "")).append('=')
                            .append(value instanceof String[] ? String.join(",", (String[]) value) : value);
                }
            }
        }
        return line.toString();
    }

    // ---- what the user sees ----

    private void show() throws Exception {
        Activity top = top();
        List<View> windows = windows();
        System.out.println("== " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        texts(windows.get(0), "  ");
        for (View window : windows.subList(1, windows.size())) {
            Object callback = ReflectionHelpers.hasField(window.getClass(), "mWindow")
                    ? ((android.view.Window) ReflectionHelpers.getField(window, "mWindow")).getCallback() : window;
            if (callback instanceof androidx.appcompat.view.WindowCallbackWrapper) callback = ((androidx.appcompat.view.WindowCallbackWrapper) callback).getWrapped();
            if (top instanceof androidx.fragment.app.FragmentActivity) callback = owner(((androidx.fragment.app.FragmentActivity) top).getSupportFragmentManager(), callback);
            System.out.println("-- window: " + callback.getClass().getSimpleName());
            texts(window, "  ");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = windows.get(0);
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A phone renders each view into its own display list, so a view's canvas is the view's size.
        // Robolectric's renderer draws no TextureView (the camera preview) and logs that at each frame.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            if (root.getWidth() > 0 && root.getHeight() > 0) ReflectionHelpers.callStaticMethod(Class.forName("org.robolectric.shadows.HardwareRenderingScreenshot"), "takeScreenshot",
                    ReflectionHelpers.ClassParameter.from(View.class, root), ReflectionHelpers.ClassParameter.from(Bitmap.class, bitmap));
            else root.draw(new Canvas(bitmap));
        } finally {
            System.setErr(err);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   window: " + png.getPath());
    }

    /** The dialog fragment that shows {@code dialog}, or the dialog itself. */
    private static Object owner(androidx.fragment.app.FragmentManager fragments, Object dialog) {
        for (androidx.fragment.app.Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) fragment).getDialog() == dialog) return fragment;
            Object inner = owner(fragment.getChildFragmentManager(), dialog);
            if (inner != dialog) return inner;
        }
        return dialog;
    }

    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = name(view);
        String off = (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " (on)" : "")
                + (view.isClickable() && !view.isEnabled() ? " (disabled)" : "")
                + (view instanceof android.widget.ImageView ? picture(view, ((android.widget.ImageView) view).getDrawable()) : "");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + describe(view) + off + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty() && (view.isClickable() || view instanceof android.widget.Checkable || !view.getClass().getName().matches("(androidx?|com\\.google)\\..*"))) {
            // what takes a touch: a clickable view, a switch, or one of the app's own views (a strip, a slider)
            System.out.println(indent + describe(view) + off);
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            System.out.println(indent + "  error: " + ((TextView) view).getError());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent);
        }
    }

    /** The drawable an image shows, by its resource name. */
    private static String picture(View view, android.graphics.drawable.Drawable drawable) {
        Object shadow = drawable == null ? null : Shadow.extract(drawable);
        int resource = shadow instanceof org.robolectric.shadows.ShadowDrawable ? ((org.robolectric.shadows.ShadowDrawable) shadow).getCreatedFromResId() : 0;
        return resource == 0 ? "" : " (shows " + view.getResources().getResourceEntryName(resource) + ")";
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
