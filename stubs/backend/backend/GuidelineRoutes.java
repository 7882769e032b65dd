// Stand-in for the app's REST server: medical guidelines by category (a guideline's detail: PostDetailRoutes.post).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.arr;
import static backend.Store.str;

/** Guidelines are the published posts of type "guideline"; their categories are the posts' therapeutic areas. */
final class GuidelineRoutes {
    private GuidelineRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/guidelines", GuidelineRoutes::byCategory);
    }

    /** [{category name: [models.GuideLinesDTO {uuid, title, headline, source, url, date, country}]}] (the app reads element 0), newest first in each. */
    static Res byCategory(Req r) {
        JsonObject out = new JsonObject();
        for (JsonObject p : PostRoutes.visible(r.store, r.user)) {
            if (!"guideline".equals(str(p, "typeName"))) continue;
            JsonObject g = new JsonObject(), author = r.store.user(str(p, "authorUuid"));
            g.addProperty("uuid", str(p, "uuid"));
            g.addProperty("title", str(p, "title"));
            g.addProperty("headline", str(p, "bodyText"));
            g.addProperty("source", author == null ? "" : Views.authorName(author));
            g.addProperty("url", Backend.linkBase() + "/posts/" + str(p, "uuid"));
            g.addProperty("date", str(p, "creationDate"));
            g.addProperty("country", str(author, "country"));
            for (JsonElement ta : arr(p, "therapeutics")) {
                String name = str(Views.base(r.store, ta.getAsString()), "name");
                if (!out.has(name)) out.add(name, new JsonArray());
                out.getAsJsonArray(name).add(g);
            }
        }
        JsonArray one = new JsonArray();
        one.add(out);
        return Res.json(one);
    }
}
