/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/** An online player; a test acts through it as a player would. */
public class StandInPlayer extends StandInEntity implements Player {
	private final String name;
	private boolean sneaking, op;
	private GameMode gameMode = GameMode.SURVIVAL;
	private double health = 20;
	private final StandInInventory inventory = new StandInInventory(36);
	private final StandInInventory enderChest = new StandInInventory(27);
	private InventoryView openInventory;
	/** Every note played to this player. */
	public final List<Note> notes = new ArrayList<Note>();

	public StandInPlayer(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
	}

	/** Right-clicks an entity; an empty-handed click on a free plain cart then gets in. */
	public void rightClick(Entity entity) {
		PlayerInteractEntityEvent interact = call(new PlayerInteractEntityEvent(this, entity));
		if(!interact.isCancelled() && entity.getType() == EntityType.MINECART && !entity.isDead()
				&& entity.getPassenger() == null && !call(new VehicleEnterEvent((Vehicle) entity, this)).isCancelled()) {
			entity.setPassenger(this);
		}
	}

	/** Hits a vehicle, which breaks unless the damage or the destruction is cancelled. */
	public void leftClick(Vehicle vehicle) {
		if(!call(new VehicleDamageEvent(vehicle, this, 1)).isCancelled()
				&& !call(new VehicleDestroyEvent(vehicle, this)).isCancelled()) {
			vehicle.remove();
		}
	}

	private static <E extends Event> E call(E event) {
		Bukkit.getServer().getPluginManager().callEvent(event);
		return event;
	}

	public String getName() {
		return name;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneak) {
		sneaking = sneak;
	}

	/** There are no permission plugins here: an op has every permission, anyone else none. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public void damage(double amount) {
		health = Math.max(0, health - amount);
	}

	public double getHealth() {
		return health;
	}

	/** Players stay online until the server stops. */
	public boolean isOnline() {
		return true;
	}

	/** Opens a crafting grid of its own: the location is ignored. */
	public InventoryView openWorkbench(Location location, boolean force) {
		return open(new StandInInventory(10), InventoryType.WORKBENCH);
	}

	public Inventory getEnderChest() {
		return enderChest;
	}

	public InventoryView openInventory(Inventory inventory) {
		return open(inventory, inventory == enderChest ? InventoryType.ENDER_CHEST : InventoryType.CHEST);
	}

	private InventoryView open(final Inventory top, final InventoryType type) {
		openInventory = new InventoryView() {
			public Inventory getTopInventory() {
				return top;
			}

			public InventoryType getType() {
				return type;
			}
		};
		return openInventory;
	}

	/** The view this player has open; null while none is. */
	public InventoryView getOpenInventory() {
		return openInventory;
	}

	public void playNote(Location location, Instrument instrument, Note note) {
		notes.add(note);
	}

	public Location getEyeLocation() {
		return getLocation().add(new Vector(0, 1.62, 0));
	}
}
