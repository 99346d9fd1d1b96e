import javax.microedition.lcdui.Image;

/**
 * Holds an image: a list row's icon, or the background.
 */
public final class Listener {

	private Image image;

	public Listener(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
