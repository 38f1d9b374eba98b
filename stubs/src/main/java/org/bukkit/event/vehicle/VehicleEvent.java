/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

public abstract class VehicleEvent extends Event {
	protected Vehicle vehicle;

	public VehicleEvent(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public final Vehicle getVehicle() {
		return vehicle;
	}
}
