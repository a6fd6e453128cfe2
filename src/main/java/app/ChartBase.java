package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the on-screen widgets: a rectangle that paints itself, takes keys
 * and touch, and turns a drag into direction gestures.
 */
public class ChartBase {
	// gesture codes: the way the finger moved
	private static final int GESTURE_LEFT = 1;
	private static final int GESTURE_RIGHT = 2;
	private static final int GESTURE_DOWN = 4;
	private static final int GESTURE_UP = 8;

	public int left;
	public int top;
	public int right;
	public int bottom;
	// the widget holds the key focus (ForecastChart highlights its text then)
	public boolean focused;

	// canvas to repaint; null means the main UI
	private Canvas canvas;

	// last point of the drag, moved on after each gesture
	private int trailX;
	private int trailY;
	private boolean tracking = false;

	public ChartBase(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public final void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public final void repaintCanvas() {
		if (this.canvas != null) {
			this.canvas.repaint();
		} else {
			HexinMidlet.GetUI().repaint();
		}
	}

	public final int getWidth() {
		return this.right - this.left;
	}

	public final int getHeight() {
		return this.bottom - this.top;
	}

	public boolean contains(int x, int y) {
		// Left and top are inside, right and bottom are not.
		return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
	}

	public void paint(Graphics g) {
	}

	public boolean onKey(int keyCode) {
		return false;
	}

	public boolean onPress(int x, int y) {
		// Tracking starts even when the press is outside, so a drag that began elsewhere still
		// yields gestures.
		this.trailX = x;
		this.trailY = y;
		this.tracking = true;
		return contains(x, y);
	}

	// One gesture for every line height the finger travels
	public boolean onDrag(int x, int y) {
		if (!this.tracking) {
			// A drag with no press before it only seeds the trail.
			this.trailX = x;
			this.trailY = y;
			this.tracking = true;
			return false;
		}
		int dx = x - this.trailX;
		int dy = y - this.trailY;
		// With lineHeight 16 the step is 17: a vertical gesture needs 17 pixels, a horizontal one
		// 34. Vertical wins when both distances are equal.
		int step = AppConfig.lineHeight + 1;
		int gesture = 0;
		if (Math.abs(dy) >= step && Math.abs(dy) >= Math.abs(dx)) {
			gesture = dy > 0 ? GESTURE_DOWN : GESTURE_UP;
		} else if (Math.abs(dx) >= 2 * step) {
			gesture = dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT;
		}
		if (gesture == 0) {
			return false;
		}
		// The trail moves only when a gesture fires, so small moves add up until one step is
		// reached.
		this.trailX = x;
		this.trailY = y;
		onGesture(gesture);
		return true;
	}

	public boolean onRelease(int x, int y) {
		this.tracking = false;
		return contains(x, y);
	}

	public void onGesture(int direction) {
	}
}
