// Stand-in for Google's Places SDK, which no registry serves: only the members that the places
// plugin calls. It searches the place list shipped beside it (places.tsv) and answers through the
// served Tasks API.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /**
     * This stub ignores the context, while the Places SDK uses it.
     */
    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient();
    }
}
