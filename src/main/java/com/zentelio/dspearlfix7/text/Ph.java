package com.zentelio.dspearlfix7.text;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Set of {@code {name}} placeholders to fill into a message template, where each value is MiniMessage.
 * Built first, then applied.
 *
 * {@link #add(String, Object)} escapes its value so user-controlled text can't inject or hijack the
 * surrounding markup. {@link #raw(String, String)} doesn't, for already-safe markup.
 */
public final class Ph {
    /**
     * Shared empty set; add() and raw() on it return a fresh instance, so NONE itself is never
     * modified.
     */
    public static final Ph NONE = new Ph();

    private final Map<String, String> values = new LinkedHashMap<>();

    private Ph() {
    }

    /** A set already containing the (name, value) pairs in {@code pairs}, in order, skipping a trailing
     *  unpaired name. */
    public static Ph of(Object... pairs) {
        Ph ph = new Ph();
        // With an odd count the last name has no value and is dropped: ("a", 1, "b") yields only
        // a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            ph.add(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return ph;
    }

    /** Use a plain text {@code value}. */
    public Ph add(String name, Object value) {
        if (this == NONE) {
            return new Ph().add(name, value);
        }
        // A later add() or raw() with the same name replaces the earlier value but keeps its first
        // position.
        values.put(name, Text.escape(String.valueOf(value)));
        return this;
    }

    /** Use an already formatted MiniMessage value. Use when you know the value has no user text. */
    public Ph raw(String name, String miniMessage) {
        if (this == NONE) {
            return new Ph().raw(name, miniMessage);
        }
        // A null value fills the hole with nothing.
        values.put(name, miniMessage == null ? "" : miniMessage);
        return this;
    }

    /** Fills each {@code {name}} hole in {@code template} with its value. The template itself must be
     *  trusted text, never untrusted input. */
    public String apply(String template) {
        // Returns the template unchanged when nothing could be replaced; a null template comes
        // back as null.
        if (template == null || values.isEmpty() || template.indexOf('{') < 0) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Values are replaced in insertion order, so text inserted by one value that looks
            // like a later {name} is replaced as well.
            result = result.replace("{" + e.getKey() + "}", e.getValue());
        }
        return result;
    }
}
