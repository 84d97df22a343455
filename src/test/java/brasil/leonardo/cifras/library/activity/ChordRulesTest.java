/*
 * Tests the chord rules of MusicActivity and the transposing of Note. It checks isNote on single
 * words and identifyNotes on a whole text, which fills music.notas with symbol, line and
 * positions. It also checks raising and lowering a chord by half tones.
 */
package brasil.leonardo.cifras.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brasil.leonardo.cifras.library.entity.Note;

@RunWith(RobolectricTestRunner.class)
public class ChordRulesTest {

	/**
	 * Built but never created, so no lifecycle method runs; only the chord methods are used.
	 */
	private final MusicActivity music = Robolectric.buildActivity(ShowMusicActivity.class).get();

	@Test
	public void aChordIsANoteLetterFollowedOnlyByChordSymbols() {
		for (String chord : new String[] {"G", "Cm7", "F#m", "Bb", "D/F#", "C7(9)", "A7+", "Bdim", "E7)"}) {
			// Accepted chords may carry a slash bass, a parenthesised extension or a trailing ")".
			assertTrue(chord, music.isNote(chord));
		}
		for (String word : new String[] {"Casa", "Asus4", "Intro:", "H", "x", "", "  ", null}) {
			// Words that start with a note letter but go on with other letters, a colon, non-note
			// letters, empty, blank and null are all rejected.
			assertFalse(word, music.isNote(word));
		}
	}

	@Test
	public void notesAreFoundWithLineAndPositionAndLoneAOrEBeforeTextIsText() {
		music.identifyNotes("Intro: G D\n\nA casa\nAm   C7)\nE E\nA\n");
		List<String> symbols = new ArrayList<>();
		List<Integer> lines = new ArrayList<>();
		List<Integer> relative = new ArrayList<>();
		List<Integer> global = new ArrayList<>();
		for (Note note : music.notas) {
			symbols.add(note.getSimbolo());
			lines.add(note.getLinha());
			relative.add(note.getPosicaoInicioRelativo());
			global.add(note.getPosicaoGlobal());
		}
		assertEquals(Arrays.asList("G", "D", "Am", "C7", "E", "E", "A"), symbols);
		assertEquals(Arrays.asList(1, 1, 4, 4, 5, 5, 6), lines);
		assertEquals(Arrays.asList(7, 9, 0, 5, 0, 2, 0), relative);
		assertEquals(Arrays.asList(7, 9, 19, 24, 28, 30, 32), global);
	}

	private static String up(String chord, int halfTones) {
		Note note = new Note(chord, 0, 1, 0);
		note.aumentaMeioTom(halfTones);
		return note.getSimbolo();
	}

	private static String down(String chord, int halfTones) {
		Note note = new Note(chord, 0, 1, 0);
		note.diminuiMeioTom(halfTones);
		return note.getSimbolo();
	}

	@Test
	public void raisingWrapsMapsEnharmonicsAndKeepsSuffixAndBass() {
		assertEquals("C#", up("C", 1));
		// Raising wraps from B back to C; "Bb" up 3 lands on "C#".
		assertEquals("C", up("B", 1));
		assertEquals("C#", up("Bb", 3));
		assertEquals("B", up("A#", 1));
		assertEquals("Eb", up("Db", 2));
		// Twelve half tones is a full octave, so the chord is unchanged.
		assertEquals("C", up("C", 12));
		assertEquals("Gm7", up("F#m7", 1));
		// The bass after the slash is raised too: F# up 2 is written "Ab".
		assertEquals("E/Ab", up("D/F#", 2));
		assertEquals("C#/E/G", up("C/E/G", 1));
	}

	@Test
	public void loweringWrapsBelowCMapsEnharmonicsAndKeepsSuffixAndBass() {
		assertEquals("B", down("C", 1));
		// Lowering C wraps below it: down 1 is "B", down 2 is "Bb".
		assertEquals("Bb", down("C", 2));
		assertEquals("C", down("C", 12));
		// 14 half tones is an octave plus 2, the same as lowering by 2.
		assertEquals("Bb", down("C", 14));
		assertEquals("D", down("Eb", 1));
		assertEquals("Gm", down("G#m", 1));
		assertEquals("Gm/F", down("Am/G", 2));
	}
}
