// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;

public abstract class JavaPlugin {
	
	private Server server;
	private File dataFolder;
	private Configuration config;
	
	// Called by the server before onEnable.
	public void init(Server server, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
	}
	
	public void onEnable(){
	}
	
	public void onDisable(){
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}
	
	public Server getServer(){
		return server;
	}
	
	public File getDataFolder(){
		return dataFolder;
	}
	
	// A resource of the plug-in's own jar, not of its parent class loader; on a test's class path,
	// the class path's own.
	public static URL jarResource(ClassLoader loader, String name){
		return loader instanceof URLClassLoader jar ? jar.findResource(name) : loader.getResource(name);
	}
	
	private File configFile(){
		return new File(dataFolder, "config.yml");
	}
	
	public Configuration getConfig(){
		if (config == null){
			reloadConfig();
		}
		return config;
	}
	
	// Reads config.yml from the data folder, with the bundled one as its defaults.
	public void reloadConfig(){
		URL bundled = jarResource(getClass().getClassLoader(), "config.yml");
		try (InputStream in = configFile().exists() ? Files.newInputStream(configFile().toPath()) : InputStream.nullInputStream()){
			config = Configuration.load(in);
			if (bundled != null){
				try (InputStream defaults = bundled.openStream()){
					config.setDefaults(Configuration.load(defaults));
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
	
	// Writes the bundled config.yml into the data folder when no file is there yet.
	public void saveDefaultConfig(){
		URL bundled = jarResource(getClass().getClassLoader(), "config.yml");
		if (bundled == null || configFile().exists()){
			return;
		}
		dataFolder.mkdirs();
		try (InputStream in = bundled.openStream()){
			Files.copy(in, configFile().toPath());
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
	
	public void saveConfig(){
		dataFolder.mkdirs();
		try {
			Files.writeString(configFile().toPath(), getConfig().saveToString());
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
