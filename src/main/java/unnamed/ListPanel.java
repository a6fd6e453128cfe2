/*
 * Draws a title bar, a page of word-wrapped body text and an optional row of equal-width buttons
 * inside bounds read as x, y, width and height. layout wraps the body to the text width, works out
 * how many lines fit between the title line and the button row, and creates a ScrollBar only when
 * the wrapped lines outnumber them. handleKey moves scrollOffset a page at a time, updates the bar
 * and repaints; drawContent then shows the lines from scrollOffset onward. setBody reruns layout,
 * which also returns the view to the first line.
 */
package unnamed;

import app.AppConfig;
import app.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 带标题、可滚动正文和底部按钮栏的面板
 */
public final class ListPanel extends BasePanel {

	/** 按钮名称 */
	private String[] buttonLabels;
	private String title;

	private String body;

	/**
	 * Filled by wrapText; lineCount holds the count that call returned.
	 */
	private Vector lines;
	private int lineCount;

	private int visibleLines;

	private int contentHeight;
	private int textWidth;

	private int scrollOffset;

	private boolean scrollable;// false

	private ScrollBar scrollBar;

	/**
	 * One flag per button; a false entry draws that button with a fixed fill colour instead of the
	 * theme's button background.
	 */
	private boolean[] selected;

	/**
	 * Static, so each new panel resets it to a nineteenth of the screen width and all panels share
	 * the latest value.
	 */
	private static int scrollBarWidth = 8;

	public ListPanel(Canvas canvas, int[] rect, String[] buttonLabels, String title, String body) {
		super(canvas, rect);

		this.buttonLabels = buttonLabels;
		this.title = title;
		this.body = body;

		// The vector must exist before layout, which fills it.
		this.lines = new Vector();
		scrollBarWidth = AppConfig.screenWidth / 19;

		this.layout(rect, buttonLabels, body);

		selected = new boolean[buttonLabels.length];

		// Every button starts with the theme's button background.
		for (int i = 0; i < buttonLabels.length; i++) {
			selected[i] = true;
		}
	}

	public final void setSelected(boolean[] val) {
		selected = val;
	}

	private void layout(int[] position, String[] labels, String body) {
		// The text always leaves room for the bar plus a 2-pixel margin, even when no bar is
		// shown.
		this.textWidth = position[2] - scrollBarWidth - 2;
		lineCount = MainCanvas.wrapText(AppConfig.getFont(), this.textWidth, body, this.lines);

		// Body height is the panel height, less the button row if there are buttons, less one
		// title line; e.g. 200, button height 30 and lineHeight 20 give 150 pixels, which holds 7
		// lines.
		this.contentHeight = labels != null ? position[3] - AppConfig.getButtonHeight() : position[3];

		this.contentHeight -= AppConfig.lineHeight;

		this.visibleLines = this.contentHeight / AppConfig.lineHeight;
		this.scrollable = false;

		if (this.visibleLines < (this.lineCount)) {
			this.scrollable = true;

			// The bar sits at the right edge, starts below the title line and is as tall as the
			// body area.
			int[] rect = { position[0] + position[2] - scrollBarWidth, position[1] + AppConfig.lineHeight, scrollBarWidth, this.contentHeight };
			this.scrollBar = new ScrollBar(1, rect, this.lineCount, this.visibleLines);
		}

		this.scrollOffset = 0;
	}

	/** 绘制内容 */
	public final void drawContent(Graphics graphics) {

		int top = bounds[1];

		// 填充背景
		graphics.setColor(AppConfig.theme.getMessageBoxBgColor());
		graphics.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);

		graphics.setFont(AppConfig.getFont());

		graphics.setColor(AppConfig.theme.getMessageBoxTitleBgColor());
		graphics.fillRect(bounds[0], bounds[1], bounds[2], AppConfig.lineHeight);

		graphics.setColor(AppConfig.theme.getMessageBoxTitleFontColor());
		graphics.drawString(this.title, bounds[0] + 2, bounds[1], Graphics.LEFT | Graphics.TOP);

		// 内容
		top += AppConfig.lineHeight;

		graphics.setColor(AppConfig.theme.getMessageBoxFontColor());
		// Draws at most visibleLines lines from scrollOffset, stopping early when the body runs
		// out.
		for (int i = this.scrollOffset; i < lines.size() && i < this.scrollOffset + this.visibleLines; i++) {
			graphics.drawString((String) lines.elementAt(i), bounds[0] + 2, top, Graphics.LEFT | Graphics.TOP);
			top += AppConfig.lineHeight;
		}

		if (this.buttonLabels != null) {
			graphics.setFont(AppConfig.getFont());
			graphics.setColor(AppConfig.theme.getButtonFontColor());

			// The button row begins right below the title line plus the body area.
			top = bounds[1] + contentHeight + AppConfig.lineHeight;

			int len = this.buttonLabels.length;
			// Each button gets width / len pixels, so e.g. 100 pixels and 3 buttons give 33 each
			// with 1 pixel left over at the right.
			int cellW = bounds[2] / len, cellH = AppConfig.getButtonHeight(), cellX = bounds[0];

			// The whole row is first filled in the button font colour, which stays visible in any
			// cell with an empty label.
			graphics.fillRect(bounds[0], top, bounds[2], cellH);

			for (int i = 0; i < buttonLabels.length; i++) {
				if (i >= 0) {
					String label = buttonLabels[i];

					if (label != null && label.length() > 0) {
						graphics.setColor(AppConfig.theme.getButtonBorderColor());
						graphics.fillRoundRect(cellX, top, cellW, cellH, 4, 4);

						if (selected[i]) {

							graphics.setColor(AppConfig.theme.getButtonBgColor());
						} else {
							graphics.setColor(9868950);
						}
						graphics.fillRoundRect(cellX + 1, top + 1, cellW - 2, cellH -
								2, 4, 4);

						graphics.setColor(AppConfig.theme.getButtonFontColor());

						graphics.drawString(this.buttonLabels[i], cellX +
								cellW / 2, top + (cellH - AppConfig.fontHeight) / 2,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
				// cellX advances even for an empty label so later buttons keep their slots.
				cellX += cellW;
			}
		}

		if (this.scrollable && this.scrollBar != null)
			this.scrollBar.paint(graphics);
	}

	public final void setBody(String body) {
		this.body = body;
		// The old bar is dropped because layout only creates a new one when the new text
		// overflows.
		this.scrollBar = null;
		this.layout(this.bounds, this.buttonLabels, this.body);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final boolean handleKey(int keyCode) {
		if (keyCode == AppConfig.keyDown) {
			// 向下
			if (!this.scrollable || this.scrollOffset + this.visibleLines >= this.lineCount) {
				return false;
			} else {
				this.scrollOffset += this.visibleLines;

				if (this.scrollOffset + this.visibleLines >= this.lineCount) {
					this.scrollOffset = this.lineCount - this.visibleLines;
				}
			}
		}

		if (keyCode == AppConfig.keyUp) {
			// 向上
			if (!this.scrollable && this.scrollOffset == 0) {
				return false;
			} else {
				// Up moves back one page, clamped at the first line.
				this.scrollOffset -= this.visibleLines;
				if (this.scrollOffset < 0) {
					this.scrollOffset = 0;
				}
			}
		}

		if (this.scrollBar != null)
			this.scrollBar.update(this.scrollOffset, this.lineCount, this.visibleLines);
		canvas.repaint(bounds[0], bounds[1], bounds[2], bounds[3]);
		// Returns false in every case, including after scrolling and repainting.
		return false;
	}
}
