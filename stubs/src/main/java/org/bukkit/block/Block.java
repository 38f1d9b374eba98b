/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	Material getType();

	void setType(Material type);

	Block getRelative(BlockFace face);

	Location getLocation();

	/** True when a power source is in this block or touches it. */
	boolean isBlockIndirectlyPowered();
}
