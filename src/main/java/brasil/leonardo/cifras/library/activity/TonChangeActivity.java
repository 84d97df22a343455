/*
 * Shows a dialog with a seek bar for choosing a signed transposition, in steps of half a tone from
 * -6.5 to +6.5 tones. The bar position is mapped to an index into values, and the label shows the
 * chosen value. OK returns the index minus 13, which is a number of half tones, with
 * RESULT_TON_CHANGE_SUCESS. Cancel, Back, or OK with no change returns RESULT_CANCEL.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;

/**
 * Activity para selecionar tonalidade.
 */
public class TonChangeActivity extends BaseActivity {

	public static final String TON_QUANTITY = "tomquantity";
	AlertDialog alert;
	SeekBar bar;
	/**
	 * Stays null until the bar is first moved, so the OK handler treats null as no change.
	 */
	Integer position;
	TextView tonalityTextView;
	
	/**
	 * Holds 27 entries with "0" at index 13. Each step of the array is half a tone, which is one
	 * semitone for the caller.
	 */
	String[] values=new String[]{"-6.5","-6" ,"-5.5" ,"-5" ,"-4.5" ,"-4" ,"-3.5" ,"-3" ,"-2.5","-2","-1.5", "-1","-0.5","0", "+0.5","+1","+1.5", "+2","+2.5", "+3","+3.5", "+4","+4.5", "+5","+5.5", "+6","+6.5"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity shows only a transparent layout, so the dialog built here is all the user
		// sees.
		setContentView(R.layout.transparentlayout);
		View view = getLayoutInflater().inflate(R.layout.tonchange, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getString(R.string.titleTonChance));
		builder.setView(view);
		// Because the dialog is not cancelable, leaving it goes only through the buttons or the
		// Back key listener.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new OnOkClickListener());
		builder.setNegativeButton(R.string.buttonCancel, new OnCancelClickListener());
		builder.setOnKeyListener(new BackKeyListener());
		alert = builder.create();
		alert.show();
		
		bar =(SeekBar) alert.findViewById(R.id.tonalitySeekBar);
		
		bar.setOnSeekBarChangeListener(new SeekTonalityBarChangeListener());

		tonalityTextView = (TextView) alert.findViewById(R.id.tonalityTextView);
	}

	private void returnSucessFinishActivity() {
		Intent returnIntent = new Intent();
		// index 13 of values is "0", so this yields the signed number of half tones
		returnIntent.putExtra(TON_QUANTITY, position - 13);
		setResult(RESULT_TON_CHANGE_SUCESS, returnIntent);
		finish();
	}

	private void returnCancelFinishActivity() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCEL, returnIntent);
		finish();
	}

	class BackKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back is handled like Cancel. Returning false still lets the dialog process the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
				returnCancelFinishActivity();
				finish();
			}
			return false;
		}
	}

	class OnOkClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Index 13 means 0 tones, so there is nothing to apply, and the result is a cancel.
			if (position != null && position != 13) {
				returnSucessFinishActivity();
			} else {
				returnCancelFinishActivity();
			}
			finish();
		}
	}

	class OnCancelClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			returnCancelFinishActivity();
			finish();
		}
	}

	class SeekTonalityBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			position = returPosition(progress);
		
		String value = values[position];
		
		tonalityTextView.setText(" " + value + " Tom(ns)"  );
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		// Maps the seek bar progress (10 steps per value) to an index into values
		public int returPosition(int value) {
			// Example: progress 57 gives 5.7, which rounds up to index 6 ("-3.5"). Progress 137
			// gives 13 by integer division, which is index 13 ("0"). Progress 130 also gives index
			// 13, and progress 0 gives index 0.
			long position = 0;
			if (value != 0) {
				if (value==130)
				{
					position = (value/10);
				}
				else if (value < 130) {
					double a = (double) value / 10;
					position = Math.round(Math.ceil(a));
				} else if (value > 130) {
					double a = (double) (value / 10);
					position = Math.round(Math.floor(a));
				} 
			} 
			return (int) position;
		}
		
	}
	
}
