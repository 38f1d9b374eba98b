/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	private final int id = NEXT_ID.getAndIncrement();
	private final EntityType type;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean dead;
	private Entity vehicle, passenger;
	private int fireTicks;

	protected StandInEntity(EntityType type, Location location) {
		this.type = type;
		this.location = location.clone();
	}

	public int getEntityId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	public Vector getVelocity() {
		return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
	}

	public void setVelocity(Vector velocity) {
		this.velocity = new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
	}

	public void remove() {
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}

	public Entity getVehicle() {
		return vehicle;
	}

	public Entity getPassenger() {
		return passenger;
	}

	/**
	 * Never returns false here and casts the argument, so null throws; Bukkit returns false for
	 * null or for this entity itself.
	 */
	public boolean setPassenger(Entity passenger) {
		this.passenger = passenger;
		((StandInEntity) passenger).vehicle = this;
		return true;
	}

	/**
	 * Always moves the entity and returns true; Bukkit 1.8 refuses a dead entity or one carrying a
	 * passenger and returns false.
	 */
	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public void setFireTicks(int ticks) {
		fireTicks = ticks;
	}

	public int getFireTicks() {
		return fireTicks;
	}
}
