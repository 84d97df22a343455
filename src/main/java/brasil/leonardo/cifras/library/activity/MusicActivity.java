package brasil.leonardo.cifras.library.activity;

import android.content.ContentValues;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.entity.Note;
import brasil.leonardo.cifras.library.entity.Providers;
import brasil.leonardo.cifras.library.entity.Word;
import brasil.leonardo.cifras.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstraction of the musics activities. Basic behavior of the 
 * activities of musics and audio.
 *
 */
public abstract class MusicActivity extends BaseActivity{
	/**
	 * A chord word must start with one of these letters.
	 */
	protected static final List<Character> simboloNotas = Arrays.asList('C', 'D', 'E', 'F', 'G', 'A', 'B');
	
	/**
	 * Every character after the first must appear in this list, otherwise the word is not a chord.
	 * The repeated 'm' has no effect on contains().
	 */
	protected static final List<Character> simbolosOpcionais = Arrays.asList('C', 'D', 'E', 'F', 'G', 'A', 'B', '#', 'b' , '\ufffd' , 'm' ,
			'('  , ')' , '/' , '1' , '2' ,'3', '4', '5', '6', '7', '8', '9', 'M', '+' , '-' , 'd', 'i', 'm');
	
	protected static final List<String> outrosSimbolos = Arrays.asList("sus");
	
	/**
	 * Tags are matched after trimming, lowercasing and replacing ':', '(', ')' and ',' with
	 * spaces, so "Intro:" matches "intro".
	 */
	protected String[] simbolsAllowed = new String []{"intro", "tom"};
	
	protected Long idMusic;
	protected String artistName;
	protected String music;
	protected String musicName;
	protected String provider;
	protected String url;
	protected ArrayList<Note> notas;
	protected int scrollVelocity;
	protected String musicHead;
	protected String musicText;
	protected SpannableString musicTextSpannable;
	protected float fontSize;

	/**
	 * Update music with current data
	 */
	protected void updateMusic(){
		if(statusData != null){
			ContentValues values = new ContentValues();
			values.put("_id", this.idMusic);
			values.put("artist", this.artistName);
			values.put("music_name", this.musicName);
			values.put("provider", Providers.getProviderText(this.provider));
			values.put("url", this.url);
			values.put("music", this.music);
			statusData.updateMusic(this.idMusic, values);
		}
	}
	
	/**
	 * Update the font size of the current music
	 * @param newFontSize new size of the font
	 */
	protected void updateMusicFontSize(float newFontSize){
		if(statusData != null){
			ContentValues values = new ContentValues();
			values.put("font_size", newFontSize);
			statusData.updateMusic(this.idMusic, values);
		}
	}
	
	/**
	 * Update the velocity of the current music
	 * @param velocity new velocity of the auto scroll
	 */
	protected void updateMusicScrollVelocity(int velocity){
		if(statusData != null){
			ContentValues values = new ContentValues();
			values.put("scroll_velocity", velocity);
			statusData.updateMusic(this.idMusic, values);
			this.scrollVelocity = velocity;
		}
	}
	
	/**
	 * Initialize the information of a music for an get id
	 * Fill the variables: musicName, artistName, music, provider, url, scrollVelocity and fontSize
	 */
	protected void initializeMusicInformation(){
		// Only positive ids are loaded. Any other id leaves the fields as they were.
		if(this.idMusic > 0){		
			this.musicName = statusData.getMusicNameByMusicId(this.idMusic);
			this.artistName = statusData.getArtistByMusicId(this.idMusic);
			this.music = statusData.getMusicTextById(this.idMusic);
			this.provider = statusData.getProviderTextByMusicId(this.idMusic);
			this.url = statusData.getURLTextByMusicId(this.idMusic);
			this.scrollVelocity = statusData.getScrollVelocityByMusicId(this.idMusic);
			this.fontSize = statusData.getFontSizeByMusicId(this.idMusic);
			// A stored size outside 8..60 is replaced by the preference size and written back, so
			// later loads read the corrected value.
			if(this.fontSize < 8 || this.fontSize > 60){
				this.fontSize = this.getPreferenceFontSize();
				this.updateMusicFontSize(this.fontSize);
			}
		}
	}
	
	/**
	 * Generate a list of notes walking the lines of a music
	 * @param musicText music string
	 */
	protected void identifyNotes(String musicText){
		// posicao is the offset of the current line in the whole text, and each line adds its
		// length plus 1 for the newline split removed. With lines "Am" and "C", "C" starts at
		// offset 3.
		List<String> musicTextList = new ArrayList<String>(Arrays.asList(musicText.split("\\n")));		
		List<Word> possivelNotas;
		int linha = 0;
		int posicao = 0;
		notas = new ArrayList<Note>();
		
		for(String string : musicTextList) {
			linha++;
			// Blank lines produce no words but must still advance the offset.
			if(string.trim().equals("")){
				posicao += string.length() + 1;
				continue;
			}
			possivelNotas = new ArrayList<Word>();		
			String[] palavras = string.split(" ");
			int index = 0;
			for (String palavra : palavras){
				// The search starts at index so a word repeated on the line maps to its own
				// occurrence, not the first one. Runs of spaces make empty entries from split, and
				// these are skipped.
				index = string.indexOf(palavra, index);
				palavra = palavra.trim();
				if(!palavra.equals("")){
					boolean ehNota = this.isNote(palavra);

					Word palavraAux;
					if (!ehNota){
						palavraAux = new Word(palavra, false, index, linha, posicao + index);
						possivelNotas.add(palavraAux);
					}
					else {
						palavraAux = new Word(palavra, true, index, linha, posicao + index);
						possivelNotas.add(palavraAux);
					}
					// Moving past the word keeps the next indexOf from matching inside it.
					index = index + palavra.length();
				}
			}
			
			for(Word possivelNota : possivelNotas){
				// All words of the line are classified first, because isValid looks at the word
				// that follows.
				if(possivelNota.getEhNota() && isValid(possivelNota, possivelNotas)){
					String simbolo = possivelNota.getPalavra();					
					if(simbolo.startsWith("(")){
						simbolo = simbolo.replace("\\(", "");
					}
					if(simbolo.endsWith(",")){
						simbolo = StringUtil.replaceLast(simbolo, ",", "");
					}
					// A trailing ')' is dropped only when the word has no '(', so "C7)" becomes
					// "C7" while a word containing '(' keeps it.
					if(simbolo.endsWith(")") && !simbolo.contains("(")){
						simbolo = StringUtil.replaceLast(simbolo, ")", "");
					}
					Note novaNota = new Note(simbolo, possivelNota.getPosicaoInicioRelativo(), possivelNota.getLinha(), possivelNota.getPosicaoGlobal());
					notas.add(novaNota);
				}
			}
			
			posicao += string.length() + 1;
		}
	}
	
	/**
	 * Check if a word is valid chord. 
	 * Has restriction on chords followed by a word that is not a chord:
	 * - If the chord is an isolated A, E, Am or Em is considered as text, not a chord.
	 * @param word word to be validade if it is a chord
	 * @param line line of the word
	 * @return true if a valid chord, false else
	 */
	public boolean isValid(Word word, List<Word> line){
		// A lone A, E, Am or Em counts as a chord only when it is the last word on the line or the
		// next word is a chord. In "A casa" the "A" is text.
		int indexOf = line.indexOf(word);
		// word is "isolated" and is A, E, Am or Em
		if(word.getPalavra().trim().equals("A") || word.getPalavra().trim().equals("E")
				|| word.getPalavra().trim().equals("Am") || word.getPalavra().trim().equals("Em")){
			if(indexOf + 1 < line.size()){
				Word nextWord = line.get(indexOf+1);
				if(!nextWord.getEhNota()){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Generate a list of words with information about is notes or not walking the lines of a music
	 * @param musicTextList lines of the music
	 * @return list of words with information of the position and if the word is note
	 */
	@Deprecated
	protected List<Word> getWordExcludedHeuristic(List<String> musicTextList){
		int linha = 0;
		int posicao = 0;
		List<Word> linhasNota = new ArrayList<Word>();
		
		for(String string : musicTextList) {
			linha++;
			if(string.trim().equals("")){
				posicao += string.length() + 1;
				continue;
			}
			String[] palavras = string.split(" ");
			
			boolean linhaNota = true;
			int index = 0;
			for (String palavra : palavras){
				index = string.indexOf(palavra, index);
				if(!palavra.trim().equals("")){
					if(!linhaNota){
						Word palavraAux = new Word(palavra, false, index, linha, posicao + index);
						linhasNota.add(palavraAux);
					}
					else {
						boolean ehNota = this.isNote(palavra);
						if (!ehNota){
							if(!this.isSimbolAllowed(palavra)){
								linhaNota = false;
								for (Word palavraNaLinha : linhasNota) {
									palavraNaLinha.setEhNota(false);
								}
							}
							Word palavraAux = new Word(palavra, false, index, linha, posicao + index);
							linhasNota.add(palavraAux);
						}
						else {
							Word palavraAux = new Word(palavra, true, index, linha, posicao + index);
							linhasNota.add(palavraAux);
						}
					}
				}
			}
			posicao += string.length() + 1;
		}		
		return linhasNota;
	}
	
	/**
	 * Check if a word is note
	 * @param possibleNote word to check if is a note
	 * @return true if is a note, false else
	 */
	protected boolean isNote(String possibleNote){
		boolean result = false;
		// Null or blank input is never a note.
		if(possibleNote == null || possibleNote.trim().equals("")){
			return result;
		}
		if(possibleNote.startsWith("(")){
			possibleNote = possibleNote.replace("\\(", " "); 
		}
		if(possibleNote.endsWith(",")){
			possibleNote = StringUtil.replaceLast(possibleNote, ",", " ");
		}
		// "Cm7" is a note, "Casa" is not because 's' is outside the optional symbols. A single
		// letter such as "G" passes because the loop does not run.
		char note = possibleNote.charAt(0);
		if (simboloNotas.contains(note)){
			StringBuilder sb = new StringBuilder(possibleNote);
			char simbol;
			int size = sb.length();
			for(int i = 1; i < size; i++){
				simbol = sb.charAt(i);
				if(!simbolosOpcionais.contains(simbol)){
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Check if a word is tag
	 * @param possibleSimolAllowed word to check if is a tag
	 * @return true if the word is a tag
	 */
	protected boolean isSimbolAllowed(String possibleSimolAllowed){
		boolean result = false;
		
		if(possibleSimolAllowed.contains(":")){
			possibleSimolAllowed = possibleSimolAllowed.replaceAll("\\:", " "); 
		}
		
		if(possibleSimolAllowed.contains("(")){
			possibleSimolAllowed = possibleSimolAllowed.replaceAll("\\(", " "); 
		}
		if(possibleSimolAllowed.contains(")")){
			possibleSimolAllowed = possibleSimolAllowed.replaceAll("\\)", " ");
		}		
		if(possibleSimolAllowed.contains(",")){
			possibleSimolAllowed = possibleSimolAllowed.replaceAll("\\,", " "); 
		}
		
		// A word made only of the stripped punctuation is not a tag.
		if(possibleSimolAllowed != null && possibleSimolAllowed.trim().equals("")){
			return result;
		}
						
		List<String> simbols = Arrays.asList(this.simbolsAllowed);
		
		if (simbols.contains(possibleSimolAllowed.trim().toLowerCase())){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Set the text of the music applying bold and color specified in the preferences of the user
	 * @param musicText text of the music
	 * @param textView text view that receives the text
	 */
	protected void setMusicText(String musicText, TextView textView){
		// With neither color nor bold enabled the text is shown plain and no note scan is done.
		if (!this.isColorChord() && !this.isBoldChord()){
			textView.setText(musicText);
		} else {
			SpannableString musicTextSpannable = new SpannableString(musicText);
			this.identifyNotes(musicText);
			if(this.notas != null){
				for(Note nota : this.notas){
					int posicaoGlobal = nota.getPosicaoGlobal();
					int tamanho = nota.getTamanho();
					if(this.isColorChord()){
						// Span offsets are global positions within the whole text, covering
						// [posicaoGlobal, posicaoGlobal + tamanho).
						musicTextSpannable.setSpan(new ForegroundColorSpan(this.getColorChord()), posicaoGlobal, posicaoGlobal + tamanho, 0);
					}
					if(this.isBoldChord()){
						musicTextSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), posicaoGlobal, posicaoGlobal + tamanho, 0);
					}
				}			
			}
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(musicTextSpannable, TextView.BufferType.SPANNABLE);
		}
		
	}
		
	/**
	 * Set the text of the head with name of the music and artist
	 * @param musicHead text of the head
	 * @param textView text view that receives the text
	 */
	protected void setHeadText(String musicHead, TextView textView){
		textView.setText(musicHead);
	}
	
	/**
	 * Delete the music
	 * @param idMusic id of the music to be deleted
	 */
	protected void deleteMusic(long idMusic){
		statusData.deleteMusic(idMusic);
	}
	
	/**
	 * Get the text of music, artist and music name
	 * @return string with the text
	 */
	protected String getMusicTextComplete(){
		// The body uses musicText, not music, so it reflects whatever text the activity currently
		// shows.
		String artistText = getString(R.string.artistNameLabel) + ": " + this.artistName + "\n";
		String musicNameText = getString(R.string.musicLabel) +  ": " + this.musicName + "\n\n";
		String musicTextPart = this.musicText + "\n\n";
		return artistText + musicNameText + musicTextPart;
	}
}
