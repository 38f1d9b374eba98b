/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit.event.vehicle;

import org.bukkit.Location;
import org.bukkit.entity.Vehicle;

public class VehicleMoveEvent extends VehicleEvent {
	private final Location from, to;

	public VehicleMoveEvent(Vehicle vehicle, Location from, Location to) {
		super(vehicle);
		this.from = from;
		this.to = to;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}
}
