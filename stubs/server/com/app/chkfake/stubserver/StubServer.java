/*
 * Stand-in for the app's backend (the host the app names 203.0.113.10/chkfake, not reachable
 * here) and for the outside services it calls: reverse geocoding, image detection, venue search,
 * blob upload and media. A small server on the JDK's com.sun.net.httpserver, answering from state
 * seeded by seed.json beside this file.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server. {@link #start(int)} runs it in-process for tests and the start command;
 * {@link #main(String[])} runs it for a person.
 * <p>
 * Paths: the app's API under {@code /chkfake/wsapi/...} (base {@link #baseUrl()}), and the
 * outside hosts under {@code /geocode}, {@code /detect}, {@code /venues}, {@code /blob} and
 * {@code /media} (see {@link OutsideApi}).
 */
public class StubServer {

    /**
     * Answers one request.
     */
    interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean needsUser;
        final Handler handler;

        Route(String method, Pattern pattern, boolean needsUser, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private State state;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port, or 0 for a free one
     */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            String seedText = readSeed().replace("{base}", stub.hostUrl());
            stub.state = new State(Json.parse(seedText));
            new HomeApi(stub.state).register(stub);
            new AuthApi(stub.state).register(stub);
            new CatalogApi(stub.state).register(stub);
            new CheckApi(stub.state).register(stub);
            new ReportApi(stub.state, stub.hostUrl()).register(stub);
            new OutsideApi(stub.state).register(stub);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The API base the app puts in front of "/wsapi/...".
     */
    public String baseUrl() {
        return hostUrl() + "/chkfake";
    }

    /**
     * "http://127.0.0.1:PORT", in front of the outside-host prefixes.
     */
    public String hostUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public State state() {
        return state;
    }

    /**
     * The OTP and SMS messages sent so far, oldest first.
     */
    public List<String> outbox() {
        return state.outbox();
    }

    /**
     * The OTP last sent to this email or phone number, or null.
     */
    public String lastOtp(String phoneOrEmail) {
        return state.lastOtp(phoneOrEmail);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port);
        System.out.println("Stub server listening on " + stub.hostUrl());
        System.out.println("  API base        " + stub.baseUrl());
        System.out.println("  geocoding       " + stub.hostUrl() + "/geocode");
        System.out.println("  detection       " + stub.hostUrl() + "/detect");
        System.out.println("  venue search    " + stub.hostUrl() + "/venues");
        System.out.println("  blob upload     " + stub.hostUrl() + "/blob");
        System.out.println("  media           " + stub.hostUrl() + "/media");
    }

    /**
     * Adds a route. Each "{}" in template matches one path segment and "{*}" the rest of the path,
     * read with {@link Call#arg}.
     * A route that needs a user answers 401 unless user_id and token name a session; any route
     * answers 401 to a token that does not match.
     */
    void route(String method, String template, boolean needsUser, Handler handler) {
        String regex = Pattern.quote(template).replace("{}", "\\E([^/]+)\\Q").replace("{*}", "\\E(.+)\\Q");
        routes.add(new Route(method, Pattern.compile(regex), needsUser, handler));
    }

    /**
     * A reply of the app's usual shape: status_code and message.
     */
    static JsonObject status(int code, String message) {
        return Json.of("status_code", code, "message", message);
    }

    private void dispatch(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                    continue;
                }
                String[] args = new String[matcher.groupCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = matcher.group(i + 1);
                }
                Call call = new Call(exchange, args);
                synchronized (state) {
                    if (authorize(call, route.needsUser)) {
                        route.handler.handle(call);
                    } else {
                        byte[] body = status(401, "Session expired").toString().getBytes(StandardCharsets.UTF_8);
                        call.send(401, "application/json; charset=utf-8", body);
                    }
                }
                return;
            }
            byte[] body = status(404, "No such call: " + exchange.getRequestMethod() + " " + path).toString()
                    .getBytes(StandardCharsets.UTF_8);
            new Call(exchange, new String[0]).send(404, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] body = status(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Sets call.user from user_id and token; false when the token does not match, or when the
     * route needs a user and none is named. An empty token, as the app sends before any session,
     * names none.
     */
    private boolean authorize(Call call, boolean needsUser) {
        String userId = call.q("user_id");
        String token = call.q("token");
        JsonObject user = userId == null ? null : state.user(userId);
        if (token != null) {
            if (user == null || !token.equals(Json.str(user, "token"))) {
                return false;
            }
        } else if (needsUser) {
            return false;
        }
        call.user = user;
        return true;
    }

    private static String readSeed() throws IOException {
        String file = System.getProperty("stubserver.seed");
        if (file != null) {
            return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Path source = Paths.get("stubs/server/com/app/chkfake/stubserver/seed.json");
        if (Files.exists(source)) {
            return new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
        }
        throw new IOException("seed.json not found: put it on the classpath or set -Dstubserver.seed=<file>");
    }
}
