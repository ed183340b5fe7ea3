package com.zentelio.dspearlfix7.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentelio.dspearlfix7.Host;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Pearls thrown in the stand-in server, with the plugin's listener handing them to the guard. */
class PearlListenerTest {

    @TempDir
    Path folder;
    Host host;

    @BeforeEach
    void start() throws Exception {
        host = new Host(folder).start();
        host.slitWall();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static String all(StandInPlayer player) {
        return String.join("\n", player.messages());
    }

    @Test
    void aPearlThroughASlitIsCancelledRefundedAndAlertedOnce() {
        StandInPlayer steve = host.join("Steve");
        StandInPlayer staff = host.join("Alex", "pearlfix.alerts");
        host.throughSlit(steve);

        assertEquals(0.5, steve.getLocation().getX(), 1e-9, "not teleported");
        assertTrue(all(steve).contains("gap too small for you"));
        assertTrue(all(steve).contains("given back"));
        assertEquals(1, steve.pearls());
        assertTrue(host.console().contains("Steve tried to go through blocks with an ender pearl at 3, 64, 0 (world)"));
        assertTrue(all(staff).contains("Steve tried to go through blocks"));

        steve.setGameMode(GameMode.CREATIVE);
        int alerts = staff.messages().size();
        host.throughSlit(steve);
        assertEquals(1, steve.pearls(), "nothing given back in creative");
        assertEquals(alerts, staff.messages().size(), "a second alert within two seconds is suppressed");
    }

    @Test
    void aPearlAgainstAWallMovesThePlayerOutAndCountsAsMoved() {
        StandInPlayer steve = host.join("Steve");
        host.pearl(steve, new double[]{1.5, 64.2, 0.5}, new double[]{2.9, 64, 0.5});
        assertEquals(2.7, steve.getLocation().getX(), 1e-6);
        assertEquals(64, steve.getLocation().getY(), 1e-9);

        host.server.dispatch(host.server.console(), "pearlfix status");
        assertTrue(host.console().contains("Pearls checked: §f1§7, moved out of blocks: §f1"), host.console());
    }

    @Test
    void aPearlIntoAClosedSpotIsCancelled() {
        host.fill(-6, 64, -3, -3, 67, 3, Material.STONE);
        StandInPlayer steve = host.join("Steve");
        host.pearl(steve, new double[]{-1.5, 65, 0.5}, new double[]{-4.5, 65, 0.5});
        assertEquals(0.5, steve.getLocation().getX(), 1e-9);
        assertTrue(all(steve).contains("There is no room for you"));
    }

    @Test
    void bypassDisabledWorldsAndTheMainSwitchLeaveTheTeleportAlone() throws Exception {
        StandInPlayer bypass = host.join("Bypass", "pearlfix.bypass");
        host.throughSlit(bypass);
        assertEquals(5.5, bypass.getLocation().getX(), 1e-9);

        host.set("Plugin-Config.Disabled-Worlds", "[World]");
        host.server.dispatch(host.server.console(), "pearlfix reload");
        StandInPlayer steve = host.join("Steve");
        host.throughSlit(steve);
        assertEquals(5.5, steve.getLocation().getX(), 1e-9);

        host.set("Plugin-Config.Disabled-Worlds", "[]");
        host.set("Plugin-Config.Enabled", "false");
        host.server.dispatch(host.server.console(), "pearlfix reload");
        steve.teleport(new Location(host.world, 0.5, 64, 0.5));
        host.throughSlit(steve);
        assertEquals(5.5, steve.getLocation().getX(), 1e-9);
        assertEquals(0, steve.messages().size());
    }

    @Test
    void aTeleportAnotherPluginCancelledIsNotChecked() {
        host.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOW)
            public void cancel(PlayerTeleportEvent event) {
                event.setCancelled(true);
            }
        }, host.plugin);
        StandInPlayer steve = host.join("Steve");
        host.throughSlit(steve);
        assertEquals(0.5, steve.getLocation().getX(), 1e-9);
        assertEquals(List.of(), steve.messages());
    }

    @Test
    void debugShowsThePearlChecksToAPlayerUntilToggledOff() {
        StandInPlayer admin = host.join("Admin", "pearlfix.admin");
        host.server.dispatch(admin, "pearlfix debug");
        assertTrue(all(admin).contains("Pearl checks will be shown to you"));
        host.pearl(admin, new double[]{1.5, 64, 0.5}, new double[]{2, 64, 0.5});
        assertTrue(all(admin).contains("Admin's pearl landed at (2.00, 64.00, 0.50): nothing in the way."), all(admin));

        host.server.dispatch(admin, "pearlfix debug");
        assertTrue(all(admin).contains("no longer shown"));
        int seen = admin.messages().size();
        host.pearl(admin, new double[]{1.5, 64, 0.5});
        assertEquals(seen, admin.messages().size());
        assertFalse(all(admin).contains("1.50, 64.00"));
    }
}
