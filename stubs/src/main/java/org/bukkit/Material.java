/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), WATER(8), LAVA(10), DISPENSER(23), NOTE_BLOCK(25), POWERED_RAIL(27), DETECTOR_RAIL(28),
	WOOL(35), TNT(46), CHEST(54), WORKBENCH(58), FURNACE(61), RAILS(66), REDSTONE_TORCH_OFF(75),
	REDSTONE_TORCH_ON(76), CAULDRON(118), ENDER_CHEST(130), REDSTONE_BLOCK(152), HOPPER(154),
	ACTIVATOR_RAIL(157), DROPPER(158), ARROW(262), BUCKET(325), WATER_BUCKET(326), LAVA_BUCKET(327),
	SNOW_BALL(332), EGG(344), POTION(373), GLASS_BOTTLE(374), EXP_BOTTLE(384), FIREBALL(385);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	@Deprecated
	public int getId() {
		return id;
	}

	/** As in 1.8, every id below 256 is a block. */
	public boolean isBlock() {
		return id < 256;
	}

	@Deprecated
	public static Material getMaterial(int id) {
		for(Material material : values()) {
			if(material.id == id) {
				return material;
			}
		}
		return null;
	}

	/** The name in any case, with spaces for underscores; null when no material has it. */
	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.trim().toUpperCase().replaceAll("\\s+", "_"));
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
}
