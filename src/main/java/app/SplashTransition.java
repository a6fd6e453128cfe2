/*
 * ApnSelectForm subclass whose onFinish, whatever isOk is, initializes Editor, puts the midlet's
 * splash into full-screen mode, initializes AppConfig, then starts the MIDlet.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ApnSelectForm;
import unnamed.Editor;

/**
 * SplashTransition.java
 */
final class SplashTransition extends ApnSelectForm {
	private final HexinMidlet midlet;

	SplashTransition(HexinMidlet midlet, Display display, Displayable displayable)
	{
		super(display, displayable);
		this.midlet = midlet;
	}

	public final void onFinish(boolean isOk)
	{
		Editor.init();
		midlet.m_pSplash.setFullScreenMode(true);
		AppConfig.init();
		midlet.startMIDlet();
	}
}
