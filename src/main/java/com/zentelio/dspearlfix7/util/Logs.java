package com.zentelio.dspearlfix7.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

/** Console output with the plugin's colored prefix, so its lines stand apart in the server log.
 *  If the console sender can't be used, the line goes to the logger as plain text. */
public final class Logs {

    private final Logger logger;
    private final String prefix;

    public Logs(Logger logger, String pluginName) {
        this.logger = logger;
        // The section sign starts a legacy colour code; here it sets gold for the prefix.
        this.prefix = "\u00a76[" + pluginName + "] ";
    }

    /** The plugin's own logger, for the occasional message that should not carry the prefix. */
    public Logger logger() {
        return logger;
    }

    /** Neutral status, in white. */
    public void info(String message) {
        // Each level adds its own colour code after the prefix.
        console("\u00a7f" + message);
    }

    /** A confirmation, such as a successful reload, in green. */
    public void success(String message) {
        console("\u00a7a" + message);
    }

    /** Verbose detail, in gray. */
    public void debug(String message) {
        console("\u00a77" + message);
    }

    /**
     * Warnings and errors go straight to the logger, without the coloured prefix.
     */
    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    private void console(String message) {
        try {
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } catch (RuntimeException ignored) {
            // The fallback strips colour and format codes so the logger gets plain text, without
            // the prefix.
            logger.info(message.replaceAll("\u00a7[0-9a-fk-or]", ""));
        }
    }
}
