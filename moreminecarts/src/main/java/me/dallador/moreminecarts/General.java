package me.dallador.moreminecarts;

import org.bukkit.Location;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;

public class General {

	/**
	 * The height at which the player's line of sight crosses the cart, relative to the cart, in
	 * display-offset units of 1/16 block. A positive pitch looks down.
	 */
	public static int getMinecartBlockY(Minecart cart, Player p) {
		Location eyes = p.getEyeLocation();
		Location cartLoc = cart.getLocation();
		double d = Math.hypot(cartLoc.getX() - eyes.getX(), cartLoc.getZ() - eyes.getZ());
		double sightY = eyes.getY() - d * Math.tan(Math.toRadians(eyes.getPitch()));
		return (int) Math.round((sightY - cartLoc.getY()) * 16);
	}
}
