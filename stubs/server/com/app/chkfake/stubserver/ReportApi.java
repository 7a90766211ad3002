/*
 * Stand-in for the app's backend (part of the stub server): reports of fakes and what goes with
 * them, /wsapi/reports/..., /wsapi/media/reports/upload and /wsapi/check-in.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;

/**
 * A report (ir_id) is made for a product or for a check, then gets a place of purchase, photos
 * and a comment. The report calls answer CheckInResponse: status_code, and has_survey 1 with
 * survey_info (the survey page and the pages it ends on) when the product's seed has a
 * report_survey.
 */
class ReportApi {

    private static final String API = "/chkfake/wsapi";

    private final State state;
    private final String hostUrl;

    ReportApi(State state, String hostUrl) {
        this.state = state;
        this.hostUrl = hostUrl;
    }

    void register(StubServer server) {
        server.route("POST", API + "/reports", true, this::report);
        server.route("POST", API + "/reports/submit/{}", true, this::submit);
        server.route("GET", API + "/reports/purchase/meta", true, this::purchaseMeta);
        server.route("POST", API + "/reports/purchase/info", true, this::purchaseInfo);
        server.route("POST", API + "/reports/purchase/details/v2", true, this::purchaseDetails);
        server.route("GET", API + "/reports/onlineretailers", true, this::retailers);
        server.route("GET", API + "/check-in", true, this::checkIns);
        server.route("POST", API + "/media/reports/upload", true, this::upload);
        server.route("POST", API + "/reports/callme", true, call -> followUp(call, "callme"));
        server.route("POST", API + "/reports/later", true, call -> followUp(call, "later"));
        server.route("POST", API + "/reports/callnow", true, call -> followUp(call, "callnow"));
        server.route("GET", "/chkfake/pages/survey/{}", false, this::surveyPage);
        server.route("POST", "/chkfake/pages/survey/{}/{}", false, this::surveyEnd);
    }

    /**
     * Makes the report for verification_id (the caller's check) or product_id; a check that
     * already has a report answers that one.
     */
    private void report(Call call) throws IOException {
        JsonObject body = call.body();
        String userId = Json.str(call.user, "user_id");
        JsonObject report;
        if (body.has("verification_id")) {
            JsonObject v = state.verification(Json.str(body, "verification_id"));
            if (v == null || !Json.same(v, "user_id", userId)) {
                call.reply(checkInReply(204, "Unknown check"));
                return;
            }
            report = state.reportOfVerification(Json.str(v, "id"));
            if (report == null) {
                report = Json.of("user_id", userId, "verification_id", Json.str(v, "id"), "product_id", Json.str(v, "product_id"));
            }
        } else if (state.product(Json.str(body, "product_id")) != null) {
            report = Json.of("user_id", userId, "product_id", Json.str(body, "product_id"));
        } else {
            call.reply(checkInReply(204, "Unknown product"));
            return;
        }
        if (!report.has("ir_id")) {
            report.addProperty("reporting_source", call.q("reporting_source"));
            report.addProperty("country_id", call.q("country_id"));
            report.addProperty("create_time", State.now());
            if (body.has("reverse_geo")) {
                report.add("reverse_geo", body.get("reverse_geo").deepCopy());
            }
            state.addReport(report);
        }
        JsonObject reply = checkInReply(200, null);
        reply.addProperty("ir_id", Json.num(report, "ir_id", 0));
        JsonObject v = state.verification(Json.str(report, "verification_id"));
        reply.addProperty("verification_time", withMillis(v != null ? Json.str(v, "response_date") : Json.str(report, "create_time")));
        JsonObject survey = Json.obj(state.product(Json.str(report, "product_id")), "report_survey");
        if (survey != null) {
            String page = hostUrl + "/chkfake/pages/survey/" + Json.num(report, "ir_id", 0);
            reply.addProperty("has_survey", 1);
            reply.add("survey_info", Json.of("survey_url", page, "survey_success_url", page + "/done",
                    "survey_failure_url", page + "/failed"));
        }
        call.reply(reply);
    }

    /**
     * The product's report survey for report ir_id: its question, with a form whose answer is
     * posted to the page that ends the survey (so the page's URL is the success URL as it is).
     */
    private void surveyPage(Call call) throws IOException {
        JsonObject report = state.report(call.arg(0));
        JsonObject survey = report == null ? null : Json.obj(state.product(Json.str(report, "product_id")), "report_survey");
        if (survey == null) {
            call.send(404, "text/plain; charset=utf-8", "No such survey".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h2>" + Json.str(survey, "question") + "</h2>"
                + "<form method=\"post\" action=\"" + call.arg(0) + "/done\">");
        for (String answer : Json.texts(survey, "answers")) {
            html.append("<p><label><input type=\"radio\" name=\"answer\" value=\"").append(answer).append("\"> ")
                    .append(answer).append("</label></p>");
        }
        html.append("<p><input type=\"submit\" value=\"Send\"></p></form></body></html>");
        call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Where the survey ends: "done" stores the answer on the report, "failed" nothing.
     */
    private void surveyEnd(Call call) throws IOException {
        JsonObject report = state.report(call.arg(0));
        if (report == null) {
            call.send(404, "text/plain; charset=utf-8", "No such survey".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("done".equals(call.arg(1))) {
            report.addProperty("survey_answer", call.form().get("answer"));
        }
        call.send(200, "text/html; charset=utf-8", "<html><body><p>Thank you.</p></body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private void submit(Call call) throws IOException {
        JsonObject report = ownReport(call, call.arg(0));
        if (report == null) {
            call.reply(checkInReply(204, "Unknown report"));
            return;
        }
        report.addProperty("comment", Json.str(call.body(), "comment"));
        report.addProperty("submit_time", State.now());
        JsonObject reply = checkInReply(200, "Thank you for reporting");
        reply.addProperty("ir_id", Json.num(report, "ir_id", 0));
        call.reply(reply);
    }

    /**
     * The photo tabs of the report: the product's company's own list, else the default one.
     */
    private void purchaseMeta(Call call) throws IOException {
        JsonObject report = ownReport(call, call.q("ir_id"));
        if (report == null) {
            call.reply(StubServer.status(204, "Unknown report"));
            return;
        }
        JsonObject company = CatalogApi.company(state, state.product(Json.str(report, "product_id")));
        JsonArray meta = company != null && company.has("purchase_meta") ? company.getAsJsonArray("purchase_meta")
                : state.seed().getAsJsonArray("purchase_meta");
        JsonObject reply = StubServer.status(200, null);
        reply.add("media_meta", meta.deepCopy());
        call.reply(reply);
    }

    /**
     * Stores where the product was bought: a store (place), a check-in (place_id), online
     * (retailer and screenshots) or other.
     */
    private void purchaseInfo(Call call) throws IOException {
        JsonObject report = ownReport(call, call.q("ir_id"));
        JsonObject body = call.body();
        if (report == null) {
            call.reply(StubServer.status(204, "Unknown report"));
            return;
        }
        JsonObject place = Json.obj(body, "place");
        if (body.has("place_id")) {
            place = checkIn(Json.str(call.user, "user_id"), Json.str(body, "place_id"));
            if (place == null) {
                call.reply(StubServer.status(204, "Unknown check-in"));
                return;
            }
        }
        for (String fileId : Json.texts(body, "online_screenshots")) {
            if (state.upload(fileId) == null) {
                call.reply(StubServer.status(204, "Unknown screenshot " + fileId));
                return;
            }
        }
        JsonObject info = Json.pick(body, "buying_mode", "retailer_name", "store_name", "product_url", "reported_in_store",
                "other_modes", "other_modes_reason", "online_screenshots", "place_id");
        if (place != null) {
            info.add("place", place.deepCopy());
        }
        String created = report.has("purchase_info") ? Json.str(Json.obj(report, "purchase_info"), "create_time") : State.now();
        info.addProperty("create_time", created);
        info.addProperty("modified_time", State.now());
        report.add("purchase_info", info);
        JsonObject reply = StubServer.status(200, "Saved");
        reply.add("incident_report", Json.of("id", Json.num(report, "ir_id", 0),
                "verification_id", Json.num(report, "verification_id", 0),
                "buying_mode", Json.str(info, "buying_mode"), "retailer_name", Json.str(info, "retailer_name"),
                "store_name", place != null ? Json.str(place, "store_name") : Json.str(info, "store_name"),
                "reported_in_store", Json.num(info, "reported_in_store", 0), "other_modes", Json.str(info, "other_modes"),
                "other_modes_reason", Json.str(info, "other_modes_reason"),
                "address_text", Json.str(place, "full_address"), "address_by", Json.str(place, "address_by"),
                "latitude", Json.dbl(place, "latitude", 0), "longitude", Json.dbl(place, "longitude", 0),
                "create_time", millis(created), "modified_time", System.currentTimeMillis()));
        call.reply(reply);
    }

    /**
     * Attaches uploaded photos (file_id) with their comments to the report.
     */
    private void purchaseDetails(Call call) throws IOException {
        JsonObject report = ownReport(call, call.q("ir_id"));
        if (report == null) {
            call.reply(StubServer.status(204, "Unknown report"));
            return;
        }
        JsonArray images = new JsonArray();
        JsonArray comments = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject detail : Json.list(call.body(), "details")) {
            JsonObject upload = state.upload(Json.str(detail, "file_id"));
            if (upload == null || !Json.same(upload, "user_id", Json.str(call.user, "user_id"))) {
                continue;
            }
            upload.addProperty("ir_id", Json.str(report, "ir_id"));
            upload.addProperty("comment", Json.str(detail, "comment"));
            int fileId = Json.num(upload, "file_id", 0);
            images.add(Json.of("id", fileId, "ir_id", Json.num(report, "ir_id", 0), "tag", Json.str(upload, "tag"),
                    "image_url", Json.str(upload, "url"), "create_time", now, "modified_time", now, "is_deleted", 0));
            if (Json.str(detail, "comment") != null) {
                comments.add(Json.of("id", fileId, "ir_id", Json.num(report, "ir_id", 0), "tag", Json.str(upload, "tag"),
                        "comment", Json.str(detail, "comment"), "create_time", now, "modified_time", now, "is_deleted", 0));
            }
        }
        if (images.size() == 0) {
            call.reply(StubServer.status(204, "No uploaded photos named"));
            return;
        }
        report.add("images", images);
        JsonObject reply = StubServer.status(200, null);
        reply.add("images", images);
        reply.add("comments", comments);
        call.reply(reply);
    }

    private void retailers(Call call) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonObject retailer : state.seedList("retailers")) {
            if (State.inCountry(retailer, call.q("country_id"))) {
                rows.add(Json.pick(retailer, "id", "retailer_name"));
            }
        }
        JsonObject reply = StubServer.status(rows.size() == 0 ? 204 : 200, null);
        reply.add("retailers", rows);
        call.reply(reply);
    }

    /**
     * The caller's check-ins, create_time in epoch milliseconds (the list parses it as a long).
     */
    private void checkIns(Call call) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonObject checkIn : state.seedList("check_ins")) {
            if (Json.same(checkIn, "user_id", Json.str(call.user, "user_id"))) {
                JsonObject row = checkIn.deepCopy();
                row.addProperty("create_time", String.valueOf(millis(Json.str(checkIn, "create_time"))));
                rows.add(row);
            }
        }
        JsonObject reply = StubServer.status(rows.size() == 0 ? 204 : 200, null);
        reply.add("check-ins", rows);
        call.reply(reply);
    }

    private JsonObject checkIn(String userId, String id) {
        for (JsonObject checkIn : state.seedList("check_ins")) {
            if (Json.same(checkIn, "user_id", userId) && Json.same(checkIn, "id", id)) {
                return checkIn;
            }
        }
        return null;
    }

    /**
     * Stores a Base64 photo or screenshot; it can then be fetched at base_url.
     */
    private void upload(Call call) throws IOException {
        JsonObject body = call.body();
        String encoded = Json.str(body, "base64_enc_media_string");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(encoded.substring(encoded.indexOf(',') + 1));
        } catch (RuntimeException e) {
            data = new byte[0];
        }
        if (data.length == 0) {
            call.reply(StubServer.status(204, "No media in the request"));
            return;
        }
        String contentType = Json.str(body, "content_type") != null ? Json.str(body, "content_type") : "image/jpeg";
        JsonObject upload = Json.pick(body, "tag", "ir_id", "content_type", "original_filename", "media_type");
        upload.addProperty("user_id", Json.str(call.user, "user_id"));
        upload.addProperty("size", data.length);
        state.addUpload(upload);
        String path = "reports/" + Json.str(upload, "file_id") + ".jpg";
        state.putBlob(path, data, contentType);
        upload.addProperty("url", hostUrl + "/blob/" + path);
        String token = state.newToken();
        JsonObject reply = StubServer.status(200, "Uploaded");
        reply.addProperty("file_id", Json.str(upload, "file_id"));
        reply.addProperty("base_url", Json.str(upload, "url"));
        reply.addProperty("presigned_upload_url", Json.str(upload, "url") + "?sig=" + token);
        reply.addProperty("token", token);
        call.reply(reply);
    }

    /**
     * "Call me" (needs phone_number), "report later" (marks the check) and "call now" for the
     * caller's check named by verification_id (its id or session token).
     */
    private void followUp(Call call, String kind) throws IOException {
        JsonObject body = call.body();
        JsonObject v = state.verification(Json.str(body, "verification_id"));
        if (v == null || !Json.same(v, "user_id", Json.str(call.user, "user_id"))) {
            call.reply(StubServer.status(204, "Unknown check"));
            return;
        }
        if ("callme".equals(kind) && Json.str(body, "phone_number") == null) {
            call.reply(StubServer.status(204, "Phone number is required"));
            return;
        }
        if ("later".equals(kind)) {
            v.addProperty("report_later", 1);
            call.reply(StubServer.status(200, "Saved, you can report it from your history"));
            return;
        }
        JsonObject record = Json.pick(body, "phone_number", "reverse_geo");
        record.addProperty("verification_id", Json.str(v, "id"));
        record.addProperty("user_id", Json.str(call.user, "user_id"));
        state.addRecord(kind, record);
        call.reply(StubServer.status(200, "callme".equals(kind) ? "We will call you back" : "Call logged"));
    }

    private JsonObject ownReport(Call call, String irId) {
        JsonObject report = state.report(irId);
        return report != null && Json.same(report, "user_id", Json.str(call.user, "user_id")) ? report : null;
    }

    private static JsonObject checkInReply(int code, String message) {
        JsonObject reply = StubServer.status(code, message);
        reply.addProperty("has_survey", 0);
        return reply;
    }

    /**
     * The time with milliseconds (yyyy-MM-dd'T'HH:mm:ss.SSS'Z'), as the report screen reads it.
     */
    private static String withMillis(String iso) {
        return State.timeFormat().format(new Date(millis(iso)));
    }

    private static long millis(String iso) {
        try {
            return State.timeFormat().parse(iso).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }
}
