/*
 * Stand-in for the app's backend (part of the stub server): one HTTP request as the handlers see
 * it, with its query, path arguments, body and the user its user_id and token name.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request being answered. Handlers read it with {@link #q}, {@link #arg}, {@link #body} and
 * {@link #form}, and answer once with {@link #reply} or {@link #send}.
 */
final class Call {

    final HttpExchange exchange;
    final String method;
    final String path;
    final Map<String, String> query;
    private final String[] args;
    private byte[] raw;
    private JsonObject body;
    /**
     * The user named by user_id and token, set when the token matched.
     */
    JsonObject user;

    Call(HttpExchange exchange, String[] args) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.query = decode(exchange.getRequestURI().getRawQuery());
        this.args = args;
    }

    /**
     * The query parameter name, or null.
     */
    String q(String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * The i-th {} segment of the route's path.
     */
    String arg(int i) {
        return args[i];
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] raw() throws IOException {
        if (raw == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                raw = out.toByteArray();
            }
        }
        return raw;
    }

    /**
     * The JSON body; an empty object when there is none.
     */
    JsonObject body() throws IOException {
        if (body == null) {
            body = Json.parse(new String(raw(), StandardCharsets.UTF_8));
        }
        return body;
    }

    /**
     * The form-encoded body, as Volley's StringRequest sends its params.
     */
    Map<String, String> form() throws IOException {
        return decode(new String(raw(), StandardCharsets.UTF_8));
    }

    /**
     * Answers with status 200 and the JSON object.
     */
    void reply(JsonObject json) throws IOException {
        send(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(unescape(key), unescape(value));
        }
        return out;
    }

    /**
     * URL-decodes text; text with a stray '%' is kept as it came.
     */
    private static String unescape(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
