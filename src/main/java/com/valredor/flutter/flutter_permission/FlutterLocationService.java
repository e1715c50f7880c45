package com.valredor.flutter.flutter_permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Checks whether a location provider is on and, if not, asks Play services to show a dialog to
 * turn it on. The user's answer comes back through onActivityResult.
 */
class FlutterLocationService implements PluginRegistry.ActivityResultListener {

  private static final long updateIntervalMilliseconds = 5000;
  private static final String TAG = "FlutterLocation";
  /**
   * Request code that marks the result of the enable-location dialog. Results with any other code
   * are left to other listeners.
   */
  private static final int GPS_ENABLE_REQUEST = 0x1001;
  /**
   * Static, so it is shared by every instance; each setActivity call replaces it.
   */
  private static LocationRequest mLocationRequest;
  private final Context context;
  private LocationManager locationManager;
  private Result result;
  private Activity activity;
  private SettingsClient mSettingsClient;
  private LocationSettingsRequest mLocationSettingsRequest;

  FlutterLocationService(Context context) {
    this.context = context;
  }

  /**
   * Builds the settings client, location manager and request used by requestService and
   * checkServiceEnabled, so it must run before either is called. Until then, checkServiceEnabled's
   * provider lookup throws inside its try and reports false.
   */
  void setActivity(Activity activity) {
    this.activity = activity;
    this.mSettingsClient = LocationServices.getSettingsClient(context);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    createLocationRequest();
    buildLocationSettingsRequest();
  }

  @Override
  public boolean onActivityResult(
          int requestCode,
          int resultCode,
          Intent intent
  ) {
    // No requestService call is waiting for an answer, so the result is left to other listeners.
    if (result == null) {
      return false;
    }

    switch (requestCode) {
      case GPS_ENABLE_REQUEST:
        // Replies 1 when the user accepted the dialog, and 0 when they declined or dismissed it.
        if (resultCode == Activity.RESULT_OK) {
          result.success(1);
        } else {
          result.success(0);
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * With a 5000 ms interval, the fastest interval is 2500 ms.
   */
  private void createLocationRequest() {
    mLocationRequest = LocationRequest.create();

    // Sets the desired interval for active location updates. This interval is
    // inexact. You may not receive updates at all if no location sources are available, or
    // you may receive them slower than requested. You may also receive updates faster than
    // requested if other applications are requesting location at a faster interval.
    mLocationRequest.setInterval(updateIntervalMilliseconds);

    // Sets the fastest rate for active location updates. This interval is exact, and your
    // application will never receive updates faster than this value.
    mLocationRequest.setFastestInterval(updateIntervalMilliseconds / 2);
    // The settings check judges the device settings against this priority, so high accuracy can
    // require more than network location.
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Set the minimum displacement between location updates in metres
    mLocationRequest.setSmallestDisplacement(0f);
  }

  /**
   * Reads mLocationRequest, so createLocationRequest must run first.
   */
  private void buildLocationSettingsRequest() {
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(mLocationRequest);
    mLocationSettingsRequest = builder.build();
  }

  /**
   * Counts as enabled when either the GPS or the network provider is on. Pass null for result to
   * get only the return value. Any exception from the lookup is reported as disabled.
   */
  boolean checkServiceEnabled(Result result) {
    boolean isGpsEnabled;
    boolean isNetworkEnabled;
    try {
      isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch (Exception ex) {
      if (result != null) {
        result.success(false);
      }
      return false;
    }
    if (!isGpsEnabled && !isNetworkEnabled) {
      if (result != null) {
        result.success(false);
      }
      return false;
    } else {
      if (result != null) {
        result.success(true);
      }
      return true;
    }
  }

  /**
   * With no activity attached, it replies with an error.
   */
  void requestService(Result result) {
    if (activity == null) {
      result.error("SERVICE_STATUS_ERROR", "No activity is attached.", null);
      return;
    }
    // Passing null means only the boolean is used here. The reply of 1 matches the accepted-dialog
    // case.
    if (checkServiceEnabled(null)) {
      result.success(1);
      return;
    }
    // Kept so onActivityResult can reply once the dialog closes.
    this.result = result;

    Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
    // Binding the listener to the activity ties its lifetime to that activity.
    task.addOnFailureListener(
            activity,
            new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception exception) {
                if (exception instanceof ResolvableApiException) {
                  // Location settings are not satisfied, but this can be fixed
                  // by showing the user a dialog.
                  ResolvableApiException apiException = ((ResolvableApiException) exception);
                  switch (apiException.getStatusCode()) {
                    // Showing the dialog sends its outcome to onActivityResult with
                    // GPS_ENABLE_REQUEST.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                      try {
                        if (activity == null) {
                          Log.i(TAG, "activity null");
                        }
                        apiException.startResolutionForResult(activity, GPS_ENABLE_REQUEST);
                      } catch (IntentSender.SendIntentException sendException) {
                        result.error("SERVICE_STATUS_ERROR", "Could not resolve location request", null);
                      }
                      break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                      // Location settings are not satisfied. However, we have no way
                      // to fix the settings so we won't show the dialog
                      result.error(
                              "SERVICE_STATUS_DISABLED",
                              "Failed to get location. Location services disabled",
                              null
                      );
                      break;
                  }
                } else {
                  result.error(
                          "SERVICE_STATUS_ERROR",
                          "Unexpected error type received",
                          null
                  );
                }
              }
            }
    );
  }
}
