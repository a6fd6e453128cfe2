/*
 * Three-tab control that, when the screen holds at least 13 characters across, draws a tab strip
 * above its content and paints that content as a list beneath it; otherwise it paints the content
 * alone. Left and right keys cycle the selected tab and schedule a FileView task built on this
 * panel after switchDelay, while a pointer release on the strip selects a tab and goes straight to
 * its page. tabIds pairs each tab with an order code used by selectTabByCode and the pointer
 * handler. Data, titles and input reach the content only when it has the matching type.
 */
package unnamed;

import app.ChartBase;
import app.AppConfig;
import app.Element;
import app.HexinMidlet;
import app.ListControl;
import app.MainCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * 选项卡
 */
public final class TabPanel extends ListControl {

	/* 选择项 */
	private int selectedTab = 0;
	/**
	 * Tab captions, paired by index with tabIds.
	 */
	private String[] tabNames = new String[] { "五档", "十档", "买卖队列" };
	private int tabIds[] = new int[] { 5, 414, 415 };

	private ChartBase content;

	/* 切换选项卡定时器 */
	private Timer switchTimer;

	private int switchCount;

	/* 切换选项卡延时 */
	private long switchDelay = 800L;

	public TabPanel(int top, int left, int bottom, int right) {
		// top and left are not passed on; zeros take their place.
		super(0, 0, bottom, right);
	}

	public final void setContent(ChartBase content) {
		this.content = content;
	}

	public final void selectTabByCode(Element tabCode) {
		if (tabCode == null)
			return;

		// A code matching no tab leaves the selection unchanged.
		for (int i = 0; i < tabIds.length; i++) {
			if (tabCode.order == tabIds[i]) {
				this.selectedTab = i;
			}
		}
	}

	public final void setData(String[][] values, int[][] colors) {
		if (content instanceof ListControl) {
			ListControl scrollList = (ListControl) this.content;

			scrollList.setData(values, colors);
		}
	}

	public final void setTitles(String[] titles) {
		if (this.content instanceof ListControl) {
			ListControl scrollList = (ListControl) this.content;

			scrollList.setTitles(titles);
		}
	}

	public final void setInput(char[] input) {
		if (this.content != null && this.content instanceof Editor) {
			((Editor) this.content).setInput(input);
		}
	}

	public final void paint(Graphics graphics) {
		// 横屏显示时切换
		if (AppConfig.screenWidth / AppConfig.charWidth >= 13) {
			int top = 0;

			if (this.content != null) {
				graphics.setColor(0);

				// Everything below the first text line is cleared to black before the tabs are
				// drawn.
				graphics.fillRect(0, AppConfig.fontHeight + 1, this.getWidth(), this.bottom - AppConfig.fontHeight - 1);

				if (this.tabNames != null) {
					top = AppConfig.fontHeight + 1;
					top += 2;

					int tabWidth, tabX, widthDelta;
					tabWidth = tabX = widthDelta = 0;

					String label = null;
					tabWidth = graphics.getClipWidth() / this.tabNames.length;
					// The first tab starts half a character in; the selected tab is one character
					// wider and the others one narrower, and each tab starts where the previous
					// one's adjusted width ended.
					tabX = AppConfig.charWidth / 2;

					for (int i = 0; i < this.tabNames.length; i++) {
						if (i == this.selectedTab) {
							widthDelta = AppConfig.charWidth;

							// 已选中
							label = this.tabNames[i];
						} else {
							// 未选中
							label = this.tabNames[i].substring(0, 2) + "..";

							widthDelta = -AppConfig.charWidth;
						}

						graphics.setColor(i == this.selectedTab ? 6059972 : 10477311);
						graphics.fillRoundRect(tabX + 2, top, tabWidth - 4 + widthDelta, AppConfig.fontHeight + 2, 8, 8);

						graphics.setColor(i == this.selectedTab ? 0xffffff : 0);
						graphics.drawString(label, tabX + (tabWidth + widthDelta) / 2, top, Graphics.HCENTER | Graphics.TOP);

						tabX += tabWidth + widthDelta;
					}

					graphics.setColor(6059972);
					graphics.fillRect(0, top + AppConfig.fontHeight, graphics.getClipWidth(), 2);

					// top now points below the strip and is where the list is painted.
					top += AppConfig.fontHeight + 2;
				}
			}

			if (this.content != null && this.content instanceof ListControl) {
				ListControl scrollList = (ListControl) this.content;

				scrollList.paintList(graphics, left, top, right, bottom, false);
			}

			MainCanvas.paintStatusBar(graphics, this.placeholder);

		} else {
			if (this.content != null) {
				this.content.paint(graphics);

				MainCanvas.paintStatusBar(graphics, this.placeholder);
			}
		}
	}

	public final boolean onKey(int keyCode) {
		boolean handled = false;

		// Any key cancels a pending switch, so a quick run of left/right presses leaves only one
		// task scheduled, for the last selection.
		if (this.switchTimer != null) {
			this.switchTimer.cancel();

			this.switchTimer = null;
		}

		if (keyCode == AppConfig.keyLeft || keyCode == AppConfig.keyRight) {
			// 切换选项卡
			int direction = keyCode == AppConfig.keyLeft ? -1 : 1;

			int tabCount = tabNames.length;

			this.selectedTab += direction;

			// Left from the first tab wraps to the last and right from the last wraps to the
			// first.
			if (this.selectedTab < 0) {
				this.selectedTab = tabCount - 1;

			} else if (this.selectedTab >= tabCount) {
				this.selectedTab = 0;// 第一个选中
			}

			handled = true;

			if (this.switchTimer == null) {
				this.switchTimer = new Timer();
				this.switchTimer.schedule(new FileView(this), this.switchDelay);
				this.switchCount += 1;
			}
		} else if (keyCode == AppConfig.keyBack) {// 返回
			handled = true;
		} else {
			if (this.content != null) {
				handled = this.content.onKey(keyCode);
			}
		}

		// Handled keys repaint; all other keys go to the base list control.
		if (handled) {
			repaintCanvas();
		} else {
			handled = super.onKey(keyCode);
		}

		return handled;
	}

	public final boolean onRelease(int x, int y) {
		// A release inside the strip picks a tab by equal screen columns, e.g. screen 240, columns
		// 80, x 170 gives tab 2; % 3 keeps the index within the three tabs, and the page opens at
		// once with no timer.
		if (y >= AppConfig.fontHeight && y <= AppConfig.fontHeight * 2 + 5) {
			int width = AppConfig.screenWidth / tabNames.length;
			int pos = (x / width) % 3;
			selectedTab = pos;
			HexinMidlet.GetUI().repaint();
			int page = AppConfig.pageForOrder(tabIds[pos]);
			HexinMidlet.GetUI().gotoPage((char) page, true);
			return true;
		} else {
			return super.onRelease(x, y);
		}
	}

	public final void onGesture(int gesture) {
		// Gesture 4 acts as the down key and 8 as the up key; every other gesture is ignored.
		switch (gesture) {
		case 1:
			return;
		case 2:
			return;
		case 4:
			onKey(AppConfig.keyDown);

			return;
		case 8:
			onKey(AppConfig.keyUp);

			return;
		}
	}

	static int[] getTabIds(TabPanel panel) {
		return panel.tabIds;
	}

	static int getSelectedTab(TabPanel panel) {
		return panel.selectedTab;
	}
}
