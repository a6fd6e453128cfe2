/*
 * Turns touch input on a paged text view into scrolling. onDrag records whether the pointer is on
 * the scroll bar, and onGesture reads that flag, so a drag must come before a gesture for the flag
 * to be current. Presses on the scroll bar's hit regions are replayed as up or down key presses.
 */
package app;

public final class PagedListPanel extends PagedTextView {
    /**
     * Set on every drag; while true, gestures 4 and 8 scroll the opposite way.
     */
    private boolean scrollHeld = false;

    public PagedListPanel(int top, int left, int bottomEdge, int right) {
        super(top, left, bottomEdge, right);
    }

    @Override
    public final boolean onDrag(int x, int y) {
        if (scrollBar != null && paged && scrollBar.contains(x, y)) {
            this.scrollHeld = true;
        } else {
            this.scrollHeld = false;
        }
        return super.onDrag(x, y);
    }

    @Override
    public final boolean onPress(int x, int y) {
        // The base press handling runs first and its result is ignored, so this method always
        // returns true.
        super.onPress(x, y);
        if (scrollBar != null && paged && scrollBar.contains(x, y)) {
            // A hit code of 2 maps to the down key and 1 to the up key; any other code does
            // nothing.
            if (scrollBar.hitTest(x, y) == 2) {
                onKey(AppConfig.keyDown);
            }

            if (scrollBar.hitTest(x, y) == 1) {
                onKey(AppConfig.keyUp);
            }
        }
        return true;
    }

    @Override
    public final void onGesture(int direction) {
        switch (direction) {
            case 4:
                // A held scroll bar reverses the swipe direction.
                if (scrollHeld) {
                    scrollByLine(false);
                } else {
                    scrollByLine(true);
                }
                if (scrollBar != null) {
                    // Resyncs the scroll bar with the new top line after each one-line scroll.
                    scrollBar.update(topLine, lines.size(), linesPerPage);
                }
                break;
            case 8:
                if (scrollHeld) {
                    scrollByLine(true);
                } else {
                    scrollByLine(false);
                }
                if (scrollBar != null) {
                    scrollBar.update(topLine, lines.size(), linesPerPage);
                }
                break;
            default:
                break;
        }

        // Repaints for every direction, including unhandled ones.
        HexinMidlet.GetUI().repaint();
    }
}
