package NorlaTro.RankSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives Main through the stand-in server's console, in a new folder each test; the version fetch fails, as offline. */
class MainTest {
	/**
	 * The Server treats this as its world folder, so each test starts with no config.yml on disk.
	 */
	@TempDir
	File folder;
	/**
	 * Never cleared, so feed returns everything printed since setup, not just the output of its
	 * own lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private Main main;
	private Path config;

	@BeforeEach
	void load() throws IOException {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new Server(folder);
		// Constructs Main without enabling it.
		main = (Main) server.load();
		config = new File(folder, "plugins/RankSystem/config.yml").toPath();
	}

	/** Enables the plugin, then runs the console lines; returns all that was printed. */
	private String run(String... lines) throws IOException {
		server.getPluginManager().enablePlugin(main);
		return feed(lines);
	}

	private String feed(String... lines) throws IOException {
		// Server.run ends by disabling the plugin, even when the lines ran out rather than on
		// stop.
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString("UTF-8");
	}

	private String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesTheConfigAndCreatesTheTeams() throws IOException {
		assertTrue(run().contains(Main.Prefix + " §7Plugin §9§lenabled"));
		Object bundled = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		// Compares the parsed YAML rather than the text, so a different layout of the same values
		// still passes.
		assertEquals(bundled, new Yaml().load(read(config)));
		assertEquals("§4Owner §7", main.sb.getTeam("00000Owner").getPrefix());
		assertEquals("§7", main.sb.getTeam("00009Player").getPrefix());
	}

	@Test
	void versionCheckShutsTheServerDownWhenTheTextLacksTheVersion() throws IOException {
		main.lizenz = "RankSystem 0.9";
		String console = run("join Alice group.Admin");
		// Server.run checks running before it reads a line, so after a shutdown during enable even
		// the echo of the join line is missing.
		assertFalse(console.contains("join Alice"));
		// Once from onEnable, once from onDisable, since onEnable ran to its end.
		assertEquals(3, console.split("Please update the Plugin").length);
	}

	@Test
	void stopDisablesThePlugin() throws IOException {
		String console = run("stop");
		assertTrue(console.contains(Main.Prefix + " §7Plugin §c§ldisabled"));
		assertFalse(console.contains("Please update"));
	}

	@Test
	void joinPutsThePlayerInTheTeamOfItsRank() throws IOException {
		// Online players keep join order, which is what lets the iterator below pick out Bob,
		// Alice and Carl.
		String console = run("join Bob group.VIP", "join Alice group.Admin", "join Carl");
		Iterator<Player> online = Bukkit.getOnlinePlayers().iterator();
		Player bob = online.next(), alice = online.next(), carl = online.next();
		assertSame(main.sb.getTeam("00001Admin"), main.sb.getEntryTeam("Alice"));
		assertEquals("§cAdmin §7Alice", alice.getDisplayName());
		assertSame(main.sb, alice.getScoreboard());
		assertSame(main.sb, bob.getScoreboard());
		// A player in no rank group keeps its name and still gets the join line and the scoreboard.
		assertEquals("Carl", carl.getDisplayName());
		assertSame(main.sb, carl.getScoreboard());
		assertTrue(console.contains("\n§8[§a+§8] §7Carl\n"));
		assertTrue(console.contains("[Alice] §8§m------------------------------\n§8[§a+§8] §7Alice\n"));
		// Eleven pieces mean Alice was sent exactly ten messages.
		assertEquals(11, console.split("\\[Alice\\]").length);
	}

	@Test
	void quitShowsTheLeaveLine() throws IOException {
		assertTrue(run("join Alice group.Admin", "quit Alice").contains("quit Alice\n§8[§c-§8] §7Alice\n"));
	}

	@Test
	void chatLineHasTheRankFormat() throws IOException {
		assertTrue(run("join Alice group.Admin", "chat Alice hello").contains("\n§cAdmin §8| §7Alice§8: §fhello\n"));
	}

	@Test
	void rankHelpShowsTheCommands() throws IOException {
		assertTrue(run("rank help").contains("\n  §c§l/rank reload §f-> §7Reloads the Config\n"));
	}

	@Test
	void rankDevShowsTheAuthor() throws IOException {
		assertTrue(run("rank dev").contains("\n  §c§lSample§9§lAuthor\n"));
	}

	@Test
	void rankReloadReadsTheConfigFromDiskAgain() throws IOException {
		server.getPluginManager().enablePlugin(main);
		// ".*" stops at the line end, so only the Join value is replaced.
		Files.write(config, read(config).replaceFirst("Join: .*", "Join: '&eHi %player%'").getBytes(StandardCharsets.UTF_8));
		String console = feed("rank reload", "join Alice group.Admin");
		// The disabled line right after the notice and the new join text show that the plugin was
		// disabled and enabled again with the edited file.
		assertTrue(console.contains("rank reload\n" + Main.Prefix + " §7Config §9Reloaded\n" + Main.Prefix + " §7Plugin §c§ldisabled\n"));
		assertTrue(console.contains("\n§eHi Alice\n"));
	}

	@Test
	void rankMisuseIsRefused() throws IOException {
		// The console holds every permission, so its three lines are refused on their arguments: a
		// bare rank and rank help dev print usage, while rank foo prints nothing before the final
		// disabled line.
		String console = run("join Alice group.Admin", "chat Alice /rank help", "rank", "rank help dev", "rank foo");
		assertTrue(console.contains("[Alice] " + Main.Prefix + " §7No Permissions §f(§c§lRankSystem.*§f)"));
		assertTrue(console.contains("\nrank\n" + Main.Prefix + " §c§l/rank help\nrank help dev\n" + Main.Prefix + " §c§l/rank help\nrank foo\n"
				+ Main.Prefix + " §7Plugin §c§ldisabled\n"));
	}

	@Test
	void firstRankGroupWinsAndOthersKeepTheDefaultFormat() throws IOException {
		// Bob lists VIP first yet gets Owner; his permissions are a set, so the choice comes from
		// the config's rank order.
		String console = run("join Bob group.VIP group.Owner", "join Carl", "chat Bob 100% sure", "chat Carl 50% sure", "list");
		// The percent signs check that the message is passed to String.format as an argument and
		// not put into the format itself.
		assertTrue(console.contains("\n§4Owner §8| §7Bob§8: §f100% sure\n"));
		assertTrue(console.contains("\n<Carl> 50% sure\n"));
		// Carl has no team, so his sort key starts with an empty name and he is listed before Bob.
		assertTrue(console.contains("\nlist\nCarl\n§4Owner §7Bob\n"));
	}

	@Test
	void loadConfigKeepsValuesAndAddsMissingKeys() throws IOException {
		Files.createDirectories(config.getParent());
		Files.write(config, "Chat:\n  Join: '&eHi %player%'\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(run("join Alice group.Admin").contains("\n§eHi Alice\n"));
		Map<String, Map<Object, Object>> saved = new Yaml().load(read(config));
		assertEquals("&eHi %player%", saved.get("Chat").get("Join"));
		assertEquals("&8[&c-&8] &7%player%", saved.get("Chat").get("Leave"));
		// YAML reads the key 1 as an integer, hence get(1) rather than get("1").
		assertEquals("Owner", saved.get("Ranks").get(1));
	}

	@Test
	void checkLizenzReadsTheWholeText() throws IOException {
		StringBuilder text = new StringBuilder();
		// Builds 11,230 characters of space-separated words, ending in a space, to show nothing is
		// cut off, added or trimmed.
		for (int i = 0; i < 1234; i++) {
			text.append("line ").append(i).append(' ');
		}
		File file = new File(folder, "version.txt");
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		// A file URL lets the check run without a network.
		main.checkLizenz(file.toURI().toURL());
		assertEquals(text.toString(), main.lizenz);
	}
}
