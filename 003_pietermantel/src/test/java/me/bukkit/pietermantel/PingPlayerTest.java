/*
 * Checks that a chat line naming an online player in the exact case plays that player a sound and
 * shows the name to them in green, while everyone else and the log get the line unchanged.
 */
package me.bukkit.pietermantel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plug-in through the stand-in server, loaded by its plugin.yml, as a user types to it.
class PingPlayerTest {
	
	@TempDir
	File folder;
	
	@Test
	void chatHighlightsAndPingsOnlyTheNamedPlayer() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		Server server = new Server(folder, new PrintStream(shown, true, UTF_8));
		server.load(getClass().getClassLoader());
		server.run("join Alice");
		server.run("join Bob");
		server.run("join Carol");
		shown.reset();
		server.run("Alice: hi Bob");
		// Recipients come in join order; colour codes are compared as they are, not stripped.
		assertEquals("[Alice] <Alice> hi Bob\nBob heard ORB_PICKUP\n[Bob] <Alice> hi " + ChatColor.GREEN + "Bob" + ChatColor.WHITE
				+ "\n[Carol] <Alice> hi Bob\n[log] <Alice> hi Bob\n", shown.toString(UTF_8));
		shown.reset();
		// A lower-case bob matches nobody, so no sound or colour.
		server.run("Alice: hi bob");
		assertEquals("[Alice] <Alice> hi bob\n[Bob] <Alice> hi bob\n[Carol] <Alice> hi bob\n[log] <Alice> hi bob\n", shown.toString(UTF_8));
	}
}
