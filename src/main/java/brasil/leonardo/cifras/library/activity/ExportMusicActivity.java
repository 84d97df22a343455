/*
 * Exports every song and every user list stored in the app's database into the folder named by the
 * "uri" extra, then shows one result row per exported item. onCreate opens a song cursor and a
 * list cursor and binds an adapter. Each onResume starts SaveMusicFromDatabaseTask. The task walks
 * both cursors on a background thread and hands each item's text to ZipUtils.zip. It records an
 * outcome message per item name in resultImportMap, then posts updateCursor to the UI thread,
 * which turns that map into the adapter's cursor. A Cancel button on the task's progress dialog
 * sets a flag that the task checks before each item.
 */
package brasil.leonardo.cifras.library.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.adapter.ResultAdapter;
import brasil.leonardo.cifras.library.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExportMusicActivity extends MusicActivity {
	final static String COLUMN_ID = android.provider.BaseColumns._ID;
	final static String COLUMN_TEXT = "_fileName";
	final static String COLUMN_MESSAGE = "_message";
	/**
	 * FROM and TO pair up by position: the file-name column fills itemRowResultImportFileName and
	 * the message column fills itemRowResultImportMessage.
	 */
	final static String[] FROM = {COLUMN_TEXT,COLUMN_MESSAGE};
	final static int[] TO = {R.id.itemRowResultImportFileName , R.id.itemRowResultImportMessage};
	String URI;
	TextView titleTextView;
	/**
	 * The _ID column is included because Android cursor adapters require an "_id" column.
	 */
	String columnNames[] = {android.provider.BaseColumns._ID ,COLUMN_TEXT ,COLUMN_MESSAGE };
	Cursor listMusics, userListCursor;
	MatrixCursor resultCursor;
	ListView listView;
	ResultAdapter adapter;
	/**
	 * Keyed by export name, so two items with the same name keep only the later message, and a
	 * HashMap gives no ordering of result rows.
	 */
	Map<String,String> resultImportMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importmusic);
		// resultCursor has not been built yet at this point; updateCursor later swaps in the real
		// rows through changeCursor.
		adapter = new ResultAdapter(this, R.layout.rowimportresult, resultCursor, FROM, TO);
		listView = (ListView) findViewById(R.id.listImportMusic);
		listView.setAdapter(adapter);
		Bundle bundle = this.getIntent().getExtras();		
		URI = bundle.getString("uri");
		statusData = getRepertorioCifrasApplication().getStatusData();
		// doInBackground reads columns 1 to 5 of this cursor as artist, song name, provider, URL
		// and body.
		listMusics = statusData.getAllMusicAllColumn(true);
		userListCursor = statusData.getAllUserList();
		resultImportMap = new HashMap<String,String>();
		String text = bundle.getString("title");
		if (text != null){
			titleTextView = (TextView)findViewById(R.id.titleImportMusic);
			titleTextView.setText(text);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the activity, so each resume starts a new export pass.
		new SaveMusicFromDatabaseTask(this).execute();
	}

	protected void finshihActivity() {
		finish();
	}

	
	/**
	 * Rebuilds the cursor from scratch and numbers rows from 1, e.g. a map with two entries yields
	 * rows (1, name, message) and (2, name, message). It touches the adapter, so it is called on
	 * the UI thread.
	 */
	public void updateCursor(){
		resultCursor = new MatrixCursor(columnNames);
		Set<String> chaves = resultImportMap.keySet();
        int i = 1;
        for (String key : chaves) {
            String[] newRow = 	{ String.valueOf(i++), key,
    										resultImportMap.get(key) };
            resultCursor.addRow(newRow);
        }
		if (adapter != null) {
			adapter.changeCursor(resultCursor);
			adapter.notifyDataSetChanged();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	
	public void onBack(View view){
		finish();
	}
	
	class SaveMusicFromDatabaseTask extends AsyncTask<String, Integer, String>{
		private final ProgressDialog progressDialog;
		/**
		 * Volatile because the Cancel click writes it on the UI thread while doInBackground reads
		 * it on the worker thread.
		 */
		private volatile boolean canceled;
		private Context context;
		
		public SaveMusicFromDatabaseTask(Context context){
			this.context 		= 	context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context.getText(R.string.messageLoadingArtists));
			progressDialog.setTitle(context.getText(R.string.procressing));
			progressDialog.setButton(context.getString(R.string.buttonCancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							canceled = true;
						}
					});
			// The dialog is shown in the constructor, which runs on the UI thread from onResume.
			progressDialog.show();
		}
		

		@SuppressLint("ParserError")
		@Override
		protected String doInBackground(String... params) {
			if (!canceled) {
				File folder = getFolder(URI);
				// If the folder is missing, the else branch shows an error toast and closes the
				// activity instead of exporting.
				if (folder !=null && folder.exists()){
					listMusics.moveToFirst();
					userListCursor.moveToFirst();
					// The maximum is the total item count, e.g. 3 songs and 2 lists give 5, and
					// each finished item adds one step.
					if (listMusics.getCount() + userListCursor.getCount() >0){
						progressDialog.setMax(listMusics.getCount() + userListCursor.getCount());
					}		
					final int incrementValue = 1;
					String result = "";
					for (int i = 0; i < listMusics.getCount(); i++) {
						if (canceled) {
							return null;
						}
						String name = null;
						try {
							String artist,music,provider,url,body;
							StringBuilder builder;
						//  Artist name.
							artist = listMusics.getString(1);							
						
						// music name
							music = listMusics.getString(2);
							
						// Provider name
							provider = listMusics.getString(3);
							// Strips ".txt" so that a provider "x.txt" appears as "x" both in the
							// file name and in the header line.
							if (provider.contains(".txt")){
								provider = provider.replace(".txt", "");
							}
							name = artist + " - " + music + " - " + provider;
							// Builds the file text as "artist - music", "Fonte: provider", "URL:
							// url", a blank line, then the song body.
							builder = new StringBuilder();
						//  Artist - Music
						    builder.append(artist + " - " + music);
						    builder.append("\n");
						//  Provider - url				
							builder.append("Fonte: " + provider);
							builder.append("\n");
							url = "URL: " + listMusics.getString(4); 
							builder.append(url);
							builder.append("\n");					    
						//  separator	
							builder.append("\n");
						//	Get musics
							body = listMusics.getString(5);
							builder.append(body);
							String fileContent = builder.toString();												
							// A null result from ZipUtils.zip is reported as a file or path error
							// rather than an exception.
							if (ZipUtils.zip(name, fileContent, folder) == null){
								result = getString(R.string.messageFileOrPathError);
							} else {
								result = 	getString(R.string.messageFileExported);	
							}
							
				        } catch (UnsupportedEncodingException e){
				        	result = getString(R.string.musicExportingFatalError);
						} catch (FileNotFoundException e) {
							result = getString(R.string.musicExportingFatalError);
						} catch (IOException e) {
							result = getString(R.string.musicExportingFatalError);
						} finally {							
							// The finally block records the message and advances the cursor even
							// when writing failed, so the next pass reads the next row instead of
							// retrying the same one.
							resultImportMap.put(name, result);
							listMusics.moveToNext();
							if (progressDialog != null && incrementValue > -1) {
								progressDialog.incrementProgressBy(incrementValue);
							}
						} 
					} // for
					
			
					
					for (int i = 0; i < userListCursor.getCount(); i++) {
						if (canceled) {
							return null;
						}		
						String name,listname,fileInformation;
						listname = userListCursor.getString(1);
						// The LISTS_PREFIX keeps list entries apart from song entries that share a
						// name.
						name = ZipUtils.LISTS_PREFIX + listname;
						
						
						try {

							StringBuilder builder;
							builder = new StringBuilder();
							builder.append(listname);
							builder.append("\n");									
							// Each list file holds the list name, then one "artist | music |
							// provider" line per song, looked up by song id in column 0. The
							// provider loses ".txt" as in the song's own file, so the list finds it.
							Cursor musicsOfList = statusData.getAllMusicByListName(listname);
							musicsOfList.moveToFirst();
							while (!musicsOfList.isAfterLast()) {
								String musicName     = statusData.getMusicNameByMusicId(musicsOfList.getInt(0));
								String artistName    = statusData.getArtistByMusicId(musicsOfList.getInt(0));
								String providerText = statusData.getProviderTextByMusicId(musicsOfList.getInt(0)).replace(".txt", "");
								
					            builder.append(artistName + " | " + musicName + " | " + providerText);					                                
					            builder.append("\n");
					            musicsOfList.moveToNext();
					        } // while
							// Each list opens its own cursor, so it is closed before moving on to
							// the next list.
							musicsOfList.close();
							fileInformation = builder.toString();
							if (ZipUtils.zip(name, fileInformation, folder) == null){
								result = getString(R.string.messageFileOrPathError);
							} else {
								result = 	getString(R.string.messageFileExported);	
							}
		                } catch (IOException e) {
		                	result = getString(R.string.musicExportingFatalError);
		                } finally {
							resultImportMap.put(name, result);
							userListCursor.moveToNext();
							if (progressDialog != null && incrementValue > -1) {
								progressDialog.incrementProgressBy(incrementValue);
							}
						} // finally
				
					} // for		
					// updateCursor is posted only after both loops finish, so the result list
					// appears all at once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateCursor();
						}
					});
				} else {
					
					if (progressDialog !=null){
						ExportMusicActivity.this.progressDialog.dismiss();
					}
					
					// A toast and finish must run on the UI thread, which doInBackground is not
					// on.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ExportMusicActivity.this, getString(R.string.messageFileOrPathError),
									Toast.LENGTH_LONG)
									.show();
							finish();
						}
					});
				} // else
			} 
			// The result is always null; onPostExecute only dismisses the dialog.
			return null;
		} // doInBackground
		/*
		 * Return the folder for the given path
		 */
		private File getFolder(String uri) {
			// Only wraps the path; whether the folder exists is checked by the caller.
			return new File(uri);
		}
		/*
		 * Return the file, or null if it already exists.
		 */
		private File createFile(File dir, String fileName) throws IOException {
			File file = new File(dir, fileName);
			if (file.exists()) {
				file = null;
			}
			return file;
		}
		
		/*
		 * Return PrintWriter Object
		 */
		private PrintWriter getPrintWriter(File file)
				throws FileNotFoundException {
			// PrintWriter(File) creates or truncates the file and throws FileNotFoundException if
			// it cannot be opened.
			PrintWriter printWriter = new PrintWriter(file);
			return printWriter;
		}
		/*
		 * Print file header
		 */
		private void printFileHeader(PrintWriter printWriter,
				List<String> content) {
			for (String line : content) {
				printWriter.println(line);
			}
		}
		/*
		 * Print musics
		 */
		private void printBody(PrintWriter printWriter, String content) {
			// Writes the text as is, with no trailing line break, and flushes so it reaches the
			// file before closing.
			printWriter.print(content);
			printWriter.flush();
		}
		/*
		 * Close file
		 */
		private void closeFile(PrintWriter file) {
			// Tolerates null, so callers can close in a finally block even when opening failed.
			if (file != null) {
				file.close();
			}
		}
		/*
		 * Read file content
		 */
		private List<String> readFile(BufferedReader reader) throws IOException {
			List<String> linhas = new ArrayList<String>();
			// Reads while ready() reports buffered input, one line per entry.
			while (reader.ready()) {
				String line = reader.readLine();
				linhas.add(line);
			}
			return linhas;
		}
		
	
		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			
			progressDialog.dismiss();
		}
		
	} // SaveMusicFromDatabaseTask
		
	
	
	
	
}
