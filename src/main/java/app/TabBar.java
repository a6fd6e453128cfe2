package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TabBar
{

    public final void drawTabs(int[] position, Graphics g)
    {
        TabBar tabbar = this;
        int[] pos = position;
        Graphics g1 = g;
        int off = 0;
        g1.setFont(AppConfig.getFont());
        Font font = g1.getFont();
        for(int i = 0; i < tabbar.count; i++)
        {
            g1.setColor(tabbar.colors[tabbar.tabIndex][i]);
            if(tabbar.labels[tabbar.tabIndex][i] == null)
                tabbar.labels[tabbar.tabIndex][i] = "";
            g1.drawString(tabbar.labels[tabbar.tabIndex][i], pos[0] + off, pos[1], 20);
            off += font.stringWidth(tabbar.labels[tabbar.tabIndex][i]) + 4;
        }

        g1.setClip(0, 0, AppConfig.screenWidth, HexinMidlet.GetUI().getHeight());
    }

    public final void setData(String[][] labels, int colors[][])
    {
        this.labels = labels;
        this.colors = colors;
    }

    public final void setTabIndex(int iIndex)
    {
        tabIndex = iIndex;
    }

    public final int getTabIndex()
    {
        return tabIndex;
    }

    public final void setCount(int count)
    {
        this.count = count;
    }

    public final int measureWidth()
    {
        TabBar tabbar = this;
        int off = 0;
        Font font = AppConfig.getFont();
        for(int i = 0; i < tabbar.count; i++)
            off += font.stringWidth(tabbar.labels[tabbar.tabIndex][i] == null ? "" : tabbar.labels[tabbar.tabIndex][i]) + 2;

        return off;
    }

    private static int tabIndex = 0;
    
    private int count;

    private String[][] labels = { { "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" } };
    
    private int[][] colors = { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 } };
}
