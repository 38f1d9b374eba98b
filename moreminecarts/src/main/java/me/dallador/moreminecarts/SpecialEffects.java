package me.dallador.moreminecarts;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.entity.Player;

public class SpecialEffects {

	/**
	 * Plays the note at that location, for that player alone.
	 */
	public static void playNote(MoreMinecarts main, Location loc, Player p, Instrument instrument, Note note) {
		p.playNote(loc, instrument, note);
	}
}
