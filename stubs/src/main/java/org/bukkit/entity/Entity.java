// Stand-in for the Bukkit API: a living entity with an AI flag.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
	private final UUID uuid;
	private final EntityType type;
	private boolean ai = true;

	public Entity(UUID uuid, EntityType type) {
		this.uuid = uuid;
		this.type = type;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public EntityType getType() {
		return type;
	}

	public void setAI(boolean ai) {
		this.ai = ai;
	}

	public boolean hasAI() {
		return ai;
	}
}
