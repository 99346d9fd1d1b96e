package unnamed;

import java.util.Vector;

/** A run of page elements that share an alignment and a background. */
public final class ContentBlock {

    final Vector elements = new Vector();

    /** 1 centre, 4 left, 8 right (the Graphics anchors). */
    public int alignment = 4;

    public Integer backgroundColor = new Integer(Theme.defaultBackgroundColor);

    public void add(Object element) {
        elements.addElement(element);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }
}
