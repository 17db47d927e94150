// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), RED('c'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
