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

	public final void selectTabByCode(Element tabCode) {
		if (tabCode == null)
			return;

		for (int i = 0; i < tabIds.length; i++) {
			if (tabCode.order == tabIds[i]) {
				this.selectedTab = i;
			}
		}
	}

	public final void setData(String[][] row, int[][] cols) {
		if (content instanceof ListControl) {
			ListControl scrollList = (ListControl) this.content;

			scrollList.setData(row, cols);
		}
	}

	public final void setTitles(String[] paramArrayOfString) {
		if (this.content instanceof ListControl) {
			ListControl scrollList = (ListControl) this.content;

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
		if (AppConfig.screenWidth / AppConfig.charWidth >= 13) {
			int top = 0;

			if (this.content != null) {
				graphics.setColor(0);

				graphics.fillRect(0, AppConfig.fontHeight + 1, this.getWidth(), this.bottom - AppConfig.fontHeight - 1);

				if (this.tabNames != null) {
					top = AppConfig.fontHeight + 1;
					top += 2;

					int width, selectedColor, string_len, string_left, string_color, unselectedLen;
					width = selectedColor = string_len = string_left = string_color = unselectedLen = 0;

					String string = null;
					width = graphics.getClipWidth() / this.tabNames.length;
					string_left = AppConfig.charWidth / 2;

					for (int i = 0; i < this.tabNames.length; i++) {
						if (i == this.selectedTab) {
							unselectedLen = AppConfig.charWidth;

							// 已选中
							string = this.tabNames[i];
						} else {
							// 未选中
							string = this.tabNames[i].substring(0, 2) + "..";

							unselectedLen = -AppConfig.charWidth;
						}

						graphics.setColor(i == this.selectedTab ? 6059972 : 10477311);
						graphics.fillRoundRect(string_left + 2, top, width - 4 + unselectedLen, AppConfig.fontHeight + 2, 8, 8);

						graphics.setColor(i == this.selectedTab ? 0xffffff : 0);
						graphics.drawString(string, string_left + (width + unselectedLen) / 2, top, Graphics.HCENTER | Graphics.TOP);

						string_left += width + unselectedLen;
					}

					graphics.setColor(6059972);
					graphics.fillRect(0, top + AppConfig.fontHeight, graphics.getClipWidth(), 2);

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

		if (this.switchTimer != null) {
			this.switchTimer.cancel();

			this.switchTimer = null;
		}

		if (keyCode == AppConfig.keyLeft || keyCode == AppConfig.keyRight) {
			// 切换选项卡
			int direction = keyCode == AppConfig.keyLeft ? -1 : 1;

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
		} else if (keyCode == AppConfig.keyBack) {// 返回
			handled = true;
		} else {
			if (this.content != null) {
				handled = this.content.onKey(keyCode);
			}
		}

		if (handled) {
			repaintCanvas();
		} else {
			handled = super.onKey(keyCode);
		}

		return handled;
	}

	public final boolean onRelease(int x, int y) {
		if (y >= AppConfig.fontHeight && y <= AppConfig.fontHeight * 2 + 5) {
			int width = AppConfig.screenWidth / tabNames.length;
			int pos = (x / width) % 3;
			selectedTab = pos;
			HexinMidlet.GetUI().repaint();
			int iKey = AppConfig.pageForOrder(tabIds[pos]);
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
