package brasil.leonardo.cifras.library.adapter;

/**
 * An entry of ItemAdapter: an icon and a title.
 */
public class Item {

	private int drawableResource;
	private String title;

	public Item(int drawableResource, String title) {
		this.drawableResource = drawableResource;
		this.title = title;
	}
}
