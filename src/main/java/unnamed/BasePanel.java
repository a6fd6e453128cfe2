/*
 * Abstract panel that keeps a canvas and a bounds array; paint is final and only forwards to the
 * subclass's drawContent, which does all the drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BasePanel
{
    protected Canvas canvas;
    protected int[] bounds;
    private int spacing;

    protected BasePanel(Canvas canvas, int[] bounds)
    {
        spacing = 4;
        this.canvas = canvas;
        this.bounds = bounds;
    }

    public final void paint(Graphics g)
    {
        drawContent(g);
    }

    protected abstract void drawContent(Graphics g);
}
