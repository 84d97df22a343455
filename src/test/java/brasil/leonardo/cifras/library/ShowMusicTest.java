/*
 * Tests the single-song screen and the screens it opens. Songs are written straight into the
 * database, the screen is opened on one of them, and its menu items and click handlers are called
 * directly. Effects are then checked in StatusData, in the text view, in started intents and in
 * the dialogs shown. When the song screen starts an editor or picker for a result, answer hands
 * that result back to it as the system would. The static helpers are package-visible or public so
 * other tests can reuse them.
 */
package brasil.leonardo.cifras.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import brasil.leonardo.cifras.library.activity.EditMusicActivity;
import brasil.leonardo.cifras.library.activity.HelpActivity;
import brasil.leonardo.cifras.library.activity.PlayMusicActivity;
import brasil.leonardo.cifras.library.activity.PlayOneMusicActivity;
import brasil.leonardo.cifras.library.activity.PrefsActivity;
import brasil.leonardo.cifras.library.activity.ShowMusicActivity;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;

@RunWith(RobolectricTestRunner.class)
public class ShowMusicTest {

	/**
	 * The application's StatusData, read fresh on each call.
	 */
	public static StatusData data() {
		return ((RepertorioCifrasApplication) RuntimeEnvironment.getApplication()).getStatusData();
	}

	/** Stores a song as SaveMusicActivity does. */
	public static long song(String artist, String name, String text, float fontSize, String url) {
		ContentValues values = new ContentValues();
		// The new id is the latest stored id plus one, so each call within a test gets the next
		// id. Provider and scroll velocity are fixed, while the rest comes from the arguments.
		long id = data().getLatestMusicId() + 1;
		values.put("_id", id);
		values.put("artist", artist);
		values.put("music_name", name);
		values.put("provider", "ClickGratis");
		values.put("url", url);
		values.put("music", text);
		values.put("font_size", fontSize);
		values.put("scroll_velocity", 0);
		data().insertOrIgnoreMusic(values);
		return id;
	}

	static ShowMusicActivity open(long id) {
		// The screen finds the song by its idMusic extra.
		return Screens.start(ShowMusicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowMusicActivity.class).putExtra("idMusic", id));
	}

	static void menu(Activity activity, String title) {
		// The toolbar item is found by its visible title and passed to the menu handler, and the
		// looper is then idled so that dialogs or screens posted by the handler exist.
		activity.onOptionsItemSelected(Screens.toolbarItem(activity, R.id.toolbar2, title));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity) {
		return ((TextView) activity.findViewById(R.id.musicText)).getText().toString();
	}

	/** Hands the result of the screen {@code from} started last back to it, as the system would. */
	static void answer(Activity from, int resultCode, Intent result) {
		ShadowActivity shadow = shadowOf(from);
		// getNextStartedActivityForResult takes the last request off the shadow, and its intent is
		// passed back as the request being answered. If nothing was started for a result, the call
		// fails with a NullPointerException.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTextWithChordsInSavedSizeAndColours() {
		// Colour preferences are written as strings and committed before the screen opens, so the
		// screen reads them as it starts, and the assertions below check the resulting colours.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("colorFont", "4").putString("colorBackground", "0").putString("colorChord", "5").commit();
		long id = song("Banda", "Canção", "Intro: G D\nA casa caiu\nEm   C\n", 20, "");
		ShowMusicActivity show = open(id);

		TextView view = (TextView) show.findViewById(R.id.musicText);
		Spanned text = (Spanned) view.getText();
		// The screen shows the stored text with two newlines added: "…Em   C\n" becomes "…Em
		// C\n\n\n".
		assertEquals("Intro: G D\nA casa caiu\nEm   C\n\n\n", text.toString());
		assertEquals("Canção", String.valueOf(((Toolbar) show.findViewById(R.id.toolbar2)).getTitle()));
		int g = text.toString().indexOf('G');
		// The G of the intro line carries a colour span and a bold span. "Em" carries a single
		// colour span, and the lyric line carries none, so only chord lines are coloured.
		ForegroundColorSpan[] colour = text.getSpans(g, g + 1, ForegroundColorSpan.class);
		assertEquals(Color.GREEN, colour[0].getForegroundColor());
		assertEquals(Typeface.BOLD, text.getSpans(g, g + 1, StyleSpan.class)[0].getStyle());
		int em = text.toString().indexOf("Em");
		assertEquals(1, text.getSpans(em, em + 2, ForegroundColorSpan.class).length);
		int a = text.toString().indexOf("A casa");
		assertEquals(0, text.getSpans(a, a + 1, ForegroundColorSpan.class).length);
		// The font size is stored in sp, so the view's pixel size is 20 times scaledDensity.
		assertEquals(20 * show.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01);
		assertEquals(Color.RED, view.getCurrentTextColor());
		assertEquals(show.getResources().getColor(R.color.black),
				((ColorDrawable) show.findViewById(R.id.layoutOneColumn).getBackground()).getColor());
	}

	@Test
	public void fontSizeChangesAreSavedWithinEightToSixty() {
		long big = song("Banda", "Grande", "G D\n", 59, "");
		ShowMusicActivity show = open(big);
		// Two increases from 59 stop at 60, not 61, and further down two decreases from 9 stop at
		// 8, not 7. The stored size and the view size both follow the limit.
		show.onIncreaseFont(null);
		show.onIncreaseFont(null);
		assertEquals(60, data().getFontSizeByMusicId(big), 0);
		assertEquals(60 * show.getResources().getDisplayMetrics().scaledDensity,
				((TextView) show.findViewById(R.id.musicText)).getTextSize(), 0.01);

		long small = song("Banda", "Pequena", "G D\n", 9, "");
		show = open(small);
		show.onDecreaseFont(null);
		show.onDecreaseFont(null);
		assertEquals(8, data().getFontSizeByMusicId(small), 0);
	}

	@Test
	public void transposeByHalfTonesAndByTheToneDialog() throws Exception {
		long id = song("Banda", "Tons", "G D/F#\nA casa\n", 14, "");
		ShowMusicActivity show = open(id);

		menu(show, Screens.string(R.string.buttonIncreaseHalfTon));
		// Half a tone up turns G into Ab and D/F# into Eb/G, and the lyric line stays as it was.
		// The chord line's spacing is changed along with the chords.
		assertEquals("Ab  Eb/G \nA casa\n", data().getMusicTextById(id));
		assertTrue(text(show).startsWith("Ab  Eb/G \nA casa\n"));
		menu(show, Screens.string(R.string.buttonDecreaseHalfTon));
		menu(show, Screens.string(R.string.buttonDecreaseHalfTon));
		// Two steps down from Ab Eb/G give F# C#/F. The line is split on runs of spaces because
		// the padding varies.
		assertEquals(Arrays.asList("F#", "C#/F"), Arrays.asList(data().getMusicTextById(id).split("\n")[0].trim().split(" +")));

		show.onChangeTon(null);
		Activity ton = Screens.follow(show);
		((SeekBar) Screens.dialog().findViewById(R.id.tonalitySeekBar)).setProgress(150);
		Screens.clickButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming the tone dialog finishes the tone screen with result code 204. answer hands
		// that result to the song screen, which turns the chords back into Ab Eb/G and leaves the
		// lyric line alone.
		assertEquals(204, shadowOf(ton).getResultCode());
		answer(show, 204, shadowOf(ton).getResultIntent());
		assertEquals(Arrays.asList("Ab", "Eb/G"), Arrays.asList(data().getMusicTextById(id).split("\n")[0].trim().split(" +")));
		assertEquals("A casa", data().getMusicTextById(id).split("\n")[1]);

		long words = song("Banda", "Sem acordes", "só letra\n", 14, "");
		menu(open(words), Screens.string(R.string.buttonIncreaseHalfTon));
		// A song with no chord line stays exactly as stored after a half-tone step.
		assertEquals("só letra\n", data().getMusicTextById(words));
	}

	@Test
	public void editRequiresNamesAndTextThenSavesAndShows() throws Exception {
		long id = song("Banda", "Velha", "G D\n", 14, "");
		ShowMusicActivity show = open(id);
		show.onEditMusic(null);
		EditMusicActivity edit = (EditMusicActivity) Screens.follow(show);
		EditText artist = (EditText) edit.findViewById(R.id.artistName);
		assertEquals("Banda", artist.getText().toString());

		// An artist name of blank spaces counts as missing: save shows the required-name toast and
		// the editor stays open.
		artist.setText("  ");
		menu(edit, Screens.string(R.string.buttonSave));
		assertEquals(Screens.string(R.string.artistNameRequired), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back does not close an editor with changes; it asks the save question instead.
		// Confirming while the artist is still blank leaves the editor open too.
		assertFalse(edit.isFinishing());
		assertEquals(Screens.string(R.string.saveQuestion), shadowOf(Screens.dialog()).getMessage().toString());
		Screens.clickButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(edit.isFinishing());

		artist.setText("Outra Banda");
		((EditText) edit.findViewById(R.id.musicName)).setText("Nova");
		((EditText) edit.findViewById(R.id.editTextMusic)).setText("C G\nla la\n");
		// With all three fields filled, save finishes the editor. Its result is then handed to the
		// song screen, which reloads both the text and the title.
		menu(edit, Screens.string(R.string.buttonSave));
		assertTrue(edit.isFinishing());
		answer(show, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		assertEquals("Outra Banda", data().getArtistByMusicId(id));
		assertEquals("Nova", data().getMusicNameByMusicId(id));
		assertEquals("C G\nla la\n\n\n", text(show));
		assertEquals("Nova", String.valueOf(((Toolbar) show.findViewById(R.id.toolbar2)).getTitle()));
	}

	@Test
	public void playScrollSpeedListenRecordAndUnlink() throws Exception {
		// The 80 extra lines make the text taller than the screen, so scrolling has room to move.
		long id = song("Banda", "Tocar", "G D\nlinha dois\nlinha tres\n" + "la\n".repeat(80), 14, "");
		ShowMusicActivity show = open(id);

		show.onChangeScroll(null);
		Screens.clickItem(show.getResources().getStringArray(R.array.intervalScroll)[5]);
		// The sixth entry of the interval list stores a velocity of 200, and the player's timer
		// below uses it as its tick interval.
		assertEquals(200, data().getScrollVelocityByMusicId(id));

		show.onPlay(null);
		PlayOneMusicActivity play = (PlayOneMusicActivity) Screens.follow(show);
		// The player's text starts with a "Música:" line holding the song name, followed by the
		// song text.
		assertTrue(text(play).startsWith("Música: Tocar\nG D\nlinha dois\nlinha tres\n"));
		assertFalse(play.isListen());
		assertTrue(play.getIntent().getIntExtra("linesVisible", 0) > 0);
		Field timer = PlayMusicActivity.class.getDeclaredField("ct");
		timer.setAccessible(true);
		// The private field is read by reflection from PlayMusicActivity, the class that declares
		// it, and cast to CountDownTimer so that its shadow can fire ticks by hand.
		ShadowCountDownTimer scroll = shadowOf((CountDownTimer) timer.get(play));
		assertEquals(200, scroll.getCountDownInterval());
		scroll.invokeTick(0);
		// One tick and then one second of looper time must leave the view scrolled down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(play.findViewById(R.id.backgroundMusicScrollView).getScrollY() > 0);

		File audio = new File(Environment.getExternalStorageDirectory(), "Tocar.mp3");
		audio.getParentFile().mkdirs();
		// An empty .mp3 file named after the song is created in external storage so that the file
		// picker lists it.
		audio.createNewFile();
		show.onPlayAndListen(null);
		Screens.clickButton(DialogInterface.BUTTON_POSITIVE);
		Activity picker = Screens.follow(show);
		ListView files = (ListView) picker.findViewById(R.id.fileBrowserList);
		// Clicking the matching entry makes the picker finish with a result. Handed back to the
		// song screen, that result links the file's absolute path to the song, and a later play
		// starts in listen mode.
		for (int i = 0; i < files.getCount(); i++) {
			if ("Tocar.mp3".equals(files.getItemAtPosition(i))) {
				shadowOf(files).performItemClick(i);
			}
		}
		answer(show, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(audio.getAbsolutePath(), data().getAudioFilePathByMusicId(id));
		assertTrue(((PlayOneMusicActivity) Screens.follow(show)).isListen());

		show.onPlayAndRecord(null);
		Screens.clickButton(DialogInterface.BUTTON_POSITIVE);
		picker = Screens.follow(show);
		// Pressing select without choosing a file leads to record mode, and a .3gp file then
		// appears in external storage.
		picker.findViewById(R.id.fileBrowserSelectButton).performClick();
		answer(show, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(((PlayOneMusicActivity) Screens.follow(show)).isRecording());
		assertTrue(Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith(".3gp")).length > 0);

		menu(show, Screens.string(R.string.buttonUnlink));
		// Confirming unlink removes the song's audio path.
		Screens.clickButton(DialogInterface.BUTTON_POSITIVE);
		assertNull(data().getAudioFilePathByMusicId(id));
	}

	@Test
	public void listEmailShareOnlineYoutubeHelpSettings() throws Exception {
		long id = song("Banda", "Mais", "G D\n", 14, "http://www.clickgratis.com.br/cifras/banda/mais/");
		ShowMusicActivity show = open(id);

		assertTrue(show.createList("Ensaio"));
		menu(show, Screens.string(R.string.addInList));
		// Item 0 is expected to be the list created just above, which the song must then belong
		// to.
		shadowOf(Screens.dialog().getListView()).performItemClick(0);
		assertTrue(data().verifyIfMusicExistsInList(data().getUserListIdByListName("Ensaio"), id));

		show.onSendEmail(null);
		assertEquals(Screens.string(R.string.proVersion), Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Email is offered only with the pro version; the dialog says so on its positive button,
		// and the negative button closes it.
		Screens.clickButton(DialogInterface.BUTTON_NEGATIVE);

		menu(show, Screens.string(R.string.titleShare));
		// Share starts a chooser, and the intent wrapped in it carries text with the song name in
		// quotes.
		Intent share = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Mais\""));

		menu(show, Screens.string(R.string.buttonView));
		// View opens the stored address with a query string added.
		assertTrue(shadowOf(show).getNextStartedActivity().getDataString()
				.startsWith("http://www.clickgratis.com.br/cifras/banda/mais/?utm_source"));

		show.onYoutubeButton(null);
		// The YouTube search joins artist and song name with a space, which the address encodes as
		// %20.
		assertEquals("http://www.youtube.com/results?search_query=Banda%20Mais",
				shadowOf(show).getNextStartedActivity().getDataString());

		show.onHelp(null);
		assertEquals(HelpActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		menu(show, Screens.string(R.string.titlePrefs));
		assertEquals(PrefsActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}
}
