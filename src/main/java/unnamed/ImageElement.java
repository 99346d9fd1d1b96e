/*
 * Loads one page image when constructed, taking it from the page's shared cache keyed by src or
 * reading it through Connector and storing it there. A failed load is not cached, so each later
 * element with that src tries again; a null src gives a null image.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

/** An image of a page, loaded from its URL once per page (cache); null when it does not load. */
public final class ImageElement {

    final Image image;

    public ImageElement(Hashtable cache, String src) {
        Image loaded = src == null ? null : (Image) cache.get(src);
        if (loaded == null && src != null) {
            loaded = load(src);
            if (loaded != null) {
                cache.put(src, loaded);
            }
        }
        image = loaded;
    }

    private static Image load(String src) {
        try {
            InputConnection connection = (InputConnection) Connector.open(src, Connector.READ);
            try {
                InputStream in = connection.openInputStream();
                try {
                    // Any failure, including a stream that is not an image, reaches the outer
                    // catch as null once the finally blocks have closed the stream and the
                    // connection.
                    return Image.createImage(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
