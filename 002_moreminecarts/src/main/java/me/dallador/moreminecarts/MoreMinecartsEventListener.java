/*
 * Implements the minecart behaviours around the block a cart carries, read and written through
 * MinecartEditor. A sneak-right-click swaps a cart for a new entity holding the item in hand, or
 * resets it to an empty plain cart. A sneak-hit starts a per-player entry in changeBlockY, which
 * the tick task uses to keep moving that block vertically while the player keeps sneaking. Move
 * events drive dispenser and dropper firing and note playing on powered activator rails, plus
 * torch switching for redstone-block carts, while onBlockUpdate stops those torches from
 * relighting on their own.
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

/** Does things to the minecart
 * Event Listener
 *
 */
public class MoreMinecartsEventListener implements Listener{

	MoreMinecarts main; //main class
	/**
	 * Counts scheduler ticks since construction; only used for the every-fifth-tick lava check.
	 */
	long ticks = 0;
	
	/**
	 * Maps a player name to the entity id of the cart whose block that player is adjusting; an
	 * entry is added on a sneak-hit and removed once the player stops sneaking, goes offline, or
	 * the cart can't be found.
	 */
	Map<String, Integer> changeBlockY = new HashMap<String, Integer>(); //players checking blocks
	
	//constructor
	public MoreMinecartsEventListener(MoreMinecarts main){
		this.main = main;
		
		// Runs onTick on the main server thread once per tick, starting one tick after the
		// listener is constructed.
		main.getServer().getScheduler().scheduleSyncRepeatingTask(main, new Runnable() {
		   public void run() {
			   onTick();
		   }
		}, 1L, 1L);
	}
	
	//moves the carried block of the tracked cart while the player keeps sneaking
	public void updateBlockPos(Player p){
		if (changeBlockY.containsKey(p.getName())){
			if (p.isSneaking()){
				Minecart cart = null;
				// Scans every entity in the player's current world for the stored id, so a cart in
				// another world is not found and the entry ends.
				for (Entity entity : p.getWorld().getEntities()){
					if (entity.getEntityId() == changeBlockY.get(p.getName())){
						// Stops at the first id match; if that entity is not a minecart, cart
						// stays null and the entry is removed below.
						if (entity instanceof Minecart) cart = (Minecart) entity;
						break;
					}
				}
				
				if (cart != null){
					// Recomputed on every call from the current cart and player state, rather than
					// stored.
					int y = General.getMinecartBlockY(cart, p);
					
					MinecartEditor.setBlockY(cart, y);
					
				}
				else changeBlockY.remove(p.getName());
			}
			else changeBlockY.remove(p.getName());
		}
	}
	
	/**
	 * Applies the carried block's behaviour as a cart moves, and each branch first checks
	 * enabledFunctionBlocks. The dispenser/dropper branch also requires a chest cart, which is how
	 * onPlayerInteractEntity spawns those carts.
	 */
	@EventHandler
	public void onVehicleMove(VehicleMoveEvent e){
		if (e.getVehicle() instanceof Minecart){
			Minecart cart = (Minecart) e.getVehicle();
			Material type = MinecartEditor.getBlockType(cart);
			
			if (cart instanceof StorageMinecart && (
					(type.equals(Material.DISPENSER) && main.enabledFunctionBlocks.contains(Material.DISPENSER)) ||
					(type.equals(Material.DROPPER) && main.enabledFunctionBlocks.contains(Material.DROPPER))
			)){
				StorageMinecart scart = (StorageMinecart) cart;
				
				//Shoot arrow
				Block rail = cart.getWorld().getBlockAt(e.getFrom());
				Block rail2 = cart.getWorld().getBlockAt(e.getTo());
				
				// Triggers only on the move that leaves a powered activator rail for a different
				// block, so one pass over the rail fires once even though many move events occur
				// while the cart is on it.
				if (rail.getType().equals(Material.ACTIVATOR_RAIL) && (rail.isBlockIndirectlyPowered()) &&
						!MoreMinecarts.LocationEquals(rail.getLocation(), rail2.getLocation())){
					
					//get itemstack to shoot (random)
					Inventory inv = scart.getInventory();
					// Picks a random non-empty slot; an empty inventory plays a click sound
					// instead.
					ItemStack shoot = MoreMinecarts.getRandomItemStack(inv);
					if (shoot != null){
						
						//fire it in direction the cart is going
						ItemStack shotItem = shoot.clone();
						// Only a dispenser launches real projectiles; a dropper, or a dispenser
						// holding something outside the projectile map, drops a single item
						// instead.
						if (type.equals(Material.DISPENSER) && MoreMinecarts.isProjectile(shoot.getType())){
							
							EntityType projectile_type = MoreMinecarts.getProjectileClass(shoot.getType());
							// Direction of travel scaled to length 1.5, used both as the spawn
							// offset and as the projectile's velocity; for example, a cart moving
							// east spawns the projectile 1.5 blocks east of itself.
							Vector velocity = cart.getVelocity().normalize().multiply(1.5D);
							Projectile projectile = (Projectile) cart.getWorld().spawnEntity(cart.getLocation().add(velocity), projectile_type);
							projectile.setVelocity(velocity);
							if (projectile.getType().equals(EntityType.SPLASH_POTION)){
								ThrownPotion potion = (ThrownPotion)projectile;
								// Gives the thrown potion the picked stack, so it carries that
								// potion rather than a default one.
								potion.setItem(shotItem);
							}
							
							//play sound effect
							cart.getWorld().playSound(cart.getLocation(), Sound.SHOOT_ARROW, 1F, 1F);
						}
						else { //fire item
							
							//unstack it
							shotItem.setAmount(1);
							
							Item item = cart.getWorld().dropItem(cart.getLocation(), shotItem);
							// A dropped item moves along the direction of travel at a third of a
							// launched projectile's speed (0.5 against 1.5).
							item.setVelocity(cart.getVelocity().normalize().multiply(0.5));
						}
						
						//remove item form cart inventory
						if (shoot.getAmount() > 1) shoot.setAmount((shoot.getAmount()-1));
						else inv.setItem(inv.first(shoot), null);
					}
					else {
						//play sound effect
						cart.getWorld().playSound(cart.getLocation(), Sound.CLICK, 1F, 1F);
					}
				}
			}
			else if (type.equals(Material.REDSTONE_BLOCK) && main.enabledFunctionBlocks.contains(Material.REDSTONE_BLOCK)){
				//do redstone block fuctionality
				
				Block rail = cart.getWorld().getBlockAt(e.getFrom());
				// These are the four horizontal neighbours of the block the cart is leaving.
				Block east = rail.getRelative(BlockFace.EAST);
				Block north = rail.getRelative(BlockFace.NORTH);
				Block west = rail.getRelative(BlockFace.WEST);
				Block south = rail.getRelative(BlockFace.SOUTH);
				
				// Relighting is skipped while the cart stays within one block, so the torches
				// around it stay off.
				if (!MoreMinecarts.LocationEquals(e.getFrom(), e.getTo())){
					//relight torches next to the previous position
					if (south.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						south.setType(Material.REDSTONE_TORCH_ON);
					}
					if (east.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						east.setType(Material.REDSTONE_TORCH_ON);
					}
					if (west.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						west.setType(Material.REDSTONE_TORCH_ON);
					}
					if (north.getType().equals(Material.REDSTONE_TORCH_OFF)) {
						north.setType(Material.REDSTONE_TORCH_ON);
					}
				}
				
				//put out torches next to the new position
				rail = cart.getWorld().getBlockAt(e.getTo());
				// Extinguishing runs after relighting, so a torch beside both the old and the new
				// block ends up off; for example, on a diagonal step from (0,0) to (1,1), the
				// torch at (1,0) is relit and then put out again.
				east = rail.getRelative(BlockFace.EAST);
				north = rail.getRelative(BlockFace.NORTH);
				west = rail.getRelative(BlockFace.WEST);
				south = rail.getRelative(BlockFace.SOUTH);

				if (south.getType().equals(Material.REDSTONE_TORCH_ON)) {
					south.setType(Material.REDSTONE_TORCH_OFF);
				}
				if (east.getType().equals(Material.REDSTONE_TORCH_ON)) {
					east.setType(Material.REDSTONE_TORCH_OFF);
				}
				if (west.getType().equals(Material.REDSTONE_TORCH_ON)) {
					west.setType(Material.REDSTONE_TORCH_OFF);
				}
				if (north.getType().equals(Material.REDSTONE_TORCH_ON)) {
					north.setType(Material.REDSTONE_TORCH_OFF);
				}
			}
			else if (type.equals(Material.NOTE_BLOCK) && main.enabledFunctionBlocks.contains(Material.NOTE_BLOCK)){
				Block rail = cart.getWorld().getBlockAt(e.getFrom());
				Block rail2 = cart.getWorld().getBlockAt(e.getTo());
				
				// Uses the same once-per-rail trigger as the dispenser branch; playNote is then
				// called once for each player in the cart's world.
				if (rail.getType().equals(Material.ACTIVATOR_RAIL) && (rail.isBlockIndirectlyPowered()) &&
						!MoreMinecarts.LocationEquals(rail.getLocation(), rail2.getLocation())){
					for (Player p : cart.getWorld().getPlayers()){
						SpecialEffects.playNote(main, cart.getLocation(), p, Instrument.PIANO, Note.flat(1, Note.Tone.B));
					}
				}
			}
		}
	}
	
	//keeps torches next to rails from relighting while the redstone block functionality is enabled
	@EventHandler
	public void onBlockUpdate(BlockRedstoneEvent e){
		
		// Guarded by the config list, so with redstone-block functionality off, torches behave
		// normally.
		if (main.enabledFunctionBlocks.contains(Material.REDSTONE_BLOCK)){
			// Only a torch switching on from zero current is caught; this applies to every torch
			// beside one of the rail types in blockRail, whether or not a cart is nearby.
			if (e.getBlock().getType().equals(Material.REDSTONE_TORCH_ON)&& e.getOldCurrent() == 0){
				if (blockRail(e.getBlock().getRelative(BlockFace.EAST)) ||
					blockRail(e.getBlock().getRelative(BlockFace.WEST)) ||
					blockRail(e.getBlock().getRelative(BlockFace.NORTH)) ||
					blockRail(e.getBlock().getRelative(BlockFace.SOUTH))){
					// Both the block and the event's new current are set, so the torch neither
					// shows lit nor outputs power for this update.
					e.getBlock().setType(Material.REDSTONE_TORCH_OFF);
					e.setNewCurrent(0);
				}
			}
		}
	}
	
	/**
	 * Matches the four rail materials; callers pass only horizontal neighbours, so a rail directly
	 * above or below a torch doesn't count.
	 */
	public static boolean blockRail(Block block){
		return (block.getType().equals(Material.RAILS) ||
				block.getType().equals(Material.ACTIVATOR_RAIL) ||
				block.getType().equals(Material.POWERED_RAIL) ||
				block.getType().equals(Material.DETECTOR_RAIL));
				
	}
	
	//Give player placed block back
	@EventHandler
	public void onVehicleDestroy(VehicleDestroyEvent e){
		if (e.getVehicle() instanceof Minecart){
			// Plain minecarts drop a carried block, and so do chest carts carrying a dispenser or
			// dropper. Chest, hopper and other vanilla cart types skip this.
			if (e.getVehicle().getType().equals(EntityType.MINECART) || (e.getVehicle() instanceof StorageMinecart
					&& !MinecartEditor.getBlockType((Minecart) e.getVehicle()).equals(Material.CHEST))){
				Minecart cart = (Minecart) e.getVehicle();
				// AIR means nothing is carried; otherwise one item of that type, with the stored
				// data value, is dropped where the cart was destroyed.
				Material type = MinecartEditor.getBlockType(cart);
				
				//Drop carried Block
				if (!type.equals(Material.AIR))
					cart.getWorld().dropItem(cart.getLocation(), new ItemStack(type, 1, MinecartEditor.getBlockData(cart).shortValue()));
			}
		}
	}
	
	/**
	 * Cancels boarding when the player is sneaking, so the sneak-click edits the cart instead. It
	 * also cancels when the cart carries a block and AllowRidingMinecartWithBlock is false, and
	 * always for a workbench cart, whose right-click opens crafting instead. Boarding a lava cart
	 * sets the player on fire for 200 ticks, which is ten seconds.
	 */
	@EventHandler
	public void onVehicleEnter(VehicleEnterEvent e){
		if (e.getVehicle() instanceof Minecart){
			Minecart cart = (Minecart) e.getVehicle();
			Material type = MinecartEditor.getBlockType(cart);
			
			if (e.getEntered() instanceof Player) {
				Player p = (Player) e.getEntered();
				
				if (p.isSneaking() || !(type.equals(Material.AIR) || main.allowRiding) || type.equals(Material.WORKBENCH)){
					e.setCancelled(true);
				}
				else if (type.equals(Material.LAVA)) p.setFireTicks(200);
			}
		}
	}
	
	/**
	 * Called once per tick by the task from the constructor. Every fifth tick, four times a
	 * second, riders of a plain cart carrying lava take 3 damage. Every tick, each sneaking player
	 * with an entry in changeBlockY has their cart's block moved.
	 */
	public void onTick(){
		ticks++;
		
		//Periodic Code
		if (ticks%5 == 0){
			
			//Lava minecart
			for (Player p : Bukkit.getOnlinePlayers()){
				if (p.getVehicle() != null){
					// Only the plain cart entity type counts, so riders of chest, hopper or other
					// cart entities never take lava damage here.
					if (p.getVehicle().getType().equals(EntityType.MINECART)){
						Minecart cart = (Minecart) p.getVehicle();
						Material type = MinecartEditor.getBlockType(cart);
						if (type.equals(Material.LAVA)){
							p.damage(3D);
						}
					}
				}
			}
		}
		
		//update players checking block on the y-axis
		for (String s : new ArrayList<String>(changeBlockY.keySet())){
			// Iterates a copy of the keys because this loop and updateBlockPos both remove
			// entries, which would break iteration over the live key set.
			Player p = Bukkit.getPlayer(s);
			if (p != null && p.isOnline()){
				if (p.isSneaking()){
					updateBlockPos(p);
				}
				else changeBlockY.remove(s);
			}
			else changeBlockY.remove(s);
		}
	}
	
	/**
	 * A placement needs sneaking, the create permission, a block or bucket in hand, an empty cart
	 * and a material accepted by blockValid. It then replaces the cart with a new entity chosen by
	 * the item, takes one item unless the player is in creative, and returns. Any other sneaking
	 * click falls through to the reset below, and a normal click with the use permission can open
	 * a workbench cart.
	 */
	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent e){
		Player p = e.getPlayer();
		if (e.getRightClicked() instanceof Minecart){
			Minecart cart = (Minecart) e.getRightClicked();
			Material type = MinecartEditor.getBlockType(cart);
			if (p.isSneaking()){
				if (p.hasPermission("moreminecarts.create")){
					if (p.getItemInHand() != null){
						if (p.getItemInHand().getType().isBlock() || p.getItemInHand().getType().equals(Material.WATER_BUCKET) || p.getItemInHand().getType().equals(Material.LAVA_BUCKET)){
							if (type.equals(Material.AIR)){
								if (main.blockValid(p.getItemInHand().getType())){
									// Chest, TNT, hopper and furnace become the matching vanilla
									// cart entities with no setBlock call. Dispensers and droppers
									// become chest carts with the block stored, which
									// onVehicleMove and onVehicleDestroy use to tell them apart
									// from plain chest carts.
									if (p.getItemInHand().getType().equals(Material.CHEST)){
										//Special Cart
										
										//Create new Cart
										Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_CHEST);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										cart = newCart;
									}
									else if (p.getItemInHand().getType().equals(Material.TNT)){
										//Special Cart
										
										//Create new Cart
										Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_TNT);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										cart = newCart;
									}
									else if (p.getItemInHand().getType().equals(Material.HOPPER)){
										//Special Cart
										
										//Create new Cart
										Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_HOPPER);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										cart = newCart;
									}
									else if (p.getItemInHand().getType().equals(Material.FURNACE)){
										//Special Cart
										
										//Create new Cart
										Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_FURNACE);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										cart = newCart;
									}
									else if (p.getItemInHand().getType().equals(Material.DISPENSER) || p.getItemInHand().getType().equals(Material.DROPPER)){
										//Special Cart
										
										//Create new Cart
										StorageMinecart newCart = (StorageMinecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_CHEST);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										MinecartEditor.setBlock(newCart, p.getItemInHand().getType());
										cart = newCart;
									}
									else if (p.getItemInHand().getType().equals(Material.WATER_BUCKET) || p.getItemInHand().getType().equals(Material.LAVA_BUCKET)){
										//Special Cart
										
										//Create new Cart
										Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										main.getLogger().info("new liquid cart");
										// Buckets store the liquid material rather than the
										// bucket, so onTick and onVehicleEnter recognise a lava
										// cart by LAVA.
										MinecartEditor.setBlock(newCart, (p.getItemInHand().getType().equals(Material.WATER_BUCKET)?Material.WATER:Material.LAVA));
										cart = newCart;
									}
									else {
										//Normal Cart
										
										//Create new Cart
										Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
										newCart.getLocation().setPitch(cart.getLocation().getPitch());
										newCart.getLocation().setYaw(cart.getLocation().getYaw());
										newCart.setVelocity(cart.getVelocity());
										cart.remove();
										// Other blocks keep their numeric id and data value, so
										// block variants can be restored when the cart breaks or
										// is reset.
										MinecartEditor.setBlock(newCart, p.getItemInHand().getTypeId(), p.getItemInHand().getData().getData());
										cart = newCart;
									}
									
									if (main.debug) main.getLogger().info("new minecart-type: "+MinecartEditor.getBlockType(cart).name());
									
									//take item
									if (!p.getGameMode().equals(GameMode.CREATIVE)){
										// Takes one item from the held stack, clearing the hand
										// when it was the last one.
										if (p.getItemInHand().getAmount() > 1) p.getItemInHand().setAmount(p.getItemInHand().getAmount() - 1);
										else p.setItemInHand(null);
									}
									// Returning skips the reset below, which every other sneaking
									// click reaches.
									return;
								}
							}
						}
					}
				}
				
				//reset cart to normal
				Minecart newCart = (Minecart) cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
				if (!type.equals(Material.AIR)){ // drop the block in item form
					cart.getWorld().dropItem(cart.getLocation(), new ItemStack(type, 1, MinecartEditor.getBlockData(cart).shortValue()));
				}
				if (cart instanceof InventoryHolder){ // drop what the cart holds
					for (ItemStack item : ((InventoryHolder) cart).getInventory().getContents()){
						if (item != null) cart.getWorld().dropItem(cart.getLocation(), item);
					}
				}
				newCart.getLocation().setPitch(cart.getLocation().getPitch());
				newCart.getLocation().setYaw(cart.getLocation().getYaw());
				newCart.setVelocity(cart.getVelocity());
				cart.remove();
				// This path also runs when the player lacks the create permission or holds an item
				// that fails the checks above, so such a sneaking click empties the cart.
				MinecartEditor.setBlock(newCart, Material.AIR, 0);
			}
			else if (p.hasPermission("moreminecarts.use") && !p.isSneaking()){
				
				//Allow use of the carts abilities
				if (type == Material.WORKBENCH){
					// Workbench carts only open crafting when enabled in config; a null location
					// with force set to true opens a crafting grid without a real table.
					if (main.enabledFunctionBlocks.contains(Material.WORKBENCH)){
						p.openWorkbench(null, true);
					}
				}
			}
		}
	}

	//sneak-hitting a cart that carries a block starts moving the block on the y-axis
	@EventHandler
	public void onPlayerLeftClickEntity(VehicleDamageEvent e){
		if (e.getAttacker() instanceof Player){
			Player p = (Player) e.getAttacker();
			if (p.isSneaking()){
				if (e.getVehicle() instanceof Minecart){
					Minecart cart = (Minecart) e.getVehicle();
					if (!MinecartEditor.getBlockType(cart).equals(Material.AIR)){
						// Cancelling the damage keeps the hit from harming the cart, so a
						// sneak-hit only starts the adjustment.
						e.setCancelled(true);
						int y = General.getMinecartBlockY(cart, p);
						MinecartEditor.setBlockY(cart, y);
						// Storing the entity id lets onTick keep updating this cart every tick
						// until the player stops sneaking.
						changeBlockY.put(p.getName(), cart.getEntityId());
					}
				}
			}
		}
	}
}
