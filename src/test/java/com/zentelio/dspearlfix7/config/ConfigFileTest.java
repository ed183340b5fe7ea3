package com.zentelio.dspearlfix7.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentelio.dspearlfix7.Host;
import com.zentelio.dspearlfix7.text.Msg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Settings.yml as the plugin creates, upgrades and reads it on start and reload. */
class ConfigFileTest {

    @TempDir
    Path folder;

    @Test
    void aCurrentFileIsLeftAloneOnTheNextStart() throws Exception {
        new Host(folder).start().close();
        String text = new Host(folder).settingsText();
        try (Host again = new Host(folder).start()) {
            assertEquals(text, again.settingsText());
            assertFalse(Files.exists(folder.resolve("old-configs")));
            assertFalse(again.console().contains("Settings.yml"), again.console());
        }
    }

    @Test
    void a6xFileIsUpgradedKeepingItsValuesWithABackup() throws Exception {
        String old = String.join("\n",
                "Plugin-Version: 6.4.1",
                "Config-Version: 6.2",
                "Plugin-Config:",
                "  Disabled-Worlds:",
                "  - Creative",
                "Pearl-Checks:",
                "  Gap-Height: 1.2",
                "Messages:",
                "  Unsafe-Location: '<red>Teleport canceled due to unsafe location!'",
                "  Block-Glitch-Message: '%player% glitched at %coords%'",
                "  No-Perms: \"Nope: # 'not' \\\"yours\\\"\\nsecond line\"",
                "  Retired: gone",
                "");
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("Settings.yml"), old);

        try (Host host = new Host(folder).start()) {
            List<Path> backups;
            try (var files = Files.list(folder.resolve("old-configs"))) {
                backups = files.toList();
            }
            assertEquals(1, backups.size());
            assertEquals(old, Files.readString(backups.get(0)));
            assertTrue(host.console().contains("Settings.yml updated to 7.0 keeping your values (backup: old-configs/"
                    + backups.get(0).getFileName() + ")."));

            YamlConfiguration now = new YamlConfiguration();
            now.loadFromString(host.settingsText());
            assertEquals("7.0.0", now.getString("Plugin-Version"));
            assertEquals("7.0", now.getString("Config-Version"));
            assertEquals("{player} glitched at {x}, {y}, {z}", now.getString("Messages.Block-Glitch-Message"));
            assertEquals(Msg.UNSAFE_LOCATION.fallback(), now.getString("Messages.Unsafe-Location"));
            assertEquals("Nope: # 'not' \"yours\"\nsecond line", now.getString("Messages.No-Perms"));
            assertFalse(now.contains("Messages.Retired"));
            assertEquals(1.2, host.plugin.settings().gapHeight());
            assertTrue(host.plugin.settings().disabledIn("creative"));
        }
    }

    @Test
    void aBrokenFileRunsTheDefaultsOnStartAndKeepsThePreviousSettingsOnReload() throws Exception {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("Settings.yml"), "Pearl-Checks:\n  Gap-Height: [1.0\n");
        try (Host host = new Host(folder).start()) {
            assertTrue(host.console().matches("(?s).*Settings.yml cannot be read: .*line 3, column 1.*"), host.console());
            assertTrue(host.console().contains("safe landing on, gap check on)."));
            assertEquals(0.6, host.plugin.settings().gapHeight());
        }

        Files.delete(folder.resolve("Settings.yml"));
        try (Host host = new Host(folder).start()) {
            host.set("Pearl-Checks.Gap-Height", "1.0");
            StandInPlayer admin = host.join("Admin", "pearlfix.admin");
            host.server.dispatch(admin, "pearlfix reload");
            Files.writeString(folder.resolve("Settings.yml"), "Messages:\n  Reload: 'open\n");
            host.server.dispatch(admin, "pearlfix reload");

            String last = admin.messages().get(admin.messages().size() - 1).replaceAll("\u00a7.", "");
            assertTrue(last.matches(".*Settings.yml has an error, so nothing changed: line 3, column 1: .*"), last);
            assertEquals(1.0, host.plugin.settings().gapHeight());
        }
    }
}
