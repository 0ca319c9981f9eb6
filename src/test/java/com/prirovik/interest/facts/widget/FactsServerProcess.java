/*
 * Runs a separate Java process that serves facts on the port named by the facts.port system
 * property, and collects every line it prints so that tests can wait for a request to arrive.
 * start launches the process only when none is alive. A daemon thread copies the process output
 * into the shared printed list, and awaitCall polls that list under the same lock. stop ends the
 * process, and a later start launches a new one.
 */
package com.prirovik.interest.facts.widget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Starts the facts server stand-in, java stubs/FactsServer.java, on facts.port and reads what it prints. */
class FactsServerProcess {
    /**
     * Shared by all tests in the JVM; start reuses the process while it is alive.
     */
    static Process process;
    static final List<String> printed = new ArrayList<>();

    static synchronized void start() throws Exception {
        // This early return lets every test's @Before call start without launching a second
        // server.
        if (process != null && process.isAlive()) return;
        String port = System.getProperty("facts.port");
        // Runs the single-file source with the same JVM that runs the tests; merging stderr into
        // stdout lets the reader thread capture error output too.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FactsServer.java", port)
                .redirectErrorStream(true).start();
        // Kills the server when the test JVM exits, even if stop is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("[facts server] " + line);
                    // Lines are added under the list's lock because awaitCall reads the list from
                    // the test thread at the same time.
                    synchronized (printed) { printed.add(line); }
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread blocked in readLine does not keep the JVM from exiting.
        reader.setDaemon(true);
        reader.start();
        // Tries to connect up to 300 times, 50 ms apart (about 15 seconds), and returns as soon as
        // the port accepts a connection.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the facts server did not start");
    }

    static void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Waits for the stand-in to print a line of this call holding every part; gives the line. */
    static String awaitCall(String call, String... parts) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 seconds). Printed lines are never removed,
        // so any line printed since start can match. For example, awaitCall("like_fact", "fact=X")
        // matches "like_fact fact=X likes: 2" but not "like_facts fact=X".
        for (int i = 0; i < 200; i++) {
            synchronized (printed) {
                for (String line : printed) {
                    boolean all = line.startsWith(call + " ");
                    for (String part : parts) all &= line.contains(part);
                    if (all) return line;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the facts server got no " + call + " with " + String.join(", ", parts));
    }
}
