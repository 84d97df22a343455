package brasil.leonardo.cifras.library.util;

public class StringUtil {

	/**
	 * Replaces only the last occurrence of what by by; the text is returned unchanged when what
	 * does not occur.
	 */
	public static String replaceLast(String text, String what, String by) {
		int index = text.lastIndexOf(what);
		if (index < 0) {
			return text;
		}
		// For example, replaceLast("a-b-c", "-", "+") gives "a-b+c". An empty what matches at the
		// end, so replaceLast("ab", "", "x") gives "abx".
		return text.substring(0, index) + by + text.substring(index + what.length());
	}

	/**
	 * Returns "" for null, else the text itself.
	 */
	public static String returnIfEmpty(String text) {
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * A null text or one made only of spaces counts as empty.
	 */
	public static boolean isEmpty(String text) {
		// trim also strips tabs and line breaks, so "\t\n" counts as empty.
		return text == null || text.trim().length() == 0;
	}
}
