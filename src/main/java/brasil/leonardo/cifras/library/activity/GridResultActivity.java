/*
 * Shows song search results in a list fed by a MatrixCursor and gets them from a ResultSource
 * picked by provider; one of three modes comes from the starting intent: free search, search by
 * artist, or artists by initial letter. In the artist modes the list first holds artists, and
 * tapping one loads its songs, which go into musicItens; a null musicItens means the artists are
 * still shown. changeResultList and changeMusicList take fetched lists and redraw the rows, and
 * tapping a row opens a dialog to open, save or view that song. On resume, if fewer search-engine
 * lines are stored than the asset files hold, UpdateSearchEngineTask imports the rest into the
 * local database in batches while a progress dialog is shown.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v7.widget.ListPopupWindow;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.result.ResultListener;
import brasil.leonardo.cifras.library.activity.result.ResultSource;
import brasil.leonardo.cifras.library.adapter.ResultAdapter;
import brasil.leonardo.cifras.library.entity.Providers;
import brasil.leonardo.cifras.library.entity.Result;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class GridResultActivity extends SaveMusicActivity implements ResultListener {

	/**
	 * Key of the intent extra that selects the mode; when it is missing, onCreate falls back to
	 * GENERIC_SEARCH.
	 */
	public static final String SEARCH_TYPE_STRING = "searchType";

	/**
	 * Batch size of the import: rows are written each time the running line id reaches a multiple
	 * of this, and calculateProgressInterval divides the file line count by it.
	 */
	public static final int NUMBER_INSERTS = 1000;
	public static final int GENERIC_SEARCH = 1;
	public static final int ARTIST_SEARCH = 2;
	public static final int ALPHABETICAL_SEARCH = 3;

	/**
	 * COLUMN_URL and COLUMN_ID also serve as database column keys in the import task.
	 */
	static final String COLUMN_URL = "url";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_TEXT = "_text";
	/**
	 * FROM and TO bind the cursor's text column to the row's text view.
	 */
	static final String[] FROM = { COLUMN_TEXT };
	static final int[] TO = { R.id.resultText };

	/**
	 * Cursor columns: _id holds the row's position counted from 1, and _text holds the result
	 * title.
	 */
	protected String[] columnNames = { COLUMN_ID, COLUMN_TEXT };

	protected ListView listResult;
	protected ResultAdapter adapter;
	protected MatrixCursor cursor;
	private int searchType;
	protected LinearLayout idSearchComponent;
	protected AutoCompleteTextView searchText;
	protected String query;
	protected String letter;
	protected Button source;

	protected ResultSource resultSource;
	/**
	 * itens holds the results of a free or artist search; musicItens holds the songs of the chosen
	 * artist and stays null while the list shows artists, which decides what row taps do and what
	 * onResume reloads.
	 */
	protected List<Result> itens;
	protected List<Result> musicItens;

	protected Filter mFilter;

	ListPopupWindow listPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridresult);
		Intent intent = getIntent();
		searchType = intent.getIntExtra(SEARCH_TYPE_STRING, GENERIC_SEARCH);

		idSearchComponent = (LinearLayout) findViewById(R.id.idSearchComponent);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// The provider must be known before the result source is built, and the source must exist
		// before udpateSearchTextList reads its artist list.
		provider = getProvider();
		resultSource = getResultSource(provider);
		initializeItens();
		// An empty cursor is created first because the adapter below needs one to bind to.
		cursor = new MatrixCursor(columnNames);
		startManagingCursor(cursor);

		listResult = (ListView) findViewById(R.id.listResult);
		listResult.setClickable(true);
		listResult.setLongClickable(true);
		listResult.setItemsCanFocus(true);
		listResult.setOnItemClickListener(new GridListener());

		adapter = new ResultAdapter(this, R.layout.row, cursor, FROM, TO);
		listResult.setAdapter(adapter);

		// Alphabetical mode hides the search box and never looks up searchText, so it stays null;
		// later code checks for that.
		if (searchType == ALPHABETICAL_SEARCH) {
			letter = getIntent().getStringExtra("letter");
			idSearchComponent.setVisibility(View.GONE);
			TextView alphabeticSearchLabel = (TextView) findViewById(R.id.alphabeticSearchLabel);
			alphabeticSearchLabel.setVisibility(View.VISIBLE);

		} else {
			searchText = (AutoCompleteTextView) findViewById(R.id.searchText);

			searchText.setOnItemClickListener(new OnAutoTextSelected());
			if (searchType == ARTIST_SEARCH)
				searchText.setHint(getString(R.string.searchArtist));
			else
				searchText.setHint(getString(R.string.searchMusicArtist));
			udpateSearchTextList();

			searchText
					.setOnEditorActionListener(new OnEditorActionListener() {

						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean handled = false;
							// Only the keyboard's search action starts a search; every other
							// action is left to the default handling.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								goSearch();
								handled = true;
							}
							return handled;
						}
					});
			searchText.setPressed(false);
		}

		source = (Button) findViewById(R.id.sourceLabel);

		// The voice button is hidden when no installed activity answers a speech recognition
		// intent.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			ImageButton buttonVoiceStart = (ImageButton) findViewById(R.id.search_voice_btn);
			if (buttonVoiceStart != null)
				buttonVoiceStart.setVisibility(View.GONE);
		}
		this.initializeSimpleToolBar();
	}

	/**
	 * Alphabetical mode takes the provider from the intent extra, while the other modes use
	 * getProviderText.
	 */
	private String getProvider() {
		String provider = null;
		if (searchType == ALPHABETICAL_SEARCH) {
			provider = getIntent().getStringExtra("provider");
		} else {
			provider = getProviderText();
		}
		return provider;
	}

	/**
	 * Sets the autocomplete suggestions only when the source offers a non-empty artist list and
	 * the box exists; otherwise any earlier adapter is left in place.
	 */
	private void udpateSearchTextList() {
		List<String> listArtist = resultSource.getStaticArtistList();
		if (listArtist != null && listArtist.size() != 0 && searchText != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simplelistcustom, listArtist);
			searchText.setAdapter(adapter);
		}
	}

	/**
	 * Resets both lists; a null musicItens puts the artist modes back to showing artists.
	 */
	private void initializeItens() {
		itens = new ArrayList<Result>();
		musicItens = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In free mode the earlier results are shown again; the copy is needed because
		// initializeItens replaces itens, and changeResultList then stores the copy back into
		// itens.
		if (searchType == GridResultActivity.GENERIC_SEARCH && query != null && !itens.isEmpty()) {
			List<Result> newItens = new ArrayList<Result>(itens);
			initializeItens();
			changeResultList(newItens);
		} else if (searchType == GridResultActivity.ALPHABETICAL_SEARCH) {
			// In the artist modes the artists are fetched again only when no songs are loaded;
			// otherwise the loaded songs are redrawn.
			if (musicItens == null)
				resultSource.executeArtistByInitialLetterSearch(letter);
			else
				changeList(musicItens);
		} else if (searchType == GridResultActivity.ARTIST_SEARCH
				&& query != null) {
			if (musicItens == null)
				resultSource.executeArtistSearch(query);
			else
				changeList(musicItens);
		} else if (searchText != null) {
			searchText.setFocusable(true);
			searchText.setSelected(true);
			searchText.setPressed(false);
		}
		updateSourceLabel();
		// The import runs while the stored last id is below the line count of the search files,
		// for example 0 below the full count on first launch.
		if (application.getLastSearchId() < application
				.getNumberLinesFileSearch())
			runUpdateSearchEngineTask();
	}

	private void updateSourceLabel() {
		String sourceText = getString(R.string.providerLabel) + ": "
				+ resultSource.getSourceLabel();
		source.setText(sourceText);

	}

	private ResultSource getResultSource(String provider) {
		return ResultSource.getResultSource(provider, this);
	}

	/**
	 * A null providerName selects the local source and leaves the stored provider preference
	 * unchanged; either way the items, rows and suggestions are reset for the new source.
	 */
	private void changeResultSource(String providerName) {
		if (providerName != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			prefs.edit().putString("provider", Providers.getURL(providerName)).commit();
		}
		provider = providerName;
		resultSource = getResultSource(provider);
		updateSourceLabel();
		initializeItens();
		cleanCursor();
		udpateSearchTextList();
	}

	/**
	 * The network check compares the source button text with the label built for the local source,
	 * so any other source needs a connection; without one only an alert is shown.
	 */
	public void executeSearchTask() {
		cleanCursor();
		initializeItens();

		// Alphabetical mode matches no branch here, so it searches nothing from this method.
		if (!source.getText().toString().trim()
				.equals(getString(R.string.providerLabel) + ": " + getString(R.string.titleLocal))
				&& !isNetworkConnected()) {
			showOkAlertBuilder(
					getString(R.string.networkConnectionTitle),
					getString(R.string.networkConnectionMessage));
		} else if (searchType == GridResultActivity.GENERIC_SEARCH) {
			resultSource.executeSearch(getProviderURL(), query);
		} else if (searchType == GridResultActivity.ARTIST_SEARCH) {
			resultSource.executeArtistSearch(query);
		}
	}

	public void executeArtistMusicSearch(String artist) {
		cleanCursor();
		resultSource.executeArtistMusicSearch(artist);
	}

	/**
	 * Swaps in a new empty cursor so the list is drawn empty until new results arrive.
	 */
	private void cleanCursor() {
		cursor = new MatrixCursor(columnNames);
		startManagingCursor(cursor);
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	/**
	 * An empty or null list only shows a toast and closes the progress dialog, so the earlier
	 * itens and rows stay as they were.
	 */
	public void changeResultList(List<Result> newItens) {
		if (newItens == null || newItens.size() == 0) {
			Toast.makeText(this, getString(R.string.messageSearchEmpty),
					Toast.LENGTH_LONG).show();
			if (progressDialog != null)
				progressDialog.dismiss();
		} else {
			itens = newItens;
			changeList(newItens);
		}
	}

	/**
	 * An empty song list sets musicItens to null with no toast, so the rows keep acting as
	 * artists.
	 */
	public void changeMusicList(List<Result> newItens) {
		if (newItens == null || newItens.size() == 0) {
			musicItens = null;
			if (progressDialog != null)
				progressDialog.dismiss();
		} else {
			musicItens = newItens;
			changeList(newItens);
		}
	}

	/**
	 * Builds a new cursor with one row per result, numbered from 1: three results give ids "1",
	 * "2" and "3", each with its title.
	 */
	private void changeList(List<Result> newItens) {
		cursor = new MatrixCursor(columnNames);
		cursor.moveToFirst();
		int position = 1;
		for (Result result : newItens) {
			String row[] = { String.valueOf(position++), result.getTitle() };
			cursor.addRow(row);
		}
		adapter.changeCursor(cursor);
		startManagingCursor(cursor);
		adapter.notifyDataSetChanged();
		if (progressDialog != null)
			progressDialog.dismiss();
		listResult.setVisibility(ListView.VISIBLE);
		// The keyboard is closed only when the search box exists, which is not the case in
		// alphabetical mode.
		if (searchText != null)
			closeVirtualBoard(searchText);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Stores the query first, because executeSearchTask reads the field rather than taking a
	 * parameter.
	 */
	private void realizeSearch(String query) {
		this.query = query;
		executeSearchTask();
	}

	/**
	 * Click on items
	 */
	public void onClickView(View view) {
		// The tapped view sits two levels below the row layout, whose first child is the title
		// TextView.
		LinearLayout vwParentRow = (LinearLayout) view.getParent()
				.getParent();
		TextView child = (TextView) vwParentRow.getChildAt(0);
		CharSequence texto = child.getText();

		String url = null;
		// Looks up the title in the song list when one is loaded, as the options dialog does.
		List<Result> itensToSearch = itens;
		if (musicItens != null)
			itensToSearch = musicItens;
		if (itensToSearch != null) {
			// The first result with an equal title wins, so of two songs with the same title the
			// first one opens; with no match nothing happens.
			for (Result result : itensToSearch) {
				if (result.getTitle().equals(texto)) {
					url = resultSource.getMusicCompleteUrl(result.getPath().trim());
					break;
				}
			}
		}
		if (url != null) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		}
	}

	public void onClickSave(View view) {
		LinearLayout vwParentRow = (LinearLayout) view.getParent()
				.getParent();
		TextView child = (TextView) vwParentRow.getChildAt(0);
		CharSequence texto = child.getText();
		// In artist and alphabetical modes the row stands for an artist until songs are loaded, so
		// the tap loads its songs rather than saving.
		if (searchType == GENERIC_SEARCH) {
			// The save request passes only the title text, not the Result.
			resultSource.executeSaveMusicFromInternet(texto.toString(), false);
		} else if (searchType == ARTIST_SEARCH || searchType == ALPHABETICAL_SEARCH) {
			if (musicItens == null)
				resultSource.executeArtistMusicSearch(texto.toString());
			else
				resultSource.executeSaveMusicFromInternet(texto.toString(), false);
		}
		// The progress dialog is shown after the request has started and can be cancelled by the
		// user.
		progressDialog = ProgressDialog.show(this, getText(R.string.procressing),
				getString(R.string.musicGetting), true, true);
	}

	public void onClickSearch(View view) {
		goSearch();
	}

	public void goSearch() {
		// Reads the query straight from the view found by id, not from the searchText field.
		EditText editText = (EditText) findViewById(R.id.searchText);
		query = editText.getText().toString();
		executeSearchTask();
	}

	public void saveMusicMessageToast(String message) {
		if (progressDialog != null)
			progressDialog.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void saveMusicMessageAlertBuilder(String text) {
		if (progressDialog != null)
			progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(text);
		builder.setCancelable(true).setPositiveButton(getString(R.string.ok), null);
		builder.show();
	}

	/**
	 * Tapping an autocomplete suggestion runs a search at once with the suggestion's text.
	 */
	class OnAutoTextSelected implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view != null && view instanceof TextView) {
				TextView textView = (TextView) view;
				if (textView != null && textView.getText() != null) {
					String query = textView.getText().toString();
					realizeSearch(query);
				}
			}
		}
	}

	class GridListener implements OnItemClickListener {

		/**
		 * Keeps the tapped title so the dialog callback, which runs later, can find the matching
		 * result.
		 */
		String texto;

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = (ListView) findViewById(R.id.listResult);
			TextView textView = (TextView) ((LinearLayout) view)
					.getChildAt(0);
			texto = textView.getText().toString();
			// In the artist modes, while no songs are loaded, the tapped row is an artist, so its
			// songs are fetched instead of opening the dialog.
			if ((searchType == GridResultActivity.ALPHABETICAL_SEARCH || searchType == GridResultActivity.ARTIST_SEARCH)
					&& musicItens == null) {
				executeArtistMusicSearch(texto);
				return;
			}
			
			List<CharSequence> optionsList = new ArrayList<CharSequence>();
			// A local source offers Open and Cancel; an internet source offers Save, View and
			// Cancel. The choice is later matched by comparing its text with these same strings.
			if (resultSource.isLocalSearch())
				optionsList.add(getString(R.string.open));
			else {
				optionsList.add(getString(R.string.save));
				optionsList.add(getString(R.string.buttonView));
			}
			optionsList.add(getString(R.string.buttonCancel));
			final CharSequence[] items = optionsList
					.toArray(new CharSequence[] {});

			AlertDialog.Builder builder = new AlertDialog.Builder(
					GridResultActivity.this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getString(R.string.optionChoose));
			builder.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {
					CharSequence itemSelected = items[item];
					Result resultSelected = null;

					// Looks in the song list when one is loaded, otherwise in the search results,
					// by exact title.
					List<Result> itensToSearch = itens;
					if (musicItens != null)
						itensToSearch = musicItens;

					if (itensToSearch != null) {
						for (Result result : itensToSearch) {
							if (result.getTitle().equals(texto.toString())) {
								resultSelected = result;
								break;
							}
						}
					}

					if (itemSelected.toString().equals(
							getString(R.string.open))) {
						Intent intent = new Intent(GridResultActivity.this,
								ShowMusicActivity.class);

						// The path of a local result is parsed as a long and passed as the song id
						// to ShowMusicActivity.
						intent.putExtra("idMusic",
								Long.valueOf(resultSelected.getPath().trim()));
						startActivityForResult(intent, 0);
					} else if (itemSelected.toString().equals(
							getString(R.string.save))) {
						// This dialog cannot be cancelled, unlike the one in onClickSave.
						progressDialog = ProgressDialog.show(
								GridResultActivity.this,
								getString(R.string.procressing),
								getString(R.string.musicGetting), true, false);
						resultSource.executeSaveMusicFromInternet(texto, false);
					} else if (itemSelected.toString().equals(
							getString(R.string.buttonView))) {
						if (resultSelected != null) {
							String url = resultSource.getMusicCompleteUrl(resultSelected
									.getPath().trim());
							// Fixed query parameters are added to the page address before it opens
							// in the browser.
							url += "?utm_source=android&utm_medium=link&utm_campaign=cifras-leo";
							if (url != null) {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW);
								browserIntent.setData(Uri.parse(url));
								startActivity(browserIntent);
							}
						}
					} else if (itemSelected.toString().equals(
							getString(R.string.buttonCancel))) {
						// vazio
					}
				}

			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Returns true when every space-separated token of input appears among the words of word:
	 * input "a b" against word "b a c" gives true, while "a d" gives false at "d"; an empty input
	 * gives true.
	 */
	public boolean containsWord(String input, String word) {
		StringTokenizer tokenizer = new StringTokenizer(input, " ");
		List<String> words = Arrays.asList(word.split(" "));

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			if (!words.contains(token))
				return false;
		}
		return true;
	}

	private void runUpdateSearchEngineTask() {
		new UpdateSearchEngineTask().execute();
	}

	/**
	 * Starts the import again when the dialog button it is attached to is pressed.
	 */
	class OnOkSearchEngineListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			runUpdateSearchEngineTask();
		}

	}

	/**
	 * Imports the search files from the app assets into the local database, resuming after the
	 * last stored line id.
	 */
	class UpdateSearchEngineTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// doInBackground runs off the UI thread, so the dialog is built and shown through
			// runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog = new ProgressDialog(
							GridResultActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog
							.setMessage(getText(R.string.messageLoadingSearchEngine));
					progressDialog.setTitle(getText(R.string.procressing));
					progressDialog.setCancelable(false);
					progressDialog.setMax(100);
					progressDialog.show();
				}
			});
			LineNumberReader br = null;
			SQLiteDatabase db = null;
			try {
				AssetManager assetManager = getAssets();
				long lastId = application.getLastSearchId();
				int numberLinesFile = application
						.getNumberLinesFileSearch();
				int progressInterval = calculateProgressInterval(numberLinesFile);
				statusData = getRepertorioCifrasApplication()
						.getStatusData();
				db = statusData.startInsert();

				List<ContentValues> contentValues = new ArrayList<ContentValues>();
				int lineId = 1;
				// Every imported line is tagged with the same provider id.
				int providerId = Providers.CLICKGRATIS_CIFRAS_ID;
				for (String arquivo : application.getArquivos()) {
					br = new LineNumberReader(new InputStreamReader(
							assetManager.open(arquivo), "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						// lines already imported in a previous run are skipped
						if (lineId <= lastId) {
							lineId++;
							continue;
						}
						// Each line is split on a literal pipe, escaped because split takes a
						// regex: the first field, trimmed, is the song name and the second is the
						// url.
						String[] dados = line.split("\\|");
						ContentValues values = new ContentValues();

						values.put("music_name",
							dados[0].trim());
						values.put("provider", providerId);
						values.put(COLUMN_URL, dados[1]);
						// The line number becomes the row id, so the insert-or-ignore call skips
						// rows already stored by an earlier run.
						values.put(COLUMN_ID, lineId++);
						contentValues.add(values);
						// The batch is written when the incremented lineId is a multiple of 1000,
						// and the progress bar then moves forward one step.
						if ((lineId % NUMBER_INSERTS) == 0) {
							statusData.insertOrIgnoreSearchMusic(
								contentValues, db);
							contentValues = new ArrayList<ContentValues>();
							if (progressDialog != null)
								progressDialog
									.incrementProgressBy(progressInterval);
						}
					}
					// Writes what is left of the batch at the end of each file.
					if (contentValues.size() > 0) {
						statusData
							.insertOrIgnoreSearchMusic(contentValues, db);
						contentValues = new ArrayList<ContentValues>();
					}
					br.close();
				}
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
							GridResultActivity.this,
							getString(R.string.messageEngineUpdateError),
							Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				// The stored last id is updated in finally, so it runs whether the reading
				// succeeded or failed.
				application.updateSearchLastId();
				// Dismissed on the UI thread, after the runnable above that built the dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
				// finishInsert ends the insert session started by startInsert.
				if (db != null)
					statusData.finishInsert(db);
				if (br != null)
					try {
						br.close();
					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
									GridResultActivity.this,
									getString(R.string.messageEngineUpdateError),
									Toast.LENGTH_LONG).show();
							}
						});
					}
				// The success toast is shown only once every line of the search files is stored, so
				// not after the error toast when reading fails.
				if (application.getLastSearchId() >= application.getNumberLinesFileSearch())
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
								GridResultActivity.this,
								getString(R.string.messageEngineUpdateSucess),
								Toast.LENGTH_LONG).show();
						}
					});
			}
			return null;
		}

		/**
		 * Gives the percentage step per written batch: 25,000 lines make division 25, so each
		 * batch adds 4; with 1000 lines or fewer division stays 1 and the step is 100.
		 */
		public int calculateProgressInterval(int numberLinesFile) {
			int division = 1;
			if (numberLinesFile > NUMBER_INSERTS)
				division = numberLinesFile / NUMBER_INSERTS;
			return 100 / division;
		}
	}

	public void onVoiceRecogtionStart(View view) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		// The spoken prompt matches the hint shown in the search box for the current mode.
		if (searchType == ARTIST_SEARCH)
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getString(R.string.searchArtist));
		else
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getString(R.string.searchMusicArtist));

		startActivityForResult(intent, REQUEST_CODE_VOICE_RECOGNITION_START);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_VOICE_RECOGNITION_START) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null && matches.size() > 0) {
					// A single recognized phrase is searched at once; several are offered in a
					// dialog to choose from.
					if (matches.size() == 1) {
						searchText.setText(matches.get(0));
						realizeSearch(matches.get(0));
					} else {
						openDialogOnVoiceReturn(matches);
					}
				}
			} else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
				Toast.makeText(this, getString(R.string.noResultsTryAgain),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.errorLater),
						Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void openDialogOnVoiceReturn(final List<String> results) {
		final CharSequence[] words = results.toArray(new CharSequence[results
				.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GridResultActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.whatYouSay);

		builder.setItems(words, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The chosen phrase fills the box and runs a search, like typing it would.
				CharSequence word = words[position];
				searchText.setText(word);
				realizeSearch((String) word);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.buttonCancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Offers two sources, the internet provider and local; choosing local passes null to
	 * changeResultSource.
	 */
	public void openDialogChangeResultSource(View view) {
		List<CharSequence> listOptions = new ArrayList<CharSequence>();

		listOptions.add(getString(R.string.clickgratiscifrasName));
		listOptions.add(getString(R.string.titleLocal));

		final CharSequence[] items = listOptions.toArray(new CharSequence[] {});

		listPopupWindow = new ListPopupWindow(this);
		listPopupWindow.setAdapter(new ArrayAdapter<CharSequence>(
				GridResultActivity.this, R.layout.popup_list_item, items));
		// Width and height are fixed values in pixels.
		listPopupWindow.setWidth(500);
		listPopupWindow.setHeight(400);
		listPopupWindow.setAnchorView(view);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CharSequence itemSelected = items[position];
				if (itemSelected.toString().equals(
						getString(R.string.clickgratiscifrasName))) {
					changeResultSource("ClickGratis");
					listPopupWindow.dismiss();
				} else if (itemSelected.toString().equals(
						getString(R.string.titleLocal))) {
					changeResultSource(null);
					listPopupWindow.dismiss();
				}
			}
		});

		listPopupWindow.show();
	}

	/**
	 * The body is empty, so nothing more happens here after a song is saved.
	 */
	@Override
	public void afterMusicSavedWhitSucess() {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.source_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean result = true;
		// The context menu switches the source the same way the popup in
		// openDialogChangeResultSource does; other items go to the superclass.
		if (item.getItemId() == R.id.itemLocalMenuItem) {
			changeResultSource(null);
		} else if (item.getItemId() == R.id.itemClickGratisCifrasMenuItem) {
			changeResultSource("ClickGratis");
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
}
