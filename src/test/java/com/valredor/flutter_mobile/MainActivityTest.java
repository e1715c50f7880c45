/*
 * Checks that starting MainActivity registers a handler on each plugin channel. It also checks
 * that the utilities plugin's registerWith entry point works through a ShimRegistrar only after
 * the engine has an activity.
 */
package com.valredor.flutter_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valredor.flutter.flutter_utilities.FlutterUtilitiesPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimRegistrar;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startAttachesEveryPluginOnItsChannel() {
        // Five of the channels share the valredor.flutter.couchbase.lite prefix.
        String[] channels = {
                "com.valredor.flutter.plugins.utilities",
                "com.valredor.flutter.plugins.permission",
                "com.valredor.flutter.plugins.google_places",
                "valredor.flutter.couchbase.lite/document",
                "valredor.flutter.couchbase.lite/query",
                "valredor.flutter.couchbase.lite/queryEmit",
                "valredor.flutter.couchbase.lite/replicator",
                "valredor.flutter.couchbase.lite/database",
        };
        for (String channel : channels) {
            // The channel name is the failure message, so a failed assertion names the missing
            // handler.
            assertTrue(channel, dart.hasHandler(channel));
        }
    }

    @Test
    public void oldEntryPointRegistersThroughTheRegistrar() {
        // This is a separate engine from the activity's, so it starts with no handlers.
        FlutterEngine engine = new FlutterEngine(activity);
        FlutterUtilitiesPlugin.registerWith(new ShimRegistrar(engine, activity));
        // Registering before the engine is attached to an activity leaves the channel without a
        // handler.
        assertTrue(!engine.getDartExecutor().hasHandler("com.valredor.flutter.plugins.utilities"));
        engine.attachToActivity(activity);
        FlutterUtilitiesPlugin.registerWith(new ShimRegistrar(engine, activity));
        Reply reply = new Reply();
        engine.getDartExecutor().invokeMethod("com.valredor.flutter.plugins.utilities", "getTimeZoneName", null, reply);
        // The answer matches the JVM default zone ID, which shows the handler from the second
        // registration is live.
        assertEquals(java.util.TimeZone.getDefault().getID(), reply.value);
    }
}
