package unnamed;

import app.ChartBase;
import app.Config;
import app.HexinMidlet;
import app.ListControl;
import app.MainCanvas;
import app.PageItem;
import app.ScrollList;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * 选项卡
 */
public final class TabPanel extends ScrollList {

	/* 选择项 */
	private int selectedTab = 0;
	private String[] tabNames = new String[] { "五档", "十档", "买卖队列" };
	private int tabIds[] = new int[] { 5, 414, 415 };

	private ChartBase content;

	/* 切换选项卡定时器 */
	private Timer switchTimer;

	private int switchCount;

	/* 切换选项卡延时 */
	private long switchDelay = 800L;

	public TabPanel(int x, int y, int x2, int y2) {
		super(0, 0, x2, y2);
	}

	public final void setContent(ChartBase content) {
		this.content = content;
	}

	public final void selectTabByCode(PageItem tabCode) {
		if (tabCode == null)
			return;

		for (int i = 0; i < tabIds.length; i++) {
			if (tabCode.order == tabIds[i]) {
				this.selectedTab = i;
			}
		}
	}

	public final void setData(String[][] row, int[][] cols) {
		if (content instanceof ScrollList) {
			ScrollList scrollList = (ScrollList) this.content;

			scrollList.setData(row, cols);
		} else if (Config.screenWidth / Config.charWidth < 13) {
			((ListControl) this.content).setData(row, cols);
		}
	}

	public final void setTitles(String[] paramArrayOfString) {
		if (this.content instanceof ScrollList) {
			ScrollList scrollList = (ScrollList) this.content;

			scrollList.setTitles(paramArrayOfString);
		}
	}

	public final void setInput(char[] input) {
		if (this.content != null && this.content instanceof Editor) {
			((Editor) this.content).setInput(input);
		}
	}

	public final void paint(Graphics graphics) {
		// 横屏显示时切换
		if (Config.screenWidth / Config.charWidth >= 13) {
			int top = 0;

			if (this.content != null) {
				graphics.setColor(0);

				graphics.fillRect(0, Config.fontHeight + 1, this.getWidth2(), this.bottom - Config.fontHeight - 1);

				if (this.tabNames != null) {
					top = Config.fontHeight + 1;
					top += 2;

					int width, selectedColor, string_len, string_left, string_color, unselectedLen;
					width = selectedColor = string_len = string_left = string_color = unselectedLen = 0;

					String string = null;
					width = graphics.getClipWidth() / this.tabNames.length;
					string_left = Config.charWidth / 2;

					for (int i = 0; i < this.tabNames.length; i++) {
						if (i == this.selectedTab) {
							unselectedLen = Config.charWidth;

							// 已选中
							string = this.tabNames[i];
						} else {
							// 未选中
							string = this.tabNames[i].substring(0, 2) + "..";

							unselectedLen = -Config.charWidth;
						}

						graphics.setColor(i == this.selectedTab ? 6059972 : 10477311);
						graphics.fillRoundRect(string_left + 2, top, width - 4 + unselectedLen, Config.fontHeight + 2, 8, 8);

						graphics.setColor(i == this.selectedTab ? 0xffffff : 0);
						graphics.drawString(string, string_left + (width + unselectedLen) / 2, top, Graphics.HCENTER | Graphics.TOP);

						string_left += width + unselectedLen;
					}

					graphics.setColor(6059972);
					graphics.fillRect(0, top + Config.fontHeight, graphics.getClipWidth(), 2);

					top += Config.fontHeight + 2;
				}
			}

			if (this.content != null && this.content instanceof ScrollList) {
				ScrollList scrollList = (ScrollList) this.content;

				scrollList.paintList(graphics, left, top, right, bottom, false);
			}

			MainCanvas.paintStatusBar(graphics, this.title);

		} else {
			if (this.content != null) {
				this.content.paint(graphics);

				MainCanvas.paintStatusBar(graphics, this.title);
			}
		}
	}

	public final boolean onKey(int keyCode) {
		boolean handled = false;

		if (this.switchTimer != null) {
			this.switchTimer.cancel();

			this.switchTimer = null;
		}

		if (keyCode == Config.keyLeft || keyCode == Config.keyRight) {
			// 切换选项卡
			int direction = keyCode == Config.keyLeft ? -1 : 1;

			int tabNums = tabNames.length;

			this.selectedTab += direction;

			if (this.selectedTab < 0) {
				this.selectedTab = tabNums - 1;

			} else if (this.selectedTab >= tabNums) {
				this.selectedTab = 0;// 第一个选中
			}

			handled = true;

			if (this.switchTimer == null) {
				this.switchTimer = new Timer();
				this.switchTimer.schedule(new FileView(this), this.switchDelay);
				this.switchCount += 1;
			}
		} else if (keyCode == Config.keyBack) {// 返回
			handled = true;
		} else {
			if (this.content != null) {
				handled = this.content.onKey(keyCode);
			}
		}

		if (handled) {
			refreshTabs();
		} else {
			handled = super.onKey(keyCode);
		}

		return handled;
	}

	public final boolean onRelease(int x, int y) {
		if (y >= Config.fontHeight && y <= Config.fontHeight * 2 + 5) {
			int width = Config.screenWidth / tabNames.length;
			int pos = (x / width) % 3;
			selectedTab = pos;
			HexinMidlet.GetUI().repaint();
			int iKey = Config.pageKey(tabIds[pos]);
			HexinMidlet.GetUI().gotoPage((char) iKey, true);
			return true;
		} else {
			return super.onRelease(x, y);
		}
	}

	public final void onGesture(int gesture) {
		switch (gesture) {
		case 1:
			return;
		case 2:
			return;
		case 4:
			onKey(Config.keyDown);

			return;
		case 8:
			onKey(Config.keyUp);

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
