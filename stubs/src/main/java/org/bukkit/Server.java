// Stand-in for the Minecraft server and the Bukkit Server API: it loads the plug-in jars in
// plugins/ and reads console lines (join, spawn, as, click, damage, list, stop, or a command).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Set<String> defaultPermissions = new HashSet<String>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<UUID, Entity> entities = new LinkedHashMap<UUID, Entity>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				if (!server.line(line)) {
					return;
				}
			} catch (RuntimeException e) {
				server.print("error: " + e);
			}
		}
		server.stop();
	}

	/** Loads every jar in the folder's plugins/. */
	public void start() throws Exception {
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			load(jar.toURI().toURL());
		}
	}

	/** Loads one plug-in, a jar or a folder of classes: its plugin.yml, commands and main class. */
	public void load(URL source) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { source }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		description.getSection("commands").forEach((name, settings) -> commands.put(name,
				new PluginCommand(name, (String) settings.get("usage"), (String) settings.get("permission"))));
		description.getSection("permissions").forEach((name, settings) -> {
			// Only a default of true reaches non-ops, and Player grants ops every permission, so
			// defaults of false and not op act as op here, unlike Bukkit, which withholds those
			// from ops.
			if (Boolean.TRUE.equals(settings.get("default"))) {
				defaultPermissions.add(name);
			}
		});
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Runs one console line; returns false after stop. */
	public boolean line(String line) {
		String[] words = line.split(" ", 3);
		switch (words[0]) {
		case "join":
			Player player = new Player(this, words[1], words.length > 2 && words[2].equals("op"));
			players.put(words[1], player);
			entities.put(player.getUniqueId(), player);
			print(words[1] + " joined");
			break;
		case "spawn":
			Entity entity = new Entity(words.length > 2 ? UUID.fromString(words[2]) : UUID.randomUUID(), EntityType.valueOf(words[1]));
			entities.put(entity.getUniqueId(), entity);
			print(entity.getUniqueId().toString());
			break;
		case "as":
			dispatchCommand(players.get(words[1]), words[2]);
			break;
		case "click":
			call("click", new PlayerInteractEntityEvent(players.get(words[1]), entities.get(UUID.fromString(words[2]))));
			break;
		case "damage":
			call("damage", new EntityDamageEvent(entities.get(UUID.fromString(words[1]))));
			break;
		case "list":
			entities.values().forEach(e -> print(e.getType() + " " + e.getUniqueId() + " ai=" + e.hasAI()));
			break;
		case "stop":
			stop();
			return false;
		default:
			dispatchCommand(console, line);
		}
		return true;
	}

	private void call(String what, Event event) {
		pluginManager.callEvent(event);
		print(what + (event.isCancelled() ? " cancelled" : " passed"));
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	public void print(String text) {
		out.println(text);
	}

	public boolean isDefaultPermission(String permission) {
		return defaultPermissions.contains(permission);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Runs a plug-in's command; a line that names none is a game command, which is only printed. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		// Only the bare name from plugin.yml is looked up; Bukkit also accepts aliases and
		// plugin-prefixed labels.
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			// Bukkit would hand such a line to the game's own commands, whereas this stub just
			// echoes it.
			print("ran: " + line);
			return false;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
