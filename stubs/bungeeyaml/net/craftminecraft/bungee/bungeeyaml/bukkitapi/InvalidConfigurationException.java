// Stands in for BungeeYAML, which no registry serves.
package net.craftminecraft.bungee.bungeeyaml.bukkitapi;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(Throwable cause) {
	super(cause);
    }
}
