/* Stand-in for the Bukkit 1.8.8 API (see README): only the members this project calls, no game behind it. */
package org.bukkit;

public class Note {
	public enum Tone {
		G, A, B, C, D, E, F;

		/** B and E have no sharp: B sharp is C, E sharp is F. */
		boolean isSharpable() {
			return this != B && this != E;
		}
	}

	private final int octave;
	private final Tone tone;
	private final boolean sharped;

	public Note(int octave, Tone tone, boolean sharped) {
		this.octave = octave;
		this.tone = tone;
		this.sharped = sharped;
	}

	/** The note a semitone below the tone: the sharp of the tone before it where there is one. */
	public static Note flat(int octave, Tone tone) {
		Tone below = Tone.values()[(tone.ordinal() + Tone.values().length - 1) % Tone.values().length];
		return new Note(octave, below, below.isSharpable());
	}

	public int getOctave() {
		return octave;
	}

	public Tone getTone() {
		return tone;
	}

	public boolean isSharped() {
		return sharped;
	}
}
