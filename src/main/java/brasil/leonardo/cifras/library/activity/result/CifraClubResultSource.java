/*
 * Saves songs from Cifra Club pages by plugging site-specific parts into the browser save task.
 * The artist comes from the first element whose class is exactly t3, the title from the first with
 * class t1, and the text from the children of the chord container. Before fetching, changeUrl
 * rewrites the given text toward a https www URL ending in a slash.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CifraClubResultSource extends BrowserResultSource {

	public CifraClubResultSource(BaseActivity activity) {
		super(activity);
	}

	public void executeSaveMusicFromInternet(String text, boolean externalSearch) {
		new CifraClubSaveMusicFromInternetSearchTask().execute(text);
	}

	class CifraClubSaveMusicFromInternetSearchTask extends SaveMusicFromInternetSearchTask {
		@Override
		protected String getArtistName(Document document) {
			// getElementsByAttributeValue compares the whole class attribute, so an element with
			// other classes besides t3 is not matched.
			Elements classList = document.getElementsByAttributeValue("class", "t3");
			if(classList.size() > 0){
				Element artistElemente = classList.get(0);
				if(artistElemente!=null)
					return artistElemente.text().trim();
			}
			return null;
		}

		@Override
		protected String getMusicName(Document document) {
			Elements classList = document.getElementsByAttributeValue("class", "t1");
			if(classList.size() > 0){
				Element musicElement = classList.get(0);
				if(musicElement!=null)
					return musicElement.text().trim();
			}
			return null;
		}

		@Override
		protected String getMusicText(Document document) {
			StringBuilder musicText = new StringBuilder();

			// The first layout is tried, and the second only when the first is absent; with
			// neither, the empty string is returned and the base task reports not found.
			Elements elements = document.getElementsByAttributeValue("class", "cifra_cnt g-fix cifra-mono");
			if(elements.size() == 0)
				elements = document.getElementsByAttributeValue("class", "cifra_cnt cifra-arial");
			if(elements.size() > 0){
				Element divElement = elements.get(0);
				Elements paragraphList = divElement.children();
				for(Element paragraph:paragraphList){
					// Each non-empty child becomes one line, so a child with text "C G Am" adds "C
					// G Am\n"; blank children are skipped.
					if(paragraph.text()!= null && !paragraph.text().isEmpty()){
						String paragraphCorrigido = paragraph.text()+"\n";
						musicText.append(paragraphCorrigido);
					}
				}
			}
			return musicText.toString();
		}

		@Override
		protected String changeUrl(String url) {
			String urlCorreta = url;
			// Text that does not start with "http" is cut down to the URL inside it.
			if( !urlCorreta.startsWith("http") )
				urlCorreta = isolateUrl(urlCorreta);
			if(urlCorreta.startsWith("http://"))
				urlCorreta = urlCorreta.replace("http://", "https://");
			if(urlCorreta.startsWith("https://cifraclub.com.br"))
				urlCorreta = urlCorreta.replace("https://cifraclub.com.br", "https://www.cifraclub.com.br");

			if(!urlCorreta.endsWith("/"))
				urlCorreta = urlCorreta.concat("/");
			if(isMobileUrl(urlCorreta))
				urlCorreta = urlCorreta.replace("https://m.cifraclub.com.br/", "https://www.cifraclub.com.br/");

			return urlCorreta;
		}

		protected String isolateUrl(String url) {
			int index = url.indexOf("http");
			if(index > 1)
				return url.substring(index, url.length());
			return url;
		}

		@Override
		protected String getCharset() {
			return Providers.getCharset("cifraclub.com.br");
		}
	}

}
