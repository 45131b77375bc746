// Stands in for BungeeYAML, which no registry serves: keeps a subclass's public fields in a YAML file.
package net.craftminecraft.bungee.bungeeyaml.supereasyconfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import net.craftminecraft.bungee.bungeeyaml.bukkitapi.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * init must run first to set the file, then reloads matching top-level keys into fields, or saves
 * current values with each Comment line above its key.
 */
public abstract class Config {
    protected File CONFIG_FILE;

    public void init(File file) throws InvalidConfigurationException {
	CONFIG_FILE = file;
	if (file.exists()) reload();
	else save();
    }

    public void reload() throws InvalidConfigurationException {
	try (InputStream in = new FileInputStream(CONFIG_FILE)) {
	    Map<?, ?> values = new Yaml().load(in);
	    for (Field f : getClass().getFields())
		if (values.containsKey(f.getName())) f.set(this, values.get(f.getName()));
	} catch (Exception e) {
	    throw new InvalidConfigurationException(e);
	}
    }

    public void save() throws InvalidConfigurationException {
	DumperOptions options = new DumperOptions();
	options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
	Yaml yaml = new Yaml(options);
	String out = "";
	try {
	    for (Field f : getClass().getFields()) {
		Comment comment = f.getAnnotation(Comment.class);
		if (comment != null) out += "# " + comment.value() + "\n";
		out += yaml.dump(Collections.singletonMap(f.getName(), f.get(this)));
	    }
	    CONFIG_FILE.getAbsoluteFile().getParentFile().mkdirs();
	    Files.write(CONFIG_FILE.toPath(), out.getBytes("UTF-8"));
	} catch (Exception e) {
	    throw new InvalidConfigurationException(e);
	}
    }
}
