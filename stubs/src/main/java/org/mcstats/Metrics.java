/*
 * Stand-in for MCStats' Metrics (see README): no registry serves it and its stats server can't be had
 * here, so it sends nothing.
 */
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	/** Would send the plugin's stats each period; there is no stats server, so it starts nothing. */
	public boolean start() {
		plugin.getLogger().fine("Metrics: no stats server here, nothing is sent");
		return false;
	}
}
