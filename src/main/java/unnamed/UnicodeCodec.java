package unnamed;

import java.io.UnsupportedEncodingException;

/** UTF-16 little-endian text (the byte order that the FF FE mark announces). */
public final class UnicodeCodec {

    private UnicodeCodec() {
    }

    public static String decode(byte[] data) throws UnsupportedEncodingException {
        return new String(data, "UTF-16LE");
    }
}
