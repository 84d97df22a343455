/*
 * Application object that holds state shared across the app: the StatusData database helper, the
 * line count of the bundled search files, the latest search id, the import directory on external
 * storage, and a shared toolbar and spannable music text. onCreate runs in a fixed order: it
 * creates StatusData, then reads search information that depends on it, then prepares the storage
 * directory, then decides between free and pro. The free or pro answer comes from whether a
 * separate pro package is installed, and it is checked again on every query. onTerminate closes
 * the database and resets the preferred main view.
 */
package brasil.leonardo.cifras.library.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.util.Log;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.db.StatusData;
import brasil.leonardo.cifras.library.entity.Providers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class RepertorioCifrasApplication extends Application {

	/** to differentiate the view to be loaded by default when the app starts */
	public static final Integer ARTIST_LIST_MAIN_VIEW = 1;
	public static final Integer USER_LIST_MAIN_VIEW = 2;

	/** list or grid display type */
	public static final Integer TYPE_LIST = 1;
	public static final Integer TYPE_GRID = 2;

	private static final String TAG = RepertorioCifrasApplication.class.getSimpleName();

	public static final String CIFRAS_DIRECTORY = "cifras";

	public static final String FACEBOOK_FANPAGE_CIFRAS_URL = "http://www.facebook.com/ExampleFanPage";
	public static final String FACEBOOK_FANPAGE_CIFRAS_URL_SHORT = "http://goo.gl/example1";

	public static final String FACEBOOK_FANPAGE_CIFRAS_APP = "fb://profile/000000000000000";
	public static final String TWITTER_CIFRAS_URL = "https://twitter.com/exampleaccount";
	public static final String TWITTER_CIFRAS_URL_SHORT = "http://goo.gl/example2";

	public static String VERSION_PRO = "Pro";
	public static String VERSION_FREE = "Free";
	private File directoryImport;
	private StatusData statusData;
	SpannableString musicTextSpannable;
	private Toolbar toolbar;

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	public StatusData getStatusData() {
		return statusData;
	}

	public File getDirectoryImport() {
		return directoryImport;
	}

	public long getLastSearchId() {
		return lastSearchId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// StatusData must exist before updateSearchEngineInformations, which reads the latest
		// search id through statusData.getLatestSearchMusicId.
		statusData = new StatusData(this);
		updateSearchEngineInformations();

		// Check if external storage is available and writeable
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Any other state: we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		// directoryImport stays null unless storage is mounted read-write, so callers of
		// getDirectoryImport must handle null; it is assigned even when mkdirs fails.
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			String directoryName = Environment.getExternalStorageDirectory().getPath() + "/" + CIFRAS_DIRECTORY;
			directoryImport = new File(directoryName);
			if (!directoryImport.exists()) {
				boolean directoryCreated = directoryImport.mkdirs();
				if (directoryCreated) {
					Log.i(TAG, "directory created");
				}
			}
		}
		// Check if it is the pro or free version
		setVersion();

	}

	/**
	 * Checks if the PRO version is installed, meaning this is the pro version
	 * installed, otherwise this is the free one
	 */
	private void setVersion() {
		try {
			// Only the presence of the pro package matters; the lookup throws when the package is
			// absent, and any exception is treated as the free version.
			getPackageManager().getPackageInfo("brasil.leonardo.cifras.pro", 0);
			isFreeVersion = false;
		} catch (Exception e) {
			isFreeVersion = true;
		}
	}

	public String getAplicationVersion() {
		PackageInfo pInfo;
		// Stays null when the package lookup fails, because both catch blocks swallow the error.
		String atualVersion = null;
		try {

			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			atualVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		} catch (Throwable e) {
		}
		return atualVersion;
	}

	/**
	 * Files to be searched.
	 */
	private String[] arquivos = { "musicas/musicas1.0.txt", "musicas/musicas1.1.txt" };

	public String[] getArquivos() {
		return arquivos;
	}

	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	private boolean isFreeVersion = true;
	private int numberLinesFileSearch = 0;
	private long lastSearchId = 0;

	public int getNumberLinesFileSearch() {
		return numberLinesFileSearch;
	}

	public String getProvider() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to the clickgratisSite string resource; Providers.getProviderText maps the
		// stored value to a display label or returns it unchanged.
		String provider = preferences.getString("provider", getString(R.string.clickgratisSite));
		return Providers.getProviderText(provider);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (statusData != null)
			statusData.close();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Each termination resets the stored main view to the artist list, whatever view was last
		// chosen.
		preferences.edit().putInt("mainView", RepertorioCifrasApplication.ARTIST_LIST_MAIN_VIEW).commit();
	}

	private void updateSearchEngineInformations() {
		updateNumberLinesFileSearch();
		updateSearchLastId();
	}

	public void updateSearchLastId() {
		// A latest id of zero or below is stored as 0.
		long lastId = statusData.getLatestSearchMusicId();
		if (lastId <= 0)
			lastSearchId = 0;
		else
			lastSearchId = lastId;
	}

	private void updateNumberLinesFileSearch() {
		AssetManager am = this.getAssets();
		LineNumberReader br;
		try {
			int contador = 0;

			String[] arquivos = getArquivos();
			// Lines are summed across every file in arquivos, so files of 100 and 50 lines give
			// 150; on an IOException numberLinesFileSearch keeps its earlier value, 0 on first
			// start.
			for (String arquivo : arquivos) {
				InputStream is = am.open(arquivo);
				br = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
				while (br.readLine() != null) {
					contador++;
				}
				br.close();
			}
			numberLinesFileSearch = contador;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public SpannableString getMusicTextSpannable() {
		return musicTextSpannable;
	}

	public void setMusicTextSpannable(SpannableString musicTextSpannable) {
		this.musicTextSpannable = musicTextSpannable;
	}

	/**
	 * @return whether this is the free version
	 */
	public boolean isFreeVersion() {
		// The installed packages are checked again on each call, so installing or removing the pro
		// package changes the answer without restarting the app.
		setVersion();
		return isFreeVersion;
	}

	/**
	 * @return whether this is the pro version
	 */
	public boolean isProVersion() {
		setVersion();
		return !isFreeVersion;
	}

}
