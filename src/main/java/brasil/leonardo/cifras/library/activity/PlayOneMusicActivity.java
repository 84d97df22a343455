package brasil.leonardo.cifras.library.activity;

import brasil.leonardo.cifras.library.R;

/**
 * Reads the song text, id and optional audio path from the launching intent.
 */
public class PlayOneMusicActivity extends PlayMusicActivity {

    String audioFilePath;

    @Override
    protected void initializeMusicText() {
        musicText = getIntent().getStringExtra("musicText");
        // -1 marks a missing id.
        idMusic = getIntent().getLongExtra("idMusic", -1);
        initializeMusicInformation();
        // The header lines go before the song, as in PlayListMusicActivity, so hideInformations
        // removes them and not the first lines of the song.
        musicText = getString(R.string.musicLabel) + ": " + musicName + "\n" + getString(R.string.artistNameLabel) + ": "
                + artistName + "\n" + getString(R.string.providerLabel) + ":" + provider + "\n" + musicText;
    }

    @Override
    protected void initializeMusicAudio() {
        this.audioFilePath = getIntent().getStringExtra("audioFilePath");
    }

    @Override
    protected boolean hasAudioFile() {
        // Depends on initializeMusicAudio having already run, which the base onCreate ensures.
        return getAudioFilePath() != null;
    }

    @Override
    protected String getAudioFilePath() {
        return audioFilePath;
    }

}
