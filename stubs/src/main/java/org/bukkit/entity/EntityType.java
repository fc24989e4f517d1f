// Stand-in for the Bukkit API: the entity types that the console's spawn line offers.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, VILLAGER, ZOMBIE, COW
}
