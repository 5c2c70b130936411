/*
 * Builds HttpURLConnection requests with a fixed timeout and reads details of the response:
 * request configures the connection, requestRange adds a Range header, and getResponse forces the
 * exchange before the length is read.
 */
package megabyte.tdm.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled read fails after
     * 30 s.
     */
    private static final int TIMEOUT = 30000;

    /**
     * An unconnected request; a non-empty body is sent with it.
     */
    public static HttpURLConnection request(URL url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);

        // The body must not be null; an empty body leaves the connection unopened.
        if (body.length() > 0) {
            connection.setDoOutput(true);
            // getOutputStream opens the connection, so no request header can be set after this.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }

        return connection;
    }

    /**
     * A GET of the bytes from..to, both included.
     */
    public static HttpURLConnection requestRange(URL url, long from, long to) throws IOException {
        HttpURLConnection connection = request(url, "GET", "");
        // Both ends are included, so 0 to 99 asks for 100 bytes; setting the header here works
        // because the empty body left the connection unopened.
        connection.setRequestProperty("Range", "bytes=" + from + "-" + to);
        return connection;
    }

    /**
     * Connects and waits for the response's status and headers.
     */
    public static HttpURLConnection getResponse(HttpURLConnection connection) throws IOException {
        // The code is discarded; the call is made so that the request is sent and the headers are
        // read.
        connection.getResponseCode();
        return connection;
    }

    public static boolean hasContentLength(HttpURLConnection connection) {
        // getContentLengthLong is -1 when the header is missing or cannot be parsed.
        return connection.getContentLengthLong() >= 0;
    }

    public static long getContentLength(HttpURLConnection connection) {
        return connection.getContentLengthLong();
    }
}
