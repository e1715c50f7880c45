/*
 * Starts a pouchdb-server process on a free loopback port, waits until it answers, and then serves
 * as the HTTP client for tests. The constructor chooses the port, launches the process, and polls
 * the root through request until a reply parses. Every HTTP call goes through request, which adds
 * the status code to the parsed reply. close ends the process, so try-with-resources bounds how
 * long the server lives.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** pouchdb-server (npm) in memory on loopback, standing in for Sync Gateway in the tests. */
final class SyncGateway implements AutoCloseable {
    private final Process process;
    final String root;

    SyncGateway() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket is closed at once so the
        // server can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The trailing slash lets callers pass paths without a leading slash, and an empty path
        // reaches the server root.
        root = "http://127.0.0.1:" + port + "/";
        File server = new File("node_modules/.bin/pouchdb-server");
        process = new ProcessBuilder(server.getAbsolutePath(), "--in-memory", "--port", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/pouchdb-server.log")).start();
        // Each failed probe sleeps 100 ms, and the IOException from the attempt after i passes 300
        // is rethrown, so startup gives up after roughly 30 seconds.
        for (int i = 0; ; i++) {
            try {
                request("GET", "", null);
                return;
            } catch (IOException notYet) {
                if (i > 300) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    JSONObject request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Statuses of 400 and above are read from the error stream, so a failure still returns a
        // JSON body instead of throwing.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(text);
        }
        try {
            // The status is merged into the body, so {"ok":true} with 201 becomes
            // {"ok":true,"status":201}. A body that is not JSON becomes an IOException, which the
            // startup loop treats as not ready yet.
            return new JSONObject(text.toString("UTF-8")).put("status", status);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
