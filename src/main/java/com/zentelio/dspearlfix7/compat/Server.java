package com.zentelio.dspearlfix7.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * The running server's version, parsed once from the Bukkit version, and the feature gates that depend
 * on it. Parsed rather than compared as a string, since {@code "1.9"} sorts after {@code "1.10"} as text.
 */
public final class Server {

    // Parsed once; without a running server every gate answers true.
    private static final int[] VERSION = parse(Bukkit.getServer() == null ? "99.0" : Bukkit.getBukkitVersion());

    private Server() {
    }

    static int[] parse(String bukkitVersion) {
        // Any string the pattern does not match is treated as 1.13.0.
        int[] version = {1, 13, 0};
        // Anchored at the start: "1.20.4-R0.1-SNAPSHOT" gives 1, 20, 4 and "1.21-R0.1" gives 1,
        // 21, 0.
        Matcher m = Pattern.compile("^(\\d+)\\.(\\d+)(?:\\.(\\d+))?").matcher(bukkitVersion);
        if (m.find()) {
            version[0] = Integer.parseInt(m.group(1));
            version[1] = Integer.parseInt(m.group(2));
            version[2] = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        }
        return version;
    }

    public static boolean atLeast(int major, int minor) {
        // A higher major wins regardless of minor: 2.0 counts as at least 1.16.
        return VERSION[0] != major ? VERSION[0] > major : VERSION[1] >= minor;
    }

    public static boolean atLeast(int major, int minor, int patch) {
        if (VERSION[0] != major) return VERSION[0] > major;
        if (VERSION[1] != minor) return VERSION[1] > minor;
        return VERSION[2] >= patch;
    }

    // Hex chat colours need 1.16.
    public static boolean hexColors() {
        return atLeast(1, 16);
    }

    // Entity poses need 1.14.
    public static boolean poses() {
        return atLeast(1, 14);
    }

    public static String version() {
        // A zero patch is omitted, so 1.21.0 prints as "1.21".
        return VERSION[0] + "." + VERSION[1] + (VERSION[2] > 0 ? "." + VERSION[2] : "");
    }
}
