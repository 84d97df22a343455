/*
 * Saves songs from cifras.com.br through the browser save task. Title and artist are read by
 * position inside the first element with class dadosSong, and the song text is the
 * whitespace-normalised text of the element with id core. Mobile URLs are pointed at the www host.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CifrasComResultSource extends BrowserResultSource {

	public CifrasComResultSource(BaseActivity activity) {
		super(activity);
	}

	public void executeSaveMusicFromInternet(String text, boolean externalSearch) {
		new CifrasComSaveMusicFromInternetSearchTask().execute(text);
	}


	class CifrasComSaveMusicFromInternetSearchTask extends SaveMusicFromInternetSearchTask{
		@Override
		protected String getArtistName(Document document) {
			Element divDesc = document.getElementsByClass("dadosSong").first();
			Element artistName = null;
			if (divDesc != null) {
				// getAllElements lists the div itself first, then its descendants in document
				// order, so index 1 is the first descendant and index 3 the third; fewer than four
				// entries give null.
				Elements divElements = divDesc.getAllElements();
				if(divElements != null && divElements.size() >= 4)
					artistName = divDesc.getAllElements().get(3);
			}
			return (artistName != null) ? artistName.text().trim() : null;
		}

		@Override
		protected String getMusicName(Document document) {
			Element divDesc = document.getElementsByClass("dadosSong").first();
			Element musicName = null;
			if (divDesc != null){
				Elements divElements = divDesc.getAllElements();
				if(divElements != null && divElements.size() >= 4)
					musicName = divDesc.getAllElements().get(1);
			}
			return (musicName != null) ? musicName.text().trim() : null;
		}

		@Override
		protected String getMusicText(Document document) {
			Element search=document.getElementById("core");
			String musicText = "";
			// Without a core element the empty string is returned, which the base task treats as
			// not found.
			if(search != null)
				musicText = search.text();
			return musicText;
		}

		@Override
		protected String getCharset() {
			return Providers.getCharset("cifras.com.br");
		}

		@Override
		protected String changeUrl(String url) {
			return isMobileUrl(url) ? url.replace("m.cifras.com.br/", "www.cifras.com.br/") : url;
		}
	}

}
