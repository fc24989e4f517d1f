/*
 * Each test starts a Server on a fresh temporary folder, loads the plugin from the classpath entry
 * holding Main, and joins the op Steve and the non-op Alex. It then feeds console lines and checks
 * the printed text and config.yml. run returns only what its own lines printed. Every npc here is
 * a villager: bind spawns one, has Steve add a command and click it, then returns its UUID.
 * Calling start again builds a new Server over the same folder, which acts as a restart.
 */
package com.calveren.commandnpcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the server stand-in, with this edition loaded from its plugin.yml, as the console does. */
class CommandNPCsTest {
	@TempDir
	Path dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void setUp() throws Exception {
		start();
	}

	private String start() throws Exception {
		out.reset();
		server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(Main.class.getProtectionDomain().getCodeSource().getLocation());
		// Steve, as op, holds every permission; Alex holds only those whose plugin.yml default is
		// true.
		return run("join Steve op", "join Alex");
	}

	private String run(String... lines) {
		for (String line : lines) {
			server.line(line);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return printed;
	}

	private String bind(String command) {
		String npc = run("spawn VILLAGER").trim();
		run("as Steve commandnpcs add " + command, "click Steve " + npc);
		return npc;
	}

	private String config() throws Exception {
		return Files.readString(dir.resolve("plugins/CommandNPCs/config.yml"));
	}

	@Test
	void enableWritesTheDefaultPrefixAndKeepsAnEditedOneOverRestart() throws Exception {
		assertEquals("prefix: '&2[CommandNPCs]'\n", config());
		Files.writeString(dir.resolve("plugins/CommandNPCs/config.yml"), "prefix: '&9[Mine]'\n");
		assertTrue(start().contains("[CommandNPCs] Enabled CommandNPCs version 1.0 by ExampleDev!"));
		// A restart keeps the edited prefix instead of writing the default over it.
		assertEquals("prefix: '&9[Mine]'\n", config());
		assertTrue(run("as Alex commandnpcs").startsWith("[Alex] \u00A79[Mine]\u00A7r Running"));
	}

	@Test
	void helpListsCommandsAndPermissionsForPlayersAndConsole() {
		assertTrue(run("as Alex commandnpcs").contains("Running CommandNPCs version 1.0 by ExampleDev"));
		String help = run("commandnpcs");
		assertTrue(help.contains("/commandnpcs add <command>") && help.contains("commandnpcs.admin - allows"), help);
	}

	@Test
	void addBindsTheClickedVillagerWithSpaces() throws Exception {
		String npc = run("spawn VILLAGER").trim();
		run("as Steve commandnpcs add give_%player%_diamond");
		assertEquals("[Steve] \u00A72[CommandNPCs]\u00A7r Added give %player% diamond to the npc!\nclick cancelled\n", run("click Steve " + npc));
		// The bindings follow the prefix, keyed by command text with underscores turned into
		// spaces.
		assertTrue(config().endsWith("commands:\n  give %player% diamond: " + npc + "\n"));
	}

	@Test
	void adminCommandsAreRefusedWithoutPermissionFromConsoleAndWhilePending() {
		for (String sub : new String[] { "add x", "remove", "cancel" }) {
			assertTrue(run("as Alex commandnpcs " + sub).contains("\u00A7cYou do not have permission to use the admin commands!"), sub);
			assertTrue(run("commandnpcs " + sub).contains("You must be a player to use the " + sub.split(" ")[0] + " command!"), sub);
		}
		// Steve now holds a pending add and a pending remove at once, and a second request of
		// either kind is refused.
		run("as Steve commandnpcs add x", "as Steve commandnpcs remove");
		assertTrue(run("as Steve commandnpcs add y").contains("You are already adding command(s) to npcs!"));
		assertTrue(run("as Steve commandnpcs remove").contains("You are already removing command(s) from npcs!"));
	}

	@Test
	void removeTakesEveryBindingOfTheClickedVillagerAndNoOther() throws Exception {
		String npc = bind("say_a");
		run("as Steve commandnpcs add say_b", "click Steve " + npc);
		String other = bind("say_c");
		run("as Steve commandnpcs remove", "click Steve " + npc);
		// Both of npc's commands are gone and only other's remains.
		assertTrue(config().endsWith("commands:\n  say c: " + other + "\n"));
		// The villager's click is still cancelled, but nothing is run for it.
		assertEquals("click cancelled\n", run("click Alex " + npc));
	}

	@Test
	void cancelDropsPendingAddAndRemove() {
		String npc = bind("say_kept");
		// cancel clears both pending requests, so Steve's click runs the bound command.
		run("as Steve commandnpcs add say_new", "as Steve commandnpcs remove", "as Steve commandnpcs cancel");
		assertEquals("ran: say kept\nclick cancelled\n", run("click Steve " + npc));
	}

	@Test
	void villagerClickRunsEachPartWithPlayerAndColours() {
		// Traced: underscores become spaces, %next% splits the text into two commands, &a becomes
		// the colour code and %player% becomes the clicker's name.
		String npc = bind("say_&aHi_%player%%next%heal_%player%");
		assertEquals("ran: say \u00A7aHi Alex\nran: heal Alex\nclick cancelled\n", run("click Alex " + npc));
	}

	@Test
	void onlyVillagersAreNpcsAndEveryVillagerClickIsCancelled() {
		run("as Steve commandnpcs add say_hi");
		// A zombie is not an npc: its click passes and the pending add waits for a villager.
		assertEquals("click passed\n", run("click Steve " + run("spawn ZOMBIE").trim()));
		String villager = run("spawn VILLAGER").trim();
		// An unbound villager's click is cancelled all the same, and Alex has nothing pending.
		assertEquals("click cancelled\n", run("click Alex " + villager));
		assertTrue(run("click Steve " + villager).contains("Added say hi to the npc!"));
	}

	@Test
	void sameCommandBoundAgainMovesToTheNewVillager() {
		String first = bind("say_hi");
		String second = bind("say_hi");
		// Binding say hi again moves it to second, since bindings are keyed by command text; first
		// still has its clicks cancelled but runs nothing.
		assertEquals("click cancelled\n", run("click Alex " + first));
		assertEquals("ran: say hi\nclick cancelled\n", run("click Alex " + second));
	}

	@Test
	void bindingRunsAfterRestart() throws Exception {
		String npc = bind("say_hi_%player%");
		// The dots in this text, which config paths otherwise read as nested sections, must
		// survive the restart.
		String dotted = bind("tp_%player%_1.5_64_2.5");
		run("stop");
		start();
		// The new Server has no entities, so the villagers are spawned again under their old
		// UUIDs.
		run("spawn VILLAGER " + npc, "spawn VILLAGER " + dotted);
		assertEquals("ran: say hi Alex\nclick cancelled\n", run("click Alex " + npc));
		assertEquals("ran: tp Alex 1.5 64 2.5\nclick cancelled\n", run("click Alex " + dotted));
		run("as Steve commandnpcs remove", "click Steve " + dotted);
		assertEquals("click cancelled\n", run("click Alex " + dotted));
	}

	@Test
	void otherInputIsRefused() {
		// An unknown sub-command, one with an argument, and add with two words all get the same
		// refusal.
		for (String line : new String[] { "commandnpcs freeze", "commandnpcs nope x", "commandnpcs add a b" }) {
			assertEquals("\u00A72[CommandNPCs]\u00A7r \u00A7cInvalid arguments! Use /commandnpcs for help.\n", run(line), line);
		}
	}
}
