/*
 * Timer task that calls HexinMidlet.runTimer each time it fires.
 */
package app;

import java.util.TimerTask;

/**
 * SplashTimerTask.java
 */

final class SplashTimerTask extends TimerTask {
	SplashTimerTask(HexinMidlet midlet){}
	

	public final void run(){
		HexinMidlet.runTimer();
	}
}
