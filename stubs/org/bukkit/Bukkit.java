// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
