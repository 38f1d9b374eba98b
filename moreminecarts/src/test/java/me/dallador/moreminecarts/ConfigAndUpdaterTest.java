/*
 * Checks the config the plugin writes on enable, and drives Updater end to end against a local
 * feed. The system property moreminecarts.updater.url points the updater's base at a temporary
 * folder, and a files.rss written there decides which version is newest. The log captured by
 * ServerTest shows the outcome. Each test creates the DEBUG file in the data folder before start,
 * and the asserts then expect the settings and the updater's result in that log.
 */
package me.dallador.moreminecarts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigAndUpdaterTest extends ServerTest {

	@AfterEach
	void clearFeed() {
		// The property is cleared after each test, so a base set by one test cannot reach the next
		// one in the same JVM.
		System.clearProperty("moreminecarts.updater.url");
	}

	@Test
	void enablingWritesTheDefaultConfigAndTheDebugFileLogsTheSettings() throws Exception {
		dataFolder().mkdirs();
		new File(dataFolder(), "DEBUG").createNewFile();
		start();
		// With no config lines given, the written config.yml must match the bundled resource byte
		// for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")),
				Files.readAllBytes(new File(dataFolder(), "config.yml").toPath()));
		assertTrue(log.containsAll(Arrays.asList("[MoreMinecarts] Enabling MoreMinecarts v1.0",
				"[MoreMinecarts] AutoUpdate: false", "[MoreMinecarts] AllowChangeY: true",
				"[MoreMinecarts] enabledFunctionBlock: CAULDRON")), log.toString());
	}

	@Test
	void updaterDownloadsAFileOfAnotherVersionFromTheFeed() throws Exception {
		// Updater reads base + slug + /files.rss, so the feed goes in a folder named moreminecarts
		// under the base. The URI of the existing feed folder ends in a slash, which joins base
		// and slug.
		File feed = new File(folder, "feed/moreminecarts");
		feed.mkdirs();
		Files.write(new File(feed, "MoreMinecarts-1.1.jar").toPath(), "new plugin".getBytes());
		System.setProperty("moreminecarts.updater.url", new File(folder, "feed").toURI().toString());
		dataFolder().mkdirs();
		new File(dataFolder(), "DEBUG").createNewFile();
		// Updater saves into the update folder under the plugin file's name, and the plugin is
		// loaded from target/classes, so the download lands at plugins/update/classes.
		File update = new File(folder, "plugins/update/classes");

		// The title's version is v1.1, which becomes 1.1 once its v is dropped; that is not the
		// running 1.0, so the linked jar, resolved against the feed URL, is copied.
		writeFeed(feed, "MoreMinecarts v1.1", "MoreMinecarts-1.1.jar");
		start("AutoUpdate: true");
		assertTrue(log.containsAll(Arrays.asList("[MoreMinecarts] Updater latest Version: MoreMinecarts v1.1",
				"[MoreMinecarts] Updater Result: SUCCESS")), log.toString());
		assertEquals("new plugin", new String(Files.readAllBytes(update.toPath())));
		update.delete();

		// v1.0 becomes 1.0, the running version, so the link is never opened and nothing is
		// written.
		writeFeed(feed, "MoreMinecarts v1.0", "MoreMinecarts-1.1.jar");
		start("AutoUpdate: true");
		assertTrue(log.contains("[MoreMinecarts] Updater Result: NO_UPDATE"), log.toString());
		assertFalse(update.exists());

		// The linked jar does not exist, so opening it fails before any file is written, and the
		// result is FAIL_DOWNLOAD.
		writeFeed(feed, "MoreMinecarts v1.2", "MoreMinecarts-1.2.jar");
		start("AutoUpdate: true");
		assertTrue(log.contains("[MoreMinecarts] Updater Result: FAIL_DOWNLOAD"), log.toString());
		assertFalse(update.exists());
	}

	@Test
	void anUnreachableFeedFailsAndThePluginStillWorks() throws Exception {
		// This folder is never created, so its URI has no trailing slash and one is added by hand.
		// Reading the feed fails, and the updater reports FAIL_DBO.
		System.setProperty("moreminecarts.updater.url", new File(folder, "nowhere").toURI().toString() + "/");
		dataFolder().mkdirs();
		new File(dataFolder(), "DEBUG").createNewFile();
		start("AutoUpdate: true");
		assertTrue(log.contains("[MoreMinecarts] Updater Result: FAIL_DBO"), log.toString());
		assertEquals(Material.STONE, load(new ItemStack(Material.STONE)).getDisplayBlock().getItemType());
	}

	private static void writeFeed(File feed, String title, String link) throws Exception {
		// Updater reads only the first item, so the v0.9 item after it checks that older entries
		// are ignored.
		Files.write(new File(feed, "files.rss").toPath(), Arrays.asList("<?xml version=\"1.0\"?>",
				"<rss version=\"2.0\"><channel><title>MoreMinecarts files</title>",
				"<item><title>" + title + "</title><link>" + link + "</link></item>",
				"<item><title>MoreMinecarts v0.9</title><link>MoreMinecarts-0.9.jar</link></item>",
				"</channel></rss>"));
	}
}
