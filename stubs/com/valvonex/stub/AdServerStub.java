/*
 * Stand-in for the Valvonex ad server, plain JDK: GET /ad?appId=..&zoneId=.. answers with
 * zones/<zoneId>.json, 204 when the zone has no file, 400 for an app id or zone id that is not a
 * positive number; any other path (tracking URLs) answers 200. Prints each request line.
 * Alone: java stubs/com/valvonex/stub/AdServerStub.java [port] [zones folder]
 */
package com.valvonex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AdServerStub {

    /**
     * Starts the server on the loopback port (0: a free one) and returns it; its address is
     * "http://127.0.0.1:" + server.getAddress().getPort().
     */
    public static HttpServer start(int port, final File zonesDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            System.out.println("AdServerStub: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (!exchange.getRequestURI().getPath().equals("/ad")) {
                answer(exchange, 200, null);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!isPositiveNumber(query.get("appId")) || !isPositiveNumber(query.get("zoneId"))) {
                answer(exchange, 400, null);
                return;
            }
            File zone = new File(zonesDir, query.get("zoneId") + ".json");
            if (zone.isFile()) {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                answer(exchange, 200, Files.readAllBytes(zone.toPath()));
            } else {
                answer(exchange, 204, null);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static boolean isPositiveNumber(String value) {
        return value != null && value.matches("[1-9][0-9]{0,8}");
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/zones"));
        System.out.println("AdServerStub: serving on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
