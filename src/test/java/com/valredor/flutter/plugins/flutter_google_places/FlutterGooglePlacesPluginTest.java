/*
 * Checks the places plugin's text search and place lookup over its channel against a fixed set of
 * places. It also covers argument errors and unknown methods.
 */
package com.valredor.flutter.plugins.flutter_google_places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valredor.flutter_mobile.AppTestBase;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class FlutterGooglePlacesPluginTest extends AppTestBase {
    private static final String CHANNEL = "com.valredor.flutter.plugins.google_places";

    @Test
    public void queryTextFindsPlacesByNameOrAddress() {
        // Each hit is a map whose fullText joins primaryText and secondaryText with a comma and a
        // space.
        List<Map<String, Object>> found = (List<Map<String, Object>>) call(CHANNEL, "getPlacesWithQueryText", args("text", "garage")).value;
        assertEquals(2, found.size());
        Map<String, Object> first = found.get(0);
        assertEquals("Lakeside Garage", first.get("primaryText"));
        assertEquals("44 Ulsoor Lake Road, Bengaluru", first.get("secondaryText"));
        assertEquals("Lakeside Garage, 44 Ulsoor Lake Road, Bengaluru", first.get("fullText"));
        assertEquals("ChIJplace0003", first.get("placeId"));
        // Bengaluru appears only in addresses, so three hits show that addresses are searched. A
        // query with no match gives an empty list, not an error.
        assertEquals(3, ((List<?>) call(CHANNEL, "getPlacesWithQueryText", args("text", "Bengaluru")).value).size());
        assertTrue(((List<?>) call(CHANNEL, "getPlacesWithQueryText", args("text", "Antarctica")).value).isEmpty());
    }

    @Test
    public void placeIdGivesCoordinatesAndName() {
        Map<String, Object> place = (Map<String, Object>) call(CHANNEL, "getPlaceInfoFromPlaceId", args("placeId", "ChIJplace0004")).value;
        // The coordinate comes back as a single string: two numbers joined by an ampersand.
        assertEquals("18.944&72.823", place.get("coordinate"));
        assertEquals("Harbour Garage", place.get("name"));
        // An unknown ID gets exactly one answer, a null success rather than an error.
        Reply unknown = call(CHANNEL, "getPlaceInfoFromPlaceId", args("placeId", "ChIJnowhere"));
        assertEquals(1, unknown.count);
        assertNull(unknown.value);
    }

    @Test
    public void refreshSessionTokenAnswers() {
        // Only the arrival of an answer is checked, not its value.
        assertEquals(1, call(CHANNEL, "refreshSessionToken", null).count);
    }

    @Test
    public void missingTextOrPlaceIdIsAnArgumentError() {
        // A null argument map, empty text and a map without placeId all fail with errorArguments,
        // which is spelled differently from the permission plugin's error_arguments.
        assertEquals("errorArguments", call(CHANNEL, "getPlacesWithQueryText", null).error);
        assertEquals("errorArguments", call(CHANNEL, "getPlacesWithQueryText", args("text", "")).error);
        assertEquals("errorArguments", call(CHANNEL, "getPlaceInfoFromPlaceId", null).error);
        assertEquals("errorArguments", call(CHANNEL, "getPlaceInfoFromPlaceId", args()).error);
        assertTrue(call(CHANNEL, "getPlaces", null).notImplemented);
    }
}
