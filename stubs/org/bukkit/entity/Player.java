// Stand-in for the Bukkit API: a player the stand-in console joins.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends CommandSender {
	private String displayName;
	/**
	 * Each player starts on its own new scoreboard, not on the shared main scoreboard as in
	 * Bukkit.
	 */
	private Scoreboard scoreboard = new Scoreboard();

	public Player(String name, String... permissions) {
		super(name, permissions);
		displayName = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}
}
