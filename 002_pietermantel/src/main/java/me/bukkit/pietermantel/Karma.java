/*
 * Keeps a karma score for each player in the plugin config under "players.<lowercased name>", with
 * keys for "karma" and "cooldown". Players can give or take one karma from an online player,
 * limited by a per-sender cooldown. They can also look up a score, and holders of karma.ban can
 * ban the player with the lowest score. After each change the config is saved and reloaded, and
 * generateFile rewrites output.txt in the data folder as a ranking. That ranking is sorted by this
 * class's own compare, which reads scores from the current config.
 */
package me.bukkit.pietermantel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Implementing Comparator<String> lets generateFile pass the plugin itself to Arrays.sort, so the
 * order always reflects the live config scores.
 */
public class Karma extends JavaPlugin implements Listener, Comparator<String> {
	
	@Override
	public void onEnable(){
		// Registering the plugin as its own listener is what makes onPlayerJoin fire.
		getServer().getPluginManager().registerEvents(this, this);
		// saveDefaultConfig writes the bundled config.yml only when none exists.
		// copyDefaults(true) then saveConfig adds any missing default keys to an existing file.
		saveDefaultConfig();
		getConfig().options().copyDefaults(true);
		saveConfig();
		reloadConfig();
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		// Only a player with no karma entry gets one. Their cooldown is set to now, and since the
		// check is now < cooldown, they can act at once.
		if (!getConfig().isSet("players." + e.getPlayer().getName().toLowerCase() + ".karma")){
			getConfig().set("players." + e.getPlayer().getName().toLowerCase() + ".karma", 0);
			getConfig().set("players." + e.getPlayer().getName().toLowerCase() + ".cooldown", Instant.now().getEpochSecond());
		}
		saveConfig();
		reloadConfig();
		try {
			// The ranking file is rewritten on every join, even when nothing changed.
			generateFile();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		Player p;
		// Any other label falls through to the final return true and does nothing.
		if (label.equalsIgnoreCase("karma")){
			if (!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED + "You must be a player to perform this command.");
				// Returning false makes Bukkit show the command's usage text to the console
				// sender.
				return false;
			}
			if(args.length == 0){
				sender.sendMessage(ChatColor.GOLD + "Commands List: ");
				sender.sendMessage(ChatColor.RED + "/karma <player>:"+ ChatColor.GOLD + " displays karma of that player.");
				sender.sendMessage(ChatColor.RED + "/karma + <player>:"+ ChatColor.GOLD + " adds karma to that player.");
				sender.sendMessage(ChatColor.RED + "/karma - <player>:"+ ChatColor.GOLD + " removes karma from that player.");
				if (((Player) sender).hasPermission("karma.ban")){
					sender.sendMessage(ChatColor.RED + "/karma ban:"+ ChatColor.GOLD + " removes karma from that player.");
				}
				return true;
			}
			if (args[0].equals("+")){
				p = (Player) sender;
				if (args.length == 1){
					sender.sendMessage(ChatColor.RED + "Please put in a player name after the +."); // If no player name is specified.
					return true;
				} else {
					// Bukkit.getPlayer finds online players only. Keys are built from the matched
					// player's actual name, not from the typed argument.
					Player p2 = Bukkit.getPlayer(args[1]);
					if (p2 == null){
						sender.sendMessage(ChatColor.RED + "No players with this name are online."); // If the player specified is not online.
						return true;
					}
					// The cooldown belongs to the sender, not the target, so one wait covers both
					// + and -.
					Long cooldown = getConfig().getLong("players." + p.getName().toLowerCase() + ".cooldown");
					Long now = Instant.now().getEpochSecond();
					// Example: with "cooldown" set to 60, giving karma at second 1000 stores 1060;
					// a try at second 1030 is refused with 30 seconds left.
					if (now < cooldown){
						sender.sendMessage(ChatColor.RED + "You are not yet allowed to perform this command again. You have to wait " + ChatColor.GOLD + (cooldown - now) + ChatColor.RED + " more seconds.");
						return true;
					}
					int newKarma = getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma") + 1;
					getConfig().set("players." + p2.getName().toLowerCase() + ".karma", newKarma); // Performs the add.
					// getInt gives 0 when "cooldown" is unset, which leaves no wait between uses.
					getConfig().set("players." + p.getName().toLowerCase() + ".cooldown", Instant.now().getEpochSecond() + getConfig().getInt("cooldown")); // Sets the new cooldown.
					saveConfig();
					reloadConfig();
					sender.sendMessage(ChatColor.GREEN + "Successfully given " + ChatColor.AQUA + p2.getDisplayName() + ChatColor.GREEN + " one karma.");
					try {
						generateFile();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
					p2.sendMessage(ChatColor.AQUA + p.getDisplayName() + ChatColor.GREEN + " added one karma to you."); // Sends a message to the other player.
				}
				return true;
			} else if (args[0].equals("-")){
				p = (Player) sender;
				if (args.length == 1){
					sender.sendMessage(ChatColor.RED + "Please put in a player name after the -."); // If no player name is specified.
					return true;
				} else {
					Player p2 = Bukkit.getPlayer(args[1]);
					if (p2 == null){
						sender.sendMessage(ChatColor.RED + "No players with this name are online."); // If the player specified is not online.
						return true;
					}
					Long cooldown = getConfig().getLong("players." + p.getName().toLowerCase() + ".cooldown");
					Long now = Instant.now().getEpochSecond();
					if (now < cooldown){
						sender.sendMessage(ChatColor.RED + "You are not yet allowed to perform this command again. You have to wait " + ChatColor.GOLD + (cooldown - now) + ChatColor.RED + " more seconds.");
						return true;
					}
					// Scores have no lower bound, so karma can go negative.
					int newKarma = getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma") - 1;
					getConfig().set("players." + p2.getName().toLowerCase() + ".karma", newKarma); // Removes the karma;
					getConfig().set("players." + p.getName().toLowerCase() + ".cooldown", Instant.now().getEpochSecond() + getConfig().getInt("cooldown")); // Sets the new cooldown.
					saveConfig();
					reloadConfig();
					sender.sendMessage(ChatColor.GREEN + "Successfully removed one karma from " + ChatColor.AQUA + p2.getDisplayName() + ChatColor.GREEN + ".");
					try {
						generateFile();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
					p2.sendMessage(ChatColor.GOLD + p.getDisplayName() + ChatColor.RED + " removed one karma from you."); // Sends a message to the other player.
				}
				return true;
			} else if (args[0].equals("ban")){
				p = (Player) sender;
				if (!p.hasPermission("karma.ban")){
					sender.sendMessage(ChatColor.RED + "You are not allowed to perform this command."); // If you don't have permission.
					return true;
				}
				String lowest = "";
				if (getConfig().getBoolean("ban-online-players")){ // If you have the config setting to only ban players that are online.
					int lowestAmount = Integer.MAX_VALUE;
					for (Player p2 : Bukkit.getOnlinePlayers()){
						// Because the test is <=, a tie goes to the player that comes later in
						// iteration order.
						if (getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma") <= lowestAmount){
							lowest = p2.getName();
							lowestAmount = getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma");
						}
					}
				} else {
					// This path considers every stored player, including those offline, and uses
					// the stored lowercased keys as names.
					Set<String> playerSet = getConfig().getConfigurationSection("players").getKeys(false);
					String[] players = playerSet.toArray(new String[playerSet.size()]); // Else it will take all the players in the karma files.
					int lowestAmount = Integer.MAX_VALUE;
					for (String s : players){
						if (getConfig().getInt("players." + s.toLowerCase() + ".karma") <= lowestAmount){
							lowest = s;
							lowestAmount = getConfig().getInt("players." + s.toLowerCase() + ".karma");
						}
					}
				}
				// A null expiry makes the name ban permanent. The banning player's display name is
				// recorded as its source.
				Bukkit.getBanList(org.bukkit.BanList.Type.NAME).addBan(lowest, ChatColor.WHITE + "lowest karma", null, p.getDisplayName()); // Bans the player.
				if (Bukkit.getPlayerExact(lowest) != null){ // If the player is online, it will kick the player.
					// The player is kicked as well, because a ban alone does not remove someone
					// who is already online.
					Bukkit.getPlayerExact(lowest).kickPlayer(ChatColor.WHITE + "lowest karma");
				}
				// Setting the whole player section to null deletes both karma and cooldown. The
				// name then leaves the ranking and the candidates for later bans.
				getConfig().set("players." + lowest.toLowerCase(), null); // Removes the player from the karma files.
				saveConfig();
				reloadConfig();
				sender.sendMessage(ChatColor.GREEN + "Successfully banned " + ChatColor.AQUA + lowest + ChatColor.GREEN +".");
				return true;
			} else { // If you put in something else, it will be a name.
				// Any other first argument is treated as a player name for a lookup that doesn't
				// change anything.
				p = Bukkit.getPlayer(args[0]);
				if (p == null){
					sender.sendMessage(ChatColor.RED + "No players with this name are online."); // If that player is not online.
					return true;
				} else {
					// getInt yields 0 for a player with no entry.
					int karma = getConfig().getInt("players." + p.getName().toLowerCase() + ".karma"); 
					sender.sendMessage(ChatColor.GREEN + "Player " + ChatColor.AQUA + p.getName() + ChatColor.GREEN +" has " + ChatColor.AQUA + karma + ChatColor.GREEN + " karma.");
				}
				return true;
			}
		}
		
		return true;
	}
	
	public void generateFile() throws IOException{
		// FileWriter without append replaces output.txt on each call, so it only ever holds the
		// latest ranking.
		BufferedWriter writer = new BufferedWriter(new FileWriter(getDataFolder() + File.separator + "output.txt"));
		Set<String> playerSet = getConfig().getConfigurationSection("players").getKeys(false); // Gets all the players in the karma files.
		String[] players = playerSet.toArray(new String[playerSet.size()]);
		// The sort follows compare below, so the highest karma is written first.
		Arrays.sort(players, this); // Sort it from high to low with these settings.
		for (String s : players){
			writer.write(s + ": " + getConfig().getInt("players." + s.toLowerCase() + ".karma")); // Writes the player in the file.
			writer.newLine();
		}
		writer.close();
	}

	@Override
	public int compare(String a, String b) {
		// Subtracting a's score from b's gives descending order. Example: a=5 and b=2 gives -3, so
		// a sorts before b.
		return getConfig().getInt("players." + b.toLowerCase() + ".karma") - getConfig().getInt("players." + a.toLowerCase() + ".karma"); // High to low karma.
	}
	
}
