// Stand-in of the server that hosts the plug-ins, and of its API: not the server's own code. It
// loads the plug-in jars, and hands them the joins, commands and chat lines read from its input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	
	private final File folder;
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final BanList bans = new BanList();
	private final CommandSender console = message -> show("[console] " + message);
	
	// Each plug-in's data folder is <folder>/<name>; all that the server shows goes to out.
	public Server(File folder, PrintStream out){
		this.folder = folder;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record){
				show("[log] " + record.getMessage());
			}
			
			@Override
			public void flush(){
			}
			
			@Override
			public void close(){
			}
		});
		Bukkit.setServer(this);
	}
	
	// java -jar stubs.jar <plug-in jar> ...: one class loader a jar, then the lines of standard input.
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		for (String jar : args){
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()){
			server.run(line.trim());
		}
		server.stop();
	}
	
	// Creates the main class that the loader's plugin.yml names, gives it its data folder and
	// enables it.
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = JavaPlugin.jarResource(loader, "plugin.yml").openStream()){
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, (String) description.get("name")));
		if (description.get("commands") instanceof Map<?, ?> listed){
			for (Object command : listed.keySet()){
				commands.put(command.toString().toLowerCase(), plugin);
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
	}
	
	public void stop(){
		for (JavaPlugin plugin : plugins){
			plugin.onDisable();
		}
	}
	
	// One line of input: join NAME, op NAME, NAME: text, or a command of the console.
	public void run(String line){
		if (line.isEmpty()){
			return;
		}
		String[] words = line.split(" ", 2);
		if (words[0].equals("join") && words.length == 2){
			join(words[1]);
		} else if (words[0].equals("op") && words.length == 2){
			ops.add(words[1].toLowerCase());
		} else if (words[0].endsWith(":") && words.length == 2){
			Player player = getPlayerExact(words[0].substring(0, words[0].length() - 1));
			if (player == null){
				show(words[0] + " is not online.");
			} else {
				player.chat(words[1]);
			}
		} else {
			dispatch(console, line.startsWith("/") ? line.substring(1) : line);
		}
	}
	
	private void join(String name){
		String reason = bans.getReason(name);
		if (reason != null){
			show(name + " can't join: " + reason);
			return;
		}
		Player player = new Player(this, name);
		players.put(name.toLowerCase(), player);
		show(name + " joined.");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}
	
	// The first word is the label; the plug-in whose plugin.yml lists it gets the command.
	public void dispatch(CommandSender sender, String line){
		String[] words = line.trim().split("\\s+");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null){
			sender.sendMessage("Unknown command.");
		} else {
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}
	
	// Unless a listener cancels the event, each recipient gets the formatted line and the log has it.
	public void chat(Player player, String message){
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new LinkedHashSet<>(players.values()));
		pluginManager.callEvent(event);
		if (!event.isCancelled()){
			String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
			for (Player recipient : event.getRecipients()){
				recipient.sendMessage(line);
			}
			logger.info(line);
		}
	}
	
	// The online player whose name starts with this one, case ignored, the shortest first: a name
	// that matches whole is the shortest.
	public Player getPlayer(String name){
		Player found = null;
		for (Player player : players.values()){
			if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.getName().length() < found.getName().length())){
				found = player;
			}
		}
		return found;
	}
	
	// The online player with this whole name, case ignored.
	public Player getPlayerExact(String name){
		return players.get(name.toLowerCase());
	}
	
	public Collection<Player> getOnlinePlayers(){
		return players.values();
	}
	
	public BanList getBanList(BanList.Type type){
		return bans;
	}
	
	public boolean isOp(String name){
		return ops.contains(name.toLowerCase());
	}
	
	public void kick(Player player, String reason){
		players.remove(player.getName().toLowerCase());
		show(player.getName() + " was kicked: " + reason);
	}
	
	public void show(String line){
		out.println(line);
	}
	
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	
	public Logger getLogger(){
		return logger;
	}
}
