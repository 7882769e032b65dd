// Stand-in for the app's REST server: help pages and the verification documents of unverified members.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Store.arr;
import static backend.Store.str;

/** The FAQ page (opened in the app's web view) and the document upload of UserVerficationDocumentUpload. */
final class SupportRoutes {
    private SupportRoutes() {}

    static final String DOCUMENTS = "/api/v2/verification-documents";

    static void register(Router r) {
        r.open("GET", "/faq", SupportRoutes::faq);
        r.auth("POST", "/api/v2/users/:uuid/verification-documents", SupportRoutes::uploadDocument);
        r.auth("GET", DOCUMENTS + "/:id", SupportRoutes::document);
    }

    // ---------------------------------------------------------------- FAQ page (seed "faq": [{question, answer}])

    static Res faq(Req r) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body><h1>Frequently asked questions</h1>");
        for (JsonObject q : r.store.objects("faq")) {
            html.append("<h2>").append(escape(str(q, "question"))).append("</h2><p>").append(escape(str(q, "answer"))).append("</p>");
        }
        return Res.html(html.append("</body></html>").toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- verification documents

    /**
     * multipart part "verification_document" (file name, bytes; the type is read from the bytes), for the session's own user
     * (":uuid" is the user's uuid or "me"). The file goes to the "documents" collection; the user gets an entry in
     * verificationDocumentDetails (a JSON string {fileName, verificationDocumentUrl}, as the app's profile reads it)
     * and, unless already approved, documentStatus "pending" (waiting for review).
     */
    static Res uploadDocument(Req r) {
        String who = r.s("uuid");
        if (!who.equals("me") && !who.equals(r.userUuid())) return Res.text(403, "You can only upload documents for your own account.");
        Part file = multipart(r.raw).get("verification_document");
        if (file == null || file.fileName == null) return Res.text(400, "Please choose a document to upload.");
        if (file.data.length == 0) return Res.text(400, "The chosen document is empty.");
        String type = sniff(file.data);
        if (type == null) return Res.text(415, "Please upload an image (JPEG or PNG) or a PDF document.");
        JsonObject doc = new JsonObject();
        doc.addProperty("uuid", Store.uuid());
        doc.addProperty("userUuid", r.userUuid());
        doc.addProperty("fileName", file.fileName);
        doc.addProperty("contentType", type);
        doc.addProperty("size", file.data.length);
        doc.addProperty("data", Base64.getEncoder().encodeToString(file.data));
        doc.addProperty("creationDate", Store.now());
        r.store.list("documents").add(doc);
        JsonObject detail = new JsonObject();
        detail.addProperty("fileName", file.fileName);
        detail.addProperty("verificationDocumentUrl", Backend.base(r.host) + DOCUMENTS + "/" + str(doc, "uuid"));
        arr(r.user, "verificationDocumentDetails").add(detail.toString());
        if (!"approved".equals(str(r.user, "documentStatus"))) r.user.addProperty("documentStatus", "pending");
        return Res.json(detail);
    }

    /** The stored file, for its owner only. */
    static Res document(Req r) {
        JsonObject doc = r.store.find("documents", "uuid", r.s("id"));
        if (doc == null || !str(doc, "userUuid").equals(r.userUuid())) return Res.text(404, "No such document.");
        return Res.bytes(str(doc, "contentType"), Base64.getDecoder().decode(str(doc, "data")));
    }

    /** The file type by its first bytes: PDF, PNG or JPEG; null for anything else. */
    static String sniff(byte[] d) {
        if (d.length >= 4 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F') return "application/pdf";
        if (d.length >= 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length >= 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && (d[2] & 0xff) == 0xff) return "image/jpeg";
        return null;
    }

    // ---------------------------------------------------------------- multipart/form-data

    static final class Part {
        String fileName;
        byte[] data;
    }

    /** Parts by name; the boundary is taken from the body's first line. */
    static Map<String, Part> multipart(byte[] raw) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String body = new String(raw, StandardCharsets.ISO_8859_1); // one char per byte
        int eol = body.indexOf("\r\n");
        if (!body.startsWith("--") || eol < 0) return parts;
        String delimiter = "\r\n" + body.substring(0, eol);
        int pos = eol + 2;
        while (true) {
            int end = body.indexOf(delimiter, pos);
            if (end < 0) break;
            int headEnd = body.indexOf("\r\n\r\n", pos);
            if (headEnd >= 0 && headEnd < end) {
                Part p = new Part();
                String name = null;
                for (String line : body.substring(pos, headEnd).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                        p.fileName = attribute(line, "filename");
                    }
                }
                p.data = body.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                if (name != null) parts.put(name, p);
            }
            pos = end + delimiter.length();
            if (body.startsWith("--", pos)) break;
            pos += 2;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1).replaceAll("^\"|\"$", "");
                return new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
