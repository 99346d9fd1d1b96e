/*
 * parse reads the first ten bytes. When these start an ID3v2 tag, parse reads its text frames
 * (v2.3 and v2.4 only) and skips to the tag's end. It can then scan for the first Layer III frame
 * header, and finally it looks for an ID3v1 tag in the last 128 bytes. pos counts the bytes
 * consumed so far, and every skip is measured from it. estimateDuration depends on fileSize,
 * audioStart and hasV1 from parse, so it must follow parse.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads an MP3 file's ID3v2 (v2.3, v2.4) and ID3v1 tags and its first MPEG Layer III frame
 * header, and estimates its duration.
 */
public final class MetaParser {

	private static final String[] FRAMES = { "TIT2", "TPE1", "TALB", "TYER", "TDRC", "TCON" };

	private static final int[] MPEG1_RATES = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192,
			224, 256, 320 };

	private static final int[] MPEG2_RATES = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128,
			144, 160 };

	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	public int bitrate, sampleRate, tagVersion;

	public long duration;

	public String title, artist, album, year, genre;

	private long fileSize;

	private long pos;

	private long audioStart;

	private boolean hasV1;

	public void parse(String path, boolean readHeader, boolean unused, boolean readTags) {
		FileConnection fc = null;
		DataInputStream in = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
			fileSize = fc.fileSize();
			in = fc.openDataInputStream();
			pos = 0;
			byte[] head = new byte[10];
			in.readFully(head);
			pos = 10;
			int headLength = head.length;
			if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
				tagVersion = 2;
				headLength = 0;
				// The tag end is the ten-byte header, plus the syncsafe size in bytes 6 to 9, plus
				// ten more when flag 0x10 announces a footer; size 1000 with a footer ends at
				// 1020.
				long end = 10 + syncsafe(head, 6) + ((head[5] & 0x10) != 0 ? 10 : 0);
				if (readTags && (head[3] == 3 || head[3] == 4)) {
					if ((head[5] & 0x40) != 0) {
						byte[] ext = new byte[4];
						in.readFully(ext);
						pos += 4;
						// v2.4 stores the extended header size syncsafe and counting its own four
						// bytes, which are already read; v2.3 stores it as a plain integer without
						// them.
						skip(in, head[3] == 4 ? syncsafe(ext, 0) - 4 : int32(ext, 0));
					}
					readFrames(in, head[3], end);
				}
				skip(in, end - pos);
			}
			// With an ID3v2 tag, audio starts at pos. Otherwise all ten bytes read are audio, so
			// audioStart becomes 10 - 10 = 0.
			audioStart = pos - headLength;
			if (readHeader) {
				findFrame(in, head, headLength);
			}
			readV1(in, readTags);
		} catch (Exception e) {
			Logger.log("MetaParser", "parse " + path, e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fc != null) {
					fc.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** Keeps a known length in seconds, or estimates the length from the audio bytes and bitrate. */
	public void estimateDuration(int seconds) {
		if (seconds > 0) {
			duration = seconds * 1000000L;
		} else if (bitrate > 0) {
			long audio = fileSize - audioStart - (hasV1 ? 128 : 0);
			// Bytes times 8000 over kbit/s gives microseconds: 1,280,000 bytes at 128 gives
			// 80,000,000, which is 80 seconds.
			duration = audio * 8000L / bitrate;
		}
	}

	private void readFrames(DataInputStream in, int major, long end) throws IOException {
		byte[] frame = new byte[10];
		// Stops at the tag end, at padding (a zero first byte), or at a size that runs past the
		// end; frames not in FRAMES or shorter than two bytes are skipped.
		while (pos + 10 <= end) {
			in.readFully(frame);
			pos += 10;
			if (frame[0] == 0) {
				return;
			}
			int size = major == 4 ? syncsafe(frame, 4) : int32(frame, 4);
			if (size < 0 || pos + size > end) {
				return;
			}
			String id = new String(frame, 0, 4);
			int field = FRAMES.length - 1;
			while (field >= 0 && !FRAMES[field].equals(id)) {
				field--;
			}
			if (field < 0 || size < 2) {
				skip(in, size);
				continue;
			}
			byte[] data = new byte[size];
			in.readFully(data);
			pos += size;
			String text = text(data);
			if (field == 0 && title == null) {
				title = text;
			} else if (field == 1 && artist == null) {
				artist = text;
			} else if (field == 2 && album == null) {
				album = text;
			} else if ((field == 3 || field == 4) && year == null) {
				year = text;
			} else if (field == 5 && genre == null) {
				genre = text;
			}
		}
	}

	/** Scans for the first valid Layer III frame header, starting with the head bytes not yet used. */
	private void findFrame(DataInputStream in, byte[] head, int headLength) throws IOException {
		int header = 0;
		// Slides a 32-bit window over at most 65536 bytes, first through the unused head bytes. A
		// hit on bytes i-3 to i moves audioStart forward by i-3.
		for (int i = 0; i < 65536; i++) {
			int b;
			if (i < headLength) {
				b = head[i] & 0xFF;
			} else {
				b = in.read();
				if (b < 0) {
					return;
				}
				pos++;
			}
			header = header << 8 | b;
			if (i >= 3 && decodeHeader(header)) {
				audioStart += i - 3;
				return;
			}
		}
	}

	private boolean decodeHeader(int h) {
		int version = h >> 19 & 3;
		int rateIndex = h >> 12 & 15;
		int sampleIndex = h >> 10 & 3;
		// Needs the 11-bit sync and layer bits 01 (Layer III), and rejects the reserved version 1,
		// bitrate indexes 0 and 15, and sample index 3.
		if ((h >>> 21) != 0x7FF || (h >> 17 & 3) != 1 || version == 1 || rateIndex == 0
				|| rateIndex == 15 || sampleIndex == 3) {
			return false;
		}
		bitrate = (version == 3 ? MPEG1_RATES : MPEG2_RATES)[rateIndex];
		// The rate halves for version 2 (MPEG 2) and quarters for version 0 (MPEG 2.5): index 0
		// gives 44100, 22050 or 11025.
		sampleRate = SAMPLE_RATES[sampleIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		return true;
	}

	private void readV1(DataInputStream in, boolean readTags) throws IOException {
		if (fileSize - 128 < pos) {
			return;
		}
		skip(in, fileSize - 128 - pos);
		byte[] tag = new byte[128];
		in.readFully(tag);
		pos = fileSize;
		if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
			return;
		}
		hasV1 = true;
		if (tagVersion == 0) {
			tagVersion = 1;
		}
		if (readTags) {
			title = title != null ? title : legacy(tag, 3, 30);
			artist = artist != null ? artist : legacy(tag, 33, 30);
			album = album != null ? album : legacy(tag, 63, 30);
			year = year != null ? year : legacy(tag, 93, 4);
			// Byte 255 leaves the genre unset; any other byte becomes its number in parentheses,
			// e.g. 17 gives "(17)".
			if (genre == null && tag[127] != -1) {
				genre = "(" + (tag[127] & 0xFF) + ")";
			}
		}
	}

	/** An ID3v2 text frame's value: encoding byte, then text up to the first terminator. */
	private static String text(byte[] d) throws IOException {
		int encoding = d[0];
		if (encoding == 1 || encoding == 2) {
			// Encoding 1 has a byte-order mark, with FF FE meaning little-endian and anything else
			// read big-endian; encoding 2 has no mark and is big-endian.
			boolean little = encoding == 1 && d.length > 2 && (d[1] & 0xFF) == 0xFF && (d[2] & 0xFF) == 0xFE;
			int start = encoding == 1 ? 3 : 1;
			StringBuffer sb = new StringBuffer();
			for (int i = start; i + 1 < d.length; i += 2) {
				char c = little ? (char) ((d[i + 1] & 0xFF) << 8 | d[i] & 0xFF)
						: (char) ((d[i] & 0xFF) << 8 | d[i + 1] & 0xFF);
				if (c == 0) {
					break;
				}
				sb.append(c);
			}
			return trim(sb.toString());
		}
		if (encoding == 3) {
			int end = 1;
			while (end < d.length && d[end] != 0) {
				end++;
			}
			return trim(new String(d, 1, end - 1, "UTF-8"));
		}
		return legacy(d, 1, d.length - 1);
	}

	/** Single-byte text: UTF-8 when it reads as such, else GB2312 when supported, else ISO-8859-1. */
	private static String legacy(byte[] d, int offset, int length) throws IOException {
		int end = offset;
		while (end < offset + length && d[end] != 0) {
			end++;
		}
		byte[] bytes = new byte[end - offset];
		System.arraycopy(d, offset, bytes, 0, bytes.length);
		if (Utils.isUtf8Text(bytes)) {
			return trim(new String(bytes, "UTF-8"));
		}
		if (AppState.gb2312Supported) {
			return trim(new String(bytes, "GB2312"));
		}
		char[] chars = new char[bytes.length];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return trim(new String(chars));
	}

	private static String trim(String s) {
		s = s.trim();
		return s.length() == 0 ? null : s;
	}

	private static int syncsafe(byte[] b, int i) {
		// Seven bits per byte: 00 00 02 01 gives 2*128 + 1 = 257.
		return (b[i] & 0x7F) << 21 | (b[i + 1] & 0x7F) << 14 | (b[i + 2] & 0x7F) << 7 | b[i + 3] & 0x7F;
	}

	private static int int32(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
	}

	private void skip(DataInputStream in, long n) throws IOException {
		while (n > 0) {
			long done = in.skip(n);
			// When skip makes no progress, one byte is read instead; end of stream stops quietly,
			// and pos grows only by what was consumed.
			if (done <= 0) {
				if (in.read() < 0) {
					return;
				}
				done = 1;
			}
			n -= done;
			pos += done;
		}
	}
}
