package brasil.leonardo.cifras.library.activity;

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
