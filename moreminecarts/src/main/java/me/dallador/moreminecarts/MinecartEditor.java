package me.dallador.moreminecarts;

import org.bukkit.Material;
import org.bukkit.entity.Minecart;
import org.bukkit.material.MaterialData;

/**
 * The block that a minecart carries is the cart's display block: its type, its data and its height
 * in the cart.
 */
public class MinecartEditor {

	public static Material getBlockType(Minecart cart) {
		return cart.getDisplayBlock().getItemType();
	}

	public static Integer getBlockData(Minecart cart) {
		return (int) cart.getDisplayBlock().getData();
	}

	public static void setBlock(Minecart cart, Material type) {
		setBlock(cart, type, 0);
	}

	/**
	 * Sets the block by its numeric id and data.
	 */
	@SuppressWarnings("deprecation")
	public static void setBlock(Minecart cart, int id, int data) {
		setBlock(cart, Material.getMaterial(id), data);
	}

	public static void setBlock(Minecart cart, Material type, int data) {
		cart.setDisplayBlock(new MaterialData(type, (byte) data));
	}

	/**
	 * The height of the block in the cart, in sixteenths of a block.
	 */
	public static void setBlockY(Minecart cart, int y) {
		cart.setDisplayBlockOffset(y);
	}
}
