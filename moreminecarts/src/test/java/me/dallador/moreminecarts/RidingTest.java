/*
 * Checks who may ride which cart and what a lava cart does to its rider, using right clicks and a
 * VehicleEnterEvent sent to the server's listeners.
 */
package me.dallador.moreminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Minecart;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RidingTest extends ServerTest {

	@Test
	void whoMayGetIntoWhichCart() throws Exception {
		start();
		Minecart empty = spawnCart();
		player.rightClick(empty);
		assertSame(empty, player.getVehicle());

		StandInPlayer sneaking = server.addPlayer("Alex");
		sneaking.setSneaking(true);
		// A player who is sneaking must have the enter event cancelled.
		VehicleEnterEvent enter = new VehicleEnterEvent(spawnCart(), sneaking);
		server.callEvent(enter);
		assertTrue(enter.isCancelled());

		// A cart carrying a plain block can still be ridden, but nobody gets into a workbench cart
		// on a right click.
		Minecart stone = load(new ItemStack(Material.STONE));
		StandInPlayer rider = server.addPlayer("Sam");
		rider.rightClick(stone);
		assertSame(stone, rider.getVehicle());
		StandInPlayer worker = server.addPlayer("Kim");
		worker.rightClick(load(new ItemStack(Material.WORKBENCH)));
		assertNull(worker.getVehicle());

		// With AllowRidingMinecartWithBlock false, a loaded cart can no longer be ridden.
		start("AllowRidingMinecartWithBlock: false");
		player.rightClick(load(new ItemStack(Material.STONE)));
		assertNull(player.getVehicle());
	}

	@Test
	void aLavaCartSetsItsRiderOnFireAndHurtsThemEveryFifthTick() throws Exception {
		start();
		player.rightClick(load(new ItemStack(Material.LAVA_BUCKET)));
		// Getting into the lava cart sets 200 fire ticks.
		assertEquals(200, player.getFireTicks());
		for(int tick = 1; tick <= 4; tick++) {
			server.tick();
		}
		assertEquals(20.0, player.getHealth());
		// Four ticks leave health at 20, and the fifth takes 3, down to 17.
		server.tick();
		assertEquals(17.0, player.getHealth());
	}
}
