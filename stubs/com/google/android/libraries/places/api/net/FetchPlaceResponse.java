// Stand-in for Google's Places SDK, which no registry serves: only the members that the places
// plugin calls. It searches the place list shipped beside it (places.tsv) and answers through the
// served Tasks API.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private final Place place;

    FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
