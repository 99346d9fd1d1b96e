/** SKELETON (helper 2). */
public final class SongInfo {
	public String getPath() { return null; }
	public long getDuration() { return 0; }
	public void setDuration(long d) {}
	public long getElapsedTime() { return 0; }
	public void setBitrate(int v) {}
	public void setSampleRate(int v) {}
	public void setTagVersion(int v) {}
	public String getTitle() { return null; }
	public void setTitle(String v) {}
	public String getArtist() { return null; }
	public void setArtist(String v) {}
	public String getAlbum() { return null; }
	public void setAlbum(String v) {}
	public String getYear() { return null; }
	public void setYear(String v) {}
	public String getGenre() { return null; }
	public void setGenre(String v) {}
}
