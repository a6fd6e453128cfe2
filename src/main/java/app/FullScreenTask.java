/*
 * An upgrade dialog tied to the splash screen. When the user dismisses it, the splash is put back
 * into full-screen mode and repainted.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.UpgradeDialog;

/**
 * FullScreenTask.java
 */
final class FullScreenTask extends UpgradeDialog {
	private final SplashScreen splash;

	FullScreenTask(SplashScreen splash, Display display, Displayable previous, String url)
	{
		super(display, previous, url);
		this.splash = splash;
	}

	// "下次": back to the splash, full screen again
	public final void onDismiss()
	{
		splash.setFullScreenMode(true);
		splash.repaint();
	}
}
