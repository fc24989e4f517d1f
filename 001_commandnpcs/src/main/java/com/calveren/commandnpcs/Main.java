/*
 * Plugin entry point that wires the listener and command executor to shared state and loads
 * bindings from the config. onEnable registers both and creates the pending add/remove maps. It
 * then calls checkConfig, which fills missing defaults, saves, caches the prefix and disable-ai
 * flag, and calls loadNPCs to build the entity-UUID-to-command map the listener reads on every
 * click.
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
	public HashMap<UUID, String> adding;
	public HashMap<UUID, String> removing;
	
	private String prefix;
	public boolean disableAi;
	
	@Override
	public void onEnable(){
		listeners = new Listeners(this);
		commandsClass = new Commands(this);
				
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(listeners, this);
		this.getCommand("commandnpcs").setExecutor(commandsClass);
		
		adding = new HashMap<UUID, String>();
		removing = new HashMap<UUID, String>();
		this.getConfig().getDefaults();
		checkConfig();
		this.getLogger().info("Enabled CommandNPCs version " + this.getDescription().getVersion() + " by ExampleAuthor!");
	}
	
	@Override
	public void onDisable(){
		
	}
	
	/**
	 * Rebuilt from scratch by loadNPCs after every add or remove.
	 */
	public HashMap<UUID, String> commands = new HashMap<UUID, String>();
	
	public void msg(CommandSender s, String msg){
		// The RESET keeps the prefix colour from running into the message.
		s.sendMessage(prefix + ChatColor.RESET + " " + msg);
	}
	
	public void loadNPCs(){
		if(!commands.isEmpty()){
			commands.clear();
		}
		if(this.getConfig().getConfigurationSection("commands") == null){
			return;
		}
		for(String s : this.getConfig().getConfigurationSection("commands").getKeys(true)){
			// A dot in a command's text nests it in sections, so the walk goes deep and skips them.
			if(this.getConfig().getConfigurationSection("commands." + s) != null){
				continue;
			}
			// Reverses the config mapping, so an entity bound to several command texts keeps only
			// the last key iterated.
			commands.put(UUID.fromString(this.getConfig().getString("commands." + s)), s);
		}
	}
	
	public void checkConfig(){
		FileConfiguration config = this.getConfig();
		if(config.get("prefix") == null){
			config.set("prefix", "&2[CommandNPCs]");
		}
		if(config.get("disable-ai") == null){
			config.set("disable-ai", true);
		}
		this.saveConfig();
		// E.g. the default "&2[CommandNPCs]" becomes "§2[CommandNPCs]".
		prefix = config.getString("prefix").replaceAll("(&([a-z0-9]))", "\u00A7$2");
		disableAi = config.getBoolean("disable-ai");
		loadNPCs();
	}
	
}
