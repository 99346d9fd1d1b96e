/*
 * Static helpers for a mobile media player: they probe device support (file connection API,
 * encodings, content types, CJK file names), keep drive and storage paths in AppState, convert
 * paths, numbers and durations, wrap text to a font width, and read song metadata. Several methods
 * read or write shared AppState fields, so refreshMemoryCardState needs fileConnectionSupported
 * and platformType set first and must run before memoryCardRoot or storeRoot are used.
 * readSongTags combines a MetaParser pass over the file with an optional Player pass in
 * readMediaInfo. Timed status messages start with startTimedMessage, advance by one
 * updateTimedMessage call per tick, and end with clearTimedMessage.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

public final class Utils {
	/**
	 * Support is judged only by whether the FileConnection version property exists; its value is
	 * just logged.
	 */
	public static boolean isFileConnectionSupported() {
		String version = System
				.getProperty("microedition.io.file.FileConnection.version");
		Logger.log("Utils", "check isSupportFC", "version:" + version);
		if (version == null) {
			return false;
		}
		return true;
	}

	/**
	 * Keeps only roots whose first character is a letter, so "E:/" is kept but "/root1/" is not. A
	 * SecurityException is printed and null is returned, so callers must check for null.
	 */
	public static String[] listDriveRoots() {
		String[] found = new String[10];
		int count = 0;
		String[] roots = null;
		try {
			Enumeration enumeration = FileSystemRegistry.listRoots();
			while (enumeration.hasMoreElements()) {
				String root = (String) enumeration.nextElement();
				char c = root.toLowerCase().charAt(0);
				if ((c >= 'a') && (c <= 'z')) {
					found[(count++)] = root;
				}
			}
			roots = new String[count];
			System.arraycopy(found, 0, roots, 0, count);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return roots;
	}

	/**
	 * Prefers a root equal to "e:/" ignoring case; otherwise the fallback depends on platformType,
	 * and any other type leaves memoryCardRoot as it was. lyricsDir is only set when unset or "/",
	 * so a chosen folder survives, while storeRoot is rebuilt on every call.
	 */
	public static void refreshMemoryCardState() {
		if (!AppState.fileConnectionSupported) {
			return;
		}
		String[] roots;
		if ((roots = listDriveRoots()) == null) {
			return;
		}
		AppState.driveRoots = roots;
		boolean found = false;
		for (int i = 0; i < AppState.driveRoots.length; i++) {
			if (AppState.driveRoots[i].toLowerCase().equals("e:/")) {
				AppState.memoryCardRoot = AppState.driveRoots[i];
				found = true;
				break;
			}
		}
		if (!found) {
			switch (AppState.platformType) {
			case 1:
				AppState.memoryCardRoot = "c:/other/";
				break;
			case 2:
			case 3:
				AppState.memoryCardRoot = System.getProperty("fileconn.dir.tones");
				if (AppState.memoryCardRoot != null) {
					AppState.memoryCardRoot = AppState.memoryCardRoot.substring(8);
				} else {
					AppState.memoryCardRoot = "C:/其他/";
				}
				break;
			case 4:
				AppState.memoryCardRoot = "c:/";
				break;
			}
		}
		if ((AppState.lyricsDir == null) || (AppState.lyricsDir.equals("/"))) {
			AppState.lyricsDir = (AppState.memoryCardRoot + "Tunebox/lyrics/");
		}
		AppState.storeRoot = AppState.memoryCardRoot + "Tunebox/";
		Logger.log("Utils", "updateMemeryCardState", AppState.memoryCardRoot);
	}

	/**
	 * Returns the entries of AppState.fileExtensions whose parallel AppState.mimeTypes entry is a
	 * platform content type starting with prefix. Order follows the platform's list, and a type
	 * listed twice by the platform yields its extension twice.
	 */
	public static String[] getSupportedFormats(String prefix) {
		Logger.log("Utils", "checkSupportTypes", prefix);
		String[] contentTypes = Manager.getSupportedContentTypes(null);
		String[] formats = new String[300];
		int count = 0;
		int typeCount = contentTypes.length;
		for (int i = 0; i < typeCount; i++) {
			if (contentTypes[i].startsWith(prefix)) {
				int mimeCount = AppState.mimeTypes.length;
				for (int n = 0; n < mimeCount; n++) {
					if (contentTypes[i].equals(AppState.mimeTypes[n])) {
						formats[(count++)] = AppState.fileExtensions[n];
						break;
					}
				}
			}
		}
		String[] result = new String[count];
		System.arraycopy(formats, 0, result, 0, count);
		return result;
	}

	/**
	 * Reverse lookup over the same parallel arrays, comparing the lowercased extension; returns
	 * null when nothing matches.
	 */
	public static String toMimeType(String extension) {
		int count = AppState.fileExtensions.length;
		for (int i = 0; i < count; i++) {
			if (extension.toLowerCase().equals(AppState.fileExtensions[i])) {
				return AppState.mimeTypes[i];
			}
		}
		return null;
	}

	/**
	 * A file path gives its name without extension, "/a/b/song.mp3" giving "song"; a path ending
	 * in '/' gives the last folder with its slash, "/a/b/" giving "b/". Any exception, such as a
	 * name with no dot making the end index -1, returns the path unchanged.
	 */
	public static String getBaseName(String path) {
		try {
			if (path.charAt(path.length() - 1) != '/') {
				return path.substring(
						path.lastIndexOf('/') + 1,
						path.lastIndexOf('.'));
			}
			return path.substring(path.lastIndexOf('/',
					path.lastIndexOf('/') - 1) + 1);
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * "/a/b/song.mp3" gives "/a/b/" and "/a/b/" gives "/a/". Unlike getBaseName, exceptions such
	 * as an empty path are not caught.
	 */
	public static String getParentPath(String path) {
		if (path.charAt(path.length() - 1) != '/') {
			return path.substring(0, path.lastIndexOf('/') + 1);
		}
		return path.substring(0, path.lastIndexOf('/',
				path.lastIndexOf('/') - 1) + 1);
	}

	/**
	 * Probes by encoding a sample string; only UnsupportedEncodingException counts as unsupported.
	 */
	public static boolean isEncodingSupported(String encoding) {
		Logger.log("Utils", "isEncodingSupported", encoding);
		try {
			"编码格式".getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	// Treats the data as UTF-8 when nearly all non-ASCII bytes form valid
	// two- or three-byte sequences.
	public static boolean isUtf8Text(byte[] bytes) {
		int multiByteCount = 0;
		int asciiCount = 0;
		int length = bytes.length;
		for (int i = 0; i < length; i++) {
			// Bytes are signed, so masking with 0x7F leaves the value unchanged only for 0 to 127.
			if ((bytes[i] & 0x7F) == bytes[i]) {
				asciiCount++;
			} else if ((-64 <= bytes[i])
					&& (bytes[i] <= -33) && (i + 1 < length)
					&& (-128 <= bytes[(i + 1)])
					&& (bytes[(i + 1)] <= -65)) {
				multiByteCount += 2;
				i++;
			} else if ((-32 <= bytes[i])
					&& (bytes[i] <= -17) && (i + 2 < length)
					&& (-128 <= bytes[(i + 1)])
					&& (bytes[(i + 1)] <= -65)
					&& (-128 <= bytes[(i + 2)])
					&& (bytes[(i + 2)] <= -65)) {
				multiByteCount += 3;
				i += 2;
			}
		}
		// Pure ASCII, including empty input, returns false, which also keeps the division below
		// from dividing by zero.
		if (asciiCount == length) {
			return false;
		}
		int percent;
		// Bytes fitting no pattern count only in the denominator. Example: 198 of 200 non-ASCII
		// bytes in valid sequences gives 99, so true; 97 of 100 gives 97 and passes the next check
		// because 97 exceeds 30.
		if ((percent = multiByteCount * 100 / (length - asciiCount)) > 98) {
			return true;
		}
		if ((percent > 95) && (multiByteCount > 30)) {
			return true;
		}
		return false;
	}

	public static long toSeconds(long value) {
		return value / 1000L;
	}

	public static long toSecondsFromMicros(long micros) {
		return micros / 1000000L;
	}

	/**
	 * Left-pads the decimal form with '0' to at least two characters; longer values stay as they
	 * are, so 5 gives "05" and 123 gives "123".
	 */
	private static String padTwoDigits(long value, int digits,
			boolean zeroPad) {
		StringBuffer buffer = new StringBuffer(String
				.valueOf(value));
		while (buffer.length() < 2) {
			buffer.insert(0, '0');
		}
		return buffer.toString();
	}

	/**
	 * Truncates to tenths of a second before splitting, so 125,000,000 gives tenths 1250, minutes
	 * 2 and seconds 1250 % 600 / 10 = 5, giving "02:05". Minutes are not folded into hours, and a
	 * format other than 0 or 1 returns null.
	 */
	public static String formatDuration(long microseconds, int format) {
		long tenths = microseconds / 100000L;
		long minutes = tenths / 600L;
		long seconds = tenths % 600L / 10L;
		String minutesStr = padTwoDigits(minutes, 2, true);
		String secondsStr = padTwoDigits(seconds, 2, true);
		switch (format) {
		case 0:
			return minutesStr + ":" + secondsStr;
		case 1:
			if (microseconds == 0L) {
				return "- - : - -";
			}
			return minutesStr + ":" + secondsStr;
		}
		return null;
	}

	// Splits text into lines no wider than maxWidth, preferring to break after
	// one of breakAfterChars or before a word or number.
	public static Vector wrapText(String input, Font font, int maxWidth,
			String breakAfterChars) {
		// breakIndex is the latest place a line may end, widthSinceBreak the width from there to
		// the current character, and lineWidth the width since lineStart.
		CharWidthCache widths = new CharWidthCache(font);
		int widthSinceBreak = 0;
		Vector v = new Vector(1, 1);
		int lineWidth = 0;
		int breakIndex = 0;
		int lineStart = 0;
		int length = input.length();
		for (int index = 0; index < length; index++) {
			char c = input.charAt(index);
			lineWidth += widths.charWidth(c);
			if (lineWidth >= maxWidth) {
				// Mid-word overflow with an earlier break point ends the line at that point and
				// carries the width after it into the new line; otherwise the line ends just
				// before the current character.
				if ((breakIndex != lineStart)
						&& (((c >= 'A') && (c <= 'Z'))
								|| ((c >= 'a') && (c <= 'z'))
								|| Character.isDigit(c))) {
					v.addElement(input.substring(lineStart, breakIndex));
					lineStart = breakIndex;
					lineWidth = widthSinceBreak;
				} else {
					v.addElement(input.substring(lineStart, index));
					lineStart = index;
					breakIndex = index;
					lineWidth = 0;
				}
				widthSinceBreak = 0;
				// Steps back so the overflowing character is measured again as part of the new
				// line.
				index--;
			} else {
				// A '\n' not at a line start ends the line and the next line begins at the newline
				// itself; at a line start it is measured like any other character.
				if ((c != '\n') || (lineStart == index)) {
					widthSinceBreak += widths.charWidth(c);
					boolean breakFound = false;
					// A break-after character allows a break just after it.
					for (int idx = 0, len = breakAfterChars.length(); idx < len; idx++) {
						if (c == breakAfterChars.charAt(idx)) {
							breakIndex = Math.min(length, index + 1);
							breakFound = true;
							widthSinceBreak = 0;
							break;
						}
					}
					char prevC = input.charAt(Math.max(0, index - 1));
					// A letter after a non-letter allows a break before it, and below a digit
					// after a non-digit does the same, so words and numbers are not split.
					if ((!breakFound)
							&& (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))
							&& ((prevC < 'A') || (prevC > 'Z'))
							&& ((prevC < 'a') || (prevC > 'z'))) {
						breakIndex = Math.min(length, index);
						breakFound = true;
						widthSinceBreak = widths.charWidth(c);
					}
					if (!breakFound) {
						if (Character.isDigit(c)) {
							if (!Character.isDigit(prevC)) {
								breakIndex = Math.min(length, index);
								widthSinceBreak = widths.charWidth(c);
							}
						}
					}
					continue;
				}
				v.addElement(input.substring(lineStart, index));
				lineStart = index;
				breakIndex = index;
				lineWidth = 0;
			}
		}
		// The remainder is always added, so empty input yields one empty line.
		v.addElement(input.substring(lineStart));
		widths.release();
		return v;
	}

	/**
	 * The dot is kept: "a.mp3" with "lrc" gives "a.lrc"; a path without a dot is returned
	 * unchanged.
	 */
	public static String replaceExtension(String path,
			String extension) {
		int dot;
		if ((dot = path.lastIndexOf('.')) == -1) {
			return path;
		}
		return path.substring(0, dot + 1) + extension;
	}

	/**
	 * Moves the last path component under newParent: "/a/b/x.mp3" with "/c/" gives "/c/x.mp3"; a
	 * path ending in '/' gives newParent alone.
	 */
	public static String replaceFileName(String path,
			String newParent) {
		int slash;
		if ((slash = path.lastIndexOf('/')) == path.length() - 1) {
			return newParent;
		}
		return newParent + path.substring(slash + 1);
	}

	/**
	 * Each key is cast to String, so a non-String key throws ClassCastException; order is the
	 * table's enumeration order.
	 */
	public static Vector keysToVector(Hashtable table) {
		Enumeration enumeration = table.keys();
		Vector keys = new Vector();
		while (enumeration.hasMoreElements()) {
			keys.addElement((String) enumeration.nextElement());
		}
		return keys;
	}

	private static TimeZone timeZone = null;
	private static Calendar calendar = null;
	private static int hour = 0;
	private static int minute = 0;

	/**
	 * duration is counted in updateTimedMessage calls.
	 */
	public static void startTimedMessage(String message, int duration) {
		AppState.timedMessage = message;
		AppState.timedMessageTicks = 0;
		AppState.timedMessageActive = true;
		AppState.timedMessageDuration = duration;
	}

	public static void clearTimedMessage() {
		AppState.timedMessage = "";
		AppState.timedMessageTicks = 0;
		AppState.timedMessageActive = false;
		AppState.timedMessageDuration = 0;
	}

	/**
	 * Because of the post-increment, the message ends on call duration + 2 after starting, e.g.
	 * the 152nd call for 150. Ending messages[9] chains messages[10] for 150 ticks and resets
	 * messageStep.
	 */
	public static void updateTimedMessage() {
		if ((AppState.timedMessageActive)
				&& (AppState.timedMessageTicks++ > AppState.timedMessageDuration)) {
			AppState.timedMessageActive = false;
			if ((AppState.timedMessage.equals(AppState.messages[6]))
					|| (AppState.timedMessage.equals(AppState.messages[2]))) {
				if ((AppState.autoResumeEnabled) && (AppState.autoResumeReady)
						&& (AppState.autoResumeAllowed)) {
					return;
				}
			} else if (AppState.timedMessage.equals(AppState.messages[9])) {
				startTimedMessage(AppState.messages[10], 150);
				AppState.messageStep = 0;
			}
		}
	}

	/**
	 * Gives 24-hour "HH:mm", e.g. 9:05 gives "09:05". The time zone is fetched once, so later
	 * changes to the default zone are not seen.
	 */
	public static String currentTimeString() {
		if (timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		calendar = Calendar.getInstance(timeZone);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		return (hour < 10 ? "0" + hour : String.valueOf(hour))
				+ ":"
				+ (minute < 10 ? "0" + minute : String.valueOf(minute));
	}

	// Encodes each character as '_' followed by its numeric code.
	public static final String encodeCharCodes(String text) {
		// Null gives null and empty gives ""; "Ab" gives "_65_98".
		if (text == null) {
			return null;
		}
		String result = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			result = result + '_' + (int) c;
		}
		return result;
	}

	/**
	 * With encode the base name becomes its code form while parent and extension stay: "/m/Ab.mp3"
	 * gives "/m/_65_98.mp3". Without it the path is rebuilt from the same parts.
	 */
	public static String buildFilePath(String path, boolean encode) {
		String baseName = getBaseName(path);
		if (encode) {
			baseName = encodeCharCodes(getBaseName(path));
		}
		int dot = path.lastIndexOf('.');
		String extension = "";
		if (dot != -1) {
			extension = path.substring(dot);
		}
		return getParentPath(path) + baseName + extension;
	}

	/**
	 * Reverses buildFilePath: each number between underscores becomes one character, text before
	 * the first underscore is dropped, and a non-numeric segment throws NumberFormatException.
	 */
	public static String decodeCharCodes(String path) {
		String name;
		if ((name = getBaseName(path)) == null) {
			name = null;
		} else {
			StringBuffer buffer = new StringBuffer();
			int start = 0;
			while ((start = name.indexOf('_', start)) != -1) {
				start++;
				int end;
				if ((end = name.indexOf('_', start)) == -1) {
					end = name.length();
				}
				buffer.append((char) Integer.parseInt(name
						.substring(start, end)));
			}
			name = buffer.toString();
		}
		int dot;
		String extension = "";
		if ((dot = path.lastIndexOf('.')) != -1) {
			extension = path.substring(dot);
		}
		return getParentPath(path) + name + extension;
	}

	/**
	 * Stores only the low 32 bits, big-endian: 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[4];
		bytes[0] = 0;
		bytes[1] = 0;
		bytes[2] = 0;
		bytes[3] = 0;
		bytes[0] |= (byte) (value >> 24);
		bytes[1] |= (byte) (value >> 16);
		bytes[2] |= (byte) (value >> 8);
		bytes[3] |= (byte) value;
		return bytes;
	}

	public static long bytesToLong(byte[] bytes) {
		// Masking with 0xFF stops sign extension, so the result is always 0 to 2^32-1 and
		// round-trips only values in that range.
		long first = 0L | bytes[0] & 0xFF;
		long firstTwo = first << 8 | bytes[1] & 0xFF;
		long firstThree = firstTwo << 8 | bytes[2] & 0xFF;
		long result = firstThree << 8 | bytes[3] & 0xFF;
		return result;
	}

	/**
	 * An empty name passes, since only the presence of these characters is checked.
	 */
	public static boolean isValidFileName(String name) {
		char[] invalidChars = { '\\', '/', ':', '*', '?', '"', '<', '>', '|',
				'%' };
		for (int i = 0; i < invalidChars.length; i++) {
			if (name.indexOf(invalidChars[i]) != -1) {
				return false;
			}
		}
		return true;
	}

	private static final String[] problemModels = { "K600", "K608", "V600", "K750",
			"D750", "W700", "W800" };

	/**
	 * Seconds since midnight rounded down to the minute, e.g. 01:30 gives 5400.
	 */
	public static long getCurrentSecondOfDay() {
		Calendar now = Calendar
				.getInstance(TimeZone.getDefault());
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
	}

	/**
	 * rect is {x, y, width, height}, and every edge is inclusive, so a rect at x 0 with width 10
	 * accepts x 10.
	 */
	public static boolean isPointInRect(int[] rect, int x,
			int y) {
		if ((x >= rect[0])
				&& (x <= rect[0] + rect[2])
				&& (y >= rect[1])
				&& (y <= rect[1] + rect[3])) {
			return true;
		}
		return false;
	}

	/**
	 * Entries are lowercased before matching, so model must already be lowercase to match.
	 */
	public static boolean isProblemModel(String model) {
		for (int i = problemModels.length - 1; i >= 0; i--) {
			if (model.indexOf(problemModels[i].toLowerCase()) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any exception while opening the CJK-named path under memoryCardRoot counts as unsupported;
	 * false is returned without trying when file connections are unsupported.
	 */
	public static boolean isChineseFileNameSupported() {
		boolean supported = false;
		if (AppState.fileConnectionSupported) {
			try {
				FileConnection fc = (FileConnection) Connector
						.open("file:///" + AppState.memoryCardRoot + "就微笑了.krc",
								Connector.READ);
				fc.close();
				supported = true;
			} catch (Exception e) {
				supported = false;
			}
		}
		Logger.log("Utils", "isSupportChineseFileName", "" + supported);
		return supported;
	}

	public static void drawPixels(PixelBitmap bitmap, int x,
			int y, Graphics g) {
		// The scan length equals the width, so pixels must be row-major with no padding, and alpha
		// is processed.
		g.drawRGB(bitmap.getPixels(), 0,
				bitmap.getWidth(), x, y,
				bitmap.getWidth(), bitmap.getHeight(), true);
	}

	public static void setPlayIndex(int index) {
		AppState.playIndex = index;
		AppState.playIndexTicks = 0;
	}

	/**
	 * The header pass sets bitrate and sample rate and estimates duration from the current
	 * duration in whole seconds. Each tag field is overwritten only when the parser found a
	 * non-null, different value, and true is returned only if the artist changed. Any Throwable is
	 * rethrown unchecked.
	 */
	public static boolean readSongTags(SongInfo song,
			boolean readMedia, boolean readHeader, boolean readTags,
			int mode) {
		try {
			boolean artistChanged = false;
			MetaParser parser = new MetaParser();
			String path = song.getPath();
			if ((readHeader) || (readTags)) {
				parser.parse(path, readHeader, false, readTags);
				if (readHeader) {
					song.setBitrate(parser.bitrate);
					song.setSampleRate(parser.sampleRate);
					parser
							.estimateDuration((int) (song.getDuration() / 1000000L));
					song.setDuration(parser.duration);
				}
				if (readTags) {
					if ((parser.title != null)
							&& ((song.getTitle() == null) || (!parser.title
									.equals(song.getTitle())))) {
						song.setTitle(parser.title);
					}
					if ((parser.artist != null)
							&& ((song.getArtist() == null) || (!parser.artist
									.equals(song.getArtist())))) {
						song.setArtist(parser.artist);
						artistChanged = true;
					}
					if ((parser.album != null)
							&& ((song.getAlbum() == null) || (!parser.album
									.equals(song.getAlbum())))) {
						song.setAlbum(parser.album);
					}
					if ((parser.year != null)
							&& ((song.getYear() == null) || (!parser.year
									.equals(song.getYear())))) {
						song.setYear(parser.year);
					}
					if ((parser.genre != null)
							&& ((song.getGenre() == null) || (!parser.genre
									.equals(song.getGenre())))) {
						song.setGenre(parser.genre);
					}
				}
				song.setTagVersion(parser.tagVersion);
			}
			if (readMedia) {
				// readMediaInfo runs only when playerFromUrl is set; a false result aborts with an
				// exception.
				if (AppState.playerFromUrl && !readMediaInfo(song, mode)) {
					throw new Exception("读取失败！");
				}
				// Mode 2 re-parses the tags afterwards, so file tags override values from the
				// Player.
				if (mode == 2) {
					parser.parse(path, false, false, true);
					if ((parser.title != null)
							&& ((song.getTitle() == null) || (!parser.title
									.equals(song.getTitle())))) {
						song.setTitle(parser.title);
					}
					if ((parser.artist != null)
							&& ((song.getArtist() == null) || (!parser.artist
									.equals(song.getArtist())))) {
						song.setArtist(parser.artist);
						artistChanged = true;
					}
					if ((parser.album != null)
							&& ((song.getAlbum() == null) || (!parser.album
									.equals(song.getAlbum())))) {
						song.setAlbum(parser.album);
					}
					if ((parser.year != null)
							&& ((song.getYear() == null) || (!parser.year
									.equals(song.getYear())))) {
						song.setYear(parser.year);
					}
					if ((parser.genre != null)
							&& ((song.getGenre() == null) || (!parser.genre
									.equals(song.getGenre())))) {
						song.setGenre(parser.genre);
					}
				}
			}
			toSecondsFromMicros(song.getElapsedTime());
			return artistChanged;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * IOException and MediaException return false, while security and other exceptions return
	 * true, so readSongTags aborts only on the first two. The player is always deallocated and
	 * closed.
	 */
	private static boolean readMediaInfo(SongInfo song, int mode) {
		Player player = null;
		try {
			String path = song.getPath();
			if (!AppState.playerFromUrl) {
				FileConnection connection;
				connection = (FileConnection) Connector
						.open("file:///" + path);
				player = Manager.createPlayer(connection
						.openInputStream(),
						toMimeType(path.substring(path.lastIndexOf('.'))));
				connection.close();
			} else {
				player = Manager.createPlayer("file:///" + path);
			}
			// Realizing and prefetching come before getDuration, whose result is in microseconds.
			player.realize();
			player.prefetch();
			long duration = player.getDuration();
			song.setDuration(duration);
			// Artist or author values fill the artist only when it is unset or "unknown"; the
			// other keys always overwrite.
			if (mode != 2) {
				MetaDataControl control = (MetaDataControl) player
						.getControl("MetaDataControl");
				if (control != null) {
					String[] keys = control.getKeys();
					for (int i = 0; i < keys.length; i++) {
						String value;
						if (((value = control
								.getKeyValue(keys[i])) == null)
								|| (value.equals("unknown"))) {
							continue;
						}
						if (keys[i].equals("title")) {
							song.setTitle(value.trim());
						} else if (((keys[i].equals("artist")) || (keys[i]
								.equals("author")))
								&& ((song.getArtist() == null) || (song
										.getArtist().equals("unknown")))) {
							song.setArtist(value.trim());
						} else if (keys[i].equals("album")) {
							song.setAlbum(value.trim());
						} else if (keys[i].equals("genre")) {
							song.setGenre(value.trim());
						}
					}
				}
			}
		} catch (IOException e) {
			return false;
		} catch (MediaException e) {
			return false;
		} catch (SecurityException e) {
			return true;
		} catch (Exception e) {
			return true;
		} finally {
			if (player != null) {
				player.deallocate();
				player.close();
			}
		}
		return true;
	}

	public static void drawScrollBar(Graphics g, int x,
			int y, Image track, int trackHeight, Image thumb,
			int position, int count) {
		// The clip is saved here because the drawing below narrows it, and it is restored at the
		// end.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int thumbHeight = thumb.getHeight();
		// thumbY is computed before the tiling loop below moves y, so it stays relative to the top
		// of the track. A count of 1 keeps the thumb at the top. Example: trackHeight 100, thumb
		// 20, position 3, count 5 gives 3*80/4 = 60 below y.
		int thumbY = y + position * (trackHeight - thumbHeight) / Math.max(1, count - 1);
		int trackImageHeight = track.getHeight();
		// Whole track tiles are drawn downward; the last, partial tile is clipped to the remaining
		// height.
		while (trackHeight > trackImageHeight) {
			g.drawImage(track, x, y, Graphics.TOP | Graphics.LEFT);
			y += trackImageHeight;
			trackHeight -= trackImageHeight;
		}
		g.setClip(x, y, track.getWidth(),
				trackHeight);
		g.drawImage(track, x, y, Graphics.TOP | Graphics.LEFT);
		// Centres the thumb horizontally over the track, even when it is wider.
		int thumbX = x
				- (thumb.getWidth() - track.getWidth()) / 2;
		g.setClip(thumbX, thumbY, thumb.getWidth(), thumbHeight);
		g.drawImage(thumb, thumbX, thumbY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so it does nothing at runtime and the original
		// throwable propagates; the RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}
}
