/*
 * Main screen activity: it shows a category list with a navigation drawer and toolbar, and opens a
 * music list for the tapped row. onCreate wires the views, sets the stored main view to the artist
 * list, runs the version check and the free-version dialog, and saves a default provider in the
 * shared preferences. Taps on a row go through initializeArtist, which starts MusicListActivity
 * when no embedded music fragment is held, or updates that fragment in place. Results from that
 * activity arrive in onActivityResult, which can step to the next or previous row with
 * wrap-around. The shared preference "mainView" switches between artist and user-list modes and
 * decides which menu items and actions apply.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.interfaces.MusicFragmentListenerInterface;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.entity.Providers;

/**
 * Acts as the row-click listener for the category list and as the navigation drawer's item
 * listener, and receives callbacks from the music list fragment.
 */
public class RepertorioCifrasActivity extends MainActivity implements
		AdapterView.OnItemClickListener, MusicFragmentListenerInterface,NavigationView.OnNavigationItemSelectedListener {
	/** Chords music fragment. */
	MusicListFragment musicListFragment;
	/** Menu object. */
	Menu menu;
	/** Item play list. */
	MenuItem itemPlayList;
	/** Menu create item. */
	MenuItem itemCreateList;
	MenuItem itemMainView;
	/**
	 * Holds the category list fragment found in the layout during onCreate, which later code uses
	 * to read rows and refresh its cursor.
	 */
	ViewPager viewPagerListMusic;
	CategoryFragment categoryFragment;
	/** Enables loading vector drawables from resources through AppCompat. */
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
   }

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	  	 // The layout must be set before the fragment lookup below, or findFragmentById finds
	  	 // nothing.
	  	 setContentView(R.layout.activity_main);
	  	 categoryFragment=((CategoryFragment) getSupportFragmentManager().findFragmentById(R.id.flistCategory));
		 // While this stays null, row taps open MusicListActivity instead of updating an embedded
		 // list.
		 musicListFragment = null;
		initializeToolbarAndNavigationView();
		// Writes the artist-list mode on every start, so the screen opens in that mode whatever
		// was stored before.
		goToArtistList();
		startAdd();
		// The version check runs before the free-version dialog, so both dialogs can appear on the
		// same launch.
		verifiyUpdate();
		showMessagePro();
		initializeSource();
	}

	private void initializeToolbarAndNavigationView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		// Syncs the toggle icon with the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.inflateMenu(R.menu.activity_main_drawer);
		navigationView.inflateHeaderView(R.layout.nav_header_main);
		navigationView.setNavigationItemSelectedListener(this);
	}

	@Override
	protected android.widget.LinearLayout getLayoutAdd() {
		return (LinearLayout) findViewById(R.id.layoutAddCategory);
	}

	/** {@inheritDoc} */
	@Override
	protected int getAddViewId() {
		return R.id.adViewCategory;
	}

	private void initializeSource(){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Overwrites the "provider" preference on every onCreate with the URL that Providers
		// returns for the given key; commit writes it at once.
		prefs.edit().putString("provider", Providers.getURL("ClickGratis")).commit();
	}


	/** Show proVersionMessage. */
	private void showMessagePro() {
		// The dialog is shown only in the free build.
		if(getRepertorioCifrasApplication().isFreeVersion()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getString(R.string.cifrasPRO));
			builder.setMessage(getString(R.string.initialMessage));
			// Back and outside taps do nothing, so the user must press one of the two buttons.
			builder.setCancelable(false);

			builder.setPositiveButton(
					getString(R.string.proVersion),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							// Tries the store app's URI first; if startActivity throws, for
							// example because no app handles it, the web store page is opened
							// instead, and the activity finishes in either case.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id="
										+ "brasil.leonardo.cifras.pro"));
								startActivity(intent);
								finish();
							} catch (Exception e) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("https://play.google.com/store/apps/details?id="
												+ "brasil.leonardo.cifras.pro"));
								startActivity(intent);
								finish();
							}
						}
					});

			builder.setNegativeButton(getString(R.string.contineFree),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/** Verify if version of application is last version. */
	private void verifiyUpdate() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Null here means no version was stored yet, as on a first install.
		String lastVersion = prefs.getString("lastVersion", null);

		String atualVersion = getRepertorioCifrasApplication()
				.getAplicationVersion();

		// Shows the upgrade notes only when both versions are known and differ, then stores the
		// current one so the notes appear once per upgrade.
		if (atualVersion != null && lastVersion != null
				&& !lastVersion.equals(atualVersion)) {

			this.showUpgradeMessage(atualVersion);

			this.changePrefsInThisVersion(atualVersion);

			prefs.edit().putString("lastVersion", atualVersion).commit();

		}
		// On first run the current version is stored without a dialog; if the application returns
		// null, null is stored and the same path runs on the next launch.
		if (lastVersion == null) {
			prefs.edit().putString("lastVersion", atualVersion).commit();
		}
	}

	/**
	 * Show update message.
	 * 
	 * @param atualVersion
	 *            actual version.
	 */
	private void showUpgradeMessage(String atualVersion) {

		// A null resource id means this version has no notes, so no dialog is built.
		Integer message = returnUpdateMessage(atualVersion);

		if (message != null) {

			TextView messageTextView = new TextView(this);
			messageTextView.setPadding(10, 10, 10, 10);
			// The string is rendered as HTML, and the link movement method below makes its links
			// clickable.
			messageTextView
					.setText(Html.fromHtml(getString(message)));
			messageTextView.setMovementMethod(LinkMovementMethod
					.getInstance());
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getString(R.string.titleVersion) + " "
					+ atualVersion);
			builder.setView(messageTextView);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					});
			
			builder.setPositiveButton(
					getString(R.string.titleReceitas),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							openReceitas();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		}

	}
	private void changePrefsInThisVersion(String atualVersion) {
		if(atualVersion.equals("1.31")){

		}
	}

	
	/**
	 * Return update message to actual version.
	 * @param version version.
	 * @return resource of message.
	 */
	public Integer returnUpdateMessage(String version) {
		// Only this exact version string maps to a message; every other version returns null.
		if(version.equals("1.31")){
			return R.string.updateVersionMessage;
		}else{
			return null;
		}
	}
	/**
	 * Go to music list from music click.
	 * 
	 * @param parent
	 *            parent.
	 * @param view
	 *            view.
	 * @param position
	 *            position.
	 * @param id
	 *            id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		
		// The tapped row position is passed on; the view and id are not used.
		this.initializeArtist(position);
		
		

	}

	private void initializeArtist(int position) {
		// Stores the position so later navigation, such as next and previous, can start from this
		// row.
		this.position=position;
		ListView list=categoryFragment.getListView();
		// Builds a fresh row view from the adapter and takes its second child as the label, so the
		// row layout must keep a TextView at index 1 inside a LinearLayout.
		TextView textView=(TextView)((LinearLayout)list.getAdapter().getView(position, null, null)).getChildAt(1);
		CharSequence sequence=textView.getText();
		String parentItem=null;
		// The row whose label equals the "all" string gives a null parentItem; any other label is
		// passed on as-is.
		if(!sequence.toString().equals(getString(R.string.all))){
			parentItem=sequence.toString();
		}
		if (musicListFragment == null) {
			Intent intent = new Intent(this, MusicListActivity.class);
		 intent.putExtra("parentItem", parentItem);
		 intent.putExtra("atualposition", position);
		 // Request code 0; the result is handled by the resultCode checks in onActivityResult.
		 startActivityForResult(intent,0);
		
		}
		else{
		 	
			// Keeps the fragment's current ordering while switching to the new parent item, then
			// shows the play-list item.
			musicListFragment.updateContent(parentItem,musicListFragment.getAtualOrder());
			initializeMenuItemPlayList();
		
}
	}

	private void initializeMenuItemPlayList() {
		// The menu item may not exist yet if the options menu has not been created.
		if(this.itemPlayList!=null){
			itemPlayList.setVisible(true);
		}
		
	}

	/** 
	 * Get back of delete activity.
	 * @param requestCode requestCode.
	 * @param resultCode resultcode.
	 * @param data data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_CODE_EXCLUDE){
			if(musicListFragment!=null){
				musicListFragment.setArtistExcluded();
			}
			Toast.makeText(getApplicationContext(), getString(R.string.messageExcludeSucess), Toast.LENGTH_LONG).show();

		}else if(resultCode==RESULT_CODE_NEW_LIST_MUSIC) {
			// Assumes the result carries extras; a missing position falls back to 0 and a missing
			// direction to 1 (forward).
			int position = data.getExtras().getInt("position", 0);
			int direction = data.getExtras().getInt("direction", 1);
			goToNextArtist(direction, position);
		}else if(resultCode==RESULT_CODE_ORDER_LIST_SUCESS){
			if(musicListFragment!=null){
				// Applies the new order sent back as an array of ids, if a music fragment is
				// present.
				musicListFragment.reorderList(data.getExtras().getLongArray("arrayIds"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * Get next artist and go to list music view.
	 * @param position position.
	 */
	private void openNextArtist(int position){
		ListView list=categoryFragment.getListView();
		int count=list.getAdapter().getCount();
		if(count>0){
			int newPosition;
			// Wraps to the first row past the end: with 5 rows, position 4 gives 0, position 2
			// gives 3.
			if (position + 1 >= count) {
				newPosition = 0;
			} else {
				newPosition = position + 1;
			}
			initializeArtist(newPosition);
		 
			
		}
	}
	
	/**
	 * Get previous artist and go to list music view.
	 * @param position position. 
	 */
	private void openPreviousArtist(int position) {
		ListView list=categoryFragment.getListView();
		int count=list.getAdapter().getCount();
		if(count>0){
			int newPosition;
			// Wraps to the last row before the start: with 5 rows, position 0 gives 4.
			if (position - 1 < 0) {
				newPosition = count-1;
			} else {
				newPosition = position - 1;
			}
			initializeArtist(newPosition);
			
			
		}
		
	}
	/**
	 * Got to next artist.
	 * @param direction direction.
	 * @param atualposition position.
	 */
	@Override
	protected void goToNextArtist(int direction,int atualposition){

		// A positive direction moves forward, a negative one moves back, and zero does nothing.
		if (direction>0) {
			openNextArtist(atualposition);
		} else if (direction<0) {
			openPreviousArtist(atualposition);
		}
	}
	
	@Override
	protected void changeToArtistList() {
		// Acts only when the current mode is the user list, so selecting the mode already shown
		// changes nothing.
		if(isMainViewUserList()){
			this.goToArtistList();
			// The new mode is committed before the category cursor is refreshed and the music
			// fragment is cleared.
			categoryFragment.updateCursor(false);
			if (this.musicListFragment != null) {
				musicListFragment.updateContent(null,null);
			}
			// The create-list action is hidden in artist mode and shown in user-list mode, as in
			// changeToMyList.
			setVisibleCreateList(false);
		}
	}

	@Override
	protected void changeToMyList() {
		if(isMainViewArtistList()){
			this.goToUserListView();
			categoryFragment.updateCursor(false);
			if (this.musicListFragment != null) {
				musicListFragment.updateContent(null,null);
			}
			setVisibleCreateList(true);
		}
	}
	
	private void goToUserListView() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// commit writes synchronously, so later reads of "mainView" in the same call already see
		// the new value.
		prefs.edit()
				.putInt("mainView",
						RepertorioCifrasApplication.USER_LIST_MAIN_VIEW)
				.commit();
	}

	private void goToArtistList() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.edit()
				.putInt("mainView",
						RepertorioCifrasApplication.ARTIST_LIST_MAIN_VIEW)
				.commit();
	}
	
	/**
	 * Action after create list.
	 * @param message message.
	 */
	@Override
	protected void afterCreateList(String message){
		if(isMainViewUserList()){
			// The category cursor is reloaded only in user-list mode; the message, if any, is
			// shown as a toast in both modes.
			categoryFragment.updateCursor(false);
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void afterCreateCifraManual(Long id) {
		// Opens the new manual entry for editing with the preferred font size, then calls
		// orderList, which acts only in user-list mode with a music fragment.
		Intent intentEditMusic=new Intent(this,EditMusicActivity.class);
		intentEditMusic.putExtra("idMusic", id);
		intentEditMusic.putExtra("textSize", getPreferenceFontSize());
		startActivityForResult(intentEditMusic, 0);

		orderList();
	}
	/** {@inheritDoc} */
	@Override
	protected void playList(){
		if(musicListFragment!=null){
			musicListFragment.playList();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void playAndListenList(){
		if(musicListFragment!=null){
			musicListFragment.playAndListenList();
		}
	}

	/** Process on key down. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** Caled when should create list. */
	public void onCreateList(View view) {
		if(categoryFragment!=null){
			categoryFragment.onCreateList(view);
		}
	}
	

	/** Call onOrderList order chords list. */
	@Override
	protected void orderList() {
		// Ordering applies only to user lists and needs an embedded music fragment.
		if (musicListFragment != null && isMainViewUserList()) {
			musicListFragment.orderList();
		}
	}

	@Override
	public void onChangeView(View view) {
		if(musicListFragment!=null){
			musicListFragment.onChangeView(view);
		}
	}
	

	/** Call refresh music activity. */
	public void refreshMusicFragment() {
		if (musicListFragment != null) {
			if (isMainViewArtistList()) {
				// In artist mode the fragment is refreshed by reselecting the first row.
				initializeArtist(0);
			} else {
				musicListFragment.updateContent(null,null);
			}
		}
	}
		
	/** Call when should refresh cursor on delete. */
	@Override
	public void refreshOnDelete() {
		categoryFragment.updateCursor(false);
	}
	
	
	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// With no embedded music fragment, the music-specific items are hidden and the create-list
	// item is turned off. The two arrays hold the same resource ids, differing only in the order
	// of two entries.
	if(musicListFragment==null){
		int[] menusItensHide;
		if(isMainViewArtistList()){
			int[] menusItensHideMain={
					R.string.titlePlayList,
					R.string.titlePlayAndListenList,
					R.string.titleOrderList,
					R.string.buttonPlay,
					R.string.buttonPlayAndListen,
					R.string.automaticScrolling,
					R.string.buttonUnlink,
					R.string.titleTonChance,
					R.string.titleEditMusic,
					R.string.addInList,
					R.string.titleSendMusic,
					R.string.titleShare,
					R.string.sendEmail,
					R.string.buttonIncreaseHalfTon,
					R.string.buttonDecreaseHalfTon,
					R.string.buttonView,
					R.string.previousLabel,
					R.string.nextLabel,
			};
			menusItensHide=menusItensHideMain;
		}else{
			int[] menusItensHideMyList={
					R.string.titlePlayList,
					R.string.titlePlayAndListenList,
					R.string.titleOrderList,
					R.string.buttonPlay,
					R.string.buttonPlayAndListen,
					R.string.automaticScrolling,
					R.string.buttonUnlink,
					R.string.titleTonChance,
					R.string.titleEditMusic,
					R.string.addInList,
					R.string.titleSendMusic,
					R.string.sendEmail,
					R.string.titleShare,
					R.string.buttonIncreaseHalfTon,
					R.string.buttonDecreaseHalfTon,
					R.string.buttonView,
					R.string.previousLabel,
					R.string.nextLabel,
			};
			menusItensHide=menusItensHideMyList;
		}
		
		addContextualMenu(menu, menusItensHide);
		setVisibleCreateList(false);
	}
	// The create item and search are added in every mode; returning true lets the menu be shown.
	addMenuCreateItem(menu);
	addMenuSearch(menu);
	return true;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back first closes an open drawer and leaves the activity only when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Unknown ids fall through; the drawer still closes below.
		if (id == R.id.nav_artist) {
			this.changeToArtistList();
		} else if (id == R.id.nav_myList) {
			this.changeToMyList();
		} else if (id == R.id.nav_search) {
			openSeachDialog();
		} else if (id == R.id.nav_import) {
			importMusic();

		} else if (id == R.id.nav_export) {
			exportMusic();

		} else if (id == R.id.nav_preferences) {
			openPreference();

		} else if (id == R.id.nav_allfriends) {
			openSocialNetworkDialog();

		} else if (id == R.id.nav_otherApp) {
			openOthersApps();

		} else if (id == R.id.nav_help) {
			openHelp();

		} else if (id == R.id.nav_info_detais) {
			openAbout();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		// Returning true marks the tapped item as handled.
		return true;
	}
	

}
