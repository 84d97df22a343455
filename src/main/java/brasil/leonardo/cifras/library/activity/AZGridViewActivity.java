/*
 * Shows an alphabet grid and, on a tap, starts GridResultActivity with an alphabetical search for
 * the tapped cell against the current provider. onCreate reads the provider, builds a ResultSource
 * from it and writes the source label. openDialogChangeResultSource lets the user pick another
 * provider, and changeResultSource updates the shared provider field, stores a non-null choice in
 * the default preferences, rebuilds resultSource and relabels. The click handler decides between
 * searching and a network alert by reading the label text, so the label must stay in step with
 * provider.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.result.ResultSource;
import brasil.leonardo.cifras.library.entity.Providers;

import java.util.ArrayList;
import java.util.List;

public class AZGridViewActivity extends BaseActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.azgridview);

		gridView = (GridView) findViewById(R.id.gridView1);
		
		// One cell per letter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simplegridcustom, itens); 

		gridView.setAdapter(adapter);
		
		source = (TextView) findViewById(R.id.sourceLabel);
		buttonChangeResult = (Button) findViewById(R.id.buttonChangeResult);
		
		// provider is the value later sent as the "provider" extra and given to
		// ResultSource.getResultSource.
		provider = getProviderText();
		resultSource = getResultSource(provider);
		
		// updateSourceLabel reads both source and resultSource, so it must run after both are
		// assigned.
		updateSourceLabel();
		
		initializeSimpleToolBar();		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
			{
				// Local search works offline, remote sources need a connection
				if(source.getText().toString().trim().equals(getString(R.string.providerLabel) + ": " +getString(R.string.titleLocal)) || isNetworkConnected())
				{
					Intent searchIntent = new Intent(AZGridViewActivity.this, GridResultActivity.class);
					
					// The alphabetical search is the letter search that GridResultActivity reads;
					// the letter is the cell's own text, so "0-9" is passed as is.
					searchIntent.putExtra(SEARCH_TYPE_STRING, GridResultActivity.ALPHABETICAL_SEARCH);
					// Casting v to TextView works because an ArrayAdapter built with only a layout
					// id needs that layout's root to be a TextView.
					searchIntent.putExtra("letter", ((TextView)v).getText());
					// After the user picks the local source, provider is null, so this extra then
					// carries null.
					searchIntent.putExtra("provider", provider);
					
					startActivity(searchIntent);
				}
				else
				{
					showOkAlertBuilder(getString(R.string.networkConnectionTitle), getString(R.string.networkConnectionMessage));
				}
			}
		});
	}
	
	private void updateSourceLabel()
	{
		// The label has the form "<providerLabel>: <source label>", and the grid click handler
		// compares against exactly this form with the local title, so changing the format here
		// breaks the offline check.
		String sourceText = getString(R.string.providerLabel) + ": " +resultSource.getSourceLabel();
		
		// LinkMovementMethod makes any link inside the HTML label clickable.
		source.setMovementMethod(LinkMovementMethod.getInstance());
		source.setText(Html.fromHtml(sourceText));
	}
	
	/**
	 * There are 27 entries, "0-9" followed by A to Z, and a grid position maps directly to an
	 * index here.
	 */
	static final String[] itens = new String[] 
	{
		"0-9", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
		"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", 
		"V", "W", "X", "Y", "Z"
	};
	
	protected Button buttonChangeResult;
	
	GridView gridView;
	
	protected ResultSource resultSource;
	
	protected TextView source;

	private ResultSource getResultSource(String provider) 
	{
		return ResultSource.getResultSource(provider, AZGridViewActivity.this);
	}
	
	/**
	 * The View parameter matches the signature of a layout onClick handler.
	 */
	public void openDialogChangeResultSource(View view) 
	{
        List<CharSequence> items = new ArrayList<CharSequence>();
        items.add(getString(R.string.clickgratiscifrasName));
        items.add(getString(R.string.titleLocal));
	
        final CharSequence[] providers = items.toArray(new CharSequence[0]);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.titleProvider);
        
        builder.setItems(providers, new DialogInterface.OnClickListener() 
        {						
            @Override
            public void onClick(DialogInterface arg0, int item) 
            {
                CharSequence itemSelected = providers[item];
                
                // The choice is matched by its displayed string rather than by index.
                if(itemSelected.toString().equals(getString(R.string.clickgratiscifrasName)))
                {                	
                	changeResultSource("ClickGratis");
                }
                else if(itemSelected.toString().equals(getString(R.string.titleLocal)))
                {
                	// Choosing the local source passes null, which leaves the stored provider
                	// preference unchanged.
                	changeResultSource(null);
                }
            }
        });		
        
		builder.setNegativeButton(R.string.buttonCancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				arg0.dismiss();
			}
			
		});			
			
		builder.show();
	}
	
	private void changeResultSource(String providerName)
	{
		this.provider = providerName;
		
		if(providerName != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The stored value is Providers.getURL of the name, not the name itself.
			prefs.edit().putString("provider", Providers.getURL(providerName)).commit();
		}
		
		// Rebuilding from the new provider means that both the label and later grid searches use
		// the new choice.
		this.resultSource = this.getResultSource(provider);
		
		this.updateSourceLabel();
	}
}
