// Stand-in for the server API, no part of the plugin.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
