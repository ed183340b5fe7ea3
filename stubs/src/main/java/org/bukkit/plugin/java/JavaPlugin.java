// Stand-in for the server API, no part of the plugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    // What the stand-in host gives the plugin it constructs, through NEXT, so it is there in field initialisers.
    public record Setup(Server server, PluginDescriptionFile description, File dataFolder, Logger logger,
                        Map<String, PluginCommand> commands, AtomicBoolean enabled) { }

    public static final ThreadLocal<Setup> NEXT = new ThreadLocal<>();

    private final Setup setup = Objects.requireNonNull(NEXT.get(), "a JavaPlugin is created by the host's load()");

    public final Logger getLogger() { return setup.logger(); }
    public final PluginDescriptionFile getDescription() { return setup.description(); }
    public final File getDataFolder() { return setup.dataFolder(); }
    public final Server getServer() { return setup.server(); }
    public PluginCommand getCommand(String name) { return setup.commands().get(name.toLowerCase(Locale.ROOT)); }
    @Override public final boolean isEnabled() { return setup.enabled().get(); }
    public void onEnable() { }
    public void onDisable() { }
}
