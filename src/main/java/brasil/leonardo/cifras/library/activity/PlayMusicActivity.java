/*
 * Shows a song's text and scrolls it automatically, and can also play an audio file or record from
 * the microphone while it scrolls. onCreate picks one of three play states from the subclass hooks
 * and the intent, takes a wake lock, builds a one- or two-column layout and lets the subclass load
 * the text. The first onResume then runs startSong, which filters the text through
 * hideInformations and starts a CountDownTimer that nudges the ScrollView. Subclasses supply the
 * text, the audio path and whether audio exists. The timer, audio player, recorder and wake lock
 * are stopped or released across onPause, onResume and onDestroy.
 */
package brasil.leonardo.cifras.library.activity;

import android.content.Context;
import android.graphics.Rect;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

public abstract class PlayMusicActivity extends MusicActivity {

	/**
	 * Starts as PLAY and is overwritten in onCreate order, so recording wins over listening: with
	 * both an audio file and pathToRecord the state is PLAY_AND_RECORD, though audioPlayer is
	 * still created.
	 */
	private int playState;

	public static final int PLAY = 0;
	public static final int PLAY_AND_LISTEN = 1;
	public static final int PLAY_AND_RECORD = 2;
	int linesVisible;

	AsyncPlayer audioPlayer;
	String pathToRecord;

	MediaRecorder mediaRecorder;
	File pathRecording;
	File audioRecording;
	/**
	 * Scroll timer; stays null when scrollVelocity is 0, so every use checks for null.
	 */
	CountDownTimer ct;
	/**
	 * Set by startSong so that onResume does the text setup only on the first resume.
	 */
	boolean started;

	PowerManager pm;
	PowerManager.WakeLock wl;

	LinearLayout topRound;

	ViewAnimator menuViewAnimator;
	ScrollView backgroundMusic;

	RelativeLayout layoutOneColumn;
	RelativeLayout layoutTwoColumn;

	TextView musictTextViewLeft;
	TextView musictTextViewRight;

	TextView musicTextView;

	/**
	 * Pixel offset worked out by the touch listener and read by the runnables it posts; negative
	 * scrolls up.
	 */
	int newposition;

	boolean isTwoColumns = false;
	boolean pageView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		linesVisible = getIntent().getIntExtra("linesVisible", 0);

		playState = PLAY;
		// For the subclass shown, hasAudioFile reads the path stored here, so this call must come
		// before the check below.
		initializeMusicAudio();

		if (hasAudioFile()) {
			playState = PLAY_AND_LISTEN;
			audioPlayer = new AsyncPlayer("AsyncPlayer");
		}

		pathToRecord = getIntent().getStringExtra("pathToRecord");
		if (pathToRecord != null) {
			playState = PLAY_AND_RECORD;
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			pathRecording = new File(pathToRecord);
			try {
				// createTempFile makes a file with a unique name in the given directory; an
				// IOException here ends onCreate with a RuntimeException.
				audioRecording = File.createTempFile("recording", ".3gp", pathRecording);
			} catch (IOException e) {
				throw new RuntimeException("Couldn't create recording audio file", e);
			}
			mediaRecorder.setOutputFile(audioRecording.getAbsolutePath());

			try {
				// MediaRecorder requires source, format, encoder and output file to be set before
				// prepare, and prepare before start.
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				throw new RuntimeException("IllegalStateException on MediaRecorder.prepare", e);
			} catch (IOException e) {
				throw new RuntimeException("IOException on MediaRecorder.prepare", e);
			}
		}

		// The wake lock is taken before the layout is built; it is released while the screen is
		// paused and taken again on resume.
		turnOnPowerManagement();
		setFullScreen();
		initializeLayout();
		initializeMusicText();

		hideSystemBar();

		// Seconds the scroll timer runs; startSong multiplies it by 1000 for milliseconds.
		totalSize = getIntent().getIntExtra("viewSize", 2000);
		// Looked up only after initializeLayout has called setContentView.
		topRound = (LinearLayout) findViewById(R.id.topRound);
		started = false;
	}

	// possibilita esconder a barra de status do android.
	protected void hideSystemBar() {
		// From Jelly Bean on the system UI flag hides the status bar; older versions use the
		// window flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;

			decorView.setSystemUiVisibility(uiOptions);

		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public boolean isListen() {
		return playState == PLAY_AND_LISTEN;
	}

	public boolean isRecording() {
		return playState == PLAY_AND_RECORD;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The started flag makes the text setup run once. Returning from pause restarts the
		// scroll timer that onPause cancelled, and audio restarts on every resume.
		if (!started)
			startSong();
		else if (ct != null)
			ct.start();
		// The lock is not reference counted, so acquiring it here after onCreate already did does
		// not stack, and one release in onPause frees it.
		wl.acquire();
		// onPause stops the player, so each resume plays the file again from its start.
		if (isListen())
			playMusic();
	}

	abstract protected boolean hasAudioFile();

	abstract protected void initializeMusicAudio();

	abstract protected void initializeMusicText();

	private void initializeLayout() {
		isTwoColumns = isUseTwoComuns();

		if (!isTwoColumns) {
			setContentView(R.layout.playmusic);
			initializeBackground();
			musicTextView = (TextView) findViewById(R.id.musicText);
			// With fast touch the text view takes taps for paging, so it is made non-clickable and
			// long presses do nothing else.
			if (isUseFastTouch()) {
				musicTextView.setOnTouchListener(new MusicViewTouchListener());
				musicTextView.setLongClickable(false);
				musicTextView.setClickable(false);
			}
			layoutOneColumn = (RelativeLayout) findViewById(R.id.layoutOneColumn);
		} else {
			setContentView(R.layout.playmusictwocolumns);
			initializeBackground();

			musictTextViewLeft = (TextView) findViewById(R.id.musicTextLeft);
			musictTextViewRight = (TextView) findViewById(R.id.musicTextRight);
			if (isUseFastTouch()) {
				musictTextViewLeft.setOnTouchListener(new MusicViewTouchListener());
				musictTextViewRight.setOnTouchListener(new MusicViewTouchListener());
			}
			layoutTwoColumn = (RelativeLayout) findViewById(R.id.layoutTwoColumns);
		}
	}

	private void initializeBackground() {
		backgroundMusic = (ScrollView) findViewById(R.id.backgroundMusicScrollView);
		backgroundMusic.setVerticalScrollBarEnabled(false);
		backgroundMusic.setSmoothScrollingEnabled(true);
		// Returning false leaves all touch handling to the ScrollView itself.
		backgroundMusic.setOnTouchListener(new DoNothingTouchListener());
	}

	private void setFullScreen() {
		if (!isListen() && !isRecording())
			;
	}

	private void turnOnPowerManagement() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness while the song scrolls.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wl.setReferenceCounted(false);
		wl.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wl != null)
			wl.release();
		if (audioPlayer != null)
			audioPlayer.stop();
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
		}
	}

	@Override
	protected void playMusic() {
		if (isListen() && getAudioFilePath() != null) {
			audioPlayer.play(this, Uri.parse("file://" + getAudioFilePath()), false, AudioManager.STREAM_MUSIC);
		} else if (isRecording()) {
			mediaRecorder.start();
		}
	}

	@Override
	protected void stopMusic() {
		// In record mode stopping ends the activity, and onDestroy then stops and releases the
		// recorder.
		if (isListen())
			audioPlayer.stop();
		else if (isRecording())
			finish();
	}

	public boolean hasAudio() {
		return audioPlayer != null;
	}

	abstract protected String getAudioFilePath();

	protected void startSong() {
		started = true;
		// Rewrites musicText before it is shown; the started flag keeps this from running twice.
		hideInformations();

		int fontColor = getColorFont();
		int colorBackground = getColorBackground();

		if (!isTwoColumns) {
			musicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			musicTextView.setTextColor(fontColor);
			layoutOneColumn.setBackgroundResource(colorBackground);
			setMusicText(musicText, musicTextView);
		} else {
			// The text is split at the first line break at or after the midpoint, so no line is
			// cut in two. With no break there, the whole text goes to the left column.
			int half = musicText.length() / 2;
			int index = musicText.indexOf("\n", half);
			if (index < 0)
				index = musicText.length();
			String musicTextLeft = musicText.substring(0, index);
			// For "ab\ncd\nef" (length 8), half is 4 and the break at index 5 is found, so left is
			// "ab\ncd" and right is "ef"; the +1 skips the break and min keeps the start in range
			// when index equals the length.
			String musicTextRight = musicText.substring(Math.min(index + 1, musicText.length()), musicText.length());

			setMusicText(musicTextLeft, musictTextViewLeft);
			setMusicText(musicTextRight, musictTextViewRight);

			musictTextViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			musictTextViewLeft.setTextColor(fontColor);

			musictTextViewRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			musictTextViewRight.setTextColor(fontColor);

			layoutTwoColumn.setBackgroundResource(colorBackground);
		}
		// Fast touch fades the top bar out; otherwise it is hidden at once.
		if (isUseFastTouch())
			topRound.startAnimation(Animations.getAnimation(topRound, Animations.MEDIUM_DEFAULT_DURATION, Animations.FADE_OUT, 0, true, false));
		else
			topRound.setVisibility(View.GONE);

		// A timer is already set only if startSong ran before; it is cancelled and the text goes
		// back to the top before a new one starts.
		if (ct != null) {
			ct.cancel();
			backgroundMusic.fullScroll(ScrollView.FOCUS_UP);
		}
		if (scrollVelocity != 0) {
			// Ticks every scrollVelocity milliseconds for totalSize seconds, scrolling one pixel
			// per tick: with the default 2000 and a velocity of 50 that is 40,000 ticks.
			ct = new CountDownTimer(totalSize * 1000L, scrollVelocity) {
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
		// onResume calls ct.start again, which counts the full duration anew from the current
		// scroll position.
		if (ct != null) {
			ct.cancel();
		}
		if (audioPlayer != null)
			audioPlayer.stop();
		wl.release();
	}

	/**
	 * Expects the first three lines to be name, artist and provider, as the subclass builds them.
	 * startIndex tracks where the next header sits: hiding name and provider but not artist
	 * removes index 0, then index 1.
	 */
	public void hideInformations() {
		if (getClearMusic()) {
			// split drops trailing empty strings, so blank lines at the end are lost here.
			List<String> musicTextList = new ArrayList<String>(Arrays.asList(musicText.split("\\n")));
			int startIndex = 0;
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

			if (getHideAllBlankLines()) {
				musicTextList = removeAllBlankLine(musicTextList);
			} else {
				musicTextList = removeBlankLine(musicTextList);
			}

			StringBuilder stringBuilder = new StringBuilder();
			for (String string : musicTextList) {
				// Each line, including the last, gets a trailing line break.
				stringBuilder.append(string + "\n");
			}

			musicText = stringBuilder.toString();
		}
	}

	/**
	 * Drops leading blank lines and keeps only the first of each run of blanks: ["", "a", "", "",
	 * "b", ""] becomes ["a", "", "b", ""].
	 */
	private List<String> removeBlankLine(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		boolean lineFounded = false;
		boolean start = true;
		for (String string : linhasArquivo) {
			if (string.trim().equals("")) {
				if (start || lineFounded)
					continue;
				lineFounded = true;
			} else {
				lineFounded = false;
				start = false;
			}

			novoConteudo.add(string);
		}
		return novoConteudo;
	}

	/**
	 * Any line that is empty after trimming is dropped.
	 */
	private List<String> removeAllBlankLine(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		for (String string : linhasArquivo) {
			if (!string.trim().equals("")) {
				novoConteudo.add(string);
			}
		}
		return novoConteudo;
	}

	// remove as linhas de riff e a linha anterior ao primeiro riff de cada bloco
	private List<String> hideRiffs(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		boolean firstRiffFound = false;
		for (String string : linhasArquivo) {
			String stringConsidered = string.trim();
			// Tab lines contain "|-" and also "-|", or end in "|" or "-", as in "E|---3---|".
			if (stringConsidered.contains("|-") && (stringConsidered.contains("-|") || stringConsidered.endsWith("|") || stringConsidered.endsWith("-"))) {
				if (!firstRiffFound) {
					// When the run opens the text nothing is removed; any kept line, blank ones
					// included, resets firstRiffFound, so each new run drops its own preceding
					// line. ["Intro:", "E|--0--|", "B|--1--|", "Verse"] becomes ["Verse"].
					if (!novoConteudo.isEmpty())
						novoConteudo.remove(novoConteudo.size() - 1);
					firstRiffFound = true;
				}
				continue;
			} else if (stringConsidered.startsWith("-") && (stringConsidered.endsWith("-") || stringConsidered.endsWith("-|"))) {
				if (!firstRiffFound) {
					if (!novoConteudo.isEmpty())
						novoConteudo.remove(novoConteudo.size() - 1);
					firstRiffFound = true;
				}
				continue;
			} else {
				novoConteudo.add(string);
				firstRiffFound = false;
			}
		}
		return novoConteudo;
	}

	private List<String> hideExtraInfo(List<String> linhasArquivo) {
		List<String> novoConteudo = new ArrayList<String>();
		for (String string : linhasArquivo) {
			String stringConsidered = string.trim();
			// Whole lines in parentheses, such as "(2x)", are removed after trimming.
			if (stringConsidered.startsWith("(") && stringConsidered.endsWith(")")) {
				continue;
			} else {
				novoConteudo.add(string);
			}
		}
		return novoConteudo;
	}

	/**
	 * On a press, a tap in the upper half of the visible area pages up and one in the lower half
	 * pages down, by the visible height less 70 pixels so 70 pixels stay on screen.
	 */
	class MusicViewTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent mev) {
			int action = mev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {

				int totalHeight = v.getHeight();
				Rect viewDimension = new Rect();
				v.getLocalVisibleRect(viewDimension);

				int top = viewDimension.top;
				int bottom = viewDimension.bottom;
				int screenHeight = viewDimension.height();

				float y = mev.getY();

				// getY is measured from the view's top, so subtracting the visible top gives the
				// position within what is on screen.
				float realY = y - top;

				if (realY < screenHeight / 2) {
					// A visible top of 0 means the text is already at its start; a bottom equal to
					// the view height means it is at its end.
					if (top != 0) {
						// With 800 visible pixels this is -730, and 730 when paging down.
						newposition = 70 - screenHeight;
						up();
					}
				} else {
					if (bottom != totalHeight) {
						newposition = screenHeight - 70;
						down();
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				System.out.println("teste");
			}
			// Returning false leaves the event unconsumed.
			return false;
		}

		public void down() {
			// Touch events arrive on the UI thread, so runOnUiThread runs this at once.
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
		public boolean onTouch(View v, MotionEvent mev) {
			return false;
		}
	}

	/**
	 * Read in onCreate from the "viewSize" extra, default 2000.
	 */
	int totalSize;

	protected void addMenuItemPlay(Menu menu) {
		menu.add(getString(R.string.buttonPlay)).setIcon(android.R.drawable.ic_media_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	protected void addMenuItemStop(Menu menu) {
		MenuItem menuStop = menu.add(getString(R.string.buttonStop));
		menuStop.setIcon(R.drawable.ic_media_stop).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Play and stop items appear only in listen mode; plain play and recording get neither.
		if (playState == PLAY_AND_LISTEN) {
			addMenuItemPlay(menu);
			addMenuItemStop(menu);
		}
		return true;
	}
}
