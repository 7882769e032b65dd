// Stand-in for the app's REST server: one info centre's page (details, its posts, contact messages, download tracking, widget forms and links).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.str;

/** Paths of the info centre page (newinfocenter.InfocenterDetailActivity and its widgets), keyed by the urlUuid. */
final class InfocenterPageRoutes {
    private InfocenterPageRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/infocenters/:id", InfocenterPageRoutes::detail);
        r.auth("GET", "/api/v2/infocenters/:id/posts", InfocenterPageRoutes::posts);
        r.auth("POST", "/api/v2/infocenters/:id/contact", InfocenterPageRoutes::contact);
        r.auth("GET", "/api/v2/infocenters/:id/downloads/:dl", InfocenterPageRoutes::download);
        r.auth("POST", "/api/v2/infocenters/:id/information", InfocenterPageRoutes::information);
        r.auth("GET", "/api/v2/clients-dynamic-link", InfocenterPageRoutes::dynamicLink);
    }

    /** dtos.infocenter.TInfocenterDetail: the centre with its settings (as the JSON string the app reads), downloads and events. */
    static Res detail(Req r) {
        JsonObject ic = r.store.infocenter(r.s("id"));
        return ic == null ? Res.jsonError(404, "No such info centre.") : Res.json(Views.infocenter(r.store, ic));
    }

    /** The centre's posts the viewer may see, newest first, paged by offset/limit (default 10). */
    static Res posts(Req r) {
        if (r.store.infocenter(r.s("id")) == null) return Res.jsonError(404, "No such info centre.");
        List<JsonObject> posts = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> r.s("id").equals(str(p, "infocenter"))).collect(Collectors.toList());
        return Res.json(PostRoutes.page(r, posts, 10));
    }

    /**
     * A message to the centre's contact person: JSON {message, contact or phone, name, email, referer}. Stored in
     * "infocenterMessages" with the centre, the sender and the date; a message with no text is refused.
     */
    static Res contact(Req r) {
        if (r.store.infocenter(r.s("id")) == null) return Res.jsonError(404, "No such info centre.");
        return message(r, "infocenterMessages", "infocenter", r.s("id"));
    }

    /** Stores the request's message in the list with what it is about (key: id), the sender and the date; no text is refused. */
    static Res message(Req r, String list, String key, String id) {
        if (!r.has("message")) return Res.text(400, "Please write a message.");
        JsonObject msg = r.jsonObject().deepCopy();
        msg.addProperty("uuid", Store.uuid());
        msg.addProperty(key, id);
        msg.addProperty("userUuid", r.userUuid());
        msg.addProperty("creationDate", Store.now());
        r.store.list(list).add(msg);
        return Res.json(msg);
    }

    /** Records that the viewer opened one of the centre's downloads ("infocenterDownloads") and answers the download. */
    static Res download(Req r) {
        JsonObject ic = r.store.infocenter(r.s("id"));
        if (ic == null) return Res.jsonError(404, "No such info centre.");
        for (JsonElement e : arr(ic, "downloads")) {
            JsonObject dl = e.getAsJsonObject();
            if (!r.s("dl").equals(str(dl, "uuid"))) continue;
            JsonObject rec = new JsonObject();
            rec.addProperty("infocenter", r.s("id"));
            rec.addProperty("downloadUuid", r.s("dl"));
            rec.addProperty("userUuid", r.userUuid());
            rec.addProperty("date", Store.now());
            r.store.list("infocenterDownloads").add(rec);
            return Res.json(dl);
        }
        return Res.jsonError(404, "No such download.");
    }

    /** An information widget's form: JSON {field: value, ...}, stored in "infocenterInformation" with the centre, the sender and the date; an empty form is refused. */
    static Res information(Req r) {
        if (r.store.infocenter(r.s("id")) == null) return Res.jsonError(404, "No such info centre.");
        if (r.jsonObject().size() == 0) return Res.text(400, "Please fill in the form.");
        JsonObject form = new JsonObject();
        form.addProperty("uuid", Store.uuid());
        form.addProperty("infocenter", r.s("id"));
        form.addProperty("userUuid", r.userUuid());
        form.add("fields", r.jsonObject().deepCopy());
        form.addProperty("creationDate", Store.now());
        r.store.list("infocenterInformation").add(form);
        return Res.json(form);
    }

    /**
     * ?icUrlUuid=&postUuid=&widgetId=: the link of the centre's dynamic-link widget with that id, made for the viewer
     * (and the post it was opened on), as plain text; a widget with no "link" answers its "message" instead.
     */
    static Res dynamicLink(Req r) {
        JsonObject ic = r.store.infocenter(r.s("icUrlUuid"));
        JsonObject widgets = ic == null || !ic.has("settings") ? null : ic.getAsJsonObject("settings").getAsJsonObject("widgets");
        JsonObject dynamic = widgets == null ? null : widgets.getAsJsonObject("dynamicLinkWidgets");
        if (dynamic == null) return Res.jsonError(404, "No such info centre or widget.");
        for (JsonElement e : arr(dynamic, "contentList")) {
            JsonObject item = e.getAsJsonObject();
            if (!r.s("widgetId").equals(str(item, "id"))) continue;
            if (str(item, "link").isEmpty()) return Res.text(str(item, "message"));
            return Res.text(str(item, "link") + "?user=" + r.userUuid() + (r.has("postUuid") ? "&post=" + r.s("postUuid") : ""));
        }
        return Res.jsonError(404, "No such widget.");
    }
}
