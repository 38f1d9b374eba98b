/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
	List<Entity> getEntities();

	List<Player> getPlayers();

	Block getBlockAt(Location location);

	Block getBlockAt(int x, int y, int z);

	Entity spawnEntity(Location location, EntityType type);

	Item dropItem(Location location, ItemStack item);

	void playSound(Location location, Sound sound, float volume, float pitch);
}
