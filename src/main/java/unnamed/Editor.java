/*
 * Shows the Level-2 order queue as two stacked lists, the sell side above and the buy side below,
 * each drawn by its own TradeEntryView. Rows arrive through setData, and setInput maps field ids
 * to columns; both call rebuild, which splits the rows by the sell flag and makes two new views.
 * Key presses move focus between the two sides through onKey and moveFocusOut. One static timer,
 * shared by every instance, repeats a RefreshTask for whichever editor last received data.
 */
package unnamed;

import app.AppConfig;
import app.ListControl;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * 买卖队列 (Level-2): 卖一、买一的委托队列.
 *
 * 数据为"tb"表, 每行一笔委托: 时间(id 1), 价格(id 10), 总量(手, id 13),
 * 笔数(id 0x8C40), 单笔委托量(id 0x8C41), 标志(id 0x8C42). 标志低两位为1表示已成交,
 * 位0x04表示卖方. 每方第一行给出时间、价格、总量、笔数. 没有这些id时按上列次序取列.
 */
public final class Editor extends ListControl {

	/* 刷新周期 */
	private static final int REFRESH_PERIOD = 5000;

	/* 标志列: 卖方 */
	private static final int FLAG_SELL = 4;

	/* 刷新定时器, 同时只有一个买卖队列 */
	private static Timer refreshTimer;
	/**
	 * The editor whose data started the timer; stopRefreshOf compares against it.
	 */
	private static Editor timerOwner;

	/* 收到的行, 及卖方在前、买方在后的行 */
	private String[][] table;
	/**
	 * Rows from table that hold an order-volume cell, sell rows first, then buy rows; slots for
	 * skipped rows stay null at the end.
	 */
	private String[][] rows;

	/**
	 * Default column order, used when setInput finds no matching id; a column that is never found
	 * keeps its earlier value.
	 */
	private int timeColumn = 0;
	private int priceColumn = 1;
	private int volumeColumn = 2;
	private int orderCountColumn = 3;
	private int orderVolumeColumn = 4;
	private int flagColumn = 5;

	private int headerHeight;
	private int summaryLineHeight;
	private int barHeight;
	private int matchedBarHeight;
	private int barGap;
	private int rowHeight;
	private int highlightHeight;
	private int highlightRowStep;
	private int moreRowStep;
	private int textRowStep;

	/**
	 * Largest total volume on the first row of either side, at least 1.
	 */
	private int maxVolume = 1;

	/* 上: 卖方, 下: 买方 */
	private TradeEntryView[] views;

	/* 焦点所在的一方, -1 为无 */
	private int focus = -1;

	public Editor(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);

		// With a font height of 12, the header is 13, the summary line and each row 14, a bar 8
		// and the bar gap 11.
		int fontHeight = AppConfig.getFont().getHeight();
		this.headerHeight = fontHeight + 1;
		this.summaryLineHeight = fontHeight + 2;
		this.barHeight = fontHeight / 2 + 2;
		this.matchedBarHeight = this.barHeight;
		this.barGap = this.barHeight + 3;
		this.rowHeight = fontHeight + 2;
		this.highlightHeight = this.rowHeight;
		this.highlightRowStep = this.rowHeight;
		this.moreRowStep = this.rowHeight;
		this.textRowStep = this.rowHeight;

		// Builds two empty views, so paint and onKey work before any data arrives.
		rebuild();
	}

	/**
	 * 程序启动时停掉上次的刷新.
	 */
	public static void init() {
		stopRefresh();
	}

	public final void setData(String[][] rows, int[][] colors) {
		this.table = rows;
		rebuild();
		// Only a different editor restarts the timer, so repeated data for the same editor keeps
		// its schedule.
		startRefresh(this);
	}

	/**
	 * 按列的字段id找出各列.
	 *
	 * @param kinds 各列的类型与id
	 */
	public final void setInput(char[] kinds) {
		if (kinds == null)
			return;

		for (int i = 0; i < kinds.length; i++) {
			// The mask drops bits 0x7000 and keeps 0x8000, so 0x1001 counts as time (1) and 0x8C42
			// stays 0x8C42; a later duplicate id overwrites an earlier column.
			switch (kinds[i] & 0x8FFF) {
			case 1:
				this.timeColumn = i;
				break;
			case 10:
				this.priceColumn = i;
				break;
			case 13:
				this.volumeColumn = i;
				break;
			case 0x8C40:
				this.orderCountColumn = i;
				break;
			case 0x8C41:
				this.orderVolumeColumn = i;
				break;
			case 0x8C42:
				this.flagColumn = i;
				break;
			}
		}
		rebuild();
	}

	/* 把行分成卖方在前, 买方在后, 再装入两方 */
	private void rebuild() {
		TradeEntryView[] built = new TradeEntryView[] { new TradeEntryView(this, false),
				new TradeEntryView(this, true) };
		int volume = 1;

		if (this.table != null) {
			String[][] sorted = new String[this.table.length][];
			int sellCount = 0;
			int count = 0;
			// Pass 0 collects rows whose flag has bit 4 set, pass 1 the others. With flags 4, 0,
			// 5, rows 0 and 2 come first (sellCount 2), then row 1 (count 3).
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < this.table.length; i++) {
					String[] row = this.table[i];
					// Rows that are null, too short or missing the order-volume cell are left out
					// of both sides.
					if (row == null || row.length <= this.orderVolumeColumn || row[this.orderVolumeColumn] == null)
						continue;
					boolean sell = (cellValue(row, this.flagColumn) & FLAG_SELL) != 0;
					if (sell == (pass == 0))
						sorted[count++] = row;
				}
				if (pass == 0)
					sellCount = count;
			}
			this.rows = sorted;

			built[0] = load(false, 0, sellCount);
			built[1] = load(true, sellCount, count - sellCount);
			// Each side's first row carries its total, so only those two rows set the largest
			// volume.
			if (sellCount > 0)
				volume = Math.max(volume, cellValue(sorted[0], this.volumeColumn));
			if (count > sellCount)
				volume = Math.max(volume, cellValue(sorted[sellCount], this.volumeColumn));
		}

		this.maxVolume = volume;
		this.views = built;
		// If the focused side no longer accepts focus after the reload, nothing is focused.
		if (this.focus >= 0 && !this.views[this.focus].setFocusing(true))
			this.focus = -1;
	}

	private TradeEntryView load(boolean isBuy, int first, int count) {
		TradeEntryView view = new TradeEntryView(this, isBuy);
		view.load(first, count);
		return view;
	}

	/* 没有的格(如没有标志列的行)按0算 */
	static int cellValue(String[] row, int column) {
		// A cell that is present must parse as an integer; a non-numeric value throws
		// NumberFormatException.
		return column < row.length && row[column] != null ? Integer.parseInt(row[column]) : 0;
	}

	public final void paint(Graphics g) {
		paintList(g, this.left, this.top, this.right, this.bottom, false);
	}

	public final void paintList(Graphics g, int l, int t, int r, int b, boolean grid) {
		g.setFont(AppConfig.getFont());
		g.setColor(0);
		g.fillRect(l, t, r - l, b - t);

		// The top half ends one pixel above the divider line, and the bottom half starts one pixel
		// below it.
		int middle = t + (b - t) / 2;
		this.views[0].draw(g, l, t, r, middle - 1);
		g.setColor(6059972);
		g.drawLine(l, middle, r, middle);
		this.views[1].draw(g, l, middle + 1, r, b);
	}

	public final boolean onKey(int key) {
		// Only up and down are handled; returning false leaves other keys to the caller.
		if (key != AppConfig.keyUp && key != AppConfig.keyDown)
			return false;

		if (this.focus >= 0) {
			this.views[this.focus].onKey(key);
			// While a side is focused it takes every up and down key.
			return true;
		}

		// Without focus, down gives focus to the first side that accepts it; up is not consumed.
		if (key == AppConfig.keyDown) {
			for (int i = 0; i < this.views.length; i++) {
				if (this.views[i].setFocusing(true)) {
					this.focus = i;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 焦点离开一方的队列.
	 *
	 * @param key 上键或下键
	 * @return 原来的一方应放弃焦点时为true
	 */
	final boolean moveFocusOut(int key) {
		if (key == AppConfig.keyDown) {
			// Down moves from the sell side to the buy side only if the buy side accepts; false
			// means the current side keeps focus.
			if (this.focus == 0 && this.views[1].setFocusing(true)) {
				this.focus = 1;
				return true;
			}
			return false;
		}

		if (key == AppConfig.keyUp) {
			// Up from the buy side moves to the sell side if it accepts; otherwise focus leaves
			// the control, and the side always gives focus up.
			if (this.focus == 1 && this.views[0].setFocusing(true))
				this.focus = 0;
			else
				this.focus = -1;
			return true;
		}
		return false;
	}

	private static synchronized void startRefresh(Editor editor) {
		if (timerOwner == editor)
			return;

		stopRefresh();
		timerOwner = editor;
		refreshTimer = new Timer();
		// The first run comes after 5000 ms and then repeats every 5000 ms.
		refreshTimer.schedule(new RefreshTask(editor), REFRESH_PERIOD, REFRESH_PERIOD);
	}

	private static synchronized void stopRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		timerOwner = null;
	}

	/* RefreshTask: 已离开买卖队列页, 停止刷新 */
	static synchronized void stopRefreshOf(Editor editor) {
		// An older editor cannot cancel a timer that a newer editor now owns.
		if (timerOwner == editor)
			stopRefresh();
	}

	/**
	 * Static accessors let classes in this package read the rows, the column indexes and the
	 * layout sizes.
	 */
	static String[][] getRows(Editor editor) {
		return editor.rows;
	}

	static int getTimeColumn(Editor editor) {
		return editor.timeColumn;
	}

	static int getPriceColumn(Editor editor) {
		return editor.priceColumn;
	}

	static int getVolumeColumn(Editor editor) {
		return editor.volumeColumn;
	}

	static int getOrderCountColumn(Editor editor) {
		return editor.orderCountColumn;
	}

	static int getOrderVolumeColumn(Editor editor) {
		return editor.orderVolumeColumn;
	}

	static int getFlagColumn(Editor editor) {
		return editor.flagColumn;
	}

	static int getHeaderHeight(Editor editor) {
		return editor.headerHeight;
	}

	static int getSummaryLineHeight(Editor editor) {
		return editor.summaryLineHeight;
	}

	static int getBarHeight(Editor editor) {
		return editor.barHeight;
	}

	static int getMatchedBarHeight(Editor editor) {
		return editor.matchedBarHeight;
	}

	static int getBarGap(Editor editor) {
		return editor.barGap;
	}

	static int getRowHeight(Editor editor) {
		return editor.rowHeight;
	}

	static int getHighlightHeight(Editor editor) {
		return editor.highlightHeight;
	}

	static int getHighlightRowStep(Editor editor) {
		return editor.highlightRowStep;
	}

	static int getMoreRowStep(Editor editor) {
		return editor.moreRowStep;
	}

	static int getTextRowStep(Editor editor) {
		return editor.textRowStep;
	}

	static int getMaxVolume(Editor editor) {
		return editor.maxVolume;
	}
}
