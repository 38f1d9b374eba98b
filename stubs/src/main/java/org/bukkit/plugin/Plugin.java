/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	void onEnable();

	void onDisable();

	Server getServer();

	Logger getLogger();

	File getDataFolder();

	PluginDescriptionFile getDescription();

	String getName();
}
