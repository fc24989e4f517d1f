/*
 * Handles the /commandnpcs command by turning its subcommands into pending per-player state that
 * the interact listener acts on later. With no arguments it prints help. "add <command>" stores
 * the command text in the plugin's adding map, keyed by the player's UUID. "remove" stores "all"
 * in the removing map, and "cancel" drops both entries. No binding changes here; it happens only
 * on the player's next right-click of a non-player entity, so each admin subcommand must come from
 * a player holding commandnpcs.admin.
 */
package com.calveren.commandnpcs;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	/**
	 * Shared plugin instance that holds the pending maps and the msg helper.
	 */
	private Main plugin;
	
	public Commands(Main plugin){
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("commandnpcs")){
			if(args.length == 0){
				plugin.msg(s, "Running CommandNPCs version " + plugin.getDescription().getVersion() + " by ExampleAuthor (author.example)" +
						"\n" + ChatColor.GREEN + "Commands:" +
						"\n" + ChatColor.GRAY + "/commandnpcs - shows this message." +
						"\n/commandnpcs cancel - allows you to stop adding/removing commands to/from npcs." +
						"\n/commandnpcs remove - removes all assigned command from an npc." +
						"\n/commandnpcs add <command> - allows you to assign an npc to a command. Use %next% in the command for multiple commands!" +
						"\n" + ChatColor.GREEN + "Permissions:" +
						"\n" + ChatColor.GRAY + "commandnpcs.use - allows the use of CommandNPCs!" +
						"\ncommandnpcs.admin - allows the use of the add and remove commands.");
				return true;
			}
			if(args.length == 1){
				if(args[0].equalsIgnoreCase("cancel")){
					// The permission check comes before the player check, so a console without the
					// permission sees the permission message.
					if(!s.hasPermission("commandnpcs.admin")){
						plugin.msg(s, ChatColor.RED + "You do not have permission to use the admin commands!");
						return true;
					}
					if(!(s instanceof Player)){
						plugin.msg(s, ChatColor.RED + "You must be a player to use the cancel command!");
						return true;
					}
					Player p = (Player) s;
					// Both maps are cleared, so a pending add and a pending remove are dropped
					// together; a player with neither pending still gets the confirmation.
					if(plugin.adding.containsKey(p.getUniqueId())){
						plugin.adding.remove(p.getUniqueId());
					}
					if(plugin.removing.containsKey(p.getUniqueId())){
						plugin.removing.remove(p.getUniqueId());
					}
					plugin.msg(p, "Canceled the adding/removing of commands from NPCs.");
					return true;
				}else if(args[0].equalsIgnoreCase("remove")){
					if(!s.hasPermission("commandnpcs.admin")){
						plugin.msg(s, ChatColor.RED + "You do not have permission to use the admin commands!");
						return true;
					}
					if(!(s instanceof Player)){
						plugin.msg(s, ChatColor.RED + "You must be a player to use the remove command!");
						return true;
					}
					Player p = (Player) s;
					// Only a pending remove is refused here. A player who is already adding can
					// still start a remove, but the listener checks adding first, so the add wins
					// on the next click.
					if(plugin.removing.containsKey(p.getUniqueId())){
						plugin.msg(p, ChatColor.RED + "You are already removing command(s) from npcs! Use /commandnpcs cancel to stop.");
						return true;
					}
					plugin.removing.put(p.getUniqueId(), "all");
					plugin.msg(p, "Please " + ChatColor.GREEN + "click on the NPC" + ChatColor.RESET + " you would like to remove the command from!" +
							"\nUse /commandnpcs cancel to stop!");
					return true;
				}else if(args[0].equalsIgnoreCase("freeze")){
					
				}else{
					plugin.msg(s, ChatColor.RED + "Invalid arguments! Use /commandnpcs for help.");
					return true;
				}
			}else if(args.length == 2){
				if(args[0].equalsIgnoreCase("add")){
					if(!s.hasPermission("commandnpcs.admin")){
						plugin.msg(s, ChatColor.RED + "You do not have permission to use the admin commands!");
						return true;
					}
					if(!(s instanceof Player)){
						plugin.msg(s, ChatColor.RED + "You must be a player to use the add command!");
						return true;
					}
					Player p = (Player) s;
					if(plugin.adding.containsKey(p.getUniqueId())){
						plugin.msg(p, ChatColor.RED + "You are already adding command(s) to npcs! Use /commandnpcs cancel to stop.");
						return true;
					}
					// Arguments are split on spaces, so the command must be one token. The
					// listener turns its underscores into spaces, e.g. "say_hello" binds "say
					// hello".
					plugin.adding.put(p.getUniqueId(), args[1]);
					plugin.msg(p, "Please " + ChatColor.GREEN + "click on the NPC" + ChatColor.RESET + " you would like to add the command to!" +
							"\nUse /commandnpcs cancel to stop!");
					return true;
				}else{
					plugin.msg(s, ChatColor.RED + "Invalid arguments! Use /commandnpcs for help.");
					return true;
				}
			}else{
				plugin.msg(s, ChatColor.RED + "Invalid arguments! Use /commandnpcs for help.");
				return true;
			}		
		}
		// Reached when the executed command is not commandnpcs; returning false makes Bukkit show
		// the usage text.
		return false;
	}

}
