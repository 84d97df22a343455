package brasil.leonardo.cifras.library.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds the "from" columns of a cursor to the "to" views of each row; the cursor may be null
 * until changeCursor gives one. It empties when its cursor is closed elsewhere (MusicListFragment's list
 * and grid share one), instead of binding a closed cursor.
 */
public class ResultAdapter extends SimpleCursorAdapter {

	public ResultAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		// The flag registers a content observer on the cursor, so change notifications on its data
		// reach the adapter.
		super(context, layout, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	}
}
