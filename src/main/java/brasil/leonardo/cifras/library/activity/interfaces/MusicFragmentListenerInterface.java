package brasil.leonardo.cifras.library.activity.interfaces;

import android.view.View;

/**
 * Implemented by the activities that hold a MusicListFragment.
 */
public interface MusicFragmentListenerInterface {

	void onChangeView(View view);

	void refreshOnDelete();
}
