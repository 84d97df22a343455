package brasil.leonardo.cifras.library.util;

/**
 * File endings, each four characters with its dot, as ImportMusicActivity compares them.
 */
public class FileUtils {

	/**
	 * ZipUtils names an export from these: name + ".cfs" for the file and name + ".txt" for its
	 * entry.
	 */
	public static final String TXT_EXTENSION = ".txt";
	public static final String CFS_EXTENSION = ".cfs";
	public static final String MP3_EXTENSION = ".mp3";
	public static final String WAV_EXTENSION = ".wav";
	public static final String OGG_EXTENSION = ".ogg";
}
