// Stand-in for the server API, no part of the plugin.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
