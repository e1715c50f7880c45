// Stand-in for Google's Places SDK, which no registry serves: only the members that the places
// plugin calls. It searches the place list shipped beside it (places.tsv) and answers through the
// served Tasks API.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlacesClient {
    /** Each row of places.tsv: id, name, address, latitude, longitude. */
    private final List<String[]> places = new ArrayList<>();

    public PlacesClient() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlacesClient.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    places.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("The place list could not be read", e);
        }
    }

    /** Places whose name or address holds the query, in any case. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] place : places) {
            if (place[1].toLowerCase(Locale.ROOT).contains(query) || place[2].toLowerCase(Locale.ROOT).contains(query)) {
                predictions.add(new AutocompletePrediction(place[0], place[1], place[2]));
            }
        }
        // The task is already complete when returned, while the Places SDK's task completes after
        // a network request.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /** The place with that id, with the fields asked for; an unknown id fails as the service does. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (String[] place : places) {
            if (place[0].equals(request.placeId)) {
                String name = request.fields.contains(Place.Field.NAME) ? place[1] : null;
                LatLng latLng = request.fields.contains(Place.Field.LAT_LNG)
                        ? new LatLng(Double.parseDouble(place[3]), Double.parseDouble(place[4])) : null;
                return Tasks.forResult(new FetchPlaceResponse(new Place(name, latLng)));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.placeId)));
    }
}
