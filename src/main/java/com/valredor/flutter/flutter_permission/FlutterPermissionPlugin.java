/*
 * Connects a Flutter method channel to Android runtime permissions, notification status, the app
 * settings page and location-service checks. Engine attach creates the channel and a
 * FlutterLocationService on the application context. Activity attach hands the service the
 * activity and registers both the activity-result and permission-result listeners. Calls that may
 * prompt the user keep their Result in a field, and onRequestPermissionsResult answers it when the
 * system returns REQUEST_CODE. Other calls reply at once. Only one pending reply is kept, so a new
 * prompting call replaces the stored one.
 */
package com.valredor.flutter.flutter_permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

public class FlutterPermissionPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener {
  /**
   * Marks this plugin's permission dialogs so onRequestPermissionsResult can ignore results for
   * other request codes.
   */
  private final int REQUEST_CODE = 101;
  private final int PERMISSION_GRANTED = 1;
  private final int PERMISSION_DENIED = 0;
  /**
   * Integer statuses sent back to Dart; 2 also covers the case where the system would show a
   * rationale, and the case where the OS has no runtime notification permission.
   */
  private final int PERMISSION_NOT_DETERMINED = 2;
  private Context context;
  private Activity activity;
  private MethodChannel methodChannel;
  @Nullable
  private FlutterLocationService locationService;
  private ActivityPluginBinding pluginBinding;
  /**
   * Reply waiting on a permission dialog; set by requestPermission and
   * requestNotificationPermission, and cleared once the permission callback answers it.
   */
  private Result result;

  public FlutterPermissionPlugin() {

  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    // While no activity is attached, every method gets an error, including those that do not use
    // the activity.
    if (activity == null) {
      result.error("error_activity", "No activity is attached.", null);
      return;
    }

    switch (call.method) {
      case "openSettings":
        result.success(openAppSettings());
        break;

      case "requestPermission":
        String permission = call.argument("permission");

        if (permission == null) {
          result.error("error_arguments", "Value for Permission is missing.", null);
          return;
        }

        // Stored before the check so the permission callback can answer it. When access is already
        // granted, the reply is sent right here instead.
        this.result = result;

        String[] permissionString = getPermissionString(permission);
        if (permissionString != null) {
          if (checkPermission(permissionString) == PERMISSION_GRANTED) {
            result.success(PERMISSION_GRANTED);
          } else {
            // Asks for every name in the array at once, but the callback later reads only the
            // first grant result.
            ActivityCompat.requestPermissions(activity, permissionString, REQUEST_CODE);
          }
        } else {
          result.error("error_arguments", "Value for Permission is missing.", null);
        }

        break;
      case "isLocationServicesEnabled":
        // Replies true if the GPS or network provider is enabled, and false if neither is enabled
        // or the check throws.
        locationService.checkServiceEnabled(result);
        break;
      case "getPermissionStatus":
        String tempPermission = call.argument("permission");

        if (tempPermission == null) {
          result.error("error_arguments", "Value for Permission is missing.", null);
          return;
        }

        String[] tempPermissionString = getPermissionString(tempPermission);
        if (tempPermissionString != null) {
          // Reports the current status without prompting, so this reply never waits on a dialog.
          result.success(checkPermission(tempPermissionString));
        } else {
          result.error("error_arguments", "Value for Permission is missing.", null);
        }
        break;
      case "requestLocationService":
        // Replies 1 at once when a provider is already on. Otherwise the system settings dialog is
        // shown, and its outcome arrives through the activity-result listener added in
        // onAttachedToActivity.
        locationService.requestService(result);
        break;
      case "requestNotificationPermission":
        this.result = result;
        requestNotificationPermission();
        break;
      case "isNotificationsEnabled":
        result.success(getNotificationStatus());
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * On Android O and later, the app-wide switch must be on. If the channel "valredor_channel"
   * exists, it must also not have importance NONE. A missing channel does not count against the
   * result.
   */
  private boolean getNotificationStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null && manager.areNotificationsEnabled()) {
        NotificationChannel channel = manager.getNotificationChannel("valredor_channel");
        if (channel != null) {
          return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
      } else {
        return false;
      }
    } else {
      // Before O there are no notification channels, so only the app-wide switch is checked.
      return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
  }

  private void requestNotificationPermission() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so only then can a dialog be
    // shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      String[] permission = {android.Manifest.permission.POST_NOTIFICATIONS};
      if (checkPermission(permission) == PERMISSION_GRANTED) {
        result.success(PERMISSION_GRANTED);
      } else {
        ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE);
      }
    } else {
      // Below API 33 the reply is 2 without any prompt.
      if (result != null) {
        result.success(PERMISSION_NOT_DETERMINED);
      }
    }
  }

  /**
   * Matches the name by suffix, so "CAMERA" and "PERMISSION_CAMERA" both map to CAMERA. An unknown
   * suffix gives null, which callers report as a missing argument.
   */
  private String[] getPermissionString(String permission) {
    if (permission.endsWith("CAMERA")) {
      return new String[]{Manifest.permission.CAMERA};
    } else if (permission.endsWith("LOCATION")) {
      return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    } else if (permission.endsWith("STORAGE")) {
      // From API 33, storage maps to two media permissions, and checkPermission needs both granted
      // to report 1.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
      }
      return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    } else if (permission.endsWith("CALL")) {
      return new String[]{Manifest.permission.CALL_PHONE};
    } else if (permission.endsWith("MICROPHONE")) {
      return new String[]{Manifest.permission.RECORD_AUDIO};
    }
    return null;
  }

  /**
   * Walks the names in order and stops at the first one not granted: it returns 2 if a rationale
   * should be shown and 0 otherwise. For example, images granted and video refused with a
   * rationale gives 2. It returns 1 only when every name is granted.
   */
  private int checkPermission(String[] permission) {
    for (String p : permission) {
      if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
        continue;
      }

      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
        return PERMISSION_NOT_DETERMINED;
      }

      return PERMISSION_DENIED;
    }

    return PERMISSION_GRANTED;
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Another plugin's request, or none waiting: the stored reply is answered once only.
    if (result == null || requestCode != REQUEST_CODE) {
      return false;
    }

    // Only the first grant result decides. So on API 33 storage, images granted with video denied
    // still reports 1, and any denial reports 2 rather than 0.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      result.success(PERMISSION_GRANTED);
    } else {
      this.result.success(PERMISSION_NOT_DETERMINED);
    }
    // Cleared so a later callback with the same code cannot answer this call a second time.
    result = null;

    return false;
  }

  /**
   * Opens this app's details page in system settings. Returns false when the engine is detached or
   * startActivity throws.
   */
  private boolean openAppSettings() {
    if (context == null) {
      return false;
    }

    try {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      // NEW_TASK is required because the context is the application context, not an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      context.startActivity(intent);
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    context = binding.getApplicationContext();
    methodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.valredor.flutter.plugins.permission");
    methodChannel.setMethodCallHandler(this);
    // The service gets no activity here; setActivity in onAttachedToActivity later supplies the
    // activity, the settings client and the location manager.
    locationService = new FlutterLocationService(binding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    context = null;
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
    locationService = null;
  }


  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
    pluginBinding = binding;

    // The location service is null after engine detach, so its listener is registered only while
    // it exists.
    if (locationService != null) {
      locationService.setActivity(activity);
      pluginBinding.addActivityResultListener(locationService);
    }
    pluginBinding.addRequestPermissionsResultListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change is handled as a full detach and later re-attach. In between, activity
    // is null and every call gets error_activity.
    this.onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
    if (pluginBinding != null) {
      // Removes both listeners so the old binding stops routing results to this plugin and its
      // location service.
      pluginBinding.removeActivityResultListener(locationService);
      pluginBinding.removeRequestPermissionsResultListener(this);
    }
    pluginBinding = null;
  }
}
