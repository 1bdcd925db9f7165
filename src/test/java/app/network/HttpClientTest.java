/*
 * Sends requests through HttpClient over plain HTTP to a BackendStub on the loopback address, then
 * checks both the returned HttpResponse and what the stub recorded. Each test builds requests with
 * request(), runs each one through a fresh HttpClient, and checks failures through the
 * DiagnosisReporter log tag that Robolectric's ShadowLog captures. The TLS test puts a
 * ChangeHolder in the static TlsSocketFactory.quickRedirect to see the sockets the client creates.
 * stop() clears that field after every test, so later tests run without the hook.
 */
package app.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.patch.ChangeHolder;
import backend.BackendStub;
import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.network.HttpRequest;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** HttpClient against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * A new stub per test, so received() lists only the current test's requests.
     */
    private BackendStub server;

    @Before
    public void start() throws IOException {
        server = new BackendStub();
    }

    @After
    public void stop() {
        server.stop();
        // quickRedirect is static, so a holder left behind by the TLS test would still be called
        // in later tests.
        TlsSocketFactory.quickRedirect = null;
    }

    /**
     * The path serves as the request's name, which assertReported matches as the log prefix, and
     * as the URL path on the stub's port.
     */
    private HttpRequest request(String path, HttpRequest.Method method) {
        return new HttpRequest(path, "http://127.0.0.1:" + server.port() + path, method);
    }

    /**
     * Passes when any captured message starts with the name, a space and the step, and also
     * contains the detail anywhere. OR-ing over every item lets unrelated messages under the same
     * tag pass through without failing the check.
     */
    private static void assertReported(String name, String step, String detail) {
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DiagnosisReporter")) {
            found |= item.msg.startsWith(name + " " + step) && item.msg.contains(detail);
        }
        assertTrue(name + " " + step + " not reported", found);
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void getAndPostWithHeadersFormBodyAndGzip() {
        server.answer("/hello", 200, "hi there");
        HttpRequest get = request("/hello", HttpRequest.Method.GET);
        get.k().add(new HttpHeader("X-Test", "7"));
        HttpResponse response = new HttpClient().execute(get);
        assertEquals(200, response.getStatusCode());
        assertEquals("hi there", new String(response.getBody(), UTF_8));

        HttpRequest post = request("/hello", HttpRequest.Method.POST);
        post.j().add(new HttpHeader("a", "x y"));
        // The empty-valued pair is left out of the encoded body, and the space in "x y" becomes
        // "+", which gives "a=x+y&b=1" below.
        post.j().add(new HttpHeader("skipped", ""));
        post.j().add(new HttpHeader("b", "1"));
        post.k().add(new HttpHeader("Accept-Encoding", "gzip"));
        // the stand-in packs its answer with gzip; the client unpacks it
        assertEquals("hi there", new String(new HttpClient().execute(post).getBody(), UTF_8));

        List<BackendStub.Request> got = server.received("/hello");
        assertEquals("GET", got.get(0).method);
        assertEquals("7", got.get(0).header("X-Test"));
        // The GET carries no body, so the stub records an empty string.
        assertEquals("", got.get(0).body);
        assertEquals("POST", got.get(1).method);
        assertEquals("a=x+y&b=1", got.get(1).body);
    }

    @Test
    public void failuresGiveEmptyOrNullResponseAndDiagnosisReport() throws IOException {
        // A non-200 status still yields a response, with an empty body rather than null, and the
        // report includes the status line.
        HttpResponse response = new HttpClient().execute(request("/missing", HttpRequest.Method.GET));
        assertEquals(404, response.getStatusCode());
        assertEquals(0, response.getBody().length);
        assertReported("/missing", DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_STATUS_CODE_IS_NOT_200, "404 Not Found");

        // A refused connection yields null instead of a response.
        assertNull(new HttpClient().execute(new HttpRequest("down",
                "http://127.0.0.1:" + closedPort() + "/", HttpRequest.Method.GET)));
        assertReported("down", DiagnosisStep.KEY_EXCEPTION_WHEN_PERFORM_REQUEST, "ConnectException");

        // An unknown scheme fails while the connection is being created, before anything is sent,
        // and is reported under its own step.
        assertNull(new HttpClient().execute(new HttpRequest("bad", "nohttp://x/", HttpRequest.Method.GET)));
        assertReported("bad", DiagnosisStep.KEY_EXCEPTION_WHEN_CREATE_CONNECTION, "MalformedURLException");
    }

    @Test
    public void httpsSocketsAllowOnlyTls11And12() throws IOException {
        // Filled from inside the client's socket creation, so it uses a list that is safe to add
        // to from any thread.
        final List<Object> sockets = new CopyOnWriteArrayList<>();
        TlsSocketFactory.quickRedirect = new ChangeHolder() {
            @Override
            public boolean isSupported(int methodId, Object target, Object[] args) {
                if (methodId == 127) {
                    sockets.add(args[0]); // enableTls: watch the socket, let the body run
                }
                // Returning false means dispatch is never used and the hooked method runs its own
                // body, so the socket gets its real protocol settings.
                return false;
            }

            @Override
            public Object dispatch(int methodId, Object target, Object[] args) {
                return null;
            }
        };
        // nothing listens there, so the connect fails after the socket is made
        assertNull(new HttpClient().execute(new HttpRequest("tls",
                "https://127.0.0.1:" + closedPort() + "/", HttpRequest.Method.GET)));
        assertReported("tls", DiagnosisStep.KEY_EXCEPTION_WHEN_PERFORM_REQUEST, "ConnectException");
        // the platform may support fewer of the two (Conscrypt has no TLSv1.1), never TLSv1.3
        List<String> enabled = Arrays.asList(((SSLSocket) sockets.get(0)).getEnabledProtocols());
        assertTrue(enabled.contains("TLSv1.2"));
        // The enabled set must be a subset of TLSv1.1 and TLSv1.2. The set is put in the message,
        // so a failure shows what was enabled.
        assertTrue(enabled + "", Arrays.asList("TLSv1.1", "TLSv1.2").containsAll(enabled));
    }
}
