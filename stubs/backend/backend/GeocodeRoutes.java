// Stand-in for the app's REST server: the maps geocoding path (reverse geocoding of a point) that "locate me" calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static backend.Store.str;

/** Answers from the "places" of the store (the Places stand-in's data file), in the geocoding API's shape. */
final class GeocodeRoutes {
    private GeocodeRoutes() {}

    /** A place farther from the point than this is not its address. */
    private static final double MAX_KM = 50;

    static void register(Router r) {
        r.open("GET", "/maps/api/geocode/json", GeocodeRoutes::reverse);
    }

    /** latlng=lat,lng: the known places within MAX_KM of the point, nearest first; status OK, ZERO_RESULTS or INVALID_REQUEST. */
    static Res reverse(Req r) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        String[] latLng = r.s("latlng").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (RuntimeException e) {
            out.addProperty("status", "INVALID_REQUEST");
            out.add("results", results);
            return Res.json(out);
        }
        // The real geocoding service resolves any point from its own map data, while this stub
        // only finds places listed in the store within MAX_KM, so every other point gets
        // ZERO_RESULTS.
        List<JsonObject> near = r.store.objects("places").stream()
                .filter(p -> km(lat, lng, p) <= MAX_KM)
                .sorted(Comparator.comparingDouble(p -> km(lat, lng, p)))
                .collect(Collectors.toList());
        for (JsonObject p : near) {
            JsonObject result = new JsonObject();
            result.addProperty("place_id", str(p, "placeId"));
            result.addProperty("formatted_address", str(p, "address"));
            JsonArray components = new JsonArray();
            components.add(component(str(p, "city"), "administrative_area_level_2"));
            components.add(component(str(p, "state"), "administrative_area_level_1"));
            components.add(component(str(p, "country"), "country"));
            components.add(component(str(p, "postalCode"), "postal_code"));
            result.add("address_components", components);
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.get("lat").getAsDouble());
            location.addProperty("lng", p.get("lng").getAsDouble());
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            result.add("geometry", geometry);
            results.add(result);
        }
        out.addProperty("status", near.isEmpty() ? "ZERO_RESULTS" : "OK");
        out.add("results", results);
        return Res.json(out);
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        // The short name always equals the long name here, whereas the real API gives short forms
        // such as a country's two-letter code.
        c.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }

    /** Great-circle distance in km from the point to the place. */
    private static double km(double lat, double lng, JsonObject p) {
        double lat2 = Math.toRadians(p.get("lat").getAsDouble()), lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLng = Math.toRadians(p.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
