/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;

public class StandInStorageMinecart extends StandInMinecart implements StorageMinecart {
	private final Inventory inventory = new StandInInventory(27);

	public StandInStorageMinecart(Location location) {
		super(EntityType.MINECART_CHEST, location);
	}

	public Inventory getInventory() {
		return inventory;
	}
}
