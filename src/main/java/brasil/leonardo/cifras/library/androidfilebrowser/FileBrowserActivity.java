/*
 * Lets the user walk the folder tree and answers the caller with a chosen file or folder path.
 * onCreate reads the mode from the intent action and the endings filter from the extras.
 * showDirectory then fills the entries list and the adapter in the same order, folders first, so a
 * tapped row position maps to the File at that index. Tapping a folder descends into it, onGoUp
 * climbs one level, and returnPath finishes the activity with RESULT_OK.
 */
package brasil.leonardo.cifras.library.androidfilebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a file (SELECT_FILE_ACTION) or a folder (SELECT_DIRECTORY_ACTION). Shows the folders and
 * the files whose ending is in the "extensions" extra (all files when it is absent), and answers
 * RESULT_OK with the path chosen, handing back the "extensions" and "title" extras it was given.
 */
public class FileBrowserActivity extends Activity {

	/**
	 * These intent keys must match exactly the strings the callers put and read.
	 */
	private static final String SELECT_DIRECTORY_ACTION = "ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION";
	private static final String START_DIRECTORY = "ua.com.vassiliev.androidfilebrowser.directoryPath";
	private static final String RETURN_DIRECTORY = "ua.com.vassiliev.androidfilebrowser.directoryPathRet";
	private static final String RETURN_FILE = "ua.com.vassiliev.androidfilebrowser.filePathRet";
	private static final String EXTENSIONS = "extensions";
	private static final String TITLE = "title";

	private boolean selectDirectory;
	private ArrayList<String> extensions;
	private File currentDirectory;
	/**
	 * Runs parallel to the adapter's labels: the File at index i is the one shown at row i. Both
	 * must therefore always be rebuilt together.
	 */
	private List<File> entries;
	private ArrayAdapter<String> adapter;
	private TextView pathText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);

		// Any other action, including none, puts the browser in file mode.
		selectDirectory = SELECT_DIRECTORY_ACTION.equals(getIntent().getAction());
		extensions = getIntent().getStringArrayListExtra(EXTENSIONS);

		// The start path may be something other than a folder (BaseActivity passes the storage
		// state); then the browser starts in external storage.
		String startPath = getIntent().getStringExtra(START_DIRECTORY);
		File startDirectory = (startPath == null) ? null : new File(startPath);
		if (startDirectory == null || !startDirectory.isDirectory()) {
			startDirectory = Environment.getExternalStorageDirectory();
		}

		pathText = (TextView) findViewById(R.id.fileBrowserPath);
		Button selectButton = (Button) findViewById(R.id.fileBrowserSelectButton);
		// In file mode the select button is hidden, so folders can only be entered, never
		// returned.
		if (!selectDirectory) {
			selectButton.setVisibility(View.GONE);
		}

		entries = new ArrayList<File>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.fileBrowserList);
		list.setEmptyView(findViewById(R.id.fileBrowserEmpty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File chosen = entries.get(position);
				if (chosen.isDirectory()) {
					showDirectory(chosen);
				} else if (!selectDirectory) {
					returnPath(RETURN_FILE, chosen);
				}
			}
		});

		showDirectory(startDirectory);
	}

	public void onGoUp(View view) {
		// At the filesystem root getParentFile returns null, so going up does nothing there.
		File parent = currentDirectory.getParentFile();
		if (parent != null) {
			showDirectory(parent);
		}
	}

	public void onSelectFolder(View view) {
		returnPath(RETURN_DIRECTORY, currentDirectory);
	}

	private void showDirectory(File directory) {
		currentDirectory = directory;
		pathText.setText(directory.getAbsolutePath());

		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		// listFiles returns null when the folder cannot be read, which leaves the listing empty
		// and shows the empty view.
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					folders.add(child);
				} else if (isShown(child)) {
					files.add(child);
				}
			}
		}
		Comparator<File> byName = new Comparator<File>() {
			public int compare(File first, File second) {
				return first.getName().compareToIgnoreCase(second.getName());
			}
		};
		Collections.sort(folders, byName);
		Collections.sort(files, byName);

		entries.clear();
		entries.addAll(folders);
		entries.addAll(files);
		adapter.clear();
		// Folders get a trailing slash so they read apart from files; a folder named musicas shows
		// as musicas/.
		for (File folder : folders) {
			adapter.add(folder.getName() + "/");
		}
		for (File file : files) {
			adapter.add(file.getName());
		}
	}

	private boolean isShown(File file) {
		// With no filter, every file is shown. Matching is a plain, case-sensitive suffix test:
		// with .txt in the filter, A.TXT is hidden.
		if (extensions == null || extensions.isEmpty()) {
			return true;
		}
		for (String extension : extensions) {
			if (file.getName().endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	private void returnPath(String key, File path) {
		Intent result = new Intent();
		result.putExtra(key, path.getAbsolutePath());
		// The given extensions and title are copied into the answer, so the receiver can read them
		// back from the result alone.
		result.putStringArrayListExtra(EXTENSIONS, extensions);
		result.putExtra(TITLE, getIntent().getStringExtra(TITLE));
		setResult(RESULT_OK, result);
		finish();
	}
}
