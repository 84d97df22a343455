package brasil.leonardo.cifras.library.util;

import java.io.File;
import java.util.Comparator;

/**
 * Puts song files before list files, so a restored list finds its songs; each group in name
 * order.
 */
public class URIsImportComparator implements Comparator<String> {

	public int compare(String first, String second) {
		boolean firstIsList = isList(first);
		boolean secondIsList = isList(second);
		if (firstIsList != secondIsList) {
			// Any list sorts after any song, whatever the names.
			return firstIsList ? 1 : -1;
		}
		// The whole path is compared case-sensitively, so "Z.txt" sorts before "a.txt".
		return first.compareTo(second);
	}

	private boolean isList(String path) {
		// Only the file name is checked, and case matters: "lista_x.txt" counts as a song.
		return new File(path).getName().startsWith(ZipUtils.LISTS_PREFIX);
	}
}
