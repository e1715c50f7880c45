/*
 * Drives the permission plugin through its method channel and checks both its answers and what it
 * asks of Android. Robolectric shadows fake granted permissions, location providers, notification
 * settings and activity results. A request that goes to the system leaves its Reply unanswered
 * until answer feeds a result back through AppStart. The tests expect 0 from a status query before
 * any grant, 1 after a grant and 2 after a denial.
 */
package com.valredor.flutter.flutter_permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.valredor.flutter_mobile.AppStart;
import com.valredor.flutter_mobile.AppTestBase;

import org.junit.Test;


public class FlutterPermissionPluginTest extends AppTestBase {
    private static final String CHANNEL = "com.valredor.flutter.plugins.permission";

    /**
     * Converts an Android grant code to the boolean that AppStart takes, so only
     * PERMISSION_GRANTED counts as yes.
     */
    private void answer(int grant) throws Exception {
        AppStart.answerPermissions(activity, grant == PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void grantedPermissionAnswersOneAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, call(CHANNEL, "getPermissionStatus", args("permission", "CAMERA")).value);
        assertEquals(1, call(CHANNEL, "requestPermission", args("permission", "CAMERA")).value);
    }

    @Test
    public void requestGoesToTheSystemAndItsAnswerComesBack() throws Exception {
        // Each plugin name maps to the Android permissions at the same index in expected, and
        // STORAGE asks for two media permissions together.
        String[] asked = {"LOCATION", "STORAGE", "CALL", "MICROPHONE"};
        String[][] expected = {
                {Manifest.permission.ACCESS_FINE_LOCATION},
                {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                {Manifest.permission.CALL_PHONE},
                {Manifest.permission.RECORD_AUDIO}};
        for (int i = 0; i < asked.length; i++) {
            assertEquals(0, call(CHANNEL, "getPermissionStatus", args("permission", asked[i])).value);
            Reply reply = call(CHANNEL, "requestPermission", args("permission", asked[i]));
            // Until the system replies, the request stays pending with count 0.
            assertEquals(asked[i], 0, reply.count);
            assertArrayEquals(expected[i], shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Even indexes are granted and odd ones denied, so LOCATION and CALL expect 1 while
            // STORAGE and MICROPHONE expect 2.
            answer(i % 2 == 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            assertEquals(i % 2 == 0 ? 1 : 2, reply.value);
            // A second system answer must not reach the same Reply again, which count staying at 1
            // proves.
            answer(PackageManager.PERMISSION_GRANTED);
            assertEquals("answered once", 1, reply.count);
        }
    }

    @Test
    public void missingOrUnknownPermissionIsAnArgumentError() {
        assertEquals("error_arguments", call(CHANNEL, "requestPermission", args()).error);
        assertEquals("error_arguments", call(CHANNEL, "requestPermission", args("permission", "BLUETOOTH")).error);
        assertEquals("error_arguments", call(CHANNEL, "getPermissionStatus", args()).error);
        assertEquals("error_arguments", call(CHANNEL, "getPermissionStatus", args("permission", "BLUETOOTH")).error);
    }

    @Test
    public void openSettingsShowsTheAppDetails() {
        // The intent opens the app's own details page, addressed by a package: URI built from the
        // package name.
        assertEquals(true, call(CHANNEL, "openSettings", null).value);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void locationServiceIsOnWhileAnyProviderIs() {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, call(CHANNEL, "isLocationServicesEnabled", null).value);
        assertEquals(1, call(CHANNEL, "requestLocationService", null).value);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, call(CHANNEL, "isLocationServicesEnabled", null).value);
    }

    @Test
    public void allProvidersOffRunsTheSettingsCheckAndHearsTheDialog() throws Exception {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With every provider off the plugin answers asynchronously, so the loop waits up to 100
        // rounds of 20 ms, idling the main looper each round, until the Reply hears something.
        Reply check = call(CHANNEL, "requestLocationService", null);
        for (int i = 0; i < 100 && check.count == 0; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // No Play services app runs here, so the check fails without a dialog to offer.
        assertEquals("SERVICE_STATUS_ERROR", check.error);
        // Activity results for this request code still reach the same Reply after its error, with
        // RESULT_OK mapped to 1 and RESULT_CANCELED to 0. Reply keeps only the latest value.
        shadowOf(activity).callOnActivityResult(0x1001, Activity.RESULT_OK, null);
        assertEquals(1, check.value);
        shadowOf(activity).callOnActivityResult(0x1001, Activity.RESULT_CANCELED, null);
        assertEquals(0, check.value);
    }

    @Test
    public void notificationPermissionIsRequestedFromTheSystem() throws Exception {
        Reply reply = call(CHANNEL, "requestNotificationPermission", null);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, reply.value);
        // Once the permission is granted, a second request is answered at once with 1.
        assertEquals(1, call(CHANNEL, "requestNotificationPermission", null).value);
    }

    @Test
    public void notificationsAreOffWhenTheAppChannelIsSilenced() {
        // Notifications count as enabled until a channel with id valredor_channel exists at
        // IMPORTANCE_NONE. Turning notifications off for the whole app also gives false.
        assertEquals(true, call(CHANNEL, "isNotificationsEnabled", null).value);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("valredor_channel", "app", NotificationManager.IMPORTANCE_NONE));
        assertEquals(false, call(CHANNEL, "isNotificationsEnabled", null).value);
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, call(CHANNEL, "isNotificationsEnabled", null).value);
    }

    @Test
    public void everyCallIsAnErrorWithoutAnActivity() {
        // While the engine is detached from its activity, calls fail with error_activity.
        // Reattaching restores handling, and an unknown method name then gets notImplemented.
        activity.getFlutterEngine().detachFromActivity();
        assertEquals("error_activity", call(CHANNEL, "isNotificationsEnabled", null).error);
        activity.getFlutterEngine().attachToActivity(activity);
        assertTrue(call(CHANNEL, "getNothing", null).notImplemented);
    }
}
