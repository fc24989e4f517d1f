// Stand-in for the Bukkit API: a plugin.yml read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream in) {
		values = new Yaml().load(in);
	}

	public String getName() {
		return (String) values.get("name");
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	public String getMain() {
		return (String) values.get("main");
	}

	/** A section of the file, such as commands or permissions: a name to its settings. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getSection(String key) {
		return (Map<String, Map<String, Object>>) values.getOrDefault(key, Map.of());
	}
}
