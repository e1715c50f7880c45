/*
 * Calls the utilities plugin over its method channel and checks each reply. Robolectric shadows
 * supply the time zone, telephony country codes, memory info and the app cache directory.
 */
package com.valredor.flutter.flutter_utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.valredor.flutter_mobile.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;

public class FlutterUtilitiesPluginTest extends AppTestBase {
    private static final String CHANNEL = "com.valredor.flutter.plugins.utilities";

    @Test
    public void timeZoneNameIsTheDefaultZone() {
        // Changes the JVM default zone, which the plugin reports by its ID.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("Asia/Kolkata", call(CHANNEL, "getTimeZoneName", null).value);
    }

    @Test
    public void countryComesFromSimThenNetworkThenLocale() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("in");
        shadowOf(telephony).setNetworkCountryIso("de");
        assertEquals("IN", call(CHANNEL, "getCountryRegionCode", null).value);
        shadowOf(telephony).setSimCountryIso("");
        assertEquals("DE", call(CHANNEL, "getCountryRegionCode", null).value);
        shadowOf(telephony).setNetworkCountryIso("xyz");
        assertEquals("US", call(CHANNEL, "getCountryRegionCode", null).value);
    }

    @Test
    public void availableMemoryIsInMebibytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3,221,225,472 bytes divided by 1,048,576 bytes per MiB gives 3072.
        info.availMem = 3_221_225_472L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertEquals(3072, call(CHANNEL, "getAvailableMemory", null).value);
    }

    @Test
    public void captureLogsStartsAndStopsLogcat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logs = new File(context.getCacheDir(), "CB_LOGS/logs.txt");
        assertEquals(true, call(CHANNEL, "captureLogs", args("enable", true)).value);
        // The log file appears asynchronously, so the test polls up to 100 times at 20 ms
        // intervals for CB_LOGS/logs.txt under the cache directory.
        for (int i = 0; i < 100 && !logs.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(logs.exists());
        // Turning capture off also answers true.
        assertEquals(true, call(CHANNEL, "captureLogs", args("enable", false)).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(call(CHANNEL, "getBatteryLevel", null).notImplemented);
    }
}
