/*
 * Reads every option once from a configuration section into final fields, using defaults for
 * missing values, so later lookups never touch the configuration again. Disabled world names are
 * trimmed and lower-cased. The gap height is forced into the crawl-to-standing range, and blank
 * permission nodes fall back to fixed defaults. Problems go into a warnings list instead of
 * throwing, so the caller decides how to report them.
 */
package com.zentelio.dspearlfix7.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Immutable plugin settings read from the configuration and validated.
 */
public final class Settings {

    /** Player collider height while crawling or swimming. */
    public static final double CRAWL_HEIGHT = 0.6d;

    /** Player collider height while standing. */
    public static final double STANDING_HEIGHT = 1.8d;

    private final boolean enabled;
    private final boolean updateChecker;
    private final boolean debug;
    /**
     * Stored trimmed and lower-cased so disabledIn can match without caring about case.
     */
    private final Set<String> disabledWorlds;
    private final boolean safeLanding;
    private final boolean blockGaps;
    /**
     * Always between CRAWL_HEIGHT and STANDING_HEIGHT after construction.
     */
    private final double gapHeight;
    private final boolean refund;
    private final boolean alerts;
    private final Permissions permissions;
    /**
     * Filled only while the constructor runs, then exposed unmodifiable.
     */
    private final List<String> warnings;

    /**
     * Construction goes through from, which is the only caller.
     */
    private Settings(ConfigurationSection c) {
        List<String> problems = new ArrayList<>();

        this.enabled = c.getBoolean("Plugin-Config.Enabled", true);
        this.updateChecker = c.getBoolean("Plugin-Config.Update-Checker", true);
        this.debug = c.getBoolean("Plugin-Config.Debug", false);

        Set<String> worlds = new HashSet<>();
        for (String world : c.getStringList("Plugin-Config.Disabled-Worlds")) {
            // Blank entries are skipped, and names differing only in case or surrounding spaces
            // collapse into one set entry.
            if (world != null && !world.trim().isEmpty()) {
                worlds.add(world.trim().toLowerCase(Locale.ROOT));
            }
        }
        this.disabledWorlds = Collections.unmodifiableSet(worlds);

        this.safeLanding = c.getBoolean("Pearl-Checks.Safe-Landing", true);
        this.blockGaps = c.getBoolean("Pearl-Checks.Block-Gaps", true);
        // CRAWL_HEIGHT is the value used when the path is missing.
        double gap = c.getDouble("Pearl-Checks.Gap-Height", CRAWL_HEIGHT);
        // NaN fails every comparison, so it is tested on its own; for example 2.5 becomes 1.8, 0.2
        // becomes 0.6 and NaN becomes 0.6, each adding a warning.
        if (Double.isNaN(gap) || gap < CRAWL_HEIGHT || gap > STANDING_HEIGHT) {
            double used = Double.isNaN(gap) ? CRAWL_HEIGHT : Math.max(CRAWL_HEIGHT, Math.min(STANDING_HEIGHT, gap));
            // Quotes the raw configured text rather than the parsed number.
            problems.add("Pearl-Checks.Gap-Height is " + c.getString("Pearl-Checks.Gap-Height")
                    + ", which is not between " + CRAWL_HEIGHT + " and " + STANDING_HEIGHT
                    + ": " + used + " is used.");
            gap = used;
        }
        this.gapHeight = gap;
        this.refund = c.getBoolean("Pearl-Checks.Refund-Pearl", true);
        this.alerts = c.getBoolean("Pearl-Checks.Alerts", true);

        this.permissions = new Permissions(
                permission(c, "Permissions.Bypass", "pearlfix.bypass"),
                permission(c, "Permissions.Staff", "pearlfix.alerts"),
                permission(c, "Permissions.Reload", "pearlfix.reload"),
                permission(c, "Permissions.Admin", "pearlfix.admin"));

        this.warnings = Collections.unmodifiableList(problems);
    }

    /** Builds settings from the plugin configuration. */
    public static Settings from(ConfigurationSection config) {
        return new Settings(config);
    }

    /**
     * A missing or blank value gives the fallback node; otherwise the value is trimmed, e.g. "
     * staff.alerts " becomes "staff.alerts".
     */
    private static String permission(ConfigurationSection c, String path, String fallback) {
        String value = c.getString(path);
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean updateChecker() {
        return updateChecker;
    }

    public boolean debug() {
        return debug;
    }

    /** Whether the plugin is off in the given world, compared case-insensitively. */
    public boolean disabledIn(String world) {
        // world must not be null, and it is lower-cased the same way as the stored names, so
        // "World_Nether" matches "world_nether".
        return disabledWorlds.contains(world.toLowerCase(Locale.ROOT));
    }

    public boolean safeLanding() {
        return safeLanding;
    }

    public boolean blockGaps() {
        return blockGaps;
    }

    /** The configured gap height, kept between CRAWL_HEIGHT and STANDING_HEIGHT. */
    public double gapHeight() {
        return gapHeight;
    }

    public boolean refund() {
        return refund;
    }

    public boolean alerts() {
        return alerts;
    }

    public Permissions permissions() {
        return permissions;
    }

    /** Problems found in the user's configuration; empty when it is healthy. */
    public List<String> warnings() {
        // The list cannot be modified by callers.
        return warnings;
    }

    /** Resolved permission nodes. */
    public static final class Permissions {

        /**
         * Always non-blank, because permission substitutes a fallback.
         */
        private final String bypass;
        private final String staff;
        private final String reload;
        private final String admin;

        Permissions(String bypass, String staff, String reload, String admin) {
            this.bypass = bypass;
            this.staff = staff;
            this.reload = reload;
            this.admin = admin;
        }

        public String bypass() {
            return bypass;
        }

        public String staff() {
            return staff;
        }

        public String reload() {
            return reload;
        }

        public String admin() {
            return admin;
        }
    }
}
