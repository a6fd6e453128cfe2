package app;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas base of the splash and the main UI. Redeclares the key hook in this
 * package, so widgets such as TreeMenu can forward a key to their owner.
 */
public abstract class BaseCanvas extends Canvas {

	protected BaseCanvas() {
	}

	protected void keyPressed(int keyCode) {
	}
}
