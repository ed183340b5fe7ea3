/*
 * Drives ender pearl throws through a Host started in a new temporary folder for each test, then
 * checks where the thrower ends up, how many pearls they hold and what text reached them, the
 * staff and the console. Each test starts with the slit wall in place. Tests that need other
 * blocks add them with host.fill. Tests that change settings write them with host.set and then
 * dispatch "pearlfix reload" from the console, so the later throws run under the new values.
 */
package com.zentelio.dspearlfix7.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentelio.dspearlfix7.Host;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Pearls thrown in the stand-in server, with the plugin's listener handing them to the guard. */
class PearlListenerTest {

    /**
     * JUnit gives each test its own empty directory here, so the plugin's files from one test
     * never reach the next.
     */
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
        // JUnit runs this even after a failed assertion, so the host is closed after every test.
        host.close();
    }

    /**
     * Joins every message the player received with newlines, so a contains check finds text
     * whichever message carried it, though not text split across two messages.
     */
    private static String all(StandInPlayer player) {
        return String.join("\n", player.messages());
    }

    @Test
    void aPearlThroughASlitIsCancelledRefundedAndAlertedOnce() {
        StandInPlayer steve = host.join("Steve");
        // Alex holds pearlfix.alerts and Steve holds nothing, so only Alex should receive the
        // staff alert checked below.
        StandInPlayer staff = host.join("Alex", "pearlfix.alerts");
        host.throughSlit(steve);

        // The player joined at x = 0.5, so still being there means the teleport through the slit
        // was cancelled.
        assertEquals(0.5, steve.getLocation().getX(), 1e-9, "not teleported");
        assertTrue(all(steve).contains("gap too small for you"));
        assertTrue(all(steve).contains("given back"));
        // Sixteen pearls after a throw means the spent pearl came back, leaving the count the
        // player joined with.
        assertEquals(16, steve.pearls(), "the pearl used up is given back");
        assertTrue(host.console().contains("Steve tried to go through blocks with an ender pearl at 3, 64, 0 (world)"));
        assertTrue(all(staff).contains("Steve tried to go through blocks"));

        steve.setGameMode(GameMode.CREATIVE);
        // The count is taken before the second throw, so any new alert would show as a larger
        // size.
        int alerts = staff.messages().size();
        host.throughSlit(steve);
        assertEquals(0.5, steve.getLocation().getX(), 1e-9, "stopped in creative too");
        assertEquals(16, steve.pearls(), "nothing given back in creative");
        assertEquals(alerts, staff.messages().size(), "a second alert within two seconds is suppressed");
    }

    @Test
    void aPearlAgainstAWallMovesThePlayerOutAndCountsAsMoved() {
        StandInPlayer steve = host.join("Steve");
        // With a body 0.6 wide, feet at x = 2.9 reach 3.2, which is 0.2 into the wall block at x =
        // 3 named in the alert above. The expected 2.7 is the x where the body's edge meets the
        // wall's face: 2.7 + 0.3 = 3.0.
        host.pearl(steve, new double[]{1.5, 64.2, 0.5}, new double[]{2.9, 64, 0.5});
        assertEquals(2.7, steve.getLocation().getX(), 1e-6);
        assertEquals(64, steve.getLocation().getY(), 1e-9);
    }

    @Test
    void blocksWhoseShapeCannotBeReadAreTakenByTheirOutlinesAfterOneWarning() {
        // The stand-in's world, but its blocks fail to give their collision shape.
        ClassLoader loader = getClass().getClassLoader();
        // Every World call is forwarded to host.world. Only a Block result is wrapped again, in a
        // proxy that forwards all calls except getCollisionShape, which throws.
        World broken = (World) Proxy.newProxyInstance(loader, new Class<?>[]{World.class}, (world, method, args) -> {
            Object result = method.invoke(host.world, args);
            return !(result instanceof Block block) ? result
                    : Proxy.newProxyInstance(loader, new Class<?>[]{Block.class}, (proxy, blockMethod, blockArgs) -> {
                        if (blockMethod.getName().equals("getCollisionShape")) throw new IllegalStateException();
                        return blockMethod.invoke(block, blockArgs);
                    });
        });
        // The player joins straight into the wrapped world, so blocks looked up through the
        // player's world come through the proxies.
        StandInPlayer steve = host.server.join("Steve", new Location(broken, 0.5, 64, 0.5));
        // Two pearls, one for each throw below.
        steve.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 2));
        host.pearl(steve, new double[]{1.5, 64.2, 0.5}, new double[]{2.9, 64, 0.5});
        // A second throw runs into the failing shape lookups again, so the log check below covers
        // a repeated failure and not just the first one.
        host.pearl(steve, new double[]{2.8, 64, 0.5}, new double[]{2.95, 64, 0.5});
        assertEquals(2.7, steve.getLocation().getX(), 1e-6);

        host.server.dispatch(host.server.console(), "pearlfix status");
        // Removes each section sign together with the character after it, which strips the legacy
        // colour codes so the plain text can be matched.
        String log = host.console().replaceAll("\u00a7.", "");
        // Equal first and last positions allow at most one occurrence of the warning in the whole
        // log.
        assertEquals(log.indexOf("Reading block shapes the exact way keeps failing"),
                log.lastIndexOf("Reading block shapes the exact way keeps failing"), log);
        assertTrue(log.contains("block shapes: approximate (block outlines)"), log);
    }

    @Test
    void settingsTurnOffAlertsAndRefundsLogDecisionsAndNameTheAdminNode() throws Exception {
        // All four settings take effect only through the reload dispatched from the console below.
        host.set("Plugin-Config.Debug", "true");
        host.set("Pearl-Checks.Refund-Pearl", "false");
        host.set("Pearl-Checks.Alerts", "false");
        // After renaming the admin node, pearlfix.admin no longer grants the status command and
        // staff.pearls does, as the two status calls below show.
        host.set("Permissions.Admin", "staff.pearls");
        host.server.dispatch(host.server.console(), "pearlfix reload");
        StandInPlayer steve = host.join("Steve", "pearlfix.admin");
        StandInPlayer staff = host.join("Alex", "pearlfix.alerts", "staff.pearls");

        host.throughSlit(steve);
        assertEquals(0.5, steve.getLocation().getX(), 1e-9);
        // 15 means the spent pearl stays spent once refunds are off.
        assertEquals(15, steve.pearls());
        assertFalse(all(steve).contains("given back"));
        assertFalse(host.console().contains("tried to go through blocks"), host.console());
        // With Debug on, the console gets a decision line even though alerts are off.
        assertTrue(host.console().contains("Steve's pearl went through a gap at"), host.console());

        host.server.dispatch(steve, "pearlfix status");
        host.server.dispatch(staff, "pearlfix status");
        // endsWith shows the refusal is the last message Steve received.
        assertTrue(all(steve).endsWith("You don't have permission to do that"), all(steve));
        assertTrue(all(staff).contains("Pearls checked"), all(staff));
    }

    @Test
    void aPearlIntoAClosedSpotIsCancelled() {
        // The stone fills the area around the landing point (-4.5, 65, 0.5), so the player's body
        // has no free place there.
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
        // 5.5 is where a throw through the slit lands when nothing stops it.
        assertEquals(5.5, bypass.getLocation().getX(), 1e-9);

        host.set("Plugin-Config.Disabled-Worlds", "[World]");
        host.server.dispatch(host.server.console(), "pearlfix reload");
        StandInPlayer steve = host.join("Steve");
        host.throughSlit(steve);
        assertEquals(5.5, steve.getLocation().getX(), 1e-9);

        host.set("Plugin-Config.Disabled-Worlds", "[]");
        host.set("Plugin-Config.Enabled", "false");
        host.server.dispatch(host.server.console(), "pearlfix reload");
        // The previous throw left Steve at x = 5.5, so he is moved back to the starting spot
        // before the next throw.
        steve.teleport(new Location(host.world, 0.5, 64, 0.5));
        host.throughSlit(steve);
        assertEquals(5.5, steve.getLocation().getX(), 1e-9);
        // A count of zero means Steve received no message at all, including during the earlier
        // throw in the disabled world.
        assertEquals(0, steve.messages().size());
    }

    @Test
    void aTeleportAnotherPluginCancelledIsNotChecked() {
        host.server.getPluginManager().registerEvents(new Listener() {
            // Bukkit calls LOW handlers before NORMAL and higher ones, so the event is already
            // cancelled when handlers at those priorities run.
            @EventHandler(priority = EventPriority.LOW)
            public void cancel(PlayerTeleportEvent event) {
                event.setCancelled(true);
            }
        }, host.plugin);
        StandInPlayer steve = host.join("Steve");
        host.throughSlit(steve);
        assertEquals(0.5, steve.getLocation().getX(), 1e-9);
        // No message either, so the plugin did not check the cancelled teleport.
        assertEquals(List.of(), steve.messages());
    }

    @Test
    void debugShowsThePearlChecksToAPlayerUntilToggledOff() {
        StandInPlayer admin = host.join("Admin", "pearlfix.admin");
        host.server.dispatch(admin, "pearlfix debug");
        assertTrue(all(admin).contains("Pearl checks will be shown to you"));
        // The second point is reported as the landing, with two decimals: (2.00, 64.00, 0.50).
        host.pearl(admin, new double[]{1.5, 64, 0.5}, new double[]{2, 64, 0.5});
        assertTrue(all(admin).contains("Admin's pearl landed at (2.00, 64.00, 0.50): nothing in the way."), all(admin));

        host.server.dispatch(admin, "pearlfix debug");
        assertTrue(all(admin).contains("no longer shown"));
        int seen = admin.messages().size();
        // No debug line may name this throw's point, so the message count must stay at its value
        // from before the throw.
        host.pearl(admin, new double[]{1.5, 64, 0.5});
        assertEquals(seen, admin.messages().size());
        assertFalse(all(admin).contains("1.50, 64.00"));
    }
}
