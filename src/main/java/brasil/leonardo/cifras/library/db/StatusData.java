package brasil.leonardo.cifras.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * Entry point for all reads and writes on the songs database. Each method takes its own reference
 * to the shared connection and, except for the methods that return a cursor, releases it before
 * returning.
 */
public class StatusData {

	public static final String TABLE_MUSIC = "music";// Nome da tabela de musicas
	public static final String TABLE_USER_LIST = "userlist";// Nome da tabela de listas 
	public static final String TABLE_SEARCH_MUSIC = "searchmusic"; // Nome da tabela com consultas FULL TEXT de musicas
	public static final String TABLE_USER_LIST_MUSIC = "userlistmusic";// Nome da tabela de musicas da lista
	public static final String TABLE_MUSIC_AUDIO = "musicaudio";// Nome da tabela de audio de uma musica
	
	// Nomes das colunas principais
	public static final String C_ID = "_id";
	public static final String C_ARTIST = "artist";
	public static final String C_MUSIC_NAME = "music_name";
	public static final String C_PROVIDER = "provider";
	public static final String C_URL = "url";
	public static final String C_MUSIC = "music";
	public static final String C_FONT_SIZE = "font_size";
	public static final String C_SCROLL_VELOCITY = "scroll_velocity";
	public static final String C_ORDER = "order_music";
	// Colunas das tabelas de listas do usuario e de audio
	public static final String C_LIST_NAME = "list_name";
	public static final String C_ID_LIST_USER = "id_userlist";
	public static final String C_ID_MUSIC = "id_music";
	public static final String C_FILE_PATH = "filePath";

	// nome e versao do banco de dados
	static final String DB_NAME = "repertoriocifras.db";
	static final int DB_VERSION = 10;
	
	private static final String TAG = StatusData.class.getSimpleName();
	/**
	 * Newest songs come first, assuming ids grow with insertion.
	 */
	private static final String GET_ALL_ORDER_BY = C_ID + " DESC";// Tipo de ordenacao
	/**
	 * Reads one aggregate column; see getLatestId for how an empty table is handled.
	 */
	private static final String[] MAX_ID_COLUMNS = {"max(" + C_ID + ")" };
	private static final String[] DB_ID = {C_ID};
	private static final String[] DB_TEXT_MUSIC_COLUMNS = {C_MUSIC};
	private static final String[] DB_TEXT_MUSIC_NAME_COLUMNS = {C_MUSIC_NAME};
	private static final String[] DB_TEXT_PROVIDER_COLUMNS = {C_PROVIDER};
	private static final String[] DB_TEXT_ARTIST_COLUMNS = {C_ARTIST};
	private static final String[] DB_ARTIST_COLUMNS = {C_ID, C_ARTIST};
	private static final String[] DB_TEXT_USER_LIST_NAME_COLUMNS = {C_ID, C_LIST_NAME};
	private static final String[] DB_TEXT_URL_NAME_COLUMNS = {C_URL};
	private static final String[] DB_MUSIC_IDENTIFIER_COLUMNS = {C_ARTIST, C_MUSIC_NAME, C_PROVIDER};
	public static final String[] DB_MUSIC_NAME_IDENTIFIER_COLUMNS = {C_ID, C_MUSIC_NAME, C_PROVIDER};
	private static final String[] DB_MUSIC_NAME_ALL_COLUMN = {C_ID, C_ARTIST, C_MUSIC_NAME, C_PROVIDER, C_URL, C_MUSIC};
	private static final String[] DB_CURSOR_ARTIST_COLUMNS = {C_ID, C_ARTIST};
	private static final String[] DB_ID_USER_LIST = {C_ID_LIST_USER};
	private static final String[] DB_FILE_PATH = {C_FILE_PATH};
	private static final String[] DB_FONT_SIZE = {C_FONT_SIZE};
	private static final String[] DB_SCROLL_VELOCITY = {C_SCROLL_VELOCITY};
	
	private final DBHelper dbHelperMusic;//DB para as operacoes
	
	public StatusData(Context context) {
		this.dbHelperMusic = new DBHelper(context);
		Log.i(TAG, "Initialized data");
	}

	public void close() {
		this.dbHelperMusic.close();
	}
	
	/**
	 * Insercao de uma musica, caso duplicado, evitar.
	 * @param values
	 */
	public void insertOrIgnoreMusic(ContentValues values) {
		insertOrIgnore(values, TABLE_MUSIC);
	}
	
	/**
	 * Insercao de uma lista do usuario, caso duplicado, evitar.
	 * @param values
	 */
	public void insertOrIgnorUserList(ContentValues values) {
		insertOrIgnore(values, TABLE_USER_LIST);
	}
	
	/**
	 * Insercao de uma musica na tebela de pesquisa de musicas, caso duplicado, evitar.
	 * @param values
	 */
	public void insertOrIgnoreSearchMusic(ContentValues values) {
		insertOrIgnore(values, TABLE_SEARCH_MUSIC);
	}
	
	/**
	 * Insere musicas em lote na tabela de pesquisa de musicas
	 * @param values - Lista de ContentValues
	 * @param db - banco aberto por startInsert
	 */
	public void insertOrIgnoreSearchMusic(List<ContentValues> values, SQLiteDatabase db) {
		insertOrIgnore(values, TABLE_SEARCH_MUSIC, db);
	}
	
	/**
	 * Adiciona um audio na tabela de audio das musicas
	 * @param values
	 */
	public void insertOrIgnoreMusicAudio(ContentValues values){
		// Recuperando maior id de audios, para usar como chave primaria
		Long id = getLatestAudioMusicId() + 1;
		values.put(C_ID, id);
		insertOrIgnore(values, TABLE_MUSIC_AUDIO);
	}
	
	/**
	 * Adiciona uma musica no final de uma lista do usuario
	 * @param idList
	 * @param idMusic
	 */
	public void inserMusinInUserList(long idList, long idMusic) {
		// Put Values in content
		ContentValues contentValues = new ContentValues();
		contentValues.put(C_ID_LIST_USER, idList);
		contentValues.put(C_ID_MUSIC, idMusic);
		// Recuperando maior order de uma lista, para adicionar depois
		long lastOrder = getLastOrderByListId(idList) + 1;
		contentValues.put(C_ORDER, lastOrder);
		insertOrIgnore(contentValues, TABLE_USER_LIST_MUSIC);
	}
	
	/**
	 * Insercao de uma tupla de dados, se ja existir ignorar.
	 * 
	 * @param values
	 *            : ContentValues de dados
	 * @param TABLE
	 *            : tabela para dados
	 */
	private void insertOrIgnore(ContentValues values, String TABLE) {
		Log.d(TAG, "insertOrIgnore on " + values);
		//Abrindo conexao
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		// Each single insert takes a reference to the writable database and releases it again.
		try {
			// Se ja existir ignora
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} finally {
			// Fechando conexao
			if (db != null){
				db.close();
			}
		}
	}
	
	/**
	 * Inicia a insercao em lote de dados
	 * @return
	 */
	public SQLiteDatabase startInsert() {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		// Locking is turned off for the batch. finishInsert must be called afterwards to turn it
		// back on and close the database.
		db.setLockingEnabled(false);
		return db;
	}
	
	/**
	 * Finaliza a insercao em lote de dados
	 * @param db
	 */
	public void finishInsert(SQLiteDatabase db) {
		// Locking is restored before close, undoing what startInsert changed.
		db.setLockingEnabled(true);
		db.close();
	}
	
	/**
	 * Insercao em lote de dados, numa unica transacao.
	 * 
	 * @param values
	 *            : lista de ContentValues de dados
	 * @param TABLE
	 *            : tabela para dados
	 * @param db
	 *            : banco em transacao
	 */
	private void insertOrIgnore(List<ContentValues> values, String TABLE, SQLiteDatabase db) {
		// The batch runs inside one transaction on the database handed in by startInsert. If any
		// row throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole
		// batch. This method never closes the database; finishInsert does that.
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE);
		//Preparando o banco para inserir em lote
		db.beginTransaction();
		//Preparar a colunas apenas uma vez
		final int idColumn = ih.getColumnIndex(C_ID);
		final int providerColumn = ih.getColumnIndex(C_PROVIDER);
		final int urlColumn = ih.getColumnIndex(C_URL);
		final int musicNameColumn = ih.getColumnIndex(C_MUSIC_NAME);
		try {
			for (ContentValues val : values) {
				ih.prepareForInsert();
				// Each ContentValues must hold an Integer under _id and provider, and Strings
				// under url and music_name. A missing _id or provider throws NullPointerException
				// when unboxing, and a value of another type throws ClassCastException.
				ih.bind(idColumn, ((Integer) val.get(C_ID)).intValue());
				ih.bind(providerColumn, ((Integer) val.get(C_PROVIDER)).intValue());
				ih.bind(urlColumn, ((String) val.get(C_URL)));
				ih.bind(musicNameColumn, ((String) val.get(C_MUSIC_NAME)));
				ih.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			ih.close();
		}
	}
	
	/**
	 * Recupera o MAIOR id de musica inserida
	 * @return id de uma musica no formato long
	 */
	public long getLatestMusicId() {
		return getLatestId(TABLE_MUSIC);
	}
	
	/**
	 * Recupera o MAIOR id de audio da musica inserida
	 * @return id de uma musica no formato long
	 */
	public long getLatestAudioMusicId() {
		return getLatestId(TABLE_MUSIC_AUDIO);
	}
	
	/**
	 * Recupera o MAIOR id de musica setada no Search
	 * @return id de uma musica no formato long
	 */
	public long getLatestSearchMusicId() {
		return getLatestId(TABLE_SEARCH_MUSIC);
	}
	
	/**
	 * Recupera o MAIOR id de listas do usuario
	 * @return id de uma listam no formato long
	 */
	public long getLatestUserListId() {
		return getLatestId(TABLE_USER_LIST);
	}
	
	/**
	 * Recupera o MAIOR id de uma tabela
	 * @param TABLE: nome da tabela
	 * @return id no formato long
	 */
	private long getLatestId(String TABLE) {
		// Abre a conexao para o proximo procedimento
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			// coluna retornada, nesse caso o maior id
			Cursor cursor = db.query(TABLE, MAX_ID_COLUMNS,
					null, null, null, null, null);
			try {
				long id;
				if (cursor.moveToNext()) {
					id = cursor.getLong(0);
				} else {
					// An aggregate like max() always returns exactly one row, even on an empty
					// table. That row holds NULL, which getLong reads as 0, so callers get 0 in
					// that case rather than Long.MIN_VALUE.
					id = Long.MIN_VALUE;
				}
				return id;
			} finally {
				cursor.close();
			}
		} finally {
			// Fecha a conexao
			if (db != null){
				db.close();
			}
		}
	}
	
	/**
	 * Recuperando o id de uma musica a partir de suas informacoes
	 * @param artist
	 * @param music_name
	 * @param provider
	 * @return - Id da musica no formato long
	 */
	public long getMusicIdByInformations(String artist, String music_name, String provider) { 
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			// LIKE compares ASCII letters case-insensitively, and % and _ in the arguments act as
			// wildcards. String.valueOf turns a null argument into the text "null".
			String query = C_ARTIST + " like ? and " + C_MUSIC_NAME + " like ? and " + C_PROVIDER + " like ?";
			Cursor cursor = db.query(TABLE_MUSIC, 
					DB_ID, query, new String[] {String.valueOf(artist), String.valueOf(music_name), String.valueOf(provider)}, null,
					null, null);
			try {
				long id;
				if (cursor.moveToNext()) {
					id = cursor.getLong(0);
				} else {
					id = Long.MIN_VALUE;
				}
				return id;
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null){
				db.close();
			}
		}
	}
	
	/**
	 * Recuperar todas as musicas do banco de dados, ordenadas por ID decrescente
	 * 
	 * @return cursor com as musicas
	 */
	public Cursor getStatusUpdates() {
		// The returned cursor keeps the database open. The caller must close the cursor, and the
		// database is released only through close().
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		return db.query(TABLE_MUSIC, null,
				null, null, null, null,
				GET_ALL_ORDER_BY);
	}
	
	private String getTextById(String table, long id, String[] columns) {
		String res = null;
		SQLiteDatabase db = dbHelperMusic.getReadableDatabase();
		try {
			Cursor cursor = db.query(table, 
					columns,
					C_ID + "=" + id, null, null,
					null, null);
			try {
				if (cursor.moveToNext()) {
					res = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null)
				db.close();
		}
		return res;
	}
	
	private byte[] getBlobById(String table, long id, String[] columns) {
		byte[] res = null;
		SQLiteDatabase db = dbHelperMusic.getReadableDatabase();
		try {
			Cursor cursor = db.query(table, 
					columns,
					C_ID + "=" + id, null, null,
					null, null);
			try {
				if (cursor.moveToNext()) {
					res = cursor.getBlob(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null)
				db.close();
		}
		return res;
	}
	
	private int getIntById(String table, long id, String[] columns) {
		// Returns 0 when no song has that id. A NULL column also reads as 0.
		int res = 0;
		SQLiteDatabase db = dbHelperMusic.getReadableDatabase();
		try {
			Cursor cursor = db.query(table, 
					columns,
					C_ID + "=" + id, null, null,
					null, null);
			try {
				if (cursor.moveToNext()) {
					res = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null)
				db.close();
		}
		return res;
	}
	
	private float getFloatById(String table, long id, String[] columns) {
		// Returns 0 when no row exists or when font_size was never set.
		float res = 0;
		SQLiteDatabase db = dbHelperMusic.getReadableDatabase();
		try {
			Cursor cursor = db.query(table, 
					columns,
					C_ID + "=" + id, null, null,
					null, null);
			try {
				if (cursor.moveToNext()) {
					res = cursor.getFloat(0);
				}
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null)
				db.close();
		}
		return res;
	}
	
	public Cursor getAllByColumn(String[] columns, boolean ascendant) {
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		String orderBy = C_MUSIC_NAME;
		if(!ascendant)
			orderBy += " DESC";
		return db.query(TABLE_MUSIC, columns,
				null, null, null, null,
				orderBy);
	}
	
	public Cursor getAllArtist() { 
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		// Distinct results grouped and ordered by artist. The _id in each row comes from one of
		// that artist's songs.
		return db.query(true,TABLE_MUSIC, DB_ARTIST_COLUMNS,
				null, null, C_ARTIST, null, C_ARTIST, null);
	}
	
	public Cursor getAllUserList() { 
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		// Grouped by list name, so lists that share a name appear once.
		return db.query(true,TABLE_USER_LIST, DB_TEXT_USER_LIST_NAME_COLUMNS,
				null, null, C_LIST_NAME, null, C_LIST_NAME, null);
	}
	
	public Cursor getAllMusic(boolean ascendant) { 
		return getAllByColumn(DB_MUSIC_NAME_IDENTIFIER_COLUMNS, ascendant);
	}
	
	public Cursor getAllMusicAllColumn(boolean ascendant) { 
		return getAllByColumn(DB_MUSIC_NAME_ALL_COLUMN, ascendant);
	}
	
	public Cursor getAllMusicByArtist(String artist, boolean ascendant) { 
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		String orderBy = C_MUSIC_NAME;
		if(!ascendant)
			orderBy += " DESC";
		return db.query(TABLE_MUSIC,  DB_MUSIC_NAME_IDENTIFIER_COLUMNS,
				C_ARTIST + " like ?", new String[] {String.valueOf(artist)}, null, null, orderBy);
	}
	
	public Cursor getAllMusicByListName(String listName) { 
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		String query = "SELECT * FROM "+ StatusData.TABLE_MUSIC + " music INNER JOIN "+ StatusData.TABLE_USER_LIST_MUSIC + " listamusica on music."+ StatusData.C_ID + "= listamusica." + StatusData.C_ID_MUSIC +
				" INNER JOIN "+ StatusData.TABLE_USER_LIST + " lista on lista." + StatusData.C_ID +"= listamusica." + StatusData.C_ID_LIST_USER +" where lista." + C_LIST_NAME + "=?" + "order by " + StatusData.C_ORDER;
		return db.rawQuery( query, new String[] {listName});
	}	
	
	public Long getLastOrderByListId(long listId) {
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			String query = "SELECT max(" + C_ORDER + ") " +
					"FROM "+ StatusData.TABLE_USER_LIST_MUSIC + " lista where lista."+ StatusData.C_ID_LIST_USER + "=?";
			Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(listId)});
			try {
				long id;
				if (cursor.moveToNext()) {
					id = cursor.getLong(0);
				} else {
					id = Long.MIN_VALUE;
				}
				return id;
			} finally {
				cursor.close();
			}
		} finally {
			// Fecha a conexao
			if (db != null){
				db.close();
			}
		}
	}
	
	public Cursor getAllBySearchMusicName(String name) { 
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		return db.query(TABLE_SEARCH_MUSIC, null,
				C_MUSIC_NAME + " MATCH '" + name.replaceAll("'", "") + "'", null, null, null, null);
	}
	
	public Cursor getMusicOrArtistBySearchMusicName(String searchTerm){
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		String like = " LIKE ?";
		// The term is wrapped in %, so it matches anywhere in the song name or the artist name.
		String pattern = "%" + searchTerm + "%";
		return db.query(TABLE_MUSIC, DB_MUSIC_NAME_ALL_COLUMN,
				C_MUSIC_NAME + like + " or " + C_ARTIST + like, new String[] {pattern, pattern}, null, null, null);
	}
	
	public String getMusicTextById(long id) {
		return getTextById(TABLE_MUSIC, id, DB_TEXT_MUSIC_COLUMNS);
	}
	
	public String getArtistByMusicId(long id) {
		return getTextById(TABLE_MUSIC, id, DB_TEXT_ARTIST_COLUMNS);
	}
	
	public String getProviderTextByMusicId(long id) {
		return getTextById(TABLE_MUSIC, id,DB_TEXT_PROVIDER_COLUMNS);
	}
	
	public String getMusicNameByMusicId(long id) {
		return getTextById(TABLE_MUSIC, id, DB_TEXT_MUSIC_NAME_COLUMNS);
	}
	
	public String getURLTextByMusicId(long id) {
		return getTextById(TABLE_MUSIC, id, DB_TEXT_URL_NAME_COLUMNS);
	}
	
	public float getFontSizeByMusicId(long id){
		return getFloatById(TABLE_MUSIC, id, DB_FONT_SIZE );
	}

	public int getScrollVelocityByMusicId(long id){
		return getIntById(TABLE_MUSIC, id, DB_SCROLL_VELOCITY);
	}
	
	/**
	 * Verificar se existe a musica com os valores passados.
	 * @param values - Valores da musica a ser buscada
	 * @return true ou false - depende do resultado da pesquisa
	 */
	public boolean verifyIfMusicExists(ContentValues values) {
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			String param = C_ARTIST + " like ? and " + C_MUSIC_NAME + " like ? and "
					+ C_PROVIDER + " like ?";
			String[] args = {String.valueOf(values.getAsString(C_ARTIST)),
					String.valueOf(values.getAsString(C_MUSIC_NAME)),
					String.valueOf(values.getAsString(C_PROVIDER))};
			Cursor cursor = db.query(StatusData.TABLE_MUSIC, DB_ID, param, args, null, null, null);
			try {
				Long resID = null;
				if (cursor.moveToNext())
					resID = cursor.getLong(0);
				// Only existence matters; the first matching row is enough.
				return resID != null;
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Verifica se a musica existe na lista dada
	 * @param listId - Id da lista
	 * @param musicId - Id da musica
	 * @return True or False
	 */
	public boolean verifyIfMusicExistsInList(Long listId, Long musicId) {
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			// The ids are concatenated into the SQL text, so a null Long becomes the literal null
			// and matches no row.
			String param = C_ID_MUSIC + " = " + musicId + " and " + C_ID_LIST_USER + " = " + listId;
			Cursor cursor = db.query(StatusData.TABLE_USER_LIST_MUSIC, DB_ID_USER_LIST, param, null, null, null, null);
			try {
				Long resID = null;
				if (cursor.moveToNext())
					resID = cursor.getLong(0);
				return resID != null;
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Verifica se exite uma lista do usuario com esse nome
	 * @param values - lista de valores para fazer a pesquisa
	 * @return true or false - depende do resultado da pesquisa
	 */
	public boolean verifyIfListExists(ContentValues values) {
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			String param = C_LIST_NAME + " like ?";
			Cursor cursor = db.query(StatusData.TABLE_USER_LIST, DB_ID, param,
					new String[] {String.valueOf(values.getAsString(C_LIST_NAME))}, null, null, null);
			try {
				Long resID = null;
				if (cursor.moveToNext())
					resID = cursor.getLong(0);
				return resID != null;
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Verifica se existe essa musica na pesquisa, e a partir do seu
	 * nome e provedor
	 * @param values - values com nome e provider
	 * @return true or false - depende da resultado da pesquisa
	 */
	public boolean verifyIfSearchMusicExists(ContentValues values) {
		SQLiteDatabase database = this.dbHelperMusic.getReadableDatabase();
		try {
			String query = C_MUSIC_NAME + " like ? and "
					+ C_PROVIDER + " like ?";
			String[] args = {String.valueOf(values.getAsString(C_MUSIC_NAME)),
					String.valueOf(values.getAsString(C_PROVIDER))};
			Cursor cursor = database.query(StatusData.TABLE_SEARCH_MUSIC,
					DB_ID, query, args, null, null, null);
			try {
				Long answer = null;
				if (cursor.moveToNext())
					answer = cursor.getLong(0);
				return answer != null;
			} finally {
				cursor.close();
			}
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * A partir do nome da lista recuperar seu id
	 * @param listName - Nome da lista a ser recuperada
	 * @return id da lista
	 */
	public Long getUserListIdByListName(String listName) {
		return getIdByText(TABLE_USER_LIST, listName, C_LIST_NAME);
	}
	
	private Long getIdByText(String table, String text, String column) {
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			String query = column + " like ?";
			Cursor cursor = db.query(table, DB_ID,
					query, new String[] {String.valueOf(text)}, null, null, null);
			try {
				// The id is returned only when exactly one row matches. Zero matches, or several
				// names matching the LIKE pattern, both give null.
				if (cursor.getCount() != 0 && cursor.getCount() <= 1) {
					cursor.moveToFirst();
					return cursor.getLong(0);
				} else {
					return null;
				}
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Recuperar o caminho do audio a partir do id da musica
	 * @param idMusica - id da musica a ser recuperada
	 * @return filePath - caminho do audio gravado
	 */
	public String getAudioFilePathByMusicId(Long idMusica){
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			String query = C_ID_MUSIC + " = " + idMusica;
			Cursor cursor = db.query(TABLE_MUSIC_AUDIO, DB_FILE_PATH, query, null, null, null, null);
			try {
				// If several audio rows point to the same song, the path from the first row
				// returned is used.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					return cursor.getString(0);
				} else {
					return null;
				}
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Funcao para modificar valores da musica
	 * @param id - id da musica a ser atualiza 
	 * @param values - novos valores
	 * @return quantity of affect rows 
	 */
	public int updateMusic(Long id, ContentValues values) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			return db.update(TABLE_MUSIC, values, C_ID
					+ "=" + id, null);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Atualiza informacoes do musicAudio
	 * @param idMusic - id 
	 * @param values - novos valores
	 * @return quantity of afects rows
	 */
	public int updateMusicAudio(Long idMusic, ContentValues values) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			return db.update(TABLE_MUSIC_AUDIO, values, C_ID_MUSIC
					+ "=" + idMusic, null);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public int deleteMusic(Long id) {
		return delete(TABLE_MUSIC, id);
	}
	
	public int deleteListUser(Long id) {
		// The list's song rows are deleted before the list row itself, so no link rows are left
		// pointing to a removed list.
		deleteAllMusicOfUserList(id);
		return delete(TABLE_USER_LIST, id);
	}
	
	public void deleteArtist(String artistName) {
		deleteAllMusicOfArtist(artistName);
	}
	
	public int deleteMusicFromList(Long id_musica, Long id_lista) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			// Ids of zero or below delete nothing and return 0 without running a query.
			if (id_musica <= 0 || id_lista <= 0){
				return 0;
			}else{
				return db.delete(TABLE_USER_LIST_MUSIC, C_ID_LIST_USER
						+ "=" + id_lista + " and " + C_ID_MUSIC + "=" + id_musica, null);
			}
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Delete o audio da musica a partir do seu id
	 * @param idMusic - id de musica a ser retirada
	 * @return quantidade de linhas removidas
	 */
	public int deleteMusicAudioFromMusicId(Long idMusic) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			// Only negative ids are rejected here; a song id of 0 still runs the delete.
			if (idMusic <= -1){
				return 0;
			}else{
				return db.delete(TABLE_MUSIC_AUDIO, C_ID_MUSIC
						+ " = " + idMusic, null);
			}
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Atualizar a ordem das musicas da lista do usuario
	 * @param idLista
	 * @param musicas
	 */
	public void updateListUser(long idLista, long[] musicas){
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			// Positions start at 1 and follow the array order, matching the 1-based order that
			// inserting a song into a list produces. Songs not in the array keep their old order.
			int position = 1;
			for(long idMusica: musicas){
				ContentValues value = new ContentValues();
				value.put(C_ID_LIST_USER, idLista);
				value.put(C_ID_MUSIC, idMusica);
				value.put(C_ORDER, position);
				// A pair that is not in the list updates no rows; no row is ever inserted here.
				db.update(TABLE_USER_LIST_MUSIC, value, C_ID_LIST_USER + "=" + idLista + " and "+ C_ID_MUSIC + "=" + idMusica, null);
				position++;
			}
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public int delete(String table, Long id) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			// Ids of zero or below delete nothing, so a null or unset id can never turn into a
			// delete on the whole table. A null Long still throws when unboxed.
			if (id <= 0){
				return 0;
			}else{
				return db.delete(table, C_ID
						+ "=" + id, null);
			}
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Delete all music of a given list
	 * @param id_lista - list's id
	 * @return affect rows
	 */
	public int deleteAllMusicOfUserList(Long id_lista) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			if (id_lista <= 0){
				return 0;
			}else{
				return db.delete(TABLE_USER_LIST_MUSIC, C_ID_LIST_USER
						+ "=" + id_lista, null);
			}
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public int deleteAllMusicOfArtist(String artist_name) {
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			return (artist_name != null) ? db.delete(TABLE_MUSIC, C_ARTIST
					+ " like ?", new String[] {artist_name}) : 0;
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public int deleteAllMusic(){
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			return  db.delete(TABLE_MUSIC, null, null);
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public int deleteAllUserList(){
		SQLiteDatabase db = this.dbHelperMusic.getWritableDatabase();
		try {
			// Link rows are cleared first. The returned count covers only the list rows.
			db.delete(TABLE_USER_LIST_MUSIC, null, null);
			return db.delete(TABLE_USER_LIST, null, null);
			
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	private int getCountTable(String table){
		SQLiteDatabase db = this.dbHelperMusic.getReadableDatabase();
		try {
			Cursor cursor = db.query(table, DB_ID,
					null, null, null, null, null);
			try {
				return cursor.getCount();
			} finally {
				cursor.close();
			}
		} finally {
			if (db != null){
				db.close();
			}
		}
	}
	
	public int getUserListQuantity(){
		return getCountTable(TABLE_USER_LIST);
	}
	
	public int getMusicQuantity(){
		return getCountTable(TABLE_MUSIC);
	}

	/**
	 * Creates the schema on first install and migrates older database versions step by step.
	 */
	class DBHelper extends SQLiteOpenHelper {
		// Nome da tag para o log
		static final String TAG = "DBHelper";
		Context context;

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		// Each caller takes its own reference to the shared database, so its close() releases only
		// that one and cursors handed out earlier stay usable.
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db = super.getWritableDatabase();
			db.acquireReference();
			return db;
		}

		@Override
		public synchronized SQLiteDatabase getReadableDatabase() {
			SQLiteDatabase db = super.getReadableDatabase();
			db.acquireReference();
			return db;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new install gets the full current schema, including font_size and scroll_velocity,
			// so the upgrade steps below only apply to databases created earlier.
			createMusicTable(db);
			createSearchMusicDatabase(db);
			createUserListTable(db);
			createMusicAudioTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The steps are cumulative, so a database at version 4 runs every block. Each create
			// method drops its table first, so these steps rebuild the table and do not keep its
			// existing rows. Versions 8 and 9 have no steps here.
			if (oldVersion < 5) {
				//Criar busca de musicas
				createSearchMusicDatabase(db);
			}
			if (oldVersion < 6) {
				//Criar listas de musicas do usuario 
				createUserListTable(db);
			}
			if (oldVersion < 7) {
				//Criar tabela de audio
				createMusicAudioTable(db);
			}
			// ALTER TABLE would fail if the column already existed, so this runs only for
			// databases created before version 8.
			if (oldVersion < 8) {
				//Add font_size in Music TABLE
				addFontSizeMusicTable(db);
				//Add scroll_velocity in Music TABLE
				addScrollVelocityMusicTable(db);
			}
		}
		
		private void createMusicTable(SQLiteDatabase db) {
			String create = "create table " + TABLE_MUSIC + " ("
					+ C_ID + " int primary key, "
					+ C_ARTIST + " text, "
					+ C_MUSIC_NAME + " text, "
					+ C_PROVIDER + " text, "
					+ C_URL + " text, "
					+ C_MUSIC + " text, "
					+ C_FONT_SIZE + " float, "
					+ C_SCROLL_VELOCITY + " int)";
			
			db.execSQL(create);
			Log.d(TAG, "createMusicTable sql: " + create);
		}
		
		private void createSearchMusicDatabase(SQLiteDatabase db) {
			// Dropping first lets this same method serve both onCreate and upgrade without a
			// "table exists" error.
			String dropSql = "DROP TABLE IF EXISTS " + TABLE_SEARCH_MUSIC;
			db.execSQL(dropSql);
			Log.d(TAG, "createSearchMusicDatabase sql: " + dropSql);
			
			String create = "create virtual table " + TABLE_SEARCH_MUSIC
					+ " USING fts3(" + C_ID + " int primary key, " + C_PROVIDER
					+ " int, " + C_URL + " text, " + C_MUSIC_NAME + " text)";
			db.execSQL(create);
			Log.d(TAG, "createSearchMusicDatabase sql: " + create);
		}
		
		private void createUserListTable(SQLiteDatabase db) {
			String dropSql = "DROP TABLE IF EXISTS " + TABLE_USER_LIST;
			db.execSQL(dropSql);
			Log.d(TAG, "createUserListTable sql: " + dropSql);
			// The link table is dropped together with the lists, so list memberships never outlive
			// their lists.
			dropSql = "DROP TABLE IF EXISTS " + TABLE_USER_LIST_MUSIC;
			db.execSQL(dropSql);
			Log.d(TAG, "createUserListTable sql: " + dropSql);
			
			String create = "create table " + TABLE_USER_LIST + " (" + C_ID
					+ " int primary key, " + C_LIST_NAME + " text)";
			db.execSQL(create);
			Log.d(TAG, "createUserListTable sql: " + create);
			
			create = "create table " + TABLE_USER_LIST_MUSIC + " (" + C_ID_LIST_USER
					+ " int, " + C_ID_MUSIC + " int, " + C_ORDER + " int)";
			db.execSQL(create);
			Log.d(TAG, "createUserListTable sql: " + create);
		}
		
		private void createMusicAudioTable(SQLiteDatabase db) {
			String dropSql = "DROP TABLE IF EXISTS " + TABLE_MUSIC_AUDIO;
			db.execSQL(dropSql);
			Log.d(TAG, "onCreated sql: " + dropSql);
			
			String create = "create table " + TABLE_MUSIC_AUDIO + " (" + C_ID
					+ " int primary key, " + C_ID_MUSIC + " int, "
					+ C_FILE_PATH + " text)";
			db.execSQL(create);
			Log.d(TAG, "createMusicAudioTable sql: " + create);
		}
		
		private void addFontSizeMusicTable(SQLiteDatabase db) {
			String createColumn = "ALTER TABLE " + TABLE_MUSIC + " ADD COLUMN " + C_FONT_SIZE + 
					" float";
			
			db.execSQL(createColumn);
			Log.d(TAG, "addFontSizeMusicTable sql: " + createColumn);
		}

		private void addScrollVelocityMusicTable(SQLiteDatabase db) {
			String createColumn = "ALTER TABLE " + TABLE_MUSIC + " ADD COLUMN " + C_SCROLL_VELOCITY +
					" int";

			db.execSQL(createColumn);
			Log.d(TAG, "addScrollVelocityMusicTable sql: " + createColumn);
		}
	}
}
