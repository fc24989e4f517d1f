/*
 * Reacts to right-clicks on non-player entities and to damage against bound ones. A click first
 * completes a pending add for the clicking player, otherwise a pending remove, otherwise it runs
 * the entity's bound command as the console. Add and remove write the config and then rebuild the
 * plugin's entity-to-command map through loadNPCs.
 */
package com.calveren.commandnpcs;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class Listeners implements Listener {

	private Main plugin;
	
	public Listeners(Main plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInteract(PlayerInteractEntityEvent e){
		if(e.isCancelled()){
			return;
		}
		if(!(e.getPlayer() instanceof Player)){
			return;
		}
		Player p = e.getPlayer();
		if(e.getRightClicked() instanceof Player){
			return;
		}
		if(plugin.adding.containsKey(p.getUniqueId())){
			// Config keys are command texts and values are entity UUIDs, so "say_hi" becomes key
			// "commands.say hi"; binding the same text again points it at the new entity.
			String command = plugin.adding.get(p.getUniqueId()).replaceAll("_", " ");
			UUID uuid = e.getRightClicked().getUniqueId();
			plugin.getConfig().set("commands." + command, uuid.toString());
			plugin.saveConfig();
			plugin.msg(p, "Added " + command + " to the npc!");
			plugin.adding.remove(p.getUniqueId());
			plugin.loadNPCs();
			if(plugin.disableAi){
				Reflection.setAiEnabled(e.getRightClicked(), false);
			}
			e.setCancelled(true);
		}else if(plugin.removing.containsKey(p.getUniqueId())){
			String command = plugin.removing.get(p.getUniqueId());
			UUID uuid = e.getRightClicked().getUniqueId();
			if(command.equalsIgnoreCase("all") && plugin.getConfig().getConfigurationSection("commands") != null){
				for(String s : plugin.getConfig().getConfigurationSection("commands").getKeys(true)){
					if(plugin.getConfig().getString("commands." + s).equalsIgnoreCase(uuid.toString())){
						plugin.getConfig().set("commands." + s, null);
						plugin.saveConfig();
					}
				}
			}
			plugin.msg(p, "Removed all commands from the npc!");
			plugin.removing.remove(p.getUniqueId());
			plugin.loadNPCs();
			e.setCancelled(true);
		}else{
			String cmd;
			try{
				// For an unbound entity the lookup is null and replaceAll throws, which lands in
				// the catch and leaves the event alone; the event is cancelled only once a command
				// is found.
				cmd = plugin.commands.get(e.getRightClicked().getUniqueId()).replaceAll("%player%", p.getName());
				e.setCancelled(true);
			}catch(Exception ex){
				return;
			}
			if(cmd == null){
				return;
			}
			if(cmd.contains("%next%")){
				// Each %next% part runs separately and in order, e.g. "say a%next%say b"
				// dispatches "say a" then "say b".
				String[] cmds = cmd.split("%next%");
				for(String part : cmds){
					// &-codes become § colour codes, e.g. "&a" becomes "§a".
					plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), part.replaceAll("(&([a-z0-9]))", "\u00A7$2"));
				}
				return;
			}
			plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd.replaceAll("(&([a-z0-9]))", "\u00A7$2"));
		}
	}
	
	@EventHandler
	public void onDamage(EntityDamageEvent e){
		if(!plugin.disableAi){
			return;
		}
		if(e.isCancelled()){
			return;
		}
		// While disable-ai is on, bound entities take no damage from any source.
		if(plugin.commands.containsKey(e.getEntity().getUniqueId())){
			e.setCancelled(true);
		}
	}

}
