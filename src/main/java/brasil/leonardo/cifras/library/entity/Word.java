/*
 * Holds one token of song text: the token text, whether it is a chord (ehNota), its start index
 * within the line, its line, and its position counted across line breaks. Only ehNota can change
 * after construction.
 */
package brasil.leonardo.cifras.library.entity;

public class Word {

	private Boolean ehNota;
	private String palavra;
	/** number in array position */
	private Integer posicaoInicioRelativo;
	/** position when there are line breaks */
	private Integer posicaoGlobal;
	private Integer linha;

	/**
	 * The index arguments come in the order start index, line, global position, which differs from
	 * the field order.
	 */
	public Word(String palavra, Boolean ehNota, Integer indexInicial, Integer linha, Integer posicaoGlobal) {
		super();
		this.palavra = palavra;
		this.ehNota = ehNota;
		this.posicaoInicioRelativo = indexInicial;
		this.linha = linha;
		this.posicaoGlobal = posicaoGlobal;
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

	public String getPalavra() {
		return palavra;
	}


	public Integer getPosicaoInicioRelativo() {
		return posicaoInicioRelativo;
	}

	public Integer getPosicaoGlobal() {
		return posicaoGlobal;
	}

}
