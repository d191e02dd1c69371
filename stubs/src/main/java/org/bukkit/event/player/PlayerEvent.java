// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
	
	private final Player player;
	
	protected PlayerEvent(Player player){
		this.player = player;
	}
	
	public Player getPlayer(){
		return player;
	}
}
