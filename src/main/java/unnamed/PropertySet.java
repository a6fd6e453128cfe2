/*
 * Element node of an XML tree read with a kXML pull parser. parse records the namespace
 * declarations and attributes of the current start tag, reads the children through the base list,
 * then consumes the matching end tag. Attributes are kept as namespace, name and value triples
 * that putEntry adds, replaces or removes and findValue looks up. New elements are created through
 * the parent list when one has been set.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PropertySet extends ElementList
{
    private ElementList parent;
    protected String namespace;
    protected String name;
    private Vector prefixes;
    private Vector attributes;

    public final PropertySet newElement(String namespace, String name)
    {
        if(parent == null)
            return super.newElement(namespace, name);
        else
            return parent.newElement(namespace, name);
    }

    public final String findValue(String namespace, String name)
    {
        // A null namespace matches any; stored namespaces are never null because putEntry turns
        // null into an empty string. The first match in insertion order wins.
        for(int i = 0; i < (attributes != null ? attributes.size() : 0); i++)
        {
            String entry[] = (String[])attributes.elementAt(i);
            if(name.equals(entry[1]) && (namespace == null || namespace.equals(entry[0])))
                return entry[2];
        }

        return null;
    }

    public final void parse(KXmlParser parser)
    throws IOException, XmlPullParserException
    {
      // The difference between the namespace counts at the parent's depth and at this depth is the
      // set declared on this start tag.
      int start = parser.getNamespaceCount(parser.getDepth() - 1);
      int end = parser.getNamespaceCount(parser.getDepth());
      for(int i = start; i < end; i++)
      {
          String prefix = parser.getNamespacePrefix(i);
          String uri = parser.getNamespaceUri(i);
          if(prefixes == null)
            prefixes = new Vector();
          prefixes.addElement(new String[] {
              prefix, uri
          });
      }

      for(int i = 0; i < parser.getAttributeCount(); i++)
      {
          String namespace = parser.getAttributeNamespace(i);
          String name = parser.getAttributeName(i);
          String attributeValue = parser.getAttributeValue(i);
          putEntry(namespace, name, attributeValue);
      }

      // For a self-closing tag the next token is its end tag; otherwise the base list parses the
      // children, and an element with no children gets one appended entry.
      if(parser.isEmptyElementTag())
      {
          parser.nextToken();
      } else
      {
          parser.nextToken();
          super.parse(parser);
          if(size() == 0)
          {
              append(7, "");
          }
      }
      // The name and namespace fields must be set before parse, because the end tag is checked
      // against them; a null field matches any value.
      parser.require(XmlPullParser.END_TAG, namespace, name);
      parser.nextToken();
    }

    private void putEntry(String namespace, String name, String entryValue)
    {
      if(attributes == null)
        attributes = new Vector();
      if(namespace == null)
        namespace = "";
      // Searches from the newest entry: an existing pair is updated in place, or removed when the
      // value is null; otherwise a new triple is appended.
      for(int i = attributes.size() - 1; i >= 0; i--)
      {
        String entry[] = (String[])attributes.elementAt(i);
        if(entry[0].equals(namespace) && entry[1].equals(name))
        {
          if(entryValue == null)
            attributes.removeElementAt(i);
          else
            entry[2] = entryValue;
          return;
        }
      }

      attributes.addElement(new String[] {
          namespace, name, entryValue
      });
    }

    protected final void setParent(ElementList parent)
    {
      this.parent = parent;
    }
}
