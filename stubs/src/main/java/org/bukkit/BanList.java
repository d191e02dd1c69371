// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
	
	public enum Type { NAME }
	
	private final Map<String, String> reasons = new HashMap<>();
	
	public void addBan(String target, String reason, Date expires, String source){
		reasons.put(target.toLowerCase(), reason);
	}
	
	// The ban's reason for this name, case ignored, or null when the name is not banned.
	String getReason(String name){
		return reasons.get(name.toLowerCase());
	}
}
