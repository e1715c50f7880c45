// Stand-in for Google's Places SDK, which no registry serves: only the members that the places
// plugin calls. It searches the place list shipped beside it (places.tsv) and answers through the
// served Tasks API.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public enum Field {
        NAME,
        LAT_LNG
    }
}
