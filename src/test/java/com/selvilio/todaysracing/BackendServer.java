package com.selvilio.todaysracing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Test support: starts the back-end replacement (stubs/server/server.py, which stands in for the
 * app's back-end service) once per JVM, unless something already answers on 127.0.0.1:443.
 * Run from the project root (Maven's basedir); the server's output goes to target/backend-server.log.
 */
public final class BackendServer {

    private static final int PORT = 443;
    private static final long START_TIMEOUT_MS = 20000;
    private static Process process;

    private BackendServer() {
    }

    /**
     * Synchronized so that concurrent callers start at most one process. A listener found here is
     * used as it is and gets no shutdown hook.
     */
    public static synchronized void ensureStarted() {
        if (isListening()) {
            return;
        }
        try {
            File log = new File("target/backend-server.log");
            log.getParentFile().mkdirs();
            // Standard error goes into the same log, and the output is appended, so earlier runs
            // stay in the file.
            process = new ProcessBuilder("python3", "stubs/server/server.py")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stubs/server/server.py", e);
        }
        final Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Polls until the port answers and gives up when the process exits or after 20 seconds;
        // with refusals returning at once that is about 200 polls 100 ms apart.
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!isListening()) {
            if (!started.isAlive() || System.currentTimeMillis() > deadline) {
                started.destroy();
                throw new IllegalStateException("back-end replacement did not start on port " + PORT
                        + " (see target/backend-server.log)");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt status for the caller before failing.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
