/*
 * Reacts to players right-clicking villagers and cancels each click that is not already cancelled.
 * A pending add for the player stores the command text as a config key with the villager's UUID as
 * its value. A pending removal deletes every key whose value is that UUID. Without a pending
 * action, the villager's bound command runs from the console. Both edit paths save the config,
 * clear the player's pending state and rebuild the in-memory map through loadNPCs.
 */
package com.calveren.commandnpcs;

import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class Listeners implements Listener {
	private Main plugin;
	public Listeners(Main plugin) {
		this.plugin = plugin;
	}
	@EventHandler(priority = EventPriority.HIGHEST)
		public void onInteract(PlayerInteractEntityEvent e) {
			if (e.isCancelled()) return;
			if (!(e.getPlayer() instanceof Player)) return;
			Player p = e.getPlayer();
			if (e.getRightClicked().getType() != EntityType.VILLAGER) return;
			// The click is cancelled before any branch runs, so every uncancelled villager click
			// is consumed even when nothing is bound to that villager.
			e.setCancelled(true);
			if (plugin.adding.containsKey(p.getUniqueId())) {
				String command = plugin.adding.get(p.getUniqueId()).replaceAll("_", " ");
				UUID uuid = e.getRightClicked().getUniqueId();
				// The command text is the key, so binding the same text to a second villager
				// overwrites the first binding.
				plugin.getConfig().set("commands." + command, uuid.toString());
				plugin.saveConfig();
				plugin.msg(p, "Added " + command + " to the npc!");
				plugin.adding.remove(p.getUniqueId());
				plugin.loadNPCs();
			} else if (plugin.removing.containsKey(p.getUniqueId())) {
				String command = plugin.removing.get(p.getUniqueId());
				UUID uuid = e.getRightClicked().getUniqueId();
				ConfigurationSection section = plugin.getConfig().getConfigurationSection("commands");
				if (command.equalsIgnoreCase("all") && section != null) {
					// The walk is deep because a dot in the command text nests the key inside
					// sections.
					for (String s : section.getKeys(true)) {
						if (plugin.getConfig().getString("commands." + s).equalsIgnoreCase(uuid.toString())) {
							plugin.getConfig().set("commands." + s, null);
							plugin.saveConfig();
						}
					}
				}
				plugin.msg(p, "Removed all commands from the npc!");
				plugin.removing.remove(p.getUniqueId());
				plugin.loadNPCs();
			} else {
				String cmd;
				try {
					// An unbound villager gives null from the map, so replaceAll throws, and the
					// catch returns without running anything.
					cmd = plugin.commands.get(e.getRightClicked().getUniqueId()).replaceAll("%player%", p.getName());
				} catch (Exception ex) {
					return;
				}
				if (cmd == null) return;
				// Commands are run from the console; &-color codes are turned into section-sign codes
				if (cmd.contains("%next%")) {
					// For example, "say a%next%say b" runs "say a" and then "say b" as two
					// separate console commands.
					String[] cmds = cmd.split("%next%");
					for (String part : cmds) {
						// The pattern accepts only lowercase letters and digits after &, so "&a"
						// becomes the section-sign code for a but "&A" stays as it is.
						plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), part.replaceAll("(&([a-z0-9]))", "\u00A7$2"));
					}
					return;
				}
				plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd.replaceAll("(&([a-z0-9]))", "\u00A7$2"));	
		}
	}
}
