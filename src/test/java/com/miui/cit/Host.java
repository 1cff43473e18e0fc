package com.miui.cit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the tests and the start example: starts the launcher or delivers a
 * secret code, builds each activity the program starts, returns to the one below when the top
 * finishes, and finds views by their text.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack, the request code it was started with (-1: no result). */
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The class of the activity the program started last. */
    public String lastStarted;

    /** The host of the running test, whose screens end with it. */
    private static Host current;

    public Host() {
        endProcess();
        current = this;
        new File("data/data/com.miui.cit").mkdirs();
        // The factory tool sends its broadcasts from adb's shell, which holds DUMP.
        shadowOf(app).grantPermissions(android.Manifest.permission.DUMP);
        // The sounds the media-player tests play last a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Ends the screens the last test left open, top first, as the phone does when it ends the
     * process, so that their threads stop with them.
     */
    public static void endProcess() {
        Host host = current;
        current = null;
        int top = host == null ? -1 : host.stack.size() - 1;
        for (int i = top; i >= 0; i--) {
            ActivityController<? extends Activity> screen = host.stack.remove(i);
            try {
                screen.get().finish();
                if (i == top) {
                    screen.pause();
                }
                screen.stop().destroy();
            } catch (RuntimeException e) {
                // A screen that fails to end is left as it is.
            }
        }
    }

    /** The launcher icon. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The dialer's secret code; null when no receiver takes it. */
    public Activity secretCode(String code) {
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            return null;
        }
        intent.setComponent(new ComponentName(app, receivers.get(0).activityInfo.name));
        app.sendBroadcast(intent);
        return follow();
    }

    /** Builds the activity an intent names and follows what it starts in turn. */
    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            // Another app's screen, which this phone does not have.
            return follow();
        }
        lastStarted = info.activityInfo.name;
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                top().pause();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return follow();
    }

    /**
     * The next activity the program started, if any, else what is on top. A finished activity that
     * was started for a result hands its result to the one below, as a phone does.
     */
    public Activity follow() {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        if (next != null) {
            return start(next.intent, next.requestCode);
        }
        while (!stack.isEmpty() && top().get().isFinishing()) {
            Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            if (!stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(top().get()).callOnActivityResult(requestCode,
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                top().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return stack.isEmpty() ? null : top().get();
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Taps the view that shows this text (a list row, a button, a dialog's button). */
    public Activity tap(String text) {
        View root = overlay() != null ? overlay() : top().get().getWindow().getDecorView();
        if (!tapIn(root, text)) {
            throw new AssertionError("no view shows " + text + " in " + texts());
        }
        return follow();
    }

    /**
     * A touch as a phone's screen reports it: from the touch-screen input device, which a
     * Robolectric event lacks.
     */
    public static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        ShadowInputEvent shadow = Shadow.extract(event);
        shadow.setDevice(ShadowInputDevice.makeInputDeviceNamed("touchscreen"));
        return event;
    }

    /** Whether the screen's Pass button can be pressed. */
    public static boolean passEnabled(Activity screen) {
        return screen.findViewById(R.id.pass_btn).isEnabled();
    }

    /** Gives the phone a sensor of this type. */
    public static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    /** The sensor reports these values to its listeners, and the main thread takes what they post. */
    public static void feed(Sensor sensor, float... values) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the screen's worker threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the screen never got there");
        }
    }

    /** The texts on the screen: the top activity, then a dialog over it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (!stack.isEmpty()) {
            collect(top().get().getWindow().getDecorView(), out);
        }
        if (overlay() != null) {
            collect(overlay(), out);
        }
        return out;
    }

    /** A dialog or popup shown over the screen, if any. */
    private View overlay() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return shownDialog() != null ? shownDialog().getWindow().getDecorView() : null;
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), out);
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static boolean tapIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                List<String> rowTexts = new ArrayList<>();
                collect(row, rowTexts);
                if (rowTexts.contains(text)) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            // A touch on a disabled view does nothing.
            if (target.isEnabled()) {
                target.performClick();
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapIn(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
