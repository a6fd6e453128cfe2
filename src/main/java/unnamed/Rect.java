/*
 * Holds a rectangle as left, top, width and height with no setters; the no-argument constructor
 * leaves all four at zero.
 */
package unnamed;

public final class Rect {

	private int left, top, width, height;

	public Rect() {
	}

	public Rect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getLeft() {
		return this.left;
	}

	public final int getTop() {
		return this.top;
	}
}
