package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers every plugin of the app with the engine. The Flutter tool generates this file.
 */
@Keep
public final class GeneratedPluginRegistrant {
  /**
   * Adds a new instance of each plugin to the engine's plugin registry, in the order listed.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.valredor.flutter.flutter_couchbase_lite.FlutterCouchbaseLitePlugin());
    flutterEngine.getPlugins().add(new com.valredor.flutter.flutter_permission.FlutterPermissionPlugin());
    flutterEngine.getPlugins().add(new com.valredor.flutter.flutter_utilities.FlutterUtilitiesPlugin());
    flutterEngine.getPlugins().add(new com.valredor.flutter.plugins.flutter_google_places.FlutterGooglePlacesPlugin());
  }
}
