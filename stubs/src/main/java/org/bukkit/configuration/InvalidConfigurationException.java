// Stand-in for the server API, no part of the plugin.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
