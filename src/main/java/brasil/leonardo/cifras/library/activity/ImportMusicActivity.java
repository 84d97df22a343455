/*
 * Imports songs and user lists from the path in the "uri" extra, which is either one file or a
 * folder whose direct files end with an allowed extension, and lists a result message for each
 * file. onResume starts SaveMusicFromFileTask. That task reads each file on a background thread,
 * using ZipUtils for archives that match FileUtils.CFS_EXTENSION and an encoding-detecting reader
 * for the rest, and passes the lines to song or user-list parsing. It records one message per file
 * name in resultImportMap. When the loop ends, updateCursor runs on the UI thread, turns that map
 * into a MatrixCursor for ResultAdapter and dismisses the progress dialog.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.adapter.ResultAdapter;
import brasil.leonardo.cifras.library.util.FileUtils;
import brasil.leonardo.cifras.library.util.URIsImportComparator;
import brasil.leonardo.cifras.library.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.universalchardet.UniversalDetector;

public class ImportMusicActivity extends SaveMusicActivity {

	/* Cursor Adpter*/
	static final String COLUMN_ID = "_id";
	static final String COLUMN_TEXT = "_fileName";
	static final String COLUMN_MESSAGE = "_message";
	
	/**
	 * FROM and TO are matched by position: cursor column FROM[i] is shown in view TO[i], so both
	 * arrays must keep the same length and order.
	 */
	static final String[] FROM = {COLUMN_TEXT, COLUMN_MESSAGE};
	static final int[] TO = {R.id.itemRowResultImportFileName, R.id.itemRowResultImportMessage};
	
	/**
	 * Android cursor adapters require the "_id" column; updateCursor fills the three columns in
	 * this order.
	 */
	String[] columnNames = {COLUMN_ID, COLUMN_TEXT, COLUMN_MESSAGE };
	MatrixCursor resultCursor;	
	
	ResultAdapter adapter;
	ListView listView;
	String URI;
	TextView titleTextView;
	/**
	 * Maps each file name to its result message; a later file with the same name replaces the
	 * earlier entry, and as a HashMap it yields rows in no fixed order.
	 */
	Map<String,String> resultImportMap;
	/**
	 * Holds whole four-character endings, dot included, as compared by isExtensionAllowed.
	 */
	List<String> extensions;
	/**
	 * Written by the cancel listener on the UI thread and read by the background loop, hence
	 * volatile.
	 */
	volatile boolean cancel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.importmusic);
        // resultCursor is still null here, so the list stays empty until updateCursor swaps in a
        // filled cursor.
        adapter = new ResultAdapter(this, R.layout.rowimportresult, resultCursor, FROM, TO);                
        listView = (ListView) findViewById(R.id.listImportMusic);
        listView.setAdapter(adapter);
        
        Bundle bundle = getIntent().getExtras();
        URI = bundle.getString("uri");
        resultImportMap = new HashMap<String,String>();
        extensions = bundle.getStringArrayList("extensions");
        //Without allowed extensions, only .txt files are imported
        if(extensions == null || extensions.size() == 0) {
        	extensions = new ArrayList<String>();
        	extensions.add(FileUtils.TXT_EXTENSION);
        }
        
        //Title
        String title = bundle.getString("title");
        if(title != null) {
	        // The title view is looked up only when a title extra is present; otherwise the layout
	        // keeps its own text.
	        titleTextView = (TextView) findViewById(R.id.titleImportMusic);
        	titleTextView.setText(title);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume clears an earlier cancel and starts a fresh import of the same uri, adding
		// its results to the existing resultImportMap.
		cancel = false;
		SaveMusicFromFileTask saveMusicFromFileTask = new SaveMusicFromFileTask();
        saveMusicFromFileTask.execute();
	}
	
	protected void finshihActivity() {
		finish();
	}
    
    private boolean isExtensionAllowed(File file) {
    	// The extension is taken to be the last four characters of the name, dot included, for
    	// example ".txt" from "song.txt". A name shorter than four characters is taken whole, and
    	// so is not allowed.
    	String extension = file.getName().substring(Math.max(0, file.getName().length() - 4), file.getName().length());
    	// List.contains uses equals, so the match is case-sensitive: "SONG.TXT" ends in ".TXT",
    	// which matches only if that exact string is in extensions.
    	return extensions.contains(extension);
    }
    
    private boolean isZipFile(File file) {
    	// These files are read with ZipUtils.unzip instead of a text reader.
    	String extension = file.getName().substring((file.getName().length() - 4), file.getName().length());
    	return extension.equals(FileUtils.CFS_EXTENSION);
    }
    
    private boolean isTxtFile(File file) {
    	String extension = file.getName().substring((file.getName().length() - 4), file.getName().length());
    	return extension.equals(FileUtils.TXT_EXTENSION);
    }
	
    /**
     * Must run on the UI thread because it swaps the adapter's cursor and dismisses the dialog,
     * which is why the task posts it with runOnUiThread.
     */
    public void updateCursor() {
    	/* GERANDO O CURSOR */
    	resultCursor = new MatrixCursor(columnNames);
    	int count = 1;    	
    	Set<String> chaves = resultImportMap.keySet();    	
    	for (String chave: chaves) {    		
    		String[] row = new String[3];
    		// Row ids start at 1 and follow the map's iteration order, so two results get ids "1"
    		// and "2".
    		row[0] = String.valueOf(count++);
    		row[1] = chave;
    		row[2] = resultImportMap.get(chave);
    		resultCursor.addRow(row);
    	}  	
    	
    	//Notica o adpter que pode atualizar    	
    	if(adapter != null) {
    		adapter.changeCursor(resultCursor);
    		adapter.notifyDataSetChanged();
    	}
    	
    	//Escondendo o progress dialog
    	if(progressDialog != null)
    		progressDialog.dismiss();
    }
    
	//Class
	class SaveMusicFromFileTask extends AsyncTask<String, Void, String>{        

        @Override
        protected String doInBackground(String... params) {
        	
        	runOnUiThread(new Runnable() {               
                public void run() {
            		progressDialog = new ProgressDialog(ImportMusicActivity.this);
            		progressDialog.setOnCancelListener(new SaveMusicCancelListener());
            		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            		progressDialog.setMessage(getText(R.string.procressing));
            		progressDialog.setCancelable(true);
            		progressDialog.show();
                }
        	});
        	
        	
        	List<String> URIs = new ArrayList<String>();
        	File fileOrFolder = getFile(URI);
        	
        	// A missing path goes to the last else, which shows messageFileOrPathError and
        	// finishes.
        	if(fileOrFolder != null && fileOrFolder.exists()) {
        		if(fileOrFolder.isFile()) {
        			// A single file is queued even if its extension is not allowed; the loop then
        			// records musicImportingFileTypeError for it.
        			URIs.add(URI);
        		}else if(fileOrFolder.isDirectory()) {
        			// Only direct children are listed, and the isFile check skips subfolders, so
        			// the import does not recurse.
        			File[] files = fileOrFolder.listFiles();
        			if(files == null || files.length == 0) {
        				runOnUiThread(new Runnable() {
    		                public void run() {
	    	            		Toast.makeText(ImportMusicActivity.this, getString(R.string.messageFolderEmpty), Toast.LENGTH_LONG).show();
	    	            		progressDialog.dismiss();
	    	                	finish();
                            }
    	            	});  		            	
    		            // Returning here skips the dialog dismissal below; the dialog is dismissed and
    		            // finish() runs later on the UI thread.
    		            return null;  
        			} else {
        				for(File possibleFile : files) {
        					if(possibleFile.isFile() && isExtensionAllowed(possibleFile))
        							URIs.add(possibleFile.getAbsolutePath());
        				}
        			}
        		}        		
        		
        		if(URIs.size() > 0) {
        			// Progress is counted in files, one step per processed file.
        			if(progressDialog != null)
        				progressDialog.setMax(URIs.size());

        			int interval = 1;
            		String message = "";
        			
        	        //Preparando o vetor
        	        Collections.sort(URIs, new URIsImportComparator());
        			// The cancel flag is checked only between files, so the current file is
        			// finished and recorded, and the results gathered so far are still shown.
        			for(int i = 0; i < URIs.size() && !cancel; i++) {    				
        				String path = URIs.get(i);
        	    		File file = getFile(path);
        	    		List<String> linesFile = null;
        	    		BufferedReader br = null;
        	    		try {
        	    			// Checking the extension again per path is what catches a single
        	    			// disallowed file.
        	    			if(file != null && isExtensionAllowed(file)) {

        	    				if(isZipFile(file)) {
        	    					linesFile = ZipUtils.unzip(file);
        	    				} else {
        	    					br = openFile(file);
    	        					// A null reader leaves an empty list, which is reported below
    	        					// as a blank file.
    	        					if(br == null) {
    	        						linesFile = new ArrayList<String>();
    	        						
    	        					}else {
    	        						// Each readFile call reads while the reader is ready and
    	        						// replaces linesFile with its own new list.
    	        						while(br.ready()) {
    	        							linesFile = readFile(br);			
    	        						}
    	        					}    	        						
        	    				}
        	    				
        	    				if(linesFile != null && linesFile.size() != 0) {
        	    					// A name starting with ZipUtils.LISTS_PREFIX is read as a user
        	    					// list, any other name as one song.
        	    					if(file.getName().startsWith(ZipUtils.LISTS_PREFIX))
        	    						message = importUserListFile(file, linesFile);
        	    					else
        	    						message = importMusicFile(file, path, linesFile);    	    					
        	    				}else {
        	    					message = getString(R.string.erroFileBlank);
        	    				}        			
        	    				
        	    			} else {
        	            		message = getString(R.string.musicImportingFileTypeError);        	    				
            				}
        	    		} catch (UnsupportedEncodingException e) {
    	        			message = getString(R.string.musicImportingFatalError);
    	        			e.printStackTrace();
    	        		} catch (FileNotFoundException e) {
    	        			message = getString(R.string.musicImportingFatalError);
    	        			e.printStackTrace();
    	        		} catch (IOException e) {
    	        			message = getString(R.string.musicImportingFatalError);
    	        			e.printStackTrace();
    	        		} finally {
        					// The result is stored under the bare file name and the reader is
        					// closed here on success or failure alike.
        					resultImportMap.put(file.getName(), message);
    	        			if(br != null)
    	        				closeFile(br);
    	        			
        					if(progressDialog != null) {
        						if(interval > -1)
        							progressDialog.incrementProgressBy(interval);
        					}
    	        		}			
        			}
    		        
        			if(progressDialog != null)
    	        		progressDialog.dismiss();

        			// updateCursor builds the result rows and dismisses the dialog on the UI
        			// thread.
        			runOnUiThread(new Runnable() {                
    		            public void run() {
    		            	updateCursor();
    		            }
    		        });
    		    			
        		}else {
	        		// Reached when the folder has files but none with an allowed extension.
	        		runOnUiThread(new Runnable() {                
		                public void run() {
		            		Toast.makeText(ImportMusicActivity.this, getString(R.string.messageFolderEmpty), Toast.LENGTH_LONG).show();
		            		progressDialog.dismiss();
		                	finish();
                        }
	            	});  	
        		}
        		
        	}else {    		
        		if(progressDialog != null)
	        		progressDialog.dismiss();
        		
        		runOnUiThread(new Runnable() {                
	                public void run() {
	            		Toast.makeText(ImportMusicActivity.this, getString(R.string.messageFileOrPathError), Toast.LENGTH_LONG).show();
	                	finish();
                    }
            	});  		            	
            }
        	
            return null;
        }

		/**
		 * Scans the leading lines for a header, reads optional source and url lines after it and
		 * saves the rest as the song text. startSong counts every visited line, blanks included,
		 * so after a break it is the index of the line that follows the header.
		 */
		private String importMusicFile(File file, String path, List<String> linesFile) {
			String message;
			String artist = null;
            String music = null;
            String source = file.getName();
            String url = path;
            int startSong = 0;
            boolean firstRule = true;
            boolean musicValid = false;
            boolean artistWasSet = false;
            for(String line: linesFile) {
            	startSong++;
            	if(line.trim().equals(""))
            		continue;
            	
            	//<artista> - <música>
                if(line.contains(" - ") && firstRule) {
                	String[] ART_SONG = line.split(" - ");
                	if(ART_SONG.length != 2)
                		musicValid = false;
                	else {
		            	artist = ART_SONG[0].trim();
		            	music = ART_SONG[1].trim();
		            	musicValid = true;
                	}
                	break;
                }else if((line.toLowerCase().contains("artista:") || line.toLowerCase().contains("artist:")) && !artistWasSet) {
                	firstRule = false;
                	String[] ART = line.split(":");
	            	if(ART.length == 2) {
	            		artist = ART[1].trim();
	            		artistWasSet = true;
	            	} else {
	            		musicValid = false;
	            		break;
	            	}            
                }else if((line.toLowerCase().contains("musica:") 
                		|| line.toLowerCase().contains("música:") 
                		|| line.toLowerCase().contains("music:")) && artistWasSet) {
					String[] SONG = line.split(":");
                	if(SONG.length != 2)
                		musicValid = false;
                	else {
                		music = SONG[1].trim();
                		musicValid = true;
                	}
                	break;
                }                        
            }
            
            // This needs at least two lines after the header. For example, with the header on line
            // 1 and a 5-line file, 5 >= 1 + 2, so line 2 is checked for the source, and the line
            // after the source, or line 2 when there is none, for the url.
            if(linesFile.size() >= startSong + 2) {
            	String possibleSource = linesFile.get(startSong);
            	
            	if(possibleSource.toLowerCase().contains("fonte:") 
            			|| possibleSource.toLowerCase().contains("source:")) {
            		String[] SOURCE = possibleSource.split(":");
            		if(SOURCE.length == 2) {
            			source = SOURCE[1].trim();
            			startSong++;
            		}
            	}
            	// The url is expected on the line right after the source, or after the header when
            	// there is no source line.
            	String possibleURL = linesFile.get(startSong);
            	
            	if(possibleURL.toLowerCase().startsWith("url:")) {
            		url = possibleURL.substring(4, possibleURL.length()).trim();
            		startSong++;
            	}
            }
            
            // A file with no accepted header, or an artist line without a music line, leaves
            // musicValid false and is not saved.
            if(musicValid) {
            	StringBuilder musicSB = new StringBuilder();
            	// Every remaining line, blanks included, is kept with a trailing newline.
            	for(int j = startSong; j < linesFile.size(); j++) {
            		musicSB.append(linesFile.get(j) + "\n");
                }
            	String musicText = musicSB.toString();
            	boolean musicSaved = saveMusic(artist, music, url, source, musicText, false);
            		            		
                // A false result from saveMusic is reported as duplicatedMusic.
                if(musicSaved) {
        			message = getString(R.string.messageFileImported);
            	}else {
            		message = getString(R.string.duplicatedMusic);
                }
        	} else {
        		message = getString(R.string.musicImportingValidationError);
        	}
			return message;
		}
		
		/**
		 * The first non-blank line names a new list, and each later non-blank line must be "artist
		 * | music | source". At least two lines, blank ones counted, are required.
		 */
		private String importUserListFile(File file, List<String> linesFile) {
			String message;
			long listId = 0;
            boolean firstLine = true;
            boolean valid = false;
			
            if(linesFile.size() >= 2) {
                for(String line: linesFile) {
                	if(line.trim().equals(""))
                		continue;
                	
                	if(firstLine) {
                		String listName = line;
        				boolean created = createList(listName);
        				if(created) {
        					// The new list's id is looked up by the same name that createList was
        					// given.
        					listId = statusData.getUserListIdByListName(listName);
        					firstLine = false;
        					valid = true;
        				}else {
        					valid = false;
        					break;
        				}
        				
    				}else {
    					// The split is on " | " with its spaces and the fields are not trimmed, so
    					// each must match the stored value exactly.
    					String[] musicInformation = line.split(" \\| ");
                    	if(musicInformation.length == 3) {
                    		String artist = musicInformation[0];
                    		String music = musicInformation[1];
                    		String source = musicInformation[2];
                    		long musicId = statusData.getMusicIdByInformations(artist, music, source);
                    		
                    		// A song that is not found (id 0) is skipped, and the file can still
                    		// be reported as imported.
                    		if(listId != 0 && musicId != 0)
                    			statusData.inserMusinInUserList(listId, musicId);
                    	}else {
                    		// A malformed line stops the import with a validation error, but the
                    		// list and any songs already added stay.
                    		valid = false;
                    		break;
                    	}
    					
    				}
                }
            }else {
            	valid = false;
            }
    		
    		if(!valid)
    			message = getString(R.string.musicImportingValidationError);
    		else
    			message = getString(R.string.messageFileImported);
    			
			return message; 
		}

		private File getFile(String URI) {
			return new File(URI);
		}
    	
    	private BufferedReader openFile(File file) throws IOException {
    		//Detectar caracteres
    	    byte[] buf = new byte[4096];
    	    FileInputStream fis = new FileInputStream(file);
    	    
    	    UniversalDetector detector = new UniversalDetector(null);

    	    int nread;
    	    // Reads 4 KB blocks until the end of the file or until the detector is sure. This
    	    // sampling stream is closed before the file is opened again for reading.
    	    while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
    	      detector.handleData(buf, 0, nread);
    	    }
    	    fis.close();
    	    detector.dataEnd();

    	    // When the detector gives no answer, UTF-8 is assumed.
    	    String encoding = detector.getDetectedCharset();
    	    if (encoding != null) {
    	      System.out.println("Detected encoding = " + encoding);
    	    } else {
    	    	encoding="UTF-8";
    	    }
    	    
    		// The returned reader owns a new stream over the file; the caller closes it through
    		// closeFile in its finally block.
    		return new BufferedReader(
		    		new InputStreamReader(new FileInputStream(file), encoding ));
		}
    	
    	/**
    	 * A close failure is only logged, so it never replaces the file's result message.
    	 */
    	private void closeFile(BufferedReader in) {
    		if(in != null) {
	    		try {
					in.close();
				} catch (IOException e) {
					Log.e(ImportMusicActivity.class.toString(), "Erro ao fechar arquivos na importa??o.");
					e.printStackTrace();
				}
    		}
		}
		
		/**
		 * readLine strips the line endings; reading stops as soon as the reader no longer reports
		 * ready.
		 */
		private List<String> readFile(BufferedReader in) throws IOException {					
			String str;
			List<String> linhas = new ArrayList<String>();
			while(in.ready()) {
				str = in.readLine();
				linhas.add(str);
			}
			return linhas;		
		}	        
    }
	
	public void onBack(View v) {
    	finish();
    }
	
	//Class-Helper	
    class SaveMusicCancelListener implements DialogInterface.OnCancelListener {
        /**
         * Only sets the flag; the background loop sees it before it starts its next file.
         */
        public void onCancel(DialogInterface dialog){
        	cancel = true;
        }
    }
}
