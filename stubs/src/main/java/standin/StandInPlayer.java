// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.BoundingBox;

public final class StandInPlayer extends Body implements Player {
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Map<Material, Integer> items = new EnumMap<>(Material.class);
    // Unlimited room: everything fits, so nothing is left over.
    private final PlayerInventory inventory = stacks -> {
        for (var stack : stacks) items.merge(stack.getType(), stack.getAmount(), Integer::sum);
        return new HashMap<>();
    };
    private GameMode gameMode = GameMode.SURVIVAL;
    volatile boolean online = true;

    StandInPlayer(StandInServer server, String name, Location at) {
        super(server, at);
        this.name = name;
    }

    public void grant(String permission) { permissions.add(permission); }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public List<String> messages() { return messages; }
    public int pearls() { return items.getOrDefault(Material.ENDER_PEARL, 0); }

    @Override public String getName() { return name; }
    /**
     * Only granted names count; Bukkit also applies permission defaults and operator status.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public void sendMessage(String message) { messages.add(message); }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public boolean isValid() { return online && super.isValid(); }
    @Override public BoundingBox getBoundingBox() { return box(0.6, 1.8); }

    // A use of an ender pearl: one is taken from the inventory (none in creative), then the pearl is launched.
    public StandInPearl throwPearl() {
        if (gameMode != GameMode.CREATIVE) {
            if (pearls() == 0) throw new IllegalStateException(name + " has no ender pearl to throw");
            items.merge(Material.ENDER_PEARL, -1, Integer::sum);
        }
        StandInPearl pearl = new StandInPearl(server, this, getLocation());
        server.track(pearl);
        ProjectileLaunchEvent event = new ProjectileLaunchEvent(pearl);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) pearl.remove();
        return pearl;
    }
}
