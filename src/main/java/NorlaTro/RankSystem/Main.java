/*
 * Gives each player a rank taken from the first of ten configured PermissionsEx groups they belong
 * to, and shows that rank both as a tab-list team prefix and in the chat line. onEnable has to run
 * first: it merges config defaults, builds one shared scoreboard with ten teams whose prefixes
 * come from Format.N.Tab, and compares a fetched text with the plugin version. On join, setPrefix
 * puts the player in a team and hands the scoreboard to everyone, then configured messages are
 * sent. The chat handler builds each line's format from Format.N.Chat, and /rank offers help,
 * author info and a server reload to holders of RankSystem.*.
 */
package NorlaTro.RankSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin implements Listener {
	
		/**
		 * Already holds § colour codes, so it is sent without any & translation; it starts every
		 * console and command message.
		 */
		public static String Prefix = "§c§lRank§9§lSystem §f»";
		/**
		 * Holds the whole text read by checkLizenz; onEnable tests it against Lizenz right after
		 * the fetch.
		 */
		public String lizenz;
	    /**
	     * Set at construction from the plugin description version and used as a plain substring
	     * test, so version 1.4 passes whenever the fetched text contains 1.4 anywhere.
	     */
	    String Lizenz = this.getDescription().getVersion();
	    public String mainLizen = Lizenz;
	    /**
	     * Stays false unless the end of onEnable sets it; onDisable reads it to decide whether to
	     * repeat the update notice.
	     */
	    public boolean onoff = false;
	    
	    /**
	     * The one scoreboard created in onEnable; setPrefix adds players to its teams and assigns
	     * it to every online player.
	     */
	    Scoreboard sb;

	  public void onEnable() {
		// Runs before the Format keys are read so that keys missing from the file fall back to the
		// bundled defaults.
		loadConfig();
	    Bukkit.getConsoleSender().sendMessage(Prefix + " §7Plugin §9§lenabled");
	    Bukkit.getServer().getPluginManager().registerEvents(this, this);
	    
	    // Format.N.Tab pairs with Ranks.N by index, so index 1 feeds the first team and index 10
	    // the last.
	    String owner = this.getConfig().getString("Format.1.Tab");
	    String admin = this.getConfig().getString("Format.2.Tab");
	    String moderator = this.getConfig().getString("Format.3.Tab");
	    String supporter = this.getConfig().getString("Format.4.Tab");
	    String developer = this.getConfig().getString("Format.5.Tab");
	    String builder = this.getConfig().getString("Format.6.Tab");
	    String youtuber = this.getConfig().getString("Format.7.Tab");
	    String vipplus = this.getConfig().getString("Format.8.Tab");
	    String vip = this.getConfig().getString("Format.9.Tab");
	    String player = this.getConfig().getString("Format.10.Tab");    
	    
	    // The zero-padded numbers make the team names sort in rank order, 00000Owner before
	    // 00009Player, and the client orders the tab list by team name.
	    sb = Bukkit.getScoreboardManager().getNewScoreboard();
	    sb.registerNewTeam("00000Owner");
	    sb.registerNewTeam("00001Admin");
	    sb.registerNewTeam("00002Moderator");
	    sb.registerNewTeam("00003Supporter");
	    sb.registerNewTeam("00004Developer");
	    sb.registerNewTeam("00005Builder");
	    sb.registerNewTeam("00006YouTuber");
	    sb.registerNewTeam("00007VIPplus");
	    sb.registerNewTeam("00008VIP");
	    sb.registerNewTeam("00009Player");
	    
	    // Turns & codes into § codes, so a configured "&c[Owner] " shows as a red prefix in the
	    // tab list.
	    sb.getTeam("00000Owner").setPrefix(ChatColor.translateAlternateColorCodes('&', owner));
	    sb.getTeam("00001Admin").setPrefix(ChatColor.translateAlternateColorCodes('&', admin));
	    sb.getTeam("00002Moderator").setPrefix(ChatColor.translateAlternateColorCodes('&', moderator));
	    sb.getTeam("00003Supporter").setPrefix(ChatColor.translateAlternateColorCodes('&', supporter));
	    sb.getTeam("00004Developer").setPrefix(ChatColor.translateAlternateColorCodes('&', developer));
	    sb.getTeam("00005Builder").setPrefix(ChatColor.translateAlternateColorCodes('&', builder));
	    sb.getTeam("00006YouTuber").setPrefix(ChatColor.translateAlternateColorCodes('&', youtuber));
	    sb.getTeam("00007VIPplus").setPrefix(ChatColor.translateAlternateColorCodes('&', vipplus));
	    sb.getTeam("00008VIP").setPrefix(ChatColor.translateAlternateColorCodes('&', vip));
	    sb.getTeam("00009Player").setPrefix(ChatColor.translateAlternateColorCodes('&', player));
		// Both exceptions are caught and dropped, so control always reaches the version comparison
		// with whatever lizenz holds.
		try
		{
			URL LizenzURL = null;
			// checkLizenz stores the full response body of this fixed address in lizenz.
			LizenzURL = new URL("https://pastebin.com/raw/13GGaKe1");
			checkLizenz(LizenzURL);
		} catch (MalformedURLException ex) {}catch (IOException ex) {}
		// The server is shut down unless the fetched text contains this plugin's version
		if ((this.lizenz.contains(Lizenz))) {
			Bukkit.getConsoleSender().sendMessage(Prefix + " §7Plugin is on the newest Version");
	      } else {
	    	Bukkit.getConsoleSender().sendMessage(Prefix + " §7Please update the Plugin§f: §c§lhttps://www.spigotmc.org/resources/ranksystem.36823/");
	    	Bukkit.shutdown();
	      }
		// Reached only when onEnable runs to its end; onDisable then repeats the update notice.
		onoff = !this.lizenz.contains(Lizenz);
	  }

	  
	  /**
	   * Prints the disable notice and, when onoff is set, the update notice again, so it shows up
	   * last in the console.
	   */
	  public void onDisable()
	  {
		  Bukkit.getConsoleSender().sendMessage(Prefix + " §7Plugin §c§ldisabled");
		  
		  if (onoff) {
			  Bukkit.getConsoleSender().sendMessage(Prefix + " §7Please update the Plugin§f: §c§lhttps://www.spigotmc.org/resources/ranksystem.36823/");
				}
	  }

	  
	  @EventHandler
	  public void onJoin(PlayerJoinEvent e) {
	    // Runs before the messages so the player is already in a team and holds the scoreboard
	    // when they appear.
	    setPrefix(e.getPlayer());
	    Player p = e.getPlayer();
	    String msg = getConfig().getString("Chat.Join");
	    // Only the account name is substituted, so "&e%player% joined" becomes "&eSteve joined"
	    // before the colour translation.
	    msg = msg.replace("%player%", p.getName());
	    e.setJoinMessage(ChatColor.translateAlternateColorCodes('&', msg));
	    
	    // JoinMSG.1 to JoinMSG.10 are sent privately to the joining player in index order, each
	    // translated on its own.
	    String jmsg1 = getConfig().getString("JoinMSG.1");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg1));
	    String jmsg2 = getConfig().getString("JoinMSG.2");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg2));
	    String jmsg3 = getConfig().getString("JoinMSG.3");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg3));
	    String jmsg4 = getConfig().getString("JoinMSG.4");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg4));
	    String jmsg5 = getConfig().getString("JoinMSG.5");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg5));
	    String jmsg6 = getConfig().getString("JoinMSG.6");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg6));
	    String jmsg7 = getConfig().getString("JoinMSG.7");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg7));
	    String jmsg8 = getConfig().getString("JoinMSG.8");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg8));
	    String jmsg9 = getConfig().getString("JoinMSG.9");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg9));
	    String jmsg10 = getConfig().getString("JoinMSG.10");
	    p.sendMessage(ChatColor.translateAlternateColorCodes('&', jmsg10));
	  }
	  
	  
	  @EventHandler
	  public void onQuit(PlayerQuitEvent e) {
	    Player p = e.getPlayer();
	    // Uses the same %player% placeholder and & translation as Chat.Join.
	    String msg = this.getConfig().getString("Chat.Leave");
	    msg = msg.replace("%player%", p.getName());
	    e.setQuitMessage(ChatColor.translateAlternateColorCodes('&', msg));
	  }

	  
	  /**
	   * The first matching group wins, in the order Ranks.1 to Ranks.10, so a player in several
	   * groups gets the highest rank. A player in none of the ten groups joins no team and keeps
	   * its display name.
	   */
	  private void setPrefix(Player p) {
	    // Left empty when no group matches; the isEmpty test below then skips the team and
	    // display-name steps.
	    String team = "";
	    
	    String owner = getConfig().getString("Ranks.1");
	    String admin = getConfig().getString("Ranks.2");
	    String moderator = getConfig().getString("Ranks.3");
	    String supporter = getConfig().getString("Ranks.4");
	    String developer = getConfig().getString("Ranks.5");
	    String builder = getConfig().getString("Ranks.6");
	    String youtuber = getConfig().getString("Ranks.7");
	    String vipplus = getConfig().getString("Ranks.8");
	    String vip = getConfig().getString("Ranks.9");
	    String player = getConfig().getString("Ranks.10");
	    
	    // Each branch asks PermissionsEx for the user again and checks one configured group name,
	    // stopping at the first match.
	    if (PermissionsEx.getUser(p).inGroup(owner)) {
	      team = "00000Owner";
	    } else if(PermissionsEx.getUser(p).inGroup(admin)) {
	      team = "00001Admin";
	    } else if(PermissionsEx.getUser(p).inGroup(moderator)) {
	      team = "00002Moderator";
	    } else if(PermissionsEx.getUser(p).inGroup(supporter)) {
	      team = "00003Supporter";
	    } else if(PermissionsEx.getUser(p).inGroup(developer)) {
	      team = "00004Developer";
	    } else if(PermissionsEx.getUser(p).inGroup(builder)) {
	      team = "00005Builder";
	    } else if(PermissionsEx.getUser(p).inGroup(youtuber)) {
	      team = "00006YouTuber";
	    } else if(PermissionsEx.getUser(p).inGroup(vipplus)) {
	      team = "00007VIPplus";
	    } else if(PermissionsEx.getUser(p).inGroup(vip)) {
	      team = "00008VIP";
	    } else if(PermissionsEx.getUser(p).inGroup(player)) {
	      team = "00009Player";
	    }
	    if (!team.isEmpty()) {
	      // The display name is the team prefix followed by the name, so prefix "§4Owner " and
	      // player Steve give "§4Owner Steve".
	      sb.getTeam(team).addPlayer(p);
	      p.setDisplayName(sb.getTeam(team).getPrefix() + p.getName());
	    }
	    // Every join reassigns the shared scoreboard to all online players, the new one included,
	    // so everyone sees the same team prefixes.
	    for(Player all : Bukkit.getOnlinePlayers()) {
	      all.setScoreboard(sb);
	    }
	  }
	  
	  /**
	   * Returns true for "rank" whatever its arguments, and false for any other command, so Bukkit
	   * shows its usage text only in that case.
	   */
	  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	    if (command.getName().equalsIgnoreCase("rank")) {
	    	// RankSystem.* is checked as a single literal permission node.
	    	if (sender.hasPermission("RankSystem.*")) {
		    	// Zero or several arguments get the help hint; a single word that matches none of
		    	// the three options sends nothing.
		    	if (args.length == 1) {
		    		if (args[0].equalsIgnoreCase("reload")) {
		    			sender.sendMessage(Prefix + " §7Config §9Reloaded");
		    			// Reloads every plugin on the server, which runs onDisable and onEnable
		    			// again, including the version fetch and a fresh scoreboard.
		    			Bukkit.reload();
		    		}
		    		if (args[0].equalsIgnoreCase("help")) {
				        sender.sendMessage("§f§m------------------------------");
				        sender.sendMessage(" ");
				        sender.sendMessage("  §c§l/rank help §f-> §7To see the Help");
				        sender.sendMessage("  §c§l/rank dev §f-> §7To see the Dev");
				        sender.sendMessage("  §c§l/rank reload §f-> §7Reloads the Config");
				        sender.sendMessage(" ");
				        sender.sendMessage("§f§m------------------------------");
			    	}
		    		// Prints fixed author and channel lines; none of this text comes from the
		    		// config.
		    		if (args[0].equalsIgnoreCase("dev")) {
				        sender.sendMessage("§f§m------------------------------");	
				        sender.sendMessage(" ");
				        sender.sendMessage("  §c§lSample§9§lAuthor");
				        sender.sendMessage(" ");
				        sender.sendMessage("  §c§lYouTube");
				        sender.sendMessage("  §7https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
				        sender.sendMessage("  §c§lWebsite");
				        sender.sendMessage("  §7http://www.author-site.example/");
				        sender.sendMessage(" ");
				        sender.sendMessage("§f§m------------------------------");
			    	}
		    	} else {
		    		sender.sendMessage(Prefix + " §c§l/rank help");
		    	}
	    	} else {
	    		sender.sendMessage(Prefix + " §7No Permissions §f(§c§lRankSystem.*§f)");
	    	}
	    return true;
	    }
	    return false;
	  }
	
	  @EventHandler
	  public void onChat(AsyncPlayerChatEvent e) {
	    // Handles each message by picking the format of the first matching group, in the same
	    // Ranks.1 to Ranks.10 order as setPrefix.
	    Player p = e.getPlayer();
	    
	    String owner = getConfig().getString("Ranks.1");
	    String admin = getConfig().getString("Ranks.2");
	    String moderator = getConfig().getString("Ranks.3");
	    String supporter = getConfig().getString("Ranks.4");
	    String developer = getConfig().getString("Ranks.5");
	    String builder = getConfig().getString("Ranks.6");
	    String youtuber = getConfig().getString("Ranks.7");
	    String vipplus = getConfig().getString("Ranks.8");
	    String vip = getConfig().getString("Ranks.9");
	    String player = getConfig().getString("Ranks.10");
	    
	    String ownerf = getConfig().getString("Format.1.Chat");
	    String adminf = getConfig().getString("Format.2.Chat");
	    String moderatorf = getConfig().getString("Format.3.Chat");
	    String supporterf = getConfig().getString("Format.4.Chat");
	    String developerf = getConfig().getString("Format.5.Chat");
	    String builderf = getConfig().getString("Format.6.Chat");
	    String youtuberf = getConfig().getString("Format.7.Chat");
	    String vipplusf = getConfig().getString("Format.8.Chat");
	    String vipf = getConfig().getString("Format.9.Chat");
	    String playerf = getConfig().getString("Format.10.Chat");
	    
	    // Placed between the player name and the message, so a value like "&7: " separates the
	    // two.
	    String character = getConfig().getString("Chat.Character");
	    // The message becomes part of a format string, so '%' has to be escaped
	    String message = e.getMessage().replace("%", "%%");
	    
	    // With Format.1.Chat "&4Owner ", player Steve, Chat.Character "&7: " and message "100%",
	    // the format is "§4Owner Steve§7: 100%%", which shows as "100%". Name and message are
	    // written into the format itself, and a player in none of the groups keeps the default
	    // format.
	    if (PermissionsEx.getUser(p).inGroup(owner)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', ownerf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(admin)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', adminf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(moderator)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', moderatorf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(supporter)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', supporterf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(developer)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', developerf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(builder)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', builderf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(youtuber)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', youtuberf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(vipplus)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', vipplusf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(vip)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', vipf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    } else if(PermissionsEx.getUser(p).inGroup(player)) {
	    	e.setFormat(ChatColor.translateAlternateColorCodes('&', playerf) + p.getName() + ChatColor.translateAlternateColorCodes('&', character) + message);
	    }
	  }
	  
	  public void loadConfig()
	  {
	  	// copyDefaults merges the bundled default values into the loaded config, and saveConfig
	  	// writes the result back, so missing keys get added to the file on disk.
	  	getConfig().options().copyDefaults(true);
	  	saveConfig();
	  }
	  
		/**
		 * Reads the whole response as UTF-8 and only then assigns lizenz, so a failed open or read
		 * throws IOException and leaves lizenz unchanged.
		 */
		public void checkLizenz(URL url) throws IOException
		{
			BufferedReader reader = null;
			// The 128000 figure is only the builder's starting capacity; the builder grows past it
			// when the text is longer.
			StringBuilder content = new StringBuilder(128000);
			try {
				reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
				char[] data = new char[5000];
				int count;
				// read returns -1 at end of stream and may fill fewer than 5000 chars, so only the
				// first count chars of the buffer are appended.
				while ((count = reader.read(data)) != -1) {
					content.append(data, 0, count);
				}
			}
			finally
			{
				// Runs on success and on failure alike; closeQuietly ignores a null reader, which
				// is the case when openStream itself threw.
				IOUtils.closeQuietly(reader);
			}
			this.lizenz = content.toString();
		}
	  
}
