/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.entity;

import org.bukkit.material.MaterialData;

public interface Minecart extends Vehicle {
	MaterialData getDisplayBlock();

	void setDisplayBlock(MaterialData material);

	/** The height of the display block in the cart, in sixteenths of a block. */
	int getDisplayBlockOffset();

	void setDisplayBlockOffset(int offset);
}
