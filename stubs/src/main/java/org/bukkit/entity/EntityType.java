/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.entity;

public enum EntityType {
	MINECART, MINECART_CHEST, MINECART_TNT, MINECART_HOPPER, MINECART_FURNACE, DROPPED_ITEM, ARROW, SNOWBALL, EGG,
	FIREBALL, SPLASH_POTION, THROWN_EXP_BOTTLE, PLAYER
}
