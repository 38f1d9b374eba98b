package me.dallador.moreminecarts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInMinecart;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** Starts the stand-in server with the plugin loaded from target/classes, as the start loads the jar. */
abstract class ServerTest {
	@TempDir
	File folder;
	StandInServer server;
	StandInWorld world;
	/** An op, at 0.5, 64, 0.5. */
	StandInPlayer player;
	final List<String> log = new ArrayList<String>();

	File dataFolder() {
		return new File(folder, "plugins/MoreMinecarts");
	}

	/** Each line given becomes the data folder's config.yml, the jar's config.yml giving the other keys. */
	void start(String... config) throws Exception {
		dataFolder().mkdirs();
		if(config.length > 0) {
			Files.write(new File(dataFolder(), "config.yml").toPath(), Arrays.asList(config));
		}
		log.clear();
		server = new StandInServer(folder);
		server.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		server.enablePlugin(server.loadPlugin(new File("target/classes")));
		world = server.getWorld();
		player = server.addPlayer("Steve");
		player.setOp(true);
	}

	/** An empty cart at 0.5, 64, 3.5, three blocks ahead of the player. */
	StandInMinecart spawnCart() {
		return (StandInMinecart)world.spawnEntity(new Location(world, 0.5, 64, 3.5), EntityType.MINECART);
	}

	/** The player sneak-clicks the cart holding the stack; returns the newest cart. */
	StandInMinecart sneakClick(Minecart cart, ItemStack hand) {
		player.setItemInHand(hand);
		player.setSneaking(true);
		player.rightClick(cart);
		player.setSneaking(false);
		List<Minecart> carts = entities(Minecart.class);
		return (StandInMinecart)carts.get(carts.size() - 1);
	}

	StandInMinecart load(ItemStack hand) {
		return sneakClick(spawnCart(), hand);
	}

	<T extends Entity> List<T> entities(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for(Entity entity : world.getEntities()) {
			if(type.isInstance(entity)) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}
}
