/*
 * Downloads and parses one song page on a background task, reading artist, title and chord text
 * from fixed ids and a class name in the Jsoup document. Each hook returns null, or the empty
 * string for the text, when its element is absent.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LaCuerdaResultSource extends BrowserResultSource {

    public LaCuerdaResultSource(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void executeSaveMusicFromInternet(String url, boolean externalSearch) {
        // Each save builds a fresh task because an AsyncTask runs only once; externalSearch is
        // ignored.
        new LaCuerdaSaveMusicFromInternetSearchTask().execute(url);
    }

    class LaCuerdaSaveMusicFromInternetSearchTask extends SaveMusicFromInternetSearchTask {

        @Override
        protected String getArtistName(Document doc) {
            Element artistElement = doc.getElementById("t_h1");
            Element artistElementToText = null;

            // getAllElements includes "t_h1" itself at index 0, so index 1 is its first
            // descendant; more than one element is required before reading it.
            if (artistElement != null && artistElement.getAllElements().size() > 1) {
                artistElementToText = artistElement.getAllElements().get(1);
            }
            return (artistElementToText != null ? artistElementToText.text().trim() : null);
        }

        @Override
        protected String getMusicName(Document doc) {
            // Only the first element with class "r" is used; later matches are ignored.
            Element musicNameElement = doc.getElementsByClass("r").first();
            return (musicNameElement != null ? musicNameElement.text().trim() : null);
        }

        @Override
        protected String getMusicText(Document doc) {
            Element musicTextElement = doc.getElementById("t_body");
            String musicText = "";

            if (musicTextElement != null) {
                // A missing body gives "" rather than null, the same fallback the other hooks use.
                musicText = musicTextElement.text();
            }
            return musicText;
        }

        @Override
        protected String getCharset() {
            return Providers.getCharset("lacuerda.net");
        }
    }
}
