// Stand-in for the Bukkit API: a player on the server stand-in. An op holds every permission,
// any other player only the permissions whose plugin.yml default is true.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private final boolean op;

	public Player(Server server, String name, boolean op) {
		super(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), EntityType.PLAYER);
		this.server = server;
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return op || server.isDefaultPermission(permission);
	}
}
