/*
 * Shows a song's text full screen with the screen kept on, and, depending on intent extras, either
 * plays an audio file alongside it or records the microphone into a temporary 3GP file. onCreate
 * picks the mode, takes the wake lock, opens the player or recorder, reads the text and sets the
 * layout. startSong later cleans the text through hideInformations, lays it out in one or two
 * columns and starts a timer that scrolls it one pixel per tick. onPause stops the timer, audio
 * and wake lock, onResume takes the lock back and restarts listening, and onDestroy releases
 * everything; a touch listener pages the scroll view up or down.
 */
package brasil.leonardo.cifras.library.activity;

import android.content.Context;
import android.graphics.Rect;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.animation.Animations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class NewPlayMusicActivity extends MusicActivity {

	boolean isTwoColumns = false;
	boolean started;
	ScrollView backgroundMusic;
	CountDownTimer ct;
	TextView musicTextView;

	RelativeLayout layoutTwoColumn;
	RelativeLayout layoutOneColumn;
	TextView musictTextViewLeft;
	TextView musictTextViewRight;

	ViewAnimator menuViewAnimator;

	/**
	 * Scroll offset in pixels for the next page jump, negative for up and positive for down, set
	 * by MusicViewTouchListener just before it calls up or down.
	 */
	int newposition;
	LinearLayout topRound;

	PowerManager.WakeLock wl;
	int startSong;

	MediaRecorder mediaRecorder;

	File audioRecording;

	/**
	 * Set only in onCreate; isListen and isRecording read it, and playMusic, stopMusic and
	 * onResume branch on it.
	 */
	private int playState;
	File pathRecording;

	AsyncPlayer audioPlayer;
	PowerManager pm;

	public static final int PLAY = 0;
	public static final int PLAY_AND_LISTEN = 1;
	public static final int PLAY_AND_RECORD = 2;
	String pathToRecord;
	String audioFilePath;
	int totalSize;
	/**
	 * Milliseconds between scroll ticks, taken from getVelocityScroll in startSong; zero turns
	 * automatic scrolling off.
	 */
	int inverval;

	public boolean isListen() {
		return playState == PLAY_AND_LISTEN;
	}

	public boolean isRecording() {
		return playState == PLAY_AND_RECORD;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!started) {
		}
		wl.acquire();
		// onPause stops the player, so in listening mode every resume starts the audio file again.
		if (isListen()) {
			playMusic();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode defaults to PLAY and a recording path overrides an audio path, so with both extras
		// the state is PLAY_AND_RECORD while audioPlayer is still created and hasAudio returns
		// true.
		playState = PLAY;
		audioFilePath = getIntent().getStringExtra("audioFilePath");

		if (audioFilePath != null) {
			playState = PLAY_AND_LISTEN;
			audioPlayer = new AsyncPlayer("AsyncPlayer");
		}
		pathToRecord = getIntent().getStringExtra("pathToRecord");
		if (pathToRecord != null) {
			playState = PLAY_AND_RECORD;
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs the source, then the output format, then the encoder, then the
			// output file, all before prepare and start; another order throws
			// IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			pathRecording = new File(pathToRecord);
			try {
				// The file gets a generated name starting with recording and ending in .3gp inside
				// the pathToRecord directory; if it cannot be created, onCreate ends with a
				// RuntimeException.
				audioRecording = File.createTempFile("recording", ".3gp", pathRecording);
			} catch (IOException e) {
				throw new RuntimeException("Couldn't create recording audio file", e);
			}
			mediaRecorder.setOutputFile(audioRecording.getAbsolutePath());

			try {
				// Recording begins here, before the layout is even set, and runs until onDestroy
				// stops the recorder; a failure in prepare or start ends the activity with a
				// RuntimeException.
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				throw new RuntimeException("IllegalStateException on MediaRecorder.prepare", e);
			} catch (IOException e) {
				throw new RuntimeException("IOException on MediaRecorder.prepare", e);
			}
		}
		started = false;
		turnOnPowerManagement();
		setFullScreen();
		initializeMusicText();
		initializeLayout();
	}

	private void initializeLayout() {
		setContentView(R.layout.newplaymusic);
	}

	private void setFullScreen() {
		if (!isListen() && !isRecording()) {
		}

	}

	private void turnOnPowerManagement() {
		pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while the song scrolls; it is released in
		// onPause and taken again in onResume.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		// Not reference-counted, so the extra acquire in onResume needs no matching release and
		// the single release in onPause lets the screen turn off.
		wl.setReferenceCounted(false);
		wl.acquire();
	}

	/**
	 * A touch in the top half of the visible area scrolls backgroundMusic up by the visible height
	 * less 70 pixels, one in the bottom half scrolls down by the same amount, so 70 pixels of the
	 * old page stay on screen; with an 800-pixel visible area the jump is 730 pixels. It returns
	 * false, so the touch is not consumed.
	 */
	class MusicViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent mev) {

			final int totalHeight = v.getHeight();
			Rect viewDimension = new Rect();
			// The visible rectangle is in the view's own coordinates, so top is how far it has
			// been scrolled and bottom equals the view height once its end is shown.
			v.getLocalVisibleRect(viewDimension);
			int top = viewDimension.top;
			int bottom = viewDimension.bottom;
			int screenHeight = viewDimension.height();

			float y = mev.getY();

			// The touch y is in the view's full coordinates; subtracting top gives the position
			// inside the visible window.
			float realY = y - top;

			if (realY < (screenHeight / 2)) {
				// top is 0 when the start is already visible, so no upward jump is made.
				if (top != 0) {
					newposition = 70 - screenHeight;
					up();
				}
			} else {
				// bottom equal to totalHeight means the end is visible, so no downward jump is
				// made.
				if (bottom != totalHeight) {
					newposition = screenHeight - 70;
					down();
				}
			}
			return false;
		}

		/**
		 * down and up post the same scroll to the UI thread; the direction comes only from the
		 * sign of newposition.
		 */
		public void down() {
			runOnUiThread(new Runnable() {
				public void run() {
					backgroundMusic.scrollBy(0, newposition);
				}
			});
		}

		public void up() {
			runOnUiThread(new Runnable() {
				public void run() {
					backgroundMusic.scrollBy(0, newposition);
				}
			});
		}

	}

	class DoNothingTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	/**
	 * Takes the song text straight from the musicText intent extra; hideInformations may rewrite
	 * it later in startSong.
	 */
	protected void initializeMusicText() {
		musicText = getIntent().getStringExtra("musicText");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wl != null) {
			wl.release();
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		if (mediaRecorder != null) {
			// stop finishes writing the recording file, then release frees the recorder.
			mediaRecorder.stop();
			mediaRecorder.release();
		}
	}

	@Override
	protected void playMusic() {
		if (isListen()) {
			audioPlayer.play(this, Uri.parse("file://" + audioFilePath), false, AudioManager.STREAM_MUSIC);
		} else if (isRecording()) {
			mediaRecorder.start();
		}
	}

	@Override
	protected void stopMusic() {
		if (isListen()) {
			audioPlayer.stop();
		} else if (isRecording()) {
			// In recording mode, stopping closes the activity, and onDestroy then stops the
			// recorder.
			finish();
		}
	}

	public boolean hasAudio() {
		// True whenever an audio path was passed, even when recording mode took over.
		return audioPlayer != null;
	}

	protected void startSong() {
		started = true;
		inverval = getVelocityScroll();
		// hideInformations rewrites musicText in place, so both layouts below use the cleaned
		// text.
		hideInformations();

		int fontColor = getColorFont();
		int colorBackground = getColorBackground();

		if (!isTwoColumns) {
			musicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			musicTextView.setTextColor(fontColor);
			layoutOneColumn.setBackgroundResource(colorBackground);
			setMusicText(musicText, musicTextView);
		} else {
			// The split is at the first line break at or after the middle character, so no line is
			// cut in two. For a 1000-character text it is the first newline from index 500. If
			// there is no line break there, the whole text goes to the left column.
			int half = musicText.length() / 2;
			int indexHalf = musicText.indexOf("\n", half);
			if (indexHalf < 0) {
				indexHalf = musicText.length();
			}

			String musicTextLeft = musicText.substring(0, indexHalf);
			// The right column starts after the split newline; when the split is at the very end,
			// Math.min keeps the index in bounds and the right column is empty.
			String musicTextRight = musicText.substring(Math.min(indexHalf + 1, musicText.length()), musicText.length());

			setMusicText(musicTextLeft, musictTextViewLeft);
			setMusicText(musicTextRight, musictTextViewRight);
			musictTextViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			musictTextViewLeft.setTextColor(fontColor);
			musictTextViewRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			musictTextViewRight.setTextColor(fontColor);
			layoutTwoColumn.setBackgroundResource(colorBackground);
		}

		// With fast touch on, topRound fades out over the medium duration; otherwise it is removed
		// from the layout at once.
		if (isUseFastTouch()) {
			topRound.startAnimation(Animations.getAnimation(topRound, Animations.MEDIUM_DEFAULT_DURATION, Animations.FADE_OUT, 0, true, false));
		} else {
			topRound.setVisibility(RelativeLayout.GONE);
		}
		// Every inverval milliseconds the view scrolls by one pixel until totalSize runs out, so a
		// 50 ms interval moves the text 20 pixels a second.
		if (inverval != 0) {
			// totalSize is scaled in place by 1000, read as seconds turned into the milliseconds
			// CountDownTimer expects.
			totalSize = totalSize * 1000;
			ct = new CountDownTimer(totalSize, inverval) {
				private int posicao = 1;

				public void onTick(long millisUntilFinished) {
					backgroundMusic.smoothScrollBy(0, posicao);
				}

				public void onFinish() {
				}
			}.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer, playback and wake lock stop when the activity leaves the foreground; onResume
		// restarts only the audio and the wake lock.
		if (ct != null) {
			ct.cancel();
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		wl.release();
	}

	/**
	 * Runs only when getClearMusic is on. The text is split into lines, the first three are
	 * treated as name, artist and provider header lines, each enabled filter runs in turn, and the
	 * lines are joined back with a newline after each.
	 */
	public void hideInformations() {
		if (getClearMusic()) {
			// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
			// remove; split drops trailing empty lines.
			List<String> musicTextList = new ArrayList(Arrays.asList(musicText.split("\\n")));
			int startIndex = 0;
			// startIndex points at the next header line: a removal leaves it in place by
			// decrementing before the increment, a kept line moves it on. Hiding name and provider
			// removes index 0, then index 1, where the provider has moved. A text with fewer lines
			// than that makes remove throw IndexOutOfBoundsException.
			if (getHideMusicName()) {
				musicTextList.remove(startIndex);
				startIndex--;
			}
			startIndex++;
			if (getHideArtistName()) {
				musicTextList.remove(startIndex);
				startIndex--;
			}
			startIndex++;
			if (getHideProvider()) {
				musicTextList.remove(startIndex);
			}

			if (getHideRiff()) {
				musicTextList = hideRiffs(musicTextList);
			}
			if (getHideExtraInfo()) {
				musicTextList = hideExtraInfo(musicTextList);
			}

			// Either every whitespace-only line goes, or only leading ones and the repeats within
			// a run.
			if (getHideAllBlankLines()) {
				musicTextList = removeAllBlankLine(musicTextList);
			} else {
				musicTextList = removeBlankLine(musicTextList);
			}

			StringBuilder stringBuilder = new StringBuilder();
			for (String string : musicTextList) {
				stringBuilder.append(string + "\n");
			}
			musicText = stringBuilder.toString();

		}

	}

	/**
	 * Drops blank lines before the first text line and keeps only the first of each later run of
	 * blank lines, so ["", "A", "", "", "B"] becomes ["A", "", "B"].
	 */
	private List<String> removeBlankLine(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		boolean lineFounded = false;
		boolean start = true;
		for (String string : linhasArquivo) {
			if (string.trim().equals("")) {
				if (!start && !lineFounded) {
					lineFounded = true;
				} else {
					continue;
				}
			} else {
				lineFounded = false;
				start = false;
			}
			novoConteudo.add(string);
		}
		return novoConteudo;
	}

	private List<String> removeAllBlankLine(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		for (String string : linhasArquivo) {
			if (!string.trim().equals("")) {
				novoConteudo.add(string);
			}
		}
		return novoConteudo;
	}

	/**
	 * Drops tab lines: trimmed lines holding |- that also hold -| or end in | or -, and trimmed
	 * lines that start with a dash and end with - or -|. At the start of each run of such lines
	 * the last kept line goes too, so ["Intro:", "e|--0--|", "B|--1--|", "Verse"] becomes
	 * ["Verse"].
	 */
	private List<String> hideRiffs(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		boolean firstRiffFound = false;
		for (String string : linhasArquivo) {
			String stringConsidered = string.trim();
			if (stringConsidered.contains("|-") && (stringConsidered.contains("-|") || stringConsidered.endsWith("|") || stringConsidered.endsWith("-"))) {
				// the line just before a riff block is its label and goes with it
				if (!firstRiffFound) {
					if (!novoConteudo.isEmpty()) {
						novoConteudo.remove(novoConteudo.size() - 1);
					}
					firstRiffFound = true;
				}
			} else if (stringConsidered.startsWith("-") && (stringConsidered.endsWith("-") || stringConsidered.endsWith("-|"))) {
				if (!firstRiffFound) {
					if (!novoConteudo.isEmpty()) {
						novoConteudo.remove(novoConteudo.size() - 1);
					}
					firstRiffFound = true;
				}
			} else {
				novoConteudo.add(string);
				// Any ordinary line ends the run, so the next tab line again removes the line kept
				// just before it.
				firstRiffFound = false;
			}
		}
		return novoConteudo;
	}

	/**
	 * Drops lines whose trimmed text is wrapped in parentheses, such as (2x); parentheses inside a
	 * longer line leave it in place.
	 */
	private List<String> hideExtraInfo(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		for (String string : linhasArquivo) {
			String stringConsidered = string.trim();
			if (stringConsidered.startsWith("(") && stringConsidered.endsWith(")")) {
				continue;
			}
			novoConteudo.add(string);
		}
		return novoConteudo;
	}

}
