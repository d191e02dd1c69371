/*
 * Replaces normal chat delivery. Each chat message is cancelled, then every recipient gets a copy
 * with their own name in green, and those named also hear a sound. The unaltered line is logged to
 * the console.
 */
package me.bukkit.pietermantel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PingPlayer extends JavaPlugin implements Listener {
	
	@Override
    public void onEnable() {
        // Registers this plugin as its own listener so that playerChat receives chat events.
        getServer().getPluginManager().registerEvents(this, this);
    }
	@Override
    public void onDisable() {
         
    }
	
	@EventHandler(priority = EventPriority.HIGH)
    public void playerChat(AsyncPlayerChatEvent e) {
		String message = e.getMessage();
        // Cancelling stops the server's own broadcast, so the loop below does the delivery.
        e.setCancelled(true);
        // Send each recipient its own copy with their name highlighted, and ping them if mentioned
        for (Player p : e.getRecipients()){
        	String personalMessage = message.replaceAll(p.getName(), ChatColor.GREEN + p.getName() + ChatColor.WHITE);
        	// The name is used as a regex, as in replaceAll above, and is searched for in the
        	// unmodified message.
        	Matcher m = Pattern.compile(p.getName()).matcher(message);
        	if (m.find()) {
				p.playSound(p.getLocation(), Sound.ORB_PICKUP, 10, 1);
        	}
			p.sendMessage(String.format(e.getFormat(), e.getPlayer().getDisplayName(), personalMessage));
        	
        }
        // The event format is filled with the sender's display name, then the message without
        // highlighting.
        getServer().getLogger().info(String.format(e.getFormat(), e.getPlayer().getDisplayName(), message));
	}
}
