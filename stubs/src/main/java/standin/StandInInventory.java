/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A row of slots; as a player's inventory, slot 0 is the hand. */
public class StandInInventory implements PlayerInventory {
	private final ItemStack[] slots;

	public StandInInventory(int size) {
		slots = new ItemStack[size];
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public void remove(ItemStack item) {
		for(int i = 0; i < slots.length; i++) {
			if(item.equals(slots[i])) {
				slots[i] = null;
			}
		}
	}

	public int first(ItemStack item) {
		for(int i = 0; i < slots.length; i++) {
			if(item.equals(slots[i])) {
				return i;
			}
		}
		return -1;
	}

	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}

	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		next: for(int i = 0; i < items.length; i++) {
			for(int slot = 0; slot < slots.length; slot++) {
				if(slots[slot] == null) {
					slots[slot] = items[i];
					continue next;
				}
			}
			left.put(i, items[i]);
		}
		return left;
	}

	/** The live stack in the hand, or an AIR stack when the hand is empty. */
	public ItemStack getItemInHand() {
		return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
	}

	public void setItemInHand(ItemStack item) {
		slots[0] = item;
	}
}
