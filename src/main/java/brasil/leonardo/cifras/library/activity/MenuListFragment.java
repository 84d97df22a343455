/*
 * Supplies a side menu of ten fixed entries, each an icon and a title, and turns a tap into a call
 * on the host BaseActivity. onActivityCreated fills two collections: menuItens keeps every entry
 * in creation order, and the adapter holds only the rows on screen. onListItemClick maps a tapped
 * row back to its index in menuItens. removeItem drops a row from the adapter only.
 */
package brasil.leonardo.cifras.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment extends ListFragment {

    private List<MenuItem> menuItens;
    private MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listmenu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Built here rather than in onCreateView because getActivity and getString need the
        // fragment to be attached.
        adapter = new MenuAdapter(getActivity());
        menuItens = new ArrayList<MenuItem>();
        menuItens.add(new MenuItem(getString(R.string.artists), R.drawable.ic_menu_friendslist, true));
        menuItens.add(new MenuItem(getString(R.string.myList), android.R.drawable.ic_menu_gallery, true));
        menuItens.add(new MenuItem(getString(R.string.titleSearch), android.R.drawable.ic_menu_search, true));
        menuItens.add(new MenuItem(getString(R.string.titleImport), android.R.drawable.ic_menu_upload, true));
        menuItens.add(new MenuItem(getString(R.string.titleExport), android.R.drawable.ic_menu_save, true));
        menuItens.add(new MenuItem(getString(R.string.titlePrefs), android.R.drawable.ic_menu_preferences, true));
        menuItens.add(new MenuItem(getString(R.string.titleSocialNetwork), R.drawable.ic_menu_allfriends, true));
        menuItens.add(new MenuItem(getString(R.string.otherApp), R.drawable.ic_menu_archive, true));
        menuItens.add(new MenuItem(getString(R.string.titleHelp), android.R.drawable.ic_menu_help, true));
        menuItens.add(new MenuItem(getString(R.string.titleAbout), android.R.drawable.ic_menu_info_details, true));
        
        for(MenuItem menu: menuItens) {
        	adapter.add(menu);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
    	// The host must be a BaseActivity, or this cast fails on every tap.
    	BaseActivity activity = (BaseActivity) getActivity();
        // These cases follow the order items were added in onActivityCreated. The row's index in
        // menuItens is used, so rows hidden by removeItem do not shift the later ones.
        switch (menuItens.indexOf(adapter.getItem(position))) {
        case 0:
        	activity.changeToArtistList();
        	break;
        case 1:
        	activity.changeToMyList();
        	break;
        case 2:
        	activity.openSeachDialog();
        	break;
        case 3:
        	activity.importMusic();
        	break;
        case 4:
        	activity.exportMusic();
        	break;
        case 5:
        	activity.openPreference();
        	break;
        case 6:
        	activity.openSocialNetworkDialog();
        	break;
        case 7:
        	activity.openOthersApps();
        	break;
        case 8:
        	activity.openHelp();
        	break;
        case 9:
        	activity.openAbout();
        	break;
        	
        }
    }
    
    /**
     * Must be called after onActivityCreated has filled menuItens. It matches the exact displayed,
     * localized title and removes only the first match; with no match nothing changes.
     */
    public void removeItem(String titleItem) {
    	
    	MenuItem menuItemSelected = null;
    	for(MenuItem menuItem : menuItens) {
    		if(menuItem.getTag().equals(titleItem)){
    			menuItemSelected = menuItem;
    			break;
    		}
    	}
    	
    	if(menuItemSelected != null) {
    		// The item stays in menuItens, so the indices used by onListItemClick do not change.
    		adapter.remove(menuItemSelected);    		
    		adapter.notifyDataSetChanged();
    	}
    }

    public class MenuAdapter extends ArrayAdapter<MenuItem> {

        public MenuAdapter(Context context) {
            // Resource id 0 is never used to inflate rows, because getView inflates rowmenu
            // itself.
            super(context, 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its icon and title are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.rowmenu, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);            

            return convertView;
        }
    }
    
    private class MenuItem {
        /**
         * The tag is both the row's title and the key that removeItem matches.
         */
        private String tag;
        private int iconRes;
        private boolean visible;

        public MenuItem(String tag, int iconRes, boolean visible) {
            this.tag = tag;
            this.iconRes = iconRes;
            this.visible = visible;
        }

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}
    }
}
