package app;

/**
 * PageParser.java
 */
public final class PageParser {
	// depth of the page in the menu tree, restored by HexinMidlet.Pop
	public char level;
}
