package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BasePanel
{
    protected Canvas canvas;
    protected int[] values;
    private int spacing;

    protected BasePanel(Canvas cvs, int[] ints)
    {
        spacing = 4;
        canvas = cvs;
        values = ints;
    }

    public final void paint(Graphics g)
    {
        drawContent(g);
    }

    protected abstract void drawContent(Graphics g);
}
