/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
	int getEntityId();

	EntityType getType();

	World getWorld();

	/** A copy: changing it does not move the entity. */
	Location getLocation();

	Vector getVelocity();

	void setVelocity(Vector velocity);

	void remove();

	boolean isDead();

	Entity getVehicle();

	Entity getPassenger();

	boolean setPassenger(Entity passenger);

	boolean teleport(Location location);

	void setFireTicks(int ticks);

	int getFireTicks();
}
