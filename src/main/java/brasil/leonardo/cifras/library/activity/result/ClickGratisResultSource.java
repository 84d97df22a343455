/*
 * Serves the ClickGratis provider: it searches stored songs by name, lists an artist's songs
 * scraped from the site, and downloads and saves one song page. Each public entry point calls
 * initializeArtistList first, because the artist search looks up the artist's site path in that
 * map. The two list tasks fill the shared results list. The save task later maps a chosen title
 * back to its path through that same list, so a title-based save only finds a URL after one of
 * those lists has been filled. Work runs on background threads, and every ResultListener callback
 * is posted to the UI thread.
 */
package brasil.leonardo.cifras.library.activity.result;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;
import brasil.leonardo.cifras.library.entity.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClickGratisResultSource extends ResultSource {
	protected SearchTask searchTask;
	/**
	 * Holds "text || path" entries for the last artist fetched; it is rebuilt on each artist
	 * search.
	 */
	List<String> musicas;
	String charset = "";

	public ClickGratisResultSource(BaseActivity activity) {
		super(activity);
	}

	/**
	 * One string-array resource per letter from a to z, in alphabetical order.
	 */
	private int[] resources = {
			R.array.artistArrayClickGratisa,
			R.array.artistArrayClickGratisb,
			R.array.artistArrayClickGratisc,
			R.array.artistArrayClickGratisd,
			R.array.artistArrayClickGratise,
			R.array.artistArrayClickGratisf,
			R.array.artistArrayClickGratisg,
			R.array.artistArrayClickGratish,
			R.array.artistArrayClickGratisi,
			R.array.artistArrayClickGratisj,
			R.array.artistArrayClickGratisk,
			R.array.artistArrayClickGratisl,
			R.array.artistArrayClickGratism,
			R.array.artistArrayClickGratisn,
			R.array.artistArrayClickGratiso,
			R.array.artistArrayClickGratisp,
			R.array.artistArrayClickGratisq,
			R.array.artistArrayClickGratisr,
			R.array.artistArrayClickGratiss,
			R.array.artistArrayClickGratist,
			R.array.artistArrayClickGratisu,
			R.array.artistArrayClickGratisv,
			R.array.artistArrayClickGratisw,
			R.array.artistArrayClickGratisx,
			R.array.artistArrayClickGratisy,
			R.array.artistArrayClickGratisz
	};

	public int[] getResources() {
		return resources;
	}

	public List<String> getStaticArtistList() {
		initializeArtistList();
		// The keys of the artist map are copied into a new list, so callers can change the list
		// without touching the map.
		List<String> listArtistas = new ArrayList<>(this.listaArtistas.keySet());
		return listArtistas;
	}

	public void executeSearch(String providerUrl, String query) {
		initializeArtistList();
		searchTask = new SearchTask(getActivity());
		// The third parameter is the page; null skips page parsing in doInBackground.
		searchTask.execute(providerUrl, query, null);
	}


	public void executeSaveMusicFromInternet(String text, boolean externalSearch) {
		initializeArtistList();
		// Passing a second parameter makes the save task treat text as a URL and open the song; a
		// single parameter is a title that is looked up in results.
		if(externalSearch)
			new SaveMusicFromInternetSearchTask().execute(text, "open");
		else
			new SaveMusicFromInternetSearchTask().execute(text);
	}

	public void executeArtistMusicSearch(String artist) {
		initializeArtistList();
		new SearchMusicsFromArtistTask(activity).execute(artist);
	}


	public String getMusicCompleteUrl(String music) {
		return "http://www.clickgratis.com.br/cifras/"+music+".html";
	}

	public String getSourceLabel() {
		return "ClickGratis";
	}


	class SearchTask extends AsyncTask<String, Void, String> {
		private Context context;
		private final ProgressDialog progressDialog;
		private boolean canceled;

		/**
		 * The spinner is shown as soon as the task is built. Its cancel button only sets canceled,
		 * which stops the results from being delivered; the query itself still runs.
		 */
		public SearchTask(Context context){
			this.context = context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.musicSearcing));
			progressDialog.setTitle(context.getText(R.string.procressing));
			progressDialog.setCancelable(true);
			progressDialog.setButton(context.getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					canceled = true;
				}
			});
			progressDialog.show();
		}

		protected String doInBackground(final String... params){
			statusData = getActivity().getRepertorioCifrasApplication().getStatusData();

			Integer newRowCount;
			if(params.length > 1){
				String page = params[2];
				if( page != null ){
					newRowCount = Integer.valueOf( Integer.parseInt(page) );
					if( newRowCount < 1 )
						newRowCount = 0;
				}
			}
			String caminho = params[1];
			String provider = params[0];
			// params[1] is the search text; column 2 of each row is the song URL and column 3 its
			// name.
			Cursor musics = statusData.getAllBySearchMusicName(caminho);
			// Replaces the shared list, so a later title-based save sees only these rows.
			results = new ArrayList<Result>();
			for(musics.moveToFirst();!musics.isAfterLast();musics.moveToNext()){
				String nomeMusica= musics.getString(3);
				String urlMusica= musics.getString(2);
				Result result = new Result(urlMusica, nomeMusica);
				results.add(result);
			}
			musics.close();
			// Results are handed over on the UI thread, because the listener updates views;
			// a cancelled search pushes nothing.
			if( ! canceled ){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ResultListener)getActivity()).changeResultList(results);
					}
				});
			}
			return null;
		}

		/**
		 * Any exception from dismissing is swallowed, so finishing the task never fails because of
		 * the dialog.
		 */
		protected void onPostExecute(final String result){
			if(progressDialog != null){
				try{
					if(progressDialog.isShowing())
						progressDialog.dismiss();
				}catch(Exception e) {
				}
			}
		}
	}


	class SearchMusicsFromArtistTask extends AsyncTask<String, Void, String> {
		private Context context;
		private final ProgressDialog progressDialog;
		private boolean canceled;

		public SearchMusicsFromArtistTask(Context context){
			this.context = context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.messageLoadingMusics));
			progressDialog.setTitle(context.getText(R.string.procressing));
			progressDialog.setCancelable(true);
			progressDialog.setButton(context.getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					canceled = true;
				}
			});
			progressDialog.show();
		}

		protected String doInBackground(final String... params){
			// Cancel is checked before the request, so a task cancelled before it starts does no
			// network work.
			if( ! canceled ){
				// The artist name passed in is mapped to its site path through the artist map.
				String url = "http://www.clickgratis.com.br/cifras/"+getListaArtistas().get(params[0])+"/";
				musicas = new ArrayList<String>();
				try{
					String charset = Providers.getCharset("clickgratis.com.br/cifras");
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(url).build();
					Response response = client.newCall(request).execute();
					Document document = Jsoup.parse(response.body().byteStream(), charset, url);
					Elements musicAreas = document.getElementsByClass("list-items");
					// A page without a list-items block ends the task silently and leaves results
					// as they were.
					if(musicAreas == null || musicAreas.size() < 1)
						return null;
					Element rest = musicAreas.first();
					Elements tabelaMusicas = rest.getElementsByTag("a");
					for(Element elementoLinha:tabelaMusicas){
						// Each link becomes "text || href" with "/cifras/" removed from the href;
						// identical entries are kept once.
						String novaMusica = elementoLinha.text()+" || "+elementoLinha.attr("href").replace("/cifras/","");
						if(!musicas.contains(novaMusica))
							musicas.add(novaMusica);
					}
					results = new ArrayList<Result>();
					// results is emptied even when no song was found, but the list view is only
					// updated when there is at least one song.
					if(musicas.size()>0){
						// Sorting the joined strings orders songs by link text, and by path when
						// texts tie.
						Collections.sort(musicas);
						for(String musica: musicas){
							String[] informacoesMusica = musica.split(" \\|\\| ");
							// Link texts that themselves contain " || " split into more than two
							// parts and are dropped. Example: params[0] "Artist" and link text
							// "Song" give the title "Artist - Song".
							if(informacoesMusica.length == 2){

								String nomeMusica = params[0]+" - "+informacoesMusica[0];
								Result result = new Result(informacoesMusica[1], nomeMusica);

								results.add(result);
							}
						}
						// Cancel is checked again, so a cancelled search does not replace the list
						// view.
						if( ! canceled ){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((ResultListener)getActivity()).changeMusicList(results);
								}
							});
						}
					}
					return null;
				}catch(StringIndexOutOfBoundsException e){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ResultListener)getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingFatalError));
						}
					});
				} catch (IOException e) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((ResultListener)getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingFatalError));
						}
					});
				}
			}
			return null;
		}

		protected void onPostExecute(final String result){
			if(progressDialog != null){
				try{
					if(progressDialog.isShowing())
						progressDialog.dismiss();
				}catch(Exception e) {
				}
			}
		}
	}



	class SaveMusicFromInternetSearchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// With two parameters, params[0] is already a URL and params[1] marks an explicit
			// open; with one, params[0] is a title.
			String url = null, open = null;
			if(params.length > 1) {
				open = params[1];
				url = params[0];
			}
			if(url == null && results != null)
				for(Result result:results){
					if(result.getTitle().equals(params[0])){
						url = getMusicCompleteUrl(result.getPath().trim());
						break;
					}
				}


			String charset = Providers.getCharset("clickgratis.com.br/cifras");
			try{
				if(url!=null){
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(url).build();
					Response response = client.newCall(request).execute();
					Document document = Jsoup.parse(response.body().byteStream(), charset, url);

					String provider = getActivity().getProviderURL();
					Element artistName= null, musicName = null;

					Element headerElements = document.getElementsByClass("breadcrumbs").first();
					if(headerElements != null){
						// The breadcrumb's element list includes the container itself. The fourth
						// entry from the end is taken as the artist and the last as the song, so
						// with six elements these are indices 2 and 5; more than three elements
						// are required.
						Elements headers = headerElements.getAllElements();
						if(headers != null && headers.size() > 3){
							artistName= headers.get(headers.size() - 4);
							musicName = headers.get(headers.size() - 1);
						}
					}


					String musicText = "";
					Element search=document.getElementsByTag("pre").first();
					if(search != null) musicText = search.text();

					// Only the presence of a pre element is checked, so an empty pre still saves
					// an empty text.
					if(musicName!=null && artistName!=null && search!=null){
						boolean openMusicAfterSearch = true;
						// With search behavior 11 and a title-based save, the song is not opened
						// and a success toast appears when the song was saved.
						if(getActivity().getSearchBehavior() == BaseActivity.SEARCH_BEHAVIOR_KEEP_SEARCHING && open == null)
							openMusicAfterSearch = false;

						boolean retorno = ((ResultListener)getActivity()).saveMusic(artistName.text().trim(), musicName.text().trim(), url, provider, musicText, openMusicAfterSearch);

						// When the song is not opened, a successful save shows both this toast and
						// the success callback below.
						if(! openMusicAfterSearch && retorno)
							getActivity().runOnUiThread(new Runnable() { @Override public void run() { ((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.messageNewChordSucess)); } });

						if(!retorno)
							getActivity().runOnUiThread(new Runnable() { @Override public void run() { ((ResultListener) getActivity()).saveMusicMessageAlertBuilder(getActivity().getString(R.string.duplicatedMusic)); } });
						else
							getActivity().runOnUiThread(new Runnable() { @Override public void run() { ((ResultListener) getActivity()).afterMusicSavedWhitSucess(); } });
					}else{
						// A page missing the breadcrumb or the pre block shows the
						// musicGettingError toast rather than an alert.
						getActivity().runOnUiThread(new Runnable() { @Override public void run() { ((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingError)); } });
					}
				}
			}catch(StringIndexOutOfBoundsException e){
				getActivity().runOnUiThread(new Runnable() { @Override public void run() { ((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingFatalError)); } });
			} catch (IOException e) {
				getActivity().runOnUiThread(new Runnable() { @Override public void run() { ((ResultListener) getActivity()).saveMusicMessageToast(getActivity().getString(R.string.musicGettingFatalError)); } });
			}
			return null;
		}
	}
}
