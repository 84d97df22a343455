/*
 * Lets the user reorder a list of songs in a non-cancelable dialog over a transparent screen and
 * hands the new order back to the caller. The song ids arrive as the arrayIds extra; updateContent
 * turns them into a cursor of position and name rows for the list, and the up and down row buttons
 * swap neighbouring ids and rebuild it. OK returns the reordered ids with
 * RESULT_CODE_ORDER_LIST_SUCESS, while Cancel or Back returns RESULT_CANCEL with no ids.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.adapter.ResultAdapter;
import brasil.leonardo.cifras.library.db.StatusData;

import java.util.HashMap;

public class OrderListActivity extends BaseActivity {

	static final String COLUMN_ID = "_id";
	static final String COLUMN_MUSIC_NAME = "_musicName";

	ListView list;
	StatusData data;
	static final String[] FROM = { COLUMN_MUSIC_NAME };
	static final int[] TO = { R.id.itemRowOrderMusic };

	AlertDialog alert;

	ResultAdapter adapter;

	long[] arrayIds;

	MatrixCursor resultCursor;
	String[] columnNames = new String[] { COLUMN_ID, COLUMN_MUSIC_NAME };

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparentlayout);

		View view = getLayoutInflater().inflate(R.layout.orderlistmusic, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getString(R.string.titleOrderList));
		builder.setView(view);
		// Not cancelable, so Back does not close the dialog on its own; BackKeyListener handles
		// that key instead.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new OnOkClickListener());
		builder.setNegativeButton(R.string.buttonCancel, new OnCancelClickListener());
		builder.setOnKeyListener(new BackKeyListener());

		alert = builder.create();
		alert.show();

		statusData = getRepertorioCifrasApplication().getStatusData();
		arrayIds = getIntent().getLongArrayExtra("arrayIds");

		// resultCursor is still null here; the first rows arrive when onResume calls updateContent
		// and swaps a cursor into the adapter.
		adapter = new ResultAdapter(this, R.layout.rowordermusic, resultCursor, FROM, TO);

		// The list is part of the dialog's view, so it is looked up on the shown dialog rather
		// than on the activity.
		list = (ListView) alert.findViewById(R.id.listOrder);
		list.setAdapter(adapter);
	}

	class BackKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
				returnCancelFinishActivity();
				finish();
			}
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateContent();
	}

	HashMap<Long, String> musicNameById;

	/**
	 * Names are looked up once per id and cached, since reordering only moves ids around; each
	 * call then rebuilds the whole cursor in the current order. The _id column holds the 1-based
	 * position, so ids [7, 3] give rows (1, name of 7) and (2, name of 3).
	 */
	public void updateContent() {
		if (musicNameById == null) {
			musicNameById = new HashMap<Long, String>();
			for (long idMusic : arrayIds) {
				String musicName = statusData.getMusicNameByMusicId(idMusic);
				musicNameById.put(idMusic, musicName);
			}
		}

		resultCursor = new MatrixCursor(columnNames);
		for (int i = 0; i < arrayIds.length; i++) {
			String[] newRow = new String[] { String.valueOf(i + 1), musicNameById.get(arrayIds[i]) };
			resultCursor.addRow(newRow);
		}
		if (adapter != null) {
			adapter.changeCursor(resultCursor);
			adapter.notifyDataSetChanged();
		}
	}

	private void returnSucessFinishActivity() {
		Intent returnIntent = new Intent();
		// The result carries the current, possibly reordered, array under the same arrayIds key it
		// came in with.
		returnIntent.putExtra("arrayIds", arrayIds);
		setResult(RESULT_CODE_ORDER_LIST_SUCESS, returnIntent);
		finish();
	}

	private void returnCancelFinishActivity() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCEL, returnIntent);
		finish();
	}

	/**
	 * Swaps the id at position with the one above it; position 0 has nothing above and is left
	 * alone, and [7, 3, 9] at position 2 becomes [7, 9, 3].
	 */
	protected void upMusicInUserList(int position) {
		if (position > 0) {
			long[] newArrayIds = arrayIds.clone();
			long valueIPosition = newArrayIds[position];
			long valueIPositionBefore = newArrayIds[position - 1];
			newArrayIds[position] = valueIPositionBefore;
			newArrayIds[position - 1] = valueIPosition;
			arrayIds = newArrayIds;
			updateContent();
		}
	}

	/**
	 * Mirror of upMusicInUserList: the last position has nothing below and is left alone.
	 */
	protected void downMusicInUserList(int position) {
		long[] newArrayIds = arrayIds.clone();
		if (position < (newArrayIds.length - 1)) {
			long valueIPosition = newArrayIds[position];
			long valueIPositionAfter = newArrayIds[position + 1];
			newArrayIds[position] = valueIPositionAfter;
			newArrayIds[position + 1] = valueIPosition;
			arrayIds = newArrayIds;
			updateContent();
		}
	}

	public void onButtonOrderListUp(View view) {
		if (view != null) {
			// view is the pressed button inside a row; getPositionForView walks up to that row to
			// find its list position.
			int position = list.getPositionForView(view);
			upMusicInUserList(position);
		}
	}

	public void onDownOrderListUp(View view) {
		if (view != null) {
			int position = list.getPositionForView(view);
			downMusicInUserList(position);
		}
	}

	class OnCancelClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			returnCancelFinishActivity();
			finish();
		}
	}

	class OnOkClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			returnSucessFinishActivity();
			finish();
		}
	}

}
