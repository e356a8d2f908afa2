// Stand-in for the Bukkit API: the console, or a player.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();

	public CommandSender(String name, String... permissions) {
		this.name = name;
		for (String permission : permissions) {
			this.permissions.add(permission.toLowerCase());
		}
	}

	public String getName() {
		return name;
	}

	/** Case-insensitive; the console holds every permission. */
	public boolean hasPermission(String name) {
		return this == Bukkit.getConsoleSender() || permissions.contains(name.toLowerCase());
	}

	/** Printed on the console, a player's message as "[NAME] message". */
	public void sendMessage(String message) {
		System.out.println(this instanceof Player ? "[" + name + "] " + message : message);
	}
}
