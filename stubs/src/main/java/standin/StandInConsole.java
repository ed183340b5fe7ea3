// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    StandInConsole() {
    }

    public List<String> messages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message.replaceAll("\u00a7[0-9a-fk-orx]", ""));
    }

    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
