/*
 * Abstract base that keeps a current position for stepping between artists, where goToNextArtist
 * gets DIRECTION_PREVIOUS (-1) or DIRECTION_NEXT (1); its static block enables AppCompat vector
 * resources.
 */
package brasil.leonardo.cifras.library.activity;

import android.support.v7.app.AppCompatDelegate;

public abstract class MainActivity extends BaseActivity {
	
	protected int position = 0;
        
    public static final Integer DIRECTION_PREVIOUS = -1;
    public static final Integer DIRECTION_NEXT = 1;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

	public int getPosition() {
		return position;
	}
	
    protected abstract void goToNextArtist(int direction, int newPosition);      
}
