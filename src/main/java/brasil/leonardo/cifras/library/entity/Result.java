package brasil.leonardo.cifras.library.entity;

/**
 * One search result: the path (or id) it points to and the title shown in the lists.
 */
public class Result {

	private String path;
	private String title;

	/**
	 * ResultComparator calls compareToIgnoreCase on the titles, so a null title fails when
	 * sorting.
	 */
	public Result(String path, String title) {
		this.path = path;
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}
}
