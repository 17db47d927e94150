// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit;

public interface World {
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
