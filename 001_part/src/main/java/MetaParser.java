/** SKELETON (helper 2). */
public final class MetaParser {
	public int bitrate, sampleRate, tagVersion;
	public long duration;
	public String title, artist, album, year, genre;
	public void parse(String path, boolean readHeader, boolean unused, boolean readTags) {}
	public void estimateDuration(int seconds) {}
}
