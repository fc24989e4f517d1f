/*
 * Plugin entry point. onEnable registers the listener and the command executor, creates the
 * pending-action maps, then calls checkConfig, which fills in a default prefix, builds the colored
 * prefix used by msg, and loads the villager-to-command map from the config section named
 * commands.
 */
package com.calveren.commandnpcs;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	private Listeners listeners;
	private Commands commandsClass;
	
	/**
	 * Maps a player's UUID to the command text waiting to be bound on that player's next villager
	 * click.
	 */
	public HashMap<UUID, String> adding;
	
	/**
	 * Maps a player's UUID to the removal mode waiting for that player's next villager click.
	 */
	public HashMap<UUID, String> removing;
	
	private String prefix;
	@Override
	public void onEnable() {
		listeners = new Listeners(this);
		commandsClass = new Commands(this);
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(listeners, this);
		getCommand("commandnpcs").setExecutor(commandsClass);
		adding = new HashMap<UUID, String>();
		removing = new HashMap<UUID, String>();
		
		getConfig().getDefaults();
		checkConfig();
		getLogger().info("Enabled CommandNPCs version " + getDescription().getVersion() + " by ExampleDev!");
	}
	@Override
	public void onDisable() {
		
	}
	
	/**
	 * Maps a villager's UUID to its command text. It is the inverse of the config entries and is
	 * rebuilt by loadNPCs after every add and remove.
	 */
	public HashMap<UUID, String> commands = new HashMap<UUID, String>();
	
	public void msg(CommandSender s, String msg) {
		s.sendMessage(prefix + ChatColor.RESET + " " + msg);
	}
	public void loadNPCs() {
		if (!commands.isEmpty()) {
			commands.clear();
		}
		if (getConfig().getConfigurationSection("commands") == null) return;
		for (String s : getConfig().getConfigurationSection("commands").getKeys(true)) {
			// A dot in a command's text nests it in sections, so the walk goes deep and skips them.
			if (getConfig().getConfigurationSection("commands." + s) != null) continue;
			// A config value that is not a UUID string makes UUID.fromString throw, which stops
			// the load.
			commands.put(UUID.fromString(getConfig().getString("commands." + s)), s);
		}
	}
	
	public void checkConfig() {
		FileConfiguration config = getConfig();
		if (config.get("prefix") == null) {
			config.set("prefix", "&2[CommandNPCs]");
		}
		// The config is saved here so that a newly added default prefix is written to disk.
		saveConfig();
		prefix = config.getString("prefix").replaceAll("(&([a-z0-9]))", "\u00A7$2");
		loadNPCs();
	}
}
