/*
 * Checks what carts carrying function blocks do: dispensers and droppers on activator rails,
 * redstone blocks against torches beside the rail, note blocks, and workbench, ender chest and
 * cauldron carts on a right click. The pass helper builds one activator rail at 0, 64, 3 and loads
 * a cart there. It then moves the cart to 4.5 along z and returns only the entities that the move
 * created. The inventory field keeps the last storage cart's inventory for later asserts.
 */
package me.dallador.moreminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInMinecart;
import standin.StandInPlayer;

class FunctionBlockTest extends ServerTest {
	/**
	 * Only pass sets this, and only for storage carts, so a pass with any other cart leaves the
	 * previous cart's inventory here.
	 */
	private Inventory inventory;

	/** A cart carrying the block, with the stacks inside, leaves an activator rail; returns what it made. */
	private List<Entity> pass(boolean powered, Material block, ItemStack... stacks) {
		// The cart spawns at z 3.5, on this rail, and the block under the rail powers it when that
		// block is a redstone block.
		world.getBlockAt(0, 64, 3).setType(Material.ACTIVATOR_RAIL);
		world.getBlockAt(0, 63, 3).setType(powered ? Material.REDSTONE_BLOCK : Material.STONE);
		StandInMinecart cart = load(new ItemStack(block));
		cart.setVelocity(new Vector(0, 0, 0.5));
		if(cart instanceof StorageMinecart) {
			inventory = ((StorageMinecart)cart).getInventory();
			inventory.addItem(stacks);
		}
		// Sounds are cleared just before the move, so each check sees only the sounds this move
		// makes.
		world.sounds.clear();
		List<Entity> before = world.getEntities();
		// Moving from 3.5 to 4.5 takes the cart off the rail at z 3. The entities present before
		// the move are then removed from the list, so only new ones remain.
		cart.moveTo(new Location(world, 0.5, 64, 4.5));
		List<Entity> made = world.getEntities();
		made.removeAll(before);
		return made;
	}

	@Test
	void aDispenserCartFiresAProjectileAheadAsItLeavesAPoweredActivatorRail() throws Exception {
		start();
		List<Entity> made = pass(true, Material.DISPENSER, new ItemStack(Material.ARROW, 2));
		// One of the two arrows is fired, and one stays in the cart.
		assertEquals(1, made.size());
		assertEquals(EntityType.ARROW, made.get(0).getType());
		// The arrow starts at z 6.0, 1.5 past the 4.5 the cart moved to, and flies along z at 1.5.
		assertEquals(6.0, made.get(0).getLocation().getZ());
		assertEquals(1.5, made.get(0).getVelocity().getZ());
		assertEquals(new ItemStack(Material.ARROW, 1), inventory.getContents()[0]);
		assertEquals(Arrays.asList(Sound.SHOOT_ARROW), world.sounds);
	}

	@Test
	void whatDispenserAndDropperCartsLetGo() throws Exception {
		start();
		ItemStack splash = new ItemStack(Material.POTION, 1, (short)16421);
		List<Entity> made = pass(true, Material.DISPENSER, splash, splash.clone());
		// There are two potion stacks with data 16421: one is thrown as a potion carrying that
		// stack, and one stays in the inventory.
		assertEquals(splash, ((ThrownPotion)made.get(0)).getItem());
		assertEquals(1, Collections.frequency(Arrays.asList(inventory.getContents()), splash));

		// A stone stack is not fired but dropped as a single item, which leaves 4 of 5.
		made = pass(true, Material.DISPENSER, new ItemStack(Material.STONE, 5));
		assertEquals(new ItemStack(Material.STONE, 1), ((Item)made.get(0)).getItemStack());
		assertEquals(4, inventory.getContents()[0].getAmount());

		// A dropper lets an arrow go as an item instead of shooting it.
		made = pass(true, Material.DROPPER, new ItemStack(Material.ARROW, 3));
		assertEquals(new ItemStack(Material.ARROW, 1), ((Item)made.get(0)).getItemStack());

		// An empty dispenser makes nothing and only plays a click.
		assertEquals(Collections.emptyList(), pass(true, Material.DISPENSER));
		assertEquals(Arrays.asList(Sound.CLICK), world.sounds);

		// On an unpowered rail nothing happens, not even a sound.
		assertEquals(Collections.emptyList(), pass(false, Material.DISPENSER, new ItemStack(Material.ARROW)));
		assertEquals(Collections.emptyList(), world.sounds);

		// With only DROPPER enabled, a dispenser cart passes a powered rail and keeps its arrow.
		start("Enabled_Functionality: [DROPPER]");
		assertEquals(Collections.emptyList(), pass(true, Material.DISPENSER, new ItemStack(Material.ARROW)));
		assertEquals(1, inventory.getContents()[0].getAmount());
	}

	@Test
	void aRedstoneBlockCartPutsOutTorchesBesideItsRailAndRelightsThoseItLeft() throws Exception {
		start();
		// Two plain rails in a row, each with a lit torch on a different side: east of the first
		// rail, west of the second.
		Block first = world.getBlockAt(0, 64, 3);
		Block second = world.getBlockAt(0, 64, 4);
		first.setType(Material.RAILS);
		second.setType(Material.RAILS);
		Block firstTorch = first.getRelative(BlockFace.EAST);
		Block secondTorch = second.getRelative(BlockFace.WEST);
		firstTorch.setType(Material.REDSTONE_TORCH_ON);
		secondTorch.setType(Material.REDSTONE_TORCH_ON);
		StandInMinecart cart = load(new ItemStack(Material.REDSTONE_BLOCK));
		// At z 3.9 the cart is still over the first rail, so only the torch beside that rail goes
		// out.
		cart.moveTo(new Location(world, 0.5, 64, 3.9));
		assertEquals(Material.REDSTONE_TORCH_OFF, firstTorch.getType());
		assertEquals(Material.REDSTONE_TORCH_ON, secondTorch.getType());
		// At 4.5 the cart is over the second rail: the first torch is relit and the second goes
		// out.
		cart.moveTo(new Location(world, 0.5, 64, 4.5));
		assertEquals(Material.REDSTONE_TORCH_ON, firstTorch.getType());
		assertEquals(Material.REDSTONE_TORCH_OFF, secondTorch.getType());

		BlockRedstoneEvent turningOn = new BlockRedstoneEvent(firstTorch, 0, 15);
		server.callEvent(turningOn);
		assertEquals(Material.REDSTONE_TORCH_OFF, firstTorch.getType());
		assertEquals(0, turningOn.getNewCurrent());
	}

	@Test
	void aNoteBlockCartPlaysItsNoteToEveryPlayerOnAPoweredActivatorRail() throws Exception {
		start();
		// A second player is added so the note can be checked for both players, not only the
		// first.
		StandInPlayer other = server.addPlayer("Alex");
		pass(true, Material.NOTE_BLOCK);
		for(StandInPlayer p : Arrays.asList(player, other)) {
			// Each player hears exactly one note, A sharp.
			assertEquals(1, p.notes.size());
			assertEquals(Note.Tone.A, p.notes.get(0).getTone());
			assertTrue(p.notes.get(0).isSharped());
		}
	}

	@Test
	void workbenchEnderChestAndCauldronCartsWorkOnARightClick() throws Exception {
		start();
		// The right click opens a workbench instead of seating the player.
		player.rightClick(load(new ItemStack(Material.WORKBENCH)));
		assertEquals(InventoryType.WORKBENCH, player.getOpenInventory().getType());
		player.rightClick(load(new ItemStack(Material.ENDER_CHEST)));
		// The ender chest cart opens the player's own ender chest inventory.
		assertSame(player.getEnderChest(), player.getOpenInventory().getTopInventory());

		Minecart cauldron = load(new ItemStack(Material.CAULDRON));
		// A water bucket fills the cauldron to data 3 and leaves an empty bucket.
		player.setItemInHand(new ItemStack(Material.WATER_BUCKET));
		player.rightClick(cauldron);
		assertEquals(Material.BUCKET, player.getItemInHand().getType());
		assertEquals(3, cauldron.getDisplayBlock().getData());
		// Each bottle used lowers the data by one. Two bottles in hand leave one, the potion goes
		// into slot 1, and the data goes from 3 to 2.
		player.setItemInHand(new ItemStack(Material.GLASS_BOTTLE, 2));
		player.rightClick(cauldron);
		assertEquals(new ItemStack(Material.GLASS_BOTTLE), player.getItemInHand());
		assertEquals(new ItemStack(Material.POTION), player.getInventory().getContents()[1]);
		assertEquals(2, cauldron.getDisplayBlock().getData());
		// With one bottle left, the potion replaces it in the hand and the data drops to 1.
		player.rightClick(cauldron);
		assertEquals(Material.POTION, player.getItemInHand().getType());
		assertEquals(1, cauldron.getDisplayBlock().getData());
	}
}
