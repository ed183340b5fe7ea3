// Stand-in for the server API, no part of the plugin.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
