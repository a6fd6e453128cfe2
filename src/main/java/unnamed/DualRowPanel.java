/*
 * Shows one table as two side-by-side lists: setData deals even rows to the left list and odd rows
 * to the right, and paintList draws each list in half the area, then overlays red cell edges taken
 * from the listener's typeCodes. Keys and page gestures go to both lists so they page together.
 */
package unnamed;

import app.MainCanvas;
import app.ListControl;

import javax.microedition.lcdui.Graphics;

/**
 * 双栏显示面板。
 * <p>
 * 继承自ListControl，将数据的偶数行和奇数行分别交给左右两个列表显示。
 */
public final class DualRowPanel extends ListControl
{
    /** 显示偶数行数据的列表控件 */
    private app.ListControl leftList;

    /** 显示奇数行数据的列表控件 */
    private app.ListControl rightList;

    /**
     * 构造函数，初始化双栏显示面板。
     * @param top 未使用
     * @param left 未使用
     * @param bottom 下
     * @param right 右
     */
    public DualRowPanel(int top, int left, int bottom, int right)
    {
        super(0, 0, bottom, right);
        // Two equal columns with a 2-pixel gap: for right 240, columnWidth is 119, giving a left
        // list on 0..119 and a right list on 121..240.
        int columnWidth = (right - 2) / 2;
        this.leftList = new app.ListControl(0, 0, bottom, 0 + columnWidth);
        this.rightList = new app.ListControl(0, right - columnWidth, bottom, right);
        this.leftList.setPageMode(true);
        this.rightList.setPageMode(true);
        this.leftList.disableWrap(false);
        this.rightList.disableWrap(false);
    }

    /**
     * 设置数据。
     * @param data 数据字符串数组，偶数行与奇数行分别分到两个列表
     * @param state 颜色数组，为null时全部使用白色
     */
    public final void setData(String[][] data, int[][] state)
    {
        // Null data changes nothing; both lists keep their previous rows.
        if (data != null)
        {
            int totalRow;
            int totalCol;
            int[][] leftColors;
            int[][] rightColors;
            String[][] leftData;
            String[][] rightData;
            totalRow = data.length;
            // The column count comes from the first row; every row of data and state must hold at
            // least that many entries or arraycopy throws.
            totalCol = totalRow > 0 ? data[0].length : 0;
            // With no colours given, every cell defaults to white 0xFFFFFF.
            if ((state) == null) {
                int[][] s = null;
                if (totalRow > 0 && totalCol > 0) {
                    s = new int[totalRow][totalCol];
                    for (int i = 0; i < totalRow; i++)
                        for (int j = 0; j < totalCol; j++)
                            s[i][j] = 0xFFFFFF;
                }
                state = s;
            }
            // Each half gets ceil(totalRow/2) rows: for 5 rows both get 3, and the right half's
            // last row stays null text with colour 0 because only rows 1 and 3 fill it.
            leftData = new String[(totalRow + 1) / 2][totalCol];
            rightData = new String[(totalRow + 1) / 2][totalCol];
            leftColors = new int[(totalRow + 1) / 2][totalCol];
            rightColors = new int[(totalRow + 1) / 2][totalCol];
            // Row i goes to slot i/2 of the left half when even and of the right half when odd, so
            // rows 0,2,4 land in left slots 0,1,2 and rows 1,3 in right slots 0,1.
            for (int i = 0; i < totalRow; i++) {
                if (i % 2 == 0) {
                    System.arraycopy(data[i], 0, leftData[i / 2], 0, totalCol);
                    System.arraycopy((state)[i], 0, leftColors[i / 2], 0, totalCol);
                } else {
                    System.arraycopy(data[i], 0, rightData[i / 2], 0, totalCol);
                    System.arraycopy((state)[i], 0, rightColors[i / 2], 0, totalCol);
                }
            }
            this.leftList.setData(leftData, leftColors);
            this.rightList.setData(rightData, rightColors);
        }
    }

    /**
     * 绘制面板。
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        // Content starts below the title bar, and false is passed as the list paint flag.
        this.paintList(g, this.left, this.top + app.AppConfig.getTitleHeight(), this.right, this.bottom, false);
    }

    /**
     * 在指定区域内绘制面板内容。
     * @param g 图形上下文
     * @param l 左
     * @param t 上
     * @param r 右
     * @param b 下
     * @param flag 传给两个列表的绘制标志
     */
    public final void paintList(Graphics g, int l, int t, int r, int b, boolean flag)
    {
        // Each list gets half the width less a 2-pixel gap, matching the constructor's split.
        int colWidth = (r - l - 2) / 2;
        g.setColor(0);
        // The whole area is cleared to black first so the gap and any unused space show no stale
        // pixels.
        g.fillRect(l, t, r - l, b - t);
        if (this.leftList != null) {
            this.leftList.scrollBarVisible = false;
            this.leftList.paintList(g, l, t, l + colWidth, b, flag);
        }
        if (this.rightList != null) {
            this.rightList.scrollBarVisible = false;
            this.rightList.paintList(g, r - colWidth, t, r, b, flag);
        }
        MainCanvas.paintStatusBar(g, this.placeholder);
        // The red edge overlay needs a listener; without one only the two lists and the status bar
        // are drawn.
        FinanceRecord layout = this.getListener();
        if (layout != null) {
            int[] edges = layout.typeCodes;
            // Overlay cells use half the full width, which for a width of 240 is 120, one pixel
            // wider than colWidth.
            int w = (r - l) / 2;
            int y = t;
            // 每个值高16位为行号加1，低16位为要绘制的红色边线
            for (int i = 0; i < edges.length; i++) {
                int edgeCode = edges[i];
                // Decoding example: 0x00030100 gives row 2 and edge 256, so a bottom line is drawn
                // in the left column on displayed row 1 minus the left list's top row.
                int row = (edgeCode >> 16) - 1;
                int edge = edgeCode & 0xFFFF;
                boolean even = row % 2 == 0;
                int shownRow = row / 2 - this.leftList.getTopRow();
                // Rows above the left list's top row are skipped; both columns are positioned
                // using that one top row.
                if (shownRow < 0) continue;
                int x = even ? l : r - w;
                // Each displayed row is lineSpacing+1 pixels tall.
                int rowY = y + shownRow * (this.lineSpacing + 1);
                g.setColor(0xFF0000);
                // Code 1 draws the cell's right edge, 16 its left edge, 256 its bottom edge and
                // 4096 its top edge; any other code draws nothing.
                switch (edge) {
                    case 1:
                        g.drawLine(x + w - 1, rowY, x + w - 1, rowY + this.lineSpacing);
                        break;
                    case 16:
                        g.drawLine(x, rowY, x, rowY + this.lineSpacing);
                        break;
                    case 256:
                        g.drawLine(x, rowY + this.lineSpacing, x + w - 1, rowY + this.lineSpacing);
                        break;
                    case 4096:
                        g.drawLine(x, rowY, x + w, rowY);
                        break;
                }
            }
        }
    }

    /**
     * 按键处理，同时交给两个列表处理。
     * @param key 按键码
     * @return 是否已处理
     */
    public final boolean onKey(int key)
    {
        // Both lists always receive the key, with no short-circuit, so they scroll together; the
        // result is true if either used it.
        boolean handled1 = false;
        boolean handled2 = false;
        if (this.leftList != null) {
            handled1 = this.leftList.onKey(key);
        }
        if (this.rightList != null) {
            handled2 = this.rightList.onKey(key);
        }
        if (handled1 || handled2) {
            return true;
        }
        return false;
    }

    /**
     * 手势处理，4和8分别转为两个列表的上一页和下一页按键。
     * @param gesture 手势码
     */
    public final void onGesture(int gesture)
    {
        // Gesture 4 pages both lists up and 8 pages both down; 1, 2 and any other code are
        // ignored.
        switch (gesture) {
            case 4:
                this.leftList.onKey(app.AppConfig.keyPageUp);
                this.rightList.onKey(app.AppConfig.keyPageUp);
                break;
            case 8:
                this.leftList.onKey(app.AppConfig.keyPageDown);
                this.rightList.onKey(app.AppConfig.keyPageDown);
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }
}
