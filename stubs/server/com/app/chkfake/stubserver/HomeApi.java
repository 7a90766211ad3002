/*
 * Stand-in for the app's backend (part of the stub server): the home calls, /wsapi/home/... and
 * the device and app-language settings of a user.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Countries, terms and conditions, tutorials, banners, app update check, "learn how to" video,
 * app languages, about text and device registration.
 */
class HomeApi {

    private static final String API = "/chkfake/wsapi";

    private final State state;

    HomeApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.route("GET", API + "/home/countries", false, this::countries);
        server.route("GET", API + "/home/tnc", false, this::terms);
        server.route("GET", "/chkfake/pages/tnc/{}", false, this::termsPage);
        server.route("POST", API + "/home/accept/tnc", true, this::acceptTerms);
        server.route("GET", API + "/home/tutorials", false, this::tutorials);
        server.route("POST", API + "/users/device", false, this::device);
        server.route("GET", API + "/home/banners", true, this::banners);
        server.route("GET", API + "/home/app/check", false, this::appCheck);
        server.route("GET", API + "/home/video/learnhowto", false, this::video);
        server.route("GET", API + "/home/app/languages", false, this::languages);
        server.route("POST", API + "/users/app/language", true, this::saveLanguage);
        server.route("GET", API + "/home/about", false, this::about);
    }

    private void countries(Call call) throws IOException {
        JsonArray countries = new JsonArray();
        for (JsonObject country : state.seedList("countries")) {
            countries.add(Json.pick(country, "country_id", "country_name", "country_code", "phone_code", "icon_path",
                    "is_active", "is_deleted", "create_date", "modified_date"));
        }
        JsonObject reply = StubServer.status(200, null);
        reply.add("countries", countries);
        call.reply(reply);
    }

    /**
     * The latest version of the terms, by version_id.
     */
    private JsonObject latestTerms() {
        JsonObject latest = null;
        for (JsonObject terms : state.seedList("tnc")) {
            if (latest == null || Json.num(terms, "version_id", 0) > Json.num(latest, "version_id", 0)) {
                latest = terms;
            }
        }
        return latest;
    }

    private void terms(Call call) throws IOException {
        JsonObject latest = latestTerms();
        if (latest == null) {
            call.reply(StubServer.status(204, "No terms and conditions"));
            return;
        }
        JsonObject reply = StubServer.status(200, null);
        reply.addProperty("version_id", Json.str(latest, "version_id"));
        JsonArray result = new JsonArray();
        result.add(Json.pick(latest, "version_id", "url", "content", "create_date"));
        reply.add("result", result);
        call.reply(reply);
    }

    private void termsPage(Call call) throws IOException {
        JsonObject terms = state.seedFind("tnc", "version_id", call.arg(0));
        if (terms == null) {
            call.send(404, "text/plain; charset=utf-8", "No such version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.send(200, "text/html; charset=utf-8", Json.str(terms, "content").getBytes(StandardCharsets.UTF_8));
    }

    private void acceptTerms(Call call) throws IOException {
        String versionId = Json.str(call.body(), "version_id");
        if (state.seedFind("tnc", "version_id", versionId) == null) {
            call.reply(StubServer.status(204, "Unknown terms version"));
            return;
        }
        call.user.addProperty("tnc_version", versionId);
        call.user.addProperty("tnc_uid", Json.str(call.body(), "uid"));
        call.reply(StubServer.status(200, "Terms accepted"));
    }

    private void tutorials(Call call) throws IOException {
        String deviceType = call.q("device_type");
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject tutorial : state.seedList("tutorials")) {
            boolean forDevice = deviceType == null || !tutorial.has("device_type") || Json.same(tutorial, "device_type", deviceType);
            if (forDevice && Json.num(tutorial, "is_active", 1) == 1 && Json.num(tutorial, "is_deleted", 0) == 0) {
                shown.add(tutorial);
            }
        }
        shown.sort(Comparator.comparingInt(t -> Json.num(t, "order_number", 0)));
        if (shown.isEmpty()) {
            call.reply(StubServer.status(204, "No tutorials"));
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonObject tutorial : shown) {
            result.add(Json.pick(tutorial, "tutorial_id", "tutorial_text", "tutorial_image", "is_active", "is_deleted",
                    "order_number", "create_date", "modified_date"));
        }
        JsonObject reply = StubServer.status(200, null);
        reply.add("result", result);
        call.reply(reply);
    }

    private void device(Call call) throws IOException {
        JsonObject record = call.body().deepCopy();
        record.addProperty("user_id", Json.str(call.user, "user_id"));
        state.addRecord("device", record);
        if (call.user != null) {
            call.user.add("device", call.body().deepCopy());
        }
        call.reply(StubServer.status(200, "Device registered"));
    }

    private void banners(Call call) throws IOException {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject banner : state.seedList("banners")) {
            if (State.inCountry(banner, call.q("country_id"))) {
                shown.add(banner);
            }
        }
        shown.sort(Comparator.comparingInt(b -> Json.num(b, "sequence", 0)));
        if (shown.isEmpty()) {
            call.reply(StubServer.status(204, "No banners"));
            return;
        }
        JsonArray banners = new JsonArray();
        for (JsonObject banner : shown) {
            banners.add(Json.pick(banner, "id", "banner_text", "banner_image_path", "sequence", "forward_to_link"));
        }
        JsonObject reply = StubServer.status(200, null);
        reply.add("banners", banners);
        call.reply(reply);
    }

    /**
     * 204 when the app is at the latest version for its device type; else 200 with the update,
     * forced when the app is older than the oldest version still supported.
     */
    private void appCheck(Call call) throws IOException {
        JsonObject release = state.seedFind("app_versions", "device_type", call.q("device_type"));
        String appVersion = call.q("app_version");
        if (release == null || appVersion == null || compareVersions(appVersion, Json.str(release, "latest_version")) >= 0) {
            call.reply(StubServer.status(204, "Up to date"));
            return;
        }
        boolean forced = compareVersions(appVersion, Json.str(release, "min_version")) < 0;
        JsonObject reply = StubServer.status(200, null);
        reply.add("app_update", Json.of("country_id", call.q("country_id"), "app_version", Json.str(release, "latest_version"),
                "release_date", Json.str(release, "release_date"),
                "message", Json.str(release, forced ? "forced_message" : "message"), "is_forced", forced ? 1 : 0));
        call.reply(reply);
    }

    /**
     * Compares dotted versions part by part as numbers, "2.1.20220428" < "2.2.0".
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parseLong(left[i]) : 0;
            long r = i < right.length ? parseLong(right[i]) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    private static long parseLong(String part) {
        try {
            return Long.parseLong(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void video(Call call) throws IOException {
        JsonObject video = state.seedFind("videos", "country_id", call.q("country_id"));
        if (video == null) {
            call.reply(StubServer.status(204, "No video for this country"));
            return;
        }
        JsonObject reply = StubServer.status(200, null);
        reply.addProperty("video_url", Json.str(video, "video_url"));
        call.reply(reply);
    }

    private void languages(Call call) throws IOException {
        JsonArray languages = new JsonArray();
        for (JsonObject language : state.seedList("app_languages")) {
            languages.add(language.deepCopy());
        }
        JsonObject reply = StubServer.status(200, null);
        reply.add("app_languages", languages);
        call.reply(reply);
    }

    private void saveLanguage(Call call) throws IOException {
        JsonObject language = state.seedFind("app_languages", "id", Json.str(call.body(), "lang_id"));
        if (language == null) {
            call.reply(StubServer.status(204, "Unknown language"));
            return;
        }
        call.user.addProperty("lang_id", Json.num(language, "id", 0));
        call.reply(StubServer.status(200, "Language saved"));
    }

    private void about(Call call) throws IOException {
        JsonObject reply = StubServer.status(200, null);
        reply.addProperty("content", Json.str(state.seed(), "about"));
        call.reply(reply);
    }
}
