/*
 * Drives import, export and restore end to end through the main screen. A drawer item plus a
 * dialog choice starts the FileBrowserActivity; the test taps entries there, hands the picker's
 * result back to the main screen, and reads the rows of the result screen that starts. setUp
 * starts the main screen, dismisses its opening dialog, and creates the musicas folder in external
 * storage that each test fills. Assertions check database contents and per-file messages, sorted
 * by file name.
 */
package brasil.leonardo.cifras.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import brasil.leonardo.cifras.library.activity.ImportMusicActivity;
import brasil.leonardo.cifras.library.activity.RepertorioCifrasActivity;
import brasil.leonardo.cifras.library.androidfilebrowser.FileBrowserActivity;
import brasil.leonardo.cifras.library.db.StatusData;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	private RepertorioCifrasActivity main;
	private StatusData db;
	private File folder;

	@Before
	public void setUp() {
		main = Screens.start(RepertorioCifrasActivity.class, new Intent());
		// The main screen shows a dialog when it starts; dismissing it keeps it out of the way of
		// the dialogs the tests open.
		Screens.dialog().dismiss();
		db = main.getRepertorioCifrasApplication().getStatusData();
		folder = new File(Environment.getExternalStorageDirectory(), "musicas");
		folder.mkdirs();
	}

	@Test
	public void importFolderOfTxtSongsAndAList() throws Exception {
		// Covers each outcome: a list file whose rows read artist | song | source, a dash header,
		// a lowercase key: value header, an empty file, a file without a header, and an
		// English-key header. capa.jpg and the extensionless ab get no row at all.
		write("LISTA_Roda.txt", "Roda\nAurora Campos | Peixe Vivo | Minha fonte\nLucas Moreira | Marcha Soldado | Minha fonte\n");
		write("peixe.txt", "Aurora Campos - Peixe Vivo\nFonte: Minha fonte\nURL: http://exemplo/peixe\nC G\nLá no rio\n");
		write("marcha.txt", "artista: Lucas Moreira\nMúsica: Marcha Soldado\nFonte: Minha fonte\nD A7\nMarcha soldado\n");
		write("vazio.txt", "");
		write("errado.txt", "só texto\nsem cabeçalho\n");
		write("cravo.txt", "Artist: Coral da Serra\nMusic: O Cravo\nC G\nO cravo\n");
		write("capa.jpg", "x");
		write("ab", "x");

		FileBrowserActivity picker = picker(R.id.nav_import, R.string.importFolder);
		clickEntry(picker, "musicas/");
		picker.onSelectFolder(null);
		// rows waits until the import screen lists its results. The TreeMap orders them by file
		// name, which fixes the expected string.
		Map<String, String> rows = rows(answer(picker));

		String ok = main.getString(R.string.messageFileImported);
		assertEquals("{LISTA_Roda.txt=" + ok + ", cravo.txt=" + ok + ", errado.txt=" + main.getString(R.string.musicImportingValidationError)
				+ ", marcha.txt=" + ok + ", peixe.txt=" + ok + ", vazio.txt=" + main.getString(R.string.erroFileBlank) + "}",
				rows.toString());
		long peixe = db.getMusicIdByInformations("Aurora Campos", "Peixe Vivo", "Minha fonte");
		// Only the lines after the header reach the stored text; the URL line is stored
		// separately.
		assertEquals("C G\nLá no rio\n", db.getMusicTextById(peixe));
		assertEquals("http://exemplo/peixe", db.getURLTextByMusicId(peixe));
		assertEquals("D A7\nMarcha soldado\n", db.getMusicTextById(
				db.getMusicIdByInformations("Lucas Moreira", "Marcha Soldado", "Minha fonte")));
		assertEquals(2, db.getAllMusicByListName("Roda").getCount());
	}

	@Test
	public void importHeaderErrors() throws Exception {
		// Three headers fail validation: three dash-separated parts, a second colon in a key:
		// value line, and no song line. a.txt and b.txt hold the same song, so b.txt, processed
		// second, is reported as duplicate.
		write("tres.txt", "Aurora Campos - Peixe Vivo - Ao vivo\nC G\n");
		write("doispontos.txt", "artista: Coral: da Serra\nmusica: O Cravo\nC G\n");
		write("semmusica.txt", "artista: Coral da Serra\nC G\n");
		write("a.txt", "Coral da Serra - O Cravo e a Rosa\nFonte: Eu\nURL: u\nC G\n");
		write("b.txt", "Coral da Serra - O Cravo e a Rosa\nFonte: Eu\nURL: u\nC G\n");
		Intent intent = new Intent(main, ImportMusicActivity.class).putExtra("uri", folder.getPath());
		Map<String, String> rows = rows(Screens.start(ImportMusicActivity.class, intent));

		String invalid = main.getString(R.string.musicImportingValidationError);
		assertEquals("{a.txt=" + main.getString(R.string.messageFileImported) + ", b.txt="
				+ main.getString(R.string.duplicatedMusic) + ", doispontos.txt=" + invalid + ", semmusica.txt=" + invalid
				+ ", tres.txt=" + invalid + "}", rows.toString());

		// A .cfs file handed to the importer directly is refused with the file type error.
		File backup = write("x.cfs", "x");
		intent = new Intent(main, ImportMusicActivity.class).putExtra("uri", backup.getPath());
		assertEquals("{x.cfs=" + main.getString(R.string.musicImportingFileTypeError) + "}",
				rows(Screens.start(ImportMusicActivity.class, intent)).toString());
	}

	@Test
	public void exportEverySongAndListThenRestoreFromTheFolder() throws Exception {
		// Songs are inserted with fixed ids so list rows can name them by id. The provider becomes
		// the third part of each export file name.
		song(1, "Aurora Campos", "Peixe Vivo", "peixe.txt", "C G\nLá no rio");
		song(2, "Lucas Moreira", "Marcha Soldado", "Minha autoria", "D A7\nMarcha soldado");
		main.createList("Roda");
		long list = db.getUserListIdByListName("Roda");
		// Song 2 goes into the list before song 1; after restore, Marcha Soldado is still expected
		// as the list's first row.
		db.inserMusinInUserList(list, 2);
		db.inserMusinInUserList(list, 1);

		FileBrowserActivity picker = picker(R.id.nav_export, R.string.exportFolder);
		clickEntry(picker, "musicas/");
		picker.onSelectFolder(null);
		String ok = main.getString(R.string.messageFileExported);
		// Export writes one file per song, named artist - song - provider, and one per list with
		// the LISTA_ prefix: three files in all.
		assertEquals("{Aurora Campos - Peixe Vivo - peixe=" + ok + ", LISTA_Roda=" + ok
				+ ", Lucas Moreira - Marcha Soldado - Minha autoria=" + ok + "}", rows(answer(picker)).toString());
		assertEquals(3, folder.list().length);

		// Both tables are emptied, so anything found afterward can only come from the exported
		// files.
		db.deleteAllMusic();
		db.deleteAllUserList();
		picker = picker(R.id.nav_export, R.string.restoreFolder);
		clickEntry(picker, "musicas/");
		picker.onSelectFolder(null);
		Activity restore = answer(picker);
		// Restore shows its results on the same result layout, with the restore title in its
		// header.
		assertEquals(main.getString(R.string.restoreResult),
				((TextView) restore.findViewById(R.id.titleImportMusic)).getText().toString());
		assertEquals(3, rows(restore).size());
		long peixe = db.getMusicIdByInformations("Aurora Campos", "Peixe Vivo", "peixe");
		// trim absorbs any line ending the round trip adds to the stored text.
		assertEquals("C G\nLá no rio", db.getMusicTextById(peixe).trim());
		Cursor songs = db.getAllMusicByListName("Roda");
		assertTrue(songs.moveToFirst());
		assertEquals("Marcha Soldado", db.getMusicNameByMusicId(songs.getInt(0)));
		assertEquals(2, songs.getCount());
	}

	@Test
	public void pickAFileAfterGoingIntoAFolderAndUp() throws Exception {
		write("peixe.txt", "Aurora Campos - Peixe Vivo\nC G\n");
		write("capa.jpg", "x");

		FileBrowserActivity picker = picker(R.id.nav_import, R.string.importFile);
		TextView path = picker.findViewById(R.id.fileBrowserPath);
		clickEntry(picker, "musicas/");
		// capa.jpg is listed too, so the file picker here is started without a .txt filter.
		assertEquals("[capa.jpg, peixe.txt]", entries(picker));
		picker.onGoUp(null);
		assertEquals(folder.getParentFile().getAbsolutePath(), path.getText().toString());
		clickEntry(picker, "musicas/");
		clickEntry(picker, "peixe.txt");
		// Tapping a file in file mode finishes the picker at once, returning the file's absolute
		// path.
		assertEquals(new File(folder, "peixe.txt").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet"));
		assertEquals("{peixe.txt=" + main.getString(R.string.messageFileImported) + "}", rows(answer(picker)).toString());
		// With no source line in the file, this song is stored with the file name as its provider.
		assertTrue(db.getMusicIdByInformations("Aurora Campos", "Peixe Vivo", "peixe.txt") > 0);
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder, name);
		// Writes the text as UTF-8, replacing any file of that name, and returns the file so
		// callers can pass its path.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private void song(long id, String artist, String name, String provider, String text) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("artist", artist);
		values.put("music_name", name);
		values.put("provider", provider);
		values.put("url", "");
		values.put("music", text);
		db.insertOrIgnoreMusic(values);
	}

	/** Drawer item, then the dialog item: the picker it starts. */
	private FileBrowserActivity picker(int navItem, int dialogItem) throws Exception {
		NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
		// Selecting the drawer item opens a dialog; clicking the entry with the given label starts
		// the picker, which follow builds from the main screen's started intent.
		main.onNavigationItemSelected(nav.getMenu().findItem(navItem));
		Screens.clickItem(main.getString(dialogItem));
		return (FileBrowserActivity) Screens.follow(main);
	}

	/** Hands the picker's answer back to the main screen and follows the screen it starts. */
	private Activity answer(FileBrowserActivity picker) throws Exception {
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Delivers the answer as if the picker's own start intent had returned, so the main screen
		// matches it to its request.
		shadowOf(main).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		return Screens.follow(main);
	}

	private static void clickEntry(FileBrowserActivity picker, String name) {
		ListView list = picker.findViewById(R.id.fileBrowserList);
		for (int i = 0; i < list.getCount(); i++) {
			// Compares against adapter labels, so folders must be given with their trailing slash,
			// for example musicas/.
			if (name.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no entry " + name + " in " + entries(picker));
	}

	private static String entries(FileBrowserActivity picker) {
		ListView list = picker.findViewById(R.id.fileBrowserList);
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < list.getCount(); i++) {
			text.append(i > 0 ? ", " : "").append(list.getItemAtPosition(i));
		}
		return text.append("]").toString();
	}

	/** The result rows (file name, message) that the import or export screen shows once it is done. */
	private static Map<String, String> rows(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listImportMusic);
		// Results arrive asynchronously, so the looper runs until rows appear or the screen
		// finishes. Columns 1 and 2 of each row cursor hold the file name and the message.
		Screens.idleUntil(() -> list.getCount() > 0 || screen.isFinishing());
		Map<String, String> rows = new TreeMap<>();
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			rows.put(row.getString(1), row.getString(2));
		}
		return rows;
	}
}
