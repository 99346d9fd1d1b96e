/*
 * Holds one list entry: a name, url, info text, image and two listeners, plus public kind, path
 * and level fields. Building an Item from an ItemData copies kind, name, path, level and info, and
 * leaves url, image and both listeners null.
 */
import javax.microedition.lcdui.Image;

/**
 * 项
 */
public final class Item {

    public int kind = 0;
    public String path = "";
    public int level = 0;

    private String name;
    private String url;
    private Image image;
    private Listener first;
    private Listener second;
    private String info;

    public Item(ItemData data) {
        kind = data.kind;
        name = data.name;
        path = data.path;
        level = data.level;
        info = data.info;
    }

    public Item(String name, String url) {
        // Delegates to the six-argument constructor, so info, image and both listeners are null,
        // and kind and level stay 0.
        this(name, url, null, null, null, null);
    }

    public Item(String name, String url, String info) {
        this(name, url, info, null, null, null);
    }

    /**
     * kind, path and level are not parameters here, so they keep their field initialisers.
     */
    public Item(String name, String url, String info, Image image, Listener first,
                Listener second) {
        this.name = name;
        this.url = url;
        this.info = info;
        this.image = image;
        this.first = first;
        this.second = second;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Image getImage() {
        return this.image;
    }

    public final Listener getFirst() {
        return this.first;
    }

    public final Listener getSecond() {
        return this.second;
    }

    public final String getInfo() {
        return this.info;
    }

    /**
     * Only the first listener can be replaced after construction; the second is fixed once built.
     */
    public final void setFirst(Listener l) {
        this.first = l;
    }
}
