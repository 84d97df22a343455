/*
 * Compares two results by their titles alone, so titles equal apart from case tie; "Ave" and "ave"
 * compare as 0.
 */
package brasil.leonardo.cifras.library.util;

import brasil.leonardo.cifras.library.entity.Result;

import java.util.Comparator;

/**
 * Orders results by title, ignoring case.
 */
public class ResultComparator implements Comparator<Result> {

	public int compare(Result first, Result second) {
		// A null title in either result throws NullPointerException.
		return first.getTitle().compareToIgnoreCase(second.getTitle());
	}
}
