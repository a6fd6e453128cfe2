/*
 * Splits table rows into pages of rowsPerPage rows, each held by its own list placed left to right
 * across the panel, with the page count taken from the listener's pageCount, or 1 without a
 * listener. paintList clears the area and draws every page list; keys go only to the panel's
 * inherited handling, not to the page lists.
 */
package unnamed;

import app.MainCanvas;
import app.ListControl;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * PagedTablePanel
 * <p>
 * 分页表格控件，将数据按每页固定行数拆分成多个列表，并从左到右依次排布显示。
 */
public final class PagedTablePanel extends ListControl
{
    /**
     * 每页显示的ListControl集合。
     */
    private Vector pageLists;

    /**
     * 构造方法，初始化分页表格面板。
     *
     * @param top 未使用
     * @param left 未使用
     * @param bottom 下
     * @param right 右
     */
    public PagedTablePanel(int top, int left, int bottom, int right)
    {
        super(0, 0, bottom, right);
        this.pageLists = new Vector();
    }

    /**
     * 设置表格数据，自动分页。
     *
     * @param data  数据字符串二维数组
     * @param state 颜色二维数组，为null时全部使用白色
     */
    public final void setData(String[][] data, int[][] state)
    {
        if (data != null)
        {
            // Old pages are discarded only when new data arrives; null data keeps the current
            // pages.
            this.pageLists.removeAllElements();

            int totalRow;
            int totalCol;
            totalRow = data.length;
            totalCol = totalRow > 0 ? data[0].length : 0;
            // Missing colours default to white for every cell.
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
            int pages = 1;
            FinanceRecord layout = this.getListener();
            if (layout != null)
            {
                pages = layout.pageCount;
            }
            // Each page is just under half the width with 1-pixel gaps: for left 0 and right 240,
            // pageWidth is 119, so page 0 spans 0..119, page 1 spans 120..239, and a third page
            // would start at 240, past the right edge.
            int pageWidth = (this.right - this.left - 1) / 2;
            int x = this.left;
            for (int page = 0; page < pages; page++)
            {
                app.ListControl list = new app.ListControl(this.top, x, this.bottom, x + pageWidth);
                String[][] pageData = new String[this.rowsPerPage][totalCol];
                int[][] pageState = new int[this.rowsPerPage][totalCol];
                // Page p copies rows from p*rowsPerPage onward; slots past the end of the data
                // keep null text and colour 0.
                for (int i = 0, j = page * this.rowsPerPage; i < this.rowsPerPage && j < totalRow; i++, j++)
                {
                    System.arraycopy(data[j], 0, pageData[i], 0, totalCol);
                    System.arraycopy((state)[j], 0, pageState[i], 0, totalCol);
                }
                list.setData(pageData, pageState);
                list.setPageMode(true);
                list.disableWrap(false);
                this.pageLists.addElement(list);
                x += (pageWidth + 1);
            }
        }
    }

    /**
     * 绘制分页表格面板。
     *
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        this.paintList(g, this.left, this.top, this.right, this.bottom, true);	// 各页留出标题行，与rowsPerPage一致
    }

    public final void paintList(Graphics g, int l, int t, int r, int b, boolean flag)
    {
        // The panel adopts the given bounds, but each page list keeps the left and right it got in
        // setData; only its top is moved.
        this.top = t;
        this.left = l;
        this.right = r;
        this.bottom = b;
        g.setColor(0);
        g.fillRect(this.left, this.top,
            this.getWidth(), this.getHeight());
        for (int i = 0; i < this.pageLists.size(); ++i)
        {
            app.ListControl list = (app.ListControl)this.pageLists.elementAt(i);
            list.top = this.top;
            list.paintList(g, list.left, list.top, list.right, list.bottom, flag);
        }
        MainCanvas.paintStatusBar(g, this.placeholder);
    }

    /**
     * Keys are not passed to the page lists, so they do not scroll from key presses here.
     */
    public final boolean onKey(int key)
    {
        return super.onKey(key);
    }
}
