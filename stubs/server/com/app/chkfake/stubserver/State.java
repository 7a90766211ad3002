/*
 * Stand-in for the app's backend (part of the stub server): the data it serves, seeded from
 * seed.json, and everything the calls change (users, sessions, OTPs, favourites, verifications,
 * reports, uploads).
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The server's state. Every request is answered while holding this object's lock, and the public
 * readers take the same lock, so tests can look at it between calls.
 */
public class State {

    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> verifications = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<JsonObject> uploadTokens = new ArrayList<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, String> blobTypes = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 5001;

    State(JsonObject seed) {
        this.seed = seed;
        for (JsonObject user : Json.list(seed, "users")) {
            users.add(user.deepCopy());
        }
    }

    // ---- readers for tests

    public synchronized List<JsonObject> users() {
        return Collections.unmodifiableList(new ArrayList<>(users));
    }

    public synchronized JsonObject user(String userId) {
        for (JsonObject user : users) {
            if (Json.same(user, "user_id", userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The registered user with this login, the email or phone number that the app sends as
     * "phone"; a phone number in country code cc, or in any when cc is null.
     */
    JsonObject userByLogin(String cc, String login) {
        return login != null && login.contains("@") ? userByAddress(login, null, null)
                : userByAddress(null, cc, login);
    }

    /**
     * Starts a session for the user, as a login does, and returns its token.
     */
    public synchronized String issueToken(String userId) {
        JsonObject user = user(userId);
        if (user == null) {
            return null;
        }
        String token = newToken();
        user.addProperty("token", token);
        return token;
    }

    /**
     * The product ids the user marked as favourite, oldest first.
     */
    public synchronized List<String> favourites(String userId) {
        return Json.texts(user(userId), "favorites");
    }

    public synchronized List<JsonObject> verifications() {
        return Collections.unmodifiableList(new ArrayList<>(verifications));
    }

    public synchronized List<JsonObject> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    public synchronized List<JsonObject> uploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads));
    }

    /**
     * The logged requests of one kind: "device", "suggestion", "scan", "dlr_scan", "callme",
     * "callnow".
     */
    public synchronized List<JsonObject> records(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject record : records) {
            if (Json.same(record, "kind", kind)) {
                out.add(record);
            }
        }
        return out;
    }

    /**
     * The stored blob at "container/name", or null.
     */
    public synchronized byte[] blob(String path) {
        return blobs.get(path);
    }

    public synchronized List<String> outbox() {
        return Collections.unmodifiableList(new ArrayList<>(outbox));
    }

    /**
     * The OTP last sent to this email or phone number, or null.
     */
    public synchronized String lastOtp(String phoneOrEmail) {
        return otps.get(addressKey(phoneOrEmail));
    }

    // ---- seed

    public JsonObject seed() {
        return seed;
    }

    List<JsonObject> seedList(String name) {
        return Json.list(seed, name);
    }

    /**
     * The first seed entry of list whose key has value, or null.
     */
    JsonObject seedFind(String list, String key, String value) {
        for (JsonObject item : seedList(list)) {
            if (Json.same(item, key, value)) {
                return item;
            }
        }
        return null;
    }

    JsonObject product(String productId) {
        return seedFind("products", "product_id", productId);
    }

    JsonObject country(String countryId) {
        return seedFind("countries", "country_id", countryId);
    }

    /**
     * Whether the seed item is offered in the country: items without country_ids are offered
     * everywhere.
     */
    static boolean inCountry(JsonObject item, String countryId) {
        if (!item.has("country_ids") || countryId == null) {
            return true;
        }
        return Json.texts(item, "country_ids").contains(countryId);
    }

    // ---- users and OTPs

    JsonObject userByAddress(String email, String cc, String phone) {
        for (JsonObject user : users) {
            if (user.has("guest") && user.get("guest").getAsBoolean()) {
                continue;
            }
            if (email != null && email.trim().equalsIgnoreCase(Json.str(user, "email_id"))) {
                return user;
            }
            if (phone != null && digits(phone).equals(digits(Json.str(user, "phone")))
                    && (cc == null || digits(cc).equals(digits(Json.str(user, "cc"))))) {
                return user;
            }
        }
        return null;
    }

    JsonObject userBySocial(String key, String id) {
        for (JsonObject user : users) {
            if (id != null && Json.same(user, key, id)) {
                return user;
            }
        }
        return null;
    }

    JsonObject addUser(JsonObject user) {
        user.addProperty("user_id", String.valueOf(nextId()));
        users.add(user);
        return user;
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /**
     * Sends a new 4-digit OTP to the email or phone number and lists it in the outbox.
     */
    String sendOtp(String address, String shownAs) {
        String otp = String.format(Locale.US, "%04d", random.nextInt(10000));
        otps.put(addressKey(address), otp);
        String message = "OTP " + otp + " to " + shownAs;
        outbox.add(message);
        System.out.println("[stubserver] " + message);
        return otp;
    }

    boolean otpMatches(String address, String otp) {
        return otp != null && otp.equals(otps.get(addressKey(address)));
    }

    void dropOtp(String address) {
        otps.remove(addressKey(address));
    }

    static String addressKey(String address) {
        if (address == null) {
            return "";
        }
        return address.contains("@") ? address.trim().toLowerCase(Locale.ROOT) : digits(address);
    }

    /**
     * The digits of a phone number or country code without leading zeros; "" for null.
     */
    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    // ---- verifications, reports, uploads, blobs

    /**
     * The verification with this id or session token (verification_result_id), or null.
     */
    JsonObject verification(String idOrToken) {
        for (JsonObject v : verifications) {
            if (idOrToken != null && (Json.same(v, "id", idOrToken) || Json.same(v, "verification_result_id", idOrToken))) {
                return v;
            }
        }
        return null;
    }

    void addVerification(JsonObject v) {
        v.addProperty("id", nextId());
        v.addProperty("verification_result_id", newToken());
        verifications.add(v);
    }

    List<JsonObject> verificationList() {
        return verifications;
    }

    JsonObject report(String irId) {
        for (JsonObject report : reports) {
            if (irId != null && Json.same(report, "ir_id", irId)) {
                return report;
            }
        }
        return null;
    }

    JsonObject reportOfVerification(String verificationId) {
        for (JsonObject report : reports) {
            if (Json.same(report, "verification_id", verificationId)) {
                return report;
            }
        }
        return null;
    }

    void addReport(JsonObject report) {
        report.addProperty("ir_id", nextId());
        reports.add(report);
    }

    JsonObject upload(String fileId) {
        for (JsonObject upload : uploads) {
            if (fileId != null && Json.same(upload, "file_id", fileId)) {
                return upload;
            }
        }
        return null;
    }

    void addUpload(JsonObject upload) {
        upload.addProperty("file_id", String.valueOf(nextId()));
        uploads.add(upload);
    }

    void addRecord(String kind, JsonObject record) {
        record.addProperty("kind", kind);
        record.addProperty("time", now());
        records.add(record);
    }

    void putBlob(String path, byte[] data, String contentType) {
        blobs.put(path, data);
        blobTypes.put(path, contentType);
    }

    String blobType(String path) {
        return blobTypes.get(path);
    }

    void addUploadToken(JsonObject token) {
        uploadTokens.add(token);
    }

    /**
     * The upload token issued for this container and blob name with this signature (any signature
     * when sig is null), or null.
     */
    JsonObject uploadToken(String container, String name, String sig) {
        for (JsonObject token : uploadTokens) {
            if (Json.same(token, "container", container) && Json.same(token, "filename", name)
                    && (sig == null || Json.same(token, "sig", sig))) {
                return token;
            }
        }
        return null;
    }

    int nextId() {
        return nextId++;
    }

    /**
     * The count of submitted verifications of a product, for the top-verified list.
     */
    int verificationCount(String productId) {
        int count = 0;
        for (JsonObject v : verifications) {
            if (Json.same(v, "product_id", productId) && Json.num(v, "result", 0) != 0) {
                count++;
            }
        }
        return count;
    }

    static String now() {
        return timeFormat().format(new Date());
    }

    /**
     * The one form the server writes and reads its times in (the seed's too): UTC with milliseconds.
     */
    static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        for (String value : values) {
            a.add(value);
        }
        return a;
    }
}
