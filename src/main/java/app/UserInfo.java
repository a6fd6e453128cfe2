/*
 * Keeps user settings as string pairs in a static table and stores them, encrypted, in a record
 * store named "userinfo". The first getInstance loads and decrypts the record. Each put rewrites
 * the whole record from keyOrder, which keeps keys in the order first seen.
 */
package app;

import java.util.Hashtable;
import java.util.Vector;

public final class UserInfo {
    private static final byte[] cipherKey = "CIPHER_KEY_PLACEHOLDER".getBytes();
    private static final Hashtable values = new Hashtable();
    private static Vector keyOrder = new Vector();
    private static Des cipher = new Des(cipherKey);
    private static UserInfo instance = null;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return UserInfo.instance;
    }

    private UserInfo() {
        UserInfo.load();
    }

    // Stored as encrypted "<key>value</key>" pairs.
    private static void load() {
        String key = null;
        boolean inElement = false;
        try {
            byte[] data = PacketBuffer.readRecords("userinfo");
            if (data != null) {
                cipher.crypt(data, 0, data.length, false);
                // After in-place decryption, '<' not followed by '/' starts a tag name, the next
                // '>' ends it and starts the value, and '</' ends the value, so keys and values
                // are read whole only when they hold no '<' or '>'. The closing tag's name is not
                // checked. Any error stops loading silently, keeping the pairs read so far.
                int start = 0;
                for (int i = 0; i < data.length; ++i) {
                    switch (data[i]) {
                        case 60: {
                            if (i + 1 < data.length && data[i + 1] == 47) {
                                inElement = false;
                                String value = new String(data, start, i - start);
                                UserInfo.values.put(key, value);
                                break;
                            }
                            inElement = true;
                            start = i + 1;
                            break;
                        }
                        case 62: {
                            if (!inElement) break;
                            key = new String(data, start, i - start);
                            keyOrder.addElement(key);
                            start = i + 1;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Missing keys read as an empty string; nothing is loaded until getInstance has run once.
     */
    public static String get(String key) {
        Object value = values.get(key);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    /**
     * A new key is appended to keyOrder and an existing one keeps its place. The full text is then
     * rebuilt, encrypted in place and written, and write errors are ignored.
     */
    public final void put(String key, String value) {
        values.put(key, value);
        int n = UserInfo.keyOrder.size();
        boolean found = false;
        for (int i = 0; i < n; ++i) {
            if (UserInfo.keyOrder.elementAt(i).toString().equals(key)) {
                UserInfo.keyOrder.setElementAt(key, i);
                found = true;
                break;
            }
        }
        if (!found) {
            keyOrder.addElement(key);
        }
        StringBuffer sb = new StringBuffer();
        n = UserInfo.keyOrder.size();
        for (int i = 0; i < n; ++i) {
            String name = UserInfo.keyOrder.elementAt(i).toString();
            sb.append('<');
            sb.append(name);
            sb.append('>');
            sb.append(values.get(name));
            sb.append('<');
            sb.append('/');
            sb.append(name);
            sb.append('>');
        }
        // The platform default charset is used here and in load, so both sides match on one
        // device.
        byte[] data = sb.toString().getBytes();
        cipher.crypt(data, 0, data.length, true);
        try {
            PacketBuffer.writeRecords("userinfo", data, 0, data.length);
        }
        catch (Exception e) {
            return;
        }
    }
}
