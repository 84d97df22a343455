package brasil.leonardo.cifras.library.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes and reads the .cfs files of export and import: a zip holding one text entry.
 */
public class ZipUtils {

	/**
	 * Exported user lists have file names starting with this prefix.
	 */
	public static final String LISTS_PREFIX = "LISTA_";

	/**
	 * Writing and reading both use UTF-8, so accented text survives a round trip.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Writes folder/name.cfs with the content as its only entry.
	 * @return the file written, or null when the folder cannot be written
	 */
	public static File zip(String name, String content, File folder) throws IOException {
		// An unusable folder gives null, not an exception. Stream errors still throw IOException.
		if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
			return null;
		}
		// An existing file with the same name is overwritten.
		File file = new File(folder, name + FileUtils.CFS_EXTENSION);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		try {
			// unzip never reads the entry name; only its text matters.
			out.putNextEntry(new ZipEntry(name + FileUtils.TXT_EXTENSION));
			out.write(content.getBytes(CHARSET));
			out.closeEntry();
		} finally {
			// Closing finishes the zip archive. A stream that is not closed leaves a file that is
			// not a valid zip.
			out.close();
		}
		return file;
	}

	/**
	 * @return the lines of the text inside the file; empty when it holds no entry
	 */
	public static List<String> unzip(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try {
			// Only the first entry is read; any others are ignored.
			if (in.getNextEntry() != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, CHARSET));
				String line;
				// readLine drops line ends, so "a\nb\n" gives [a, b] with no trailing empty line.
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}
		} finally {
			in.close();
		}
		return lines;
	}
}
