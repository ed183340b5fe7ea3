/*
 * Loads message texts from YAML through Messages.load, then checks the exact strings lines returns
 * for a message key and its placeholders. MiniMessage tags and & codes come out as section-sign
 * colour codes, and the prefix leads the line. A placeholder value is inserted as typed, and an
 * empty string or empty list gives no lines.
 */
package com.zentelio.dspearlfix7.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Messages rendered from configured MiniMessage and legacy codes, as the plugin sends them. */
class MessagesTest {

    /**
     * Each call builds a new YamlConfiguration and Messages, so the tests share no loaded text.
     */
    private static Messages load(String yaml) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(yaml);
        Messages messages = new Messages();
        messages.load(config);
        return messages;
    }

    @Test
    void prefixLegacyCodesAndLinesRenderWithTheirColours() throws Exception {
        Messages messages = load("Messages:\n  Prefix: '<aqua>PF</aqua> '\n  Reload: '&cDone, &lreally'\n"
                + "  No-Perms: '&lBold &cRed &7gray'\n");
        // The <aqua> tag becomes §b and its closing tag becomes §r, which ends the prefix's colour
        // before the message text.
        assertArrayEquals(new String[]{"\u00a7bPF\u00a7r \u00a7cDone, \u00a7lreally"},
                messages.lines(Msg.RELOAD, Ph.NONE));
        // A colour code ends bold, as in chat.
        assertArrayEquals(new String[]{"\u00a7bPF\u00a7r \u00a7lBold \u00a7cRed \u00a77gray"},
                messages.lines(Msg.NO_PERMS, Ph.NONE));
        // The YAML sets no Status text, yet two lines come back, so lines renders STATUS from text
        // that this YAML does not set.
        String[] status = messages.lines(Msg.STATUS, Ph.of("version", "7.0.0"));
        assertEquals(2, status.length);
        // The second line starts in the colour in force at the break.
        assertTrue(status[1].startsWith("\u00a77Pearls checked:"), status[1]);
    }

    @Test
    void aFilledInValueShowsAsTyped() throws Exception {
        String[] lines = load("Messages:\n  Prefix: ''\n  Block-Glitch-Message: '{player} at {x}'\n")
                .lines(Msg.BLOCK_GLITCH, Ph.of("player", "<red>Bob&c", "x", 3));
        // <red> and &c stay literal because they come from the placeholder value and not from the
        // configured text.
        assertArrayEquals(new String[]{"<red>Bob&c at 3"}, lines);
    }

    @Test
    void anEmptyOrEmptyListMessageSendsNothing() throws Exception {
        Messages messages = load("Messages:\n  Reload: ''\n  Usage: []\n");
        assertEquals(0, messages.lines(Msg.RELOAD, Ph.NONE).length);
        assertEquals(0, messages.lines(Msg.USAGE, Ph.NONE).length);
    }
}
