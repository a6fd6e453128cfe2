/*
 * Keeps a list of resource files with their versions and update times, saved as a small XML
 * document in the "filelist" record, and drives an update exchange over it. A caller walks the
 * targets with describeCurrent and advance until isDone, sending each request text returned.
 * readUpdate stores each received file in its own record, updates the list and, for the address
 * record, refreshes the registered server screen. The single instance is made lazily and loads the
 * list once when built.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ServerSelectionScreen;

public final class UpdateManager {
    private Vector entries = new Vector();
    private static UpdateManager instance;
    private boolean done = false;
    private int index = 0;
    /**
     * Update steps in order; index selects the current one, and passing the last sets done.
     */
    private String[] targets = new String[] {"address", "all"};
    /**
     * A target equal to filter yields no request text; reset clears it.
     */
    private String filter = null;
    private ServerSelectionScreen listener;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * A missing record or a failed load leaves entries as the empty Vector.
     */
    private UpdateManager() {
        try {
            this.loadFileList();
        } catch (Exception e) {
        }

    }

    public final boolean isDone() {
        return this.done;
    }

    public final void advance() {
        ++this.index;
        if (this.index >= this.targets.length) {
            this.done = true;
        }

    }

    public final String describeCurrent() {
        return this.index < this.targets.length ? this.buildVersionInfo(this.targets[this.index]) : null;
    }

    public final void reset() {
        this.index = 0;
        this.filter = null;
        this.done = false;
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    public final void setListener(ServerSelectionScreen listener) {
        this.listener = listener;
    }

    /**
     * Returns "RES_FILE=" with names, a newline, then "VER=" with versions, each item followed by
     * a comma. A named target sends only the first entry whose name contains it, with version 0;
     * "all" sends each entry's stored version. With a.dat at 3 and b.dat at 5, "all" gives
     * "RES_FILE=a.dat,b.dat," and "VER=3,5,"; with no entries both lists are empty.
     */
    public final String buildVersionInfo(String target) {
        if (this.filter != null && this.filter.equals(target)) {
            return null;
        } else {
            StringBuffer files = new StringBuffer("RES_FILE=");
            StringBuffer versions = new StringBuffer("VER=");
            Attribute entry;
            if (this.entries != null && this.entries.size() > 0) {
                int count = this.entries.size();
                if (!target.equals("all")) {
                    for (int i = 0; i < count; ++i) {
                        entry = (Attribute) this.entries.elementAt(i);
                        if (entry.name.indexOf(target) >= 0) {
                            files.append(entry.name);
                            files.append(',');
                            versions.append("0");
                            versions.append(',');
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < count; ++i) {
                        entry = (Attribute) this.entries.elementAt(i);
                        files.append(entry.name);
                        files.append(',');
                        versions.append(entry.version);
                        versions.append(',');
                    }
                }
            }

            return (new StringBuffer()).append(files.toString()).append("\n").append(versions.toString()).toString();
        }
    }

    /**
     * The stream holds a 2-byte length in bytes and then the name characters, the same for the
     * version, then a 4-byte content length and the content. Any exception is swallowed, and the
     * remaining steps are skipped.
     */
    public final void readUpdate(InputStream stream) {
        try {
            String fileName = PacketBuffer.readCharsStream(stream, PacketBuffer.readUnsigned(stream, 2) / 2);
            String version = PacketBuffer.readCharsStream(stream, PacketBuffer.readUnsigned(stream, 2) / 2);
            int length = PacketBuffer.readUnsigned(stream, 4);
            byte[] content = PacketBuffer.readFixed(stream, length);
            // The record name is the file name up to its first character 46; only the record name
            // "address" triggers the screen refresh below.
            String recordName = fileName.substring(0, fileName.indexOf(46));
            PacketBuffer.writeRecords(recordName, content, 0, length);
            // The update time is the current clock in milliseconds, as text.
            this.updateEntry(fileName, version, (new StringBuffer()).append("").append(System.currentTimeMillis()).toString());
            if (this.listener != null) {
                ServerSelectionScreen screen = this.listener;
                if (recordName.equals("address")) {
                    AppConfig.reloadAddresses();
                    screen.loadServerList();
                    screen.showServerList();
                }
            }
        } catch (Exception e) {
        }

    }

    final void loadFileList() throws UnsupportedEncodingException {
        String recordName = "filelist";
        byte[] data = null;
        if ((data = PacketBuffer.readRecords(recordName)) != null) {
            String text = new String(data, "UTF-8");
            int length = text.length();
            int position = text.indexOf("<file>");
            Vector list = new Vector();

            while (position >= 0 && position < length) {
                String block = NumberFormat.extractTagFrom(text, "file", position);
                if (block == null) {
                    break;
                }
                String name = NumberFormat.extractTag(block, "name");
                String version = NumberFormat.extractTag(block, "version");
                String update = NumberFormat.extractTag(block, "update");
                Attribute entry = new Attribute(this, name, version, update);
                position = text.indexOf("</file>", position) + "</file>".length();
                if (position > length) {
                    break;
                }

                list.addElement(entry);
            }

            this.entries = list;
        }
    }

    /**
     * Reads the bundled /device.ini, takes the cellcount tag as N, and puts each cell-1 to cell-N
     * line into cells, split at its first '=' with the key lowercased, so "Width=240" becomes
     * width to 240. Read and decode errors are printed, and parsing continues with what was read.
     * Returns true in every case.
     */
    public static boolean loadDeviceCells(Hashtable cells) {
        InputStream resource = HexinMidlet.GetMidlet().getClass().getResourceAsStream("/device.ini");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            int read;
            while ((read = resource.read()) != -1) {
                bytes.write(read);
            }
            resource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String text = "";

        try {
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String countText = NumberFormat.extractTag(text, "cellcount");
        int cellCount = AppConfig.parseNumber(countText);

        for (int i = 1; i <= cellCount; ++i) {
            String line = null;
            line = NumberFormat.extractTag(text, (new StringBuffer()).append("cell-").append(i).toString());
            int separator = line.indexOf("=");
            String key = line.substring(0, separator);
            String value = line.substring(separator + 1, line.length());
            cells.put(key.toLowerCase(), value);
        }

        return true;
    }

    /**
     * Matches entries by exact name, so a new name appends an entry. Then the whole list is
     * rewritten in the XML form loadFileList reads, replacing the "filelist" record.
     */
    private void updateEntry(String name, String version, String update) {
        int count;
        if (this.entries != null && this.entries.size() > 0) {
            count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                Attribute entry = (Attribute) this.entries.elementAt(i);
                if (entry.name.equals(name)) {
                    entry.version = version;
                    entry.updateTime = update;
                    // Clearing name marks the entry as found.
                    name = null;
                    break;
                }
            }
        }
        if (name != null && this.entries != null) {
            // a file the list does not know yet
            this.entries.addElement(new Attribute(this, name, version, update));
        }

        if (this.entries != null && this.entries.size() > 0) {
            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            count = this.entries.size();

            for (int i = 0; i < count; ++i) {
                Attribute entry = (Attribute) this.entries.elementAt(i);
                xml.append("<file>\n");
                xml.append("<name>");
                xml.append(entry.name);
                xml.append("</name>\n");
                xml.append("<version>");
                xml.append(entry.version);
                xml.append("</version>\n");
                xml.append("<update>");
                xml.append(entry.updateTime);
                xml.append("</update>\n");
                xml.append("</file>\n");
            }

            byte[] bytes = xml.toString().getBytes();

            try {
                PacketBuffer.writeRecords("filelist", bytes, 0, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
