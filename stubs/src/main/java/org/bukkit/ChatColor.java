// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit;

public enum ChatColor {
	RED('c'), GOLD('6'), GREEN('a'), AQUA('b'), WHITE('f');
	
	private final char code;
	
	ChatColor(char code){
		this.code = code;
	}
	
	@Override
	public String toString(){
		return "\u00a7" + code;
	}
}
