// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
	
	public PlayerJoinEvent(Player player){
		super(player);
	}
}
