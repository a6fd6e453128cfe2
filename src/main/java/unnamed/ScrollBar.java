/*
 * Vertical scroll bar drawn inside bounds (x, y, width, height) with an arrow cap of arrowSize
 * pixels at each end and a gradient thumb between them. computeUnitSize gives the pixels per item
 * over the track between the arrows, computeThumbSize multiplies that by the visible count, and
 * thumbPositionAt maps the end of the visible page to a pixel row. update recomputes these after
 * scrolling and paint only reads them. hitTest tells whether a pointer lands on an arrow or on the
 * track above or below the thumb.
 */
package unnamed;

import app.AppConfig;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条
 */
public final class ScrollBar {

	/** 箭头的高度 */
	private int arrowSize = 10;
	/** 每页可见数和总数 */
	private int visibleCount = 0, totalCount = 0;

	/** 滚动条的边界，0:x, 1:y, 2:width, 3:height */
	private int[] bounds = null;

	/** 滚块长度 */
	private int thumbSize = 0;
	/** 单位大小 */
	private int unitSize = 0;

	/** 当前位置 */
	private int pageSize = 0;
	private int thumbPosition = 0;

	private int dragOffset = 0;

	private final int trackStartColor, trackEndColor;
	private final int thumbStartColor, thumbEndColor;

	public ScrollBar(int width, int[] bounds, int total, int visible) {
		this.bounds = bounds;
		this.totalCount = total;
		this.visibleCount = visible;

		// Order matters: computeThumbSize multiplies unitSize, so unitSize must be set first; the
		// thumb then starts at the top because a value of one page maps to the track start.
		this.unitSize = this.computeUnitSize();
		this.thumbSize = this.computeThumbSize();

		this.pageSize = visible;
		this.thumbPosition = this.thumbPositionAt(this.pageSize);

		this.trackStartColor = AppConfig.theme.getScrollerBgPrimaryColor();
		this.trackEndColor = AppConfig.theme.getScrollerBgSecondaryColor();
		this.thumbStartColor = AppConfig.theme.getScrollerTbPrimaryColor();
		this.thumbEndColor = AppConfig.theme.getScrollerTbSecondaryColor();
	}

	public final void update(int value, int total, int visible) {
		// When everything fits, the thumb fills the whole track between the arrows and the stored
		// counts stay unchanged.
		if (total <= visible) {
			this.thumbPosition = this.bounds[1] + this.arrowSize;
			this.thumbSize = this.bounds[3] - this.arrowSize * 2;
		} else {
			this.totalCount = total;
			this.visibleCount = visible;

			this.unitSize = this.computeUnitSize();
			this.thumbSize = this.computeThumbSize();
			// A thumb no taller than a text line is set to fontHeight and to one pixel per item.
			if (this.thumbSize <= AppConfig.fontHeight) {
				this.thumbSize = AppConfig.fontHeight;
				this.unitSize = 1;
			}

			// value is the first visible index, so value + visible is the end of the shown page.
			this.thumbPosition = this.thumbPositionAt(value + visible);
		}
	}

	private int thumbPositionAt(int value) {
		// Values up to one page map to the top of the track; values at or past the total put the
		// thumb against the lower arrow.
		if (value <= this.visibleCount)
			return this.bounds[1] + this.arrowSize;

		if (value >= this.totalCount) {
			return this.bounds[1] + this.bounds[3] - this.arrowSize
					- this.thumbSize;
		}

		// Position is whole pages times page height plus leftover items times unitSize, e.g. track
		// 100, total 50, visible 10, unitSize 2, value 35: 5 pages of 20 pixels, offset 25 is 2
		// pages (40) plus 5 items (10), so 50 pixels below the upper arrow.
		int pageCount = this.totalCount / this.visibleCount;
		int pageHeight = pageCount == 0 ? 0 : (this.bounds[3] - this.arrowSize * 2) / pageCount;
		int pos = pageHeight * ((value - this.visibleCount) / this.visibleCount)
				+ (value - this.visibleCount) % this.visibleCount * this.unitSize
				+ this.bounds[1] + this.arrowSize;

		// Clamped so the thumb never runs into the lower arrow.
		return pos > ((this.bounds[1] + this.bounds[3] - this.arrowSize) - this.thumbSize) ? this.bounds[1]
				+ this.bounds[3] - this.arrowSize - this.thumbSize
				: pos;
	}

	private int computeThumbSize() {
		int size = 0;
		if (this.totalCount - this.visibleCount > 0) {
			// E.g. 10 visible items at 2 pixels each give a 20-pixel thumb.
			size = this.visibleCount * this.unitSize;
		} else {
			size = this.bounds[3] - this.arrowSize * 2;
		}

		return size;
	}

	private int computeUnitSize() {
		long size = 0;
		if (this.totalCount > 0) {
			// The multiply by 10000 is undone by the later divide, leaving the integer quotient,
			// e.g. a 100-pixel track and 30 items give 3 pixels per item.
			size = ((this.bounds != null) ? (this.bounds[3] - this.arrowSize * 2)
					: 0)
					* 10000 / this.totalCount;
			size /= 10000;
		}

		return (int) size;
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(AppConfig.theme.getScrollerBorderColor());
		graphics
				.drawRect(this.bounds[0], this.bounds[1], this.bounds[2],
						this.bounds[3]);

		// 滚动条背景
		paintGradient(graphics, this.bounds[0], this.bounds[1],
				this.bounds[3], this.bounds[2], this.trackStartColor,
				this.trackEndColor);

		// 上下箭头
		graphics.setColor(AppConfig.theme.getScrollerTriangleBorderColor());
		graphics.drawRoundRect(this.bounds[0], this.bounds[1],
				this.bounds[2] - 1, this.arrowSize, 3, 3);
		graphics.drawRoundRect(this.bounds[0], this.bounds[1]
				+ this.bounds[3] - this.arrowSize, this.bounds[2] - 1,
				this.arrowSize, 3, 3);

		graphics.setColor(AppConfig.theme.getScrollerTriangleBgColor());
		graphics.fillRoundRect(this.bounds[0] + 1, this.bounds[1] + 1,
				this.bounds[2] - 2, this.arrowSize - 1, 3, 3);
		graphics.fillRoundRect(this.bounds[0] + 1, this.bounds[1]
				+ this.bounds[3] - this.arrowSize + 1, this.bounds[2] - 2,
				this.arrowSize - 1, 3, 3);

		graphics.setColor(AppConfig.theme.getScrollerTriangleColor());
		paintArrow(graphics, 
				this.bounds[0] + this.bounds[2] / 2, 
				this.bounds[1] + 1,
				this.bounds[2] - 3,
				this.arrowSize - 3, 
				true);

		paintArrow(graphics, 
				this.bounds[0] + this.bounds[2] / 2, 
				this.bounds[1] + this.bounds[3] - 1,
				this.bounds[2] - 3,
				this.arrowSize - 3, 
				false);

		// 滑块
		paintGradient(graphics, 
				this.bounds[0] + 1, 
				this.thumbPosition,
				this.thumbSize, 
				this.bounds[2] - 2, 
				this.thumbStartColor,
				this.thumbEndColor);
	}

	private static void paintGradient(Graphics graphics, int x, int y,
			int height, int width, int startColor, int endColor) {

		int startRed = (startColor >> 16) & 0xff;
		int startGreen = (startColor >> 8) & 0xff;
		int startBlue = startColor & 0xff;

		int endRed = (endColor >> 16) & 0xff;
		int endGreen = (endColor >> 8) & 0xff;
		int endBlue = endColor & 0xff;

		// startRatio is the distance in percent from the column at 80% of the width, so the left
		// edge is 80% start colour, that column is pure end colour and the right edge is 20% start
		// colour.
		int mid = 80;

		for (int i = 0; i < width; i++) {
			int startRatio = Math.abs(mid - ((i * 100) / width));
			int endRatio = 100 - startRatio;

			graphics.setColor((startRatio * startRed + endRatio * endRed)
					/ 100, 
					(startRatio * startGreen + endRatio * endGreen) / 100,
					(startRatio * startBlue + endRatio * endBlue) / 100);
			graphics.drawLine(x + i, y, x + i, y + height);
		}
	}

	private static void paintArrow(Graphics graphics, int x, int y,
			int width, int height, boolean ascending) {

		// An odd width keeps the tip on a whole pixel, e.g. width 6 becomes 7 and the triangle
		// spans x-3 to x+3 with its tip at x.
		if ((width % 2) == 0) {
			width++;
		}

		x -= (width / 2);

		// The tip is at y and the base height pixels away: below it for the up arrow, above it for
		// the down arrow.
		int peak = ascending ? y + height : y - height;
		graphics.fillTriangle(x, peak, x + (width / 2), y, x + width - 1, peak);

	}

	/**
	 * 鼠标点击
	 */
	public final int hitTest(int x, int y) {
		// Returns 1 for the upper arrow or the track above the thumb, 2 for the lower arrow or the
		// track below it, and 0 on the thumb, outside the bar or on any edge, since every test is
		// strict.
		if (x > this.bounds[0] && x < this.bounds[0] + this.bounds[2]) {
			if (y > this.bounds[1] && y < this.bounds[1] + this.arrowSize) {
				return 1;
			} else if (y < this.bounds[1] + this.bounds[3]
					&& y > this.bounds[1] + this.bounds[3] - this.arrowSize) {
				return 2;
			} else if (y > this.bounds[1] + this.arrowSize
					&& y < this.thumbPosition + this.thumbSize / 2) {
				if (y < this.thumbPosition)
					return 1;
			} else if (y < this.bounds[1] + this.bounds[3] - this.arrowSize
					&& y > this.thumbPosition + this.thumbSize / 2) {
				if (y > this.thumbPosition + this.thumbSize)
					return 2;
			}
		}
		return 0;
	}

	public final boolean contains(int x, int y) {
		// The hit area reaches 10 pixels left of the bar; edges are excluded.
		return x > this.bounds[0] - 10 
				&& x < this.bounds[0] + this.bounds[2] 
				&& y > this.bounds[1] && y < this.bounds[1] + this.bounds[3];
	}
}
