/*
 * Prompt screen whose activation makes the owning canvas go to the page for the key character
 * fixed at construction.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.PromptScreen;

final class KeyCommand extends PromptScreen {
    private final char key;
    private final MainCanvas owner;

    KeyCommand(MainCanvas owner, Display display, Displayable previous,
               String title, String message, char key) {
        super(display, previous, title, message);
        this.owner = owner;
        this.key = key;
    }

    public final void activate() {
        // Passes false as the second argument to gotoPage.
        this.owner.gotoPage(this.key, false);
    }
}
