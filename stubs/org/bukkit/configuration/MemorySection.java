// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A section over a map of its keys to numbers, strings and nested maps; paths are single keys. */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map;

	protected MemorySection(Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}

	@Override
	public double getDouble(String path) {
		return map.get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	@Override
	public int getInt(String path) {
		return map.get(path) instanceof Number number ? number.intValue() : 0;
	}

	@Override
	public String getString(String path) {
		Object value = map.get(path);
		return value == null ? null : value.toString();
	}

	@Override
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return map.get(path) instanceof Map<?, ?> section ? new MemorySection((Map<String, Object>) section) : null;
	}

	@Override
	public ConfigurationSection createSection(String path, Map<?, ?> values) {
		Map<String, Object> section = new LinkedHashMap<>();
		values.forEach((key, value) -> section.put(key.toString(), value));
		map.put(path, section);
		return new MemorySection(section);
	}

	@Override
	public void set(String path, Object value) {
		map.put(path, value);
	}
}
