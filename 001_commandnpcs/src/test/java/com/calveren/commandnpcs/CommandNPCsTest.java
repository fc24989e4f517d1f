/*
 * Each test starts a Server on a fresh temporary folder, loads the plugin from the classpath entry
 * holding Main, and joins the op Steve and the non-op Alex. It then feeds console lines and checks
 * both the printed text and config.yml. run returns only the text its own lines printed. bind
 * chains a spawn, a pending add from Steve and Steve's click, then returns the entity's UUID.
 * Calling start again inside a test builds a new Server over the same folder, which acts as a
 * restart that rereads config.yml.
 */
package com.calveren.commandnpcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
		// Reading and then resetting the shared buffer drops earlier output, so run("spawn COW")
		// returns just the new UUID and a newline, hence the trim in callers.
		String printed = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return printed;
	}

	private String bind(String type, String command) {
		String npc = run("spawn " + type).trim();
		// Underscores in the command text stand for spaces, so give_%player%_diamond is stored as
		// give %player% diamond.
		run("as Steve commandnpcs add " + command, "click Steve " + npc);
		return npc;
	}

	private Path config() {
		return dir.resolve("plugins/CommandNPCs/config.yml");
	}

	@BeforeEach
	void setUp() throws Exception {
		start();
	}

	@Test
	void enableWritesMissingDefaultsKeepsEditedValuesAndReadsBindings() throws Exception {
		assertEquals("prefix: '&2[CommandNPCs]'\ndisable-ai: true\n", Files.readString(config()));
		// The file keeps an edited prefix, leaves disable-ai out and adds one binding, keyed by
		// command text with the npc's UUID as the value.
		Files.writeString(config(), "prefix: '&9[Mine]'\ncommands:\n  say bound: 6d9b1bb8-0d1c-4e8a-9b7a-2f2c1a1e0c11\n");
		String log = start();
		assertTrue(log.contains("[CommandNPCs] Enabled CommandNPCs version 1.0 by ExampleAuthor!"), log);
		assertTrue(Files.readString(config()).contains("prefix: '&9[Mine]'\n"));
		assertTrue(Files.readString(config()).contains("disable-ai: true"));
		run("spawn ZOMBIE 6d9b1bb8-0d1c-4e8a-9b7a-2f2c1a1e0c11");
		// A bound command runs from the console: a line that names no plug-in command is echoed as
		// ran:, and the click event is cancelled.
		assertEquals("ran: say bound\nclick cancelled\n", run("click Alex 6d9b1bb8-0d1c-4e8a-9b7a-2f2c1a1e0c11"));
		assertTrue(run("commandnpcs").startsWith("\u00A79[Mine]\u00A7r Running"));
	}

	@Test
	void helpListsCommandsAndPermissionsForPlayersAndConsole() {
		assertTrue(run("commandnpcs").contains("version 1.0 by ExampleAuthor"));
		String help = run("as Alex commandnpcs");
		assertTrue(help.startsWith("[Alex] \u00A72[CommandNPCs]\u00A7r Running CommandNPCs version 1.0"), help);
		assertTrue(help.contains("/commandnpcs add <command>") && help.contains("commandnpcs.admin - allows"), help);
	}

	@Test
	void addBindsTheClickedNpcWithSpacesAndTurnsItsAiOff() throws Exception {
		String npc = run("spawn ZOMBIE").trim();
		run("as Steve commandnpcs add give_%player%_diamond");
		assertEquals("[Steve] \u00A72[CommandNPCs]\u00A7r Added give %player% diamond to the npc!\nclick cancelled\n", run("click Steve " + npc));
		assertTrue(Files.readString(config()).contains("commands:\n  give %player% diamond: " + npc + "\n"));
		// list prints the type, UUID and AI flag, so this shows that binding switched the npc's AI
		// off.
		assertTrue(run("list").contains("ZOMBIE " + npc + " ai=false"));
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
	void removeTakesEveryBindingOfTheClickedNpcAndNoOther() throws Exception {
		String npc = bind("ZOMBIE", "say_a");
		run("as Steve commandnpcs add say_b", "click Steve " + npc);
		String other = bind("COW", "say_c");
		run("as Steve commandnpcs remove");
		assertTrue(run("click Steve " + npc).contains("Removed all commands from the npc!\nclick cancelled\n"));
		// The regex drops everything before commands:, leaving only the bindings; both of npc's
		// commands are gone and other's stays.
		assertEquals("commands:\n  say c: " + other + "\n", Files.readString(config()).replaceAll("(?s).*(?=commands:)", ""));
		assertEquals("click passed\n", run("click Alex " + npc));
	}

	@Test
	void cancelDropsPendingAddAndRemove() {
		String npc = bind("ZOMBIE", "say_kept");
		run("as Steve commandnpcs add say_new", "as Steve commandnpcs remove");
		assertTrue(run("as Steve commandnpcs cancel").contains("Canceled the adding/removing of commands from NPCs."));
		assertEquals("ran: say kept\nclick cancelled\n", run("click Steve " + npc));
	}

	@Test
	void clickRunsEachPartFromConsoleWithPlayerAndColours() {
		// Traced: underscores become spaces, %next% splits the text into say &aHi %player% and
		// heal %player%, &a becomes the colour code and %player% becomes the clicker's name.
		String npc = bind("ZOMBIE", "say_&aHi_%player%%next%heal_%player%");
		assertEquals("ran: say \u00A7aHi Alex\nran: heal Alex\nclick cancelled\n", run("click Alex " + npc));
		assertEquals("click passed\n", run("click Alex " + run("spawn COW").trim()));
		// Entities are listed in insertion order and Steve joined first, so the first PLAYER line
		// gives Steve's UUID.
		String player = run("list").lines().filter(l -> l.startsWith("PLAYER")).findFirst().get().split(" ")[1];
		run("as Steve commandnpcs add say_player");
		// Even with an add pending, clicking a player passes, so a player is not taken as an npc.
		assertEquals("click passed\n", run("click Steve " + player));
	}

	@Test
	void sameCommandBoundAgainMovesToTheNewNpc() {
		String first = bind("ZOMBIE", "say_hi");
		String second = bind("COW", "say_hi");
		// Bindings are keyed by command text, so binding say hi again moves it to second, and a
		// click on first passes.
		assertEquals("click passed\n", run("click Alex " + first));
		assertEquals("ran: say hi\nclick cancelled\n", run("click Alex " + second));
	}

	@Test
	void boundNpcTakesNoDamageWhileAiIsDisabled() {
		String npc = bind("ZOMBIE", "say_hi");
		// A bound npc's damage is cancelled while disable-ai holds; an unbound cow's is not.
		assertEquals("damage cancelled\n", run("damage " + npc));
		assertEquals("damage passed\n", run("damage " + run("spawn COW").trim()));
	}

	@Test
	void disableAiFalseLeavesAiAndDamageAlone() throws Exception {
		Files.writeString(config(), "disable-ai: false\n");
		start();
		String npc = bind("ZOMBIE", "say_hi");
		assertTrue(run("list").contains("ZOMBIE " + npc + " ai=true"));
		assertEquals("damage passed\n", run("damage " + npc));
	}

	@Test
	void bindingRunsAfterRestart() throws Exception {
		String npc = bind("ZOMBIE", "say_hi_%player%");
		// The dots in this command text, which config paths otherwise read as nested sections,
		// must survive the restart.
		String dotted = bind("ZOMBIE", "tp_%player%_1.5_64_2.5");
		run("stop");
		start();
		run("spawn ZOMBIE " + npc, "spawn ZOMBIE " + dotted);
		assertEquals("ran: say hi Alex\nclick cancelled\n", run("click Alex " + npc));
		assertEquals("ran: tp Alex 1.5 64 2.5\nclick cancelled\n", run("click Alex " + dotted));
		run("as Steve commandnpcs remove", "click Steve " + dotted);
		assertEquals("click passed\n", run("click Alex " + dotted));
	}

	@Test
	void otherInputIsRefused() {
		for (String line : new String[] { "commandnpcs nope", "commandnpcs nope x", "commandnpcs add a b" }) {
			assertEquals("\u00A72[CommandNPCs]\u00A7r \u00A7cInvalid arguments! Use /commandnpcs for help.\n", run(line), line);
		}
		// Only the usage is printed here, because PluginCommand shows the plugin.yml usage when
		// the executor returns false.
		assertEquals("/commandnpcs [cancel|remove|add <text_with_underscores>]\n", run("commandnpcs freeze"));
	}
}
