/*
 * Stand-in for the app's backend (part of the stub server): the product catalogue, /wsapi/products/
 * ..., /wsapi/brands/..., /wsapi/search/... and the user's favourites.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Categories, top verified products, recent brands, search and suggestions, search by scanned
 * code, product details and content languages, product suggestions and favourites. Lists are
 * limited to the products offered in the request's country_id; an empty list answers 204.
 */
class CatalogApi {

    private static final String API = "/chkfake/wsapi";

    private final State state;

    CatalogApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.route("GET", API + "/products/categories", true, this::categories);
        server.route("GET", API + "/products/topverified", true, this::topVerified);
        server.route("GET", API + "/brands/recent", true, this::recentBrands);
        server.route("POST", API + "/products/suggestion", true, this::suggestProduct);
        server.route("GET", API + "/users/favorites", true, this::favourites);
        server.route("POST", API + "/users/favorites", true, this::addFavourite);
        server.route("DELETE", API + "/users/favorites/{}", true, this::removeFavourite);
        server.route("GET", API + "/search/suggestions", true, this::suggestions);
        server.route("GET", API + "/search/products", true, call -> products(call, "search_text"));
        server.route("GET", API + "/search/products/brand", true, call -> products(call, "brand_id"));
        server.route("GET", API + "/search/products/category", true, call -> products(call, "category_id"));
        server.route("GET", API + "/search/products/company", true, call -> products(call, "company_id"));
        server.route("POST", API + "/search/products/scan", true, this::scan);
        server.route("GET", API + "/products/content/languages", true, this::contentLanguages);
        server.route("GET", API + "/products/details/{}", true, this::details);
    }

    // ---- home lists

    private void categories(Call call) throws IOException {
        JsonArray categories = new JsonArray();
        for (JsonObject category : state.seedList("categories")) {
            boolean available = !offered(call.q("country_id"), "category_id", Json.str(category, "cat_id")).isEmpty();
            JsonObject row = Json.pick(category, "cat_id", "cat_name", "cat_icon_path", "sequence");
            row.addProperty("is_available", available ? 1 : 0);
            categories.add(row);
        }
        JsonObject reply = StubServer.status(categories.size() == 0 ? 204 : 200, null);
        reply.add("categories", categories);
        call.reply(reply);
    }

    /**
     * The products of the country, most verified first (then by their seed sequence).
     */
    private void topVerified(Call call) throws IOException {
        List<JsonObject> products = offered(call.q("country_id"), null, null);
        products.sort(Comparator.comparingInt((JsonObject p) -> -state.verificationCount(Json.str(p, "product_id")))
                .thenComparingInt(p -> Json.num(p, "sequence", 0)));
        JsonArray rows = new JsonArray();
        for (JsonObject product : products.subList(0, Math.min(10, products.size()))) {
            JsonObject row = productRow(state, product, call.q("country_id"), null);
            row.addProperty("sequence", rows.size() + 1);
            rows.add(row);
        }
        replyProducts(call, rows);
    }

    /**
     * The brands with products in the country, newest first.
     */
    private void recentBrands(Call call) throws IOException {
        List<JsonObject> brands = new ArrayList<>();
        for (JsonObject brand : state.seedList("brands")) {
            if (!offered(call.q("country_id"), "brand_id", Json.str(brand, "brand_id")).isEmpty()) {
                brands.add(brand);
            }
        }
        brands.sort(Comparator.comparing((JsonObject b) -> String.valueOf(Json.str(b, "create_date"))).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject brand : brands) {
            JsonObject row = Json.pick(brand, "brand_id", "brand_name", "brand_icon_path");
            row.addProperty("sequence", rows.size() + 1);
            rows.add(row);
        }
        JsonObject reply = StubServer.status(rows.size() == 0 ? 204 : 200, null);
        reply.add("brands", rows);
        call.reply(reply);
    }

    private void suggestProduct(Call call) throws IOException {
        JsonObject body = call.body();
        String brand = Json.str(body, "brand_name");
        if (brand == null || brand.trim().isEmpty()) {
            call.reply(StubServer.status(204, "Brand name is required"));
            return;
        }
        JsonObject record = Json.pick(body, "brand_name", "description", "country_id");
        record.addProperty("user_id", Json.str(call.user, "user_id"));
        state.addRecord("suggestion", record);
        call.reply(StubServer.status(200, "Thank you, we will look into " + brand.trim()));
    }

    // ---- favourites

    private void favourites(Call call) throws IOException {
        JsonArray rows = new JsonArray();
        for (String productId : Json.texts(call.user, "favorites")) {
            JsonObject product = state.product(productId);
            if (product != null) {
                rows.add(productRow(state, product, Json.str(call.user, "country_id"), null));
            }
        }
        JsonObject reply = StubServer.status(rows.size() == 0 ? 204 : 200, rows.size() == 0 ? "No favourites yet" : null);
        reply.add("favorites", rows);
        call.reply(reply);
    }

    private void addFavourite(Call call) throws IOException {
        String productId = Json.str(call.body(), "product_id");
        if (state.product(productId) == null) {
            call.reply(StubServer.status(204, "Unknown product"));
            return;
        }
        List<String> favourites = Json.texts(call.user, "favorites");
        if (!favourites.contains(productId)) {
            favourites.add(productId);
        }
        call.user.add("favorites", State.strings(favourites));
        call.reply(StubServer.status(200, "Added to favourites"));
    }

    private void removeFavourite(Call call) throws IOException {
        List<String> favourites = Json.texts(call.user, "favorites");
        if (!favourites.remove(call.arg(0))) {
            call.reply(StubServer.status(204, "Not a favourite"));
            return;
        }
        call.user.add("favorites", State.strings(favourites));
        call.reply(StubServer.status(200, "Removed from favourites"));
    }

    // ---- search

    /**
     * Up to 10 product, brand and category names that contain every word of search_text.
     */
    private void suggestions(Call call) throws IOException {
        String text = call.q("search_text");
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject product : offered(call.q("country_id"), "company_id", call.q("company_id"))) {
            if (matches(product, text)) {
                names.add(Json.str(product, "product_name"));
            }
        }
        for (JsonObject brand : state.seedList("brands")) {
            if (contains(Json.str(brand, "brand_name"), text) && (call.q("company_id") == null || Json.same(brand, "company_id", call.q("company_id")))) {
                names.add(Json.str(brand, "brand_name"));
            }
        }
        for (JsonObject category : state.seedList("categories")) {
            if (call.q("company_id") == null && contains(Json.str(category, "cat_name"), text)) {
                names.add(Json.str(category, "cat_name"));
            }
        }
        List<String> shown = new ArrayList<>(names);
        shown = shown.subList(0, Math.min(10, shown.size()));
        JsonObject reply = StubServer.status(shown.isEmpty() ? 204 : 200, null);
        reply.add("suggestions", State.strings(shown));
        call.reply(reply);
    }

    /**
     * Products of the country filtered by the query parameter by (search_text, brand_id,
     * category_id or company_id); search_text may also be narrowed by company_id.
     */
    private void products(Call call, String by) throws IOException {
        String value = call.q(by);
        List<JsonObject> found = new ArrayList<>();
        if (value != null) {
            if ("search_text".equals(by)) {
                for (JsonObject product : offered(call.q("country_id"), "company_id", call.q("company_id"))) {
                    if (matches(product, value)) {
                        found.add(product);
                    }
                }
            } else {
                found = offered(call.q("country_id"), by, value);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject product : found) {
            JsonObject row = productRow(state, product, call.q("country_id"), null);
            row.addProperty("sequence", rows.size() + 1);
            rows.add(row);
        }
        replyProducts(call, rows);
    }

    /**
     * Looks up a scanned code. A serial code of a product answers that product (code_check_flag 1,
     * is_verified 1; a code known as fake adds verification_result 2). A product barcode answers the
     * products with it (code_check_flag 0). A code with a company's prefix but unknown answers that
     * company's products (code_check_flag 1, is_verified 0). Anything else answers 204.
     */
    private void scan(Call call) throws IOException {
        String code = call.q("code");
        String countryId = call.q("country_id");
        String lang = call.q("lang");
        if (code == null) {
            call.reply(StubServer.status(204, "No code"));
            return;
        }
        JsonObject record = Json.of("user_id", Json.str(call.user, "user_id"), "code", code,
                "reverse_geo", Json.obj(call.body(), "reverse_geo"));
        JsonObject reply = StubServer.status(200, null);
        JsonObject serial = state.seedFind("codes", "code", code.trim());
        JsonArray rows = new JsonArray();
        if (serial != null) {
            JsonObject product = state.product(Json.str(serial, "product_id"));
            JsonObject company = company(state, product);
            rows.add(productRow(state, product, countryId, lang));
            reply.addProperty("code", Json.str(serial, "code"));
            reply.addProperty("code_check_flag", 1);
            reply.addProperty("is_verified", 1);
            reply.addProperty("company_id", Json.num(company, "company_id", 0));
            reply.addProperty("company_name", Json.str(company, "company_name"));
            reply.add("product_details", details(state, product, call.user, lang));
            reply.add("support_details", support(state, product));
            reply.add("attributes", attributes(product, lang));
            reply.add("dynamic_info", dynamicInfo(serial));
            if ("fake".equals(Json.str(serial, "status"))) {
                reply.addProperty("verification_result", 2);
                reply.addProperty("reference_msg", Json.str(serial, "reference_msg"));
                reply.addProperty("scenario", Json.str(serial, "scenario"));
            }
            record.addProperty("product_id", Json.str(product, "product_id"));
        } else {
            for (JsonObject product : offered(countryId, "product_code", code.trim())) {
                rows.add(productRow(state, product, countryId, lang));
            }
            reply.addProperty("code_check_flag", 0);
            reply.addProperty("is_verified", 0);
            JsonObject company = rows.size() > 0 ? company(state, state.product(Json.str(rows.get(0).getAsJsonObject(), "product_id")))
                    : companyByPrefix(code);
            if (rows.size() == 0 && company != null) {
                for (JsonObject product : offered(countryId, "company_id", Json.str(company, "company_id"))) {
                    rows.add(productRow(state, product, countryId, lang));
                }
                reply.addProperty("code_check_flag", 1);
                reply.addProperty("reference_msg", "This code is not in " + Json.str(company, "company_name") + "'s records");
                reply.addProperty("scenario", "unknown_code");
            }
            if (company != null) {
                reply.addProperty("company_id", Json.num(company, "company_id", 0));
                reply.addProperty("company_name", Json.str(company, "company_name"));
            }
        }
        state.addRecord("scan", record);
        if (rows.size() == 0) {
            call.reply(StubServer.status(204, "No product found for this code"));
            return;
        }
        reply.add("products", rows);
        call.reply(reply);
    }

    private JsonObject companyByPrefix(String code) {
        for (JsonObject company : state.seedList("companies")) {
            String prefix = Json.str(company, "code_prefix");
            if (code != null && prefix != null && code.trim().toUpperCase(Locale.ROOT).startsWith(prefix)) {
                return company;
            }
        }
        return null;
    }

    // ---- product detail

    /**
     * English plus every language the product has a translation in.
     */
    private void contentLanguages(Call call) throws IOException {
        JsonObject product = state.product(call.q("product_id"));
        if (product == null) {
            call.reply(StubServer.status(204, "Unknown product"));
            return;
        }
        Set<String> codes = new LinkedHashSet<>();
        codes.add("en");
        JsonObject translations = Json.obj(product, "translations");
        if (translations != null) {
            codes.addAll(translations.keySet());
        }
        JsonArray languages = new JsonArray();
        for (String code : codes) {
            JsonObject language = state.seedFind("content_languages", "lang_code", code);
            if (language != null) {
                languages.add(language.deepCopy());
            }
        }
        JsonObject reply = StubServer.status(200, null);
        reply.add("languages", languages);
        call.reply(reply);
    }

    private void details(Call call) throws IOException {
        JsonObject product = state.product(call.arg(0));
        if (product == null) {
            call.reply(StubServer.status(204, "Unknown product"));
            return;
        }
        String lang = call.q("lang");
        JsonObject reply = StubServer.status(200, null);
        reply.add("product_details", details(state, product, call.user, lang));
        reply.add("support_details", support(state, product));
        reply.add("attributes", attributes(product, lang));
        reply.addProperty("dlr_validate_retry_count", Json.num(company(state, product), "dlr_validate_retry_count", 0));
        call.reply(reply);
    }

    // ---- shared rows

    /**
     * The seed products offered in the country whose key has value (all of them when key is null).
     */
    private List<JsonObject> offered(String countryId, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject product : state.seedList("products")) {
            if (State.inCountry(product, countryId) && (key == null || value == null || Json.same(product, key, value))) {
                out.add(product);
            }
        }
        return out;
    }

    private static void replyProducts(Call call, JsonArray rows) throws IOException {
        JsonObject reply = StubServer.status(rows.size() == 0 ? 204 : 200, rows.size() == 0 ? "No products found" : null);
        reply.add("products", rows);
        call.reply(reply);
    }

    private boolean matches(JsonObject product, String text) {
        if (text == null) {
            return false;
        }
        JsonObject brand = state.seedFind("brands", "brand_id", Json.str(product, "brand_id"));
        JsonObject category = state.seedFind("categories", "cat_id", Json.str(product, "category_id"));
        String haystack = Json.str(product, "product_name") + " " + Json.str(brand, "brand_name") + " "
                + Json.str(product, "model_number") + " " + Json.str(category, "cat_name") + " "
                + Json.str(company(state, product), "company_name") + " " + Json.str(product, "search_text");
        for (String word : text.trim().split("\\s+")) {
            if (!contains(haystack, word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(String haystack, String needle) {
        return haystack != null && needle != null
                && haystack.toLowerCase(Locale.ROOT).contains(needle.trim().toLowerCase(Locale.ROOT));
    }

    static JsonObject company(State state, JsonObject product) {
        return state.seedFind("companies", "company_id", Json.str(product, "company_id"));
    }

    /**
     * A product as the list beans read it (TopVerified, SearchProduct, Favourite, SearchByScan).
     */
    static JsonObject productRow(State state, JsonObject seedProduct, String countryId, String lang) {
        JsonObject product = Json.localized(seedProduct, lang);
        JsonObject row = Json.pick(product, "product_id", "product_name", "brand_id", "company_id", "model_number",
                "product_code", "image_path", "thumbnail", "description", "flow_type", "search_text",
                "min_genuine_weight", "max_fake_weight", "verification_success_msg", "verification_failure_msg",
                "verification_indeterminate_msg", "qrcode_image_path", "barcode_image_path", "barcode_position_image",
                "product_code_position_image", "create_date", "modified_date");
        JsonObject brand = state.seedFind("brands", "brand_id", Json.str(product, "brand_id"));
        row.addProperty("brand_name", Json.str(brand, "brand_name"));
        row.addProperty("company_name", Json.str(company(state, product), "company_name"));
        List<String> countries = Json.texts(product, "country_ids");
        row.addProperty("country_id", countryId != null && countries.contains(countryId) ? countryId
                : countries.isEmpty() ? null : countries.get(0));
        row.addProperty("is_approved", 1);
        row.addProperty("is_deleted", 0);
        return row;
    }

    /**
     * The product_details object of ProductDetailResponse and SearchByScanResponse.
     */
    static JsonObject details(State state, JsonObject seedProduct, JsonObject user, String lang) {
        JsonObject product = Json.localized(seedProduct, lang);
        JsonObject row = productRow(state, seedProduct, Json.str(user, "country_id"), lang);
        JsonObject category = state.seedFind("categories", "cat_id", Json.str(product, "category_id"));
        row.addProperty("category_id", Json.num(product, "category_id", 0));
        row.addProperty("category", Json.str(category, "cat_name"));
        row.addProperty("is_favorite", Json.texts(user, "favorites").contains(Json.str(product, "product_id")) ? "1" : "0");
        row.addProperty("flow_type", String.valueOf(Json.num(product, "flow_type", 0)));
        for (String key : new String[]{"verification_available", "prod_screen_reporting_available", "genuine_reporting_enabled"}) {
            row.addProperty(key, Json.num(product, key, 0));
        }
        for (String key : new String[]{"reporting_available", "support_available"}) {
            row.addProperty(key, String.valueOf(Json.num(product, key, 0)));
        }
        return row;
    }

    static JsonObject support(State state, JsonObject product) {
        JsonObject support = Json.obj(company(state, product), "support");
        JsonObject out = support == null ? new JsonObject() : support.deepCopy();
        out.addProperty("brand_id", Json.str(product, "brand_id"));
        return out;
    }

    static JsonObject attributes(JsonObject product, String lang) {
        JsonObject attributes = Json.obj(Json.localized(product, lang), "attributes");
        return attributes == null ? new JsonObject() : attributes;
    }

    /**
     * The code's dynamic_info entries as {name, value} pairs.
     */
    static JsonArray dynamicInfo(JsonObject code) {
        JsonArray out = new JsonArray();
        JsonObject info = Json.obj(code, "dynamic_info");
        if (info != null) {
            for (String name : info.keySet()) {
                out.add(Json.of("name", name, "value", Json.str(info, name)));
            }
        }
        return out;
    }
}
