/*
 * Searches the Vagalume site for chord versions of songs and saves a chosen one, doing each
 * network step in an AsyncTask off the UI thread. A search either queries the site's JSON search
 * API or scrapes an artist's song list page. Both keep only titles containing "(cifrada)", fill
 * the inherited results list and hand it to the activity's ResultListener on the UI thread. Saving
 * looks up the chosen title in that same results list to find its page path, so a search must have
 * run first.
 */
package brasil.leonardo.cifras.library.activity.result;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;
import brasil.leonardo.cifras.library.entity.Result;
import brasil.leonardo.cifras.library.entity.vagalume.VagalumeResultEntity;
import brasil.leonardo.cifras.library.util.ResultComparator;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VagalumeResultSource extends ResultSource {

	/**
	 * Holds the latest query task from executeSearch; each call creates a new instance, since an
	 * AsyncTask can run only once.
	 */
	protected SearchTask searchTask;
	/**
	 * Written by SaveMusicFromInternetSearchTask from the current provider URL just before it
	 * reads a song page, and used as that page's charset.
	 */
	String charset = "";

	private String[] letras = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q",
								"r", "s", "t", "u", "v", "w", "x", "y", "z", "0-9" };
	
	/**
	 * Android array resource IDs of artist lists, returned by getResources: the 0-9 list first,
	 * then a through z, 27 entries in all.
	 */
	private int[] resources = { R.array.artistArrayVagalume09, 
								R.array.artistArrayVagalumea,
							    R.array.artistArrayVagalumeb, 
							    R.array.artistArrayVagalumec, 
							    R.array.artistArrayVagalumed,
							    R.array.artistArrayVagalumee, 
							    R.array.artistArrayVagalumef, 
							    R.array.artistArrayVagalumeg,
								R.array.artistArrayVagalumeh, 
								R.array.artistArrayVagalumei, 
								R.array.artistArrayVagalumej,
								R.array.artistArrayVagalumek, 
								R.array.artistArrayVagalumel, 
								R.array.artistArrayVagalumem,
								R.array.artistArrayVagalumen, 
								R.array.artistArrayVagalumeo, 
								R.array.artistArrayVagalumep,
								R.array.artistArrayVagalumeq, 
								R.array.artistArrayVagalumer, 
								R.array.artistArrayVagalumes,
								R.array.artistArrayVagalumet, 
								R.array.artistArrayVagalumeu, 
								R.array.artistArrayVagalumev,
								R.array.artistArrayVagalumew,
								R.array.artistArrayVagalumex, 
								R.array.artistArrayVagalumey, 
								R.array.artistArrayVagalumez 
								};

	public VagalumeResultSource(BaseActivity activity) {
		super(activity);
	}



	@Override
	public int[] getResources() {
		return resources;
	}

	@Override
	public void executeSearch(String providerUrl, String query) {
		initializeArtistList();
		this.searchTask = new SearchTask();
		// SearchTask reads only params[1], the query text.
		searchTask.execute(providerUrl, query, null);
	}

	@Override
	public void executeSaveMusicFromInternet(String text, boolean externalSearch) {
		initializeArtistList();
		new SaveMusicFromInternetSearchTask().execute(text);
	}

	@Override
	public void executeArtistMusicSearch(String artist) {
		initializeArtistList();
		// The activity also serves as the Context for the task's progress dialog, which the task's
		// constructor creates and shows.
		new SearchMusicsFromArtistTask(activity).execute(artist);
	}

	@Override
	public String getMusicCompleteUrl(String music) {
		return "http://www." + Providers.getURL(getActivity().getProviderText()) + music;
	}

	@Override
	public String getSourceLabel() {
		// Returns an HTML anchor labelled Vagalume whose target is built from
		// Providers.getShortURL.
		return "<a href=\"http://" + Providers.getShortURL("goo.gl/bBB9v") + "\">Vagalume</a>";
	}

	class SearchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// results is replaced with a new list rather than cleared, so a list handed to the UI
			// earlier is not changed by this run.
			statusData = getActivity().getRepertorioCifrasApplication().getStatusData();
			results = new ArrayList<Result>();
			
			String vagalumeURL = "http://www.vagalume.com.br/api/search.excerpt.php?q=";
			// Example: a query of "Garota" becomes "Garota cifrada", which URL encoding turns into
			// q=Garota+cifrada.
			String search = params[1] + " cifrada";
			String charset = "UTF-8";
			
			try 
			{
				URL url = new URL(vagalumeURL + URLEncoder.encode(search, charset));
				Reader reader = new InputStreamReader(url.openStream(), charset);
				// The response body is parsed as a JSON array of entries, each with a music part
				// and an artist part.
				VagalumeResultEntity[] re = new Gson().fromJson(reader, VagalumeResultEntity[].class);				
				reader.close();
				
				for (VagalumeResultEntity vagalumeResultEntity : re) 
				{
					// Html.fromHtml turns HTML entities into plain characters before the
					// case-insensitive check, so "Song (Cifrada)" is kept as "Artist - Song
					// (Cifrada)" and "Song" is dropped.
					String musicName = Html.fromHtml(vagalumeResultEntity.getMusic().getName()).toString();
					if(musicName.trim().toLowerCase().contains("(cifrada)")) {
						String nomeMusica = (vagalumeResultEntity.getArtist().getName() + " - " + musicName);
						String urlMusica = vagalumeResultEntity.getMusic().getUrl();
						Result result = new Result(urlMusica, nomeMusica);
						results.add(result);
					}				
				}
				
				ResultComparator rc = new ResultComparator();
				Collections.sort(results, rc);
				
				// The list is built in doInBackground, but the listener is called through
				// runOnUiThread, so it runs on the main thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ResultListener) getActivity()).changeResultList(results);		
					}
				});
				
			}  
			catch(JsonSyntaxException jsonSyntaxException) 
			{
				// Malformed JSON ends the task without calling the listener. Other failures only
				// print a stack trace. In both cases the displayed list stays as it was.
				return null;
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return null;			
			
		}

	}

	/**
	 * Faz a pesquisa de buscar as músicas cifradas de um artista
	 */
	class SearchMusicsFromArtistTask extends AsyncTask<String, Void, String> {

		private Context context = null;
		private final ProgressDialog progressDialog;
		/**
		 * Set by the dialog's cancel button on the UI thread. It is checked before the download
		 * and again before publishing, but does not stop a request already in progress.
		 */
		private boolean canceled;

		public SearchMusicsFromArtistTask(Context context) {
			super();
			this.context = context;

			// The dialog is shown as soon as the task is constructed. onPostExecute dismisses it
			// after doInBackground returns, whatever the outcome.
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage(context.getText(R.string.messageLoadingMusics));
			this.progressDialog.setTitle(context.getText(R.string.procressing));
			this.progressDialog.setCancelable(true);
			this.progressDialog.setButton(context.getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					canceled = true;
				}
			});
			this.progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			if (!canceled) {
				// params[0] is the artist name as the user sees it; getListaArtistas maps it to
				// the path segment used in the page URL.
				String artistUrl = "http://www.vagalume.com.br/" + getListaArtistas().get(params[0]) + "/";
				List<String> musicas = new ArrayList<String>();
				try {
					Document document = Jsoup.parse(new URL(artistUrl).openStream(), Providers.getCharset(Providers.VAGALUME_CIFRAS_URL), artistUrl);
					// Only the first element with id artist-songlist is read. Without one, nothing
					// is published and only the dialog is dismissed.
					if ((document.getElementsByAttributeValue("id", "artist-songlist") != null) && (document.getElementsByAttributeValue("id", "artist-songlist").size() > 0)) {
						Elements tabelaArtistas = document.getElementsByAttributeValue("id", "artist-songlist").get(0).getElementsByTag("a");
						for (Element elementoLinha : tabelaArtistas) {
							if (elementoLinha.text().toLowerCase().contains("(cifrada)")) {
								// Title and link are joined with " || ", so contains can drop
								// duplicate pairs and sorting orders them by title, which comes
								// first.
								String novaMusica = elementoLinha.text() + " || " + elementoLinha.attr("href");
								if (!musicas.contains(novaMusica)) {
									musicas.add(novaMusica);
								}
							}
						}
						if (musicas.size() > 0) {
							Collections.sort(musicas);
							// results is replaced only when at least one chord link was found, so
							// an artist with none keeps the previous list.
							results = new ArrayList<Result>();
							for (String musica : musicas) {
								// Example: "Song (Cifrada) || /artist/song.html" splits into two
								// parts, giving the title "Artist - Song (Cifrada)" with the typed
								// artist name and that path. A title that itself contains " || "
								// splits into more parts and is skipped.
								String[] informacoesMusica = musica.split(" \\|\\| ");
								if (informacoesMusica.length == 2) {
									String nomeMusica = params[0].trim() + " - " + informacoesMusica[0].trim();
									Result result = new Result(informacoesMusica[1].trim(), nomeMusica);
									results.add(result);
								}
							}
							if (!canceled) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((ResultListener) getActivity()).changeMusicList(results);
									}
								});
							}
						}
					}
				} 
				catch (StringIndexOutOfBoundsException | IOException e) {
					// IO and string-index failures are shown as a toast; onPostExecute still
					// dismisses the dialog.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingFatalError));
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			this.progressDialog.dismiss();
		}

	}
	
	/**
	 * Faz a pesquisa de ler o conteudo da música e salvar.
	 */
	class SaveMusicFromInternetSearchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) 
		{
			String url = null;
			
			// params[0] must exactly equal a title built by a search, such as "Artist - Song
			// (Cifrada)". The first match wins; if none matches, the task ends with no message.
			if (results != null) 
			{
				for (Result result : results) {
					if (result.getTitle().equals(params[0])) {
						// The site comes from the activity's current provider, and the stored path
						// is appended to it.
						url = "http://www." + Providers.getURL(getActivity().getProviderText()) + result.getPath().trim();
						break;
					}
				}
			}

			charset = Providers.getCharset(getActivity().getProviderURL());
			
			if (url != null) 
			{
				try	{
					Document document = Jsoup.parse(new URL(url).openStream(), charset, url);
					String conteudo = "";
					String provider = getActivity().getProviderURL();
					
					// Artist, song name and chord text come from the first element with itemprop
					// byArtist, the first with itemprop name and the first with class cifratxt.
					// Jsoup's text() gives their whitespace-normalized text.
					Element artistName = document.getElementsByAttributeValue("itemprop", "byArtist").get(0);
					Element musicName = document.getElementsByAttributeValue("itemprop", "name").get(0);
					Element search = document.getElementsByClass("cifratxt").get(0);
					if (search != null) 
					{
						conteudo = search.text();
					}
					if ((musicName != null) && (artistName != null) && (search != null)) 
					{						
						boolean openMusicAfterSearch = true;
						// When getSearchBehavior returns 11, the song is saved without being
						// opened, and a success toast is shown instead when it was saved.
						if (getActivity().getSearchBehavior() == BaseActivity.SEARCH_BEHAVIOR_KEEP_SEARCHING) {
							openMusicAfterSearch = false;
						}
						// saveMusic is called on the background thread. openMusicAfterSearch tells
						// it whether to open the saved song, and its boolean result decides which
						// message follows.
						boolean retorno = ((ResultListener) getActivity()).saveMusic(artistName.text()
																									.trim(), 
																					 musicName.text()
																					 			.trim(), 
																					 url, 
																					 provider, 
																					 conteudo,
																					 openMusicAfterSearch);
						// A success toast appears only in keep-searching mode, and only after a
						// successful save.
						if(!openMusicAfterSearch && retorno) 
						{
							getActivity().runOnUiThread(new Runnable() 
							{
								@Override
								public void run() {
									((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.messageNewChordSucess));
								}
							});
						}
						// A false return is reported as a duplicate.
						if (!retorno) 
						{
							getActivity().runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									((ResultListener) getActivity()).saveMusicMessageAlertBuilder(getActivity().getString(R.string.duplicatedMusic));
								}
							});
						}
					}
					else 
					{
						// Reached when any required element is null, and shown as the non-fatal
						// retrieval error.
						getActivity().runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingError));
							}
						});
					}
				}
				catch (StringIndexOutOfBoundsException | IOException e) 
				{
					// Connection and string-index failures show the fatal-error toast instead.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingFatalError));
						}
					});
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Faz a pesquisa de buscar as músicas cifradas de um artista
	 */
	class ListMusicTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) 
		{						
			
			statusData = getActivity().getRepertorioCifrasApplication().getStatusData();
			results = new ArrayList<Result>();
			
			// Reads the artist's index.js file as the same entity array the search API returns,
			// then filters, sorts and publishes exactly as SearchTask does.
			String vagalumeURL = "http://www.vagalume.com.br/" + params[0] + "/index.js";
			String charset = "UTF-8";
			
			try 
			{
				URL url = new URL(vagalumeURL);
				Reader reader = new InputStreamReader(url.openStream(), charset);
				VagalumeResultEntity[] re = new Gson().fromJson(reader, VagalumeResultEntity[].class);				
				reader.close();
				
				for (VagalumeResultEntity vagalumeResultEntity : re) 
				{
					String musicName = Html.fromHtml(vagalumeResultEntity.getMusic().getName()).toString();
					if(musicName.trim().toLowerCase().contains("(cifrada)")) {
						String nomeMusica = (vagalumeResultEntity.getArtist().getName() + " - " + musicName);
						String urlMusica = vagalumeResultEntity.getMusic().getUrl();
						Result result = new Result(urlMusica, nomeMusica);
						results.add(result);
					}				
				}
				
				ResultComparator rc = new ResultComparator();
				Collections.sort(results, rc);
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ResultListener) getActivity()).changeResultList(results);		
					}
				});
				
			}  
			catch (MalformedURLException e) 
			{
				// Failures here only print a stack trace; the listener is not called, so the
				// displayed list is unchanged.
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return null;
		}
	}
}
