// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	double getDouble(String path);

	int getInt(String path);

	String getString(String path);

	ConfigurationSection getConfigurationSection(String path);

	ConfigurationSection createSection(String path, Map<?, ?> map);

	void set(String path, Object value);
}
