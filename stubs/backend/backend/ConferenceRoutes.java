// Stand-in for the app's REST server: conferences (list with filters and paging) and the cities to filter them by.
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.str;

/** Conferences (seed "conferences": posts with a "conference" object) and cities (seed "cities"). */
final class ConferenceRoutes {
    private ConferenceRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/conferences", ConferenceRoutes::list);
        r.open("GET", "/api/v2/cities", q -> SearchRoutes.named(q, "cities"));
    }

    /**
     * TPostDetail with its conference, soonest first, paged by offset/limit (default 10). Filters: location and
     * therapeutics (comma lists of uuids), from and to (dd-MM-yyyy, compared with the start day).
     */
    static Res list(Req r) {
        Set<String> cities = PostRoutes.csv(r.s("location")), tas = PostRoutes.csv(r.s("therapeutics"));
        String from = isoDay(r.s("from")), to = isoDay(r.s("to"));
        Predicate<JsonObject> keep = c -> {
            JsonObject conf = c.getAsJsonObject("conference");
            String day = str(conf, "startDate").length() >= 10 ? str(conf, "startDate").substring(0, 10) : "";
            return (cities.isEmpty() || cities.contains(str(conf.getAsJsonObject("location"), "uuid").toLowerCase()))
                    && (tas.isEmpty() || Views.toStrings(arr(c, "therapeutics")).stream().anyMatch(t -> tas.contains(t.toLowerCase())))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
        };
        List<JsonObject> found = r.store.objects("conferences").stream().filter(keep)
                .sorted(Comparator.comparing((JsonObject c) -> str(c.getAsJsonObject("conference"), "startDate"))).collect(Collectors.toList());
        return Res.json(PostRoutes.page(r, found, 10));
    }

    /** dd-MM-yyyy to yyyy-MM-dd ("" when absent or malformed). */
    static String isoDay(String d) {
        String[] p = d.split("-");
        return p.length == 3 && p[2].length() == 4 ? p[2] + "-" + p[1] + "-" + p[0] : "";
    }
}
