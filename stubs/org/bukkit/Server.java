// Stand-in for the Bukkit game server: loads and enables the plugin that plugin.yml names, then takes console
// lines (join, chat, quit, list, stop, or a command; see the README), printing each as it comes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private JavaPlugin plugin;
	private boolean running = true;

	/** The server whose folder holds plugins/; Bukkit hands its calls to the newest one. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Server server = new Server(new File("."));
		server.getPluginManager().enablePlugin(server.load());
		server.run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
	}

	/** Creates the plugin's main class; the plugin is not enabled yet. */
	public JavaPlugin load() {
		String main = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml")).getMain();
		try {
			return plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Takes console lines until stop, the end of input or a shutdown, then disables the plugin. */
	public void run(BufferedReader input) throws IOException {
		for (String line; running && (line = input.readLine()) != null;) {
			dispatch(line);
		}
		pluginManager.disablePlugin(plugin);
	}

	private void dispatch(String line) {
		System.out.println(line);
		String[] words = line.trim().split(" +");
		Player player = players.get(words.length > 1 ? words[1] : "");
		if (words[0].equals("join")) {
			player = new Player(words[1], Arrays.copyOfRange(words, 2, words.length));
			players.put(player.getName(), player);
			System.out.println(pluginManager.callEvent(new PlayerJoinEvent(player, "§e" + player.getName() + " joined the game")).getJoinMessage());
		} else if (words[0].equals("quit")) {
			System.out.println(pluginManager.callEvent(new PlayerQuitEvent(player, "§e" + player.getName() + " left the game")).getQuitMessage());
			players.remove(player.getName());
		} else if (words[0].equals("chat")) {
			String text = line.trim().split(" +", 3)[2];
			if (text.startsWith("/")) {
				command(player, text.substring(1));
			} else {
				AsyncPlayerChatEvent chat = pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
				System.out.println(String.format(chat.getFormat(), player.getDisplayName(), chat.getMessage()));
			}
		} else if (words[0].equals("list")) {
			// The tab list: sorted by team name, each player shown as its team's prefix and its name.
			Map<String, String> tab = new TreeMap<String, String>();
			for (Player online : players.values()) {
				Team team = online.getScoreboard().getEntryTeam(online.getName());
				tab.put((team == null ? "" : team.getName()) + "\n" + online.getName(), (team == null ? "" : team.getPrefix()) + online.getName());
			}
			for (String entry : tab.values()) {
				System.out.println(entry);
			}
		} else if (words[0].equals("stop")) {
			shutdown();
		} else {
			command(console, line.trim());
		}
	}

	/** An exception thrown by the plugin's onCommand is printed and the server goes on. */
	private void command(CommandSender sender, String text) {
		String[] words = text.split(" +");
		if (!plugin.getDescription().getCommands().containsKey(words[0])) {
			System.out.println("Unknown command");
			return;
		}
		try {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			System.out.println("Unhandled exception executing command '" + text + "'");
			e.printStackTrace(System.out);
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public File getWorldContainer() {
		return folder;
	}

	/** The server stops after the current step. */
	public void shutdown() {
		running = false;
	}

	/** The plugin is disabled and a new instance of it enabled, which reads its config from disk again. */
	public void reload() {
		pluginManager.disablePlugin(plugin);
		pluginManager.enablePlugin(load());
	}
}
