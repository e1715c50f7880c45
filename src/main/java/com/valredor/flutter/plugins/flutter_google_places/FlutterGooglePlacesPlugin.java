/*
 * Connects a Flutter method channel to the Android Places SDK. onMethodCall checks each incoming
 * call, then hands it to either an autocomplete search or a place-detail fetch. Both lookups set
 * up the SDK and a single PlacesClient on first use. They share one session token held on the
 * instance, which stays in use until the Dart side calls "refreshSessionToken". Replies are sent
 * later from the task listeners as lists or maps of strings, and the context must be set by one of
 * the attach paths before any lookup runs.
 */
package com.valredor.flutter.plugins.flutter_google_places;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterGooglePlacesPlugin implements FlutterPlugin, MethodCallHandler {

  /**
   * Application context captured at attach time, used only to initialize the SDK and create the
   * client; it is null until an attach path has run.
   */
  private Context context;
  private PlacesClient placesClient;
  /**
   * Shared by both lookups so that autocomplete queries and the place fetch that follows are
   * grouped in one session.
   */
  private AutocompleteSessionToken sessionToken;
  private final String key = "YOUR_API_KEY";

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // Unwraps the binding so this path and registerWith share one setup routine.
    onAttachedToEngine(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
  }


  public static void registerWith(Registrar registrar) {
    // Without an activity this plugin sets up no channel, so calls on it from Dart go unhandled.
    if (registrar.activity() == null) {
      return;
    }
    FlutterGooglePlacesPlugin instance = new FlutterGooglePlacesPlugin();
    instance.onAttachedToEngine(registrar.context(), registrar.messenger());
  }

  private void onAttachedToEngine(Context context, BinaryMessenger messenger) {
    this.context = context;
    // The name must match the channel name used on the Dart side, or no call reaches this handler.
    MethodChannel channel = new MethodChannel(messenger, "com.valredor.flutter.plugins.google_places");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    switch (call.method) {
      case "getPlacesWithQueryText":
        // Checked before reading "text" so that a call with no arguments gets a different message
        // from one that lacks only the query.
        if (call.arguments == null) {
          result.error("errorArguments", "Arguments are missing.", null);
          return;
        }
        String queryText = call.argument("text");
        // Null and empty queries get the same error, and no request is sent for them.
        if (queryText == null || queryText.isEmpty()) {
          result.error("errorArguments", "Argument - Query Text is missing.", null);
          return;
        }
        getPlacesFromAutoCompleteQueryText(queryText, result);
        break;
      case "refreshSessionToken":
        // Only replaces the token that later lookups attach; nothing is sent to the service, so
        // the reply is immediate.
        sessionToken = AutocompleteSessionToken.newInstance();
        result.success(null);
        break;
      case "getPlaceInfoFromPlaceId":
        if (call.arguments == null) {
          result.error("errorArguments", "Arguments are missing.", null);
          return;
        }
        String placeId = call.argument("placeId");
        if (placeId == null || placeId.isEmpty()) {
          result.error("errorArguments", "Argument - Place Id is missing.", null);
          return;
        }
        getPlaceInfoFromPlaceId(placeId, result);
        break;
      default:
        result.notImplemented();
    }
  }

  private void getPlacesFromAutoCompleteQueryText(String queryText, Result result) {
    // The first lookup of either kind initializes the SDK and client, and later lookups reuse
    // them.
    if (!Places.isInitialized()) {
      Places.initialize(context, key);
    }
    if (placesClient == null) placesClient = Places.createClient(context);
    // If no refresh has been requested yet, the first lookup creates the session token.
    if (sessionToken == null) sessionToken = AutocompleteSessionToken.newInstance();
    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(sessionToken)
            .setQuery(queryText)
            .build();
    final Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
    task.addOnSuccessListener(findAutocompletePredictionsResponse -> {
      List<Map<String, Object>> autoCompleteList = new ArrayList<>();
      // Each prediction becomes a map with the keys fullText, primaryText, secondaryText and
      // placeId, kept in the order the service returned them.
      for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
        final Map<String, Object> placeProperties = new HashMap<>();

        // A null style means no highlighting is applied to matched text, so toString yields plain
        // text.
        String fullText = prediction.getFullText(null).toString();
        placeProperties.put("fullText", fullText);

        String primaryText = prediction.getPrimaryText(null).toString();
        placeProperties.put("primaryText", primaryText);

        String secondaryText = prediction.getSecondaryText(null).toString();
        placeProperties.put("secondaryText", secondaryText);

        String placeId = prediction.getPlaceId();
        placeProperties.put("placeId", placeId);
        autoCompleteList.add(placeProperties);
      }
      result.success(autoCompleteList);

    }).addOnFailureListener(e -> {
      // API errors are logged and sent to Dart as a null success rather than an error, so callers
      // must read null as no results.
      if (e instanceof ApiException) {
        Log.d("Google Places", e.getMessage());
        result.success(null);
      }
    });
  }

  private void getPlaceInfoFromPlaceId(String placeId, Result result) {
    if (!Places.isInitialized()) {
      Places.initialize(context, key);
    }
    if (placesClient == null) placesClient = Places.createClient(context);
    if (sessionToken == null) sessionToken = AutocompleteSessionToken.newInstance();

    // Only the name and coordinates are requested, which limits the fields the response carries.
    List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG);
    FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
            .setSessionToken(sessionToken)
            .build();

    final Task<FetchPlaceResponse> task = placesClient.fetchPlace(request);
    task.addOnSuccessListener(fetchPlaceResponse -> {
      Place place = fetchPlaceResponse.getPlace();
      if (place.getLatLng() != null) {
        final Map<String, Object> placeProperties = new HashMap<>();

        // Joined with '&'. For example, latitude 51.5 and longitude -0.12 give "51.5&-0.12", so
        // the Dart side must split on that character.
        String latlngText = place.getLatLng().latitude + "&" + place.getLatLng().longitude;
        placeProperties.put("coordinate", latlngText);

        // A missing name becomes an empty string, so the map always holds both keys.
        String placeName = place.getName() == null ? "" : place.getName();
        placeProperties.put("name", placeName);
        result.success(placeProperties);
      } else {
        // A place without coordinates gives null, the same reply as a failed lookup.
        result.success(null);
      }
    }).addOnFailureListener(e -> {
      if (e instanceof ApiException) {
        Log.d("Google Places", e.getMessage());
        result.success(null);
      }
    });
  }


  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

  }

}
