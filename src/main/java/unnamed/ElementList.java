package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElementList {
	private Vector elements;
	private StringBuffer chars;

	public ElementList() {
		super();
	}

	public void insert(int charcount, int type, Object obj) {
		if (obj == null) {
			throw new NullPointerException();
		}

		if (this.chars == null) {
			this.elements = new Vector();
			this.chars = new StringBuffer();
		}

		if (type == 2) {
			if (!(obj instanceof PropertySet)) {
				throw new RuntimeException("Element obj expected)");
			} else {
				((PropertySet) obj).setParent(this);
			}
		} else if (!(obj instanceof String)) {
			throw new RuntimeException("String expected");
		}

		this.elements.insertElementAt(obj, charcount);
		this.chars.insert(charcount, (char) type);
	}

	public final void append(int type, Object obj) {
		this.insert(this.size(), type, obj);
	}

	public PropertySet newElement(String name, String value) {
		PropertySet ps = new PropertySet();
		ps.title = (name == null ? "" : name);
		ps.value = value;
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

		do {
			int event = parser.getEventType();
			switch (event) {
			case 2: {
				PropertySet child = this.newElement(parser.getNamespace(),
						parser.getName());
				this.append(2, child);
				child.parse(parser);
				break;
			}
			case 1:
			case 3:
				finished = true;
				break;
			default:
				if (parser.getText() != null) {
					this.append(event == 6 ? 4 : event,
							parser.getText());
				} else if (event == 6 && parser.getName() != null) {
					this.append(6, parser.getName());
				}
				parser.nextToken();
				break;
			}

		} while (!finished);
	}
}
