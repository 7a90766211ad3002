/*
 * Stand-in for the outside services the app calls (not reachable here): BigDataCloud reverse
 * geocoding (api.bigdatacloud.net), Visua image detection (api.visua.com), Foursquare venue search
 * (api.foursquare.com), the Azure blob store of Cypheme photos (uploads.example) and the media host
 * (media.example). Part of the stub server.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Each outside host is served under a prefix, with the host's own paths after it:
 * <pre>
 * https://api.bigdatacloud.net  -> http://127.0.0.1:PORT/geocode
 * https://api.visua.com         -> http://127.0.0.1:PORT/detect
 * https://api.foursquare.com    -> http://127.0.0.1:PORT/venues
 * https://uploads.example       -> http://127.0.0.1:PORT/blob
 * https://media.example         -> http://127.0.0.1:PORT/media
 * </pre>
 */
class OutsideApi {

    private final State state;

    OutsideApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.route("GET", "/geocode/data/reverse-geocode-client", false, this::reverseGeocode);
        server.route("POST", "/detect/detect", false, this::detect);
        server.route("GET", "/venues/v2/venues/suggestcompletion", false, call -> venues(call, true));
        server.route("GET", "/venues/v2/venues/search", false, call -> venues(call, false));
        server.route("PUT", "/blob/{}/{}", false, this::putBlob);
        server.route("GET", "/blob/{}/{}", false, this::getBlob);
        server.route("GET", "/media/{*}", false, this::media);
    }

    // ---- reverse geocoding

    /**
     * The seeded place ("places") nearest to latitude, longitude.
     */
    private void reverseGeocode(Call call) throws IOException {
        double latitude;
        double longitude;
        // Missing or unparsable coordinates give a 400 here. BigDataCloud's client-side reverse
        // geocoding instead falls back to locating the caller by IP address when latitude and
        // longitude are left out.
        try {
            latitude = Double.parseDouble(call.q("latitude"));
            longitude = Double.parseDouble(call.q("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            call.send(400, "application/json; charset=utf-8",
                    Json.of("status", 400, "description", "latitude and longitude are required").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The answer is the seeded place nearest to the point, however far away, with its fields
        // copied from the seed. BigDataCloud looks the point up in its own worldwide data.
        JsonObject place = nearest(state.seedList("places"), latitude, longitude, "latitude", "longitude").get(0);
        JsonObject reply = Json.pick(place, "continent", "continentCode", "countryName", "countryCode", "principalSubdivision",
                "principalSubdivisionCode", "city", "locality", "postcode");
        reply.addProperty("latitude", latitude);
        reply.addProperty("longitude", longitude);
        reply.addProperty("lookupSource", "coordinates");
        reply.addProperty("localityLanguageRequested", call.q("localityLanguage") == null ? "en" : call.q("localityLanguage"));
        call.reply(reply);
    }

    /**
     * The items sorted by distance from latitude, longitude (flat-earth distance, fine at city
     * scale).
     */
    private static List<JsonObject> nearest(List<JsonObject> items, double latitude, double longitude, String latKey, String lngKey) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingDouble(item -> distanceMetres(latitude, longitude,
                Json.dbl(item, latKey, 0), Json.dbl(item, lngKey, 0))));
        return sorted;
    }

    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    // ---- image detection

    /**
     * Visua's detect call: form fields mediaBase64 (a data URL) and batchId, header
     * X-DEVELOPER-KEY. The batch names the nearest visual class and its confidence.
     */
    private void detect(Call call) throws IOException {
        long started = System.nanoTime();
        String key = call.header("X-DEVELOPER-KEY");
        // Any non-blank X-DEVELOPER-KEY is accepted here, while the Visua service rejects keys it
        // did not issue.
        if (key == null || key.trim().isEmpty()) {
            call.send(401, "application/json; charset=utf-8",
                    Json.of("errorMessage", "X-DEVELOPER-KEY is missing").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = call.form();
        String media = form.get("mediaBase64");
        ImageCheck.Result seen = null;
        if (media != null) {
            try {
                // The detection is only ImageCheck's mean-colour match against the seeded visual
                // classes, not Visua's logo recognition.
                seen = ImageCheck.analyse(Base64.getMimeDecoder().decode(media.substring(media.indexOf(',') + 1)),
                        state.seedList("visual_classes"));
            } catch (IllegalArgumentException e) {
                seen = null;
            }
        }
        if (seen == null) {
            call.send(400, "application/json; charset=utf-8",
                    Json.of("errorMessage", "mediaBase64 is not a readable image").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject batch = Json.of("id", form.get("batchId"), "confidence", seen.confidence);
        JsonArray detections = new JsonArray();
        if (seen.visualClass != null) {
            JsonObject visualClass = Json.pick(seen.visualClass, "id", "name");
            batch.add("visualClass", visualClass);
            if (seen.confidence > 0) {
                JsonArray placements = new JsonArray();
                placements.add(Json.of("id", Json.num(seen.visualClass, "id", 0), "name", Json.str(seen.visualClass, "name"),
                        "confidence", seen.confidence));
                detections.add(Json.of("id", Json.num(seen.visualClass, "detection_id", 0), "name", Json.str(seen.visualClass, "name"),
                        "confidence", seen.confidence, "placements", placements, "area", seen.width * seen.height,
                        "areaPercentage", 100, "size", seen.width + "x" + seen.height));
            }
        }
        JsonObject processTime = Json.of("time", (System.nanoTime() - started) / 1000000f, "unit", "ms");
        JsonObject data = Json.of("sessionId", state.newToken(), "status", 200, "batch", batch, "detections", detections,
                "mediaInfo", Json.of("width", seen.width, "height", seen.height), "processTime", processTime);
        call.reply(Json.of("method", "POST", "requestURI", "/detect", "dataRootName", "data", "processTime", processTime, "data", data));
    }

    // ---- venue search

    /**
     * Foursquare's suggestcompletion (venues whose name has every word of query) and search, both
     * nearest to ll first, at most limit.
     */
    private void venues(Call call, boolean completion) throws IOException {
        // No client_id, client_secret, oauth_token or v parameter is checked, though the
        // Foursquare v2 API refuses calls that lack credentials and a version date.
        String[] ll = call.q("ll") == null ? new String[0] : call.q("ll").split(",");
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(ll[0]);
            longitude = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            JsonObject meta = Json.of("code", 400, "errorType", "param_error", "errorDetail", "Must provide parameter ll");
            call.send(400, "application/json; charset=utf-8", Json.of("meta", meta, "response", new JsonObject()).toString()
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = call.q("query");
        int limit = call.q("limit") == null ? 20 : Integer.parseInt(call.q("limit"));
        JsonArray found = new JsonArray();
        for (JsonObject venue : nearest(state.seedList("venues"), latitude, longitude, "lat", "lng")) {
            if (found.size() >= limit) {
                break;
            }
            // With no query, suggestcompletion here lists every nearby venue up to limit, because
            // nameHasWords gives true for a null query. Foursquare's suggestcompletion requires
            // query.
            if (completion && !nameHasWords(Json.str(venue, "name"), query)) {
                continue;
            }
            JsonObject row = venue.deepCopy();
            JsonObject location = Json.obj(row, "location");
            location.addProperty("lat", Json.dbl(venue, "lat", 0));
            location.addProperty("lng", Json.dbl(venue, "lng", 0));
            location.addProperty("distance", Math.round(distanceMetres(latitude, longitude, Json.dbl(venue, "lat", 0), Json.dbl(venue, "lng", 0))));
            row.remove("lat");
            row.remove("lng");
            found.add(row);
        }
        JsonObject response = new JsonObject();
        response.add(completion ? "minivenues" : "venues", found);
        call.reply(Json.of("meta", Json.of("code", 200, "requestId", state.newToken()), "response", response));
    }

    private static boolean nameHasWords(String name, String query) {
        if (query == null || name == null) {
            return query == null;
        }
        for (String word : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!name.toLowerCase(Locale.ROOT).contains(word)) {
                return false;
            }
        }
        return true;
    }

    // ---- blob store

    /**
     * Azure's Put Blob with a shared access signature from /products/cypheme/uploadtoken: the
     * signature (sig) must be the one issued for this container and blob name, and not expired.
     */
    private void putBlob(Call call) throws IOException {
        String container = call.arg(0);
        String name = call.arg(1);
        JsonObject token = state.uploadToken(container, name, call.q("sig"));
        // Only sig is checked, by looking up the token stored for this container and blob name,
        // and its expiry comes from that stored token. Azure instead recomputes the HMAC signature
        // over the SAS parameters with the account key and reads the expiry from the se parameter.
        if (token == null || State.now().compareTo(Json.str(token, "expiry")) > 0) {
            String error = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>AuthenticationFailed</Code>"
                    + "<Message>Server failed to authenticate the request.</Message></Error>";
            call.send(403, "application/xml", error.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = call.raw();
        String contentType = call.header("x-ms-blob-content-type") != null ? call.header("x-ms-blob-content-type")
                : call.header("Content-Type");
        state.putBlob(container + "/" + name, data, contentType);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        byte[] md5;
        try {
            md5 = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        call.exchange.getResponseHeaders().set("ETag", "\"0x" + String.format("%032x", new BigInteger(1, md5)).substring(0, 15).toUpperCase(Locale.ROOT) + "\"");
        call.exchange.getResponseHeaders().set("Last-Modified", format.format(new Date()));
        call.exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5));
        call.exchange.getResponseHeaders().set("x-ms-request-id", state.newToken());
        call.exchange.getResponseHeaders().set("x-ms-version", "2019-02-02");
        // This is always "false" here. Azure Storage encrypts all data at rest and reports true.
        call.exchange.getResponseHeaders().set("x-ms-request-server-encrypted", "false");
        call.send(201, null, new byte[0]);
    }

    private void getBlob(Call call) throws IOException {
        String path = call.arg(0) + "/" + call.arg(1);
        byte[] data = state.blob(path);
        if (data == null) {
            call.send(404, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>BlobNotFound</Code></Error>"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.send(200, state.blobType(path) != null ? state.blobType(path) : "application/octet-stream", data);
    }

    // ---- media

    /**
     * Pictures of the media host and of the seeded image paths: a PNG or JPEG drawn in a colour
     * taken from the path, so each picture is told apart. Other media (such as videos) are not
     * served.
     */
    private void media(Call call) throws IOException {
        String path = call.arg(0).toLowerCase(Locale.ROOT);
        String format = path.endsWith(".png") ? "png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "jpg" : null;
        if (format == null) {
            call.send(404, "text/plain; charset=utf-8", ("No such media: " + call.arg(0)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        int hash = call.arg(0).hashCode();
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(hash & 0xffffff));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(~hash & 0xffffff));
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        call.send(200, "png".equals(format) ? "image/png" : "image/jpeg", out.toByteArray());
    }
}
