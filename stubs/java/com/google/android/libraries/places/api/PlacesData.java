// Part of the Places SDK stand-in (no such class in the real SDK): the known places, read once from the class-path
// file /places.txt, one per line as id|name|address|latitude|longitude ('#' starts a comment line).
// Tests can read them with all() and byId().
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PlacesData {
    private static List<Place> places;

    private PlacesData() {}

    public static synchronized List<Place> all() {
        if (places == null) places = Collections.unmodifiableList(read());
        return places;
    }

    public static Place byId(String id) {
        for (Place p : all()) if (p.getId().equals(id)) return p;
        return null;
    }

    /** The places whose name holds the query, ignoring case; none for a blank query. */
    public static List<Place> search(String query) {
        List<Place> found = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return found;
        for (Place p : all()) if (p.getName().toLowerCase(Locale.ROOT).contains(q)) found.add(p);
        return found;
    }

    private static List<Place> read() {
        List<Place> list = new ArrayList<>();
        try (InputStream in = PlacesData.class.getResourceAsStream("/places.txt")) {
            if (in == null) throw new IllegalStateException("places.txt is not on the class path");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|");
                list.add(new Place(f[0].trim(), f[1].trim(), f[2].trim(),
                        new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.txt", e);
        }
        return list;
    }
}
