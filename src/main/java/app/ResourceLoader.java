package app;

import javax.microedition.lcdui.Image;

final class ResourceLoader {

	// Image from the JAR, or null when it is absent or unreadable
	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}
}
