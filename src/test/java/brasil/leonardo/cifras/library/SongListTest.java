/*
 * Drives the song list screen under Robolectric, reached from the main screen's drawer, and checks
 * both what the list shows and what the shared store holds. seed makes songs by artist "Ana"
 * through the main activity and can put them all into one user list. It then opens the list
 * categories in the drawer. open clicks a category row and keeps the next screen as songs, so seed
 * must run before open, and open before the helpers that read songs. Long-press items, toolbar
 * items and dialog buttons are picked by their Portuguese labels.
 */
package brasil.leonardo.cifras.library;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brasil.leonardo.cifras.library.activity.RepertorioCifrasActivity;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

	/**
	 * Taken from the running application rather than built here, so the tests read the same store
	 * the activities write to.
	 */
	private final StatusData data = ((RepertorioCifrasApplication) RuntimeEnvironment.getApplication()).getStatusData();
	private RepertorioCifrasActivity main;
	private Activity songs;

	/**
	 * Walks from the first row until after the last one, so every row is read and the cursor is
	 * left past the end; an empty cursor gives an empty list.
	 */
	static List<String> names(Cursor cursor) {
		List<String> names = new ArrayList<>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("music_name")));
		}
		return names;
	}

	/**
	 * The adapter's item 0 is cast to a Cursor and then walked from its first row, so the result
	 * holds every row of that cursor, not just row 0.
	 */
	static List<String> songs(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewListMusic);
		return names(((Cursor) list.getAdapter().getItem(0)));
	}

	/**
	 * Ids come back in the order of names, and each is added to the list in that order, so the
	 * list starts in the same order; with a null listName no list is made.
	 */
	private long[] seed(String listName, String... names) {
		main = Screens.start(RepertorioCifrasActivity.class, new Intent(Intent.ACTION_MAIN));
		Screens.clickButton(BUTTON_NEGATIVE);
		long[] ids = new long[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = main.createCifra("Ana", names[i]);
		}
		if (listName != null) {
			main.createList(listName);
			for (long id : ids) {
				data.inserMusinInUserList(data.getUserListIdByListName(listName), id);
			}
		}
		MainScreenTest.drawer(main, R.id.nav_myList);
		return ids;
	}

	/**
	 * Needs main from seed; whatever screen the row click leads to becomes songs.
	 */
	private void open(int row) throws Exception {
		shadowOf((ListView) main.findViewById(R.id.listViewCategory)).performItemClick(row);
		songs = Screens.follow(main);
	}

	/**
	 * Calls the list's long-click listener directly with a null view and id 0, so only the
	 * position decides which song the chosen item acts on.
	 */
	private void longPress(int position, String item) {
		AdapterView<?> list = (AdapterView<?>) songs.findViewById(R.id.listViewListMusic);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		Screens.clickItem(item);
	}

	private void menu(String title) {
		songs.onOptionsItemSelected(Screens.toolbarItem(songs, R.id.toolbar2, title));
	}

	/**
	 * Robolectric hands out each started intent once, so successive calls see successive starts.
	 */
	private Intent next() {
		return shadowOf(songs).getNextStartedActivity();
	}

	@Test
	public void artistSongOpensAndLongPressOpensAddsToListAndDeletes() throws Exception {
		long[] ids = seed(null, "Asa Branca", "Ave Maria");
		main.createList("Culto");
		MainScreenTest.drawer(main, R.id.nav_artist);
		open(1);
		// Row 1 is "Ave Maria", the second song made, hence ids[1].
		shadowOf((ListView) songs.findViewById(R.id.listViewListMusic)).performItemClick(1);
		assertEquals(ids[1], next().getLongExtra("idMusic", 0));
		longPress(0, "Abrir");
		Intent show = next();
		assertEquals(".activity.ShowMusicActivity", show.getComponent().getShortClassName());
		assertEquals(ids[0], show.getLongExtra("idMusic", 0));
		longPress(0, "Adicionar à lista");
		// Row 0 of the dialog is "Culto", the only list that exists.
		shadowOf(Screens.dialog().getListView()).performItemClick(0);
		assertTrue(data.verifyIfMusicExistsInList(data.getUserListIdByListName("Culto"), ids[0]));
		// Deleting here removes the song from the store, not only from the screen: the song count
		// drops from 2 to 1.
		longPress(1, "Excluir");
		Screens.clickButton(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Asa Branca"), songs(songs));
		assertEquals(1, data.getMusicQuantity());
	}

	@Test
	public void listLongPressMovesOpensAndRemoves() throws Exception {
		long[] ids = seed("Culto", "Um", "Dois", "Tres", "Quatro");
		open(0);
		// "Tres" moves up, giving Um, Tres, Dois, Quatro; then "Um" moves down, giving Tres, Um,
		// Dois, Quatro.
		longPress(2, "Subir");
		longPress(0, "Descer");
		assertEquals(Arrays.asList("Tres", "Um", "Dois", "Quatro"), songs(songs));
		// "Quatro" goes to the top (Quatro, Tres, Um, Dois), then "Um" at row 2 goes to the end.
		longPress(3, "Para o topo");
		longPress(2, "Para o fim");
		assertEquals(Arrays.asList("Quatro", "Tres", "Dois", "Um"), songs(songs));
		// Moving the first row up or the last row down changes nothing, and the store's list order
		// still matches.
		longPress(0, "Subir");
		longPress(3, "Descer");
		assertEquals(Arrays.asList("Quatro", "Tres", "Dois", "Um"), names(data.getAllMusicByListName("Culto")));
		longPress(0, "Abrir");
		assertEquals(ids[3], next().getLongExtra("idMusic", 0));
		// Removing from a list only drops the link: all 4 songs stay in the store.
		longPress(0, "Remover da lista");
		Screens.clickButton(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Tres", "Dois", "Um"), songs(songs));
		assertEquals(4, data.getMusicQuantity());
	}

	@Test
	public void changeViewSwitchesListAndGridAndOrderControlSortsByName() throws Exception {
		// Names are seeded out of alphabetical order so each sort shows in the result.
		seed(null, "Bela", "Asa", "Cais");
		MainScreenTest.drawer(main, R.id.nav_artist);
		open(1);
		View change = songs.findViewById(R.id.buttonChangeView);
		ViewSwitcher switcher = (ViewSwitcher) songs.findViewById(R.id.switcherListMusic);
		change.performClick();
		assertSame(songs.findViewById(R.id.gridViewListMusic), switcher.getCurrentView());
		// Switching to the grid stores 2 under listTypePreference.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(songs).getInt("listTypePreference", 0));
		change.performClick();
		assertSame(songs.findViewById(R.id.listViewListMusic), switcher.getCurrentView());
		// The sort control is the first child of the change-view button's parent.
		View order = ((ViewGroup) change.getParent()).getChildAt(0);
		order.performClick();
		Screens.clickItem("Nome (Z-A)");
		assertEquals(Arrays.asList("Cais", "Bela", "Asa"), songs(songs));
		order.performClick();
		Screens.clickItem("Nome (A-Z)");
		assertEquals(Arrays.asList("Asa", "Bela", "Cais"), songs(songs));
	}

	@Test
	public void menuPlaysListOrdersItAndCreatesList() throws Exception {
		long[] ids = seed("Culto", "Um", "Dois", "Tres");
		open(0);
		menu("Tocar a lista");
		Intent play = next();
		assertEquals(".activity.PlayListMusicActivity", play.getComponent().getShortClassName());
		// The play intent carries the ids in the list's order.
		assertArrayEquals(ids, play.getLongArrayExtra("listMusic"));
		menu("Tocar e ouvir a lista");
		// One audio path is sent per song in the list, 3 here.
		assertEquals(3, next().getStringArrayExtra("audioFilePaths").length);
		menu("Ordenar a lista");
		// Only peeked, not taken, so the same intent can be paired with the order screen's result
		// below.
		Intent orderIntent = shadowOf(songs).peekNextStartedActivity();
		Activity order = Screens.follow(songs);
		ListView rows = (ListView) Screens.dialog().findViewById(R.id.listOrder);
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		// Runs what the first row click queued on the main thread before the second row is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) rows.getChildAt(2)).getChildAt(1).performClick();
		Screens.clickButton(BUTTON_POSITIVE);
		// The order screen's result code and intent are handed to the song screen explicitly; the
		// reorder that gives Dois, Tres, Um then shows on screen and in the store.
		shadowOf(songs).receiveResult(orderIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		assertEquals(Arrays.asList("Dois", "Tres", "Um"), songs(songs));
		assertEquals(Arrays.asList("Dois", "Tres", "Um"), names(data.getAllMusicByListName("Culto")));
		menu("Criar lista");
		MainScreenTest.type(R.id.editTextNameList, "Ensaio");
		Screens.clickButton(BUTTON_POSITIVE);
		// "Culto" plus the new "Ensaio".
		assertEquals(2, data.getUserListQuantity());
	}
}
