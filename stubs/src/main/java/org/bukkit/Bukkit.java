// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
	
	private static Server server;
	
	static void setServer(Server running){
		server = running;
	}
	
	public static Player getPlayer(String name){
		return server.getPlayer(name);
	}
	
	public static Player getPlayerExact(String name){
		return server.getPlayerExact(name);
	}
	
	public static Collection<Player> getOnlinePlayers(){
		return server.getOnlinePlayers();
	}
	
	public static BanList getBanList(BanList.Type type){
		return server.getBanList(type);
	}
}
