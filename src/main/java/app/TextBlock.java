/*
 * Wraps a string into lines that fit a pixel width, caches them for that width, and draws or
 * measures them with the app font. setText clears the cache, and paint and measure rebuild it
 * whenever the width differs from the last one used. A null entry in the line array marks a
 * newline and takes half a line of height when drawn or measured.
 */
package app;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock {
    private String text;
    /**
     * Cached wrap result for wrapWidth; null means it must be rebuilt.
     */
    private String[] lines;
    private int wrapWidth;
    /**
     * y just below the last painted line, or the height computed by measure.
     */
    private int bottomY;
    /**
     * A negative value means white is used.
     */
    private int color;
    private int alignment;
    private boolean highlighted;

    public TextBlock() {
        this.color = -1;
        this.alignment = Graphics.LEFT;
        this.highlighted = false;
    }

    public TextBlock(String text) {
        this();
        this.setText(text);
    }

    public final synchronized void setText(String text) {
        this.text = text;
        this.lines = null;
    }

    public final synchronized void paint(Graphics g, SkinColors skinColors, int x, int y, int viewportWidth, boolean highlightSelected) {
        if (this.text == null) {
            return;
        }
        Font font = AppConfig.getFont();
        g.setFont(font);
        // Red only when selection highlighting is requested and this block is highlighted;
        // otherwise the block's own colour, or white when that is negative.
        int color = highlightSelected ? (highlighted ?
                0xFF0000 :
                (this.color >= 0 ? this.color : 0xFFFFFF)) :
                (this.color >= 0 ? this.color : 0xFFFFFF);
        g.setColor(color);
        int lineHeight;
        int lineSpacing = (lineHeight = font.getHeight()) / 2;
        // Alignment is combined with TOP, so drawX is the viewport's left edge, centre or right
        // edge to match.
        int anchor = alignment | Graphics.TOP;
        int drawX;
        if (this.alignment == Graphics.LEFT) {
            drawX = x;
        } else if (this.alignment == Graphics.HCENTER) {
            drawX = x + viewportWidth / 2;
        } else {
            drawX = x + viewportWidth;
        }
        if (lines == null || this.wrapWidth != viewportWidth) {
            lines = wrapLines(font, text, viewportWidth);
            this.wrapWidth = viewportWidth;
        }
        int clipTop = g.getClipY();
        int clipBottom = clipTop + g.getClipHeight();
        for (int i = 0; i < this.lines.length; ++i) {
            if (this.lines[i] == null) {
                y += lineSpacing;
                continue;
            }
            // Lines outside the clip are skipped but still advance y, so bottomY does not depend
            // on the clip.
            if (y + lineHeight >= clipTop && y <= clipBottom) {
                g.drawString(this.lines[i], drawX, y, anchor);
            }
            y += lineHeight;
        }
        this.bottomY = y;
    }

    public final int[] measure(SkinColors skinColors, int viewportWidth) {
        int maxWidth = 0;
        // Height starts at one line; a single-line text adds nothing more, while each line of a
        // longer text adds a line, so two lines give three line heights.
        this.bottomY = AppConfig.getFont().getHeight();
        if (text != null) {
            int lineHeight;
            Font font = AppConfig.getFont();
            if (lines == null || this.wrapWidth != viewportWidth) {
                lines = wrapLines(font, this.text, viewportWidth);
                this.wrapWidth = viewportWidth;
            }
            int lineSpacing = (lineHeight = font.getHeight()) / 2;
            for (int i = 0; i < this.lines.length; ++i) {
                if (this.lines[i] == null) {
                    this.bottomY += lineSpacing;
                } else {
                    int lineWidth = font.stringWidth(this.lines[i]);
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                    if (this.lines.length == 1) continue;
                    this.bottomY += lineHeight;
                }
            }
        }
        return new int[]{maxWidth, this.bottomY};
    }

    /**
     * Measures the run from lineStart up to, but not including, the current character. When that
     * run is wider than maxWidth it cuts at the last break point past lineStart, else just before
     * the last measured character. At 6 px per char and width 20, "ab cd" measures 24 px at 'd';
     * the space set breakPos to 2, so "ab" is emitted and the rest trims to "cd".
     */
    private static String[] wrapLines(Font font, String text, int maxWidth) {
        if (text == null) {
            return null;
        }
        Vector<String> resultLines = new Vector<String>();
        int lineStart = 0;
        int breakPos = 0;
        int spacePos = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            boolean isBreakChar = (chars[i] == '-' || chars[i] == '/');
            boolean isSpace = (chars[i] == ' ');
            boolean isNewline = (chars[i] == '\n');
            boolean isCarriageReturn = (chars[i] == '\r') && (i + 1 == chars.length || chars[i + 1] != '\n');	// CRLF 只在 LF 处断行
            boolean isLineBreak = (isNewline || isCarriageReturn);
            int currentWidth = font.charsWidth(chars, lineStart, i - lineStart);
            if (isLineBreak || currentWidth > maxWidth) {
                int wrapPos = breakPos > lineStart ? breakPos : i - 1;
                if (isLineBreak) {
                    wrapPos = i;
                }
                // trim() also drops the CR of a CRLF pair and spaces at the cut.
                String line = text.substring(lineStart, wrapPos).trim();
                resultLines.addElement(line);
                if (isLineBreak) {
                    lineStart = wrapPos + 1;
                    // Only LF adds the null spacer; a lone CR just ends the line.
                    if (isNewline) {
                        resultLines.addElement(null);
                    }
                } else {
                    lineStart = wrapPos;
                }
            }
            if (isBreakChar) {
                breakPos = i + 1;
            }
            if (isSpace) {
                // spacePos is the last non-space index, so after a run of spaces the break falls
                // just after the preceding word.
                breakPos = spacePos + 1;
            } else {
                spacePos = i;
            }
        }
        resultLines.addElement(text.substring(lineStart).trim());
        String[] result = new String[resultLines.size()];
        int index = 0;
        Enumeration elements = resultLines.elements();
        while (elements.hasMoreElements()) {
            result[index++] = (String)elements.nextElement();
        }
        return result;
    }
}
