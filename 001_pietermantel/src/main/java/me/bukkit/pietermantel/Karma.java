/*
 * Keeps a karma score for each player in the plugin's config and lets players raise or lower each
 * other's score through the karma command. Join events and karma changes save the config and then
 * rewrite output.txt, a ranking sorted by the class's own compare method. Every score and cooldown
 * is read and written under "players.<lowercased name>", so the join handler, the command, the
 * ranking file and compare must all build the key the same way. An admin subcommand bans the
 * player with the lowest score and deletes their entry.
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

import net.md_5.bungee.api.ChatColor;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Karma extends JavaPlugin implements Listener, Comparator<String> {

  @Override
  public void onEnable() {
    // Registers this object as its own listener, so onPlayerJoin receives join events.
    getServer().getPluginManager().registerEvents(this, this);
    // saveDefaultConfig writes the bundled config.yml only when none exists yet. copyDefaults then
    // merges any missing default keys, such as cooldown or ban-online-players, into an older file
    // before it is saved.
    this.saveDefaultConfig();
    this.getConfig().options().copyDefaults(true);
    this.saveConfig();
    this.reloadConfig();
  }

  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent e) {
    // Player entries are stored under the lowercased name, so every lookup must lowercase the name
    // the same way. A new player starts at karma 0 with the cooldown at the current second; a
    // stored entry is kept.
    if(!getConfig().isSet("players." + e.getPlayer().getName().toLowerCase() + ".karma")) {
      getConfig().set("players." + e.getPlayer().getName().toLowerCase() + ".karma", 0);
      getConfig().set("players." + e.getPlayer().getName().toLowerCase() + ".cooldown", Instant.now().getEpochSecond());
    }
    // The config is written to disk before generateFile reads the player section, so a new player
    // shows up in the ranking at once.
    this.saveConfig();
    this.reloadConfig();
    try {
      this.generateFile();
    } catch(IOException exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
    // Any other label falls through to the final return true, which also stops Bukkit from
    // printing the command's usage text.
    if(label.equalsIgnoreCase("karma")) {
      final Player p;
      if(!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.RED + "You must be a player to perform this command.");
        return true;
      }
      if(args.length == 0) {
        sender.sendMessage(ChatColor.GOLD + "Commands List: ");
        sender.sendMessage(ChatColor.RED + "/karma <player>:" + ChatColor.GOLD + " displays karma of that player.");
        sender.sendMessage(ChatColor.RED + "/karma + <player>:" + ChatColor.GOLD + " adds karma to that player.");
        sender.sendMessage(ChatColor.RED + "/karma - <player>:" + ChatColor.GOLD + " removes karma from that player.");
        // Only senders with karma.ban see the ban entry of the help list.
        if(!((Player)sender).hasPermission("karma.ban")) {
          return true;
        }
        sender.sendMessage(ChatColor.RED + "/karma ban:" + ChatColor.GOLD + " removes karma from that player.");
        return true;
      }
      if(args[0].equals("+")) {
        p = (Player)sender;
        if(args.length == 1) {
          sender.sendMessage(ChatColor.RED + "Please put in a player name after the +.");
          return true;
        }
        // This check compares the player that the name finds, since Bukkit.getPlayer can also
        // match a name in a different case or a prefix of a name.
        if(p.equals(Bukkit.getPlayer(args[1]))) {
          sender.sendMessage(ChatColor.RED + "You cannot give yourself karma.");
          return true;
        }
        final Player p2 = Bukkit.getPlayer(args[1]);
        if(p2 == null) {
          sender.sendMessage(ChatColor.RED + "No players with this name are online.");
          return true;
        }
        // getLong returns 0 when the path is missing, so a sender with no stored entry never has
        // to wait.
        Long cooldown = getConfig().getLong("players." + p.getName().toLowerCase() + ".cooldown");
        Long now = Instant.now().getEpochSecond();
        // Example with a configured cooldown of 60: a vote at second 1000 stores 1060, so a retry
        // at second 1030 is refused with 30 seconds left.
        if(now < cooldown) {
            sender.sendMessage(ChatColor.RED + "You are not yet allowed to perform this command again. You have to wait "
                                               + ChatColor.GOLD + (cooldown - now) + ChatColor.RED
                                               + " more seconds.");
          return true;
        }
        // A target with no stored entry is read as 0, so the first vote it receives sets it to 1.
        int newKarma = getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma") + 1;
        getConfig().set("players." + p2.getName().toLowerCase() + ".karma", newKarma);
        // Only the sender's cooldown is reset, so each player can vote once per cooldown period,
        // whichever target they pick.
        getConfig().set("players." + p.getName().toLowerCase() + ".cooldown", Instant.now().getEpochSecond() + getConfig().getInt("cooldown"));
        this.saveConfig();
        this.reloadConfig();
        sender.sendMessage(ChatColor.GREEN + "Successfully given " + ChatColor.AQUA + p2.getDisplayName()
                                             + ChatColor.GREEN + " one karma.");
        try {
          this.generateFile();
        } catch(IOException exception) {
          exception.printStackTrace();
        }
        // The target is told only after the file is rewritten; an IOException from the rewrite is
        // printed and does not stop this message.
        p2.sendMessage(ChatColor.AQUA + p.getDisplayName() + ChatColor.GREEN + " added one karma to you.");
        return true;
      } else if(args[0].equals("-")) {
        p = (Player)sender;
        if(args.length == 1) {
          sender.sendMessage(ChatColor.RED + "Please put in a player name after the -.");
          return true;
        }
        if(p.equals(Bukkit.getPlayer(args[1]))) {
          sender.sendMessage(ChatColor.RED + "You cannot give yourself karma.");
          return true;
        }
        final Player p2 = Bukkit.getPlayer(args[1]);
        if(p2 == null) {
          sender.sendMessage(ChatColor.RED + "No players with this name are online.");
          return true;
        }
        Long cooldown = getConfig().getLong("players." + p.getName().toLowerCase() + ".cooldown");
        Long now = Instant.now().getEpochSecond();
        if(now < cooldown) {
          sender.sendMessage(ChatColor.RED + "You are not yet allowed to perform this command again. You have to wait "
                                             + ChatColor.GOLD + (cooldown - now) + ChatColor.RED
                                             + " more seconds.");
          return true;
        }
        // Follows the same steps as the plus branch but subtracts one, so karma can drop below
        // zero.
        int newKarma = getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma") - 1;
        getConfig().set("players." + p2.getName().toLowerCase() + ".karma", newKarma);
        getConfig().set("players." + p.getName().toLowerCase() + ".cooldown", Instant.now().getEpochSecond() + getConfig().getInt("cooldown"));
        this.saveConfig();
        this.reloadConfig();
        sender.sendMessage(ChatColor.GREEN + "Successfully removed one karma from " + ChatColor.AQUA
                                             + p2.getDisplayName() + ChatColor.GREEN + ".");
        try {
          this.generateFile();
        } catch(IOException exception) {
          exception.printStackTrace();
        }
        p2.sendMessage(ChatColor.GOLD + p.getDisplayName() + ChatColor.RED + " removed one karma from you.");
        return true;
      } else if(args[0].equals("ban")) {
        p = (Player)sender;
        if(!p.hasPermission("karma.ban")) {
          sender.sendMessage(ChatColor.RED + "You are not allowed to perform this command.");
          return true;
        }
        String lowest = "";
        // Picks the candidates: only players now online when ban-online-players is true, otherwise
        // every stored entry, including players who are offline.
        if(this.getConfig().getBoolean("ban-online-players")) {
          int lowestAmount = Integer.MAX_VALUE;
          for(Player p2 : Bukkit.getOnlinePlayers()) {
            // The comparison uses <=, so when scores tie, the last candidate in iteration order is
            // chosen.
            if(this.getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma") <= lowestAmount) {
              lowest = p2.getName();
              lowestAmount = this.getConfig().getInt("players." + p2.getName().toLowerCase() + ".karma");
            }
          }
        } else {
          // These keys are the lowercased names, so in this branch lowest holds a lowercased name.
          Set<String> playerSet = getConfig().getConfigurationSection("players").getKeys(false);
          String[] players = playerSet.toArray(new String[playerSet.size()]);
          int lowestAmount = Integer.MAX_VALUE;
          for(String s : players) {
            if(this.getConfig().getInt("players." + s.toLowerCase() + ".karma") <= lowestAmount) {
              lowest = s;
              lowestAmount = this.getConfig().getInt("players." + s.toLowerCase() + ".karma");
            }
          }
        }
        // A null expiry makes the name ban permanent, and the sender's display name is recorded as
        // its source.
        Bukkit.getBanList(BanList.Type.NAME).addBan(lowest, ChatColor.WHITE + "lowest karma", null, p.getDisplayName());
        if(Bukkit.getPlayerExact(lowest) != null) {
          // A ban by itself does not remove a player who is online, so a matching player is also
          // kicked.
          Bukkit.getPlayerExact(lowest).kickPlayer(ChatColor.WHITE + "lowest karma");
        }
        // Deleting the entry drops the banned player from later ban rounds and from the ranking.
        // The ranking file itself is rewritten only on the next join or vote.
        this.getConfig().set("players." + lowest.toLowerCase(), null);
        this.saveConfig();
        this.reloadConfig();
        sender.sendMessage(ChatColor.GREEN + "Successfully banned " + ChatColor.AQUA + lowest + ChatColor.GREEN + ".");
      } else {
        // Any first argument other than +, - or ban is treated as a name to look up, which shows
        // that online player's stored karma.
        p = Bukkit.getPlayer(args[0]);
        if(p == null) {
          sender.sendMessage(ChatColor.RED + "No players with this name are online.");
          return true;
        }
        int karma = getConfig().getInt("players." + p.getName().toLowerCase() + ".karma");
        sender.sendMessage(ChatColor.GREEN + "Player " + ChatColor.AQUA + p.getName() + ChatColor.GREEN + " has "
                                             + ChatColor.AQUA + karma + ChatColor.GREEN + " karma.");
        return true;
      }
    }
    return true;
  }

  public void generateFile() throws IOException {
    // FileWriter opens the file without append, so each call replaces output.txt with a fresh
    // snapshot of the config.
    BufferedWriter writer = new BufferedWriter(new FileWriter(this.getDataFolder() + File.separator + "output.txt"));
    Set<String> playerSet = getConfig().getConfigurationSection("players").getKeys(false);
    String[] players = playerSet.toArray(new String[playerSet.size()]);
    // Passing this as the comparator sorts by stored karma through compare. Example: entries with
    // scores 5, -2 and 3 are written in the order 5, 3, -2.
    Arrays.sort(players, this);
    for(String s : players) {
      writer.write(s + ": " + this.getConfig().getInt("players." + s.toLowerCase() + ".karma"));
      // While a player named ExamplePlayer is online, each ranking line is also sent to them as a
      // chat message.
      Player debugPlayer = Bukkit.getPlayer("ExamplePlayer");
      if(debugPlayer != null) {
        debugPlayer.sendMessage(s + ": " + this.getConfig().getInt("players." + s.toLowerCase() + ".karma"));
      }
      writer.newLine();
    }
    writer.close();
  }

  // Orders players by karma, highest first.
  @Override
  public int compare(String a, String b) {
    // Example: a with 3 and b with 5 gives 5 - 3 = 2, a positive value, so b is placed before a.
    return getConfig().getInt("players." + b.toLowerCase() + ".karma") - getConfig().getInt("players." + a.toLowerCase() + ".karma");
  }
}
