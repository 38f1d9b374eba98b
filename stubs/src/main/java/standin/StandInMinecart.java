/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.material.MaterialData;

public class StandInMinecart extends StandInEntity implements Minecart {
	private MaterialData displayBlock;
	private int displayBlockOffset = 6;

	/** The display block starts as the one vanilla shows: none in a plain cart, else the cart's block. */
	public StandInMinecart(EntityType type, Location location) {
		super(type, location);
		displayBlock = new MaterialData(type == EntityType.MINECART ? Material.AIR
				: Material.valueOf(type.name().substring("MINECART_".length())));
	}

	public MaterialData getDisplayBlock() {
		return displayBlock;
	}

	public void setDisplayBlock(MaterialData material) {
		displayBlock = material;
	}

	public int getDisplayBlockOffset() {
		return displayBlockOffset;
	}

	public void setDisplayBlockOffset(int offset) {
		displayBlockOffset = offset;
	}

	/** Moves the cart there and calls VehicleMoveEvent, as a server does each tick that a cart moves. */
	public void moveTo(Location to) {
		Location from = getLocation();
		teleport(to);
		Bukkit.getServer().getPluginManager().callEvent(new VehicleMoveEvent(this, from, to.clone()));
	}
}
