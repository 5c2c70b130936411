/*
 * Server's public fields both set its behaviour and record the Range requests it honours; tests
 * set them before issuing requests, since handle reads them on pool threads for each request. rows
 * reads whatever list page sits in android.R.id.content, await polls while running the main
 * looper, and randomBytes gives repeatable content.
 */
package megabyte.tdm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** What the tests share: an HTTP server on 127.0.0.1, the rows of the shown page, waiting. */
public final class Fixtures {
    /** Serves byte arrays by path; 404 for others. */
    public static final class Server implements AutoCloseable {
        /**
         * Keyed by the URL path without its leading '/', since handle strips that; the map is
         * concurrent so tests may add files while requests run.
         */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * Start byte of every honoured Range request, in arrival order.
         */
        public final List<Long> rangeStarts = new CopyOnWriteArrayList<>();
        /**
         * Highest number of honoured ranged responses that were in progress at the same time.
         */
        public final AtomicInteger maxRangesAtOnce = new AtomicInteger();
        /**
         * When false, a Range header is ignored and the whole body is sent with status 200.
         */
        public volatile boolean honourRange = true;
        /**
         * When false, the length is given as 0, so HttpServer sends a chunked body with no
         * Content-Length.
         */
        public volatile boolean sendLength = true;
        /**
         * Any value other than 200 is sent on its own, without a body, for every existing file.
         */
        public volatile int status = 200;
        public volatile int delayMillis;
        private final AtomicInteger rangesAtOnce = new AtomicInteger();
        private final HttpServer server;

        public Server() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool serves requests in parallel; the default executor handles one at a
            // time, so maxRangesAtOnce could never pass 1.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::handle);
            server.start();
        }

        public String url(String name) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        }

        private void handle(HttpExchange exchange) throws IOException {
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
            if (body == null || status != 200) {
                exchange.sendResponseHeaders(body == null ? 404 : status, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = body.length - 1;
            boolean ranged = range != null && honourRange;
            if (ranged) {
                // bytes=100-199 gives from 100 and to 199.
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                to = Integer.parseInt(bounds[1]);
                rangeStarts.add((long) from);
                maxRangesAtOnce.accumulateAndGet(rangesAtOnce.incrementAndGet(), Math::max);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            // The length is to - from + 1 because both ends are included, so 100-199 sends 100
            // bytes.
            exchange.sendResponseHeaders(ranged ? 206 : 200, sendLength ? to - from + 1 : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sent in 64 KiB pieces, each followed by the delay: 1,500,000 bytes take 23
                // pieces.
                for (int i = from; i <= to; i += 65536) {
                    out.write(body, i, Math.min(65536, to + 1 - i));
                    Thread.sleep(delayMillis);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            } finally {
                // In finally, so the count drops even when the client disconnects mid-body.
                if (ranged) {
                    rangesAtOnce.decrementAndGet();
                }
            }
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** The rows of the page that the activity shows, once the main looper is idle. */
    public static List<String> rows(FragmentActivity activity) {
        // Idling first lets pending fragment transactions and adapter changes apply.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    /** Waits up to 30 s for the condition, idling the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, then the deadline, then the looper is idled and the loop
        // sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeded by size, so the same size always gives the same bytes.
        new java.util.Random(size).nextBytes(bytes);
        return bytes;
    }
}
