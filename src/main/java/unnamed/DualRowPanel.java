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
    private app.ListControl topRow2;

    /** 显示奇数行数据的列表控件 */
    private app.ListControl bottomRow;

    /**
     * 构造函数，初始化双栏显示面板。
     * @param x 未使用
     * @param y 未使用
     * @param w 宽度
     * @param h 高度
     */
    public DualRowPanel(int x, int y, int w, int h)
    {
        super(0, 0, w, h);
        int rowH = (h - 2) / 2;
        this.topRow2 = new app.ListControl(0, 0, w, 0 + rowH);
        this.bottomRow = new app.ListControl(0, h - rowH, w, h);
        this.topRow2.setPageMode(true);
        this.bottomRow.setPageMode(true);
        this.topRow2.disableWrap(false);
        this.bottomRow.disableWrap(false);
    }

    /**
     * 设置数据。
     * @param data 数据字符串数组，偶数行与奇数行分别分到两个列表
     * @param state 颜色数组，为null时全部使用白色
     */
    public final void setData(String[][] data, int[][] state)
    {
        if (data != null)
        {
            int totalRow;
            int totalCol;
            int[][] topState;
            int[][] bottomData;
            String[][] topData;
            String[][] bottomData2;
            totalRow = data.length;
            totalCol = totalRow > 0 ? data[0].length : 0;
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
            topData = new String[(totalRow + 1) / 2][totalCol];
            bottomData2 = new String[(totalRow + 1) / 2][totalCol];
            topState = new int[(totalRow + 1) / 2][totalCol];
            bottomData = new int[(totalRow + 1) / 2][totalCol];
            for (int i1 = 0; i1 < totalRow; i1++) {
                if (i1 % 2 == 0) {
                    System.arraycopy(data[i1], 0, topData[i1 / 2], 0, totalCol);
                    System.arraycopy((state)[i1], 0, topState[i1 / 2], 0, totalCol);
                } else {
                    System.arraycopy(data[i1], 0, bottomData2[i1 / 2], 0, totalCol);
                    System.arraycopy((state)[i1], 0, bottomData[i1 / 2], 0, totalCol);
                }
            }
            this.topRow2.setData(topData, topState);
            this.bottomRow.setData(bottomData2, bottomData);
        }
    }

    /**
     * 绘制面板。
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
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
        int colWidth = (r - l - 2) / 2;
        g.setColor(0);
        g.fillRect(l, t, r - l, b - t);
        if (this.topRow2 != null) {
            this.topRow2.scrollBarVisible = false;
            this.topRow2.paintList(g, l, t, l + colWidth, b, flag);
        }
        if (this.bottomRow != null) {
            this.bottomRow.scrollBarVisible = false;
            this.bottomRow.paintList(g, r - colWidth, t, r, b, flag);
        }
        MainCanvas.paintStatusBar(g, this.placeholder);
        int dualPageWidth = r;
        int dualPageHeight = t;
        int dualPageLeft = l;
        Graphics dualPageGraphics = g;
        DualRowPanel dualPageSelf = this;
        FinanceRecord r0 = this.getListener();
        if (r0 != null) {
            int[] seq = r0.typeCodes;
            int w = (dualPageWidth - dualPageLeft) / 2;
            int y = dualPageHeight;
            // 每个值高16位为行号加1，低16位为要绘制的红色边线
            for (int i4 = 0; i4 < seq.length; i4++) {
                int v = seq[i4];
                int idx = (v >> 16) - 1;
                int edge = v & 0xFFFF;
                boolean top = idx % 2 == 0;
                int idx2 = idx / 2 - dualPageSelf.topRow2.getTopRow();
                if (idx2 < 0) continue;
                int x = top ? dualPageLeft : dualPageWidth - w;
                int rowY = y + idx2 * (dualPageSelf.lineSpacing + 1);
                dualPageGraphics.setColor(0xFF0000);
                switch (edge) {
                    case 1:
                        dualPageGraphics.drawLine(x + w - 1, rowY, x + w - 1, rowY + dualPageSelf.lineSpacing);
                        break;
                    case 16:
                        dualPageGraphics.drawLine(x, rowY, x, rowY + dualPageSelf.lineSpacing);
                        break;
                    case 256:
                        dualPageGraphics.drawLine(x, rowY + dualPageSelf.lineSpacing, x + w - 1, rowY + dualPageSelf.lineSpacing);
                        break;
                    case 4096:
                        dualPageGraphics.drawLine(x, rowY, x + w, rowY);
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
        boolean handled1 = false;
        boolean handled2 = false;
        if (this.topRow2 != null) {
            handled1 = this.topRow2.onKey(key);
        }
        if (this.bottomRow != null) {
            handled2 = this.bottomRow.onKey(key);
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
        switch (gesture) {
            case 4:
                this.topRow2.onKey(app.AppConfig.keyPageUp);
                this.bottomRow.onKey(app.AppConfig.keyPageUp);
                break;
            case 8:
                this.topRow2.onKey(app.AppConfig.keyPageDown);
                this.bottomRow.onKey(app.AppConfig.keyPageDown);
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }
}
