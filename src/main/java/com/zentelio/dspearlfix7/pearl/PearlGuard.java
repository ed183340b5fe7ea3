package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.DSPearlFix;
import com.zentelio.dspearlfix7.compat.Server;
import com.zentelio.dspearlfix7.compat.Shapes;
import com.zentelio.dspearlfix7.config.Settings;
import com.zentelio.dspearlfix7.geometry.Vec;
import com.zentelio.dspearlfix7.text.Messages;
import com.zentelio.dspearlfix7.text.Msg;
import com.zentelio.dspearlfix7.text.Ph;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public final class PearlGuard {
    /** Minimum time between two alerts for the same player. */
    private static final long ALERT_INTERVAL = 2_000;

    private final DSPearlFix plugin;
    private final Shapes shapes;

    private final Flights flights = new Flights();
    private final Set<UUID> debugging = new HashSet<>();

    private final Map<UUID, Long> lastAlert = new HashMap<>();

    /**
     * Counters since creation; clear() does not reset them.
     */
    private long checked;
    private long moved;
    private long gaps;
    private long noRoom;

    public PearlGuard(DSPearlFix plugin, Shapes shapes) {
        this.plugin = plugin;
        this.shapes = shapes;
    }

    public void launched(Entity pearl, Player thrower) {
        Settings s = plugin.settings();
        if (!s.enabled() || !applies(thrower, pearl.getWorld(), s)) {
            return;
        }

        // Both width and gap height are scaled by the thrower's collision width. For example, a
        // 0.3-wide box halves both.
        double scale = size(thrower)[0] / Passage.WIDTH;
        flights.track(pearl, thrower.getUniqueId(), new Passage(Passage.WIDTH * scale, s.gapHeight() * scale));
    }

    /** Follows every pearl one step, and marks where the trail runs through gaps. */
    public void tick() {
        Settings s = plugin.settings();
        flights.tick(shapes, s.enabled() && s.blockGaps());
    }

    public void teleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();

        // Claimed before any check, so that no flight is left behind for a later teleport.
        Flight flight = flights.claim(player.getUniqueId(), event.getTo());

        Settings s = plugin.settings();
        Location to = event.getTo();
        if (to == null || to.getWorld() == null || !s.enabled() || !applies(player, to.getWorld(), s)) {
            return;
        }

        checked++;

        World world = to.getWorld();
        Space space = new Space(new WorldBlocks(world, shapes));
        Vec destination = Flights.vec(to);
        // The trail is used only when the flight was followed in the destination world.
        boolean followed = flight != null && flight.world == world;

        // The path went through a gap too small for a player: cancel the teleport.
        if (s.blockGaps() && followed) {
            // Completes the trail with the last step up to the destination, which no tick has
            // tested yet.
            flight.passage.advance(space, flight.last, destination);

            Vec gap = flight.passage.gap();
            if (gap != null) {
                gaps++;
                cancel(event, player, Msg.THROUGH_GAP, s);
                alert(player, world, gap, s);
                debug(player.getName() + "'s pearl went through a gap at " + gap + ": teleport cancelled.", s);
                return;
            }
        }

        if (!s.safeLanding()) {
            return;
        }

        double[] size = size(player);
        // Without a trail, only the destination itself can be tried.
        List<Vec> path = followed ? flight.path() : Collections.emptyList();
        Vec feet = Landing.find(space, destination, size[0], size[1], path);

        // No room near the landing point: cancel rather than leave the player inside blocks.
        if (feet == null) {
            noRoom++;
            cancel(event, player, Msg.UNSAFE_LOCATION, s);
            debug(player.getName() + "'s pearl landed at " + destination
                    + " with no room for a player there: teleport cancelled.", s);
            return;
        }

        double distance = feet.distance(destination);
        // The landing spot had room as it was: the teleport is left unchanged and is not counted
        // as moved.
        if (distance < 1e-6) {
            debug(player.getName() + "'s pearl landed at " + destination + ": nothing in the way.", s);
            return;
        }

        moved++;

        // The clone keeps the world, yaw and pitch; only the coordinates change.
        Location adjusted = to.clone();
        adjusted.setX(feet.x);
        adjusted.setY(feet.y);
        adjusted.setZ(feet.z);
        event.setTo(adjusted);

        debug(String.format(Locale.ROOT,
                "%s's pearl landed at %s, too close to blocks: moved %.2f blocks to %s.",
                player.getName(), destination, distance, feet), s);
    }

    private boolean applies(Player player, World world, Settings s) {
        if (s.disabledIn(world.getName())) {
            return false;
        }
        // Players with the bypass permission are never checked.
        return !player.hasPermission(s.permissions().bypass());
    }

    /**
     * Cancels the teleport and, if set up to, gives back the pearl that was used up when it was thrown.
     */
    private void cancel(PlayerTeleportEvent event, Player player, Msg reason, Settings s) {
        event.setCancelled(true);

        Messages messages = plugin.messages();
        Ph ph = Ph.of("player", player.getName());
        messages.send(player, reason, ph);

        // In creative no pearl is used up, so none is given back.
        if (!s.refund() || player.getGameMode() == GameMode.CREATIVE) {
            return;
        }

        // addItem returns whatever did not fit, and that is dropped at the player's feet so the
        // refund is not lost.
        Map<Integer, ItemStack> leftover = player.getInventory()
                .addItem(new ItemStack(Material.ENDER_PEARL));
        for (ItemStack left : leftover.values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }

        messages.send(player, Msg.PEARL_RETURNED, ph);
    }

    /**
     * Tells the console and staff about a pearl through a gap, at most once per
     * {@link #ALERT_INTERVAL} for each player.
     */
    private void alert(Player player, World world, Vec gap, Settings s) {
        if (!s.alerts()) {
            return;
        }

        long now = System.currentTimeMillis();
        Long last = lastAlert.get(player.getUniqueId());
        // Within 2 s of the last alert nothing is sent, and the timestamp is not renewed.
        if (last != null && now - last < ALERT_INTERVAL) {
            return;
        }
        lastAlert.put(player.getUniqueId(), now);

        // Floored to block coordinates, so -0.5 becomes -1, not 0.
        Ph ph = Ph.of("player", player.getName(), "world", world.getName(),
                "x", (int) Math.floor(gap.x), "y", (int) Math.floor(gap.y), "z", (int) Math.floor(gap.z));

        Messages messages = plugin.messages();
        messages.send(Bukkit.getConsoleSender(), Msg.BLOCK_GLITCH, ph);

        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission(s.permissions().staff())) {
                messages.send(staff, Msg.BLOCK_GLITCH, ph);
            }
        }
    }

    /**
     * Reports one decision: into the log when 'debug' is on, and to the players who toggled debugging.
     */
    private void debug(String line, Settings s) {
        if (s.debug()) {
            plugin.logs().debug(line);
        }

        if (debugging.isEmpty()) {
            return;
        }
        for (UUID id : debugging) {
            Player viewer = Bukkit.getPlayer(id);
            if (viewer != null) {
                // Uses section-sign colour codes directly, not the message files.
                viewer.sendMessage("§8[§7PearlFix§8] §7" + line);
            }
        }
    }

    /** Width and height of the player's collision box where the server supports poses; 0.6 x 1.8 otherwise. */
    private static double[] size(Player player) {
        if (Server.poses()) {
            try {
                // LinkageError covers servers where getBoundingBox is missing at runtime.
                BoundingBox box = player.getBoundingBox();
                // A box is used only if both its width and its height are positive.
                if (box.getWidthX() > 0 && box.getHeight() > 0) {
                    return new double[]{box.getWidthX(), box.getHeight()};
                }
            } catch (final LinkageError ignored) {
                // Fall back to the standard size.
            }
        }
        // Standard standing player size: 0.6 wide and 1.8 tall.
        return new double[]{Passage.WIDTH, Settings.STANDING_HEIGHT};
    }

    /** @return whether debugging is now on for the player */
    public boolean toggleDebug(Player player) {
        // remove returns true if debugging was on, so one call switches it either way.
        if (debugging.remove(player.getUniqueId())) {
            return false;
        }
        debugging.add(player.getUniqueId());
        return true;
    }

    /** Forgets the player's debug and alert state. */
    public void forget(Player player) {
        debugging.remove(player.getUniqueId());
        lastAlert.remove(player.getUniqueId());
    }

    /** Empties every structure of the guard. */
    public void clear() {
        flights.clear();
        debugging.clear();
        lastAlert.clear();
    }

    public Shapes shapes() {
        return shapes;
    }

    public long checked() {
        return checked;
    }

    public long moved() {
        return moved;
    }

    public long gaps() {
        return gaps;
    }

    public long noRoom() {
        return noRoom;
    }
}
