/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
	/** The live stacks, null for an empty slot. */
	ItemStack[] getContents();

	/** Removes every stack equal to this one. */
	void remove(ItemStack item);

	/** The first slot holding a stack equal to this one, or -1. */
	int first(ItemStack item);

	void setItem(int index, ItemStack item);

	/** Puts each stack into an empty slot; returns those that found none, by their argument index. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
