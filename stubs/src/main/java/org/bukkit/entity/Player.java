// Stand-in for the server API, no part of the plugin.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

public interface Player extends Entity, CommandSender, ProjectileSource {
    GameMode getGameMode();
    PlayerInventory getInventory();
}
