// Stand-in for the server API, no part of the plugin.
package org.bukkit.command;

public abstract class Command {
}
