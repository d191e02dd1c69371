// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
	
	private final String message;
	private final Set<Player> recipients;
	private boolean cancelled;
	
	public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients){
		super(player);
		this.message = message;
		this.recipients = recipients;
	}
	
	public String getMessage(){
		return message;
	}
	
	// The sender's display name goes in first, the message second.
	public String getFormat(){
		return "<%1$s> %2$s";
	}
	
	public Set<Player> getRecipients(){
		return recipients;
	}
	
	public boolean isCancelled(){
		return cancelled;
	}
	
	public void setCancelled(boolean cancel){
		cancelled = cancel;
	}
}
