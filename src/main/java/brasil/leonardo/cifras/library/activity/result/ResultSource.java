/*
 * Base for the song and artist sources: it holds a name-to-path artist map, the latest results
 * list, the activity and its StatusData. Artist lists are loaded lazily from the string-array
 * resources named by getResources, then searched by substring or initial letter on AsyncTasks that
 * show a progress dialog and post results to the activity, which must implement ResultListener.
 * The factory picks the concrete subclass and tags it as an internet or local search.
 */
package brasil.leonardo.cifras.library.activity.result;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.BaseActivity;
import brasil.leonardo.cifras.library.db.StatusData;
import brasil.leonardo.cifras.library.entity.Result;
import brasil.leonardo.cifras.library.util.ResultComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ResultSource {

    /**
     * Values for searchConnection, compared by isInternetSearch and isLocalSearch; a source whose
     * flag was never set is neither.
     */
    public static final int INTERNET_SEARCH = 10;
    public static final int LOCAL_SEARCH = 11;

    //maps each artist name to its path
    protected Map<String, String> listaArtistas;
    /**
     * Shared by the tasks and subclasses; each search replaces it with a new list, and UI
     * callbacks read the field when they run.
     */
    protected List<Result> results;
    protected BaseActivity activity;
    protected StatusData statusData;
    private int searchConnection;
    /**
     * Guards the one-time load in initializeArtistList.
     */
    private boolean initialized;

    public ResultSource(BaseActivity activity) {
        this.activity = activity;
        initialized = false;
        listaArtistas = new HashMap<String, String>();

        // A null activity leaves statusData null, so database-backed subclasses need a real
        // activity.
        if (activity != null) {
            statusData = activity.getRepertorioCifrasApplication().getStatusData();
        }
    }

    public static ResultSource getResultSource(String source, BaseActivity activity) {
        ResultSource result;
        // Only the two exact names here produce internet sources; any other value, including null,
        // falls back to LocalResultSource with the local flag.
        if ("ClickGratis".equals(source)) {
            result = new ClickGratisResultSource(activity);
            result.setSearchConnection(INTERNET_SEARCH);
        } else if ("Vagalume".equals(source)) {
            result = new VagalumeResultSource(activity);
            result.setSearchConnection(INTERNET_SEARCH);
        } else {
            result = new LocalResultSource(activity);
            result.setSearchConnection(LOCAL_SEARCH);
        }
        return result;
    }

    public void setSearchConnection(int searchConnection) {
        this.searchConnection = searchConnection;
    }

    public boolean isInternetSearch() {
        return searchConnection == INTERNET_SEARCH;
    }

    public boolean isLocalSearch() {
        return searchConnection == LOCAL_SEARCH;
    }

    public Map<String, String> getListaArtistas() {
        return listaArtistas;
    }

    protected void initializeArtistList() {
        if (!initialized) {
            String[] artistas;
            // Each resource entry must read "name | path"; splitting on " | " gives [name, path],
            // and an entry without that separator throws ArrayIndexOutOfBoundsException at index
            // 1. A repeated name keeps the last path, and initialized is set only after every
            // array loads, so a failing entry leaves it false.
            for (int arrayArtistas : getResources()) {
                artistas = getActivity().getResources().getStringArray(arrayArtistas);
                for (String artista : artistas) {
                    String[] artist_url = artista.split(" \\| ");
                    listaArtistas.put(artist_url[0], artist_url[1]);
                }
            }
            initialized = true;
        }
    }

    protected void getArtistByInitialLetter(String initialLetter) {
        initializeArtistList();
        List<Result> artistReturn = new ArrayList<Result>();
        Result result;
        Set<String> artistas = listaArtistas.keySet();


        for (String artista : artistas) {
            // "0-9" selects names whose first character is not a letter, such as one starting with
            // a digit; any other value is a case-insensitive prefix, so "b" matches "Blue".
            if ("0-9".equals(initialLetter)) {
                if (!Character.isLetter(artista.charAt(0))) {
                    result = new Result(listaArtistas.get(artista), artista);
                    artistReturn.add(result);
                }
            } else if (artista.toLowerCase().startsWith(initialLetter.toLowerCase())) {
                result = new Result(listaArtistas.get(artista), artista);
                artistReturn.add(result);
            }
        }

        // Sorted with ResultComparator, then stored in results for the caller to post.
        Collections.sort(artistReturn, new ResultComparator());
        results = artistReturn;
    }

    public abstract String getSourceLabel();

    public List<String> getStaticArtistList() {
        initializeArtistList();
        return new ArrayList<String>(this.listaArtistas.keySet());
    }

    public void executeArtistSearch(final String searchValue) {
        initializeArtistList();
        ArtistSearchTask searchTask = new ArtistSearchTask(getActivity());
        // The query travels as params[1]; the surrounding nulls only pad the varargs.
        searchTask.execute(null, searchValue, null);
    }

    public void executeArtistByInitialLetterSearch(final String searchValue) {
        initializeArtistList();
        ArtistSearchByInitialLetterTask searchTask = new ArtistSearchByInitialLetterTask(activity);
        searchTask.execute(searchValue);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void executeSearch(String providerUrl, String query);

    public abstract void executeSaveMusicFromInternet(String text, boolean externalSearch);

    public String getMusicCompleteUrl(String url) {
        return "";
    }

    public abstract int[] getResources();

    public abstract void executeArtistMusicSearch(String searchValue);

    class ArtistSearchTask extends AsyncTask<String, Void, String> {
        private final ProgressDialog progressDialog;
        private Context context;
        private boolean canceled;

        public ArtistSearchTask(Context context) {
            super();
            this.context = context;
            // The dialog is built and shown in the constructor, so the task must be created on the
            // UI thread; the Cancel button only sets canceled.
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getText(R.string.messageLoadingArtists));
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

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // canceled is checked once before the scan, so pressing Cancel after work has begun
            // neither stops it nor suppresses the callback.
            if (!canceled) {
                Result result;
                results = new ArrayList<Result>();
                Set<String> listToSearh = listaArtistas.keySet();

                for (String art : listToSearh) {
                    // Case-insensitive substring match: "ave" matches both "Dave" and "Avenue".
                    if (art.toLowerCase().contains(params[1].toLowerCase())) {
                        result = new Result(listaArtistas.get(art), art);
                        results.add(result);
                    }
                }

                ResultComparator rc = new ResultComparator();
                Collections.sort(results, rc);

                // ResultListener updates views, so the call is posted to the UI thread; an
                // activity that is not a ResultListener throws ClassCastException there.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ResultListener) getActivity()).changeResultList(results);
                    }
                });
            }

            return null;
        }
    }

    class ArtistSearchByInitialLetterTask extends AsyncTask<String, Void, Void> {
        private final ProgressDialog progressDialog;
        private Context context;
        private boolean canceled;

        public ArtistSearchByInitialLetterTask(Context context) {
            super();
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getText(R.string.messageLoadingArtists));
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

        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(String... params) {
            if (!canceled) {
                // Fills results through getArtistByInitialLetter, which loads the artist list only
                // if it is not yet initialized.
                getArtistByInitialLetter(params[0]);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ResultListener) getActivity()).changeResultList(results);
                    }
                });
            }
            return null;
        }
    }

    protected boolean isMobileUrl(String url) {
        return url.startsWith("http://m.") || url.startsWith("https://m.");
    }
}
