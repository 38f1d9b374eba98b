/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

public class VehicleDamageEvent extends VehicleEvent implements Cancellable {
	private final Entity attacker;
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public VehicleDamageEvent(Vehicle vehicle, Entity attacker, double damage) {
		super(vehicle);
		this.attacker = attacker;
	}

	public Entity getAttacker() {
		return attacker;
	}
}
