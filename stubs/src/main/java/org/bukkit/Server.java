// Stand-in for the server API, no part of the plugin.
package org.bukkit;

import java.util.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a small part of Bukkit's Server interface.
 */
public interface Server {
    String getBukkitVersion();
    List<World> getWorlds();
    BlockData createBlockData(Material material);
    BlockData createBlockData(String data);
    Entity getEntity(UUID id);
    ConsoleCommandSender getConsoleSender();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    boolean isPrimaryThread();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
}
