/*
 * Test helper that runs python3 on stubs/server/cis_server.py at most once per JVM, and not at all
 * if something already accepts connections on the host's port 80. It reads and clears what that
 * server stored through its /_test/state and /_test/reset endpoints. idleUntil alternates pumping
 * Robolectric's main looper with polling a condition, bounded by a deadline. Tests call start
 * first, since state, reset and the app's own requests need the server listening.
 */
package com.zalvovik.upperarlington311;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Starts stubs/server/cis_server.py once per test JVM (unless it already listens) and reads back what it stored. */
public final class ReplacementServer {
    /**
     * The test JVM must resolve this name to the server; both the port probe and the test
     * endpoints use it.
     */
    private static final String HOST = "services.example";
    /**
     * Kept so the shutdown hook can destroy the process when the JVM exits.
     */
    private static Process process;

    private ReplacementServer() {
    }

    /**
     * synchronized so concurrent callers cannot both see no listener and launch two processes.
     */
    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        process = new ProcessBuilder("python3", "stubs/server/cis_server.py").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits up to 15 seconds, probing every 100 ms, and fails early if the process exits
        // before it listens.
        long deadline = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                throw new IllegalStateException("the replacement server did not start");
            }
            Thread.sleep(100);
        }
    }

    /** Everything the replacement stored since it started or was last reset. */
    public static JSONObject state() throws Exception {
        return new JSONObject(call("GET", "/_test/state"));
    }

    public static void reset() throws Exception {
        call("POST", "/_test/reset");
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks run on real background threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Delivers whatever background threads have posted to the main looper before the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The short sleep gives background threads time to post results; the 15 second
            // deadline turns a hang into an assertion failure.
            Thread.sleep(20);
        }
    }

    private static String call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + path).openConnection();
        connection.setRequestMethod(method);
        if ("POST".equals(method)) {
            // A POST with an empty body: doOutput plus closing the stream sends the request with
            // no content.
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read as UTF-8; an error status makes getInputStream throw
            // IOException instead.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean listening() {
        // A successful connect on port 80 is the only readiness signal; the socket is closed at
        // once.
        try (Socket socket = new Socket(HOST, 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
