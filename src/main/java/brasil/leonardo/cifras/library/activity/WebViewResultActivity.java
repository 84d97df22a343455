/*
 * Searches one chord provider's site through Google inside a WebView and saves the song the user
 * opens. executeSearch loads a site-restricted Google query, and SearchWebViewClient lets only
 * Google and provider pages load. In the simplified mode a provider link is blocked and SearchTask
 * parses it with Jsoup, showing only artist, title and chords. Otherwise the page loads:
 * beforeUrlStart marks whether it is a provider page, and afterUrlFinished injects JavaScript that
 * returns the markup to showHTML, which decides whether the save button appears. saveMusic parses
 * that stored markup in a background task and stores the song.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.entity.Providers;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Deprecated
public class WebViewResultActivity extends SaveMusicActivity {

	private static final long PAGE_WAIT_TIME = 3000;
	Element searchElement;
	String query;
	/**
	 * afterUrlFinished posts through this main-thread handler, so the injected JavaScript is
	 * loaded from the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	Element artistNameElement;
	Element musicNameElement;
	WebView webViewResult;
	String providerURL;
	/**
	 * Markup of the last finished page, set by showHTML; it stays null until the first page has
	 * reported back.
	 */
	String html=null;
	SearchWebViewClient searchViewClient = new SearchWebViewClient();
	Button buttonSave;
	/**
	 * Recomputed by beforeUrlStart at every page start; updateSaveButton reads it once the page
	 * markup arrives.
	 */
	private boolean isURLPartner;
	TextView noChordTextView;
	TextView stillLoadingTextView;
	AutoCompleteTextView searchText;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewresult);

		query = getIntent().getStringExtra("query");

		searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(new OnSearchClickListener());
		searchText.setOnItemClickListener(new OnAutoTextSelected());

		noChordTextView = (TextView) findViewById(R.id.noChordTextView);
		stillLoadingTextView = (TextView) findViewById(R.id.stillLoadingTextView);

		/** BEGIN WebView Settings **/
		webViewResult = (WebView) findViewById(R.id.webViewResult);
		// JavaScript is needed both by the provider pages and by the javascript: URL that
		// copyHtmlFromUrl loads.
		webViewResult.getSettings().setJavaScriptEnabled(true);
		webViewResult.getSettings().setSupportZoom(true);
		webViewResult.getSettings().setBuiltInZoomControls(true);
		webViewResult.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webViewResult.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webViewResult.getSettings().setBlockNetworkImage(true);
		// Page scripts reach this activity as window.HTMLOUT; only methods annotated with
		// @JavascriptInterface, here showHTML, are callable from them.
		webViewResult.addJavascriptInterface(this, "HTMLOUT");
		/** END WebView Settings **/

		if (query != null) {
			searchText.setText(query);
		}

		providerURL = getProviderURL();
		// parseMusic compares providerURL with three exact domain strings, so any other value
		// leaves every element null and only the error toast appears.
		provider = Providers.getProviderText(providerURL);

		buttonSave = (Button) findViewById(R.id.buttonSave);
		isURLPartner = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The query given by the intent is searched once; coming back to the foreground keeps the
		// page on screen, and later searches read the search box.
		if (query != null) {
			executeSearch();
			query = null;
		}
	}

	public void onClickSearch(View view) {
		goSearch();
	}

	public void goSearch() {
		query = searchText.getText().toString();
		executeSearch();
	}

	private void executeSearch() {
		StringBuilder url = new StringBuilder();

		// A null or empty query does nothing: no page load and no progress dialog.
		if (query != null && !query.equals("")) {
			// The client is set before the load, so the Google result page is already filtered by
			// shouldOverrideUrlLoading.
			webViewResult.setWebViewClient(searchViewClient);
			webViewResult.setVisibility(View.VISIBLE);

			// Fecha o teclado virtual
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

			// The query is URL-encoded, so spaces and characters such as '&', '#' and '+' stay
			// part of it.
			url.append("http://www.google.com/search?q=site:" + providerURL
					+ "+");
			url.append(Uri.encode(query));

			loadUrl(url.toString());

			// The dialog is cancelable; showHTML, the task callbacks or the parse error toast
			// dismiss it.
			progressDialog = ProgressDialog.show(this,
					getString(R.string.procressing),
					getString(R.string.pageProcressing), true, true);
		}
	}

	private void refresh() {
		webViewResult.reload();
	}

	private void stopWeb() {
		webViewResult.stopLoading();
	}

	private boolean isInViewingMode() {
		return (webViewResult.getVisibility() == View.VISIBLE);
	}

	private void loadUrl(String url) {
		webViewResult.loadUrl(url);
	}

	private void loadData(String url) {
		// The inherited url field is what parseInputStreamMusic passes to Jsoup and what the save
		// stores.
		this.url = url;
		SearchTask searchTask = new SearchTask();
		searchTask.execute();
	}

	private void showSaveButton() {
		if (buttonSave.getVisibility() != View.VISIBLE) {
			buttonSave.setVisibility(View.VISIBLE);
		}
	}

	private void hideSaveButton() {
		if (buttonSave.getVisibility() != View.GONE) {
			buttonSave.setVisibility(View.GONE);
		}
	}

	private void showNoChordPageText() {
		noChordTextView.setVisibility(View.VISIBLE);
	}

	private void hideNoChordPageText() {
		noChordTextView.setVisibility(View.INVISIBLE);
	}

	private void showStillLoadingText() {
		stillLoadingTextView.setVisibility(View.VISIBLE);
	}

	private void hideStillLoadingText() {
		stillLoadingTextView.setVisibility(View.GONE);
	}

	private void parseInputStreamMusic(InputStream inputStream, String charset)
			throws IOException {
		// url is given to Jsoup as the base URI for relative links in the parsed page.
		Document doc = Jsoup.parse(inputStream, charset, url);

		parseMusic(doc);
	}

	private void parseStringMusic(String string, String charset) {
		Document doc = Jsoup.parse(string, charset);

		parseMusic(doc);
	}

	private void parseMusic(Document doc) {
		musicNameElement = artistNameElement = searchElement = null;
		if (providerURL.equals("cifraclub.com.br")) {
			musicNameElement = doc.getElementById("ai_musica");
			artistNameElement = doc.getElementById("ai_artista");

			searchElement = doc.getElementById("ct_cifra");

		} else if (providerURL.equals("cifras.com.br")) {
			musicNameElement = doc.getElementById("songtitle");
			artistNameElement = doc.getElementById("artistname");

			searchElement = doc.getElementById("core");

		} else if (providerURL.equals("clickgratis.com.br/cifras")) {
			// getAllElements lists the breadcrumb itself and then its descendants in document
			// order, so with 5 entries the artist is index 2 and the music index 4.
			Element headerElement = doc.getElementById("breadcrumb");
			if (headerElement != null) {
				Elements elements = headerElement.getAllElements();
				if (elements != null && elements.size() > 2) {
					artistNameElement = elements.get(elements.size() - 3);
					musicNameElement = elements.get(elements.size() - 1);
				}
			}

			Elements elementsDiv = doc.getElementsByClass("margin");
			// The margin div only has to exist; the chord element is the first pre tag of the
			// whole document, not one inside that div.
			if (elementsDiv != null && elementsDiv.size() > 0
					&& elementsDiv.get(0).getAllElements() != null) {
				Elements allPreTags = doc.getElementsByTag("pre");
				if (allPreTags != null && allPreTags.size() > 0) {
					searchElement = allPreTags.get(0);
				}
			}
		}

		// Missing elements show an error toast; the element fields were cleared above, so none is
		// left from an earlier page, and callers stop on a null one.
		if (musicNameElement == null || artistNameElement == null
				|| searchElement == null) {
			// parseMusic runs inside the background tasks, so the dialog and toast are moved to
			// the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.dismiss();
					Toast.makeText(WebViewResultActivity.this,
							getString(R.string.musicGettingError),
							Toast.LENGTH_LONG).show();
				}
			});
		}

		if (musicNameElement != null) {
			musicName = musicNameElement.text().trim();
		}
		if (artistNameElement != null) {
			artistName = artistNameElement.text().trim();
		}
		if (searchElement != null) {
			music = searchElement.text();
		}
	}

	/**
	 * Fetches and parses the provider page off the UI thread, then shows a reduced page of artist,
	 * title and chords in the WebView.
	 */
	class SearchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String charset = null;
			if (url != null) {
				try {
					StringBuilder allMusic = new StringBuilder();

					try {
						// The stream passed here is always null, so parsing relies on Jsoup's
						// handling of a null stream.
						parseInputStreamMusic(null, charset);
						// parseMusic has already shown the error when an element is missing.
						if (artistNameElement == null || musicNameElement == null
								|| searchElement == null)
							return null;

						// Each element is appended as its outer HTML, so the reduced page keeps
						// the provider's markup for those three parts.
						allMusic.append("<html>");
						allMusic.append("<body>");
						allMusic.append(artistNameElement.toString());
						allMusic.append("<br></br>"
								+ musicNameElement.toString());
						allMusic.append(searchElement.toString());
						allMusic.append("</body>");
						allMusic.append("</html>");

						// The WebView is loaded on the UI thread that owns it.
						runOnUiThread(new Runnable() {
							public void run() {
								webViewResult.loadData(allMusic.toString(), "text/html",
										charset);
								progressDialog.dismiss();
								showSaveButton();
							}
						});

					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast
										.makeText(
												WebViewResultActivity.this,
												getString(R.string.musicGettingFatalError),
												Toast.LENGTH_LONG).show();
							}
						});

					}
				} catch (Throwable e) {
					throw e;
				}
			}
			return null;
		}
	};

	public void saveMusic(View view) {

		// The button stays hidden after a save until a later chord page shows it again through
		// updateSaveButton.
		hideSaveButton();

		progressDialog = ProgressDialog.show(this, getText(R.string.procressing), getString(R.string.musicGetting),
				true, true);
		// Parsing and saving run on a background thread; only dialogs go back to the UI thread.
		new SaveMusicFromInternetSearchTask()
				.execute(new String[0]);
	}

	private void copyHtmlFromUrl() {
		// Relies on the JavaScript interface registered as HTMLOUT in onCreate, whose showHTML
		// receives the page markup; it needs JavaScript enabled, set there too.
		webViewResult.loadUrl("javascript:window.HTMLOUT.showHTML(" + "'<head>"
				+ "'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}

	public void beforeUrlStart(String url) {

		if (url.contains("http://www." + providerURL)) {

			isURLPartner = true;
			this.url = url;

		} else {
			isURLPartner = false;
		}

		if (isURLPartner) {
			showStillLoadingText();
		}
	}

	class SaveMusicFromInternetSearchTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// In the simplified mode SearchTask has already parsed the page, so the element fields
			// from that parse are reused.
			if(!isSimplifiedMusicVersion()){
				parseStringMusic(html, Providers
						.getCharset(providerURL));
			}
			if (musicNameElement == null || artistNameElement == null
					|| searchElement == null)
				return null;
			// artistName and musicName are set here, as the page had all three elements. A false
			// result is shown as a duplicate song.
			boolean retorno = saveMusic(artistName.trim(), musicName.trim(),
					url, provider, music, false);
			if (!retorno) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null)
							progressDialog.dismiss();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								WebViewResultActivity.this);
						builder.setMessage(getString(R.string.duplicatedMusic));
						builder.setCancelable(true).setPositiveButton(
								getString(R.string.ok), null);
						builder.show();
					}
				});
			}
			return null;
		}

	}

	@JavascriptInterface
	public void showHTML(String html) {
		// WebView calls this on its own JavaScript thread, not the UI thread, which is why the
		// dialog and button updates are posted.
		this.html = html;
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				updateSaveButton();

			}
		});
	}

	private void updateSaveButton() {
		// A provider page shows either the save button or the no-chord text; any other page hides
		// all three indicators.
		if (isURLPartner) {

			hideStillLoadingText();

			if (isChordPage()) {
				showSaveButton();
			} else {
				showNoChordPageText();
			}
		} else {
			hideSaveButton();
			hideNoChordPageText();
			hideStillLoadingText();
		}
	}

	private boolean isChordPage() {
		String chordIndicator = Providers.getStringChordIndicator(providerURL);

		// A plain substring test on the page markup for the provider's chord marker.
		return html.contains(chordIndicator);
	}

	public void afterUrlFinished(String url) {
		// Posting defers the javascript: load until after the current WebViewClient callback has
		// returned.
		handler.post(new Runnable() {
			public void run() {
				copyHtmlFromUrl();
			}
		});
	}

	/**
	 * Returns true only when it moved back in WebView history; otherwise it finishes the activity
	 * and returns false.
	 */
	private boolean onClickBackButton() {
		boolean canGoBack = webViewResult.canGoBack();
		if (canGoBack) {
			webViewResult.goBack();
		} else {
			this.finish();
		}
		return canGoBack;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-down repeats and the case with no history fall through to the default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& onClickBackButton()) {
			hideNoChordPageText();
			hideSaveButton();
			hideStillLoadingText();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class OnSearchClickListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the keyboard's search action starts a search; any other action returns false
			// and keeps its default behavior.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				onClickSearch(v);
				handled = true;
			}
			return handled;
		}
	}

	class OnAutoTextSelected implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			TextView textView = (TextView) view;

			// goSearch reads the search box again and replaces this value with the box text.
			query = textView.getText().toString();

			onClickSearch(view);
		}

	}

	private class SearchWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true blocks the load. Google and provider pages load, except that in the
			// simplified mode a provider page is blocked and fetched by SearchTask instead; every
			// other address is blocked.
			boolean stopLoading = true;
			if (url.contains("www.google.com")
					|| url.contains(providerURL)) {

				if (url.contains(providerURL)) {

					// This dialog is shown for every provider link, including simplified-mode
					// links that are then loaded by SearchTask.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog = ProgressDialog
									.show(
											WebViewResultActivity.this,
											getText(R.string.procressing),
											getString(R.string.musicGetting),
											true, true);
						}
					});

					if(isSimplifiedMusicVersion()){
						loadData(url);
						stopLoading = true;
					}else{
						stopLoading = false;
					}
				} else {
					stopLoading = false;
				}
			} else {
				stopLoading = true;
			}

			return stopLoading;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			afterUrlFinished(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			beforeUrlStart(url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("teste");
		}

	}

	protected void search() {
		this.finish();
	}

}
