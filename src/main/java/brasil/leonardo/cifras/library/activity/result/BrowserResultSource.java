/*
 * Downloads a song page for a browser-based source on a background thread, parses it with jsoup
 * and saves the extracted song through the activity's ResultListener. Subclasses of the inner task
 * supply the charset, the three extractors and, optionally, a URL rewrite. doInBackground calls
 * changeUrl first, then fetches the page, then runs the extractors in the order artist, name,
 * text. Outcomes are reported back on the UI thread as a success callback, a duplicated-song alert
 * or a not-found alert. The search overrides are empty, and getResources and getSourceLabel return
 * null.
 */
package brasil.leonardo.cifras.library.activity.result;

import android.os.AsyncTask;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.BaseActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class BrowserResultSource extends ResultSource {
	public BrowserResultSource(BaseActivity activity) {
		super(activity);
	}

	/**
	 * A subclass may override changeUrl and must implement the four abstract hooks; execute it
	 * with the page URL as its only parameter.
	 */
	abstract class SaveMusicFromInternetSearchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// The URL is rewritten before any network call, so both the request and the saved URL
			// use the corrected form.
			url = changeUrl(url);

			String charset = this.getCharset();
			try{
				// A null URL after rewriting ends the task without any message to the user.
				if(url!=null){
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder().url(url).build();
					Response response = client.newCall(request).execute();
					Document document = Jsoup.parse(response.body().byteStream(), charset, url);

					String artistName= this.getArtistName(document);
					String musicName = this.getMusicName(document);
					String musicText = this.getMusicText(document);

					// Any extractor returning null, or an empty song text, means the page did not
					// match the expected layout, so the user sees the not-found message.
					if(musicName!=null && artistName!=null && musicText!=null && !musicText.isEmpty()){
						// Names are trimmed, the label "Fonte Externa" is stored as the provider
						// and true is passed as the open flag; a false return is shown as the
						// duplicated-song alert.
						boolean retorno = ((ResultListener) getActivity()).saveMusic(artistName.trim(), musicName.trim(), url, "Fonte Externa", musicText, true);
						if(!retorno){
							BrowserResultSource.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((ResultListener) BrowserResultSource.this.getActivity()).saveMusicMessageAlertBuilder(BrowserResultSource.this.getActivity().getString(R.string.duplicatedMusic));
								}
							});
						}else{
							BrowserResultSource.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((ResultListener) BrowserResultSource.this.getActivity()).afterMusicSavedWhitSucess();
								}
							});
						}
					}else{
						BrowserResultSource.this.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ResultListener) BrowserResultSource.this.getActivity()).saveMusicMessageAlertBuilder(BrowserResultSource.this.getActivity().getString(R.string.externalSearchNotFound));
							}
						});
					}
				}
			}catch(StringIndexOutOfBoundsException e){
				BrowserResultSource.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ResultListener) BrowserResultSource.this.getActivity()).saveMusicMessageAlertBuilder(BrowserResultSource.this.getActivity().getString(R.string.externalSearchNotFound));
					}
				});
			} catch (IOException | IllegalArgumentException e) {
				BrowserResultSource.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ResultListener) BrowserResultSource.this.getActivity()).saveMusicMessageAlertBuilder( BrowserResultSource.this.getActivity().getString(R.string.externalSearchNotFound));
					}
				});
			}
			return null;
		}

		protected String changeUrl(String url) {
			return url;
		}

		protected abstract String getCharset();


		protected abstract String getMusicName(Document document);

		protected abstract String getArtistName(Document document);

		protected abstract String getMusicText(Document document);
	}

	@Override
	public void executeSearch(String providerUrl, String query) {
	}

	@Override
	public void executeArtistMusicSearch(String artist) {
	}

	@Override
	public int[] getResources() {
		return null;
	}

	@Override
	public String getSourceLabel() {
		return null;
	}
}
