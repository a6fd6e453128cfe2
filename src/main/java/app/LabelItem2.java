/*
 * Draws one line of text anchored at its top-left corner, in its own colour when selected and in
 * the caller's default colour otherwise.
 */
package app;

import javax.microedition.lcdui.Graphics;

final class LabelItem2 extends Widget {
    private String text = "";

    public final void paint(Graphics g, int xPos, int yPos, int defaultColor) {
        if (this.selected) {
            g.setColor(this.color);
        } else {
            g.setColor(defaultColor);
        }

        g.drawString(text, xPos, yPos, Graphics.TOP | Graphics.LEFT);
    }

    public final void setText(String text) {
        this.text = text;
    }
}
