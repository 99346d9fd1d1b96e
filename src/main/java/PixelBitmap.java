/**
 * An ARGB pixel array that Utils.drawPixels draws with alpha.
 */
public final class PixelBitmap {

	/**
	 * Width times height must not be negative, since it sizes the pixel array.
	 */
	private final int width;
	private final int height;
	private final int[] pixels;

	public PixelBitmap(int width, int height, int argb) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		// Every pixel starts as the same argb value, so the bitmap is one solid colour.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
	}

	/**
	 * Returns the array itself, so writes through it change this bitmap.
	 */
	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
