/*
 * Full-screen confirm canvas: a scrolling panel shows the title and message, and two soft-key
 * buttons fill a strip along the bottom edge. Key and pointer events on the soft keys or buttons
 * go to the buttons, and other input goes to the panel. A press and release on a button calls
 * onLeftButton or onRightButton, which subclasses override to act on the choice. The buttons are
 * created lazily, but the constructor touches both, so they exist before any event arrives.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Button;
import unnamed.Rect;

public abstract class DialogCanvas extends Canvas {
    private PagedListPanel panel;
    /**
     * Index 0 labels the left button and index 1 the right one, and the painted soft-key bar shows
     * the same pair.
     */
    private String[] buttonLabels = new String[]{"\u786e\u5b9a", "\u53d6\u6d88"};
    private Button leftButton;
    private Button rightButton;
    /**
     * Last key pressed, so that keyReleased fires an action only for the release that matches it.
     */
    private int pressedKey;

    public DialogCanvas(String title, String text) {
        this.setFullScreenMode(true);
        this.panel = new PagedListPanel(0, 0, this.getHeight(), this.getWidth());
        this.panel.setTitle(title);
        this.panel.append(text);
        this.panel.setCanvas(this);
        this.getLeftButton().setLabel(this.buttonLabels[0]);
        this.getRightButton().setLabel(this.buttonLabels[1]);
    }



    /**
     * Right half of the bottom strip. On a screen 240 pixels wide, fullWidth is 238 and halfWidth
     * is 119, so this button starts at x 120 and the left one at x 1, each 119 wide.
     */
    private Button getRightButton() {
        if (this.rightButton == null) {
            // The strip is buttonHeight+1 pixels tall and sits flush with the bottom edge.
            int buttonTop = this.getHeight() - (AppConfig.buttonHeight + 1);
            int fullWidth = this.getWidth() - 2;
            int buttonHeight = AppConfig.buttonHeight + 1;
            int halfWidth = fullWidth / 2;
            Rect buttonRect = new Rect(halfWidth + 1, buttonTop, halfWidth, buttonHeight);
            this.rightButton = new Execution(this, buttonRect, 0);
        }

        return this.rightButton;
    }

    private Button getLeftButton() {
        if (this.leftButton == null) {
            int buttonTop = this.getHeight() - (AppConfig.buttonHeight + 1);
            int fullWidth = this.getWidth() - 2;
            int buttonHeight = AppConfig.buttonHeight + 1;
            int halfWidth = fullWidth / 2;
            Rect buttonRect = new Rect(1, buttonTop, halfWidth, buttonHeight);
            this.leftButton = new Execution(this, buttonRect, 0);
        }

        return this.leftButton;
    }

    public void paint(Graphics g) {
        if (this.panel != null) {
            this.panel.paint(g);
        }

        HexinMidlet.GetUI();
        MainCanvas.paintSoftKeyBar(g, this.buttonLabels[0], this.buttonLabels[1]);
    }

    /**
     * Soft keys only notify their button here; the action itself waits for the matching
     * keyReleased.
     */
    public void keyPressed(int keyCode) {
        this.pressedKey = keyCode;
        if (keyCode == AppConfig.keyLeftSoft || keyCode == AppConfig.keyLeftSoftAlt) {
            this.getLeftButton().onKey(keyCode);
        } else if (keyCode == AppConfig.keyRightSoft || keyCode == AppConfig.keyRightSoftAlt) {
            this.getRightButton().onKey(keyCode);
        } else {
            this.panel.onKey(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (keyCode != this.pressedKey) {
            return;
        }
        if (keyCode == AppConfig.keyLeftSoft || keyCode == AppConfig.keyLeftSoftAlt) {
            this.onLeftButton();
        } else if (keyCode == AppConfig.keyRightSoft || keyCode == AppConfig.keyRightSoftAlt) {
            this.onRightButton();
        }
    }

    /**
     * A press on either button is taken without effect, because only the release triggers the
     * action.
     */
    public void pointerPressed(int x, int y) {
        if (!this.getLeftButton().contains(x, y)) {
            if (!this.getRightButton().contains(x, y)) {
                if (this.panel.contains(x, y)) {
                    this.panel.onPress(x, y);
                }
            }
        }
    }

    /**
     * No press position is stored, so a release over a button fires it even if the press began
     * elsewhere.
     */
    public void pointerReleased(int x, int y) {
        if (this.getLeftButton().contains(x, y)) {
            this.onLeftButton();
        } else if (this.getRightButton().contains(x, y)) {
            this.onRightButton();
        } else if (this.panel.contains(x, y)) {
            this.panel.onRelease(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        if (this.panel.contains(x, y)) {
            this.panel.onDrag(x, y);
        }
    }

    /**
     * Empty hooks that subclasses override to handle the two choices.
     */
    public void onLeftButton() {
    }

    public void onRightButton() {
    }
}
