// Stand-in for Google's Places SDK, which no registry serves: only the members that the places
// plugin calls. It searches the place list shipped beside it (places.tsv) and answers through the
// served Tasks API.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {
    private final String token = UUID.randomUUID().toString();

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return token;
    }
}
