/*
 * Sends the midlet's binary packets to a server and passes replies back, over a raw socket or over
 * HTTP POST, with the server address taken from numbered settings. In socket mode a connect thread
 * opens the socket. A worker thread running this same run method then reads framed packets (four
 * 0xFD bytes, a hex length, then the body) and hands each body to OnReceive, while send writes
 * straight to the socket on the caller's thread. In HTTP mode the worker waits for send to leave a
 * packet in pendingSend, posts it, and delivers the reply body. Workers stop through a per-thread
 * flag array kept in threadFlags.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class NetworkConnection
implements Runnable {
    /**
     * Number of numbered server entries in AppConfig.settings; selectServer takes indexes modulo
     * this, so it must be above zero before a server is chosen.
     */
    public static int serverCount = 0;
    private static int serverIndex = 0;
    public static String port = null;
    public static String host = null;
    /**
     * Thread that only opens the socket; it calls connect through run while state is 0.
     */
    private static Thread connectThread = null;
    /**
     * Current reading or posting thread; any other thread running run sees shouldStop return true.
     */
    private static Thread workerThread = null;
    /**
     * HTTP session number, written into each posted packet and taken from the first reply while it
     * is 0.
     */
    private static int sessionId = 0;
    /**
     * Stop flag of the worker started last, a one-element array so the worker and signalStop share
     * it by reference.
     */
    private boolean[] stopFlags = null;
    /**
     * Maps each worker Thread to its own stop flag array; the entry is added before the thread
     * starts and removed when its run ends.
     */
    private static Hashtable threadFlags = new Hashtable();
    /**
     * 0 while no socket is open or an HTTP session was dropped, 1 once connected.
     */
    public int state;
    private StreamConnection connection = null;
    private DataOutputStream out;
    private DataInputStream input;
    private int errorCount = 0;
    /**
     * Set true by the constructor, so a failed socket write reconnects instead of setting
     * resetPending.
     */
    private boolean reconnect;
    /**
     * Set when a write fails without reconnecting; the mode 0/4 reader then drops its partial
     * packet and closes at its next idle poll.
     */
    private boolean resetPending;
    /**
     * False only while an HTTP request is blocked waiting for its reply; send uses this to choose
     * between restarting the worker and queueing.
     */
    public boolean busy = true;
    /**
     * Value given to HexinMidlet.SetSessionTimer on each HTTP send; 0 or less arms no timer, and
     * startReceiver restores 30000.
     */
    private int timeout = 30000;
    /**
     * Added to serverIndex in selectServer; it grows by one for each disabled entry selectServer
     * passes.
     */
    public static int skipCount;
    /**
     * Shared body buffer for received packets, replaced by a larger array when a packet does not
     * fit; socket readers fill it under its lock, HTTP replies replace it outright.
     */
    private static byte[] receiveBuffer = new byte[10160];
    /**
     * Scratch array for mode 0/4 reads, grown to the number of bytes available.
     */
    private byte[] readBuffer = null;
    /**
     * readPos counts body bytes copied so far and packetLength stays -1 until a header is parsed,
     * so one packet may span several reads.
     */
    private int readPos = -1;
    private int packetLength = -1;
    /**
     * Thirteen header bytes: four 0xFD markers, then nine more, of which indexes 4 to 11 hold the
     * length as hex text.
     */
    private byte[] header = new byte[13];
    private int headerPos = 0;
    /**
     * Next packet for the HTTP worker to post; set by send or resendPending and cleared once
     * taken.
     */
    private byte[] pendingSend = null;
    private java.util.Vector waiting = new java.util.Vector(); // HTTP: {packet, length} sent while the one before was not posted yet
    private int pendingLength = 0;
    /**
     * Last data given to send, kept so resendPending can post it again.
     */
    private byte[] sendBuffer = null;
    private int sendLength = 0;
    /**
     * Time the last accepted HTTP reply status was read; roundTrip is this minus the time the
     * request body was written.
     */
    private long lastTime;
    private long roundTrip = 0L;

    public final void resetTimeout(int timeout) {
        this.timeout = timeout;
    }

    public NetworkConnection() {
        this.state = 0;
        this.reconnect = true;
        this.resetPending = false;
    }

    /**
     * Re-picks host and port after storing, since the new value may be one of the server keys.
     */
    public static void setConfig(String key, String value) {
        AppConfig.settings.put(key, value);
        NetworkConnection.selectServer();
    }

    public static void clearServerCount(int n) {
        serverCount = 0;
    }

    /**
     * Moves to the next server with wrap-around: with 3 servers, index 2 goes to 0. Returns false
     * and changes nothing when no servers are configured.
     */
    public static boolean advanceServer() {
        if (serverCount > 0) {
            serverIndex = (serverIndex + 1) % serverCount; // after the last, the first
            NetworkConnection.selectServer();
            return true;
        }
        return false;
    }

    public static void resetServerIndex() {
        serverIndex = 0;
        NetworkConnection.selectServer();
    }

    /**
     * Index is (serverIndex + skipCount) mod serverCount; with 3 servers, index 1 and skip 0 this
     * gives 1, and if selectenable1 is "0" skipCount becomes 1 and the call repeats with index 2.
     * The chosen entry's httpaddr/httpport or tcpaddr/tcpport keys then fill host and port,
     * depending on the mode.
     */
    public static void selectServer() {
        int index = (serverIndex + skipCount) % serverCount;
        String enable = (String)AppConfig.settings.get(new StringBuffer().append("selectenable").append(index).toString());
        if (enable.equals("0")) {
            ++skipCount;
            NetworkConnection.selectServer();
            return;
        }
        if (MainCanvas.isHttpMode()) {
            NetworkConnection.host = (String)AppConfig.settings.get(new StringBuffer().append("httpaddr").append(index).toString());
            NetworkConnection.port = (String)AppConfig.settings.get(new StringBuffer().append("httpport").append(index).toString());
        } else {
            NetworkConnection.host = (String)AppConfig.settings.get(new StringBuffer().append("tcpaddr").append(index).toString());
            NetworkConnection.port = (String)AppConfig.settings.get(new StringBuffer().append("tcpport").append(index).toString());
        }
    }

    /**
     * In HTTP mode there is nothing to open. On open failure it asks the midlet for the next
     * connection attempt if the midlet is not yet connected, else reports failure. On success
     * state becomes 1 before the reader starts, so run takes the reading path.
     */
    private boolean connect() {
        if (MainCanvas.isHttpMode()) {
            return true;
        }
        if (this.state == 0) {
            try {
                this.connection = (StreamConnection)Connector.open(new StringBuffer().append("socket://").append(NetworkConnection.host).append(":").append(NetworkConnection.port).toString(), Connector.READ_WRITE, true);
                // A successful open clears the error count.
                this.errorCount = 0;
            }
            catch (Exception e) {
                if (!HexinMidlet.GetMidlet().isConnected()) {
                    HexinMidlet.GetMidlet().advanceConnect();
                    return false;
                }
                HexinMidlet.GetMidlet().SendMessage(0, 0, 0);
                return false;
            }
            try {
                this.out = new DataOutputStream(this.connection.openOutputStream());
                this.input = new DataInputStream(this.connection.openInputStream());
            }
            catch (Exception e2) {
                // Closing here also puts state back to 0.
                this.closeStreams();
                return false;
            }
            this.state = 1;
            this.startReceiver();
            HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
        }
        return true;
    }

    /**
     * With state 0 this is the connect thread and only calls connect. Otherwise it is a worker
     * that loops until its own flag in threadFlags is set; a thread with no registered flag
     * returns at once.
     */
    public final void run() {
        boolean[] flags;
        if (this.state == 0) {
            this.connect();
            return;
        }
        if ((flags = (boolean[])threadFlags.get(Thread.currentThread())) == null) return;
        while (!flags[0]) {
            if (!MainCanvas.isHttpMode()) {
                receive: {
                    try {
                        // Mode 1 blocks in readByte and readFully; modes 0 and 4 poll available()
                        // and keep partial header and body state in fields between polls.
                        if (AppConfig.getConnectionMode() == 1) {
                            // Packet header: four 0xFD marker bytes, then the body length as hex text.
                            this.headerPos = 0;
                            // Any byte other than 0xFD restarts the marker count, so the stream
                            // resyncs on the next four consecutive markers.
                            while (this.headerPos < 4) {
                                if (NetworkConnection.shouldStop(flags)) {
                                    break receive;
                                }
                                if (this.input.readByte() == -3) {
                                    this.header[this.headerPos++] = -3;
                                    continue;
                                }
                                this.headerPos = 0;
                            }
                            if (!NetworkConnection.shouldStop(flags)) {
                                // Nine more bytes complete the 13-byte header.
                                this.input.readFully(this.header, 4, 9);
                                if (!NetworkConnection.shouldStop(flags)) {
                                    synchronized (receiveBuffer) {
                                        int len;
                                        // Trailing zero bytes after the hex text are dropped:
                                        // '0','0','1','A' followed by four zeros stops at index 7,
                                        // giving "001A", a 26-byte body. Index 12 never takes part
                                        // in the length.
                                        for (len = 11; len > 4 && this.header[len] == 0; --len) {
                                        }
                                        this.packetLength = Integer.parseInt(new String(this.header, 4, len - 3), 16);
                                        // The buffer only grows, so a smaller packet reuses a
                                        // longer array and receivers must go by the passed length.
                                        if (NetworkConnection.receiveBuffer == null || this.packetLength > NetworkConnection.receiveBuffer.length) {
                                            NetworkConnection.receiveBuffer = new byte[this.packetLength];
                                        }
                                        if (!NetworkConnection.shouldStop(flags)) {
                                            this.input.readFully(NetworkConnection.receiveBuffer, 0, this.packetLength);
                                            // A four-byte body is read off the stream but not
                                            // delivered.
                                            if (this.packetLength != 4) {
                                                HexinMidlet.GetMidlet().OnReceive(NetworkConnection.receiveBuffer, this.packetLength);
                                            }
                                            this.packetLength = -1;
                                        }
                                    }
                                }
                            }
                        } else if (AppConfig.getConnectionMode() == 0 || AppConfig.getConnectionMode() == 4) {
                            // Reads only as many bytes as available() reports, so the poll does
                            // not wait on the socket.
                            int available = this.input.available();
                            if (available > 0) {
                                if (this.readBuffer == null || this.readBuffer.length < available) {
                                    this.readBuffer = new byte[available];
                                }
                                while (true) {
                                    // Once the available bytes are consumed, wait 100 ms and, if a
                                    // failed write set resetPending, drop the partial packet and
                                    // close.
                                    if (available <= 0) {
                                        NetworkConnection.sleep(100L);
                                        if (this.resetPending) {
                                            this.resetReceive();
                                            this.closeConnection();
                                        }
                                        break;
                                    }
                                    int chunk = available >= this.readBuffer.length ? this.readBuffer.length : available;
                                    int pos = 0;
                                    if (NetworkConnection.shouldStop(flags)) {
                                        break;
                                    }
                                    int bytesRead = this.input.read(this.readBuffer, 0, chunk);
                                    available -= bytesRead;
                                    // Each pass advances pos through one stage: marker scan, rest
                                    // of header, length parse, or body copy.
                                    while (pos < bytesRead) {
                                        if (this.headerPos < 13) {
                                            if (this.headerPos < 4) {
                                                for (; pos < bytesRead; ++pos) {
                                                    // A non-marker byte after four markers stops the
                                                    // scan with pos on it, so the next stage copies it
                                                    // as header byte 4.
                                                    if (this.readBuffer[pos] == -3) {
                                                        this.header[this.headerPos++] = this.readBuffer[pos];
                                                    } else {
                                                        if (this.headerPos >= 4) {
                                                            break;
                                                        }
                                                        this.headerPos = 0;
                                                    }
                                                }
                                                continue;
                                            }
                                            for (; pos < bytesRead && this.headerPos < 13; ++pos) {
                                                this.header[this.headerPos++] = this.readBuffer[pos];
                                            }
                                            continue;
                                        }
                                        // Header complete but not yet parsed: parse the length,
                                        // restart readPos and make sure the buffer fits, then loop
                                        // back to copy the body.
                                        if (this.packetLength < 0) {
                                            int i;
                                            for (i = 11; i > 4 && this.header[i] == 0; --i) {
                                            }
                                            this.packetLength = Integer.parseInt(new String(this.header, 4, i - 3), 16);
                                            this.readPos = 0;
                                            synchronized (receiveBuffer) {
                                                if (NetworkConnection.receiveBuffer == null || this.packetLength > NetworkConnection.receiveBuffer.length) {
                                                    NetworkConnection.receiveBuffer = null;
                                                    NetworkConnection.receiveBuffer = new byte[this.packetLength];
                                                }
                                                continue;
                                            }
                                        }
                                        synchronized (receiveBuffer) {
                                            while (pos < bytesRead && this.readPos < this.packetLength) {
                                                NetworkConnection.receiveBuffer[this.readPos++] = this.readBuffer[pos++];
                                            }
                                            // Whole body in: deliver it, then clear packetLength
                                            // and headerPos so the following bytes are scanned for
                                            // markers.
                                            if (this.readPos >= this.packetLength) {
                                                if (this.packetLength != 4) {
                                                    try {
                                                        // Handler errors are swallowed here, so one bad
                                                        // packet does not drop the stream state.
                                                        HexinMidlet.GetMidlet().OnReceive(NetworkConnection.receiveBuffer, this.packetLength);
                                                    }
                                                    catch (Exception e) {
                                                    }
                                                }
                                                this.packetLength = -1;
                                                this.headerPos = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (IOException e) {
                        // A read error drops any partial packet and calls closeConnection, which
                        // also stops the current worker; other errors only drop the partial
                        // packet.
                        this.resetReceive();
                        this.closeConnection();
                    }
                    catch (Exception e2) {
                        this.resetReceive();
                    }
                }
                // Pause between polls.
                NetworkConnection.sleep(100L);
                continue;
            }
            // HTTP mode: keep posting while httpSend reports a finished exchange; otherwise hand
            // over to a fresh worker unless this one was told to stop, and end.
            if (this.httpSend(flags)) continue;
            if (!NetworkConnection.shouldStop(flags)) {
                this.startReceiver();
            }
            break;
        }
        // Removing the entry keeps threadFlags from holding finished threads.
        threadFlags.remove(Thread.currentThread());
    }

    /**
     * In HTTP mode there is no socket, so the session is marked connected at once and the worker
     * started. In socket mode a new thread runs connect through run, which works only while state
     * is 0. Returns true in both modes.
     */
    public final boolean startConnect() {
        if (MainCanvas.isHttpMode()) {
            this.state = 1;
            this.startReceiver();
            HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
        } else {
            connectThread = new Thread(this);
            connectThread.start();
        }
        return true;
    }

    /**
     * A new flag array is made rather than clearing the old one, so a previous worker keeps its
     * set flag and exits. The flag is registered before start() so the new thread finds it in run.
     */
    private void startReceiver() {
        this.timeout = 30000;
        this.errorCount = 0;
        this.resetPending = false;
        this.stopFlags = new boolean[1];
        this.stopFlags[0] = false;
        workerThread = new Thread(this);
        threadFlags.put(workerThread, this.stopFlags);
        workerThread.start();
    }

    /**
     * Sets the worker's stop flag and wakes it before closing the streams, then reports the close
     * to the midlet.
     */
    public final void closeConnection() {
        this.busy = true;
        this.signalStop();
        this.closeStreams();
        HexinMidlet.GetMidlet().SendMessage(5, 0, 0);
    }

    /**
     * Closes output, input and connection in turn, ignoring close errors, and sets state 0 so the
     * next send or connect reopens.
     */
    private void closeStreams() {
        this.state = 0;
        if (this.out != null) {
            try {
                this.out.close();
            }
            catch (IOException e) {
            }
            this.out = null;
        }
        if (this.input != null) {
            try {
                this.input.close();
            }
            catch (IOException e) {
            }
            this.input = null;
        }
        if (this.connection != null) {
            try {
                this.connection.close();
            }
            catch (IOException e) {
            }
            this.connection = null;
        }
        HexinMidlet.GetMidlet().SendMessage(2, 0, 0);
        if (sessionId == 0) {
            this.state = 0;
        }
    }

    private synchronized void notifyWaiters() {
        this.notify();
    }

    private synchronized void waitForData() {
        try {
            if (this.pendingSend == null) { // checked under the lock that send()'s notify takes
                this.wait();
            }
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Only the current workerThread's flag is set; notify wakes it if it waits in waitForData,
     * where it then finds no packet and returns.
     */
    private synchronized void signalStop() {
        try {
            if (workerThread != null) {
                boolean[] flags = (boolean[])threadFlags.get(workerThread);
                if (flags != null) {
                    flags[0] = true;
                }
                this.notify();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Posts packets one at a time until the stop flag is set. Returns true after an exchange ends
     * (reply handled, reply under four bytes, or session reset), and false when woken with nothing
     * to send or after an error; run starts a new worker on false. Whatever connection and streams
     * are open are closed in finally.
     */
    private boolean httpSend(boolean[] flags) {
        boolean result = false;
        HttpConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            while (!flags[0]) {
                // Queued packets are taken in order once the previous one has been posted.
                if (this.pendingSend == null && !this.waiting.isEmpty()) {
                    Object[] next = (Object[])this.waiting.elementAt(0);
                    this.waiting.removeElementAt(0);
                    this.pendingSend = (byte[])next[0];
                    this.pendingLength = ((Integer)next[1]).intValue();
                }
                if (this.pendingSend == null) {
                    this.waitForData();
                }
                // Woken without a packet, for example by signalStop.
                if (this.pendingSend == null) {
                    return false;
                }
                byte[] packet;
                int length;
                // Locks the array while taking it, so pendingSend is cleared in the same step that
                // reads the length.
                synchronized (this.pendingSend) {
                    packet = this.pendingSend;
                    length = this.pendingLength;
                    this.pendingSend = null;
                }
                if (NetworkConnection.shouldStop(flags)) break;
                if (MainCanvas.isCmwapMode()) {
                    // Send through the gateway, naming the real server in X-Online-Host.
                    conn = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(AppConfig.proxyHost).append("/").toString(), Connector.READ_WRITE, true);
                    conn.setRequestProperty("X-Online-Host", new StringBuffer().append(NetworkConnection.host).append(":").append(NetworkConnection.port).toString());
                } else {
                    conn = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(NetworkConnection.host).append(":").append(NetworkConnection.port).toString(), Connector.READ_WRITE, true);
                }
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Accept", "application/octet-stream, */*");
                conn.setRequestMethod("POST");
                // The four bytes at index 9 carry the session number little-endian, and only bytes
                // 9 to length-1 are posted, so the first nine bytes of a packet never leave in
                // HTTP mode.
                byte[] sessionBytes = new byte[4];
                PacketBuffer.writeLittleEndian(sessionId, sessionBytes, 0, 4);
                System.arraycopy(sessionBytes, 0, packet, 9, 4);
                out = conn.openOutputStream();
                for (int i = 9; i < length; ++i) {
                    out.write(packet[i]);
                }
                long sent = System.currentTimeMillis();
                // busy is false only while blocked for the reply, so a send in that window
                // restarts the worker instead of queueing.
                this.busy = false;
                in = conn.openInputStream();
                this.busy = true;
                if (in == null || NetworkConnection.shouldStop(flags)) break;
                int responseCode = conn.getResponseCode();
                // 301 and 302 are accepted like 200, and their body is read as the reply.
                if (responseCode != 200 && responseCode != 302 && responseCode != 301) {
                    throw new IOException(new StringBuffer().append("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef: ").append(responseCode).toString());
                }
                this.lastTime = System.currentTimeMillis();
                // Reads exactly Content-Length bytes when the length is known, otherwise reads
                // until end of stream.
                int total = (int)conn.getLength();
                byte[] data;
                if (total > 0) {
                    int offset = 0;
                    data = new byte[total];
                    for (int n = 0; offset != total && n != -1; n = in.read(data, offset, total - offset), offset += n) {
                    }
                    if (offset != total) {
                        throw new EOFException();
                    }
                } else {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) != -1) {
                        bs.write(b);
                    }
                    data = bs.toByteArray();
                    total = data.length;
                }
                HexinMidlet.Cancel(HexinMidlet.TIMER_SESSION);
                if (NetworkConnection.shouldStop(flags)) break;
                if (total < 4) {
                    result = true;
                    break;
                }
                // Each reply starts with a little-endian session number; with sessionId 0, a reply
                // session of 0x181 is adopted and, having bit 0x80 set, its body after the first
                // four bytes is delivered.
                int session = PacketBuffer.readLittleEndian(data, 0, 4);
                if (sessionId == 0) {
                    sessionId = session;
                }
                if (session != -1 && session != 0 && session == sessionId && session != -1 && (session & 0x80) != 0) {
                    total -= 4;
                    receiveBuffer = new byte[total];
                    System.arraycopy(data, 4, receiveBuffer, 0, total);
                    if (total != 4) {
                        this.roundTrip = this.lastTime - sent;
                        HexinMidlet.GetMidlet().OnReceive(receiveBuffer, total);
                    }
                    result = true;
                    break;
                }
                // Bit 0x80 clear, which includes a session of 0: post the same packet again on a
                // fresh connection.
                if ((session & 0x80) == 0) {
                    this.pendingSend = packet;
                    this.pendingLength = length;
                    in.close();
                    out.close();
                    conn.close();
                    continue;
                }
                // Bit 0x80 set but the session does not match, or is -1: forget the session and
                // send the midlet the same message as a successful connect.
                sessionId = 0;
                this.state = 0;
                HexinMidlet.GetMidlet().SendMessage(0, 1, 0);
                result = true;
                break;
            }
        }
        catch (Exception e) {
            // A failure asks the midlet for another connection attempt only if it is not connected
            // and this worker was not stopped.
            if (!HexinMidlet.GetMidlet().isConnected() && !flags[0]) {
                HexinMidlet.GetMidlet().advanceConnect();
            }
        }
        finally {
            // Restored so a later send does not treat this worker as one awaiting a reply.
            this.busy = true;
            HexinMidlet.Cancel(HexinMidlet.TIMER_SESSION);
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Exception e) {
                }
            }
        }
        return result;
    }

    private void resetReceive() {
        this.packetLength = -1;
        this.headerPos = 0;
    }

    /**
     * Puts the last sent data back as the next HTTP packet without waking the worker, so it is
     * posted once the worker next checks pendingSend.
     */
    public final void resendPending() {
        this.pendingSend = this.sendBuffer;
        this.pendingLength = this.sendLength;
    }

    public static void resetSession() {
        sessionId = 0;
    }

    /**
     * A length of 0 or less means the whole array, and an empty array returns true without
     * sending. In socket mode with no connection it starts connecting and returns false, leaving
     * the data unsent.
     */
    public final boolean send(byte[] data, int length) {
        if (length <= 0) {
            length = data.length;
        }
        if (length <= 0) {
            return true;
        }
        this.sendBuffer = data;
        this.sendLength = length;
        if (this.state == 0 && !MainCanvas.isHttpMode()) {
            this.connect();
            return false;
        }
        try {
            if (MainCanvas.isHttpMode()) {
                // A send while the worker awaits a reply stops that worker and starts a new one,
                // abandoning the old reply.
                if (!this.stopFlags[0] && !this.busy) {
                    this.restart();
                }
                if (this.pendingSend != null && this.busy && !this.stopFlags[0]) { // only an awaited reply is given up: this one goes after the one not yet posted
                    this.waiting.addElement(new Object[] {data, new Integer(length)});
                    return true;
                }
                this.pendingLength = length;
                this.pendingSend = data;
                // A stopped worker is replaced through startConnect; otherwise the session timer
                // is armed with timeout.
                if (this.stopFlags[0]) {
                    this.startConnect();
                } else if (this.timeout > 0) {
                    HexinMidlet.SetSessionTimer(this.timeout);
                }
                // Wakes a worker blocked in waitForData.
                this.notifyWaiters();
            } else {
                // Socket writes run on the caller's thread.
                this.out.write(data, 0, length);
                this.out.flush();
            }
            return true;
        }
        catch (IOException e) {
            // With reconnect set the socket is reopened at once; otherwise the reader closes it at
            // its next idle poll.
            if (this.reconnect) {
                this.closeStreams();
                ++this.errorCount;
                this.startConnect();
            } else {
                this.resetPending = true;
            }
            return false;
        }
        catch (Exception e2) {
            return false;
        }
    }

    /**
     * Interruptions are ignored, and nothing sleeps before a worker exists.
     */
    private static void sleep(long millis) {
        try {
            if (workerThread != null) {
                Thread.sleep(millis);
            }
        }
        catch (InterruptedException e) {
        }
    }

    // True when this thread has been told to stop or is no longer the current worker.
    private static boolean shouldStop(boolean[] flags) {
        if (flags[0] || Thread.currentThread() != workerThread) {
            return true;
        }
        return false;
    }

    /**
     * Stops the current worker and starts a replacement with a fresh flag.
     */
    public final void restart() {
        this.signalStop();
        this.startReceiver();
    }

    /**
     * 0 until an HTTP reply with a body other than four bytes has been delivered.
     */
    public final long getRoundTrip() {
        if (this.roundTrip != 0L) {
            return this.roundTrip;
        }
        return 0L;
    }
}
