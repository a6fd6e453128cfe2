/*
 * A document node built on ElementList that remembers where its root element sits among its
 * children: insert records a type-2 node as the root and shifts that index when nodes are inserted
 * ahead of it. parse checks the start and end of the document around ElementList's own parsing.
 */
package unnamed;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlDocument
extends ElementList {
    private int rootIndex;

    public XmlDocument() {
        this.rootIndex = -1;
    }

    public final void insert(int position, int type, Object node) {
        if (type == 2) {
            this.rootIndex = position;
        } else if (this.rootIndex >= position) {
            ++this.rootIndex;
        }
        super.insert(position, type, node);
    }

    public final void parse(KXmlParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        parser.nextToken();
        parser.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
        super.parse(parser);
        if (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            throw new RuntimeException("Document end expected!");
        }
    }

    public final PropertySet getRoot() {
        if (this.rootIndex == -1) {
            throw new RuntimeException("Document has no root element!");
        }
        return (PropertySet)this.elementAt(this.rootIndex);
    }
}
