/*
 * Before each test, brings MainActivity up through its lifecycle and keeps the DartExecutor of its
 * Flutter engine. After each test, it tears the activity down. call invokes a channel method and
 * returns a Reply that records every answer, including answers that arrive after call returns.
 */
package com.valredor.flutter_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Starts MainActivity as the app does and plays the Dart side of its channels. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DartExecutor dart;

    @Before
    public void startApp() {
        // setup takes the activity through create, start and resume, so plugin channels are
        // registered before a test's first line runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void stopApp() {
        // Runs the lifecycle in reverse, so each test starts with a fresh activity and engine.
        controller.pause().stop().destroy();
    }

    protected Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        dart.invokeMethod(channel, method, arguments, reply);
        // Running pending main-looper tasks lets handlers that post their answer there reply
        // before call returns. Answers that wait on the system still land in the same Reply later.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * Reads alternating keys and values, and keys must be Strings. An odd count fails with an
     * index error, a repeated key keeps its last value, and no arguments gives an empty map rather
     * than null.
     */
    protected static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** What the Dart side got back: a value, an error code or notImplemented. */
    protected static final class Reply implements MethodChannel.Result {
        public Object value;
        public String error;
        public boolean notImplemented;
        /**
         * Counts answers of every kind, so a test can tell a pending call (0) from one answered
         * once (1) or more often.
         */
        public int count;

        @Override
        public void success(Object result) {
            value = result;
            count++;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
            count++;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            count++;
        }
    }
}
