// Stand-in for the app's REST server: turns stored documents into the JSON shapes the app's dtos read with Gson.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.str;

/** Every count, flag and nested object is computed here from the store and the viewer ({@code me}, may be null). */
public final class Views {
    private Views() {}

    /** Post fields that are state, not part of the answer. */
    private static final String[] POST_INTERNAL = {"authorUuid", "voters", "viewers", "comments", "interested", "readSeconds", "claps"};

    public static String authorName(JsonObject u) {
        String name = (str(u, "firstName") + " " + str(u, "lastName")).trim();
        return name.isEmpty() ? str(u, "email") : "Dr. " + name;
    }

    /** dtos.TBase: uuid, name, mobileBanner. */
    public static JsonObject base(Store s, String therapeuticUuid) {
        JsonObject t = s.therapeutic(therapeuticUuid), o = new JsonObject();
        o.addProperty("uuid", therapeuticUuid);
        o.addProperty("name", t == null ? "" : str(t, "name"));
        if (t != null && t.has("bannerUrl")) o.addProperty("mobileBanner", str(t.getAsJsonObject("bannerUrl"), "mobile"));
        return o;
    }

    public static JsonArray bases(Store s, JsonArray therapeuticUuids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : therapeuticUuids) out.add(base(s, e.getAsString()));
        return out;
    }

    public static int contributions(Store s, String userUuid) {
        int n = 0;
        for (JsonObject p : s.objects("posts")) if (userUuid.equals(str(p, "authorUuid")) && "published".equals(str(p, "status"))) n++;
        return n;
    }

    public static int followers(Store s, String userUuid) {
        int n = 0;
        for (JsonObject u : s.objects("users")) if (contains(arr(u, "following"), userUuid)) n++;
        return n;
    }

    public static int drafts(Store s, String userUuid) {
        int n = 0;
        for (JsonObject d : s.objects("drafts")) if (userUuid.equals(str(d, "authorUuid"))) n++;
        return n;
    }

    /** dtos.user.TUserEngagement (TUser + counts + followed). */
    public static JsonObject userCard(Store s, JsonObject u, JsonObject me) {
        String id = str(u, "uuid");
        JsonObject o = new JsonObject();
        o.addProperty("uuid", id);
        o.addProperty("authorName", authorName(u));
        o.addProperty("firstName", str(u, "firstName"));
        o.addProperty("lastName", str(u, "lastName"));
        o.addProperty("designation", str(u, "designation"));
        o.addProperty("thumbnailUrl", str(u, "thumbnailUrl"));
        o.addProperty("contributionsCount", contributions(s, id));
        o.addProperty("followersCount", followers(s, id));
        o.addProperty("followed", me != null && contains(arr(me, "following"), id));
        return o;
    }

    /** dtos.user.TUserProfileMinimal (+ "countries" as codes, read as dtos.widgets.TCountries). */
    public static JsonObject minimalProfile(Store s, JsonObject u) {
        String id = str(u, "uuid");
        JsonObject o = new JsonObject();
        o.addProperty("uuid", id);
        o.addProperty("authorName", authorName(u));
        o.addProperty("designation", str(u, "designation"));
        o.addProperty("email", str(u, "email"));
        o.addProperty("thumbnailUrl", str(u, "thumbnailUrl"));
        o.addProperty("contributionsCount", contributions(s, id));
        o.addProperty("draftsCount", drafts(s, id));
        o.addProperty("favouritesCount", arr(u, "favourites").size());
        o.add("groups", arr(u, "groups").deepCopy());
        o.add("countries", arr(u, "countries").deepCopy());
        o.add("interests", bases(s, arr(u, "interests")));
        o.add("therapeutics", bases(s, arr(u, "therapeutics")));
        o.addProperty("emailVerified", bool(u, "emailVerified"));
        o.addProperty("documentStatus", str(u, "documentStatus"));
        return o;
    }

    /** dtos.user.TPersonalUserProfile, as far as the seed has the data. */
    public static JsonObject personalProfile(Store s, JsonObject u, JsonObject me) {
        String id = str(u, "uuid");
        JsonObject o = userCard(s, u, me);
        o.addProperty("followingCount", arr(u, "following").size());
        o.add("interests", bases(s, arr(u, "interests")));
        o.add("therapeutics", bases(s, arr(u, "therapeutics")));
        o.addProperty("summary", str(u, "summary"));
        o.addProperty("blocked", "blocked".equals(str(u, "status")));
        o.addProperty("email", str(u, "email"));
        o.addProperty("contact", str(u, "phone"));
        o.addProperty("city", str(u, "city"));
        o.addProperty("medicalNumber", str(u, "medicalNumber"));
        o.addProperty("registrationDate", str(u, "registrationDate"));
        o.addProperty("favouritesCount", arr(u, "favourites").size());
        o.addProperty("draftsCount", drafts(s, id));
        o.addProperty("active", !"pending".equals(str(u, "status")) && !"organic".equals(str(u, "status")));
        boolean ic = false;
        for (JsonObject c : s.objects("infocenters")) ic |= contains(arr(c, "members"), id);
        o.addProperty("icUser", ic);
        String[] filled = {"firstName", "lastName", "designation", "thumbnailUrl", "city", "medicalNumber", "summary", "phone", "email"};
        int n = 0;
        for (String f : filled) if (!str(u, f).isEmpty()) n++;
        o.addProperty("profilePercentage", n * 100 / filled.length);
        for (String list : new String[]{"employments", "educations", "registrations", "locations", "userContacts", "userAwards", "userMemberships", "verificationDocumentDetails"}) {
            o.add(list, arr(u, list).deepCopy());
        }
        for (String text : new String[]{"awards", "memberships"}) if (u.has(text)) o.add(text, u.get(text).deepCopy());
        o.addProperty("resumeDetails", str(u, "resumeDetails"));
        return o;
    }

    /** Comments that are not deleted, oldest first. */
    public static List<JsonObject> comments(JsonObject post) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(post, "comments")) if (!bool(e.getAsJsonObject(), "deleted")) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparing(c -> str(c, "creationDate")));
        return out;
    }

    /** dtos.post.TReply / TComment (with replies when {@code withReplies}). */
    public static JsonObject comment(Store s, JsonObject c, JsonObject me, boolean withReplies) {
        JsonObject o = new JsonObject();
        JsonObject author = s.user(str(c, "userUuid"));
        JsonArray voters = arr(c, "voters");
        o.addProperty("uuid", str(c, "uuid"));
        o.addProperty("bodyText", str(c, "bodyText"));
        o.addProperty("bodyHtml", str(c, "bodyText"));
        o.addProperty("creationDate", str(c, "creationDate"));
        o.addProperty("voteCount", voters.size());
        o.addProperty("voted", me != null && contains(voters, str(me, "uuid")));
        o.addProperty("deleted", bool(c, "deleted"));
        o.addProperty("featured", bool(c, "featured"));
        JsonObject mentioned = new JsonObject(); // "$*u(uuid)*$" in the text names a member
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\*u\\(([^)]+)\\)\\*\\$").matcher(str(c, "bodyText"));
        while (m.find()) { JsonObject u = s.user(m.group(1)); if (u != null) mentioned.add(m.group(1), userCard(s, u, me)); }
        o.addProperty("mentions", mentioned.size() > 0);
        if (mentioned.size() > 0) o.add("mentionUsers", mentioned);
        for (String k : new String[]{"editedDate", "featuredAttachmentUrl", "featuredAttachmentWidth", "featuredAttachmentHeigth"}) if (c.has(k)) o.add(k, c.get(k));
        if (author != null) o.add("user", userCard(s, author, me));
        if (withReplies) {
            JsonArray replies = new JsonArray();
            for (JsonElement r : arr(c, "replies")) if (!bool(r.getAsJsonObject(), "deleted")) replies.add(comment(s, r.getAsJsonObject(), me, false));
            o.addProperty("repliesCount", replies.size());
            o.add("replies", replies);
        }
        return o;
    }

    /** dtos.poll.TPoll with percentages and the viewer's answer. */
    public static JsonObject poll(JsonObject poll, JsonObject me) {
        JsonObject o = poll.deepCopy();
        o.remove("answers");
        JsonArray answers = arr(poll, "answers");
        String meId = me == null ? null : str(me, "uuid");
        JsonObject mine = null;
        for (JsonElement a : answers) if (str(a.getAsJsonObject(), "userUuid").equals(meId)) mine = a.getAsJsonObject();
        for (JsonElement e : arr(o, "options")) {
            JsonObject opt = e.getAsJsonObject();
            for (String flag : new String[]{"correct", "explainable"}) if (!opt.has(flag)) opt.addProperty(flag, false);
            if (!opt.has("explaination")) opt.addProperty("explaination", "");
            int votes = 0;
            for (JsonElement a : answers) if (contains(arr(a.getAsJsonObject(), "options"), str(opt, "uuid"))) votes++;
            opt.addProperty("percentage", answers.size() == 0 ? 0 : Math.round(votes * 100f / answers.size()));
            opt.addProperty("selected", mine != null && contains(arr(mine, "options"), str(opt, "uuid")));
        }
        o.addProperty("answered", mine != null);
        if (mine != null) o.addProperty("answer", String.join(",", toStrings(arr(mine, "options"))));
        o.addProperty("deleted", false);
        return o;
    }

    /** dtos.infocenter.TInfocenterDetail (member lists left out). */
    public static JsonObject infocenter(Store s, JsonObject ic) {
        JsonObject o = ic.deepCopy();
        o.remove("members"); o.remove("consents");
        if (ic.has("settings") && ic.get("settings").isJsonObject()) o.addProperty("settings", ic.get("settings").toString()); // the app reads a JSON string
        o.add("therapeutics", bases(s, arr(ic, "therapeutics")));
        return o;
    }

    /** dtos.post.TPostDetail: stored fields plus computed user, counts, flags, comments, polls, therapeutics. */
    public static JsonObject post(Store s, JsonObject p, JsonObject me) {
        JsonObject o = p.deepCopy();
        for (String k : POST_INTERNAL) o.remove(k);
        String meId = me == null ? null : str(me, "uuid");
        JsonObject author = s.user(str(p, "authorUuid"));
        if (author != null) o.add("user", userCard(s, author, me));
        JsonArray voters = arr(p, "voters"), viewers = arr(p, "viewers");
        o.addProperty("voteCount", voters.size());
        o.addProperty("voted", contains(voters, meId));
        o.addProperty("reachCount", viewers.size());
        if (p.has("claps")) o.addProperty("clapVoteCount", arr(p, "claps").size());
        o.addProperty("viewed", contains(viewers, meId));
        o.addProperty("favourite", me != null && contains(arr(me, "favourites"), str(p, "uuid")));
        o.addProperty("interested", contains(arr(p, "interested"), meId));
        o.addProperty("block", me != null && contains(arr(me, "blocked"), str(p, "authorUuid")));
        List<JsonObject> comments = comments(p);
        o.addProperty("answerCount", comments.size());
        o.addProperty("levelOneCommentCount", comments.size());
        JsonArray featured = new JsonArray();
        for (JsonObject c : comments) if (bool(c, "featured")) featured.add(comment(s, c, me, true));
        o.add("featuredComments", featured);
        if (!comments.isEmpty()) o.add("comment", comment(s, comments.get(comments.size() - 1), me, true));
        o.add("therapeutics", bases(s, arr(p, "therapeutics")));
        String body = str(p, "bodyText");
        if (!p.has("shortBodyText")) o.addProperty("shortBodyText", body.length() > 150 ? body.substring(0, 150) + "..." : body);
        if (!p.has("modificationDate")) o.addProperty("modificationDate", str(p, "creationDate"));
        if (!p.has("commentDisabled")) o.addProperty("commentDisabled", false);
        if (!p.has("multimedia")) o.add("multimedia", new JsonArray());
        if (p.has("infocenter") && p.get("infocenter").isJsonPrimitive()) {
            JsonObject ic = s.infocenter(str(p, "infocenter"));
            if (ic != null) o.add("infocenter", infocenter(s, ic)); else o.remove("infocenter");
        }
        if (p.has("polls")) {
            JsonArray polls = new JsonArray();
            for (JsonElement e : arr(p, "polls")) polls.add(poll(e.getAsJsonObject(), me));
            o.add("polls", polls);
            JsonObject detail = new JsonObject(); // dtos.poll.TPollDetail, which the poll screens read
            detail.add("polls", polls);
            detail.addProperty("pollDisabled", bool(p, "pollDisabled"));
            o.add("pollDetail", detail);
        }
        return o;
    }

    public static List<String> toStrings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }
}
