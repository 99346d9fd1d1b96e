/**
 * A song file: its path, tags, MPEG header values and times (microseconds).
 */
public final class SongInfo {

	/**
	 * The tag strings read null and the numbers 0 until their setters run.
	 */
	private final String path;

	private String title, artist, album, year, genre;

	/**
	 * The setters store what they are given; no units or ranges are checked.
	 */
	private int bitrate, sampleRate, tagVersion;

	/**
	 * Microseconds outgrow int past about 2147 seconds, some 35 minutes, so these are longs; a
	 * 3-minute song is 180000000.
	 */
	private long duration, elapsedTime;

	public SongInfo(String path) {
		this.path = path;
	}

	public String getPath() { return path; }

	public long getDuration() { return duration; }

	/**
	 * Zero or negative values are stored as given.
	 */
	public void setDuration(long d) { duration = d; }

	public long getElapsedTime() { return elapsedTime; }

	public int getBitrate() { return bitrate; }

	public void setBitrate(int v) { bitrate = v; }

	public int getSampleRate() { return sampleRate; }

	public void setSampleRate(int v) { sampleRate = v; }

	public int getTagVersion() { return tagVersion; }

	public void setTagVersion(int v) { tagVersion = v; }

	public String getTitle() { return title; }

	public void setTitle(String v) { title = v; }

	public String getArtist() { return artist; }

	public void setArtist(String v) { artist = v; }

	public String getAlbum() { return album; }

	public void setAlbum(String v) { album = v; }

	public String getYear() { return year; }

	public void setYear(String v) { year = v; }

	public String getGenre() { return genre; }

	public void setGenre(String v) { genre = v; }
}
