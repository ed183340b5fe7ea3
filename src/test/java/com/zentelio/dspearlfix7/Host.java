package com.zentelio.dspearlfix7;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import standin.StandInPearl;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** The plugin loaded from its plugin.yml into the stand-in server, as a server loads it. */
public final class Host implements AutoCloseable {

    public final StandInServer server = new StandInServer();
    public final StandInWorld world = server.addWorld("world");
    public final Path folder;
    public DSPearlFix plugin;

    public Host(Path folder) {
        this.folder = folder;
    }

    public Host start() throws Exception {
        plugin = (DSPearlFix) server.load(Host.class.getClassLoader(), folder.toFile());
        server.enable(plugin);
        return this;
    }

    /** A player at 0.5, 64, 0.5 with 16 ender pearls. */
    public StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = server.join(name, new Location(world, 0.5, 64, 0.5), permissions);
        player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 16));
        return player;
    }

    /** Everything the console received, one message a line. */
    public String console() {
        return String.join("\n", server.console().messages());
    }

    /** Fills the blocks from one corner to the other, both included. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material material) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) world.set(x, y, z, material);
            }
        }
    }

    /** A floor under y = 64 and a wall across x = 3 with a slit half a block high above a slab. */
    public void slitWall() {
        fill(-10, 63, -3, 20, 63, 3, Material.STONE);
        fill(3, 64, -3, 3, 64, 3, Material.STONE_SLAB);
        fill(3, 65, -3, 3, 67, 3, Material.STONE);
    }

    /** Throws a pearl that passes the given points a tick apart and lands at the last one. */
    public void pearl(StandInPlayer player, double[]... points) {
        StandInPearl pearl = player.throwPearl();
        for (double[] p : points) {
            server.tick(1);
            pearl.teleport(new Location(player.getWorld(), p[0], p[1], p[2]));
        }
        pearl.land();
    }

    /** Through the slit of {@link #slitWall()}, landing at x = 5.5. */
    public void throughSlit(StandInPlayer player) {
        pearl(player, new double[]{1.5, 64.6, 0.5}, new double[]{2.5, 64.6, 0.5}, new double[]{3.5, 64.6, 0.5},
                new double[]{4.5, 64.6, 0.5}, new double[]{5.5, 64, 0.5});
    }

    public String settingsText() throws IOException {
        return Files.readString(folder.resolve("Settings.yml"), StandardCharsets.UTF_8);
    }

    /** Sets the value at a dotted path of Settings.yml, such as {@code Messages.Reload}. */
    public void set(String path, String value) throws IOException {
        String text = settingsText();
        Matcher line = null;
        int from = 0;
        for (String key : path.split("\\.")) {
            line = Pattern.compile("(?m)^(\\s*" + Pattern.quote(key) + ":).*$").matcher(text);
            if (!line.find(from)) throw new IllegalArgumentException(path);
            from = line.end();
        }
        Files.writeString(folder.resolve("Settings.yml"), text.substring(0, line.start()) + line.group(1) + " "
                + value + text.substring(line.end()), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        if (plugin != null) server.disable(plugin);
    }
}
