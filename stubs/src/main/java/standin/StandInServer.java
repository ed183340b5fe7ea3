// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class StandInServer implements Server {
    private final Thread main = Thread.currentThread();
    private final StandInConsole console = new StandInConsole();
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new ConcurrentHashMap<>();
    private final Map<JavaPlugin, JavaPlugin.Setup> plugins = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Events events = new Events(this);
    private final Scheduler scheduler = new Scheduler();

    public StandInServer() {
        Bukkit.setServer(this);
    }

    public StandInWorld addWorld(String name) {
        StandInWorld world = new StandInWorld(this, name);
        worlds.add(world);
        return world;
    }

    public JavaPlugin load(ClassLoader loader, File dataFolder) throws Exception {
        Map<?, ?> yml;
        try (InputStream in = Objects.requireNonNull(loader.getResource("plugin.yml"), "no plugin.yml").openStream()) {
            yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        }
        // Only version and main are read, and a missing one becomes the string "null"; Bukkit
        // rejects a plugin.yml lacking name, version or main.
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")));
        // A logger whose records go to the console as "[LEVEL] message".
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Throwable thrown = record.getThrown();
                if (thrown != null) thrown.printStackTrace(System.out);
                console.sendMessage("[" + record.getLevel() + "] " + new SimpleFormatter().formatMessage(record)
                        + (thrown == null ? "" : ": " + thrown));
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        JavaPlugin.Setup setup = new JavaPlugin.Setup(this, description, dataFolder, logger, new HashMap<>(), new AtomicBoolean());
        JavaPlugin.NEXT.set(setup);
        JavaPlugin plugin;
        try {
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            JavaPlugin.NEXT.remove();
        }
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            for (Object key : declared.keySet()) {
                String name = String.valueOf(key).toLowerCase(Locale.ROOT);
                setup.commands().put(name, new PluginCommand(plugin));
                // A later plugin's command replaces an earlier one of the same name; Bukkit keeps
                // the first.
                commands.put(name, setup.commands().get(name));
            }
        }
        plugins.put(plugin, setup);
        return plugin;
    }

    private AtomicBoolean enabled(JavaPlugin plugin) {
        return Objects.requireNonNull(plugins.get(plugin), "not loaded by this server").enabled();
    }

    // Like a server, disables a plugin whose onEnable throws; the exception is rethrown.
    public void enable(JavaPlugin plugin) {
        if (enabled(plugin).getAndSet(true)) return;
        try {
            plugin.onEnable();
        } catch (RuntimeException | Error e) {
            disable(plugin);
            throw e;
        }
    }

    public void disable(JavaPlugin plugin) {
        if (!enabled(plugin).get()) return;
        try {
            plugin.onDisable();
        } finally {
            enabled(plugin).set(false);
            scheduler.cancel(plugin);
            events.unregister(plugin);
        }
    }

    public StandInConsole console() {
        return console;
    }

    // The permissions are granted before PlayerJoinEvent fires.
    public StandInPlayer join(String name, Location at, String... permissions) {
        StandInPlayer player = new StandInPlayer(this, name, at);
        for (String permission : permissions) player.grant(permission);
        online.put(player.getUniqueId(), player);
        track(player);
        events.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(StandInPlayer player) {
        events.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        online.remove(player.getUniqueId());
        forget(player);
        player.online = false;
    }

    // The command named by the first word of a command line (a leading slash is allowed).
    private PluginCommand command(String[] words) {
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Bukkit throws CommandException here instead.
        if (command != null && !command.getPlugin().isEnabled()) throw new IllegalStateException("/" + words[0] + ": plugin disabled");
        return command;
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = command(words);
        CommandExecutor executor = command == null ? null : command.getExecutor();
        // Bukkit also checks the command's permission, and sends its usage message, if any, when
        // the executor returns false.
        return executor != null && executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = command(words);
        TabCompleter completer = command == null || words.length < 2 ? null : command.getTabCompleter();
        List<String> out = completer == null ? null
                : completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        // Bukkit falls back to matching online player names where this gives an empty list.
        return out == null ? List.of() : out;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    void track(Entity entity) { entities.put(entity.getUniqueId(), entity); }
    void forget(Entity entity) { entities.remove(entity.getUniqueId()); }

    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds); }
    /**
     * The material is ignored; Bukkit returns data for it.
     */
    @Override public BlockData createBlockData(Material material) { return new BlockData() { }; }
    /**
     * The string is not parsed, so bad input raises no error, unlike Bukkit's
     * IllegalArgumentException.
     */
    @Override public BlockData createBlockData(String data) { return new BlockData() { }; }
    @Override public Entity getEntity(UUID id) { return entities.get(id); }
    @Override public StandInConsole getConsoleSender() { return console; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == main; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return events; }
}
