package com.zentelio.dspearlfix7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The plugin's start, /pearlfix and its stop, run in the stand-in server. */
class DSPearlFixTest {

    @TempDir
    Path folder;

    private static String plain(List<String> lines) {
        return String.join("\n", lines).replaceAll("\u00a7.", "");
    }

    @Test
    void enableLogsRegistersAndFollowsPearlsEveryTickAndDisableRunsOnce() throws Exception {
        Host host = new Host(folder).start();
        String log = plain(host.server.console().messages());
        assertTrue(log.contains("Starting DS-PearlFix v7.0.0 on 1.21.4-R0.1-SNAPSHOT"), log);
        assertTrue(log.contains("(Minecraft 1.21.4, block shapes exact, safe landing on, gap check on)."), log);

        // Followed tick by tick over a wall two blocks high: not taken for a pearl through it.
        host.fill(-10, 63, -3, 20, 63, 3, Material.STONE);
        host.fill(3, 64, -3, 3, 65, 3, Material.STONE);
        StandInPlayer steve = host.join("Steve");
        host.pearl(steve, new double[]{1.5, 65, 0.5}, new double[]{3.5, 66.5, 0.5}, new double[]{5.5, 65, 0.5},
                new double[]{6.5, 64, 0.5});
        assertEquals(6.5, steve.getLocation().getX(), 1e-9);

        host.close();
        host.plugin.onDisable();
        String after = plain(host.server.console().messages());
        assertEquals(after.indexOf("DS-PearlFix disabled."), after.lastIndexOf("DS-PearlFix disabled."));
        assertTrue(after.contains("DS-PearlFix disabled."));
    }

    @Test
    void subcommandsNeedTheirNodesAndUnknownOnesShowTheUsage() throws Exception {
        try (Host host = new Host(folder).start()) {
            StandInPlayer nobody = host.join("Nobody");
            StandInPlayer reloader = host.join("Reloader", "pearlfix.reload");
            StandInPlayer admin = host.join("Admin", "pearlfix.admin");
            host.server.dispatch(nobody, "pearlfix fly");
            host.server.dispatch(nobody, "pearlfix reload");
            assertEquals(List.of("Usage: /pearlfix <reload|status|debug>", "You don't have permission to do that"),
                    plain(nobody.messages()).lines()
                    .map(line -> line.replace("StoneMill » ", "")).toList());

            host.server.dispatch(reloader, "pearlfix reload");
            host.server.dispatch(reloader, "pearlfix status");
            assertEquals("StoneMill » Plugin ready!\nStoneMill » You don't have permission to do that",
                    plain(reloader.messages()));

            for (String sub : List.of("reload", "status", "debug")) host.server.dispatch(admin, "pearlfix " + sub);
            assertTrue(plain(admin.messages()).matches("(?s).*Plugin ready!.*Pearls checked.*Pearl checks will be shown.*"));
        }
    }

    @Test
    void reloadAppliesAnEditedMessageAndCheckAndShowsAPlayerTheWarnings() throws Exception {
        try (Host host = new Host(folder).start()) {
            host.slitWall();
            host.set("Messages.Reload", "'<gold>Settings read again'");
            host.set("Pearl-Checks.Block-Gaps", "false");
            host.set("Pearl-Checks.Gap-Height", "2.5");
            StandInPlayer admin = host.join("Admin", "pearlfix.admin");
            host.server.dispatch(admin, "pearlfix reload");

            assertTrue(admin.messages().contains("\u00a7ePearl-Checks.Gap-Height is 2.5, which is not between 0.6 and 1.8: 1.8 is used."));
            assertTrue(admin.messages().get(admin.messages().size() - 1).endsWith("\u00a76Settings read again"));
            assertEquals(1.8, host.plugin.settings().gapHeight());
            assertTrue(plain(host.server.console().messages()).contains("Reloaded by Admin (safe landing on, gap check off)."));

            host.throughSlit(admin);
            assertEquals(5.5, admin.getLocation().getX(), 1e-9, "no gap check any more");
        }
    }

    @Test
    void statusShowsVersionsShapesAndCountersAndConsoleDebugPointsToTheConfig() throws Exception {
        try (Host host = new Host(folder).start()) {
            host.slitWall();
            host.fill(-6, 64, -3, -3, 67, 3, Material.STONE);
            StandInPlayer steve = host.join("Steve");
            host.throughSlit(steve);
            for (int i = 0; i < 2; i++) host.pearl(steve, new double[]{-1.5, 65, 0.5}, new double[]{-4.5, 65, 0.5});
            for (double x : new double[]{2.9, 2.95, 2.9}) host.pearl(steve, new double[]{x, 64, 0.5});
            host.server.dispatch(host.server.console(), "pearlfix status");
            host.server.dispatch(host.server.console(), "pearlfix debug");
            String log = plain(host.server.console().messages());
            assertTrue(log.contains("DS-PearlFix 7.0.0 on Minecraft 1.21.4, block shapes: exact\n"
                    + "Pearls checked: 6, moved out of blocks: 3, stopped at gaps: 1, no room: 2\n"), log);
            assertTrue(log.contains("with Plugin-Config.Debug: true in Settings.yml."));
        }
    }

    @Test
    void tabCompletionOffersOnlyTheAllowedSubcommandsMatchingWhatWasTyped() throws Exception {
        try (Host host = new Host(folder).start()) {
            StandInPlayer reloader = host.join("Reloader", "pearlfix.reload");
            StandInPlayer admin = host.join("Admin", "pearlfix.admin");
            assertEquals(List.of("reload"), host.server.complete(reloader, "pearlfix "));
            assertEquals(List.of("reload", "status", "debug"), host.server.complete(admin, "pearlfix "));
            assertEquals(List.of("status"), host.server.complete(admin, "pearlfix ST"));
            assertEquals(List.of(), host.server.complete(admin, "pearlfix status "));
        }
    }
}
