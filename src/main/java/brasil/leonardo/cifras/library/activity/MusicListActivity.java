/*
 * Hosts a music list fragment and forwards menu actions, button clicks and activity results to it.
 * onCreate keeps the intent's "atualposition" extra in the inherited position field and hands the
 * same extras to a new MusicListFragment in the root content container. Switching artist is not
 * done here: the activity returns its position and a direction to its caller and finishes. Child
 * results either mark the artist excluded, with a toast, or reorder the list by an id array.
 */
package brasil.leonardo.cifras.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.interfaces.MusicFragmentListenerInterface;

public class MusicListActivity extends MainActivity implements MusicFragmentListenerInterface{

	MusicListFragment musicListFragment;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.music);
    	
    	// Assumes the launching intent carries extras; without them getExtras returns null and the
    	// getInt call throws.
    	Bundle extras = this.getIntent().getExtras();
    	this.position = extras.getInt("atualposition");
    	
        FragmentManager manager = this.getSupportFragmentManager();
	    FragmentTransaction transaction = manager.beginTransaction();
	       
	     // Create the list fragment and add it as our sole content.
	     musicListFragment = new MusicListFragment();
	     // The fragment receives the launching intent's extras as its arguments, so it reads the
	     // same keys the activity was started with.
	     Bundle bundle = this.getIntent().getExtras();
	     musicListFragment.setArguments(bundle);
	     transaction.replace(android.R.id.content, musicListFragment);
	     transaction.commit();
    }
    
    /**
     * Sends the stored position and the requested direction back under RESULT_CODE_NEW_LIST_MUSIC,
     * then finishes this activity.
     */
    private void returnRequestNewArtistActivity(int direction){
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("position", this.position);
    	returnIntent.putExtra("direction", direction);
    	setResult(RESULT_CODE_NEW_LIST_MUSIC, returnIntent);
    	finish();
    }
    
	@Override
	protected LinearLayout getLayoutAdd(){
		return (LinearLayout)this.findViewById(R.id.layoutAddListMusic);
	}
	
	@Override
	protected int getAddViewId(){
		return R.id.adViewListMusic;
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches skip work when the fragment was never created.
		if (resultCode == RESULT_CODE_EXCLUDE && musicListFragment != null){
			musicListFragment.setArtistExcluded();
    		Toast.makeText(getApplicationContext(), 
    				 getString(R.string.messageExcludeSucess), Toast.LENGTH_LONG).show();
		}
		
		// The ordering activity must return data holding a long array under "arrayIds"; null data
		// here would throw.
		if (resultCode == RESULT_CODE_ORDER_LIST_SUCESS && musicListFragment != null){
			long[] arrayIds = data.getExtras().getLongArray("arrayIds");
			musicListFragment.reorderList(arrayIds);			
		}
		// The superclass still receives every result, after the fragment has been updated.
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * The position argument is not used; the value saved from the intent in onCreate is returned
	 * instead.
	 */
	@Override
	protected void goToNextArtist(int direction, int position) {
			returnRequestNewArtistActivity(direction);
	}	
	
    /**
     * Relies on onCreate having created the fragment, since no null check is made here.
     */
    public void onButtonOrder(View view) {
    	musicListFragment.onButtonOrder(view);
    }
    
    @Override
	protected void playList(){
    	if(musicListFragment != null){
    		musicListFragment.playList();
    	}
    }
    
    @Override
	protected void playAndListenList(){
    	if(musicListFragment != null){
    		musicListFragment.playAndListenList();
    	}
    }
    
    @Override
    protected void orderList(){
    	if(musicListFragment != null){
    		musicListFragment.orderList();
    	}
    }
    
	@Override
    public void onChangeView(View view){
    	if(musicListFragment != null){
    		musicListFragment.onChangeView(view);
    	}
    }

	@Override
	public void refreshOnDelete() {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		int[] menusItensHide;
		
		// The artist-list main view hides createList and titleOrderList as well; apart from those
		// two, both arrays list the same items.
		if(this.isMainViewArtistList()){
			 int[] menusItensHideMain =
				 { R.string.createList, R.string.titleOrderList, R.string.buttonPlay, R.string.buttonPlayAndListen, R.string.automaticScrolling, R.string.buttonUnlink, 
				R.string.titleTonChance, R.string.titleEditMusic, R.string.addInList, R.string.titleSendMusic, R.string.sendEmail,
				R.string.titleShare, R.string.buttonIncreaseHalfTon, R.string.buttonDecreaseHalfTon, R.string.buttonView,
				R.string.previousLabel, R.string.nextLabel, R.string.titlePrefs, R.string.titleHelp};
		
			 menusItensHide = menusItensHideMain;
		} else {
			
			 int[] menusItensHideMyList = {R.string.buttonPlay, R.string.buttonPlayAndListen, R.string.automaticScrolling, R.string.buttonUnlink, 
				R.string.titleTonChance, R.string.titleEditMusic, R.string.addInList, R.string.titleSendMusic, R.string.sendEmail,
				R.string.titleShare, R.string.buttonIncreaseHalfTon, R.string.buttonDecreaseHalfTon, R.string.buttonView,
				R.string.previousLabel, R.string.nextLabel, R.string.titlePrefs, R.string.titleHelp};
		
			 menusItensHide = menusItensHideMyList;
		}
		 
		addContextualMenu(menu, menusItensHide);
		
		// Returning true lets the menu be shown.
		return true;
	}
}
