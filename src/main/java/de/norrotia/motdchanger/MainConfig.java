/*
 * Holds the plugin's YAML settings, stored in plugins/<plugin name>/config.yml. The constructor
 * points the file at that path and calls init, which fills the annotated public fields from it.
 */
package de.norrotia.motdchanger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.craftminecraft.bungee.bungeeyaml.bukkitapi.InvalidConfigurationException;
import net.craftminecraft.bungee.bungeeyaml.supereasyconfig.Comment;
import net.craftminecraft.bungee.bungeeyaml.supereasyconfig.Config;
import net.md_5.bungee.api.plugin.Plugin;

public class MainConfig extends Config  {

    public MainConfig(Plugin pl)
    {
	CONFIG_FILE = new File("plugins" + File.separator + pl.getDescription().getName(), "config.yml");
	try {
	    this.init(CONFIG_FILE);
	} catch (InvalidConfigurationException e) {
	    e.printStackTrace();
	}
	CONFIG_FILE.mkdir();
    }

    /**
     * Each entry may use & colour codes; callers convert them to § only when showing the text.
     */
    @Comment("Your Message of the Day.")
    public List<String> motd = new ArrayList<String>(Arrays.asList("&3&lGreat JOB :D","&4&lGreat JOB :D","&a&lGreat JOB :D"));


}
