package com.zentelio.dspearlfix7;

import com.zentelio.dspearlfix7.command.PearlFixCommand;
import com.zentelio.dspearlfix7.compat.Server;
import com.zentelio.dspearlfix7.compat.Shapes;
import com.zentelio.dspearlfix7.config.ConfigFile;
import com.zentelio.dspearlfix7.config.Settings;
import com.zentelio.dspearlfix7.listener.PearlListener;
import com.zentelio.dspearlfix7.pearl.PearlGuard;
import com.zentelio.dspearlfix7.text.Messages;
import com.zentelio.dspearlfix7.text.Msg;
import com.zentelio.dspearlfix7.text.Ph;
import com.zentelio.dspearlfix7.util.Logs;
import com.zentelio.dspearlfix7.util.Tasks;
import com.zentelio.dspearlfix7.util.UpdateChecker;

import java.io.IOException;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;

/**
 * Plugin lifecycle: load settings, detect the shape source, register the command and listeners, start
 * the once-per-tick guard, check for updates, and tear everything down again on disable.
 */
public final class DSPearlFix extends JavaPlugin implements Listener {

    /**
     * Resource number the update checker queries and the update notice links to.
     */
    private static final int RESOURCE_ID = 114681;

    private final Logs logs = new Logs(getLogger(), "DS-PearlFix");
    private final Messages messages = new Messages();

    /**
     * Swapped wholesale by {@link #reload}.
     */
    private volatile Settings settings;

    private Tasks tasks;
    private ConfigFile configFile;
    private PearlGuard guard;
    private BukkitTask ticker;
    private UpdateChecker updates;

    /** Set from the update-check thread, read on the main thread to notify joining staff. */
    private volatile String update;

    private boolean ready;

    @Override
    public void onEnable() {
        long started = System.currentTimeMillis();
        logs.info("Starting DS-PearlFix v" + getDescription().getVersion() + " on " + Bukkit.getBukkitVersion()
                + " (Java " + System.getProperty("java.version") + ")");

        tasks = new Tasks(this);
        configFile = new ConfigFile(getDataFolder().toPath(), getDescription().getVersion());

        // Null reporter: on enable there are no previous settings, so this never returns null
        // here.
        YamlConfiguration config = loadConfig(null);
        settings = Settings.from(config);
        messages.load(config);
        // Warnings come from the Settings just built, so this must follow Settings.from.
        reportWarnings(null);

        // Probed once at enable; a later reload keeps the same shape source.
        Shapes shapes = Shapes.detect(logs);
        guard = new PearlGuard(this, shapes);

        PluginCommand command = Objects.requireNonNull(getCommand("pearlfix"),
                "pearlfix command missing from plugin.yml");
        PearlFixCommand executor = new PearlFixCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);

        getServer().getPluginManager().registerEvents(new PearlListener(guard), this);
        getServer().getPluginManager().registerEvents(this, this);

        // Runs guard.tick on the main thread every tick, starting one tick after enable.
        ticker = getServer().getScheduler().runTaskTimer(this, guard::tick, 1L, 1L);

        checkUpdates();

        // Set last, so onDisable tears down only after every step above has succeeded.
        ready = true;
        logs.success("DS-PearlFix enabled in " + (System.currentTimeMillis() - started) + " ms (Minecraft "
                + Server.version() + ", block shapes " + shapes.kind().description() + ", " + summary() + ").");
    }

    @Override
    public void onDisable() {
        // Guards against a failed or partial enable: guard and ticker may not exist, and a second
        // disable does nothing.
        if (!ready) return;
        ready = false;
        // The ticker is cancelled before the guard is cleared, so no tick runs against a cleared
        // guard.
        if (ticker != null) ticker.cancel();
        guard.clear();
        logs.info("DS-PearlFix disabled.");
    }

    /**
     * Load the config. If it cannot be read, returns null when previous settings exist (they stay in use),
     * otherwise the bundled defaults, or an empty config if even those cannot be read.
     *
     * <p>{@code reporter} is null on enable and the command sender on reload.</p>
     */
    private YamlConfiguration loadConfig(CommandSender reporter) {
        try {
            ConfigFile.Result result = configFile.load();
            if (result.created) logs.success("Settings.yml created.");
            if (result.backup != null) {
                logs.success("Settings.yml updated to 7.0 keeping your values (backup: old-configs/"
                        + result.backup.getFileName() + ").");
            }
            return result.config;
        } catch (IOException | InvalidConfigurationException e) {
            // Both a file error and a YAML syntax error end here, with the file on disk left as it
            // was.
            logs.error("Settings.yml cannot be read: " + e.getMessage());
            if (reporter != null) messages.send(reporter, Msg.RELOAD_FAILED,
                    Ph.of("error", problem(e)));

            // A broken reload keeps the previous settings. On enable there is nothing to keep, so run on
            // the defaults with the guard switched on.
            if (settings != null) {
                logs.error("It was not changed and the previous settings stay in use.");
                // Null tells reload to keep the current settings and messages and skip the success
                // message.
                return null;
            }
            logs.error("It was not changed. Until it is fixed every pearl check stays on with the default settings.");

            try {
                return configFile.defaults();
            } catch (IOException | InvalidConfigurationException cannot) {
                // An empty config is still enough for Settings to fall back to its defaults.
                return new YamlConfiguration();
            }
        }
    }

    /**
     * One line describing the problem: line, column and problem of the first marked YAML error in the
     * cause chain, otherwise the first line of the exception message.
     */
    static String problem(Exception e) {
        // Walks the whole cause chain, because the YAML error may be wrapped inside the
        // configuration exception.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (!(cause instanceof MarkedYAMLException problem)) continue;
            Mark where = problem.getProblemMark();
            if (where != null && problem.getProblem() != null) {
                // Mark positions count from zero, so one is added: line index 4, column 0 becomes
                // "line 5, column 1".
                return "line " + (where.getLine() + 1) + ", column " + (where.getColumn() + 1)
                        + ": " + problem.getProblem();
            }
        }
        String message = e.getMessage();
        // Exceptions without a message fall back to their class name and text.
        if (message == null) return e.toString();
        // Only the first line is kept; a multi-line parser message would flood the chat.
        return message.split("\r?\n")[0].trim();
    }

    /**
     * Relay invalid-value warnings on enable/reload; logged to console and echoed to a player sender so
     * they see it too.
     */
    private void reportWarnings(CommandSender reporter) {
        // Console always gets the warnings; players also get them in yellow, while a console
        // sender would only see them twice.
        for (String line : settings.warnings()) {
            logs.warn(line);
            if (reporter instanceof Player) reporter.sendMessage("§e" + line);
        }
    }

    /**
     * One line of what is active, for enable and reload logs.
     */
    private String summary() {
        // Read once into a local, so a concurrent reload cannot mix two settings objects in one
        // line.
        Settings s = settings;
        if (!s.enabled()) return "checks off";
        return "safe landing " + (s.safeLanding() ? "on" : "off") + ", gap check " + (s.blockGaps() ? "on" : "off");
    }

    private void checkUpdates() {
        // Disabled checker: updates stays null and the update notice never appears.
        if (!settings.updateChecker()) return;
        updates = new UpdateChecker(RESOURCE_ID);
        String current = getDescription().getVersion();
        // The callback may run off the main thread, so it only writes the volatile field and logs.
        updates.check(current).thenAccept(newer -> {
            if (newer == null) return;
            update = newer;
            logs.warn("DS-PearlFix " + newer + " is available (this server runs " + current + "): "
                    + "https://www.spigotmc.org/resources/" + RESOURCE_ID);
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Reads the current settings, so a reload that changes the admin node takes effect here
        // too.
        if (update == null || !player.hasPermission(settings.permissions().admin())) return;
        // Sent 40 ticks (about two seconds) later, so it lands after the join chat; the player
        // captured here may have left by then.
        tasks.later(40L, () -> messages.send(player, Msg.UPDATE_AVAILABLE,
                Ph.of("version", update, "current", getDescription().getVersion())));
    }

    /**
     * Re-read the config and swap in the new settings and messages. A broken file leaves the previous
     * settings in place.
     */
    public void reload(CommandSender sender) {
        // The sender gets a reload-failed message from loadConfig if the file cannot be read.
        YamlConfiguration config = loadConfig(sender);
        if (config == null) return;
        // Settings are swapped before messages reload, so both reflect the same file.
        settings = Settings.from(config);
        messages.load(config);
        reportWarnings(sender);
        messages.send(sender, Msg.RELOAD);
        logs.success("Reloaded by " + sender.getName() + " (" + summary() + ").");
    }

    /**
     * Version, shape source and guard counters for the sender.
     */
    public void status(CommandSender sender) {
        // Counters are read at call time and may change between these calls.
        messages.send(sender, Msg.STATUS, Ph.of(
                "version", getDescription().getVersion(),
                "minecraft", Server.version(),
                "shapes", guard.shapes().kind().description(),
                "checked", guard.checked(),
                "moved", guard.moved(),
                "gaps", guard.gaps(),
                "room", guard.noRoom()));
    }

    public Settings settings() {
        return settings;
    }

    public Messages messages() {
        return messages;
    }

    public Logs logs() {
        return logs;
    }

    public PearlGuard guard() {
        return guard;
    }
}
