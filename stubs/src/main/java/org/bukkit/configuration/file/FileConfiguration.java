/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's top-level keys; a key it lacks is taken from the defaults. */
public abstract class FileConfiguration {
	private final Map<String, Object> values, defaults;

	protected FileConfiguration(File file, InputStream defaults) throws IOException {
		this.defaults = read(defaults);
		if(file.exists()) {
			try(InputStream in = new FileInputStream(file)) {
				values = read(in);
			}
		} else {
			values = new HashMap<String, Object>();
		}
	}

	private static Map<String, Object> read(InputStream in) {
		Map<String, Object> map = in == null ? null : new Yaml().<Map<String, Object>>load(in);
		return map == null ? new HashMap<String, Object>() : map;
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	/** False when the value is missing or not a boolean. */
	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/** Each plain value of the list as text (a number too); empty when the value is not a list. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if(value instanceof List) {
			for(Object o : (List<?>) value) {
				if(o instanceof String || o instanceof Number || o instanceof Boolean) {
					list.add(String.valueOf(o));
				}
			}
		}
		return list;
	}
}
