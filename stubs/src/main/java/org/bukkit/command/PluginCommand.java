// Stand-in for the Bukkit API: a command from a plugin.yml, run by the server stand-in.
package org.bukkit.command;

import org.bukkit.ChatColor;

public class PluginCommand extends Command {
	private final String usage;
	private final String permission;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, String permission) {
		super(name);
		this.usage = usage;
		this.permission = permission;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Checks the plugin.yml permission, runs the executor and shows the usage when it returns false. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (permission != null && !sender.hasPermission(permission)) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to use /" + label + ".");
		} else if (!executor.onCommand(sender, this, label, args) && usage != null) {
			sender.sendMessage(usage.replace("<command>", label));
		}
		return true;
	}
}
