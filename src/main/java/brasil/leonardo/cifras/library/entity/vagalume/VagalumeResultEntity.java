package brasil.leonardo.cifras.library.entity.vagalume;

/**
 * One entry of the Vagalume replies, read by Gson:
 * {"music": {"name": "...", "url": "..."}, "artist": {"name": "..."}}.
 */
public class VagalumeResultEntity {

	/**
	 * Gson fills these fields by reflection. A key missing from the reply leaves its field null.
	 */
	private Music music;
	private Artist artist;

	public Music getMusic() {
		return music;
	}

	public Artist getArtist() {
		return artist;
	}

	public static class Music {
		private String name;
		private String url;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class Artist {
		private String name;

		public String getName() {
			return name;
		}
	}
}
