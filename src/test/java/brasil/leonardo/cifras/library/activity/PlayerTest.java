/*
 * Tests the two players under Robolectric. The list player moves between songs through the menu
 * the back key opens, and its scroll timer is checked. The single-song player's hideInformations
 * strips parts of musicText according to the default shared preferences. clean sets those
 * preferences and reruns hideInformations on one reused player.
 */
package brasil.leonardo.cifras.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.Screens;
import brasil.leonardo.cifras.library.ShowMusicTest;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static String shown(PlayMusicActivity player) {
		return ((TextView) player.findViewById(R.id.musicText)).getText().toString();
	}

	/**
	 * Pressing back opens the player's menu instead of closing it, which the assertion checks
	 * before the item is clicked by its string's text.
	 */
	private static void choose(PlayListMusicActivity player, int item) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(player.isFinishing());
		Screens.clickItem(player.getString(item));
	}

	@Test
	public void playListNextPreviousBeginExit() {
		long[] ids = new long[3];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ShowMusicTest.song("Banda", "Faixa " + i, "G D\nletra " + i + "\n", 14, "");
			ContentValues speed = new ContentValues();
			speed.put("scroll_velocity", 100);
			ShowMusicTest.data().updateMusic(ids[i], speed);
		}
		ActivityController<PlayListMusicActivity> screen = Robolectric.buildActivity(PlayListMusicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayListMusicActivity.class).putExtra("listMusic", ids)).setup();
		PlayListMusicActivity player = screen.get();
		// The shown text starts with a "Música: " header built from the song name.
		assertEquals("Música: Faixa 0\nG D\nletra 0\n", shown(player));
		// The countdown is checked only after a pause and resume.
		screen.pause().resume();
		assertTrue(shadowOf(player.ct).hasStarted());

		choose(player, R.string.nextLabel);
		assertEquals("Música: Faixa 1\nG D\nletra 1\n", shown(player));
		choose(player, R.string.nextLabel);
		// Going to song 2 and then back shows song 1 again.
		choose(player, R.string.previousLabel);
		assertEquals("Música: Faixa 1\nG D\nletra 1\n", shown(player));
		choose(player, R.string.titleBegin);
		assertEquals("Música: Faixa 0\nG D\nletra 0\n", shown(player));
		// Counts down 2000000 ms in 100 ms steps.
		assertEquals(2000000L, shadowOf(player.ct).getMillisInFuture());
		assertEquals(100L, shadowOf(player.ct).getCountDownInterval());

		choose(player, R.string.titleExit);
		assertTrue(player.isFinishing());
	}

	/**
	 * Made on the first clean call and kept for the rest of that test, as JUnit builds a new test
	 * object per test.
	 */
	private PlayOneMusicActivity player;

	private String clean(String text, String... settings) {
		if (player == null) {
			player = Screens.start(PlayOneMusicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					PlayOneMusicActivity.class).putExtra("musicText", "").putExtra("idMusic", -1L));
		}
		// All preferences are cleared first, so flags a test does not name fall back to their
		// defaults. Each setting's first character picks the value ('+' true, '-' false) and the
		// rest is the key: "+hideMusicName" puts true under hideMusicName.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(player).edit().clear();
		for (String setting : settings) {
			prefs.putBoolean(setting.substring(1), setting.charAt(0) == '+');
		}
		prefs.commit();
		player.musicText = text;
		player.hideInformations();
		return player.musicText;
	}

	@Test
	public void twoColumnsTakeATextWithNoBreakAfterItsMiddle() {
		// Set on the application before the player starts, so its first layout already uses two
		// columns with cleaning off.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("numColumns", true).putBoolean("clearMusic", false).commit();
		PlayOneMusicActivity two = Screens.start(PlayOneMusicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PlayOneMusicActivity.class).putExtra("musicText", "G D\n" + "la ".repeat(40)).putExtra("idMusic", -1L));
		// The text has no line break after its middle, so it is not split: all of it ends the left
		// column and the right stays empty.
		assertTrue(((TextView) two.findViewById(R.id.musicTextLeft)).getText().toString().endsWith("G D\n" + "la ".repeat(40)));
		assertEquals("", ((TextView) two.findViewById(R.id.musicTextRight)).getText().toString());
	}

	@Test
	public void headerLinesAreHiddenByPosition() {
		String text = "Música: N\nArtista: A\nFonte:P\nG D\n";
		// With defaults the artist and provider lines go and the song name stays.
		assertEquals("Música: N\nG D\n", clean(text));
		// Lines are dropped by position, not by prefix: "Fonte:P" has no space after the colon and
		// still goes.
		assertEquals("G D\n", clean(text, "+hideMusicName"));
		assertEquals("Artista: A\nFonte:P\nG D\n", clean(text, "+hideMusicName", "-hideArtistName", "-hideProvider"));
		assertEquals("Música: N\nArtista: A\nG D\n", clean(text, "-hideArtistName"));
		// With clearMusic off nothing is removed, whatever the other flags say.
		assertEquals(text, clean(text, "-clearMusic", "+hideMusicName", "+hideAllBlankLines"));
	}

	@Test
	public void riffLinesGoWithTheLineBeforeEachBlock() {
		String[] none = {"-hideArtistName", "-hideProvider"};
		String text = "Intro\nE|-----3---|\nB|---1-----|\nG D\nSolo\n--3--5--\n-2-4-|\nfim\n";
		// Each riff block goes together with the line before it ("Intro", "Solo"); lines with "|"
		// and lines of dashes and digits both count as riff lines.
		assertEquals("G D\nfim\n", clean(text, none));
		assertEquals(text, clean(text, "-hideArtistName", "-hideProvider", "-hideRiff"));
	}

	@Test
	public void extraInfoIsALineWrappedInParentheses() {
		String text = "G D\n(2x)\n  (solo de guitarra)  \nG (D)\n";
		// A line wholly in parentheses, even with spaces around it, is dropped; "G (D)" stays
		// because the parentheses do not wrap the whole line.
		assertEquals("G D\nG (D)\n", clean(text, "-hideArtistName", "-hideProvider", "+hideExtraInfo"));
		assertEquals(text, clean(text, "-hideArtistName", "-hideProvider"));
	}

	@Test
	public void blankLinesAreCollapsedOrAllRemoved() {
		String text = "\n  \nG D\n\n \n\nla\n\n";
		// Blank and space-only lines at the start and end go, and the run of three between "G D"
		// and "la" becomes one empty line.
		assertEquals("G D\n\nla\n", clean(text, "-hideArtistName", "-hideProvider"));
		assertEquals("G D\nla\n", clean(text, "-hideArtistName", "-hideProvider", "+hideAllBlankLines"));
	}
}
