/*
 * Gives minecarts that carry a block extra behaviour, using the settings kept on the shared
 * MoreMinecarts instance. On each move, a dispenser or dropper chest cart that leaves a powered
 * activator rail block shoots or drops one random item from its inventory. A redstone-block cart
 * turns the torches beside its new block off and turns those beside the block it left back on. The
 * redstone handler holds such torches off. Sneak right-clicking an empty cart while holding a
 * block turns it into a block cart, and destroying a cart drops its stored block.
 */
package me.dallador.moreminecarts;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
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
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class MoreMinecartsEventListener implements Listener{
	/**
	 * Plugin instance whose config fields (enabledFunctionBlocks, allowRiding, debug) are read
	 * again at every event, so a reload of its config takes effect here at once.
	 */
	MoreMinecarts main;
	
	public MoreMinecartsEventListener(MoreMinecarts main){
		this.main = main;
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onVehicleMove(VehicleMoveEvent e){
		if(e.getVehicle() instanceof Minecart){
			Minecart cart = (Minecart)e.getVehicle();
			// Material.AIR is the value the code below treats as a cart with no stored block.
			Material type = MinecartEditor.getBlockType(cart);
			if(cart instanceof StorageMinecart && (
					(type.equals(Material.DISPENSER) && main.enabledFunctionBlocks.contains(Material.DISPENSER)) ||
					(type.equals(Material.DROPPER) && main.enabledFunctionBlocks.contains(Material.DROPPER)))){
				StorageMinecart scart = (StorageMinecart)cart;
				Block rail = cart.getWorld().getBlockAt(e.getFrom());
				Block rail2 = cart.getWorld().getBlockAt(e.getTo());
				// A shot fires only when the previous block is a powered activator rail and the
				// move crosses into another block, so there is one shot per rail block left, not
				// one per move event; x 10.2 to 10.8 fires nothing, x 10.9 to 11.1 fires once.
				if(rail.getType().equals(Material.ACTIVATOR_RAIL) && rail.isBlockIndirectlyPowered()){
					 if(!MoreMinecarts.LocationEquals(rail.getLocation(), rail2.getLocation())){
							Inventory inv = scart.getInventory();
							//get random itemStack
							ItemStack shoot = MoreMinecarts.getRandomItemStack(inv);
							if(shoot != null){
								// The spawned entity gets this copy, while the inventory stack is
								// decremented further down.
								ItemStack shotItem = shoot.clone();//items die errinnern sich an cart
								EntityType projectile_type;
								// Only dispensers launch projectiles; droppers, and dispensers
								// holding a non-projectile item, drop a single item instead.
								if(type.equals(Material.DISPENSER) && MoreMinecarts.isProjectile(shoot.getType())){
									projectile_type = MoreMinecarts.getProjectileClass(shoot.getType());
									// The unit travel direction scaled to 1.5 serves both as the
									// spawn offset ahead of the cart and as the launch velocity.
									Vector velocity = cart.getVelocity().normalize().multiply(1.5);
									Projectile projectile = (Projectile)cart.getWorld().spawnEntity(cart.getLocation().add(velocity), projectile_type);
									projectile.setVelocity(velocity);
									if(projectile.getType().equals(EntityType.SPLASH_POTION)){
										ThrownPotion potion = (ThrownPotion)projectile;
										// Without this the splash potion would not carry the shot
										// potion's item.
										potion.setItem(shotItem);
									}
									cart.getWorld().playSound(cart.getLocation(), Sound.SHOOT_ARROW, 1, 1);
								}else{
									// Only one item leaves the cart, whatever the size of the
									// picked stack.
									shotItem.setAmount(1);
									Item item = cart.getWorld().dropItem(cart.getLocation(), shotItem);
									item.setVelocity(cart.getVelocity().normalize().multiply(0.5));
								}
								//from Dispenser remove it
								if(shoot.getAmount() > 1){
									shoot.setAmount(shoot.getAmount()-1);
								}else{
									// For the last item, the slot is found with inv.first and
									// cleared.
									inv.setItem(inv.first(shoot), null);
								}
							}else{
								// An empty inventory only clicks.
								cart.getWorld().playSound(cart.getLocation(), Sound.CLICK, 1, 1);
							}
						}
				}
			}else if(type.equals(Material.REDSTONE_BLOCK) && main.enabledFunctionBlocks.contains(Material.REDSTONE_BLOCK)){
				Block rail = cart.getWorld().getBlockAt(e.getFrom());
				Block east = rail.getRelative(BlockFace.EAST);
			    Block north = rail.getRelative(BlockFace.NORTH);
			    Block west = rail.getRelative(BlockFace.WEST);
			    Block south = rail.getRelative(BlockFace.SOUTH);
			    // Torches beside the block being left are lit again only when the cart really
			    // changes block; this runs before the new block's torches are switched off, so a
			    // torch beside both blocks, as on a curve, ends up off.
			    if(!MoreMinecarts.LocationEquals(e.getFrom(), e.getTo())){
				    if(south.getType().equals(Material.REDSTONE_TORCH_OFF)) {south.setType(Material.REDSTONE_TORCH_ON);}
				    if(east.getType().equals(Material.REDSTONE_TORCH_OFF)) {east.setType(Material.REDSTONE_TORCH_ON);}
				    if(west.getType().equals(Material.REDSTONE_TORCH_OFF)) {west.setType(Material.REDSTONE_TORCH_ON);}
				    if(north.getType().equals(Material.REDSTONE_TORCH_OFF)) {north.setType(Material.REDSTONE_TORCH_ON);}
			    }
			    // This part runs on every move, even inside one block, so the torches around the
			    // cart stay off while it stands on that block.
			    rail = cart.getWorld().getBlockAt(e.getTo());
				east = rail.getRelative(BlockFace.EAST);
			    north = rail.getRelative(BlockFace.NORTH);
			    west = rail.getRelative(BlockFace.WEST);
			    south = rail.getRelative(BlockFace.SOUTH);
			    if(south.getType().equals(Material.REDSTONE_TORCH_ON)) {south.setType(Material.REDSTONE_TORCH_OFF);}
			    if(east.getType().equals(Material.REDSTONE_TORCH_ON)) {east.setType(Material.REDSTONE_TORCH_OFF);}
			    if(west.getType().equals(Material.REDSTONE_TORCH_ON)) {west.setType(Material.REDSTONE_TORCH_OFF);}
			    if(north.getType().equals(Material.REDSTONE_TORCH_ON)) {north.setType(Material.REDSTONE_TORCH_OFF);}
			}
		}
	}
	
    //Redstone Block Torch disable on poweron
	@EventHandler
	public void onBlockUpdate(BlockRedstoneEvent e){
		// Reacts only when a lit torch's current rises from 0. If any of its four horizontal
		// neighbours is a rail, it is forced off with current 0, so redstone updates do not
		// relight torches that a redstone-block cart switched off.
		if(main.enabledFunctionBlocks.contains(Material.REDSTONE_BLOCK) && e.getBlock().getType().equals(Material.REDSTONE_TORCH_ON) && e.getOldCurrent() == 0){
    		if(blockRail(e.getBlock().getRelative(BlockFace.EAST)) || blockRail(e.getBlock().getRelative(BlockFace.WEST))
    			|| blockRail(e.getBlock().getRelative(BlockFace.NORTH)) || blockRail(e.getBlock().getRelative(BlockFace.SOUTH))){
	    		e.getBlock().setType(Material.REDSTONE_TORCH_OFF);
	    		e.setNewCurrent(0);
    		}
    	}
	}
	
	/**
	 * True for the four rail materials checked here; other blocks, including air, give false.
	 */
	public boolean blockRail(Block block){
		if(block.getType().equals(Material.RAILS) || block.getType().equals(Material.ACTIVATOR_RAIL)
			|| block.getType().equals(Material.POWERED_RAIL) || block.getType().equals(Material.DETECTOR_RAIL)){
			return true;
		}
		return false;
	}
	
	
	//drops the Block of the Minecart
	@EventHandler
	public void onVehicleDestroy(VehicleDestroyEvent e){
		// Plain MINECART entities drop a stored block, and so do the chest carts that carry a
		// dispenser or dropper. Other chest carts are skipped here.
		if(e.getVehicle() instanceof Minecart){
			if(e.getVehicle().getType().equals(EntityType.MINECART) || (e.getVehicle() instanceof StorageMinecart
					&& !MinecartEditor.getBlockType((Minecart)e.getVehicle()).equals(Material.CHEST))){
				Minecart cart = (Minecart)e.getVehicle();
				Material type = MinecartEditor.getBlockType(cart);
				// The stored data value becomes the item's damage value, so block variants drop as
				// the same variant.
				if(!type.equals(Material.AIR)){
					cart.getWorld().dropItem(cart.getLocation(), new ItemStack(type,1,MinecartEditor.getBlockData(cart).shortValue()));
				}
			}
		}
	}
	
	@EventHandler
	public void onVehicleEnter(VehicleEnterEvent e){
		if(e.getEntered() instanceof Player){
			if(e.getVehicle() instanceof Minecart){
				Player p = (Player)e.getEntered();
				Minecart cart = (Minecart)e.getVehicle();
				if(main.debug){main.getLogger().info("minecart-enter-type: " + cart.getType().name());}
				Material type = MinecartEditor.getBlockType(cart);
				// Entry is refused when the player sneaks (sneaking is kept for the right-click
				// actions), when the cart holds a block and riding such carts is disabled, and
				// always for workbench carts.
				if(p.isSneaking() || (!type.equals(Material.AIR) && !main.allowRiding) || type.equals(Material.WORKBENCH)){
					e.setCancelled(true);
				}
			}
		}
	}
	
	//change the Block on right click
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent e){
		Player p = e.getPlayer();
		if(e.getRightClicked() instanceof Minecart){
			Minecart cart = (Minecart)e.getRightClicked();
			Material type = MinecartEditor.getBlockType(cart);
			//set a new Block
			if(p.isSneaking() && p.hasPermission("moreminecarts.create") && p.getItemInHand() != null && p.getItemInHand().getType().isBlock()
					&& type.equals(Material.AIR) && main.blockValid(p.getItemInHand().getType())){
				// The branch needs the player sneaking with moreminecarts.create, an empty cart
				// and a held block that passes blockValid. The flag marks the four vanilla cart
				// types, so the MinecartEditor path below is skipped for them.
				boolean blockcart_sucess = false;
				//use the vanilla minecart types
				if(p.getItemInHand().getType().equals(Material.CHEST)){
					// The vanilla cart is spawned fresh at the old cart's location, and the old
					// cart is removed.
					cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_CHEST);
					cart.remove();
					blockcart_sucess = true;
				}else if(p.getItemInHand().getType().equals(Material.TNT)){
					cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_TNT);
					cart.remove();
					blockcart_sucess = true;
				}else if(p.getItemInHand().getType().equals(Material.HOPPER)){
					cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_HOPPER);
					cart.remove();
					blockcart_sucess = true;
				}else if(p.getItemInHand().getType().equals(Material.FURNACE)){
					cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_FURNACE);
					cart.remove();
					blockcart_sucess = true;
				}

				//now the hacking way to set other blocks into carts
				if(!blockcart_sucess){
					if(p.getItemInHand().getType().equals(Material.DISPENSER) || p.getItemInHand().getType().equals(Material.DROPPER)){
						//machts keine unterschied welchen typ
						StorageMinecart newCart = (StorageMinecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART_CHEST);
						// A chest cart is used for both dispenser and dropper, because
						// onVehicleMove needs a StorageMinecart inventory to shoot from.
						cart.remove();
						MinecartEditor.setBlock(newCart,p.getItemInHand().getType());
					}else{
						//normale minecarts
						Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
						cart.remove();
						// Other blocks are stored by numeric id and data byte, so variants such as
						// coloured wool keep their data.
						MinecartEditor.setBlock(newCart, p.getItemInHand().getTypeId(), p.getItemInHand().getData().getData());
					}
				}

				//DEBUG
				if(main.debug){main.getLogger().info("new minecart-type: " + p.getItemInHand().getType().name());}
				//remove item
				if(!p.getGameMode().equals(GameMode.CREATIVE)){
					// Outside creative mode one block is used up, and the hand is cleared when it
					// was the last one.
					if(p.getItemInHand().getAmount() > 1){
						p.getItemInHand().setAmount(p.getItemInHand().getAmount()-1);
					}else{
						p.setItemInHand(null);
					}
				}
			}else{
				// This is also reached when a sneaking player fails the conditions above, for
				// example an empty cart or a block refused by blockValid.
				if(p.isSneaking()){
					// The cart is replaced by a plain minecart, and any stored block and the cart's
					// contents are dropped as items.
					Minecart newCart = (Minecart)cart.getWorld().spawnEntity(cart.getLocation(), EntityType.MINECART);
					if(!type.equals(Material.AIR)){
						cart.getWorld().dropItem(cart.getLocation(), new ItemStack(type,1,MinecartEditor.getBlockData(cart).shortValue()));
					}
					if(cart instanceof InventoryHolder){
						for(ItemStack item : ((InventoryHolder)cart).getInventory().getContents()){
							if(item != null){cart.getWorld().dropItem(cart.getLocation(), item);}
						}
					}
					cart.remove();
					// Marks the replacement cart as holding no block, with data 0.
					MinecartEditor.setBlock(newCart, Material.AIR, 0);
				}else{
					//more functionality
					if(p.hasPermission("moreminecarts.use")){
						if(!p.isSneaking() && type == Material.WORKBENCH){
							if(main.enabledFunctionBlocks.contains(Material.WORKBENCH)){
								// With a null location and force set to true, the crafting grid
								// opens at the player with no real workbench needed.
								p.openWorkbench(null, true);
							}
						}
					}
				}
			}
		}
	}
}
