/*
 * Parses a downloaded song page on a background task; artist and title both come from one
 * comma-separated heading, and the chord text comes from an id'd block. The outer class only
 * starts a fresh task per save.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Providers;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TusAcordesResultSource extends BrowserResultSource {


    public TusAcordesResultSource(final BaseActivity activity) {
        super(activity);
    }

    @Override
    public void executeSaveMusicFromInternet(String url, boolean externalSearch) {
        new TusAcordesSaveMusicFromInternetSearchTask().execute(url);
    }

    class TusAcordesSaveMusicFromInternetSearchTask extends SaveMusicFromInternetSearchTask {
        @Override
        protected String getArtistName(Document doc) {

            return getTituloAt(doc, 0);
        }

        @Override
        protected String getMusicName(Document doc) {
            return getTituloAt(doc, 1);
        }

        private String getTituloAt(Document doc, int position) {
            // The heading must split into exactly two parts on commas: "Artist, Song" gives
            // position 0 "Artist" and position 1 "Song" after trimming, while no comma, or a title
            // with its own comma, yields null for both names.
            Element tituloElement = doc.getElementById("titulo");

            if (tituloElement != null) {
                String[] tituloArray = tituloElement.text().trim().split(",");

                if (tituloArray.length == 2) {
                    return tituloArray[position].trim();
                }
            }
            return null;
        }

        @Override
        protected String getMusicText(Document doc) {
            Element musicTextElement = doc.getElementById("cantxt");
            String musicText = "";

            if (musicTextElement != null) {
                // A missing text block yields "" rather than null.
                musicText = musicTextElement.text();
            }
            return musicText;
        }

        @Override
        protected String getCharset() {
            return Providers.getCharset("tusacordes.com");
        }
    }
}
