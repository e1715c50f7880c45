/*
 * Answers method-channel queries for the time zone ID, a two-letter upper-case country code and
 * available memory in MiB, and starts or stops writing logcat output to a file in the cache
 * directory. Both engine attach and registerWith set the application context that every query
 * uses. The logcat child process is kept in a field so that the next capture or a stop can end it.
 */
package com.valredor.flutter.flutter_utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.TimeZone;

/**
 * FlutterUtilitiesPlugin
 */
public class FlutterUtilitiesPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private Context context;

    /**
     * Running "logcat -f" child process; each new capture replaces it.
     */
    Process process;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        onAttachedToEngine(
                flutterPluginBinding.getApplicationContext(),
                flutterPluginBinding.getBinaryMessenger()
        );
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Registration is skipped entirely when the registrar has no activity.
        if (registrar.activity() == null) {
            return;
        }
        FlutterUtilitiesPlugin instance = new FlutterUtilitiesPlugin();
        instance.onAttachedToEngine(registrar.context(), registrar.messenger());
    }

    private void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
        this.context = applicationContext;
        MethodChannel channel = new MethodChannel(
                messenger,
                "com.valredor.flutter.plugins.utilities"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Method names are matched case-insensitively, so "gettimezonename" is also accepted.
        if (call.method.equalsIgnoreCase("getTimeZoneName")) {
            result.success(TimeZone.getDefault().getID());
        } else if (call.method.equalsIgnoreCase("getCountryRegionCode")) {
            result.success(getCountryRegionCode());
        } else if (call.method.equalsIgnoreCase("getAvailableMemory")) {
            result.success(getAvailableMemory());
        } else if (call.method.equalsIgnoreCase("captureLogs")) {
            // True starts a fresh capture and false stops it; the reply is true either way.
            boolean enable = call.argument("enable");
            if (enable)
                captureLogs();
            else
                stopLogCapture();

            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Takes the SIM country, then the network country, then the device locale, keeping the first
     * two-letter code. For example, an unusable SIM value and a network value of "de" gives "DE".
     */
    private String getCountryRegionCode() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String localeCountry = "";
        if (telephonyManager != null) {
            localeCountry = telephonyManager.getSimCountryIso();
            if (localeCountry == null || localeCountry.length() != 2) {
                localeCountry = telephonyManager.getNetworkCountryIso();
            }
        }

        // The locale fallback is used when no telephony service exists or neither telephony value
        // has two letters.
        if (localeCountry.length() != 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localeCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                localeCountry = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        return localeCountry.toUpperCase();
    }

    private int getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to MiB with truncating integer division; for example, 1,610,612,736 bytes
        // gives 1536.
        return (int) (mi.availMem / (1024 * 1024));
    }

    private void captureLogs() {
        // Any existing files are deleted so each capture starts with an empty directory before
        // logs.txt is written.
        File logDir = new File(context.getCacheDir(), "CB_LOGS");
        if (!logDir.exists()) {
            logDir.mkdirs();
        } else {
            File[] files = logDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        try {
            String directory = context.getCacheDir() + "/CB_LOGS/logs.txt";
            // "logcat -f" keeps appending to the file until the process is destroyed.
            String cmd = "logcat -f " + directory;
            // A capture that is still running is ended before the next one starts.
            if (process != null) {
                process.destroy();
            }
            process = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void stopLogCapture() {
        try {
            // Clears every logcat buffer first, then ends the capture; the file already written
            // stays in place.
            Runtime.getRuntime().exec("logcat -b all -c");
            if (process != null) {
                process.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
