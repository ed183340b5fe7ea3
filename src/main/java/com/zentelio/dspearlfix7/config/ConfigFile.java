/*
 * Keeps the Settings.yml file on disk in step with the copy bundled in the jar. load reads the
 * bundled template, with its version tokens filled in, and writes it when no file exists.
 * Otherwise it parses the current file, renames v6 placeholders, drops unchanged old texts, and
 * checks versions and keys against the template. Only when something differs does it merge the
 * user's values into the template through YamlUpdater, copy the old file into old-configs, and
 * write the merge atomically. Result tells the caller which of these happened.
 */
package com.zentelio.dspearlfix7.config;

import com.zentelio.dspearlfix7.util.AtomicFiles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Loads, upgrades and backs up Settings.yml. */
public final class ConfigFile {

    /**
     * Used both as the file name in the data folder and as the jar resource path, and backup names
     * are built by stripping ".yml" from it.
     */
    public static final String NAME = "Settings.yml";
    /** Config schema version. */
    public static final String CONFIG_VERSION = "7.0";

    /** Version keys passed to the merge as forced. */
    private static final Set<String> FORCED = new HashSet<>(Arrays.asList("Plugin-Version", "Config-Version"));

    /** v6 message placeholders and their v7 equivalents. */
    static final Map<String, String> PLACEHOLDERS = new LinkedHashMap<>();

    /** Old shipped texts by path; a value still equal to one is removed. */
    static final Map<String, String> OLD_DEFAULTS = new LinkedHashMap<>();

    static {
        // The map is linked, so replacements run in insertion order, e.g. "%player% at %coords%"
        // becomes "{player} at {x}, {y}, {z}".
        PLACEHOLDERS.put("%player%", "{player}");
        PLACEHOLDERS.put("%coords%", "{x}, {y}, {z}");
        // A user value exactly equal to one of these is removed in convert, so it no longer counts
        // as a value the user chose.
        OLD_DEFAULTS.put("Messages.Unsafe-Location", "<red>Teleport canceled due to unsafe location!");
        OLD_DEFAULTS.put("Messages.Block-Glitch-Message",
                "<red>{player} just tried to block glitch using an enderpearl at {x}, {y}, {z}");
    }

    /**
     * What {@link #load()} did: the parsed configuration, the backup of an older file when one
     * was rewritten, and whether the configuration was created for the first time.
     */
    public static final class Result {

        /**
         * Parsed from the text that is on disk after load, or the in-memory values when nothing
         * was written.
         */
        public final YamlConfiguration config;

        /**
         * Null unless an existing file was replaced.
         */
        public final Path backup;

        /**
         * True only when no file existed and the template was written as is.
         */
        public final boolean created;

        Result(YamlConfiguration config, Path backup, boolean created) {
            this.config = config;
            this.backup = backup;
            this.created = created;
        }
    }

    /**
     * Holds Settings.yml and the old-configs backup directory.
     */
    private final Path folder;
    private final String pluginVersion;

    public ConfigFile(Path folder, String pluginVersion) {
        this.folder = folder;
        this.pluginVersion = pluginVersion;
    }

    public Path file() {
        return folder.resolve(NAME);
    }

    /**
     * Creates, upgrades or leaves the configuration alone. Files that fail to parse are not
     * rewritten. An older file is backed up before it is replaced.
     */
    public Result load() throws IOException, InvalidConfigurationException {
        String template = template();
        Path file = file();
        // On first run the result is parsed from the same string that was written, so it matches
        // the disk.
        if (!Files.exists(file)) {
            AtomicFiles.write(file, template);
            return new Result(parse(template), null, true);
        }
        String current = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        YamlConfiguration values = parse(current);
        // convert mutates values and runs before the version check, so any converted file goes on
        // to the merge.
        boolean convert = convert(values);
        // A missing key gives null and equals(null) is false, so a file without version keys
        // counts as stale.
        boolean stale = !CONFIG_VERSION.equals(values.getString("Config-Version"))
                || !pluginVersion.equals(values.getString("Plugin-Version"));
        if (!convert && !stale && hasEveryKey(values, parse(template))) {
            return new Result(values, null, false);
        }
        String merged = YamlUpdater.merge(template, values, FORCED);
        // If the merge reproduces the file exactly, nothing is backed up or written.
        if (merged.equals(current)) {
            return new Result(values, null, false);
        }
        // The backup is taken before the write, so the previous file is copied away first;
        // "unknown" is used when the file has no Config-Version.
        Path backup = backup(file, values.getString("Config-Version", "unknown"));
        AtomicFiles.write(file, merged);
        // Reparsed so the returned config reflects the merged text that was written.
        return new Result(parse(merged), backup, false);
    }

    /** The v6 messages rewritten in place: placeholders renamed, old shipped texts forgotten. */
    private static boolean convert(YamlConfiguration values) {
        boolean changed = false;
        // Null when the file has no Messages section; only the placeholder step is skipped then.
        ConfigurationSection messages = values.getConfigurationSection("Messages");
        if (messages != null) {
            for (String key : messages.getKeys(false)) {
                String text = messages.getString(key);
                // Text without '%' cannot hold a v6 placeholder.
                if (text == null || text.indexOf('%') < 0) {
                    continue;
                }
                String converted = text;
                for (Map.Entry<String, String> placeholder : PLACEHOLDERS.entrySet()) {
                    converted = converted.replace(placeholder.getKey(), placeholder.getValue());
                }
                if (!converted.equals(text)) {
                    messages.set(key, converted);
                    changed = true;
                }
            }
        }
        for (Map.Entry<String, String> stale : OLD_DEFAULTS.entrySet()) {
            // An absent path gives null, which never equals a stored text; setting null removes
            // the path.
            if (stale.getValue().equals(values.getString(stale.getKey()))) {
                values.set(stale.getKey(), null);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean hasEveryKey(YamlConfiguration values, YamlConfiguration bundled) {
        // getKeys(true) also lists section paths, which are skipped, so only missing leaf values
        // fail the check and extra user keys are ignored.
        for (String key : bundled.getKeys(true)) {
            if (!bundled.isConfigurationSection(key) && !values.contains(key)) {
                return false;
            }
        }
        return true;
    }

    private Path backup(Path file, String version) throws IOException {
        Path directory = folder.resolve("old-configs");
        Files.createDirectories(directory);
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // Keeps the version usable in a file name, e.g. "6.0 beta" becomes "6.0_beta".
        String safe = version.replaceAll("[^0-9A-Za-z.]", "_");
        Path backup = directory.resolve(NAME.replace(".yml", "") + "-" + safe + "-" + stamp + ".yml");
        // Two backups in the same second get "-1", "-2" and so on until the name is unused,
        // because Files.copy without options fails on an existing target.
        for (int attempt = 1; Files.exists(backup); attempt++) {
            backup = directory.resolve(NAME.replace(".yml", "") + "-" + safe + "-" + stamp + "-" + attempt + ".yml");
        }
        Files.copy(file, backup);
        return backup;
    }

    /**
     * Malformed YAML throws InvalidConfigurationException here, and load lets it propagate before
     * anything is written.
     */
    static YamlConfiguration parse(String text) throws InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(text);
        return yaml;
    }

    /** The bundled configuration with the plugin and config versions substituted into it. */
    public String template() throws IOException {
        // The leading slash looks the resource up at the jar root.
        try (InputStream in = ConfigFile.class.getResourceAsStream("/" + NAME)) {
            if (in == null) {
                throw new IOException("Missing " + NAME + " in the plugin jar");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int read; (read = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, read);
            }
            // Decoded as UTF-8 like the file read in load, so the equality check there compares
            // like with like.
            return new String(out.toByteArray(), StandardCharsets.UTF_8)
                    .replace("@plugin_version@", pluginVersion)
                    .replace("@config_version@", CONFIG_VERSION);
        }
    }

    /** The bundled defaults, parsed. */
    public YamlConfiguration defaults() throws IOException, InvalidConfigurationException {
        return parse(template());
    }
}
