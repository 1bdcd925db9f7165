// Stand-in for the SDK's back-end servers (config init, reports and stats, sign-in, auto-login,
// real-name check, and the login's level, member, adult check and game config): an HTTP server on 127.0.0.1 that the code reaches as the JVM's HTTP proxy
// (install: EnvConfig staging on, http.proxyHost/http.proxyPort naming it). Each path answers
// what a run gave it (404 until then; reports and stats 200), gzip-packed when the request accepts gzip, and every
// request is recorded.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class BackendStub {
    /** The config init endpoint that AsyncInitUtils posts to. */
    public static final String CONFIG_INIT = "/sdkservice/api/sdkconfig/init/v2";
    /** The login's level, member, adult check and game config endpoints (LoginManager). */
    public static final String USER_LEVEL = "/sdkservice/api/user/level";
    public static final String MEMBER = "/sdkservice/api/member/info";
    public static final String ADULT_CHECK = "/sdkservice/api/antiaddiction/adult/check";
    public static final String GAME_CONFIG = "/sdkservice/api/game/config";
    /** The report endpoint that ReportSender posts events to; answers 200 unless a run says. */
    public static final String REPORT = "/sdkservice/api/report";
    /** The stats endpoint that the stats requests (app.stat.request) post to; answers 200 too. */
    public static final String STATS = "/sdkservice/api/stat";
    /** The sign-in (WebLoginLauncher), auto-login (LoginFlowStarter) and real-name check endpoints. */
    public static final String LOGIN = "/sdkservice/api/login";
    public static final String AUTO_LOGIN = "/sdkservice/api/login/auto";
    public static final String REAL_NAME = "/sdkservice/api/realname/check";

    /** A request as the stand-in received it; uri is absolute when it came as a proxy request. */
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String uri, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final Map<String, List<Request>> received = new ConcurrentHashMap<>();

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        answer(REPORT, HttpURLConnection.HTTP_OK, "{}");
        answer(STATS, HttpURLConnection.HTTP_OK, "{}");
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Makes path answer status with body (a config, say) from now on. */
    public void answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
    }

    /** The requests received for path, oldest first. */
    public List<Request> received(String path) {
        return received.getOrDefault(path, new ArrayList<>());
    }

    /** Points this JVM's staging traffic at the stand-in. */
    public void install() {
        System.setProperty("ds.staging", "true");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        System.clearProperty("ds.staging");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(new Request(
                exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), body));
        Object[] answer = answers.get(path);
        int status = answer == null ? HttpURLConnection.HTTP_NOT_FOUND : (Integer) answer[0];
        byte[] out = answer == null ? new byte[0] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (out.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(out);
            }
            out = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream responseBody = exchange.getResponseBody()) {
            responseBody.write(out);
        }
    }
}
