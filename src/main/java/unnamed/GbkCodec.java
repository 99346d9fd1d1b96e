/*
 * Converts between strings and GBK bytes using the platform charset; both methods throw
 * UnsupportedEncodingException where the device lacks GBK.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/** GBK text, through the platform's "GBK" charset. */
public final class GbkCodec {

    private GbkCodec() {
    }

    public static String decode(byte[] data, int offset, int length) throws UnsupportedEncodingException {
        return new String(data, offset, length, "GBK");
    }

    public static byte[] encode(String text) throws UnsupportedEncodingException {
        return text.getBytes("GBK");
    }
}
