/*
 * Exercises the main screen by calling its toolbar and drawer handlers directly and answering the
 * dialogs they open. Most tests first decline the pro offer through startFree. They then check the
 * category list, toasts, database counts, or the next started intent. The static drawer and type
 * helpers are package visible.
 */
package brasil.leonardo.cifras.library;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brasil.leonardo.cifras.library.activity.MenuListFragment;
import brasil.leonardo.cifras.library.activity.RepertorioCifrasActivity;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final RepertorioCifrasApplication app = (RepertorioCifrasApplication) RuntimeEnvironment.getApplication();
	private RepertorioCifrasActivity main;

	private void startMain() {
		main = Screens.start(RepertorioCifrasActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	private void startFree() {
		startMain();
		// The start dialog offers the pro version; its negative button declines the offer.
		Screens.clickButton(BUTTON_NEGATIVE);
	}

	private void toolbar(String title) {
		// Finds the toolbar item by its visible title, so a label change breaks these tests.
		main.onOptionsItemSelected(Screens.toolbarItem(main, R.id.toolbar, title));
	}

	static void drawer(RepertorioCifrasActivity main, int id) {
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
	}

	/**
	 * Writes into an EditText of the latest dialog, so the dialog holding that field must already
	 * be open.
	 */
	static void type(int id, String text) {
		((EditText) Screens.dialog().findViewById(id)).setText(text);
	}

	private ListView categories() {
		return (ListView) main.findViewById(R.id.listViewCategory);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < categories().getCount(); i++) {
			rows.add(((Cursor) categories().getItemAtPosition(i)).getString(1));
		}
		return rows;
	}

	private String label() {
		return ((TextView) main.findViewById(R.id.idCategoryLabel)).getText().toString();
	}

	private Intent next() {
		// Returns and consumes the next intent the main screen started, or null if there is none.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void startShowsDrawerArtistsAdAndProOffer() {
		startMain();
		assertEquals(Screens.string(R.string.cifrasPRO), shadowOf(Screens.dialog()).getTitle().toString());
		Screens.clickButton(BUTTON_NEGATIVE);
		assertEquals(Screens.string(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals(10, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
		assertEquals("Artistas", label());
		assertEquals(Arrays.asList("Todos"), rows());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAddCategory).getVisibility());
	}

	@Test
	public void proOnlyWhenProPackageInstalled() {
		// Installing the pro package in the shadow package manager flips both flags. After that,
		// the start dialog is no longer the pro offer and the add bar is gone.
		assertTrue(app.isFreeVersion());
		PackageInfo pro = new PackageInfo();
		pro.packageName = "brasil.leonardo.cifras.pro";
		shadowOf(app.getPackageManager()).installPackage(pro);
		assertFalse(app.isFreeVersion());
		assertTrue(app.isProVersion());
		startMain();
		assertNotEquals(Screens.string(R.string.cifrasPRO), shadowOf(Screens.dialog()).getTitle().toString());
		assertEquals(View.GONE, main.findViewById(R.id.layoutAddCategory).getVisibility());
	}

	private void createSong(String artist, String song) {
		toolbar("Criar");
		type(R.id.editTextArtistName, artist);
		type(R.id.editTextMusicName, song);
		Screens.clickButton(BUTTON_POSITIVE);
	}

	@Test
	public void createSongNeedsBothNamesRefusesDuplicateAndOpensEditor() {
		startFree();
		// An artist name of one space is refused like an empty one; the artist name is checked
		// before the song name.
		createSong(" ", "Asa Branca");
		assertEquals(Screens.string(R.string.erroArtistNameEmpty), ShadowToast.getTextOfLatestToast());
		createSong("Ana", "");
		assertEquals(Screens.string(R.string.erroSongNameEmpty), ShadowToast.getTextOfLatestToast());
		createSong("Ana", "Asa Branca");
		Intent editor = next();
		// A valid song is saved, and the editor opens with its new id in idMusic, which is read
		// back here as the song's name.
		assertEquals(".activity.EditMusicActivity", editor.getComponent().getShortClassName());
		assertEquals("Asa Branca", app.getStatusData().getMusicNameByMusicId(editor.getLongExtra("idMusic", 0)));
		// Repeating the same artist and song is refused with the duplicate toast, leaving one
		// song.
		createSong("Ana", "Asa Branca");
		assertEquals(Screens.string(R.string.duplicatedMusic), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getStatusData().getMusicQuantity());
	}

	private void nameList(String name) {
		type(R.id.editTextNameList, name);
		Screens.clickButton(BUTTON_POSITIVE);
	}

	@Test
	public void createListFromPromptAndPlusRefusesEmptyAndDuplicate() {
		startFree();
		drawer(main, R.id.nav_myList);
		ViewGroup prompt = (ViewGroup) main.findViewById(R.id.layoutCreateList);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// Child 1 of the create-list prompt opens the name dialog.
		prompt.getChildAt(1).performClick();
		nameList("");
		assertEquals(Screens.string(R.string.messageNameListEmpty), ShadowToast.getTextOfLatestToast());
		prompt.getChildAt(1).performClick();
		nameList("Culto");
		assertEquals(Arrays.asList("Culto"), rows());
		// Once a list exists the prompt hides. In this view the toolbar Criar item then opens the
		// list name dialog, which refuses a repeated name.
		assertEquals(View.GONE, prompt.getVisibility());
		toolbar("Criar");
		nameList("Culto");
		assertEquals(Screens.string(R.string.messageListDuplicated), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getStatusData().getUserListQuantity());
	}

	@Test
	public void drawerSwitchesBetweenArtistsAndLists() {
		startFree();
		main.createCifra("Ana", "Asa Branca");
		main.createList("Culto");
		drawer(main, R.id.nav_myList);
		assertEquals("Minhas listas", label());
		assertEquals(Arrays.asList("Culto"), rows());
		drawer(main, R.id.nav_artist);
		assertEquals("Artistas", label());
		assertEquals(Arrays.asList("Todos", "Ana"), rows());
	}

	private void longPressAndConfirm(int position, String item) {
		ListView list = categories();
		// Calls the long-click listener directly, then picks the delete entry in the menu dialog
		// and confirms it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		Screens.clickItem(item);
		Screens.clickButton(BUTTON_POSITIVE);
	}

	@Test
	public void longPressDeletesListAndArtist() {
		startFree();
		main.createCifra("Ana", "Asa Branca");
		main.createCifra("Bia", "Boa Noite");
		main.createList("Culto");
		drawer(main, R.id.nav_myList);
		longPressAndConfirm(0, "Excluir lista");
		assertEquals(0, rows().size());
		assertEquals(0, app.getStatusData().getUserListQuantity());
		drawer(main, R.id.nav_artist);
		longPressAndConfirm(1, "Excluir artista");
		assertEquals(Arrays.asList("Todos", "Bia"), rows());
		assertEquals(1, app.getStatusData().getMusicQuantity());
	}

	@Test
	public void rowOpensItsSongs() throws Exception {
		startFree();
		main.createCifra("Ana", "Ave Maria");
		main.createCifra("Ana", "Asa Branca");
		long boa = main.createCifra("Bia", "Boa Noite");
		main.createList("Culto");
		StatusData data = app.getStatusData();
		data.inserMusinInUserList(data.getUserListIdByListName("Culto"), boa);
		drawer(main, R.id.nav_myList);
		drawer(main, R.id.nav_artist);
		// Row 1 is the first artist; the artist's songs come back sorted by name, Asa Branca
		// before Ave Maria, though they were created in the opposite order.
		shadowOf(categories()).performItemClick(1);
		assertEquals(Arrays.asList("Asa Branca", "Ave Maria"), SongListTest.songs(Screens.follow(main)));
		drawer(main, R.id.nav_myList);
		shadowOf(categories()).performItemClick(0);
		assertEquals(Arrays.asList("Boa Noite"), SongListTest.songs(Screens.follow(main)));
	}

	@Test
	public void searchDialogRoutesEachEntry() {
		startFree();
		// The toolbar and drawer search items open the same choice dialog; searchType is 1 for
		// general search and 2 for artist search.
		toolbar("Buscar");
		Screens.clickItem("Busca geral");
		Intent generic = next();
		drawer(main, R.id.nav_search);
		Screens.clickItem("Busca por artista");
		Intent artist = next();
		toolbar("Buscar");
		Screens.clickItem("Busca de A a Z");
		Intent az = next();
		assertEquals(".activity.GridResultActivity", generic.getComponent().getShortClassName());
		assertEquals(1, generic.getIntExtra("searchType", 0));
		assertEquals(".activity.GridResultActivity", artist.getComponent().getShortClassName());
		assertEquals(2, artist.getIntExtra("searchType", 0));
		assertEquals(".activity.AZGridViewActivity", az.getComponent().getShortClassName());
		toolbar("Buscar");
		Screens.clickItem("Busca em site externo");
		// External site search asks for confirmation first; choosing a site then starts a view
		// intent with that site's address.
		Screens.clickButton(BUTTON_POSITIVE);
		Screens.clickItem("Cifraclub");
		Intent site = next();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.cifraclub.com.br", site.getDataString());
	}

	@Test
	public void importDialogStartsImportOrPicker() {
		// Mounted storage is set before app.onCreate runs again, so the application's setup sees
		// mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.onCreate();
		startFree();
		// With the rationale flag set, opening import shows the permission toast and requests
		// write storage permission, and the dialog still opens.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		drawer(main, R.id.nav_import);
		assertEquals(Screens.string(R.string.messageStoragePermission), ShadowToast.getTextOfLatestToast());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		Screens.clickItem("Atualizar da pasta cifras");
		Intent refresh = next();
		assertEquals(".activity.ImportMusicActivity", refresh.getComponent().getShortClassName());
		// Refreshing from the cifras folder imports the app's import directory directly, with no
		// picker.
		assertEquals(app.getDirectoryImport().getPath(), refresh.getStringExtra("uri"));
		drawer(main, R.id.nav_import);
		Screens.clickItem("Importar uma pasta");
		Intent folder = next();
		assertEquals("ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION", folder.getAction());
		assertEquals(Arrays.asList(".txt"), folder.getStringArrayListExtra("extensions"));
		drawer(main, R.id.nav_import);
		Screens.clickItem("Importar um arquivo");
		Intent file = next();
		assertEquals("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", file.getAction());
		// A file chosen in the picker comes back through onActivityResult and is handed to
		// ImportMusicActivity as uri.
		shadowOf(main).receiveResult(file, Activity.RESULT_OK,
				new Intent().putExtra("ua.com.vassiliev.androidfilebrowser.filePathRet", "/sdcard/a.txt"));
		Intent imported = next();
		assertEquals(".activity.ImportMusicActivity", imported.getComponent().getShortClassName());
		assertEquals("/sdcard/a.txt", imported.getStringExtra("uri"));
	}

	@Test
	public void exportDialogOffersProOrStartsPicker() {
		startFree();
		// In the free version, both cifras folder entries answer with the pro-only message instead
		// of running.
		for (String pro : new String[] { "Backup na pasta cifras", "Restaurar da pasta cifras" }) {
			drawer(main, R.id.nav_export);
			Screens.clickItem(pro);
			assertEquals(Screens.string(R.string.onlyProFuncionality),
					shadowOf(Screens.dialog()).getMessage().toString());
			Screens.clickButton(BUTTON_NEGATIVE);
		}
		drawer(main, R.id.nav_export);
		Screens.clickItem("Restaurar de uma pasta");
		assertEquals(Arrays.asList(".cfs"), next().getStringArrayListExtra("extensions"));
		drawer(main, R.id.nav_export);
		Screens.clickItem("Exportar para uma pasta");
		Intent pick = next();
		assertEquals("ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION", pick.getAction());
		// The answer carries back the title extra the picker was given; the export screen receives
		// it as its title, the backup result text.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putExtra("ua.com.vassiliev.androidfilebrowser.directoryPathRet", "/sdcard/out")
				.putExtra("title", pick.getStringExtra("title")));
		Intent export = next();
		assertEquals(".activity.ExportMusicActivity", export.getComponent().getShortClassName());
		assertEquals("/sdcard/out", export.getStringExtra("uri"));
		assertEquals(Screens.string(R.string.backupResult), export.getStringExtra("title"));
	}

	@Test
	public void settingsSocialNetworksAndOtherApps() throws Exception {
		startFree();
		drawer(main, R.id.nav_preferences);
		// Settings opens the preferences screen, which has a fontSize preference.
		assertNotNull(((PreferenceActivity) Screens.follow(main)).findPreference("fontSize"));
		drawer(main, R.id.nav_allfriends);
		Screens.clickItem("Twitter");
		assertEquals("http://social.example/twitter", next().getDataString());
		drawer(main, R.id.nav_otherApp);
		Screens.clickItem("Letras de músicas");
		assertEquals("market://details?id=com.example.letras", next().getDataString());
		drawer(main, R.id.nav_otherApp);
		Screens.clickItem("Receitas");
		assertEquals("market://details?id=com.example.receitas", next().getDataString());
	}

	@Test
	public void sideMenuRowsOpenWhatTheirLabelsSayAfterARowIsHidden() throws Exception {
		startFree();
		// The side menu fragment is attached directly, and its rows are clicked by position.
		// Positions must keep matching their labels after a row is removed.
		MenuListFragment menu = new MenuListFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
		ListView rows = menu.getListView();
		// Position 8 opens help at first. After the social networks row is removed, position 8
		// opens the about dialog and position 6 opens the other apps dialog.
		shadowOf(rows).performItemClick(8);
		assertEquals(".activity.HelpActivity", next().getComponent().getShortClassName());
		menu.removeItem(main.getString(R.string.titleSocialNetwork));
		shadowOf(rows).performItemClick(8);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textLauncherAbout));
		shadowOf(rows).performItemClick(6);
		Screens.clickItem("Receitas");
		assertEquals("market://details?id=com.example.receitas", next().getDataString());
	}

	@Test
	public void helpTopicsAndAboutShareAndRate() throws Exception {
		startFree();
		drawer(main, R.id.nav_help);
		Activity help = Screens.follow(main);
		// The third help topic opens a topic screen whose text starts with the Minhas listas
		// heading.
		help.findViewById(R.id.help_layout3).performClick();
		Activity topic = Screens.follow(help);
		assertTrue(((TextView) topic.findViewById(R.id.topicText)).getText().toString().startsWith("Minhas listas"));
		drawer(main, R.id.nav_info_detais);
		// The about dialog appears only after the main looper runs its pending work.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog about = ShadowDialog.getLatestDialog();
		assertFalse(((TextView) about.findViewById(R.id.textLauncherAbout)).getText().toString().isEmpty());
		assertTrue(((TextView) about.findViewById(android.R.id.title)).isShown());
		assertEquals(main.getString(R.string.titleAbout), ((TextView) about.findViewById(android.R.id.title)).getText().toString());
		// The dialog must be wider than half the screen, and each button must fit its label on one
		// line.
		assertTrue(about.getWindow().getDecorView().getWidth() > main.getWindow().getDecorView().getWidth() / 2);
		for (int id : new int[] { R.id.buttonShare, R.id.buttonRate }) {
			TextView button = (TextView) about.findViewById(id);
			assertTrue(button.getLineCount() == 1 && button.getWidth() > button.getPaint().measureText(button.getText().toString()));
		}
		assertEquals(main.getString(R.string.titleRate), ((TextView) about.findViewById(R.id.buttonRate)).getText().toString());
		// Share opens a chooser around a text intent carrying the app's address, and it closes the
		// about dialog.
		about.findViewById(R.id.buttonShare).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://cifras.example/"));
		assertFalse(about.isShowing());
		drawer(main, R.id.nav_info_detais);
		// Share closed the first about dialog, so it is opened again before Rate, which opens the
		// store page.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonRate).performClick();
		assertEquals("market://details?id=com.example.cifras", next().getDataString());
	}
}
