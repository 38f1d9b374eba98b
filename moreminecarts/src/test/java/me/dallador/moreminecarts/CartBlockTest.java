/*
 * Drives the plugin through a started server to check how blocks get into, out of and off
 * minecarts. In most steps a player sneak-right-clicks a cart while holding a stack, and the test
 * then reads the cart's display block, the hand and the dropped items. Each test calls start
 * first, which gives a fresh server, world and op player from ServerTest, with config lines when
 * given. The load and sneakClick helpers return the newest cart, because loading a block can
 * replace the clicked cart with another entity.
 */
package me.dallador.moreminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInMinecart;

class CartBlockTest extends ServerTest {

	@Test
	void aBlockWithItsDataGoesIntoACartUsingOneItemOutsideCreative() throws Exception {
		start();
		// A stack of two wool with data 14: loading uses one, so the hand keeps one and the cart
		// keeps the data.
		Minecart cart = load(new ItemStack(Material.WOOL, 2, (short)14));
		assertEquals(EntityType.MINECART, cart.getType());
		assertEquals(Material.WOOL, cart.getDisplayBlock().getItemType());
		assertEquals(14, cart.getDisplayBlock().getData());
		assertEquals(1, player.getItemInHand().getAmount());
		// The extra wool is expected in slot 1, beside the held stack, so the next steps can check
		// that only the held stack is spent.
		player.getInventory().addItem(new ItemStack(Material.WOOL, 1, (short)14));
		// Loading with the held stack itself takes its last item, which leaves air in the hand.
		load(player.getItemInHand());
		assertEquals(Material.AIR, player.getItemInHand().getType());
		// Only the held stack is used up, not an equal one elsewhere.
		assertEquals(new ItemStack(Material.WOOL, 1, (short)14), player.getInventory().getContents()[1]);
		// In creative mode the hand must be unchanged after loading.
		player.setGameMode(GameMode.CREATIVE);
		assertEquals(Material.WOOL, load(new ItemStack(Material.WOOL)).getDisplayBlock().getItemType());
		assertEquals(new ItemStack(Material.WOOL), player.getItemInHand());
	}

	@Test
	void chestTntHopperAndFurnaceMakeThatVanillaCartWithTheSameVelocity() throws Exception {
		start();
		// The two arrays are read in step: the block at index i must yield the cart type at the
		// same index of carts.
		Material[] blocks = {Material.CHEST, Material.TNT, Material.HOPPER, Material.FURNACE};
		EntityType[] carts = {EntityType.MINECART_CHEST, EntityType.MINECART_TNT, EntityType.MINECART_HOPPER, EntityType.MINECART_FURNACE};
		for(int i = 0; i < blocks.length; i++) {
			// Each round uses a fresh empty cart moving at 0.4 along z, and the replacing cart
			// must inherit that velocity.
			StandInMinecart empty = spawnCart();
			empty.setVelocity(new Vector(0, 0, 0.4));
			Minecart cart = sneakClick(empty, new ItemStack(blocks[i]));
			// The clicked cart is removed, and sneakClick hands back the newest cart, which is the
			// replacement.
			assertTrue(empty.isDead());
			assertEquals(carts[i], cart.getType());
			assertEquals(0.4, cart.getVelocity().getZ());
		}
	}

	@Test
	void dispenserAndDropperRideAChestCart() throws Exception {
		start();
		// These two blocks give a storage cart that still shows the block itself rather than a
		// chest.
		for(Material block : new Material[] {Material.DISPENSER, Material.DROPPER}) {
			Minecart cart = load(new ItemStack(block));
			assertTrue(cart instanceof StorageMinecart);
			assertEquals(block, cart.getDisplayBlock().getItemType());
		}
	}

	@Test
	void waterAndLavaBucketsFillACart() throws Exception {
		start();
		// A bucket loads as its liquid, water or lava, not as the bucket item.
		assertEquals(Material.WATER, load(new ItemStack(Material.WATER_BUCKET)).getDisplayBlock().getItemType());
		assertEquals(Material.LAVA, load(new ItemStack(Material.LAVA_BUCKET)).getDisplayBlock().getItemType());
	}

	@Test
	void blockListsDecideWhatMayGoIn() throws Exception {
		// Each start writes a new config. Names are accepted in lower case and as a numeric id, 35
		// being WOOL's id in Material.
		start("UseBlockWhiteList: true", "EnabledBlocks: [stone, 35]");
		assertTrue(loads(Material.STONE));
		assertTrue(loads(Material.WOOL));
		assertFalse(loads(Material.NOTE_BLOCK));
		// With only the blacklist on, blocks that are not on it still load.
		start("UseBlockBlackList: true", "DisabledBlocks: [STONE]");
		assertFalse(loads(Material.STONE));
		assertTrue(loads(Material.WOOL));
		// Both lists are on with STONE in each, and stone still loads, so the whitelist entry
		// outweighs the blacklist.
		start("UseBlockWhiteList: true", "EnabledBlocks: [STONE]", "UseBlockBlackList: true", "DisabledBlocks: [STONE]");
		assertTrue(loads(Material.STONE));
	}

	/**
	 * A block that loads becomes the cart's display block; a refused block fails this comparison.
	 */
	private boolean loads(Material block) {
		return load(new ItemStack(block)).getDisplayBlock().getItemType() == block;
	}

	@Test
	void aPlayerWithoutPermissionLoadsNothing() throws Exception {
		start();
		// Without op, nothing loads and the stack stays in the hand.
		player.setOp(false);
		assertEquals(Material.AIR, load(new ItemStack(Material.STONE)).getDisplayBlock().getItemType());
		assertEquals(new ItemStack(Material.STONE), player.getItemInHand());
	}

	@Test
	void sneakClickingWithNothingToPlaceEmptiesTheCartAndDropsItsBlock() throws Exception {
		start();
		Minecart loaded = load(new ItemStack(Material.WOOL, 1, (short)14));
		// A null hand means nothing to place: the loaded cart is replaced by an empty one, and the
		// wool drops, data kept, as the first item entity.
		Minecart cart = sneakClick(loaded, null);
		assertTrue(loaded.isDead());
		assertEquals(Material.AIR, cart.getDisplayBlock().getItemType());
		assertEquals(new ItemStack(Material.WOOL, 1, (short)14), entities(Item.class).get(0).getItemStack());
		// A chest cart's contents drop with its chest.
		StorageMinecart chest = (StorageMinecart)load(new ItemStack(Material.CHEST));
		chest.getInventory().addItem(new ItemStack(Material.ARROW, 5));
		sneakClick(chest, null);
		assertEquals(new ItemStack(Material.ARROW, 5), entities(Item.class).get(2).getItemStack());
	}

	@Test
	void destroyingALoadedCartDropsItsBlock() throws Exception {
		start();
		Minecart cart = load(new ItemStack(Material.WOOL, 1, (short)3));
		// A left click destroys the cart, and the carried wool must drop with its data 3 intact.
		player.leftClick(cart);
		assertTrue(cart.isDead());
		assertEquals(new ItemStack(Material.WOOL, 1, (short)3), entities(Item.class).get(0).getItemStack());
		// Only a plain cart drops a block here: a chest cart's chest is the server's to drop.
		player.leftClick(load(new ItemStack(Material.CHEST)));
		assertEquals(1, entities(Item.class).size());
		// A dispenser rides a chest cart, so that cart drops the dispenser.
		player.leftClick(load(new ItemStack(Material.DISPENSER)));
		assertEquals(new ItemStack(Material.DISPENSER), entities(Item.class).get(1).getItemStack());
	}

	@Test
	void aSneakHitMakesTheBlockFollowThePlayersLookWhileSneaking() throws Exception {
		start();
		Minecart cart = load(new ItemStack(Material.STONE));
		player.setSneaking(true);
		// Sneaking plus a left click on a loaded cart sets the block's height instead of breaking
		// the cart; the expected heights match General.getMinecartBlockY.
		player.leftClick(cart);
		assertFalse(cart.isDead());
		// Eyes 1.62 above the cart's height, looking level: 1.62 * 16.
		assertEquals(26, cart.getDisplayBlockOffset());
		// Looking 45 degrees down over 3 blocks: (1.62 - 3) * 16.
		look(45);
		// The height follows the look on each tick while the player sneaks: looking at 45 degrees
		// over three blocks gives about -22.08, which rounds to -22.
		server.tick();
		assertEquals(-22, cart.getDisplayBlockOffset());
		// Once sneaking stops, a new look and a tick leave the last height in place.
		player.setSneaking(false);
		look(0);
		server.tick();
		assertEquals(-22, cart.getDisplayBlockOffset());
		// An empty cart is hit as usual.
		player.setSneaking(true);
		// A cart from spawnCart carries no block, so the sneak hit breaks it like any plain cart.
		Minecart empty = spawnCart();
		player.leftClick(empty);
		assertTrue(empty.isDead());
	}

	private void look(float pitch) {
		// This is the spot start gives the player, with only the pitch changed, so the cart stays
		// three blocks ahead.
		player.teleport(new Location(world, 0.5, 64, 0.5, 0, pitch));
	}

	@Test
	void withoutAllowChangeYASneakHitBreaksTheCart() throws Exception {
		// With AllowChangeY false, the sneak hit becomes an ordinary break again.
		start("AllowChangeY: false");
		Minecart cart = load(new ItemStack(Material.STONE));
		player.setSneaking(true);
		player.leftClick(cart);
		assertTrue(cart.isDead());
	}
}
