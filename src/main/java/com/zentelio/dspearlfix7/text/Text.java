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

    /**
     * Ends every format, as a legacy colour code does in chat; unlike {@code <reset>} it leaves open tags
     * open, so their closing tags still match.
     */
    private static final String NO_FORMATS = "<!obfuscated><!bold><!strikethrough><!underlined><!italic>";

    /** A code as the serializer writes it (a hex colour whole), or a line break. */
    private static final Pattern CHAT_CODE = Pattern.compile("\u00a7(x(\u00a7[0-9a-f]){6}|[0-9a-fk-or])|\n");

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

    /**
     * Each legacy colour or format code becomes its MiniMessage tag, a colour after {@link #NO_FORMATS}, since
     * in chat a colour code ends the formats before it; all else stays as it is.
     */
    public static String legacyToMini(String text) {
        Matcher m = LEGACY.matcher(text);
        StringBuilder out = new StringBuilder(text.length());
        while (m.find()) {
            LegacyFormat format = LegacyComponentSerializer.parseChar(Character.toLowerCase(m.group(1).charAt(0)));
            String tag = format.color() != null ? NamedTextColor.NAMES.key((NamedTextColor) format.color())
                    : format.decoration() != null ? TextDecoration.NAMES.key(format.decoration()) : "reset";
            m.appendReplacement(out, (format.color() != null ? NO_FORMATS + "<" : "<") + tag + ">");
        }
        return m.appendTail(out).toString();
    }

    /**
     * MiniMessage rendered to section-sign chat text; {@code <newline>} stays a line break, and the line
     * after it starts with the colour and formats in force there, since chat starts each line afresh.
     */
    public static String colorize(String miniMessage) {
        Matcher m = CHAT_CODE.matcher(CHAT.serialize(MiniMessage.miniMessage().deserialize(miniMessage)));
        StringBuilder out = new StringBuilder();
        String style = "";
        while (m.find()) {
            String code = m.group();
            if (code.equals("\n")) {
                code += style;
            } else {
                // A colour or reset code ends the formats before it, as in chat; a format code adds to them.
                style = "klmno".indexOf(code.charAt(1)) >= 0 ? style + code : code;
            }
            m.appendReplacement(out, Matcher.quoteReplacement(code));
        }
        return m.appendTail(out).toString();
    }
}
