// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	
	private final Server server;
	private final String name;
	
	public Player(Server server, String name){
		this.server = server;
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public String getDisplayName(){
		return name;
	}
	
	// An op holds every permission, any other player none.
	public boolean hasPermission(String permission){
		return server.isOp(name);
	}
	
	public void kickPlayer(String message){
		server.kick(this, message);
	}
	
	public Location getLocation(){
		return new Location();
	}
	
	public void playSound(Location location, Sound sound, float volume, float pitch){
		server.show(name + " heard " + sound);
	}
	
	@Override
	public void sendMessage(String message){
		server.show("[" + name + "] " + message);
	}
	
	// What the player types: a command after a slash, else a chat line.
	public void chat(String text){
		if (text.startsWith("/")){
			server.dispatch(this, text.substring(1));
		} else {
			server.chat(this, text);
		}
	}
}
