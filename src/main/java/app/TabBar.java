/*
 * Draws a row of colored labels from one of several label and color sets, chosen by tabIndex,
 * which is static and so shared by every TabBar.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TabBar
{

    public final void drawTabs(int[] position, Graphics g)
    {
        int off = 0;
        g.setFont(AppConfig.getFont());
        Font font = g.getFont();
        // count must not exceed the chosen label and color rows, eight long in the defaults.
        for(int i = 0; i < count; i++)
        {
            g.setColor(colors[tabIndex][i]);
            // Null labels become empty strings in the array itself; each label is followed by its
            // width plus 4 pixels.
            if(labels[tabIndex][i] == null)
                labels[tabIndex][i] = "";
            g.drawString(labels[tabIndex][i], position[0] + off, position[1], Graphics.TOP | Graphics.LEFT);
            off += font.stringWidth(labels[tabIndex][i]) + 4;
        }

        // Resets the clip to the full screen width and UI height after drawing.
        g.setClip(0, 0, AppConfig.screenWidth, HexinMidlet.GetUI().getHeight());
    }

    public final void setData(String[][] labels, int colors[][])
    {
        this.labels = labels;
        this.colors = colors;
    }

    public final void setTabIndex(int index)
    {
        tabIndex = index;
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
        int off = 0;
        Font font = AppConfig.getFont();
        // Sums label widths plus 2 pixels per label.
        for(int i = 0; i < count; i++)
            off += font.stringWidth(labels[tabIndex][i] == null ? "" : labels[tabIndex][i]) + 2;

        return off;
    }

    private static int tabIndex = 0;
    
    private int count;

    private String[][] labels = { { "", "", "", "", "", "", "", "" }, { "", "", "", "", "", "", "", "" } };
    
    private int[][] colors = { { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 } };
}
