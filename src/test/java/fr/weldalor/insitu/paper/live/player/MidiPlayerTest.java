package fr.weldalor.insitu.paper.live.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Notes played on Java Sound's synthesizer, as MidiPlayer.main plays its note.
 */
public class MidiPlayerTest {

	@Test
	public void playsANoteOnTheSynthesizer() {
		MidiPlayer player = MidiPlayer.getInstance();
		player.playNote(MidiPlayer.getMidiNote("C", "5"));
		assertTrue(player.isNoteActive(60));
		player.stopNote(60);
		assertFalse(player.isNoteActive(60));
	}
}
