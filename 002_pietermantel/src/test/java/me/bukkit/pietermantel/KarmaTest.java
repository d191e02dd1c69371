/*
 * Drives the karma plug-in with typed lines on a fresh folder per test, checking its replies, its
 * config.yml and the ranking it writes to output.txt. Each test calls start first, since type and
 * read need its server and the data folder Karma; type clears the shared buffer so each call
 * returns only its own output.
 */
package me.bukkit.pietermantel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plug-in through the stand-in server, loaded by its plugin.yml, as a user types to it.
// 001 runs these tests on its own version too.
class KarmaTest {
	
	@TempDir
	File folder;
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	private Server server;
	
	// Loads the plug-in, on the given config.yml when there is one.
	private void start(String config) throws Exception {
		if (config != null){
			// The data folder does not yet exist in a fresh folder, and writing the file needs it.
			new File(folder, "Karma").mkdirs();
			Files.writeString(new File(folder, "Karma/config.yml").toPath(), config);
		}
		// The config is written before load, since load enables the plug-in at once.
		server = new Server(folder, new PrintStream(shown, true, UTF_8));
		server.load(getClass().getClassLoader());
	}
	
	// Types the lines and returns what they showed, without colour codes.
	private String type(String... lines){
		shown.reset();
		for (String line : lines){
			server.run(line);
		}
		// A section sign and the character after it form one colour code, so "§aBob§f" comes back
		// as "Bob".
		return shown.toString(UTF_8).replaceAll("\u00a7.", "");
	}
	
	private String read(String name) throws IOException {
		return Files.readString(new File(folder, "Karma/" + name).toPath());
	}
	
	@Test
	void enableWritesConfigAndJoinKeepsStoredKarma() throws Exception {
		start(null);
		assertEquals("cooldown: 60\nban-online-players: false\n", read("config.yml"));
		type("join Alice");
		assertEquals("alice: 0\n", read("output.txt"));
		assertTrue(read("config.yml").contains("alice:\n    karma: 0\n"));
		// Bob's second join keeps his stored karma of 1 rather than resetting it, and the ranking
		// lists higher karma first.
		type("join Bob", "Alice: /karma + Bob", "join Bob");
		assertEquals("bob: 1\nalice: 0\n", read("output.txt"));
	}
	
	@Test
	void commandListShowsBanLineToHolderOnlyAndNeedsAPlayer() throws Exception {
		start(null);
		String list = type("join Alice", "Alice: /karma");
		assertTrue(list.contains("[Alice] Commands List: \n[Alice] /karma <player>: displays karma of that player."), list);
		assertFalse(list.contains("/karma ban:"), list);
		// The ban line needs a permission, and the server grants every permission to ops only.
		assertTrue(type("op Alice", "Alice: /karma").contains("[Alice] /karma ban: "));
		assertEquals("[console] You must be a player to perform this command.\n", type("/karma"));
	}
	
	@Test
	void votesMoveKarmaWithCooldownAndRewriteRanking() throws Exception {
		start(null);
		type("join Alice", "join Bob");
		assertEquals("[Alice] Please put in a player name after the +.\n", type("Alice: /karma +"));
		assertEquals("[Alice] Successfully given Bob one karma.\n[Bob] Alice added one karma to you.\n", type("Alice: /karma + bo"));
		assertEquals("bob: 1\nalice: 0\n", read("output.txt"));
		// Either count is accepted, since some time has passed since Alice's vote under the
		// 60-second cooldown.
		assertTrue(type("Alice: /karma - Bob").matches("\\[Alice\\] You are not yet allowed to perform this command again\\. You have to wait (59|60) more seconds\\.\n"));
		// The cooldown is per voter, so Bob can still vote.
		assertEquals("[Bob] Successfully removed one karma from Alice.\n[Alice] Bob removed one karma from you.\n", type("Bob: /karma - Alice"));
		assertEquals("bob: 1\nalice: -1\n", read("output.txt"));
		assertEquals("[Bob] Player Alice has -1 karma.\n", type("Bob: /karma ALICE"));
		assertEquals("[Bob] No players with this name are online.\n", type("Bob: /karma Zed"));
	}
	
	@Test
	void banDropsTheLowestStoredPlayer() throws Exception {
		start("cooldown: 60\nban-online-players: false\nplayers:\n  zed:\n    karma: -5\n");
		type("join Alice", "join Bob");
		assertEquals("[Alice] You are not allowed to perform this command.\n", type("Alice: /karma ban"));
		// Of alice 0, bob 0 and zed -5, zed is lowest though offline, and is named as stored, in
		// lower case.
		assertEquals("[Alice] Successfully banned zed.\n", type("op Alice", "Alice: /karma ban"));
		assertFalse(read("config.yml").contains("zed"));
		// Bans ignore case, so Zed is refused at the door.
		assertEquals("Zed can't join: lowest karma\n", type("join Zed"));
	}
	
	@Test
	void banOnlinePlayersKicksTheLowestOnline() throws Exception {
		start("cooldown: 60\nban-online-players: true\nplayers:\n  zed:\n    karma: -5\n");
		// Bob's vote puts Carol at -1, the lowest among those online; zed at -5 is offline and so
		// is passed over.
		type("join Alice", "join Bob", "join Carol", "op Alice", "Bob: /karma - Carol");
		assertEquals("Carol was kicked: lowest karma\n[Alice] Successfully banned Carol.\n", type("Alice: /karma ban"));
		assertFalse(read("config.yml").contains("carol"));
		assertTrue(read("config.yml").contains("zed"));
		assertEquals("Carol can't join: lowest karma\n", type("join Carol"));
	}
}
