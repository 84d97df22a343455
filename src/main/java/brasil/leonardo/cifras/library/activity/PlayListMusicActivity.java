/*
 * Shows a sequence of songs one at a time from the listMusic id array extra, with optional audio
 * paths from the audioFilePaths extra at matching indexes. Each move loads the song by id,
 * rebuilds its text with a name, artist and provider header, and restarts the display; next and
 * previous also start the audio. actualPosition is the shared index into both arrays, and the next
 * and previous menu items are shown or hidden to match it. Menu and Back open a dialog to go next,
 * previous, back to the start, or exit.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;

import brasil.leonardo.cifras.library.R;

public class PlayListMusicActivity extends PlayMusicActivity {

	long[] listmusic;
	int actualPosition;
	String[] audioFilePaths;

	@Override
	protected void initializeMusicText() {
		listmusic = getIntent().getLongArrayExtra("listMusic");
		actualPosition = 0;
		showFirstMusic();
	}

	@Override
	protected void initializeMusicAudio() {
		audioFilePaths = getIntent().getStringArrayExtra("audioFilePaths");
	}

	@Override
	protected String getAudioFilePath() {
		// Indexed like listmusic, so the audio array needs an entry for every song position
		// reached.
		return audioFilePaths[actualPosition];
	}

	@Override
	protected boolean hasAudioFile() {
		return audioFilePaths != null;
	}

	protected void showFirstMusic() {
		// An empty listMusic array makes this throw ArrayIndexOutOfBoundsException.
		initializeMusic(listmusic[0]);
	}

	/**
	 * Unlike showNext and showPrevious, going back to the start does not call playMusic.
	 */
	protected void showBegin() {
		showFirstMusic();
		startSong();
		actualPosition = 0;
		if (menuItemNext != null) {
			if (listmusic.length > 1) {
				menuItemNext.setVisible(true);
			} else {
				menuItemNext.setVisible(false);
			}
		}
		if (menuItemPrevious != null) {
			menuItemPrevious.setVisible(false);
		}
	}

	protected void initializeMusic(long id) {
		// Any running audio stops before idMusic switches to the new song.
		stopMusic();
		idMusic = id;
		initializeMusicInformation();
		musicText = getAllMusicText();
	}

	/**
	 * Builds header lines for name, artist and provider, the provider one with no space after the
	 * colon, then the body followed by two newlines. musicHead keeps the header and musicText the
	 * body alone, but the returned header plus body is what initializeMusic then stores in
	 * musicText.
	 */
	private String getAllMusicText() {
		String musicNameLine = getString(R.string.musicLabel) + ": " + this.musicName + "\n";
		String artistNameLine = getString(R.string.artistNameLabel) + ": " + this.artistName + "\n";
		String providerLine = getString(R.string.providerLabel) + ":" + this.provider + "\n";
		StringBuilder texto = new StringBuilder();
		texto.append(music);
		texto.append("\n\n");
		musicHead = musicNameLine + artistNameLine + providerLine;
		musicText = texto.toString();
		return musicHead + musicText;
	}

	MenuItem menuItemNext;
	MenuItem menuItemPrevious;

	@Override
	protected void showNext() {
		// Moves only when a later song exists; the menu items are refreshed either way, so on
		// reaching the last of three songs Next hides and Previous shows.
		if ((actualPosition + 1) < listmusic.length) {
			actualPosition++;
			initializeMusic(listmusic[actualPosition]);
			startSong();
			playMusic();
		}

		if (menuItemNext != null) {
			if (actualPosition == (listmusic.length - 1)) {
				menuItemNext.setVisible(false);
			} else {
				menuItemNext.setVisible(true);
			}
		}
		if (menuItemPrevious != null) {
			menuItemPrevious.setVisible(true);
		}
	}

	@Override
	protected void showPrevious() {
		// Moves only when an earlier song exists; at position 0 Previous hides, and Next always
		// shows.
		if ((actualPosition - 1) > -1) {
			actualPosition--;
			initializeMusic(listmusic[actualPosition]);
			startSong();
			playMusic();
		}
		if (menuItemPrevious != null) {
			if (actualPosition == 0) {
				menuItemPrevious.setVisible(false);
			} else {
				menuItemPrevious.setVisible(true);
			}
		}
		if (menuItemNext != null) {
			menuItemNext.setVisible(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back both open the navigation dialog; Menu then still goes on to the default
		// handling, while Back is consumed so the screen stays open for the choice.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {

			CharSequence[] items = { getString(R.string.nextLabel), getString(R.string.previousLabel), getString(R.string.titleBegin), getString(R.string.titleExit) };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getString(R.string.optionChoose));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					CharSequence itemSelected = items[item];
					// The chosen row is matched by its label text rather than by its index.
					if (itemSelected.toString().equals(getString(R.string.nextLabel))) {
						showNext();
					} else if (itemSelected.toString().equals(getString(R.string.previousLabel))) {
						showPrevious();
					} else if (itemSelected.toString().equals(getString(R.string.titleExit))) {
						finish();
					} else if (itemSelected.toString().equals(getString(R.string.titleBegin))) {
						showBegin();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
