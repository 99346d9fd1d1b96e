/*
 * Stores ints, longs, booleans and strings in a MIDP record store, one value per record, each
 * written with DataOutputStream and read back with DataInputStream. Gets and sets go through the
 * store field that open fills. Without a successful open, gets return their defaults and sets only
 * log the failure. A slot never written reads as 0, false or null. Writes first add empty records
 * up to the slot's id, then overwrite that record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * A record store addressed by slots. Its first record marks it as created, so a store holding
 * exactly one record has never been written; slot k is the record with id k + 1.
 */
public final class RecordHandle {

	public RecordStore store;

	private final String name;

	public RecordHandle(String name) {
		this.name = name;
	}

	/** Opens the store, creating it with its marker record when missing; stays open after. */
	public boolean open(int size) {
		try {
			if (store == null) {
				RecordStore rs = RecordStore.openRecordStore(name, true);
				// Only a store opened with no records gets the marker, so reopening an existing
				// store keeps its records as they are.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(new byte[] { 1 }, 0, 1);
				}
				// The field is set only after the marker is added, so a failed add leaves store
				// null and a later open tries again.
				store = rs;
			}
			return true;
		} catch (Exception e) {
			Logger.log("RecordHandle", "open " + name, e.toString());
			return false;
		}
	}

	public int getInt(int slot) {
		DataInputStream in = read(slot);
		try {
			// A record too short for an int throws EOFException, so it also reads as 0.
			return in == null ? 0 : in.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public void setInt(int slot, int value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(value);
			write(slot, bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	public long getLong(int slot) {
		DataInputStream in = read(slot);
		try {
			return in == null ? 0L : in.readLong();
		} catch (IOException e) {
			return 0L;
		}
	}

	public void setLong(int slot, long value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeLong(value);
			write(slot, bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	public boolean getBoolean(int slot) {
		DataInputStream in = read(slot);
		try {
			return in != null && in.readBoolean();
		} catch (IOException e) {
			return false;
		}
	}

	public void setBoolean(int slot, boolean value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeBoolean(value);
			write(slot, bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	public char[] getChars(int slot) {
		DataInputStream in = read(slot);
		try {
			return in == null ? null : in.readUTF().toCharArray();
		} catch (IOException e) {
			return null;
		}
	}

	public void setChars(int slot, char[] value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// writeUTF fails on text whose encoded form passes 65535 bytes; the IOException is
			// dropped and the slot keeps its old record.
			new DataOutputStream(bytes).writeUTF(new String(value));
			write(slot, bytes.toByteArray());
		} catch (IOException e) {
		}
	}

	/** The slot's record, or null when it was never written. */
	private DataInputStream read(int slot) {
		try {
			// Ids at or past getNextRecordID were never added: in a store whose next id is 5, slot
			// 4 (id 5) reads as null.
			if (slot + 1 >= store.getNextRecordID()) {
				return null;
			}
			byte[] data = store.getRecord(slot + 1);
			if (data == null || data.length == 0) {
				return null;
			}
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	private void write(int slot, byte[] data) {
		try {
			// With next id 2 and slot 3, this adds ids 2, 3 and 4, so setRecord finds id 4; the
			// padding records are empty and read as never written.
			while (store.getNextRecordID() <= slot + 1) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(slot + 1, data, 0, data.length);
		} catch (Exception e) {
			Logger.log("RecordHandle", "write " + name, e.toString());
		}
	}
}
