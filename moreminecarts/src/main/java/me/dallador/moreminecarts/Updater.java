package me.dallador.moreminecarts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Reads the plugin's file feed, RSS at <base><slug>/files.rss, whose first item is the newest file,
 * and downloads that file into the server's update folder when its version is not the running one.
 * The server installs it at its next start. The base is BukkitDev's unless the system property
 * moreminecarts.updater.url names another. It runs in the constructor.
 */
public class Updater {

	public enum UpdateType {
		/**
		 * Check the feed, and download the newest file when its version differs.
		 */
		DEFAULT
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, FAIL_DOWNLOAD, FAIL_DBO
	}

	private String latestVersion;
	private UpdateResult result;

	public Updater(Plugin plugin, String slug, File file, UpdateType type, boolean announce) {
		String base = System.getProperty("moreminecarts.updater.url", "https://dev.bukkit.org/server-mods/");
		URL feed;
		String link;
		try {
			feed = new URL(base + slug + "/files.rss");
			try(InputStream in = feed.openStream()) {
				Element item = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item").item(0);
				latestVersion = item.getElementsByTagName("title").item(0).getTextContent().trim();
				link = item.getElementsByTagName("link").item(0).getTextContent().trim();
			}
		} catch(Exception e) {
			result = UpdateResult.FAIL_DBO;
			if(announce) {
				plugin.getLogger().warning("Could not read the file feed " + base + slug + "/files.rss: " + e);
			}
			return;
		}
		// The version is the title's last word, such as "v1.1" in "MoreMinecarts v1.1", less the v.
		String version = latestVersion.substring(latestVersion.lastIndexOf(' ') + 1).replaceFirst("^[vV]", "");
		if(version.equals(plugin.getDescription().getVersion())) {
			result = UpdateResult.NO_UPDATE;
			if(announce) {
				plugin.getLogger().info("No update: " + latestVersion + " is the running version");
			}
			return;
		}
		File target = new File(plugin.getServer().getUpdateFolderFile(), file.getName());
		try(InputStream in = new URL(feed, link).openStream()) {
			target.getParentFile().mkdirs();
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			result = UpdateResult.SUCCESS;
			if(announce) {
				plugin.getLogger().info("Downloaded " + latestVersion + " to " + target + "; it is installed at the next start");
			}
		} catch(IOException e) {
			result = UpdateResult.FAIL_DOWNLOAD;
			if(announce) {
				plugin.getLogger().warning("Could not download " + latestVersion + ": " + e);
			}
		}
	}

	public String getLatestVersionString() {
		return latestVersion;
	}

	public UpdateResult getResult() {
		return result;
	}
}
