// Stand-in for the server API, no part of the plugin.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    // Created by the stand-in host for each command of plugin.yml.
    public PluginCommand(Plugin owner) {
        // Executor starts null; Bukkit's starts as owner.
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
}
