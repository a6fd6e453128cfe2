package app;

import java.util.TimerTask;

/**
 * RefreshTask.java
 */

final class RefreshTask extends TimerTask {
	private final SplashScreen splash;

	RefreshTask(SplashScreen splash){
		this.splash = splash;
	}

	// fires once after the splash delay; ends the MIDlet if it is exiting
	public final void run(){
		SplashScreen.getMidlet(splash).checkExit();
	}
}
