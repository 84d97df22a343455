/*
 * Tests StatusData directly on a fresh instance built on the Robolectric application. The tests
 * cover duplicate checks for songs, lists and list entries, how ids are given, how per-list order
 * numbers grow, and a cursor staying usable. insertSong and insertList take the highest stored id
 * plus one and put it in "_id" themselves, so the id they return is the one stored.
 */
package brasil.leonardo.cifras.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasil.leonardo.cifras.library.db.StatusData;

@RunWith(RobolectricTestRunner.class)
public class StatusDataTest {

	private final StatusData data = new StatusData(RuntimeEnvironment.getApplication());

	/**
	 * Only these three columns are filled, which are the ones the song duplicate check is tested
	 * on.
	 */
	private static ContentValues song(String artist, String name, String provider) {
		ContentValues values = new ContentValues();
		values.put("artist", artist);
		values.put("music_name", name);
		values.put("provider", provider);
		return values;
	}

	private long insertSong(String artist, String name, String provider) {
		ContentValues values = song(artist, name, provider);
		long id = data.getLatestMusicId() + 1;
		values.put("_id", id);
		data.insertOrIgnoreMusic(values);
		return id;
	}

	private long insertList(String name) {
		ContentValues values = new ContentValues();
		values.put("list_name", name);
		long id = data.getLatestUserListId() + 1;
		values.put("_id", id);
		data.insertOrIgnorUserList(values);
		return id;
	}

	@Test
	public void songDuplicateIsSameArtistNameAndProvider() {
		insertSong("Ana", "Asa Branca", "Minha autoria");
		assertTrue(data.verifyIfMusicExists(song("Ana", "Asa Branca", "Minha autoria")));
		// Artist and name match regardless of letter case ("ANA", "asa branca").
		assertTrue(data.verifyIfMusicExists(song("ANA", "asa branca", "Minha autoria")));
		// The provider is part of the match, so the same song from another provider is not a
		// duplicate; a shorter name ("Asa") does not match either.
		assertFalse(data.verifyIfMusicExists(song("Ana", "Asa Branca", "ClickGratis")));
		assertFalse(data.verifyIfMusicExists(song("Bia", "Asa Branca", "Minha autoria")));
		assertFalse(data.verifyIfMusicExists(song("Ana", "Asa", "Minha autoria")));
	}

	@Test
	public void listAndListSongDuplicates() {
		long culto = insertList("Culto");
		long ensaio = insertList("Ensaio");
		ContentValues name = new ContentValues();
		name.put("list_name", "Culto");
		assertTrue(data.verifyIfListExists(name));
		name.put("list_name", "Show");
		assertFalse(data.verifyIfListExists(name));
		// Song 7 was never inserted as a song, yet the link is stored and found, and only for that
		// list and that song id.
		data.inserMusinInUserList(culto, 7);
		assertTrue(data.verifyIfMusicExistsInList(culto, 7L));
		assertFalse(data.verifyIfMusicExistsInList(ensaio, 7L));
		assertFalse(data.verifyIfMusicExistsInList(culto, 8L));
	}

	@Test
	public void idsFollowTheHighestAndInsertIgnoresATakenId() {
		// With no songs the latest id is 0, so the first insert gets 1.
		assertEquals(0, data.getLatestMusicId());
		assertEquals(1, insertSong("Ana", "Asa Branca", "Minha autoria"));
		assertEquals(2, insertSong("Ana", "Ave Maria", "Minha autoria"));
		ContentValues taken = song("Bia", "Boa Noite", "Minha autoria");
		taken.put("_id", 2L);
		// Id 2 is already taken, so this row is ignored: the count stays 2 and id 2 still names
		// "Ave Maria".
		data.insertOrIgnoreMusic(taken);
		assertEquals(2, data.getMusicQuantity());
		assertEquals("Ave Maria", data.getMusicNameByMusicId(2));
		assertEquals(1, insertList("Culto"));
		assertEquals(2, insertList("Ensaio"));
		assertEquals(Long.valueOf(2), data.getUserListIdByListName("Ensaio"));
		// An unknown list name gives null rather than an id.
		assertNull(data.getUserListIdByListName("Show"));
	}

	@Test
	public void songsAreAppendedToTheEndOfEachList() {
		// A list with no songs reports order 0; lists 1 and 2 are never created as lists here.
		assertEquals(Long.valueOf(0), data.getLastOrderByListId(1));
		data.inserMusinInUserList(1, 5);
		data.inserMusinInUserList(1, 3);
		data.inserMusinInUserList(2, 4);
		// Order numbers count up separately per list: two songs in list 1 give 2, one song in list
		// 2 gives 1.
		assertEquals(Long.valueOf(2), data.getLastOrderByListId(1));
		assertEquals(Long.valueOf(1), data.getLastOrderByListId(2));
	}

	@Test
	public void aSongCursorStaysReadableWhileOtherLookupsRun() {
		insertSong("Ana", "Asa Branca", "Minha autoria");
		Cursor songs = data.getStatusUpdates();
		// A lookup on the same StatusData while the song cursor is still open must not spoil it;
		// the cursor still counts 1 row.
		assertEquals("Asa Branca", data.getMusicNameByMusicId(1));
		assertEquals(1, songs.getCount());
		songs.close();
	}
}
