/*
 * Shared network settings (server addresses, ports and flags) plus one NetworkConnection, created
 * on the first connect and reused after that.
 */
package app;

public final class NetConfig {
    public static String host = "mobile.quote.example";
    public static int port = 9528;
    public static int httpPort = 80;
    public static String backupHost = "mobile2.quote.example";
    public static boolean useSecure = true;
    // HexinMidlet sets it from the login reply: the server asks for the WAP gateway (STATE_IAP_WAP)
    public static boolean useFallback = true;
    public static NetworkConnection connection;
    public static int connectAttempts;
    public static int retryCount;

    static {
        connectAttempts = 0;
        retryCount = 0;
    }

    /**
     * Each call starts a new connect on the same object. disconnect closes it but keeps the
     * reference, so the next connect reuses it.
     */
    public static void connect() {
        if (connection == null) {
            connection = new NetworkConnection();
        }

        connection.startConnect();
    }

    public static void disconnect() {
        if (connection != null) {
            connection.closeConnection();
        }
    }
}
