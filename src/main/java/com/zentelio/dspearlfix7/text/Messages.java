package com.zentelio.dspearlfix7.text;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Resolves message keys (see {@link Msg}) to the text set in the configuration, and sends it.
 * Every key is always present: if the configuration leaves one out, the built-in default is used.
 */
public final class Messages {

    /**
     * Replaced whole by load() and never mutated afterwards, so readers on other threads see
     * either the old or the new map, never one half-filled.
     */
    private volatile Map<Msg, String> templates = Collections.emptyMap();

    /** Reads every key once, so later lookups never touch the configuration again. */
    public void load(ConfigurationSection config) {
        Map<Msg, String> loaded = new EnumMap<>(Msg.class);
        for (Msg msg : Msg.values()) {
            // A key missing from the configuration takes its built-in fallback, so every key is
            // filled.
            loaded.put(msg, config.getString(msg.path(), msg.fallback()));
        }
        this.templates = loaded;
    }

    /** The raw template for a key, legacy colour codes and all. */
    public String template(Msg msg) {
        String template = templates.get(msg);
        // Before the first load() the map is empty, so this falls back to the default.
        return template != null ? template : msg.fallback();
    }

    /** True when the message is switched off: empty, a lone {@code ""} or {@code []}. */
    public boolean blank(Msg msg) {
        String trimmed = template(msg).trim();
        return trimmed.isEmpty() || trimmed.equals("\"\"") || trimmed.equals("[]");
    }

    /** Renders a key with its placeholders filled and colours applied, one string per line. */
    public String[] lines(Msg msg, Ph ph) {
        if (blank(msg)) {
            return new String[0];
        }
        String template = template(msg);
        if (msg.prefixed()) {
            // The prefix is added before placeholders are applied, so a {name} inside the prefix
            // is filled as well.
            template = template(Msg.PREFIX) + template;
        }
        // Legacy codes become MiniMessage first, then placeholders are filled, then the whole is
        // colourized; the split on newline may give several chat lines.
        return Text.colorize(ph.apply(Text.legacyToMini(template))).split("\n");
    }

    /** Sends a key (no placeholders) to a command sender. A null sender is a quiet no-op. */
    public void send(CommandSender to, Msg msg) {
        send(to, msg, Ph.NONE);
    }

    public void send(CommandSender to, Msg msg, Ph ph) {
        if (to == null) {
            return;
        }
        for (String line : lines(msg, ph)) {
            to.sendMessage(line);
        }
    }
}
