/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Extends only Entity here; Bukkit's Player also extends HumanEntity, CommandSender and
 * OfflinePlayer, among other interfaces.
 */
public interface Player extends Entity {
	String getName();

	boolean isSneaking();

	void setSneaking(boolean sneak);

	boolean hasPermission(String name);

	boolean isOp();

	void setOp(boolean value);

	ItemStack getItemInHand();

	void setItemInHand(ItemStack item);

	PlayerInventory getInventory();

	GameMode getGameMode();

	void setGameMode(GameMode mode);

	void damage(double amount);

	double getHealth();

	boolean isOnline();

	InventoryView openWorkbench(Location location, boolean force);

	Inventory getEnderChest();

	InventoryView openInventory(Inventory inventory);

	InventoryView getOpenInventory();

	void playNote(Location location, Instrument instrument, Note note);

	Location getEyeLocation();
}
