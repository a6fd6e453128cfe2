package unnamed;

public final class Rect {

	private int top, left, height, width;

	public Rect() {
	}

	public Rect(int top, int left, int height, int width) {
		this.top = top;
		this.left = left;
		this.height = height;
		this.width = width;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getTop() {
		return this.top;
	}

	public final int getLeft() {
		return this.left;
	}
}
