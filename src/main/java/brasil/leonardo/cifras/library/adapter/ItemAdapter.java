package brasil.leonardo.cifras.library.adapter;

/**
 * Holds the listener that is told which Item was tapped (ShowMusicActivity's bottom sheet).
 */
public class ItemAdapter {

	public interface ItemListener {
		void onItemClick(Item item);
	}
}
