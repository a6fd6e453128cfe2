/*
 * Base item with a selected flag, initially false, and a color starting at 0xFFFFFF; paint and
 * setText do nothing.
 */
package app;

import javax.microedition.lcdui.Graphics;

class Widget
{

    Widget()
    {
        selected = false;
        color = 16777215;
    }

    void paint(Graphics graphics, int x, int y, int defaultColor)
    {
    }

    void setText(String text)
    {
    }

    boolean selected;
    int color;
}
