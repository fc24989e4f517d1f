/*
 * Handles the /commandnpcs command by printing help or by recording a pending action for the
 * sending player in the plugin's shared adding and removing maps, both keyed by player UUID.
 * Listeners carries out the pending action on the player's next villager click. The add, remove
 * and cancel subcommands first check for the commandnpcs.admin permission and then check that the
 * sender is a Player, so the console gets the permission message before the player-only one.
 */
package com.calveren.commandnpcs;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {
	private Main plugin;
	
	public Commands(Main plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label,
			String[] args) {
		// Every path under this name returns true, so Bukkit never prints the plugin.yml usage
		// text. False is returned only for other command names.
		if (cmd.getName().equalsIgnoreCase("commandnpcs")) {
			if (args.length == 0) {
				plugin.msg(s, "Running CommandNPCs version " + plugin.getDescription().getVersion() + " by ExampleDev (exampledev.example)\n" + ChatColor.GREEN + "Commands:\n" 
						+ ChatColor.RESET + "/commandnpcs - shows this message.\n" + "/commandnpcs cancel - allows you to stop adding/removing commands to/from npcs.\n"
						+ "/commandnpcs remove - removes all assigned command from an npc.\n" + "/commandnpcs add <command> - allows you to assign an npc to a command. Use %next% in the command for multiple commands!\n" 
						+ ChatColor.GREEN + "Permissions:\n" + ChatColor.RESET + "commandnpcs.use - allows the use of CommandNPCs!\n" 
						+ "commandnpcs.admin - allows the use of the add and remove commands."); 
				return true;
			}
			if (args.length == 1) {
				// Cancel clears both pending states at once and still reports success when neither
				// was set.
				if (args[0].equalsIgnoreCase("cancel")) {
					if (!s.hasPermission("commandnpcs.admin")) {
						plugin.msg(s, ChatColor.RED + "You do not have permission to use the admin commands!"); return true;
					} if (!(s instanceof Player)) {
						plugin.msg(s, ChatColor.RED + "You must be a player to use the cancel command!"); return true;
					}
					Player p = (Player) s;
					if (plugin.adding.containsKey(p.getUniqueId())) {
						plugin.adding.remove(p.getUniqueId());
					} if (plugin.removing.containsKey(p.getUniqueId())) {
						plugin.removing.remove(p.getUniqueId());
					}
					plugin.msg(p, "Canceled the adding/removing of commands from NPCs."); return true;
				} else if (args[0].equalsIgnoreCase("remove")) {
					if (!s.hasPermission("commandnpcs.admin")) {
						plugin.msg(s, ChatColor.RED + "You do not have permission to use the admin commands!"); return true;
					} if (!(s instanceof Player)) {
						plugin.msg(s, ChatColor.RED + "You must be a player to use the remove command!"); return true;
					}
					Player p = (Player) s;
					if (plugin.removing.containsKey(p.getUniqueId())) {
						plugin.msg(p, ChatColor.RED + "You are already removing command(s) from npcs! Use /commandnpcs cancel to stop."); return true;
					}
					// "all" is the only removal mode the listener's removal branch acts on.
					plugin.removing.put(p.getUniqueId(), "all");
					plugin.msg(p, "Please " + ChatColor.GREEN + "click on the NPC" + ChatColor.RESET + " you would like to remove the command from!\n" + "Use /commandnpcs cancel to stop!"); return true;
				} else {
					plugin.msg(s, ChatColor.RED + "Invalid arguments! Use /commandnpcs for help."); return true;
				}
			}
			// The command text must be a single argument because spaces split it. Underscores
			// stand for spaces and are swapped at click time, so "add say_hi_%player%" stores
			// "say_hi_%player%", which later runs as "say hi <name>".
			if (args.length == 2) {
				if (args[0].equalsIgnoreCase("add")) {
					if (!s.hasPermission("commandnpcs.admin")) {
						plugin.msg(s, ChatColor.RED + "You do not have permission to use the admin commands!"); return true;
					} if (!(s instanceof Player)) {
						plugin.msg(s, ChatColor.RED + "You must be a player to use the add command!"); return true;
					}
					Player p = (Player) s;
					if (plugin.adding.containsKey(p.getUniqueId())) {
						plugin.msg(p, ChatColor.RED + "You are already adding command(s) to npcs! Use /commandnpcs cancel to stop."); return true;
					}
					// An existing pending removal is left in place, but the listener checks adding
					// first, so the next click performs the add.
					plugin.adding.put(p.getUniqueId(), args[1]);
					plugin.msg(p, "Please " + ChatColor.GREEN + "click on the NPC" + ChatColor.RESET + " you would like to add the command to!\n" + "Use /commandnpcs cancel to stop!"); return true;
				} else {
					plugin.msg(s, ChatColor.RED + "Invalid arguments! Use /commandnpcs for help."); return true;
				}
			} else {
				plugin.msg(s, ChatColor.RED + "Invalid arguments! Use /commandnpcs for help."); return true;
			}
		}
		return false;
	}
}
