// Stand-in for the Bukkit API: a section of a YAML config, where a dotted path names nested
// sections.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return values.get(path);
		}
		ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
		return section == null ? null : section.get(path.substring(dot + 1));
	}

	/** Sets a value, making the sections on its path; null removes the key. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				values.remove(path);
			} else {
				values.put(path, value);
			}
			return;
		}
		String head = path.substring(0, dot);
		if (!(values.get(head) instanceof Map)) {
			values.put(head, new LinkedHashMap<String, Object>());
		}
		new ConfigurationSection((Map<String, Object>) values.get(head)).set(path.substring(dot + 1), value);
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/** A copy, so that keys can be removed while the caller walks it; deep adds the dotted paths inside. */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (String key : values.keySet()) {
			keys.add(key);
			ConfigurationSection section = deep ? getConfigurationSection(key) : null;
			if (section != null) {
				for (String inner : section.getKeys(true)) {
					keys.add(key + "." + inner);
				}
			}
		}
		return keys;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
