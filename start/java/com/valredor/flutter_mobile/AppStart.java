/*
 * Starts MainActivity under Robolectric, then reads the calls file line by line, turning each
 * command into a Dart-side call, a listen, or a simulated system answer sent through the activity
 * and its shadow. Permission and activity-result commands answer whichever request the activity
 * made last, so the calls file must trigger a request before answering it. After every command the
 * main looper runs for 300 ms so that replies posted from plugin tasks and threads reach the
 * Printer before the next line. At the end the activity is paused, stopped and destroyed, and the
 * looper runs once more so replies from that teardown also print.
 */
package com.valredor.flutter_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Starts MainActivity under Robolectric and plays the Dart side from the calls file named by
 * -Dcalls, printing each reply and event. A line is one of:
 * <pre>
 *   CHANNEL METHOD [JSON arguments]      a method call on CHANNEL
 *   listen CHANNEL [JSON arguments]      listens on an event channel
 *   permissions granted|denied           the system's answer to the last permission request
 *   activityResult ok|canceled           the answer of the last activity started for a result
 *   provider gps|network on|off          a location provider's setting
 *   wait MILLISECONDS                    lets background work go on
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through its start-up lifecycle, so the Flutter engine and its
        // plugins are attached before any call is sent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("MainActivity started; plugins: " + activity.getFlutterEngine().getAttachedPlugins().size());
        // The file path comes from the calls system property, and start/calls.txt is used when
        // that property is unset.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line is split into at most three parts, so spaces inside the JSON argument stay
            // intact: "geo get {\"a\": 1}" gives geo, get, and {"a": 1}. Every command needs a
            // second word.
            String[] parts = line.split("\\s+", 3);
            System.out.println("> " + line);
            switch (parts[0]) {
                case "listen":
                    // The decoded JSON, or null when no arguments are given, becomes the listen
                    // arguments, and each event or end of stream is printed under the label "event
                    // CHANNEL".
                    dart.listen(parts[1], parts.length > 2 ? decode(parts[2]) : null, new Printer("event " + parts[1]));
                    break;
                case "permissions":
                    answerPermissions(activity, "granted".equals(parts[1]));
                    break;
                case "activityResult":
                    // Only the most recent startIntentSenderForResult request is seen, so an
                    // earlier one cannot be answered.
                    ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
                    if (request == null) {
                        System.out.println("no activity was started for a result");
                    } else {
                        // The result carries no data Intent; only the request code and the ok or
                        // canceled code reach onActivityResult.
                        shadowOf(activity).callOnActivityResult(request.requestCode,
                                "ok".equals(parts[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    }
                    break;
                case "provider":
                    // Any word other than gps selects the network provider, and any word other
                    // than on turns the provider off.
                    shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(
                            "gps".equals(parts[1]) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                            "on".equals(parts[2]));
                    break;
                case "wait":
                    settle(Long.parseLong(parts[1]));
                    break;
                default:
                    // Any other first word is a channel name, the second word is the method, and
                    // the reply is printed under the method's name.
                    dart.invokeMethod(parts[0], parts[1], parts.length > 2 ? decode(parts[2]) : null, new Printer(parts[1]));
            }
            settle(300);
        }
        controller.pause().stop().destroy();
        settle(300);
    }

    /** Answers the last permission request as the system does, through the activity's dispatch. */
    public static void answerPermissions(Activity activity, boolean granted) throws Exception {
        // A permission request must have been made earlier, otherwise request is null here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Permissions are granted in the application shadow only on a grant, so later
            // permission checks see them as held.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        // The who string carries the prefix the framework uses to route this result to
        // onRequestPermissionsResult instead of onActivityResult.
        dispatch.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer, "answer");
    }

    /** Runs the main looper for a while, so that replies from tasks and threads arrive. */
    private static void settle(long millis) throws InterruptedException {
        // Because this is a do-while loop, the looper is idled at least once even when millis is
        // zero.
        long end = System.currentTimeMillis() + millis;
        do {
            // idle() runs the tasks already queued on the main looper, and the sleep gives other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** JSON to the values Flutter's codec hands a plugin: HashMap, ArrayList, numbers, strings. */
    static Object decode(String json) throws Exception {
        return plain(new JSONTokener(json).nextValue());
    }

    /**
     * Converts recursively: objects become HashMap and arrays become ArrayList. For example,
     * {"a":[1,null]} becomes a map with a pointing to a list of 1 and null.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL is turned into Java null, because that is how a missing or null argument
        // reaches a plugin.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * One class serves as both a method-call reply and an event sink, and every line it prints
     * starts with its label.
     */
    private static final class Printer implements MethodChannel.Result, EventChannel.EventSink {
        private final String what;

        Printer(String what) {
            this.what = what;
        }

        @Override
        public void success(Object result) {
            // wrap renders maps and lists as JSON, and a null result prints as null.
            System.out.println(what + " -> " + JSONObject.wrap(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // The error details are not printed.
            System.out.println(what + " -> error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println(what + " -> notImplemented");
        }

        @Override
        public void endOfStream() {
            System.out.println(what + " -> end of stream");
        }
    }
}
