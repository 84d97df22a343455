/*
 * Parses a downloaded song page on a background task, taking artist, title and chord text from a
 * class-named block, a class-named title and an id'd text element. Hooks return null, or "" for
 * the text, when their element is missing.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PegaCifrasResultSource extends BrowserResultSource {

    public PegaCifrasResultSource(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void executeSaveMusicFromInternet(String url, boolean externalSearch) {
        // A fresh task per call, as an AsyncTask can be executed only once; externalSearch is
        // unused.
        new PegaCifrasSaveMusicFromInternetSearchTask().execute(url);
    }

    class PegaCifrasSaveMusicFromInternetSearchTask extends SaveMusicFromInternetSearchTask {

        @Override
        protected String getArtistName(Document doc) {
            Element artistElement = doc.getElementsByClass("artista-detalhes").first();
            Element artistElementToText = null;

            if (artistElement != null) {
                // getAllElements lists the block itself first and then its descendants in document
                // order, so index 3 is the third descendant; at least four entries are needed
                // before reading it.
                Elements allArtistElements = artistElement.getAllElements();
                if (allArtistElements != null && allArtistElements.size() >= 4) {
                    artistElementToText = artistElement.getAllElements().get(3);
                }
            }
            return (artistElementToText != null ? artistElementToText.text().trim() : null);
        }

        @Override
        protected String getMusicName(Document doc) {
            // Only the first element with class "music" is used.
            Element musicNameElement = doc.getElementsByClass("music").first();
            return (musicNameElement != null ? musicNameElement.text().trim() : null);
        }

        @Override
        protected String getMusicText(Document doc) {
            Element musicTextElement = doc.getElementById("text");
            String musicText = "";

            if (musicTextElement != null) {
                musicText = musicTextElement.text();
            }
            return musicText;
        }

        @Override
        protected String getCharset() {
            return Providers.getCharset("pegacifra.com.br");
        }
    }
}
