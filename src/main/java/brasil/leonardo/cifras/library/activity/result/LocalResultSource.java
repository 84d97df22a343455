/*
 * Serves artist and song lists from the app's local database through statusData instead of bundled
 * resources or the network. Each query walks a Cursor row by row into Result objects, closes it,
 * and hands the shared results list to the activity, cast to ResultListener, on the UI thread.
 */
package brasil.leonardo.cifras.library.activity.result;

import android.database.Cursor;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.entity.Result;

import java.util.ArrayList;

public class LocalResultSource extends ResultSource {

    public LocalResultSource(BaseActivity activity) {
        super(activity);
    }

    @Override
    public String getSourceLabel() {
        return getActivity().getString(R.string.titleLocal);
    }

    @Override
    protected void initializeArtistList() {
        Cursor cursor = statusData.getAllArtist();
        cursor.moveToFirst();
        // The counter runs from 1 to getCount(), one pass per row, while only the cursor position
        // moves; moveToFirst is needed before the first read.
        for (int i = 1; i < cursor.getCount() + 1; i++) {
            int id = cursor.getInt(0);
            String artista = cursor.getString(1);
            listaArtistas.put(artista, "");
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public void executeSearch(String providerUrl, String query) {
        initializeArtistList();
        results = new ArrayList<Result>();
        Cursor cursor = statusData.getMusicOrArtistBySearchMusicName(query);
        Result r;
        cursor.moveToFirst();

        for (int i = 1; i < cursor.getCount() + 1; i++) {
            // The id comes from column 0 and the label joins columns 1 and 2 with " - ", so values
            // "A" and "B" give "A - B".
            r = new Result(String.valueOf(cursor.getLong(0)), cursor.getString(1) + " - " + cursor.getString(2));
            results.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((ResultListener) getActivity()).changeResultList(results);
            }
        });
    }

    @Override
    public void executeArtistMusicSearch(String searchValue) {
        initializeArtistList();
        results = new ArrayList<Result>();
        Cursor cursor = statusData.getAllMusicByArtist(searchValue, true);
        Result r;

        cursor.moveToFirst();

        for (int i = 1; i < cursor.getCount() + 1; i++) {
            r = new Result(String.valueOf(cursor.getLong(0)), cursor.getString(1));
            results.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((ResultListener) getActivity()).changeMusicList(results);
            }
        });

    }

    @Override
    public int[] getResources() {
        return null;
    }

    @Override
    public void executeSaveMusicFromInternet(String url, boolean externalSearch) {
    }
}
