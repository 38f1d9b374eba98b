/*
 * Gives minecarts a carried block and makes that block act, all as Bukkit event handlers on one
 * listener. Dispenser and dropper carts fire or drop a random inventory item as they pass a
 * powered activator rail. Redstone-block carts turn off redstone torches beside their path and
 * relight them behind. Note-block carts play a note. Interaction handlers place a held block into
 * an empty cart by swapping in a new cart entity, empty a loaded cart, or use its block. A
 * repeating per-tick task hurts lava riders and keeps adjusting a block's height while the player
 * who started the adjustment keeps sneaking; the changeBlockY map links those steps.
 */
package me.dallador.moreminecarts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class MoreMinecartsEventListener implements Listener {

	/**
	 * Plugin instance whose flags (enabledFunctionBlocks, allowRiding, allowChangeY, debug) gate
	 * every feature below.
	 */
	MoreMinecarts main;
	/**
	 * Counted up once per scheduled tick; onTick uses it to act only on every fifth tick.
	 */
	long ticks = 0;
	/**
	 * Player name mapped to the entity id of the cart whose block height that player is adjusting.
	 * Entries are added by a sneaking left-click and removed once the player stops sneaking, goes
	 * offline, or the cart is no longer found in the player's world.
	 */
	Map<String, Integer> changeBlockY = new HashMap<String, Integer>();

	public MoreMinecartsEventListener(MoreMinecarts main) {
		this.main = main;
		// Delay 1 and period 1 run onTick on the main server thread every tick, starting one tick
		// after construction; the task id is not kept.
		main.getServer().getScheduler().scheduleSyncRepeatingTask(main, new Runnable() {
			public void run() {
				onTick();
			}
		}, 1, 1);
	}

	/**
	 * Finds the tracked cart by a linear scan of the player's current world, then sets its block
	 * height again from General.getMinecartBlockY. A cart that is not found drops the entry. A
	 * player who is not sneaking also drops the entry, while the early return keeps it for a
	 * sneaking player.
	 */
	public void updateBlockPos(Player p) {
		if(changeBlockY.containsKey(p.getName())) {
			if(p.isSneaking()) {
				Minecart cart = null;
				for(Entity entity : p.getWorld().getEntities()) {
					// The get is unboxed to int; the containsKey check above keeps it from being
					// null here.
					if(entity.getEntityId() == changeBlockY.get(p.getName())) {
						if(entity instanceof Minecart) {
							cart = (Minecart)entity;
							break;
						}
					}
				}
				if(cart != null) {
					int y = General.getMinecartBlockY(cart, p);
					MinecartEditor.setBlockY(cart, y);
				} else {
					changeBlockY.remove(p.getName());
				}
				return;
			}
			changeBlockY.remove(p.getName());
		}
	}

	/**
	 * The carried block type picks at most one behaviour per move event: dispenser or dropper,
	 * redstone block, or note block, each only when enabled.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onVehicleMove(VehicleMoveEvent e) {
		if(e.getVehicle() instanceof Minecart) {
			Minecart cart = (Minecart)e.getVehicle();
			Material type = MinecartEditor.getBlockType(cart);

			// Dispensers & Droppers
			if(cart instanceof StorageMinecart && (
					(type.equals(Material.DISPENSER) && main.enabledFunctionBlocks.contains(Material.DISPENSER)) ||
					(type.equals(Material.DROPPER)  && main.enabledFunctionBlocks.contains(Material.DROPPER)))) {
				StorageMinecart scart = (StorageMinecart)cart;
				Block rail  = cart.getWorld().getBlockAt(e.getFrom());
				Block rail2 = cart.getWorld().getBlockAt(e.getTo());
				// Only the block the cart is leaving is checked, and it must be a powered
				// activator rail (direct or indirect power).
				if(rail.getType().equals(Material.ACTIVATOR_RAIL) && rail.isBlockIndirectlyPowered()) {
					// Comparing the block locations of from and to keeps the cart from acting on
					// moves that stay within the same block.
					if(!MoreMinecarts.LocationEquals(rail.getLocation(), rail2.getLocation())) {
						Inventory inv = scart.getInventory();
						ItemStack shoot = MoreMinecarts.getRandomItemStack(inv);
						if(shoot != null) {
							// The clone is what leaves the cart, so amount changes on it do not
							// touch the inventory stack; that stack is counted down separately
							// below.
							ItemStack shotItem = shoot.clone();
							if((type.equals(Material.DISPENSER) && MoreMinecarts.isProjectile(shoot.getType()))) {
								EntityType projectile_type = MoreMinecarts.getProjectileClass(shoot.getType());
								// Direction of travel scaled to length 1.5. For a cart velocity of
								// (0.4, 0, 0.3) the unit vector is (0.8, 0, 0.6), so the
								// projectile spawns at (1.2, 0, 0.9) from the cart and moves at
								// that speed.
								Vector velocity = cart.getVelocity().normalize().multiply(1.5);
								Projectile projectile = (Projectile)cart.getWorld().spawnEntity(cart.getLocation().add(velocity), projectile_type);
								projectile.setVelocity(velocity);
								// A splash potion takes the clone as its item, so the thrown
								// potion matches the one taken from the cart.
								if(projectile.getType().equals(EntityType.SPLASH_POTION)) {
									ThrownPotion potion = (ThrownPotion)projectile;
									potion.setItem(shotItem);
								}
								cart.getWorld().playSound(cart.getLocation(), Sound.SHOOT_ARROW, 1, 1);
							} else {
								// Droppers, and dispensers holding items that are not projectiles,
								// drop exactly one item pushed forward at speed 0.5.
								shotItem.setAmount(1);
								Item item = cart.getWorld().dropItem(cart.getLocation(), shotItem);
								item.setVelocity(cart.getVelocity().normalize().multiply(0.5));
							}
							// Removes the one item that left. The last one clears the slot that
							// inv.first finds for a matching stack.
							if(shoot.getAmount() > 1)
								shoot.setAmount(shoot.getAmount() - 1);
							else
								inv.setItem(inv.first(shoot), null);
						} else {
							// An empty inventory only plays a click, as a vanilla dispenser does.
							cart.getWorld().playSound(cart.getLocation(), Sound.CLICK, 1, 1);
						}
					}
				}

				// Redstone Block
			} else if(type.equals(Material.REDSTONE_BLOCK) && main.enabledFunctionBlocks.contains(Material.REDSTONE_BLOCK)) {
				// First relights any unlit torch next to the block the cart left, then turns off
				// lit torches next to the block it entered. With this order a torch beside both
				// blocks ends up off. Example: a cart moving from x=10 to x=11 turns off a torch
				// south of x=11, then relights it when it moves on to x=12.
				Block rail  = cart.getWorld().getBlockAt(e.getFrom());
				Block east  = rail.getRelative(BlockFace.EAST);
				Block north = rail.getRelative(BlockFace.NORTH);
				Block west  = rail.getRelative(BlockFace.WEST);
				Block south = rail.getRelative(BlockFace.SOUTH);
				if(!MoreMinecarts.LocationEquals(e.getFrom(), e.getTo())) {
					if(south.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						south.setType(Material.REDSTONE_TORCH_ON);
					}
					if(east.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						east.setType(Material.REDSTONE_TORCH_ON);
					}
					if(west.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						west.setType(Material.REDSTONE_TORCH_ON);
					}
					if(north.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						north.setType(Material.REDSTONE_TORCH_ON);
					}
				}
				rail  = cart.getWorld().getBlockAt(e.getTo());
				east  = rail.getRelative(BlockFace.EAST);
				north = rail.getRelative(BlockFace.NORTH);
				west  = rail.getRelative(BlockFace.WEST);
				south = rail.getRelative(BlockFace.SOUTH);
				if(south.getType().equals(Material.REDSTONE_TORCH_ON)) {
					south.setType(Material.REDSTONE_TORCH_OFF);
				}
				if(east.getType().equals(Material.REDSTONE_TORCH_ON)) {
					east.setType(Material.REDSTONE_TORCH_OFF);
				}
				if(west.getType().equals(Material.REDSTONE_TORCH_ON)) {
					west.setType(Material.REDSTONE_TORCH_OFF);
				}
				if(north.getType().equals(Material.REDSTONE_TORCH_ON)) {
					north.setType(Material.REDSTONE_TORCH_OFF);
				}

				// Note Block
			} else if(type.equals(Material.NOTE_BLOCK) && main.enabledFunctionBlocks.contains(Material.NOTE_BLOCK)) {
				Block rail  = cart.getWorld().getBlockAt(e.getFrom());
				Block rail2 = cart.getWorld().getBlockAt(e.getTo());
				// Same trigger as the dispenser branch: leaving a powered activator rail into
				// another block.
				if(rail.getType().equals(Material.ACTIVATOR_RAIL) && rail.isBlockIndirectlyPowered()) {
					if(!MoreMinecarts.LocationEquals(rail.getLocation(), rail2.getLocation())) {
						// The note is sent to each player in the cart's world, one call per
						// player.
						for(Player p : cart.getWorld().getPlayers()) {
							SpecialEffects.playNote(main, cart.getLocation(), p, Instrument.PIANO, Note.flat(1, Note.Tone.B));
						}
						return;
					}
				}
			}
		}
	}


	@EventHandler
	@SuppressWarnings("deprecation")
	public void onBlockUpdate(BlockRedstoneEvent e) {
		if(main.enabledFunctionBlocks.contains(Material.REDSTONE_BLOCK)) {
			if(e.getBlock().getType().equals(Material.REDSTONE_TORCH_ON)) {
				if(e.getOldCurrent() == 0) {
					if(blockRail(e.getBlock().getRelative(BlockFace.EAST)) || blockRail(e.getBlock().getRelative(BlockFace.WEST)) || blockRail(e.getBlock().getRelative(BlockFace.NORTH)) || blockRail(e.getBlock().getRelative(BlockFace.SOUTH))) {
						e.getBlock().setType(Material.REDSTONE_TORCH_OFF);
						e.setNewCurrent(0);					
					}
				}
			}
		}
	}

	/**
	 * True for the four rail materials, plain, activator, powered and detector; other blocks give
	 * false.
	 */
	public static boolean blockRail(Block block) {
		if(block.getType().equals(Material.RAILS) || block.getType().equals(Material.ACTIVATOR_RAIL) || block.getType().equals(Material.POWERED_RAIL) || block.getType().equals(Material.DETECTOR_RAIL)) {
			return true;
		}
		return false;
	}

	@EventHandler
	@SuppressWarnings("deprecation")
	public void onVehicleDestroy(VehicleDestroyEvent e) {
		if(e.getVehicle() instanceof Minecart) {
			// Plain carts drop their carried block here, and so do chest carts carrying a dispenser
			// or dropper. Chest, hopper and other typed carts are skipped.
			if(e.getVehicle().getType().equals(EntityType.MINECART) || (e.getVehicle() instanceof StorageMinecart
					&& !MinecartEditor.getBlockType((Minecart)e.getVehicle()).equals(Material.CHEST))) {
				Minecart cart = (Minecart)e.getVehicle();
				Material type = MinecartEditor.getBlockType(cart);
				// AIR means the cart carries nothing, so nothing is dropped. Otherwise the block
				// data becomes the item's damage value, which keeps variants such as a wool
				// colour.
				if(!type.equals(Material.AIR)) {
					cart.getWorld().dropItem(cart.getLocation(), new ItemStack(type, 1, MinecartEditor.getBlockData(cart).shortValue()));
				}
			}
		}
	}

	@EventHandler
	public void onVehicleEnter(VehicleEnterEvent e) {
		if(e.getVehicle() instanceof Minecart) {
			Minecart cart = (Minecart)e.getVehicle();
			Material type = MinecartEditor.getBlockType(cart);
			if(e.getEntered() instanceof Player) {
				Player p = (Player)e.getEntered();
				if(!p.isSneaking() && (type.equals(Material.AIR) || main.allowRiding) && !type.equals(Material.WORKBENCH)) {
					if(type.equals(Material.LAVA)) {
						// 200 fire ticks is ten seconds of burning at 20 ticks per second.
						p.setFireTicks(200);
					}
				} else {
					e.setCancelled(true);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void onTick() {
		ticks++;
		// True on ticks 5, 10, 15 and so on, four times a second. Riders of a plain cart carrying
		// lava take 3 damage each time, 12 per second.
		if(ticks % 5 == 0) {
			for(Player p : Bukkit.getOnlinePlayers()) {
				if(p.getVehicle() != null && p.getVehicle().getType().equals(EntityType.MINECART)) {
					Minecart cart = (Minecart)p.getVehicle();
					Material type = MinecartEditor.getBlockType(cart);
					if(type.equals(Material.LAVA)) {
						p.damage(3D);
					}
				}
			}
		}
		// Walks a copy of the key set because both this loop and updateBlockPos remove entries.
		if(main.allowChangeY) {
			// Iterate over a copy, entries may be removed while looping
			for(String s : new ArrayList<String>(changeBlockY.keySet())) {
				Player p = Bukkit.getPlayer(s);
				if(p != null && p.isOnline() && p.isSneaking()) {
					updateBlockPos(p);
				} else {
					changeBlockY.remove(s);
				}
			}
		}
	}

	@EventHandler
	@SuppressWarnings("deprecation")
	public void onPlayerInteractEntity(PlayerInteractEntityEvent e) {
		Player p = e.getPlayer();
		if(e.getRightClicked() instanceof Minecart) {
			Minecart cart = (Minecart)e.getRightClicked(); 
			Material type = MinecartEditor.getBlockType(cart);
			if(p.isSneaking() && p.hasPermission("moreminecarts.create") && p.getItemInHand() != null && (p.getItemInHand().getType().isBlock() || p.getItemInHand().getType().equals(Material.WATER_BUCKET) || p.getItemInHand().getType().equals(Material.LAVA_BUCKET)) && type.equals(Material.AIR) && main.blockValid(p.getItemInHand().getType())) {
				if(p.getItemInHand().getType().equals(Material.CHEST)) {
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_CHEST);
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					cart = newCart;
				} else if(p.getItemInHand().getType().equals(Material.TNT)) { 
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_TNT);
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					cart = newCart;
				} else if(p.getItemInHand().getType().equals(Material.HOPPER)) { 
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_HOPPER);
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					cart = newCart;
				} else if(p.getItemInHand().getType().equals(Material.FURNACE)) {
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_FURNACE);
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					cart = newCart;
				} else if(p.getItemInHand().getType().equals(Material.DISPENSER) || p.getItemInHand().getType().equals(Material.DROPPER)) {
					StorageMinecart newCart = (StorageMinecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_CHEST);
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					MinecartEditor.setBlock(newCart, p.getItemInHand().getType());
					cart = newCart;
				} else if(p.getItemInHand().getType().equals(Material.WATER_BUCKET) || p.getItemInHand().getType().equals(Material.LAVA_BUCKET)) {
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					MinecartEditor.setBlock(newCart, p.getItemInHand().getType().equals(Material.WATER_BUCKET) ? Material.WATER : Material.LAVA);
					cart = newCart;
				} else {
				Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
				newCart.getLocation().setPitch(cart.getLocation().getPitch());
				newCart.getLocation().setYaw(cart.getLocation().getYaw());
				newCart.setVelocity(cart.getVelocity());
				cart.remove();
				MinecartEditor.setBlock(newCart, p.getItemInHand().getTypeId(), p.getItemInHand().getData().getData());
				cart = newCart;
				}
				if(main.debug) {
					main.getLogger().info("new minecart-type: " + MinecartEditor.getBlockType(cart).name());
				}
				// Outside creative mode one item is taken from the hand, clearing it when it was
				// the last; a bucket is used up whole.
				if(!p.getGameMode().equals(GameMode.CREATIVE)) {
					if(p.getItemInHand().getAmount() > 1)
						p.getItemInHand().setAmount(p.getItemInHand().getAmount() - 1);
					else
						p.setItemInHand(null);
				}
			} else {
				// A sneak-click that cannot place a block drops the carried block and what the cart
				// holds, and swaps in an empty plain cart.
				if(p.isSneaking()) {
					// The carried block is dropped with its data, then every non-null slot of a
					// cart that holds an inventory.
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
					if(!type.equals(Material.AIR)) {
						cart.getWorld().dropItem(cart.getLocation(), new ItemStack(type, 1, MinecartEditor.getBlockData(cart).shortValue()));
					}
					if(cart instanceof InventoryHolder) {
						for(ItemStack item : ((InventoryHolder)cart).getInventory().getContents()) {
							if(item != null) cart.getWorld().dropItem(cart.getLocation(), item);
						}
					}
					newCart.getLocation().setPitch(cart.getLocation().getPitch());
					newCart.getLocation().setYaw(cart.getLocation().getYaw());
					newCart.setVelocity(cart.getVelocity());
					cart.remove();
					// Records an empty carried block on the replacement cart.
					MinecartEditor.setBlock(newCart, Material.AIR, 0);
				} else {
					if(p.hasPermission("moreminecarts.use") && !p.isSneaking() && type == Material.WORKBENCH && main.enabledFunctionBlocks.contains(Material.WORKBENCH)) {
						// Opens a crafting view without a real workbench location; true forces it
						// open.
						p.openWorkbench(null, true);
					} else if(p.hasPermission("moreminecarts.use") && !p.isSneaking() && type == Material.ENDER_CHEST && main.enabledFunctionBlocks.contains(Material.ENDER_CHEST)) {
						p.openInventory(p.getEnderChest());
					} else if(p.hasPermission("moreminecarts.use") && !p.isSneaking() && type == Material.CAULDRON && main.enabledFunctionBlocks.contains(Material.CAULDRON)) {
						// Block data is the cauldron fill level, 0 empty to 3 full. A water bucket
						// fills it to 3 and becomes an empty bucket. A glass bottle takes one
						// level, so a full cauldron gives three bottles.
						int data = MinecartEditor.getBlockData(cart);
						if(data != 3 && p.getItemInHand().getType().equals(Material.WATER_BUCKET)) {
							p.getItemInHand().setType(Material.BUCKET);
							MinecartEditor.setBlock(cart, type, 3);
						} else if(data != 0 && p.getItemInHand().getType().equals(Material.GLASS_BOTTLE)) {
							// One bottle of a stack is filled; the potion goes elsewhere in the inventory.
							if(p.getItemInHand().getAmount() > 1) {
								p.getItemInHand().setAmount(p.getItemInHand().getAmount() - 1);
								// addItem returns the potions that did not fit, and these are
								// dropped at the player's feet.
								for(ItemStack left : p.getInventory().addItem(new ItemStack(Material.POTION)).values())
									p.getWorld().dropItem(p.getLocation(), left);
							} else
								p.getItemInHand().setType(Material.POTION);
							MinecartEditor.setBlock(cart, type, data - 1);
						}
					}

				}
			}

		}
	}

	@EventHandler
	public void onPlayerLeftClickEntity(VehicleDamageEvent e) {
		if(main.allowChangeY) {
			if(e.getAttacker() instanceof Player) {
				Player p = (Player)e.getAttacker();
				if(p.isSneaking()) {
					if(e.getVehicle() instanceof Minecart) {
						Minecart cart = (Minecart)e.getVehicle();
						// Empty carts return before the cancel, so they take damage as usual.
						if(MinecartEditor.getBlockType(cart).equals(Material.AIR)) return;
						e.setCancelled(true);
						int y = General.getMinecartBlockY(cart, p);
						MinecartEditor.setBlockY(cart, y);
						changeBlockY.put(p.getName(), cart.getEntityId());
					}
				}
			}
		}
	}


}
