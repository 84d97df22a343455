/*
 * Handles text shared from other apps. For an ACTION_SEND of text/plain, it picks a ResultSource
 * by looking for a known site host in the text, asks that source to fetch and save the music, and
 * shows a progress dialog meanwhile. The source reports back through ResultListener callbacks: the
 * toast and alert callbacks close the dialog and show the message, and afterMusicSavedWhitSucess
 * clears the external-search help flag and finishes. The list callbacks do nothing because this
 * screen shows no results. Any other intent leaves only the empty layout on screen.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.result.CifraClubResultSource;
import brasil.leonardo.cifras.library.activity.result.CifrasComResultSource;
import brasil.leonardo.cifras.library.activity.result.ClickGratisResultSource;
import brasil.leonardo.cifras.library.activity.result.EChordsResultSource;
import brasil.leonardo.cifras.library.activity.result.LaCuerdaResultSource;
import brasil.leonardo.cifras.library.activity.result.PegaCifrasResultSource;
import brasil.leonardo.cifras.library.activity.result.ResultListener;
import brasil.leonardo.cifras.library.activity.result.ResultSource;
import brasil.leonardo.cifras.library.activity.result.TusAcordesResultSource;
import brasil.leonardo.cifras.library.entity.Result;

import java.util.List;

public class BrowserShareActivity extends SaveMusicActivity implements ResultListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsershareresult);
		Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();
	    String sharedText = "";

	    if (Intent.ACTION_SEND.equals(action) && type != null) 
	    {
	        if ("text/plain".equals(type)) 
	        {
	        	// EXTRA_TEXT can be null; selectResultSource then returns null and the not-found
	        	// alert appears.
	        	sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

	        	ResultSource rs = selectResultSource(sharedText);
	        	
        		if(rs != null)
        		{
        			// The save starts before progressDialog is assigned, and closeProgressDialog
        			// checks for null before dismissing.
        			rs.executeSaveMusicFromInternet(sharedText, true);
        			openProgressDialog();
        		}
        		else
        		{
        			messageAlertBuilder(getString(R.string.externalSearchNotFound));
        		}
	        } 
	    }
	}
	
	private void openProgressDialog() 
	{
        // The two true arguments make the dialog indeterminate and cancelable by the user.
        progressDialog = ProgressDialog.show(BrowserShareActivity.this, getText(R.string.procressing),
                getString(R.string.musicGetting), true, true);
	}

	/**
	 * Each test is a substring match anywhere in the shared text, and the first match in this
	 * order wins. Null text, or text with no known host, yields null.
	 */
	private ResultSource selectResultSource(String url)
	{
		ResultSource source = null;
		
		if(url != null)
		{
			if(url.contains("cifraclub.com.br"))
			{
				source = new CifraClubResultSource(this);
			}
			else if(url.contains("clickgratis.com.br/cifras"))
			{
				source = new ClickGratisResultSource(this);
			}
			else if(url.contains("cifras.com.br"))
			{
				source = new CifrasComResultSource(this);
			}
			else if(url.contains("pegacifra.com.br"))
			{
				source = new PegaCifrasResultSource(this);
			}
			else if(url.contains("lacuerda.net"))
			{
				source = new LaCuerdaResultSource(this);
			}
			else if(url.contains("tusacordes.com"))
			{
				source = new TusAcordesResultSource(this);
			}
			else if(url.contains("e-chords.com"))
			{
				source = new EChordsResultSource(this);
			}
		}
		
		return source;
	}

	@Override
	public void changeResultList(List<Result> newItens) {}

	@Override
	public void changeMusicList(List<Result> newItens) {}

	@Override
	public void saveMusicMessageToast(String message) 
	{
		this.closeProgressDialog();
		
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		
		toast.show();
		// The activity finishes right after the toast, since a successful share needs no further
		// screen.
		finish();
	}

	@Override
	public void saveMusicMessageAlertBuilder(String text) 
	{
		this.closeProgressDialog();
		
		// The alert's OK button finishes the activity, so an error still ends this screen once it
		// is acknowledged.
		messageAlertBuilder(text);
	}
	
	private void closeProgressDialog()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}	

	public void messageAlertBuilder(String text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(BrowserShareActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(text);
					 
		// Because the dialog is cancelable, dismissing it with back closes the dialog without
		// finishing the activity, unlike OK.
		builder.setCancelable(true);
					
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
					
		builder.show();
	}
	
	@Override
	public void afterMusicSavedWhitSucess()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BrowserShareActivity.this);
		
		// The flag defaults to true and is only ever cleared, so the write happens at most once
		// per install.
		boolean showExternalHelp = prefs.getBoolean("showExternalSearchHelp", true);

		if(showExternalHelp)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("showExternalSearchHelp", false);
			editor.commit();
		}
		
		finish();
	}
}
