/*
 * Lists either artists or user lists in a ListView backed by a MatrixCursor copied from
 * StatusData; which one depends on the host BaseActivity's main view mode. updateCursor runs on
 * every resume and after each delete: it refreshes the header label, rebuilds the cursor and swaps
 * it into the adapter. On the artist view, a synthetic "all" row with id 0 heads the list. A long
 * press opens a one-option menu that leads to a confirm dialog, which deletes the artist by name
 * or the list by id and then refreshes both this fragment and the music fragment. The host must be
 * a RepertorioCifrasActivity, and a mode that matches neither view makes the label and cursor code
 * throw NullPointerException.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.adapter.ResultAdapter;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;

public class CategoryFragment extends Fragment
{
	RepertorioCifrasApplication repertorioApplication;
	StatusData statusData;
	ListView lv;

	ResultAdapter adapter;
	
	MatrixCursor parentCursor;

	/**
	 * The column order is fixed: the id comes first and the text second, matching the two values
	 * each copied row supplies.
	 */
	String[] columnNames = new String[] { COLUMN_ID, COLUMN_TEXT };
	
	static final String COLUMN_ID = "_id";
	static final String COLUMN_TEXT = "_artist";
	
	/**
	 * FROM and TO pair up by index, so the text column is shown in the itemRowCategory view of
	 * each row.
	 */
	static final String[] FROM = { COLUMN_TEXT };
	static final int[] TO = { R.id.itemRowCategory };
	TextView categoryLabel;
	LinearLayout createListLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		repertorioApplication = (RepertorioCifrasApplication)getActivity().getApplication();
		// statusData must be set here, before onResume triggers the first updateCursor.
		statusData = repertorioApplication.getStatusData();
		
		return inflater.inflate(R.layout.category, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{  
		super.onActivityCreated(savedInstanceState);
		
		// These views are looked up in the activity's hierarchy rather than the fragment's own
		// view, so they must exist there once the activity is created.
		categoryLabel = (TextView) getActivity().findViewById(R.id.idCategoryLabel);
		
		// This cursor starts empty; real rows arrive when onResume calls updateCursor.
		parentCursor = new MatrixCursor(columnNames);
		
		adapter = new ResultAdapter(getActivity(), R.layout.rowcategory, parentCursor, FROM, TO);
		
		lv = (ListView) getActivity().findViewById(R.id.listViewCategory);
		// Item clicks go to the host activity, and this cast fails unless the host is a
		// RepertorioCifrasActivity.
		lv.setOnItemClickListener((RepertorioCifrasActivity)getActivity());
		lv.setOnItemLongClickListener(new CategoryOnItemLongClickListener());
		lv.setAdapter(adapter);
		
		createListLayout = (LinearLayout) getActivity().findViewById(R.id.layoutCreateList);
	}
	
	public ListView getListView() 
	{
		return lv;
	}
	
	private void updateCategoryLabel()
	{
		categoryLabel.setText(this.getCategoryLabelText());
	}
	
	private String getCategoryLabelText()
	{
		String text;
		
		if(((BaseActivity)getActivity()).isMainViewArtistList())
		{
			text = getActivity().getString(R.string.artists);
		}
		else if(((BaseActivity)getActivity()).isMainViewUserList())
		{
			text = getActivity().getString(R.string.myList);
		}
		else
		{
			throw new NullPointerException();
		}
		
		return text;
	}
	
	public void updateCursor(boolean firstUpdate)
	{
		this.updateCategoryLabel();
		
		updateParentCursor();

		// adapter stays null until onActivityCreated has run.
		if(adapter != null)
		{
			adapter.changeCursor(this.parentCursor);	
			adapter.notifyDataSetChanged();
		}
		
		// Only the "all" row means no music saved yet: greet the user
		if(((BaseActivity)getActivity()).isMainViewArtistList() && (parentCursor.getCount() == 1) && firstUpdate)
		{
			// The welcome dialog is shown only for the pro version. Because the check includes
			// firstUpdate, it appears on resume but not after a delete.
			if(((BaseActivity)getActivity()).getRepertorioCifrasApplication().isProVersion())
			{
				TextView message = new TextView(getActivity());
		        message.setId(R.id.welcome_message);
		        message.setPadding(10, 10, 10, 10);
		        message.setText(Html.fromHtml(getString(R.string.messageGetMusic)));
		        message.setMovementMethod(LinkMovementMethod.getInstance());
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setIcon(R.drawable.ic_launcher);
		        builder.setTitle(getString(R.string.welcome));
				  
				builder.setView(message);
				builder.setCancelable(true)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						arg0.dismiss();
					}
				});
			
				builder.show();
			}
		}
	}

	private void updateParentCursor()
	{
		// A fresh cursor is built on every call. The create-list prompt is hidden by default and
		// shown only for an empty user list.
		this.parentCursor = new MatrixCursor(columnNames);
		this.createListLayout.setVisibility(View.GONE);
		
		Cursor cursor;
		if(((BaseActivity)getActivity()).isMainViewArtistList())
		{
			cursor = statusData.getAllArtist();
			
			// The synthetic row uses id "0". For example, with 3 saved artists parentCursor ends
			// with 4 rows, so a count of 1 means no artists exist.
			String[] allRow = new String[] { "0", this.getString(R.string.all) };
			parentCursor.addRow(allRow);
		}
		else if(((BaseActivity)getActivity()).isMainViewUserList())
		{
			cursor = statusData.getAllUserList();
			
			if(cursor.getCount() == 0)
			{
				this.createListLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.createListLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			throw new NullPointerException(); 
		}
		
		cursor.moveToFirst();
		
		// The loop runs once per source row and i is only a counter: with 2 rows, i takes the
		// values 1 and 2. An empty cursor runs the loop zero times.
		for(int i=1; i<cursor.getCount()+1; i++)
		{
			// This relies on the StatusData query returning the id in column 0 and the name in
			// column 1.
			int id = cursor.getInt(0);
			String name = cursor.getString(1);

			String[] newRow = new String[] { String.valueOf(id), name };
						
			parentCursor.addRow(newRow);

			cursor.moveToNext();
		}
		// The source cursor can be closed here because parentCursor holds copies of its values.
		cursor.close();
	}
	
	@Override
	public void onResume() 
	{
        super.onResume();
        
        this.updateCursor(true);
    }
	
	/**
	 * The dialog cannot be cancelled, so the user must answer yes or no. Artists are deleted by
	 * name and lists by id.
	 */
	public void deleteCategory(final long categoryId, final int position, final CharSequence categoryName, 
			final int titleDeleteCategory, final int messageDeleteCategory, final boolean isArtist)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());        
        
        builder.setTitle(getString(titleDeleteCategory));
        builder.setIcon(R.drawable.ic_launcher);
        
        builder.setMessage(getActivity().getString(messageDeleteCategory))
               .setCancelable(false)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) 
                   {                	   
                	   if(isArtist)
                	   {
                		   statusData.deleteArtist(categoryName.toString());
                	   }
                	   else
                	   {
                		   statusData.deleteListUser(categoryId);
                	   }

                       // Passing false keeps the welcome dialog from reappearing after a delete.
                       updateCursor(false);
                       
                       ((RepertorioCifrasActivity)getActivity()).refreshMusicFragment();
                   }
            })
            
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       dialog.cancel();
                   }
               });
        
        AlertDialog alert = builder.create();
        
        alert.show();
	}
	
    /**
     * A single instance serves every long press, and its fields carry the last pressed row's
     * details into the dialog's click handler; each long press overwrites them.
     */
    class CategoryOnItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
    	private long id;
		private int position;
		private CharSequence categoryName;
		/**
		 * The value -1 marks a title or message that no view mode has set yet.
		 */
		private int titleDeleteCategory = -1;
		private int messageDeleteCategory = -1;
		private boolean isArtist = true; 
    	
    	@Override
		public boolean onItemLongClick(AdapterView<?> l, View v, int pos, long id) 
		{
			boolean returnValue = false;
			ListView list = (ListView)l;
			
			// A fresh row view is inflated from the adapter to read the displayed name. This
			// assumes the row is a LinearLayout whose second child is the TextView.
			LinearLayout layout = (LinearLayout)list.getAdapter().getView(pos, null, null);
			TextView textView = (TextView)layout.getChildAt(1);
			
			categoryName = textView.getText();
			position = pos;

			if(((BaseActivity)getActivity()).isMainViewUserList())
			{
				titleDeleteCategory = R.string.titleDeleteList;
				messageDeleteCategory = R.string.messageDeleteList;
				isArtist = false;
			}
			else if(((BaseActivity)getActivity()).isMainViewArtistList())
			{
				// The "all" row cannot be deleted
				if(pos == 0)
				{
					// Returning false leaves the event unconsumed, so the "all" row gets no menu.
					return false;
				}
				
				titleDeleteCategory = R.string.titleDeleteArtist;
				messageDeleteCategory = R.string.messageDeleteArtist;
				isArtist = true;
			}
			
			if((titleDeleteCategory != -1) && (messageDeleteCategory != -1))
			{
				returnValue = true;
				// This is the id the ListView reports for the row; for user lists it is the one
				// deleteListUser receives.
				this.id = id;

				final CharSequence[] items = { CategoryFragment.this.getString(titleDeleteCategory) };

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(CategoryFragment.this.getString(R.string.optionChoose));
				builder.setItems(items, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int item) 
					{
                        CharSequence itemSelected = items[item];

                        // The menu has a single option, matched by its displayed title.
                        if(itemSelected.toString().equals(CategoryFragment.this.getString(titleDeleteCategory)))
                        {
                        	deleteCategory(CategoryOnItemLongClickListener.this.id, position, categoryName, titleDeleteCategory, messageDeleteCategory, isArtist);
                	   }
					}
				});

				AlertDialog alert = builder.create();

				alert.show();
			} 

			return returnValue;
		}
    }

	public void onCreateList(View view) 
	{
		((BaseActivity)getActivity()).createList();
	}
}
