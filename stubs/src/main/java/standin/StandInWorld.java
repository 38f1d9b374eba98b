/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;

/** One world: blocks are AIR until set; entities are kept until removed. */
public class StandInWorld implements World {
	private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();
	private final List<Entity> entities = new ArrayList<Entity>();
	/** Every sound played, in order. */
	public final List<Sound> sounds = new ArrayList<Sound>();

	/** The living entities. */
	public List<Entity> getEntities() {
		List<Entity> living = new ArrayList<Entity>();
		for(Entity entity : entities) {
			if(!entity.isDead()) {
				living.add(entity);
			}
		}
		return living;
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for(Entity entity : getEntities()) {
			if(entity instanceof Player) {
				players.add((Player) entity);
			}
		}
		return players;
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public Block getBlockAt(int x, int y, int z) {
		return new StandInBlock(x, y, z);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		switch(type) {
		case MINECART:
		case MINECART_TNT:
		case MINECART_HOPPER:
		case MINECART_FURNACE:
			return add(new StandInMinecart(type, location));
		case MINECART_CHEST:
			return add(new StandInStorageMinecart(location));
		case SPLASH_POTION:
			return add(new StandInPotion(location));
		case ARROW:
		case SNOWBALL:
		case EGG:
		case FIREBALL:
		case THROWN_EXP_BOTTLE:
			return add(new StandInProjectile(type, location));
		// Only the minecart, splash potion and projectile types listed above can be spawned here,
		// and any other type, such as a mob, throws IllegalArgumentException, whereas Bukkit
		// spawns most entity types.
		default:
			throw new IllegalArgumentException("The stand-in cannot spawn " + type);
		}
	}

	/** A dropped item entity holding a copy of the stack. */
	public Item dropItem(Location location, ItemStack item) {
		return add(new StandInItem(location, item.clone()));
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Only the sound is recorded; location, volume and pitch are ignored and nothing is
		// played, unlike Bukkit, which plays the sound to nearby players.
		sounds.add(sound);
	}

	<T extends Entity> T add(T entity) {
		entities.add(entity);
		return entity;
	}

	private class StandInBlock implements Block {
		private final int x, y, z;

		StandInBlock(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Material getType() {
			Material type = blocks.get(Arrays.asList(x, y, z));
			return type == null ? Material.AIR : type;
		}

		public void setType(Material type) {
			blocks.put(Arrays.asList(x, y, z), type);
		}

		public Block getRelative(BlockFace face) {
			return getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
		}

		public Location getLocation() {
			return new Location(StandInWorld.this, x, y, z);
		}

		/** Powered when this block or one of its six neighbours is a redstone block or a lit torch. */
		public boolean isBlockIndirectlyPowered() {
			// Only redstone blocks and lit redstone torches count as power here, whereas Bukkit
			// uses the server's redstone state, so levers, buttons, wire and other sources also
			// power a block.
			if(isPowerSource(this)) {
				return true;
			}
			for(BlockFace face : BlockFace.values()) {
				if(isPowerSource(getRelative(face))) {
					return true;
				}
			}
			return false;
		}

		private boolean isPowerSource(Block block) {
			return block.getType() == Material.REDSTONE_BLOCK || block.getType() == Material.REDSTONE_TORCH_ON;
		}
	}

	public static class StandInItem extends StandInEntity implements Item {
		private final ItemStack stack;

		StandInItem(Location location, ItemStack stack) {
			super(EntityType.DROPPED_ITEM, location);
			this.stack = stack;
		}

		public ItemStack getItemStack() {
			return stack;
		}
	}

	public static class StandInProjectile extends StandInEntity implements Projectile {
		StandInProjectile(EntityType type, Location location) {
			super(type, location);
		}
	}

	public static class StandInPotion extends StandInProjectile implements ThrownPotion {
		private ItemStack item = new ItemStack(Material.POTION);

		StandInPotion(Location location) {
			super(EntityType.SPLASH_POTION, location);
		}

		public ItemStack getItem() {
			return item.clone();
		}

		public void setItem(ItemStack item) {
			this.item = item.clone();
		}
	}
}
