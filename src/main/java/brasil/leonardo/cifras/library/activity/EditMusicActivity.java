/*
 * Edits a saved music's artist, name and text. When an "idMusic" extra is present, onCreate loads
 * the record through initializeMusicInformation and fills the three text fields. onSave validates
 * the input, copies the values into the inherited fields, calls updateMusic and returns
 * RESULT_EDIT_MUSIC_SUCESS. The back key, the home button and the cancel menu item all lead to
 * confirmCancel, where Yes runs onSave and No returns RESULT_CANCEL.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.util.StringUtil;
import brasil.leonardo.cifras.library.view.LinedEditText;

public class EditMusicActivity extends MusicActivity
{
	EditText artistNameView;
	EditText musicNameView;
	LinedEditText editTextMusic;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editmusic);

		this.initializeSimpleToolBar();
		
		artistNameView = (EditText) findViewById(R.id.artistName);
		musicNameView = (EditText) findViewById(R.id.musicName);
		editTextMusic = (LinedEditText)findViewById(R.id.editTextMusic);
				
		// The default -1 means no id was given; the fields then stay empty.
		idMusic = this.getIntent().getLongExtra("idMusic", -1L);
		
		if(idMusic.longValue() != -1L)
        {
			this.initializeMusicInformation();
			
        	artistNameView.setText(artistName);
        	musicNameView.setText(musicName);
        	editTextMusic.setText(music);
        	// The text size uses fontSize, which initializeMusicInformation is expected to have
        	// set, and is applied in scaled pixels.
        	editTextMusic.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onSave()
	{
		boolean valid = true;

		// Values are trimmed before validation, so input made only of spaces counts as empty.
		this.artistName = StringUtil.returnIfEmpty(artistNameView.getText().toString().trim());
		this.musicName = StringUtil.returnIfEmpty(musicNameView.getText().toString().trim());
		
		// The artist is checked first, and the else-if means only one error toast appears per
		// attempt.
		if(StringUtil.isEmpty(artistName))
        {
        	Toast.makeText(getApplicationContext(), getString(R.string.artistNameRequired), 
        			Toast.LENGTH_LONG).show();
        	
        	artistNameView.setSelected(true);
        	
        	valid = false;
        }
        else if(StringUtil.isEmpty(musicName))
        {
        	Toast.makeText(getApplicationContext(), getString(R.string.musicNameRequired), 
        			Toast.LENGTH_LONG).show();

        	musicNameView.setFocusable(true);
        	
        	valid = false;
        }
        
        if(valid)
        {
        	String text = editTextMusic.getText().toString();
        	
        	// Text that is blank after trimming is rejected, and the screen stays open for
        	// correction.
        	if(!text.trim().equals(""))
        	{
				this.music = text;
				// updateMusic works from the artistName, musicName and music fields, so all three
				// must be assigned before this call.
				this.updateMusic();
					
				Intent returnIntent = new Intent();
    			setResult(RESULT_EDIT_MUSIC_SUCESS, returnIntent);
    			finish();
				
				Toast.makeText(this, getString(R.string.messageEditMusicSucess), Toast.LENGTH_LONG).show();
        	}
        	else
        	{
        		Toast.makeText(this, getString(R.string.erroMusicEmpty), Toast.LENGTH_LONG).show();
        	}
        }
	}

	@Override
	public void onCancel()
	{
		confirmCancel();
	}
	
	public void cancelWhitoutSave()
	{
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCEL, returnIntent);
		finish();
		
        Toast.makeText(this, getString(R.string.cancelOperation), Toast.LENGTH_LONG).show();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
	    if ( keyCode == KeyEvent.KEYCODE_BACK )  
	    {
	    	// The confirm dialog opens and the key is consumed here, so the screen stays open
	    	// until an answer is given.
	    	confirmCancel();
	    	return true;
	    }
	 
	    return super.onKeyDown(keyCode, event);  
	}
	
	public void confirmCancel()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
		// Because the dialog cannot be cancelled, the user must choose. Choosing Yes with invalid
		// input shows the validation toast and keeps the screen open.
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.saveQuestion));

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				cancelWhitoutSave();
			}
		});

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				onSave();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		this.addMenuSave(menu);
		this.addMenuCancel(menu);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean value = true;

		// The action bar home button is handled as a cancel, so it also asks for confirmation.
		if(item.getItemId() == android.R.id.home)  
		{
			onCancel();
		}
		else if(item.getTitle().equals(getString(R.string.buttonSave)))
		{
			onSave();
		}
		else if(item.getTitle().equals(getString(R.string.buttonCancel)))
		{
			onCancel();
		}
		else
		{
			value = super.onOptionsItemSelected(item);
		}
	
		return value;
	}
}
