/*
 * Runs a local HTTP server on a free port that answers every request with the latest field as its
 * body and the status field as its status code, counting answered requests in asked. Before each
 * test the dspearlfix.update-url system property is pointed at that server, and the saved value is
 * put back afterwards. Checkers started by a Host, or built directly, therefore ask this server.
 * The tests check the console line, the join notice for admins, and the version comparison in
 * UpdateChecker.check.
 */
package com.zentelio.dspearlfix7.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zentelio.dspearlfix7.Host;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The update check against a server on this machine that answers like the update service. */
class UpdateCheckerTest {

    @TempDir
    Path folder;
    HttpServer http;
    /**
     * Volatile because the server's handler thread reads these fields while the test thread sets
     * them.
     */
    volatile String latest;
    volatile int status = 200;
    /**
     * Increased only after the exchange is closed, so a nonzero count means a full answer was
     * sent.
     */
    final AtomicInteger asked = new AtomicInteger();
    String before;

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = latest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            asked.incrementAndGet();
        });
        http.start();
        // The old value is kept so stop can restore it for whatever runs after these tests.
        before = System.getProperty("dspearlfix.update-url");
        System.setProperty("dspearlfix.update-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/update");
    }

    @AfterEach
    void stop() {
        http.stop(0);
        System.setProperty("dspearlfix.update-url", before);
    }

    @Test
    void aNewerVersionIsLoggedAndShownToAdminsWhoJoin() throws Exception {
        latest = "7.10.0";
        try (Host host = new Host(folder).start()) {
            // The answer arrives on another thread, so the test waits up to 100 × 50 ms = 5 s for
            // the console line before asserting.
            for (int i = 0; i < 100 && !host.console().contains("7.10.0 is available"); i++) Thread.sleep(50);
            assertTrue(host.console().contains("DS-PearlFix 7.10.0 is available (this server runs 7.0.0)"));
            StandInPlayer admin = host.join("Admin", "pearlfix.admin");
            StandInPlayer player = host.join("Player");
            // Nothing after 39 ticks and one message at tick 40 shows that admins who join get the
            // notice 40 ticks after joining.
            host.server.tick(39);
            assertTrue(admin.messages().isEmpty());
            host.server.tick(1);
            assertEquals(1, admin.messages().size());
            assertTrue(admin.messages().get(0).contains("7.10.0"));
            // The player without pearlfix.admin gets no notice.
            assertTrue(player.messages().isEmpty());
        }
    }

    @Test
    void theSameVersionOrACheckSwitchedOffShowsNoNotice() throws Exception {
        latest = "7.0.0";
        try (Host host = new Host(folder).start()) {
            // The test waits for the first request, then another 200 ms so the answer can be
            // handled before the setting changes.
            for (int i = 0; i < 100 && asked.get() == 0; i++) Thread.sleep(50);
            Thread.sleep(200);
            // The second Host below starts in the same folder, and asked staying at 1 there shows
            // this setting stopped it from asking again.
            host.set("Plugin-Config.Update-Checker", "false");
            StandInPlayer admin = host.join("Admin", "pearlfix.admin");
            host.server.tick(40);
            assertTrue(admin.messages().isEmpty());
            assertFalse(host.console().contains("is available"));
        }
        // 9.0 would count as newer, so only the switched-off check keeps the notice away.
        latest = "9.0";
        try (Host host = new Host(folder).start()) {
            Thread.sleep(300);
            assertEquals(1, asked.get());
            assertFalse(host.console().contains("is available"));
        }
    }

    @Test
    void versionsCompareAsNumbersAndFailuresGiveNull() throws Exception {
        UpdateChecker checker = new UpdateChecker(1);
        latest = "7.10";
        // 7.10 counts as newer than 7.9 because parts compare as numbers (10 > 9), not as text,
        // where "1" sorts before "9".
        assertEquals("7.10", checker.check("7.9").get());
        // 7.10 is not taken as newer than 7.10.0, so no version is given.
        assertNull(checker.check("7.10.0").get());
        status = 500;
        // A 500 answer gives null instead of a version.
        assertNull(checker.check("7.0").get());
        status = 200;
        // An empty body gives null too.
        latest = "";
        assertNull(checker.check("7.0").get());
        System.setProperty("dspearlfix.update-url", "http://127.0.0.1:9/");
        assertNull(checker.check("7.0").get());
    }
}
