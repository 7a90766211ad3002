/*
 * Sends GsonRequest against a real HTTP server on the loopback address. fetch serves a fixed body,
 * queues a GET on a fresh Volley queue, and idles the main looper until the response or error
 * listener has filled the shared reference. Valid JSON must become a CountryResponse, and
 * malformed JSON must arrive as a ParseError.
 */
package com.app.chkfake.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /** Serves the body at /countries, sends a GsonRequest there and returns its answer or error. */
    private static Object fetch(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/countries", exchange -> {
            // The length sent is the byte count of the UTF-8 body, not its character count.
            byte[] bytes = body.getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        try {
            AtomicReference<Object> result = new AtomicReference<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/countries";
            // Both listeners write into the same reference, so one wait covers success and failure
            // alike.
            queue.add(new GsonRequest<>(Request.Method.GET, url, CountryResponse.class, null, null,
                    result::set, result::set));
            // Volley delivers its results through the main looper, which runs here only when
            // idled. The loop polls every 10 ms for up to 10 s and returns null if nothing
            // arrived.
            long deadline = System.currentTimeMillis() + 10_000;
            while (result.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        } finally {
            // The queue and the server are stopped in finally, so a failed fetch leaves no thread
            // or port behind.
            queue.stop();
            server.stop(0);
        }
    }

    @Test
    public void turnsTheResponseIntoItsBean() throws Exception {
        Object answer = fetch("{\"status_code\":200,\"countries\":[{\"country_id\":\"1\","
                + "\"country_name\":\"INDIA\",\"phone_code\":\"91\",\"is_active\":\"1\"}]}");
        CountryResponse response = (CountryResponse) answer;
        // The bean's getters read the status_code and phone_code keys, as these values show.
        assertEquals(200, response.getSuccess());
        assertEquals("91", response.getResult().get(0).getPhonecode());
    }

    @Test
    public void badJsonIsAParseError() throws Exception {
        // An unterminated array and a string status code cannot be parsed into the bean, so the
        // answer has to come through the error listener as a ParseError.
        Object answer = fetch("{\"status_code\":\"x\", \"countries\": [");
        assertTrue(answer instanceof VolleyError);
        assertTrue(answer instanceof ParseError);
    }
}
