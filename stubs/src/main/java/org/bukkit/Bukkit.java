// Stand-in for the server API, no part of the plugin.
package org.bukkit;

import java.util.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.*;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }
    // The stand-in allows replacing the server: every test creates a new one.
    public static void setServer(Server server) { Bukkit.server = server; }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static BlockData createBlockData(Material material) { return server.createBlockData(material); }
    public static BlockData createBlockData(String data) { return server.createBlockData(data); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
