/*
 * Runs a real HTTP server on a loopback port and sends one asynchronous GET through BasicProtocol.
 * The server's handler records the query and the app key header it received in atomic references.
 * The callback stores the body and the thread that delivered it. The test pumps the paused
 * Robolectric main looper until onAfter marks the end. It then checks the body, the query built
 * from the params map, the header, and that the answer arrived on the main thread.
 */
package net.cynefen.ares.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicProtocolTest {

    private HttpServer server;
    /**
     * The handler thread writes these and the test thread reads them, hence atomic references
     * rather than plain fields.
     */
    private final AtomicReference<String> receivedQuery = new AtomicReference<>();
    private final AtomicReference<String> receivedAppKey = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", exchange -> {
            receivedQuery.set(exchange.getRequestURI().getQuery());
            receivedAppKey.set(exchange.getRequestHeaders().getFirst("X-App-Key"));
            // The length header is the encoded byte count, so the body is sent with a fixed length
            // that matches what is written.
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, freeing its port and threads before the next
        // test.
        server.stop(0);
    }

    /**
     * Gives the test a GET call into BasicProtocol's request method, using the base headers built
     * from the Robolectric application and a fixed tag.
     */
    private static class Client extends BasicProtocol {
        void get(String url, Map<String, String> params, VmailCallBack callBack) {
            asynchronousRequestByHeaders(GET, getBaseHeaders(RuntimeEnvironment.getApplication()), url, "tag", params, callBack);
        }
    }

    private static class Result extends VmailCallBack<String> {
        volatile String body;
        volatile Thread thread;
        /**
         * Volatile because the callback thread sets these fields while the test thread polls them.
         */
        volatile boolean after;

        @Override
        public String parseNetworkResponse(Response response, int id) throws Exception {
            return response.body().string();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Keeps the default error handling; on failure body stays null, so the body assertion
            // is what fails.
            super.onError(call, e, id);
        }

        @Override
        public void onResponse(String response, int id) {
            body = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Set last, so once awaitAfter sees it, the earlier volatile writes of body and thread
            // are visible too.
            after = true;
        }
    }

    /**
     * Polls for up to 10 seconds. Each pass idles the paused main looper so callbacks posted to it
     * run; without that they would never execute. On timeout it returns quietly and leaves the
     * assertions to fail.
     */
    private static void awaitAfter(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!result.after && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void getSendsBaseHeadersAndParamsAndAnswersOnMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("q", "server_map");
        Result result = new Result();

        new Client().get("http://localhost:" + server.getAddress().getPort() + "/api", params, result);
        awaitAfter(result);

        assertEquals("{\"ok\":true}", result.body);
        // The params map must be encoded into the URL, arriving as q=server_map.
        assertEquals("q=server_map", receivedQuery.get());
        assertEquals(BasicProtocol.XAPPKEY, receivedAppKey.get());
        // The callback must run on the main looper's thread, not on the thread that did the
        // network call.
        assertSame(Looper.getMainLooper().getThread(), result.thread);
    }
}
