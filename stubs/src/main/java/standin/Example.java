// Stand-in host: an example run on the server API stand-in, no part of the plugin.
package standin;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.bukkit.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

// Runs the plugin jar (args[0], else target/DS-PearlFix-*.jar) in a small scene and prints what was said.
public final class Example {
    public static void main(String[] args) throws Exception {
        File[] built = new File("target").listFiles((dir, name) -> name.matches("DS-PearlFix-.*\\.jar"));
        File jar = args.length > 0 ? new File(args[0]) : Arrays.stream(built == null ? new File[0] : built)
                .max(Comparator.comparingLong(File::lastModified))
                .orElseThrow(() -> new IllegalStateException("No target/DS-PearlFix-*.jar here: build it or give its path"));
        Path data = Files.createTempDirectory("pearlfix-example");
        StandInServer server = new StandInServer();
        StandInWorld world = server.addWorld("world");
        say("Loading " + jar + ", data folder " + data);
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Example.class.getClassLoader())) {
            JavaPlugin plugin = server.load(loader, data.toFile());
            server.enable(plugin);
            // A stone floor under y 64 and across x = 3 a wall with a slit 0.5 high: a bottom slab under stone.
            for (int x = -2; x <= 7; x++) {
                for (int z = -2; z <= 3; z++) {
                    world.set(x, 63, z, Material.STONE);
                    if (x != 3) continue;
                    world.set(x, 64, z, Material.STONE_SLAB);
                    world.set(x, 65, z, Material.STONE);
                    world.set(x, 66, z, Material.STONE);
                }
            }
            StandInPlayer steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
            steve.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 3));
            StandInPlayer alex = server.join("Alex", new Location(world, 0.5, 64, -1.5), "pearlfix.alerts");
            say("Steve (3 pearls) throws a pearl through the slit, to land beyond the wall at x 5.5");
            fly(server, steve, 1.5, 64.75, 2.5, 64.75, 3.5, 64.75, 4.5, 64.75, 5.5, 64);
            say("Steve throws a pearl that lands 0.1 from the wall face, at x 2.9");
            fly(server, steve, 1.5, 64.5, 2.5, 64.2, 2.9, 64);
            say("The console runs /pearlfix status, then the plugin is disabled");
            server.dispatch(server.console(), "pearlfix status");
            server.disable(plugin);
            say("The console received:");
            print(server.console().messages());
            for (StandInPlayer player : List.of(steve, alex)) {
                Location at = player.getLocation();
                say(player.getName() + " is at " + at.getX() + ", " + at.getY() + ", " + at.getZ() + " with "
                        + player.pearls() + " pearls and received:");
                print(player.messages());
            }
        }
        try (var files = Files.walk(data)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        System.exit(0);
    }

    // The pearl passes the points (x, y pairs at z 0.5) a tick apart and lands on the last one.
    private static void fly(StandInServer server, StandInPlayer thrower, double... xy) {
        StandInPearl pearl = thrower.throwPearl();
        for (int i = 0; i < xy.length; i += 2) {
            server.tick(1);
            pearl.teleport(new Location(thrower.getWorld(), xy[i], xy[i + 1], 0.5));
        }
        pearl.land();
    }

    private static void print(List<String> lines) {
        lines.forEach(line -> System.out.println("  " + line.replaceAll("\u00a7.", "")));
    }

    private static void say(String line) {
        System.out.println("== " + line);
    }
}
