/*
 * Stand-in for the app's backend (part of the stub server, not served by the app): small readers
 * and builders over Gson's tree model, used by every handler.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads values out of Gson objects the lenient way the app's beans do (a number and its text are
 * the same value), and builds objects from key/value pairs.
 */
final class Json {

    private Json() {
    }

    /**
     * Parses a JSON object; blank text gives an empty object.
     */
    static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * The value of key as text, or null when it is missing or JSON null.
     */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        if (s == null) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double dbl(JsonObject o, String key, double fallback) {
        String s = str(o, key);
        if (s == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean same(JsonObject o, String key, String value) {
        String s = str(o, key);
        return s != null && value != null && s.equals(value);
    }

    /**
     * The object under key, or null.
     */
    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    /**
     * The objects of the array under key; an empty list when there is none.
     */
    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (e.isJsonObject()) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /**
     * The array under key as texts; an empty list when there is none.
     */
    static List<String> texts(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (!e.isJsonNull()) {
                    out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
                }
            }
        }
        return out;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(item);
        }
        return a;
    }

    /**
     * A copy of src with only the keys it has from keys.
     */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (src != null && src.has(key)) {
                out.add(key, src.get(key).deepCopy());
            }
        }
        return out;
    }

    /**
     * Builds an object from key, value pairs; null values are left out.
     */
    static JsonObject of(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            JsonElement value = value(pairs[i + 1]);
            if (!value.isJsonNull()) {
                out.add((String) pairs[i], value);
            }
        }
        return out;
    }

    static JsonElement value(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /**
     * A copy of o where the entries of o.translations[lang] replace the top-level values.
     */
    static JsonObject localized(JsonObject o, String lang) {
        JsonObject copy = o.deepCopy();
        JsonObject translations = obj(copy, "translations");
        copy.remove("translations");
        JsonObject overlay = lang == null ? null : obj(translations, lang);
        if (overlay != null) {
            for (String key : overlay.keySet()) {
                copy.add(key, overlay.get(key).deepCopy());
            }
        }
        return copy;
    }
}
