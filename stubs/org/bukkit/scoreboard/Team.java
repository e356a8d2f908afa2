// Stand-in for the Bukkit API: a name, a prefix and its players.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Team {
	private final String name;
	private String prefix = "";
	private final Set<String> entries = new HashSet<String>();

	public Team(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Leaves the name in any other team it is in, whereas Bukkit moves it to this one.
	 */
	public void addPlayer(Player player) {
		entries.add(player.getName());
	}

	public boolean hasEntry(String entry) {
		return entries.contains(entry);
	}
}
