import javax.microedition.rms.RecordStore;

/** SKELETON (helper 2). */
public final class RecordHandle {
	public RecordStore store;
	public RecordHandle(String name) {}
	public boolean open(int size) { return false; }
	public int getInt(int slot) { return 0; }
	public void setInt(int slot, int value) {}
	public long getLong(int slot) { return 0; }
	public void setLong(int slot, long value) {}
	public boolean getBoolean(int slot) { return false; }
	public void setBoolean(int slot, boolean value) {}
	public char[] getChars(int slot) { return null; }
	public void setChars(int slot, char[] value) {}
}
