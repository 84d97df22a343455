/*
 * Drives the app's search screens end to end under Robolectric, against a local chord-site server
 * that runs for the whole class. Each test starts from the main activity, opens the search entry
 * of the navigation drawer, picks a search kind in the dialog that follows and starts the activity
 * that main asked for. Helpers then type queries, read the result rows from the list's cursors and
 * tap a row's options or buttons. Background work is waited for in two ways: by idling the main
 * looper until a toast or row condition holds, or by queuing a latch behind AsyncTask's serial
 * executor. Rows are compared in the List.toString form, such as "[A - B, C - D]".
 */
package brasil.leonardo.cifras.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import brasil.leonardo.cifras.library.activity.GridResultActivity;
import brasil.leonardo.cifras.library.activity.RepertorioCifrasActivity;
import brasil.leonardo.cifras.library.activity.WebViewResultActivity;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;
import brasil.leonardo.cifras.library.sites.ChordSitesServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * A fresh main activity is made by setUp for each test, and every search flow starts from it.
	 */
	private RepertorioCifrasActivity main;

	/**
	 * The field is static so that a single server serves every test of the class: it starts in
	 * startSites before the first test and stops in stopSites after the last.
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

	@Before
	public void setUp() {
		main = Screens.start(RepertorioCifrasActivity.class, new Intent());
		// The main screen must show an AlertDialog when it starts, because Screens.dialog()
		// returns null when the latest dialog is not a showing AlertDialog, and this call would
		// then fail with a NullPointerException.
		Screens.dialog().dismiss();
	}

	@Test
	public void firstOpenFillsTheSearchTableWithProgress() throws Exception {
		RepertorioCifrasApplication app = main.getRepertorioCifrasApplication();
		search(R.string.titleGenericSearch);
		// Once the search table is filled, the success toast becomes the latest toast. idleUntil
		// gives up and returns false after 200 rounds of 50 ms, about 10 s, so assertTrue fails
		// the test if the toast never appears.
		assertTrue(Screens.idleUntil(() -> main.getString(R.string.messageEngineUpdateSucess).equals(ShadowToast.getTextOfLatestToast())));
		// After the fill, StatusData and the application must report the same latest search id.
		assertEquals(8, app.getStatusData().getLatestSearchMusicId());
		assertEquals(8, app.getLastSearchId());
		// The last dialog shown is taken as the progress dialog of the fill. Its message is
		// checked, and the last assertion checks that it has been dismissed by the time the toast
		// appears.
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertTrue(progress instanceof ProgressDialog);
		assertEquals(main.getString(R.string.messageLoadingSearchEngine),
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		assertFalse(progress.isShowing());
	}

	@Test
	public void genericSearchSavesAndViewsASong() throws Exception {
		// searchTableReady waits for the same success toast, so the query below runs only after
		// the table has been filled.
		GridResultActivity grid = searchTableReady(search(R.string.titleGenericSearch));
		assertEquals("[Aurora Campos - Ciranda Cirandinha]", searchFor(grid, "cirandinha"));
		// Saving runs in the background. The wait uses peek, which leaves the started intent in
		// place for the follow call inside assertSavedAndOpened.
		choose(grid, "Aurora Campos - Ciranda Cirandinha", R.string.save);
		Screens.idleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
		ShareTest.assertSavedAndOpened(grid, "aurora-campos/ciranda-cirandinha");

		choose(grid, "Aurora Campos - Ciranda Cirandinha", R.string.buttonView);
		Intent browser = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the start of the address is checked, because more follows the question mark.
		assertTrue(browser.getDataString().startsWith("http://www.clickgratis.com.br/cifras/aurora-campos/ciranda-cirandinha.html?"));
	}

	@Test
	public void localSourceSearchesStoredSongsByNameOrArtist() throws Exception {
		main.createCifra("Coral da Serra", "O Cravo e a Rosa");
		// The id of the second stored song is kept so it can be compared with the idMusic extra of
		// the screen that opens.
		long marcha = main.createCifra("Lucas Moreira", "Marcha Soldado");
		GridResultActivity grid = searchTableReady(search(R.string.titleGenericSearch));
		TextView source = (TextView) grid.findViewById(R.id.sourceLabel);
		source.performClick();
		// Tapping the source label opens a popup window, and listIn finds the ListView somewhere
		// inside its content view. The label text checked next confirms that item 1 chose the
		// local source.
		ListView sources = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		shadowOf(sources).performItemClick(1);
		assertEquals(grid.getString(R.string.providerLabel) + ": " + grid.getString(R.string.titleLocal), source.getText().toString());
		// One query matches on the artist and the other on the song name.
		assertEquals("[Coral da Serra - O Cravo e a Rosa]", searchFor(grid, "serra"));
		assertEquals("[Lucas Moreira - Marcha Soldado]", searchFor(grid, "soldado"));
		choose(grid, "Lucas Moreira - Marcha Soldado", R.string.open);
		// Screens.follow starts the activity that grid asked for last, and its idMusic extra must
		// be the id that createCifra returned.
		assertEquals(marcha, Screens.follow(grid).getIntent().getLongExtra("idMusic", -1));
	}

	@Test
	public void artistSearchListsTheArtistsSongsFromTheSite() throws Exception {
		GridResultActivity grid = searchTableReady(search(R.string.titleArtistSearch));
		// Artist search first lists only artist names. Tapping a row loads that artist's songs,
		// and those rows are told apart by the " - " between artist and song.
		assertEquals("[Lucas Moreira]", searchFor(grid, "moreira"));
		clickRow(grid, "Lucas Moreira");
		Screens.idleUntil(() -> rows(grid).contains(" - "));
		assertEquals("[Lucas Moreira - Capelinha de Melão, Lucas Moreira - Marcha Soldado]", rows(grid));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aToZSavesASongOfAnArtistOfTheLetter() throws Exception {
		Activity az = search(R.string.titleAlphabeticalSearch);
		GridView letters = (GridView) az.findViewById(R.id.gridView1);
		// The letter's position comes from the grid's ArrayAdapter, and the cast to
		// ArrayAdapter<String> is why the method suppresses unchecked warnings.
		shadowOf(letters).performItemClick(((ArrayAdapter<String>) letters.getAdapter()).getPosition("C"));
		GridResultActivity grid = searchTableReady((GridResultActivity) Screens.follow(az));
		// The artists of the letter load after the table is ready, so the test waits for a first
		// row.
		Screens.idleUntil(() -> !rows(grid).equals("[]"));
		assertEquals("[Cantores do Vale, Coral da Serra]", rows(grid));
		clickRow(grid, "Coral da Serra");
		Screens.idleUntil(() -> rows(grid).contains(" - "));
		// Here the row's own button is used instead of the options dialog, and the browser address
		// is compared in full.
		rowButton(grid, "Coral da Serra - Escravos de Jó", R.string.buttonView).performClick();
		assertEquals("http://www.clickgratis.com.br/cifras/coral-da-serra/escravos-de-jo.html",
				shadowOf(grid).getNextStartedActivity().getDataString());
		rowButton(grid, "Coral da Serra - Escravos de Jó", R.string.save).performClick();
		Screens.idleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
		ShareTest.assertSavedAndOpened(grid, "coral-da-serra/escravos-de-jo");
	}

	@Test
	public void voiceSearchSearchesTheSpokenText() throws Exception {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "voz";
		recognizer.activityInfo.name = "voz.Reconhecer";
		// The shadow package manager is told that an activity handles ACTION_RECOGNIZE_SPEECH, so
		// the app can resolve a recognizer and the voice button is expected to be visible. No
		// activity by that name ever runs.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		GridResultActivity grid = searchTableReady(search(R.string.titleGenericSearch));
		View voice = grid.findViewById(R.id.search_voice_btn);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		Intent request = shadowOf(grid).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("soldado")));
		// The recognizer's answer is handed back as RESULT_OK with one spoken phrase in
		// EXTRA_RESULTS, and the screen then searches for that phrase.
		shadowOf(grid).receiveResult(request, Activity.RESULT_OK, spoken);
		Screens.idleUntil(() -> !rows(grid).equals("[]"));
		assertEquals("[Lucas Moreira - Marcha Soldado]", rows(grid));
	}

	@Test
	public void webSearchRunsOnceAndSavesOnlyAWholeSongPage() throws Exception {
		// The activity is built through a controller, not Screens.start, so the test can pause and
		// resume it.
		ActivityController<WebViewResultActivity> controller = Robolectric.buildActivity(WebViewResultActivity.class,
				new Intent().putExtra("query", "ciranda")).setup();
		WebViewResultActivity web = controller.get();
		int shown = ShadowDialog.getShownDialogs().size();
		controller.pause().resume();
		// The count of shown dialogs stays the same across pause and resume, which shows that
		// resuming does not start the web search a second time.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		WebView view = (WebView) web.findViewById(R.id.webViewResult);
		// The JavaScript interface registered as "HTMLOUT" is the activity itself. The test calls
		// its showHTML directly, after onPageStarted has set the current page address.
		WebViewResultActivity htmlOut = (WebViewResultActivity) shadowOf(view).getJavascriptInterface("HTMLOUT");
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://www.clickgratis.com.br/cifras/aurora-campos/ciranda-cirandinha.html", null);
		// This page has a breadcrumb with the artist and the song name followed by a pre block of
		// chords. The test expects the save button to show only for such a page.
		htmlOut.showHTML("<div id=\"breadcrumb\"><a>Início</a><a>Aurora Campos</a><a>Cifras</a><b>Ciranda Cirandinha</b></div>"
				+ "<div class=\"margin\"><pre style=\"font-family:monospace\">C G\nCiranda</pre></div>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.findViewById(R.id.buttonSave).getVisibility());
		web.saveMusic(null);
		// saveMusic starts its work through AsyncTask, so the test waits for the serial executor
		// to run it before it reads the database.
		awaitBackgroundTasks();
		StatusData db = web.getRepertorioCifrasApplication().getStatusData();
		assertTrue(db.getMusicIdByInformations("Aurora Campos", "Ciranda Cirandinha", "ClickGratis") > 0);

		shadowOf(view).getWebViewClient().onPageStarted(view, "http://www.clickgratis.com.br/cifras/lucas-moreira/marcha-soldado.html", null);
		// The second page has a chord block but no breadcrumb. Saving it must end in the error
		// toast and leave the table unchanged.
		htmlOut.showHTML("<div class=\"margin\"><pre style=\"font-family:monospace\">D A7\nMarcha</pre></div>");
		web.saveMusic(null);
		awaitBackgroundTasks();
		// Idling lets the toast that was posted to the main thread show before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.getString(R.string.musicGettingError), ShadowToast.getTextOfLatestToast());
		// The count of one means only the first page was stored.
		assertEquals(1, db.getAllMusicAllColumn(true).getCount());
	}

	/** Waits until the tasks that the screen started with AsyncTask.execute have run. */
	private static void awaitBackgroundTasks() throws InterruptedException {
		// The serial executor runs its tasks one at a time in the order they were queued. The
		// countDown task therefore runs only after every task queued before it, and the await
		// fails the test after 10 s.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private Activity search(int item) throws Exception {
		NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
		// The drawer's search item is passed straight to main's listener, with no drawer opened.
		// The dialog item whose text is the given string is then clicked, and the activity main
		// started is started in turn.
		main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_search));
		Screens.clickItem(main.getString(item));
		return Screens.follow(main);
	}

	private GridResultActivity searchTableReady(Activity grid) throws Exception {
		// The idleUntil result is not checked here. If the toast never comes, the method returns
		// after about 10 s and the test's later assertions are the ones that fail.
		Screens.idleUntil(() -> grid.getString(R.string.messageEngineUpdateSucess).equals(ShadowToast.getTextOfLatestToast()));
		return (GridResultActivity) grid;
	}

	/** Types the text and taps search: the rows found. */
	private static String searchFor(GridResultActivity grid, String text) throws Exception {
		((EditText) grid.findViewById(R.id.searchText)).setText(text);
		grid.onClickSearch(null);
		// A query that finds nothing leaves the rows at "[]", so this call returns "[]" only after
		// the full wait of about 10 s.
		Screens.idleUntil(() -> !rows(grid).equals("[]"));
		return rows(grid);
	}

	private static String rows(GridResultActivity grid) {
		return titles(grid).toString();
	}

	private static List<String> titles(GridResultActivity grid) {
		ListView list = (ListView) grid.findViewById(R.id.listResult);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// The list's item at a position is a Cursor. Column 1 is read for each row inside the
			// loop, and each value goes into the list as its own string.
			titles.add(((Cursor) list.getItemAtPosition(i)).getString(1));
		}
		return titles;
	}

	private static void clickRow(GridResultActivity grid, String text) {
		ListView list = (ListView) grid.findViewById(R.id.listResult);
		int i = position(grid, text);
		// The row's view is built fresh with no view to reuse and passed along with its position
		// and id. The looper is then idled so that work the click posts, such as a dialog, has run
		// before the method returns.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(GridResultActivity grid, String text) {
		// indexOf returns the first matching row, so when two rows share the same text, the first
		// one is used.
		int i = titles(grid).indexOf(text);
		if (i < 0) {
			throw new AssertionError("no row " + text + " in " + rows(grid));
		}
		return i;
	}

	/** The row's own button with this label. */
	private static View rowButton(GridResultActivity grid, String text, int label) {
		ListView list = (ListView) grid.findViewById(R.id.listResult);
		// The row is built fresh and its second child is taken as the group of buttons. Each child
		// must be a TextView for its label to be compared.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getAdapter().getView(position(grid, text), null, list)).getChildAt(1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (grid.getString(label).equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
				return buttons.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + grid.getString(label));
	}

	private static ListView listIn(View view) {
		// The search is depth first and returns the first ListView it finds. A view that is
		// neither a ListView nor a ViewGroup gives null, and so does a tree with no ListView.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Taps the row, then the item of the options dialog. */
	private static void choose(GridResultActivity grid, String row, int item) {
		clickRow(grid, row);
		Screens.clickItem(grid.getString(item));
	}
}
