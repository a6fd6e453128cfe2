/*
 * Holds an ordered list of XML child nodes, each paired with a one-character type code kept at the
 * same index in a parallel StringBuffer. parse reads parser events and appends a PropertySet for
 * each start tag, which then parses its own subtree, and strings for text-like events, stopping at
 * an end tag or the end of the document. Both stores are created together on the first insert, so
 * size is zero until then.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElementList {
	/**
	 * Parallel to types: the element at index i has its type code at character i.
	 */
	private Vector elements;
	private StringBuffer types;

	public ElementList() {
		super();
	}

	public void insert(int index, int type, Object child) {
		if (child == null) {
			throw new NullPointerException();
		}

		// Checking types alone is enough because both stores are only created together.
		if (this.types == null) {
			this.elements = new Vector();
			this.types = new StringBuffer();
		}

		// Type 2 must be a PropertySet, which is linked back to this list as its parent; every
		// other type must be a String.
		if (type == 2) {
			if (!(child instanceof PropertySet)) {
				throw new RuntimeException("Element obj expected)");
			} else {
				((PropertySet) child).setParent(this);
			}
		} else if (!(child instanceof String)) {
			throw new RuntimeException("String expected");
		}

		this.elements.insertElementAt(child, index);
		// The code is stored as a char at the same index as the child, keeping both stores
		// aligned.
		this.types.insert(index, (char) type);
	}

	public final void append(int type, Object obj) {
		this.insert(this.size(), type, obj);
	}

	public PropertySet newElement(String namespace, String name) {
		PropertySet ps = new PropertySet();
		// A null namespace is stored as an empty string.
		ps.namespace = (namespace == null ? "" : namespace);
		ps.name = name;
		return ps;
	}

	public final Object elementAt(int i) {
		return this.elements.elementAt(i);
	}

	public final int size() {
		return this.elements == null ? 0 : this.elements.size();
	}

	public final PropertySet getElement(int pos) {
		Object obj = this.elementAt(pos);
		return obj instanceof PropertySet ? (PropertySet) obj : null;
	}

	public void parse(KXmlParser parser) throws IOException, XmlPullParserException {

		boolean finished = false;

		// After a start tag the loop only calls child.parse and then reads the event type again,
		// so progress depends on that call moving the parser forward.
		do {
			int event = parser.getEventType();
			switch (event) {
			case XmlPullParser.START_TAG: {
				PropertySet child = this.newElement(parser.getNamespace(),
						parser.getName());
				this.append(2, child);
				child.parse(parser);
				break;
			}
			case XmlPullParser.END_DOCUMENT:
			case XmlPullParser.END_TAG:
				// The closing event is not consumed; the parser still stands on it when parse
				// returns.
				finished = true;
				break;
			default:
				if (parser.getText() != null) {
					// Text is stored under its own event code, except entity-reference text, which
					// is stored as type 4; a reference with no text but a name is stored by name
					// as type 6.
					this.append(event == XmlPullParser.ENTITY_REF ? 4 : event,
							parser.getText());
				} else if (event == XmlPullParser.ENTITY_REF && parser.getName() != null) {
					this.append(6, parser.getName());
				}
				parser.nextToken();
				break;
			}

		} while (!finished);
	}
}
