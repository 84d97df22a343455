/*
 * Fetches a song page by URL on a background task and pulls artist, title and chord text out of
 * the parsed Jsoup document. The outer class only starts the task, and the inner task supplies the
 * page-specific lookups and charset that its base class calls.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Reads one song page from e-chords.com markup: artist, title and chord text, each picked by
 * element id.
 */
public class EChordsResultSource extends BrowserResultSource {

    public EChordsResultSource(final BaseActivity activity) {
        super(activity);
    }

    @Override
    public void executeSaveMusicFromInternet(String url, boolean externalSearch) {
        // A new task is created per call because an AsyncTask can be executed only once;
        // externalSearch is not used here.
        new EChordsSaveMusicFromInternetSearchTask().execute(url);
    }

    class EChordsSaveMusicFromInternetSearchTask extends SaveMusicFromInternetSearchTask {
        @Override
        protected String getArtistName(Document doc) {
            Element artistElement = doc.getElementById("artistname");
            return (artistElement != null ? artistElement.text().trim() : null);
        }

        @Override
        protected String getMusicName(Document doc) {
            // Only the title element's leading text node is taken, so <h1 id="songtitle">Song
            // <small>x</small></h1> gives "Song"; if the first child is an element or there are no
            // children, null is returned.
            Element musicNameElement = doc.getElementById("songtitle");
            Node musicNameNode = null;
            Element musicNameElementToText = null;
            if (musicNameElement != null && musicNameElement.childNodes().size() > 0) {
                musicNameNode = musicNameElement.childNode(0);
                if (musicNameNode instanceof TextNode) {
                    musicNameElementToText = musicNameElement;
                }
            }
            return (musicNameElementToText != null ? ((TextNode) musicNameNode).text().trim() : null);
        }

        @Override
        protected String getMusicText(Document doc) {
            Element musicTextElement = doc.getElementById("core");
            String musicText = "";

            if (musicTextElement != null) {
                // text() gives the element's combined, whitespace-normalised text; an absent
                // element yields the empty string rather than null.
                musicText = musicTextElement.text();
            }
            return musicText;
        }

        @Override
        protected String getCharset() {
            return Providers.getCharset("cifras.com.br");
        }
    }
}
