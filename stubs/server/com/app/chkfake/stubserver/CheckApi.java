/*
 * Stand-in for the app's backend (part of the stub server): product checks, from the steps to the
 * submitted result, /wsapi/products/..., /wsapi/dlr/... and the user's check history.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A check starts with /products/initiate/verification, which keeps a verification with a numeric
 * id and a session token (verification_result_id); either names it in later calls. Codes are
 * compared with the seeded serial codes ("codes": code, product_id, status genuine or fake).
 */
class CheckApi {

    private static final String API = "/chkfake/wsapi";

    private final State state;

    CheckApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.route("GET", API + "/products/steps/{}/v2", true, this::steps);
        server.route("POST", API + "/products/initiate/verification", true, this::initiate);
        server.route("POST", API + "/products/check/code", true, this::checkCode);
        server.route("GET", API + "/products/cypheme/uploadtoken", true, this::uploadToken);
        server.route("POST", API + "/products/verification/place", true, this::place);
        server.route("POST", API + "/products/verification/{}/v2", true, this::submit);
        server.route("POST", API + "/dlr/validate/save/scan", true, this::saveDlrScan);
        server.route("GET", API + "/users/verification/history", true, this::history);
        server.route("DELETE", API + "/users/verification/history/{}", true, this::removeHistory);
    }

    /**
     * The product's steps in the content language lang, each answer carrying its question_id.
     */
    private void steps(Call call) throws IOException {
        JsonObject product = state.product(call.arg(0));
        if (product == null) {
            call.reply(StubServer.status(204, "Unknown product"));
            return;
        }
        String lang = call.q("lang");
        JsonArray steps = new JsonArray();
        for (JsonObject seedStep : Json.list(product, "steps")) {
            JsonObject step = Json.localized(seedStep, lang);
            step.addProperty("product_id", Json.num(product, "product_id", 0));
            JsonArray answers = new JsonArray();
            for (JsonObject answer : Json.list(seedStep, "answers")) {
                JsonObject localized = Json.localized(answer, lang);
                localized.addProperty("question_id", Json.num(seedStep, "id", 0));
                answers.add(localized);
            }
            step.add("answers", answers);
            steps.add(step);
        }
        JsonObject reply = StubServer.status(200, null);
        reply.add("steps", steps);
        call.reply(reply);
    }

    /**
     * Starts a check. A scanned code that is not one of the product's genuine codes makes the
     * verdict 2 (fake) at once.
     */
    private void initiate(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject product = state.product(Json.str(body, "product_id"));
        if (product == null) {
            call.reply(StubServer.status(204, "Unknown product"));
            return;
        }
        String code = Json.str(body, "code");
        JsonObject v = Json.of("user_id", Json.str(call.user, "user_id"), "product_id", Json.str(product, "product_id"),
                "code", code, "reverse_geo", Json.obj(body, "reverse_geo"), "country_id", call.q("country_id"),
                "request_date", State.now(), "result", 0);
        state.addVerification(v);
        JsonObject reply = StubServer.status(200, null);
        reply.addProperty("verification_result_id", Json.str(v, "verification_result_id"));
        if (code != null) {
            JsonObject serial = state.seedFind("codes", "code", code.trim());
            if (serial == null || !Json.same(serial, "product_id", Json.str(product, "product_id"))) {
                addVerdict(reply, "This code does not belong to " + Json.str(product, "product_name"), "code_mismatch");
            } else if ("fake".equals(Json.str(serial, "status"))) {
                addVerdict(reply, Json.str(serial, "reference_msg"), Json.str(serial, "scenario"));
            }
        }
        call.reply(reply);
    }

    /**
     * Checks a code against the product. For a Cypheme step (question_type "6") the code is the
     * name of the uploaded photo, which must show the step's visual class (class_id) with at least
     * the step's confidence. Otherwise the code must be one of the product's serial codes: 204 when
     * it is not, 200 with is_verified 1 for a genuine code, 200 with is_verified 0 and
     * verification_result 2 for a code known as fake.
     */
    private void checkCode(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject product = state.product(Json.str(body, "product_id"));
        String code = Json.str(body, "code");
        if (product == null || code == null) {
            call.reply(StubServer.status(204, "Unknown product or code"));
            return;
        }
        JsonObject step = null;
        for (JsonObject candidate : Json.list(product, "steps")) {
            if (Json.same(candidate, "id", Json.str(body, "question_id"))) {
                step = candidate;
            }
        }
        JsonObject reply = StubServer.status(200, null);
        reply.addProperty("code", code.trim());
        boolean verified;
        if (step != null && Json.same(step, "question_type", "6")) {
            byte[] photo = state.blob("cypheme/" + code.trim());
            JsonObject token = state.uploadToken("cypheme", code.trim(), null);
            if (photo == null || token == null || !Json.same(token, "user_id", Json.str(call.user, "user_id"))) {
                call.reply(StubServer.status(204, "No photo uploaded under this name"));
                return;
            }
            ImageCheck.Result seen = ImageCheck.analyse(photo, state.seedList("visual_classes"));
            verified = seen != null && seen.visualClass != null && Json.same(seen.visualClass, "id", Json.str(step, "class_id"))
                    && seen.confidence >= Json.dbl(step, "confidence", 1);
            if (!verified) {
                addVerdict(reply, "The photo does not show the " + Json.str(step, "feature_display_name"), "photo_mismatch");
            }
        } else {
            JsonObject serial = state.seedFind("codes", "code", code.trim());
            if (serial == null || !Json.same(serial, "product_id", Json.str(product, "product_id"))) {
                call.reply(StubServer.status(204, "This code does not belong to " + Json.str(product, "product_name")));
                return;
            }
            verified = !"fake".equals(Json.str(serial, "status"));
            if (!verified) {
                addVerdict(reply, Json.str(serial, "reference_msg"), Json.str(serial, "scenario"));
            }
            reply.add("dynamic_info", CatalogApi.dynamicInfo(serial));
        }
        reply.addProperty("is_verified", verified ? 1 : 0);
        JsonObject v = state.verification(Json.str(body, "verification_id"));
        if (v != null) {
            JsonArray checks = v.has("checks") ? v.getAsJsonArray("checks") : new JsonArray();
            checks.add(Json.of("question_id", Json.str(body, "question_id"), "code", code.trim(), "is_verified", verified ? 1 : 0));
            v.add("checks", checks);
        }
        call.reply(reply);
    }

    private static void addVerdict(JsonObject reply, String referenceMsg, String scenario) {
        reply.addProperty("verification_result", 2);
        reply.addProperty("reference_msg", referenceMsg);
        reply.addProperty("scenario", scenario);
    }

    /**
     * A write-only signature for one photo in the "cypheme" container, valid for an hour.
     */
    private void uploadToken(Call call) throws IOException {
        String filename = "cy" + state.nextId() + ".jpg";
        String sig = state.newToken();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiry = format.format(new Date(System.currentTimeMillis() + 3600000L));
        state.addUploadToken(Json.of("container", "cypheme", "filename", filename, "sig", sig, "expiry", expiry,
                "user_id", Json.str(call.user, "user_id")));
        JsonObject reply = StubServer.status(200, null);
        reply.add("data", Json.of("container", "cypheme", "sas", "sv=2019-02-02&sr=b&sp=cw&se=" + expiry + "&sig=" + sig,
                "filename", filename, "name", filename.substring(0, filename.indexOf('.'))));
        call.reply(reply);
    }

    /**
     * Stores the store picked on the map for the running check (verification_id is its session
     * token). Without a check (a report from the product screen sends "null"), the place is
     * accepted as it is: the app sends it again with the purchase info.
     */
    private void place(Call call) throws IOException {
        String id = call.q("verification_id");
        JsonObject v = ownVerification(call, id);
        if (v == null && id != null && !"null".equals(id)) {
            call.reply(Json.of("status_code", 204, "has_survey", 0, "message", "Unknown check"));
            return;
        }
        if (v != null) {
            v.add("place", call.body().deepCopy());
        }
        call.reply(Json.of("status_code", 200, "has_survey", 0, "verification_time", Json.str(v, "request_date")));
    }

    /**
     * Stores the result of a check (1 genuine, 2 fake, 3 indeterminate); a submit without a known
     * session token starts a new verification.
     */
    private void submit(Call call) throws IOException {
        JsonObject body = call.body();
        JsonObject product = state.product(call.arg(0));
        int result = Json.num(body, "result", 0);
        if (product == null || result < 1 || result > 3) {
            call.reply(StubServer.status(204, "Unknown product or result"));
            return;
        }
        JsonObject v = state.verification(Json.str(body, "verification_result_id"));
        if (v != null && !Json.same(v, "user_id", Json.str(call.user, "user_id"))) {
            call.reply(StubServer.status(409, "This check belongs to another user"));
            return;
        }
        if (v == null) {
            v = Json.of("user_id", Json.str(call.user, "user_id"), "product_id", Json.str(product, "product_id"),
                    "request_date", State.now());
            state.addVerification(v);
        }
        v.addProperty("result", result);
        v.addProperty("response_date", State.now());
        for (String key : new String[]{"final_weight_of_result", "country_id", "latitude", "longitude", "code",
                "reference_msg", "scenario"}) {
            if (Json.str(body, key) != null) {
                v.addProperty(key, Json.str(body, key));
            }
        }
        if (body.has("response_json")) {
            v.add("response_json", body.get("response_json").deepCopy());
        }
        JsonObject row = Json.of("id", Json.str(v, "id"), "user_id", Json.str(v, "user_id"),
                "product_id", Json.str(v, "product_id"), "result", String.valueOf(result),
                "final_weight_of_result", Json.str(v, "final_weight_of_result"), "country_id", Json.str(v, "country_id"),
                "latitude", Json.str(v, "latitude"), "longitude", Json.str(v, "longitude"),
                "product_AC_code", Json.str(v, "code"), "request_date", Json.str(v, "request_date"),
                "response_date", Json.str(v, "response_date"), "request_json", body.toString(),
                "response_json", v.has("response_json") ? v.get("response_json").toString() : null, "is_deleted", "0");
        JsonObject reply = StubServer.status(200, null);
        reply.add("result", row);
        call.reply(reply);
    }

    /**
     * Stores a hologram validation. A pass (verification_result 1) must name a seeded visual class
     * as placement_id, as the detection answered it.
     */
    private void saveDlrScan(Call call) throws IOException {
        JsonObject body = call.body();
        int result = Json.num(body, "verification_result", 0);
        if (result != 1 && result != 3) {
            call.reply(StubServer.status(204, "verification_result must be 1 or 3"));
            return;
        }
        if (result == 1 && state.seedFind("visual_classes", "id", Json.str(body, "placement_id")) == null) {
            call.reply(StubServer.status(409, "Unknown placement"));
            return;
        }
        JsonObject record = body.deepCopy();
        record.addProperty("user_id", Json.str(call.user, "user_id"));
        record.addProperty("company_id", call.q("company_id"));
        record.addProperty("country_id", call.q("country_id"));
        state.addRecord("dlr_scan", record);
        call.reply(StubServer.status(200, "Validation saved"));
    }

    // ---- history

    /**
     * The user's submitted checks, newest first: all of them, those reported, and those kept for
     * reporting later.
     */
    private void history(Call call) throws IOException {
        JsonArray all = new JsonArray();
        JsonArray reported = new JsonArray();
        JsonArray later = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject v : state.verificationList()) {
            if (Json.same(v, "user_id", Json.str(call.user, "user_id")) && Json.num(v, "result", 0) != 0
                    && !v.has("deleted")) {
                mine.add(0, v);
            }
        }
        for (JsonObject v : mine) {
            JsonObject row = historyRow(call.user, v);
            all.add(row);
            if (Json.num(row, "is_reported", 0) == 1) {
                reported.add(row);
            } else if (Json.num(row, "report_later", 0) == 1) {
                later.add(row);
            }
        }
        JsonObject reply = StubServer.status(all.size() == 0 ? 204 : 200, null);
        reply.add("history", all);
        reply.add("reported", reported);
        reply.add("report_later", later);
        call.reply(reply);
    }

    private JsonObject historyRow(JsonObject user, JsonObject v) {
        JsonObject product = state.product(Json.str(v, "product_id"));
        JsonObject row = CatalogApi.details(state, product, user, null);
        JsonObject report = state.reportOfVerification(Json.str(v, "id"));
        boolean submitted = report != null && report.has("submit_time");
        return Json.of("verification_id", Json.num(v, "id", 0), "ir_id", report == null ? null : Json.str(report, "ir_id"),
                "product_id", Json.num(row, "product_id", 0), "product_name", Json.str(row, "product_name"),
                "category_id", Json.num(row, "category_id", 0), "category", Json.str(row, "category"),
                "model_number", Json.str(row, "model_number"), "brand_id", Json.num(row, "brand_id", 0),
                "brand_name", Json.str(row, "brand_name"), "company_name", Json.str(row, "company_name"),
                "company_id", Json.num(row, "company_id", 0), "country_id", Json.str(v, "country_id"),
                "result", Json.num(v, "result", 0), "image_path", Json.str(row, "image_path"),
                "thumbnail", Json.str(row, "thumbnail"), "request_date", Json.str(v, "request_date"),
                "response_date", Json.str(v, "response_date"), "is_favorite", Json.num(row, "is_favorite", 0),
                "reporting_available", Json.num(row, "reporting_available", 0), "is_reported", submitted ? 1 : 0,
                "report_later", Json.num(v, "report_later", 0),
                "is_location_reported", v.has("place") || Json.obj(v, "reverse_geo") != null ? 1 : 0,
                "report_time", report == null ? null : Json.str(report, "submit_time"),
                "report_type", report == null ? null : Json.str(report, "reporting_source"));
    }

    private void removeHistory(Call call) throws IOException {
        JsonObject v = ownVerification(call, call.arg(0));
        if (v == null || v.has("deleted")) {
            call.reply(StubServer.status(204, "Not in your history"));
            return;
        }
        v.addProperty("deleted", State.now());
        call.reply(StubServer.status(200, "Removed from history"));
    }

    /**
     * The verification with this id or session token when it is the caller's, else null.
     */
    private JsonObject ownVerification(Call call, String idOrToken) {
        JsonObject v = state.verification(idOrToken);
        return v != null && Json.same(v, "user_id", Json.str(call.user, "user_id")) ? v : null;
    }
}
