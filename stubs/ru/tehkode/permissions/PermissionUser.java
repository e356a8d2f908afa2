// Stand-in for the PermissionsEx plugin: a player is in group NAME when it holds the permission group.NAME.
package ru.tehkode.permissions;

import org.bukkit.entity.Player;

public class PermissionUser {
	private final Player player;

	public PermissionUser(Player player) {
		this.player = player;
	}

	public boolean inGroup(String group) {
		return player.hasPermission("group." + group);
	}
}
