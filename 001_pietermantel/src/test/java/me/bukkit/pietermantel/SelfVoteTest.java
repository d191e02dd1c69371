/*
 * Checks that /karma refuses a vote for the voter's own name, typed in another case or as a
 * prefix, by comparing what the server prints.
 */
package me.bukkit.pietermantel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// This version's own check, through the stand-in server; the jobs it shares with 002 run in 002's KarmaTest.
class SelfVoteTest {
	
	@TempDir
	File folder;
	
	@Test
	void voteForOneselfIsRefusedInAnyCaseAndByPrefix() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		Server server = new Server(folder, new PrintStream(shown, true, UTF_8));
		server.load(getClass().getClassLoader());
		server.run("join Alice");
		server.run("join Bob");
		// Drops the join lines so only the two replies are compared.
		shown.reset();
		server.run("Alice: /karma + alice");
		// Ali resolves to Alice as the only online name it starts with; the second reply is the
		// refusal again, not a cooldown wait.
		server.run("Alice: /karma - Ali");
		assertEquals("[Alice] You cannot give yourself karma.\n".repeat(2), shown.toString(UTF_8).replaceAll("\u00a7.", ""));
	}
}
