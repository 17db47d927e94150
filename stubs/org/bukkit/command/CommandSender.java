// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean hasPermission(String name);

	void sendMessage(String message);
}
