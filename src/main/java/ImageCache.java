/*
 * Keeps loaded pictures in a Hashtable by name; a failed load is not stored, so getImage reads
 * that file again on every later call.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the pictures packed at the archive root as "/name.png". getImage keeps what it loaded;
 * loadImage reads the file each time.
 */
public class ImageCache {
	private Hashtable images = new Hashtable();

	/**
	 * Returns null when the resource is absent, which is how the logo screen finds its end.
	 */
	public Image getImage(String name) {
		Image image = (Image) images.get(name);
		if (image == null) {
			image = loadImage(name);
			if (image != null) {
				images.put(name, image);
			}
		}
		return image;
	}

	public Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}
}
