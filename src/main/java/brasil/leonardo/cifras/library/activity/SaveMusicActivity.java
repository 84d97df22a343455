package brasil.leonardo.cifras.library.activity;

import android.content.ContentValues;
import android.content.Intent;

import brasil.leonardo.cifras.library.entity.Providers;

/** Save chords activity. */
public abstract class SaveMusicActivity extends MusicActivity {
	/**
	 * Save music.
	 * 
	 * @param artistName
	 *            artist name.
	 * @param musicName
	 *            chords name.
	 * @param url
	 *            url.
	 * @param provider
	 *            provider.
	 * @param text
	 *            text of music.
	 * @param openAfterSave
	 *            open the saved music.
	 * @return true when music was saved.
	 */
	public boolean saveMusic(String artistName, String musicName, String url,
			String provider, String text, boolean openAfterSave) {

		// Apostrophes are stripped before the values are stored and before the duplicate check.
		// The arguments must not be null, or replaceApostrophe throws.
		artistName = replaceApostrophe(artistName);
		
		musicName = replaceApostrophe(musicName);

		provider = replaceApostrophe(provider);

		ContentValues value = new ContentValues();

		boolean musicSave = false;

		value.put("artist", artistName);
		value.put("music_name", musicName);
		value.put("provider", Providers.getProviderText(provider));
		value.put("url", url);
		value.put("font_size",getPreferenceFontSize());
		value.put("scroll_velocity", getVelocityScroll());
		
		// The duplicate check runs before the text and id are added, so it compares only the
		// metadata fields.
		boolean exists=statusData.verifyIfMusicExists(value);
		
		if (!exists) {

			// The new id is the highest stored id plus one, so with 41 as the highest the new
			// music gets 42.
			Long id = statusData.getLatestMusicId() + 1;
			value.put("music", text);
			value.put("_id",id);
			statusData.insertOrIgnoreMusic(value);

			musicSave = true;

			// The progress dialog is closed only when the saved music is opened; otherwise the
			// caller must close it.
			if (openAfterSave) {
				if(progressDialog!=null){
					progressDialog.dismiss();	
				}
				openMusic(id);
			}

		}
		
		return musicSave;

	}

	
	
	/**
	 * Remove apostrophe by empty.
	 */
	private String replaceApostrophe(String text){
		if(text.contains("'")){
			text=text.replaceAll("'", "");
		}
		return text;
	}
	
	/**
	 * Open music.
	 * 
	 * @param id
	 *            id.
	 */
	protected void openMusic(Long id) {
		Intent intent = new Intent(this, ShowMusicActivity.class);
		intent.putExtra("idMusic", id);
		startActivity(intent);
	}

	
}
