/*
 * Enum of the message keys, each pairing a configuration path with default MiniMessage text and a
 * flag for whether the PREFIX text goes in front. Messages reads the path and fallback when it
 * loads, and lines() checks prefixed() before rendering.
 */
package com.zentelio.dspearlfix7.text;

/** Every message key the plugin sends, in one place. The configured wording for each lives under
 *  the path returned by {@link #path()}; {@link #fallback()} is used if the configuration omits
 *  the key. */
public enum Msg {

    /**
     * Passes false so the prefix is never put in front of itself.
     */
    PREFIX("Messages.Prefix", "<aqua>Stone</aqua><white>Mill</white> <dark_gray><bold>» </bold></dark_gray>", false),

    NO_PERMS("Messages.No-Perms", "<red>You don't have permission to do that"),
    USAGE("Messages.Usage", "<red>Usage: /pearlfix <reload|status|debug>"),
    RELOAD("Messages.Reload", "<green>Plugin ready!"),
    /**
     * The {error} hole is filled only if the caller's Ph has an "error" value; otherwise the
     * braces stay in the text.
     */
    RELOAD_FAILED("Messages.Reload-Failed", "<red>Settings.yml has an error, so nothing changed: {error}"),

    UNSAFE_LOCATION("Messages.Unsafe-Location", "<red>There is no room for you where your ender pearl landed, so you were not teleported."),
    THROUGH_GAP("Messages.Through-Gap", "<red>Your ender pearl went through a gap too small for you, so you were not teleported."),
    PEARL_RETURNED("Messages.Pearl-Returned", "<gray>Your ender pearl was given back."),
    /**
     * Values given through Ph.add are escaped, so a player name can't add markup here.
     */
    BLOCK_GLITCH("Messages.Block-Glitch-Message", "<red>{player} tried to go through blocks with an ender pearl at {x}, {y}, {z} ({world})."),

    DEBUG_ON("Messages.Debug-On", "<green>Pearl checks will be shown to you in chat (until you log out or run /pearlfix debug again)."),
    DEBUG_OFF("Messages.Debug-Off", "<yellow>Pearl checks are no longer shown to you."),

    /**
     * The concatenated pieces form one template; the MiniMessage newline tag splits it across two
     * chat lines.
     */
    STATUS("Messages.Status",
            "<gray>DS-PearlFix <white>{version}</white> on Minecraft <white>{minecraft}</white>, block shapes: <white>{shapes}</white>"
                    + "<newline><gray>Pearls checked: <white>{checked}</white>, moved out of blocks: <white>{moved}</white>, "
                    + "stopped at gaps: <white>{gaps}</white>, no room: <white>{room}</white>"),

    UPDATE_AVAILABLE("Messages.Update-Available",
            "<yellow>DS-PearlFix <white>{version}</white> is available (this server runs {current}): <white>https://downloads.example/resources/update/");

    private final String path;
    private final String fallback;
    private final boolean prefixed;

    /**
     * Defaults prefixed to true, so PREFIX is the only key without the prefix.
     */
    Msg(String path, String fallback) {
        this(path, fallback, true);
    }

    Msg(String path, String fallback, boolean prefixed) {
        this.path = path;
        this.fallback = fallback;
        this.prefixed = prefixed;
    }

    public String path() {
        return path;
    }

    public String fallback() {
        return fallback;
    }

    public boolean prefixed() {
        return prefixed;
    }
}
