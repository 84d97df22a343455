/*
 * Shows one piece of text in a fragment whose whole view is a padded TextView. newInstance stores
 * the text in the fragment's arguments, and onCreateView reads it back from there when the view is
 * built.
 */
package brasil.leonardo.cifras.library.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page that shows one text.
 */
public class MusicFragment extends Fragment {

	private static final String KEY_CONTENT = "content";

	/**
	 * Use this factory instead of the constructor. A fragment made with the bare constructor has
	 * no arguments, so getArguments() in onCreateView would be null.
	 */
	public static MusicFragment newInstance(String content) {
		MusicFragment fragment = new MusicFragment();
		Bundle arguments = new Bundle();
		arguments.putString(KEY_CONTENT, content);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setPadding(20, 20, 20, 20);
		text.setText(getArguments().getString(KEY_CONTENT));
		return text;
	}
}
