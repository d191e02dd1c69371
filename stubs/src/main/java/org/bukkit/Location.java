// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit;

public class Location {
}
