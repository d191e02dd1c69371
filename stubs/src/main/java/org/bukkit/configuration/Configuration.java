// Stand-in of the server API, written from what the plug-ins call: not the server's own code.
package org.bukkit.configuration;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// A plug-in's config, or a section of it: nested maps, read and written as YAML. Paths are
// dot-separated names of nested sections.
public class Configuration {
	
	private final Map<String, Object> values;
	private Configuration defaults;
	private boolean copyDefaults;
	
	private Configuration(Map<String, Object> values){
		this.values = values;
	}
	
	public static Configuration load(InputStream in){
		Map<String, Object> values = new Yaml().load(in);
		return new Configuration(values == null ? new LinkedHashMap<>() : values);
	}
	
	public void setDefaults(Configuration defaults){
		this.defaults = defaults;
	}
	
	public Options options(){
		return new Options();
	}
	
	public class Options {
		
		public Options copyDefaults(boolean value){
			copyDefaults = value;
			return this;
		}
	}
	
	// The value that this config itself holds, without its defaults.
	private Object find(String path){
		Object value = values;
		for (String key : path.split("\\.")){
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}
	
	private Object get(String path){
		Object value = find(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}
	
	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++){
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		if (value == null){
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}
	
	public boolean isSet(String path){
		return find(path) != null;
	}
	
	public int getInt(String path){
		return get(path) instanceof Number number ? number.intValue() : 0;
	}
	
	public long getLong(String path){
		return get(path) instanceof Number number ? number.longValue() : 0;
	}
	
	public boolean getBoolean(String path){
		return get(path) instanceof Boolean value && value;
	}
	
	@SuppressWarnings("unchecked")
	public Configuration getConfigurationSection(String path){
		return find(path) instanceof Map<?, ?> section ? new Configuration((Map<String, Object>) section) : null;
	}
	
	// The direct keys in file order; only the direct ones are asked for.
	public Set<String> getKeys(boolean deep){
		return new LinkedHashSet<>(values.keySet());
	}
	
	// Block-style YAML, with the missing defaults copied in when options().copyDefaults(true) is set.
	public String saveToString(){
		if (copyDefaults && defaults != null){
			copyMissing(defaults.values, values);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(values);
	}
	
	@SuppressWarnings("unchecked")
	private static void copyMissing(Map<String, Object> from, Map<String, Object> into){
		for (Map.Entry<String, Object> entry : from.entrySet()){
			Object own = into.putIfAbsent(entry.getKey(), entry.getValue());
			if (own instanceof Map && entry.getValue() instanceof Map){
				copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) own);
			}
		}
	}
}
