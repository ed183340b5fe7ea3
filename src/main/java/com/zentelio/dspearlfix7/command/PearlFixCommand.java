/*
 * Routes the pearlfix subcommands and suggests them as they are typed. onCommand lowercases the
 * first argument and shows the usage for anything outside the three names. It then checks
 * permission through permitted and calls the plugin's reload or status, or toggles the player's
 * debug flag on the guard. onTabComplete filters the same list by the typed prefix and the same
 * permission test. Both read plugin.settings() on each call, so a reload changes the permission
 * nodes at once.
 */
package com.zentelio.dspearlfix7.command;

import com.zentelio.dspearlfix7.DSPearlFix;
import com.zentelio.dspearlfix7.config.Settings;
import com.zentelio.dspearlfix7.text.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Subcommand dispatch and tab completion. One class so both share the subcommand names.
 */
public final class PearlFixCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = Arrays.asList("reload", "status", "debug");

    private final DSPearlFix plugin;

    public PearlFixCommand(DSPearlFix plugin) {
        this.plugin = plugin;
    }

    // A missing or unknown subcommand shows the usage.
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps the match independent of the server locale, so "RELOAD" always finds
        // "reload".
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (!SUBCOMMANDS.contains(sub)) {
            plugin.messages().send(sender, Msg.USAGE);
            return true;
        }
        if (!permitted(sender, sub, plugin.settings())) {
            plugin.messages().send(sender, Msg.NO_PERMS);
            return true;
        }
        // Only the three listed names get this far, so default is reached only by debug.
        switch (sub) {
            case "reload" -> plugin.reload(sender);
            case "status" -> plugin.status(sender);
            // debug: toggles debug for a player; the console is told how to turn it on in the config.
            default -> {
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Pearl checks are written to the console with Plugin-Config.Debug: true in Settings.yml.");
                    // break ends the switch here, so a console sender is never cast to Player.
                    break;
                }
                plugin.messages().send(sender,
                        plugin.guard().toggleDebug((Player) sender) ? Msg.DEBUG_ON : Msg.DEBUG_OFF);
            }
        }
        // Returning true on every path keeps Bukkit from also printing the usage line from
        // plugin.yml.
        return true;
    }

    /**
     * The admin node allows every subcommand; the reload node allows only reload.
     */
    private static boolean permitted(CommandSender sender, String sub, Settings settings) {
        if (sender.hasPermission(settings.permissions().admin())) return true;
        return sub.equals("reload") && sender.hasPermission(settings.permissions().reload());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; any later argument gets an empty list.
        if (args.length != 1) return Collections.emptyList();
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String sub : SUBCOMMANDS) {
            // For example, "re" typed by a sender holding only the reload node yields [reload],
            // while "st" yields nothing for them.
            if (sub.startsWith(typed) && permitted(sender, sub, plugin.settings())) out.add(sub);
        }
        return out;
    }
}
