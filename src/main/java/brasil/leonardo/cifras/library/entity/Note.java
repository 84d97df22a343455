/*
 * Represents a chord symbol found in song text and transposes it by semitones. The constructor
 * splits a slash chord such as "Am7/G" into a root part and a bass part. The bass part is held as
 * a nested Note and is transposed along with the root. Each part is split into a base note (a
 * letter plus an optional '#' or 'b') and the remaining suffix. Transposing rewrites only the base
 * note, using a fixed 12-name scale after mapping enharmonic spellings onto it. getSimbolo
 * rebuilds the text from the current parts, and Parcelable support writes and reads the same
 * fields in one fixed order.
 */
package brasil.leonardo.cifras.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {

	/**
	 * Not set by either constructor, so it is false until setEhNota is called.
	 */
	private boolean ehNota;
	private String nota;
	private String opcional;

	/** full chord symbol as read from the text, e.g. 'Am7/G' */
	private String simbolo;

	/** number in array position */
	private int posicaoInicioRelativo;
	/** position when there are line breaks */
	private int posicaoGlobal;
	private int linha;
	private Note subNota;

	private boolean isSustenido;
	private boolean isBemol;

	/**
	 * Chromatic scale with twelve names; transposed notes always take these spellings, sharps for
	 * C# and F# and flats for Eb, Ab and Bb.
	 */
	private String[] escalaMudancaTom = new String[] { "C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B" };

	public Note(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Note createFromParcel(Parcel in) {
			return new Note(in);
		}

		public Note[] newArray(int size) {
			return new Note[size];
		}
	};

	public Note(String palavra, Integer indexInicial, Integer linha, Integer posicaoGlobal) {
		this.simbolo = palavra;
		this.posicaoInicioRelativo = indexInicial;
		this.linha = linha;
		isBemol = false;
		isSustenido = false;
		this.posicaoGlobal = posicaoGlobal;
		analisarNota();
	}

	private void analisarNota() {
		if (simbolo.contains("/")) {
			String[] notas = simbolo.split("\\/");
			// Only exactly two parts make a slash chord; "A/B/C" splits into three, so the whole
			// text is parsed as one note with nota "A" and opcional "/B/C".
			if (notas.length == 2) {
				analisarNotaAtomica(notas[0]);
				// create a sub-note
				subNota = new Note(notas[1], posicaoInicioRelativo, linha, posicaoGlobal);
			} else {
				analisarNotaAtomica(simbolo);
			}
		} else
			analisarNotaAtomica(simbolo);
	}

	/**
	 * Examples: "C#m7" gives nota "C#" and opcional "m7", "Bb" gives nota "Bb" and an empty
	 * opcional, and "A" gives nota "A"; the symbol must be non-empty, because substring(0, 1)
	 * needs a first character.
	 */
	private void analisarNotaAtomica(String simboloNota) {
		int tamanhoNota = 1;
		if (simboloNota.length() > 1) {
			char segundaPosicao = simboloNota.charAt(1);
			if (segundaPosicao == '#') {
				isSustenido = true;
				tamanhoNota = 2;
			} else if (segundaPosicao == 'b') {
				isBemol = true;
				tamanhoNota = 2;
			}
		}
		nota = simboloNota.substring(0, tamanhoNota);
		opcional = simboloNota.substring(tamanhoNota, simboloNota.length());
	}

	/**
	 * The bass note is shifted first, then the root; for example "A" (index 9) up 3 gives (9 + 3)
	 * % 12 = 0, so the note becomes "C". A name missing from the scale after mapping, such as a
	 * lowercase letter, is left unchanged.
	 */
	public void aumentaMeioTom(int quantidadeMeioTons) {
		if (subNota != null)
			subNota.aumentaMeioTom(quantidadeMeioTons);
		// converts notes to compatible ones
		String notaConsiderada = retornaNotaConsiderada(nota);

		for (int i = 0; i < escalaMudancaTom.length; i++) {
			String atual = escalaMudancaTom[i];
			if (atual.equals(notaConsiderada)) {
				int posicao = (i + quantidadeMeioTons) % escalaMudancaTom.length;
				nota = escalaMudancaTom[posicao];
				break;
			}
		}

	}

	public void diminuiMeioTom(int quantidadeMeioTons) {
		if (subNota != null)
			subNota.diminuiMeioTom(quantidadeMeioTons);
		// converts notes to compatible ones
		String notaConsiderada = retornaNotaConsiderada(nota);
		int posicao;
		for (int i = 0; i < escalaMudancaTom.length; i++) {
			String atual = escalaMudancaTom[i];
			if (atual.equals(notaConsiderada)) {
				if ((i - quantidadeMeioTons) >= 0) {
					posicao = (i - quantidadeMeioTons);
					nota = escalaMudancaTom[posicao];
				} else {
					// Wraps below the start of the scale: "D" (index 2) down 5 gives 2 - 5 = -3,
					// then 12 - (3 % 12) = 9, so the note becomes "A". For "C" down 12 the result
					// is 12 - 0 = 12, which the next check turns back to 0.
					posicao = escalaMudancaTom.length - (((i - quantidadeMeioTons) * -1) % escalaMudancaTom.length);
					if (posicao == escalaMudancaTom.length)
						posicao = 0;
					nota = escalaMudancaTom[posicao];
				}
				break;
			}
		}
	}

	/**
	 * Maps other spellings onto escalaMudancaTom so the index lookup finds a match; for example
	 * "G#" becomes "Ab", and later output keeps that spelling.
	 */
	private String retornaNotaConsiderada(String nota) {
		String notaConsiderada = nota;
		// maps enharmonic notes onto the scale used for transposition
		if (notaConsiderada.equals("Db")) {
			notaConsiderada = "C#";
		} else if (notaConsiderada.equals("D#")) {
			notaConsiderada = "Eb";
		} else if (notaConsiderada.equals("E#")) {
			notaConsiderada = "F";
		} else if (notaConsiderada.equals("Fb")) {
			notaConsiderada = "E";
		} else if (notaConsiderada.equals("Gb")) {
			notaConsiderada = "F#";
		} else if (notaConsiderada.equals("G#")) {
			notaConsiderada = "Ab";
		} else if (notaConsiderada.equals("A#")) {
			notaConsiderada = "Bb";
		} else if (notaConsiderada.equals("Cb")) {
			notaConsiderada = "B";
		} else if (notaConsiderada.equals("B#")) {
			notaConsiderada = "C";
		}
		return notaConsiderada;
	}

	public Integer getLinha() {
		return linha;
	}

	public Boolean getEhNota() {
		return ehNota;
	}

	public void setEhNota(Boolean ehNota) {
		this.ehNota = ehNota;
	}

	public String getSimbolo() {
		// Built from the current nota and opcional, so it shows the transposed chord, while the
		// simbolo field still holds the original text.
		StringBuilder simbolo = new StringBuilder();
		simbolo.append(nota);
		simbolo.append(opcional);

		if (subNota != null) {
			simbolo.append("/");
			simbolo.append(subNota.getSimbolo());
		}
		return simbolo.toString();
	}

	public Integer getPosicaoInicioRelativo() {
		return posicaoInicioRelativo;
	}

	public Integer getPosicaoGlobal() {
		return posicaoGlobal;
	}

	/**
	 * getSimbolo never returns null; the length can change after transposing, for example "C" (1)
	 * raised to "C#" (2).
	 */
	public int getTamanho() {
		return getSimbolo() != null ? getSimbolo().length() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// The three arrays must be written in the same order that readFromParcel reads them:
		// strings, then booleans, then ints, then the sub-note.
		String[] stringArray = {this.simbolo, this.nota, this.opcional};
		arg0.writeStringArray(stringArray);
		boolean[] booleanArray = {this.ehNota, this.isSustenido, this.isBemol};
		arg0.writeBooleanArray(booleanArray);
		int[] intArray = {this.posicaoInicioRelativo, this.posicaoGlobal, this.linha};
		arg0.writeIntArray(intArray);
		arg0.writeParcelable(subNota, arg1);		
	}

	private void readFromParcel(Parcel in) {               
	    String[] stringArray = new String[3];
	    in.readStringArray(stringArray);
	    this.simbolo = stringArray[0];
	    this.nota = stringArray[1];
	    this.opcional = stringArray[2];
	    
	    boolean[] booleanArray = new boolean[3];
	    in.readBooleanArray(booleanArray);
	    this.ehNota = booleanArray[0];
	    this.isSustenido = booleanArray[1];
	    this.isBemol = booleanArray[2];
	    
	    int[] intArray = new int[3];
	    in.readIntArray(intArray);
	    this.posicaoInicioRelativo = intArray[0];
	    this.posicaoGlobal = intArray[1];
	    this.linha = intArray[2];
	    
	    // A missing bass note is written as null and read back as null, so simple chords stay
	    // simple after unparceling.
	    this.subNota = in.readParcelable(Note.class.getClassLoader());
	}
}
