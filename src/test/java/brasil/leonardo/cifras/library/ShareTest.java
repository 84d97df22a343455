/*
 * Shares a piece of text to BrowserShareActivity as a plain-text ACTION_SEND, as a browser's share
 * menu would, while a local chord-site server runs for the whole class. A song page from each
 * supported site must be stored and its song screen opened. A page shared twice, an address from
 * an unknown site, a page with empty chord text and text that is not a web address must each show
 * their message and start nothing. assertSavedAndOpened is also used by SearchTest: it reads the
 * expected artist, name and text from the server's song file and compares them with the stored row
 * and the opened screen.
 */
package brasil.leonardo.cifras.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import brasil.leonardo.cifras.library.activity.BrowserShareActivity;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;
import brasil.leonardo.cifras.library.sites.ChordSitesServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The field is static so that one server, started before the first test and stopped after the
	 * last, serves every test of the class.
	 */
	private static ChordSitesServer sites;

	@BeforeClass
	public static void startSites() {
		sites = ChordSitesServer.start();
	}

	@AfterClass
	public static void stopSites() {
		sites.stop();
	}

	@Test
	public void aSongPageOfEachSiteIsSavedAndOpened() throws Exception {
		// Each pair holds the address that is shared and the path, under SONGS_DIR, of the song
		// file that the saved song must match.
		String[][] shares = {
				{"https://www.cifraclub.com.br/aurora-campos/peixe-vivo/", "aurora-campos/peixe-vivo"},
				{"http://www.clickgratis.com.br/cifras/aurora-campos/ciranda-cirandinha.html", "aurora-campos/ciranda-cirandinha"},
				{"https://m.cifras.com.br/cantores-do-vale/se-essa-rua-fosse-minha", "cantores-do-vale/se-essa-rua-fosse-minha"},
				{"http://www.pegacifra.com.br/cantores-do-vale/terezinha-de-jesus", "cantores-do-vale/terezinha-de-jesus"},
				{"http://www.lacuerda.net/coral-da-serra/o-cravo-e-a-rosa", "coral-da-serra/o-cravo-e-a-rosa"},
				{"http://www.tusacordes.com/coral-da-serra/escravos-de-jo", "coral-da-serra/escravos-de-jo"},
				{"http://www.e-chords.com/lucas-moreira/marcha-soldado", "lucas-moreira/marcha-soldado"}};
		for (String[] share : shares) {
			BrowserShareActivity activity = share(share[0]);
			// The share activity finishes itself after it saves. If it never does, the idleUntil
			// result goes unchecked, and the follow call inside assertSavedAndOpened fails with
			// "nothing was started".
			Screens.idleUntil(activity::isFinishing);
			assertSavedAndOpened(activity, share[1]);
		}
	}

	@Test
	public void aDuplicateAnUnknownSiteOrAPageWithoutASongGivesItsMessage() throws Exception {
		String url = "http://www.pegacifra.com.br/lucas-moreira/capelinha-de-melao";
		BrowserShareActivity first = share(url);
		Screens.idleUntil(first::isFinishing);
		// The first share has to save and start a screen, so the second share of the same address
		// finds the song already stored.
		assertNotNull(shadowOf(first).getNextStartedActivity());
		BrowserShareActivity again = share(url);
		// ProgressDialog is an AlertDialog, so Screens.dialog() alone would also match the
		// progress dialog shown while fetching. The wait ends only when some other dialog shows.
		Screens.idleUntil(() -> Screens.dialog() != null && !(Screens.dialog() instanceof ProgressDialog));
		assertEquals(again.getString(R.string.duplicatedMusic), message());
		assertNull(shadowOf(again).getNextStartedActivity());

		BrowserShareActivity unknown = share("http://www.exemplo.com.br/cifras/peixe-vivo");
		// The message is read with no wait, so the message for an unknown site must already be
		// showing once the activity has started.
		assertEquals(unknown.getString(R.string.externalSearchNotFound), message());

		// a page whose chord text is empty, and a text without a web address
		for (String notFound : new String[]{"http://www.e-chords.com/grupo-do-bairro/cancao-nova", "www.pegacifra.com.br/lucas-moreira/capelinha-de-melao"}) {
			BrowserShareActivity none = share(notFound);
			Screens.idleUntil(() -> Screens.dialog() != null && !(Screens.dialog() instanceof ProgressDialog));
			// notFound is the assertion's message, so a failure names the case that failed.
			assertEquals(notFound, none.getString(R.string.externalSearchNotFound), message());
			assertNull(shadowOf(none).getNextStartedActivity());
		}
	}

	private static BrowserShareActivity share(String url) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		return Screens.start(BrowserShareActivity.class, intent);
	}

	private static String message() {
		// The text comes from the platform message view of the open dialog, and the call throws if
		// no AlertDialog is showing.
		return ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * The song that {@code from} opened is stored with the artist, name and text of the stand-in's file
	 * stubs/sites/songs/{@code songPath}.txt, and its screen shows that text.
	 */
	static void assertSavedAndOpened(Activity from, String songPath) throws Exception {
		// A limit of 3 keeps every newline of the song text in the last part: "A\nB\nC G\nla"
		// splits into "A", "B" and "C G\nla". A file with fewer than three lines would make the
		// song[2] reads fail.
		String[] song = new String(Files.readAllBytes(new File(ChordSitesServer.SONGS_DIR, songPath + ".txt").toPath()),
				StandardCharsets.UTF_8).split("\n", 3);
		Activity show = Screens.follow(from);
		// A screen started without an idMusic extra gives -1, which matches no stored song.
		long id = show.getIntent().getLongExtra("idMusic", -1);
		StatusData db = ((RepertorioCifrasApplication) from.getApplication()).getStatusData();
		assertEquals(song[0], db.getArtistByMusicId(id));
		assertEquals(song[1], db.getMusicNameByMusicId(id));
		// Both sides are trimmed, so only blank text at the ends may differ, and songPath names
		// the failing song.
		assertEquals(songPath, song[2].trim(), db.getMusicTextById(id).trim());
		String shown = ((TextView) show.findViewById(R.id.musicText)).getText().toString();
		// The screen may show more after the song text; in ShowMusicTest, for example, two
		// newlines follow it.
		assertTrue(shown, shown.startsWith(song[2].trim()));
	}
}
