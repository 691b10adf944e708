package com.melvofen.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (start.sh): runs the app in Robolectric as a phone would. The Application comes
 * from the manifest, then the launcher activity and every activity the app starts from there. After
 * each step it prints the activity on screen with its visible texts and writes a PNG of its window
 * (target/screen.png). Steps from standard input: "tap TEXT-OR-ID", "type ID TEXT", "back", "robot"
 * (the robot stand-in links in), "robot off", "wait", "quit".
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final standin.robot.RobotStandIn robot = new standin.robot.RobotStandIn("MELVOFEN base").addMarker(0, 2, 80);

    @Test
    public void run() throws Exception {
        // the cloud is the local stand-in server, reached through the app's own API URL preference
        android.app.Application app = RuntimeEnvironment.getApplication();
        standin.cloud.CloudServer cloud = standin.cloud.CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.api_url_key), cloud.baseUrl()).commit();
        // multi-camera sessions talk to the local messaging stand-in
        standin.pubnub.PubNubServer messaging = standin.pubnub.PubNubServer.start();
        System.setProperty("app.capture3.pubnubOrigin", messaging.origin()); // MCSessionManager.ORIGIN_PROPERTY
        // a phone has a camera: capture and the Settings tab read it
        android.hardware.camera2.CameraManager cameras = (android.hardware.camera2.CameraManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE);
        android.hardware.camera2.CameraCharacteristics camera = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(1920, 1080)).build());
        shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(camera).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", camera);
        // the robot stand-in links in over Bluetooth when the step "robot" asks for it
        standin.robot.RobotOverBluetooth.enableBluetooth();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        open(launch);
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                step(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
        cloud.stop();
        messaging.stop();
    }

    private void step(String line) {
        String[] words = line.split(" ", 3);
        Activity top = top();
        switch (words[0]) {
            case "tap": {
                View view = find(top.getWindow().getDecorView(), line.substring(4).trim());
                if (view == null) throw new IllegalArgumentException("no view " + line.substring(4));
                view.performClick();
                break;
            }
            case "type": {
                View view = find(top.getWindow().getDecorView(), words[1]);
                if (!(view instanceof EditText)) throw new IllegalArgumentException("no field " + words[1]);
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back":
                top.onBackPressed();
                break;
            case "robot":
                if (words.length > 1 && words[1].equals("off")) robot.disconnect();
                else if (words.length > 2 && words[1].equals("usb")) standin.robot.RobotOverUsb.plugIn(robot, words[2]);
                else standin.robot.RobotOverBluetooth.attach(robot);
                break;
            case "wait":
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                break;
            default:
                throw new IllegalArgumentException("steps: tap TEXT-OR-ID, type ID TEXT, back, robot, robot usb g3|g4, robot off, wait, quit");
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(controller);
        controller.setup();
    }

    /** Runs the main looper and opens the activities the app starts, closes those that finish. */
    private void settle() throws ClassNotFoundException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands back the most recent start first: open them in the order started.
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.push(next);
            }
            boolean opened = false;
            for (Intent next : started) {
                if (next.getComponent() != null) {
                    open(next);
                    opened = true;
                }
            }
            if (opened) continue;
            if (stack.size() > 1 && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
                continue;
            }
            break;
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void show() throws Exception {
        Activity top = top();
        View root = top.getWindow().getDecorView();
        System.out.println("== " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        texts(root, "  ");
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   window: " + png.getPath());
    }

    private void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = name(view);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " #" + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent);
        }
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (key.equals(name(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }
}
