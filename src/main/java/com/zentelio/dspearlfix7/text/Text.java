package com.zentelio.dspearlfix7.text;

import com.zentelio.dspearlfix7.compat.Server;
import com.zentelio.dspearlfix7.libs.kyori.adventure.text.format.NamedTextColor;
import com.zentelio.dspearlfix7.libs.kyori.adventure.text.format.TextDecoration;
import com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.MiniMessage;
import com.zentelio.dspearlfix7.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import com.zentelio.dspearlfix7.libs.kyori.adventure.text.serializer.legacy.LegacyFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MiniMessage text for messages: escaping, legacy codes, and rendering to chat text. */
public final class Text {

    /** A legacy code, with either the ampersand or the section sign. */
    private static final Pattern LEGACY = Pattern.compile("[&\u00a7]([0-9a-fk-orA-FK-OR])");

    /** Hex colours only where the server shows them; otherwise the nearest named colour. */
    private static final LegacyComponentSerializer CHAT = Server.hexColors()
            ? LegacyComponentSerializer.builder().character('\u00a7').hexColors()
                    .useUnusualXRepeatedCharacterHexFormat().build()
            : LegacyComponentSerializer.legacySection();

    private Text() {
    }

    /** The text with its MiniMessage tags escaped, so it shows as typed. */
    public static String escape(String text) {
        return MiniMessage.miniMessage().escapeTags(text);
    }

    /** Each legacy colour or format code becomes its MiniMessage tag; all else stays as it is. */
    public static String legacyToMini(String text) {
        Matcher m = LEGACY.matcher(text);
        StringBuilder out = new StringBuilder(text.length());
        while (m.find()) {
            LegacyFormat format = LegacyComponentSerializer.parseChar(Character.toLowerCase(m.group(1).charAt(0)));
            String tag = format.color() != null ? NamedTextColor.NAMES.key((NamedTextColor) format.color())
                    : format.decoration() != null ? TextDecoration.NAMES.key(format.decoration()) : "reset";
            m.appendReplacement(out, "<" + tag + ">");
        }
        return m.appendTail(out).toString();
    }

    /** MiniMessage rendered to section-sign chat text; {@code <newline>} stays a line break. */
    public static String colorize(String miniMessage) {
        return CHAT.serialize(MiniMessage.miniMessage().deserialize(miniMessage));
    }
}
