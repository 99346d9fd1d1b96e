/*
 * Builds MP3 files byte by byte under the c root and checks the tags, header values and duration
 * that Utils and MetaParser read from them. Each file holds an ID3v2 tag, an MPEG frame header,
 * filler and an ID3v1 tag. The other tests use the real default font for wrapText, an e: folder
 * created and removed for the memory-card roots, and the main screen's tick for timed messages.
 * They change shared AppState fields, platformType among them.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.*;

import harness.Emulator;

/** Utils on real input: song files' tags and headers, wrapText, the memory card, timed messages. */
public class UtilsTest {

	/**
	 * The c root of the emulated file system; the app receives paths relative to the file system
	 * root, as c/name.
	 */
	static File c;

	@BeforeClass
	public static void start() {
		Emulator.start("KuGouPlayer");
		c = new File(Emulator.fileSystemRoot(), "c");
	}

	/** Writes c/name from the parts: a String as ISO-8859-1, a byte[] as is, an int as 4 bytes. */
	static String file(String name, Object... parts) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(c, name)));
		for (Object p : parts) {
			if (p instanceof String) {
				out.write(((String) p).getBytes("ISO-8859-1"));
			} else if (p instanceof byte[]) {
				out.write((byte[]) p);
			} else {
				// An Integer goes out as 4 big-endian bytes, which is how the 4-byte frame header
				// is written.
				out.writeInt((Integer) p);
			}
		}
		out.close();
		return "c/" + name;
	}

	/**
	 * 7 bits per byte, most significant first, top bit always clear: 300 becomes 0, 0, 2, 44,
	 * since 300 = 2*128 + 44.
	 */
	static byte[] syncsafe(int n) {
		return new byte[] { (byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127),
				(byte) (n & 127) };
	}

	/** An ID3v2 tag (major 3 or 4) of text frames: id, encoding, text bytes. */
	static byte[] v2(int major, Object... frames) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		for (int i = 0; i < frames.length; i += 3) {
			byte[] text = (byte[]) frames[i + 2];
			out.writeBytes((String) frames[i]);
			if (major == 4) {
				// The frame size counts the encoding byte plus the text; v2.4 writes it syncsafe,
				// v2.3 as a plain int.
				out.write(syncsafe(text.length + 1));
			} else {
				out.writeInt(text.length + 1);
			}
			out.writeShort(0);
			out.write((Integer) frames[i + 1]);
			out.write(text);
		}
		// Sixteen zero bytes of padding, included in the size written into the header.
		out.write(new byte[16]);
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		tag.write(new byte[] { 'I', 'D', '3', (byte) major, 0, 0 });
		tag.write(syncsafe(body.size()));
		body.writeTo(tag);
		return tag.toByteArray();
	}

	static byte[] v1(String title, String artist, int genre) throws IOException {
		byte[] t = new byte[128];
		// Title padded with spaces to 30 bytes, artist right after, other bytes zero and the last
		// byte the genre; the title must be at most 30 characters.
		String s = "TAG" + title + "                              ".substring(title.length()) + artist;
		System.arraycopy(s.getBytes("ISO-8859-1"), 0, t, 0, s.length());
		t[127] = (byte) genre;
		return t;
	}

	@Test
	public void readSongTagsReadsARealMp3() throws Exception {
		String path = file("song.mp3",
				v2(3, "TIT2", 1, "\uFEFF中文歌".getBytes("UTF-16LE"), "TPE1", 0, "Artist".getBytes(),
						"TALB", 3, "专辑".getBytes("UTF-8"), "TYER", 0, "2009".getBytes(), "TCON", 0, "(17)".getBytes()),
				0xFFFB9000, new byte[15996], v1("Old", "Old", 20));
		SongInfo song = new SongInfo(path);
		// The v2 values win over the v1 tag's Old. The 16000 bytes from the frame header to the v1
		// tag, at 128 kbps (16000 bytes a second), give 1 s, i.e. 1000000.
		assertTrue(Utils.readSongTags(song, false, true, true, 0));
		assertEquals(asList("中文歌", "Artist", "专辑", "2009", "(17)", 2, 128, 44100, 1000000L),
				asList(song.getTitle(), song.getArtist(), song.getAlbum(), song.getYear(), song.getGenre(),
						song.getTagVersion(), song.getBitrate(), song.getSampleRate(), song.getDuration()));
	}

	@Test
	public void metaParserRules() throws Exception {
		// v2.4: syncsafe frame sizes, an unknown frame skipped, TDRC; v1 fills what v2 lacks; junk
		// before an MPEG-2 frame (64 kbps, 22050 Hz).
		String title = new String(new char[200]).replace('\0', 'a');
		MetaParser p = new MetaParser();
		p.parse(file("v24.mp3", v2(4, "TXXX", 0, new byte[300], "TIT2", 0, title.getBytes(), "TDRC", 3,
				"2010".getBytes()), "xyz", 0xFFF38000, new byte[7996], v1("Old", "V1Artist", 17)),
				true, false, true);
		// The 8000 bytes from the frame header to the v1 tag, at 64 kbps (8000 bytes a second),
		// give 1000000; the three junk bytes before the frame do not count.
		p.estimateDuration(0);
		assertEquals(asList(title, "V1Artist", "2010", "(17)", 2, 64, 22050, 1000000L),
				asList(p.title, p.artist, p.year, p.genre, p.tagVersion, p.bitrate, p.sampleRate, p.duration));
		// v1 only, the frame at the file's start; a known length is kept.
		p = new MetaParser();
		p.parse(file("v1.mp3", 0xFFFB9000, new byte[1996], v1("T1", "A1", 255)), true, false, true);
		// Genre 255 gives no genre, and with no v2 tag tagVersion is 1.
		assertEquals(asList("T1", "A1", null, 1, 128, 44100),
				asList(p.title, p.artist, p.genre, p.tagVersion, p.bitrate, p.sampleRate));
		p.estimateDuration(5);
		assertEquals(5000000, p.duration);
		// No tags and no frame; a missing file.
		p = new MetaParser();
		p.parse(file("none.mp3", new byte[500]), true, false, true);
		p.parse("c/missing.mp3", true, false, true);
		// After an empty file and then a missing file, the parser holds no title, tag version or
		// bitrate.
		assertEquals(asList(null, 0, 0), asList(p.title, p.tagVersion, p.bitrate));
	}

	@Test
	public void wrapTextBreaksAtWordsWithARealFont() {
		Font font = Font.getDefaultFont();
		String text = "hello world again, 12345 more";
		// max is the width of hello world, so the 29-character text needs at least three lines,
		// each but the last ending at a space or comma.
		int max = font.stringWidth("hello world");
		assertEquals(text, joined(Utils.wrapText(text, font, max, ","), font, max, true));
		String word = "Pneumonoultramicroscopicsilicovolcanoconiosis";
		// A word with no break character is cut inside the word to fit 40 pixels, losing no
		// characters.
		assertEquals(word, joined(Utils.wrapText(word, font, 40, " "), font, 40, false));
		// A newline forces a break and stays at the start of the next line.
		assertEquals("[a, \nb]", Utils.wrapText("a\nb", font, 1000, " ").toString());
	}

	/** The lines joined, each checked to be narrower than max and, atBreaks, to end at a break. */
	static String joined(Vector lines, Font font, int max, boolean atBreaks) {
		String joined = "";
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			joined += line;
			assertTrue(line, font.stringWidth(line) < max);
			assertTrue(line, !atBreaks || i == lines.size() - 1 || line.endsWith(" ") || line.endsWith(","));
		}
		// Every call here must produce more than two lines.
		assertTrue(lines.size() > 2);
		return joined;
	}

	@Test
	public void memoryCardFollowsTheERoot() throws Exception {
		File e = new File(Emulator.fileSystemRoot(), "e:");
		assertEquals("c:/Tunebox/", AppState.storeRoot);
		e.mkdir();
		Utils.refreshMemoryCardState();
		assertEquals("e:/", AppState.memoryCardRoot);
		assertEquals("e:/Tunebox/", AppState.storeRoot);
		e.delete();
		// With platformType 1 and no e: folder, the store root moves to c:/other/ while the lyrics
		// folder stays under c:/Tunebox/.
		AppState.platformType = 1;
		Utils.refreshMemoryCardState();
		assertEquals("c:/other/Tunebox/", AppState.storeRoot);
		assertEquals("c:/Tunebox/lyrics/", AppState.lyricsDir);
	}

	@Test
	public void timedMessagesRunOnTheMainScreenTick() throws Exception {
		// Message 9 timed for 2 is followed by message 10; message 7 for 2 simply ends, clearing
		// timedMessageActive.
		Utils.startTimedMessage(AppState.messages[9], 2);
		Emulator.waitUntil("follow-up", () -> AppState.timedMessage.equals(AppState.messages[10]));
		Utils.startTimedMessage(AppState.messages[7], 2);
		Emulator.waitUntil("ended", () -> !AppState.timedMessageActive);
	}
}
