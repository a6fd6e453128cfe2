package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PropertySet extends ElementList
{
    private ElementList parent;
    protected String title;
    protected String value;
    private Vector pending;
    private Vector entries;

    public final PropertySet newElement(String namespace, String name)
    {
        if(parent == null)
            return super.newElement(namespace, name);
        else
            return parent.newElement(namespace, name);
    }

    public final String findValue(String page, String key)
    {
        for(int i = 0; i < (entries != null ? entries.size() : 0); i++)
        {
            String entry[] = (String[])entries.elementAt(i);
            if(key.equals(entry[1]) && (page == null || page.equals(entry[0])))
                return entry[2];
        }

        return null;
    }

    public final void parse(KXmlParser p)
    throws IOException, XmlPullParserException
    {
      int start = p.getNamespaceCount(p.getDepth() - 1);
      int end = p.getNamespaceCount(p.getDepth());
      for(int i = start; i < end; i++)
      {
          String prefix = p.getNamespacePrefix(i);
          String uri = p.getNamespaceUri(i);
          if(pending == null)
            pending = new Vector();
          pending.addElement(new String[] {
              prefix, uri
          });
      }

      for(int i = 0; i < p.getAttributeCount(); i++)
      {
          String namespace = p.getAttributeNamespace(i);
          String name = p.getAttributeName(i);
          String attributeValue = p.getAttributeValue(i);
          putEntry(namespace, name, attributeValue);
      }

      if(p.isEmptyElementTag())
      {
          p.nextToken();
      } else
      {
          p.nextToken();
          super.parse(p);
          if(size() == 0)
          {
              append(7, "");
          }
      }
      p.require(3, title, value);
      p.nextToken();
    }

    private void putEntry(String namespace, String name, String entryValue)
    {
      if(entries == null)
        entries = new Vector();
      if(namespace == null)
        namespace = "";
      for(int i = entries.size() - 1; i >= 0; i--)
      {
        String entry[] = (String[])entries.elementAt(i);
        if(entry[0].equals(namespace) && entry[1].equals(name))
        {
          if(entryValue == null)
            entries.removeElementAt(i);
          else
            entry[2] = entryValue;
          return;
        }
      }

      entries.addElement(new String[] {
          namespace, name, entryValue
      });
    }

    protected final void setParent(ElementList parent1)
    {
      parent = parent1;
    }
}
