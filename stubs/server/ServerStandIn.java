/*
 * Server stand-in: a small working replacement for the app's servers (its *.example hosts, the
 * weather service and the flight-status service), which can't be had here. It runs in the app's
 * JVM (AppDriver starts it for the start command and the tests) and ends with it. The JVM's https
 * proxy setting (https.proxyHost=127.0.0.1, given by the start command and by surefire; the port is
 * the one start() publishes as https.proxyPort) sends every request of the app here: a CONNECT to a
 * served host is relayed to an HTTPS server that holds this stand-in's own certificate (the build
 * makes it, with the served hosts as names, and javax.net.ssl.trustStore trusts it); other hosts
 * are refused, as a machine without network would. Each request is answered by its host's part.
 */
package server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class ServerStandIn {
    private static ServerStandIn instance;
    private static final Travellers travellers = new Travellers();

    private final Map<String, HttpHandler> parts = new HashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "server-stand-in");
        t.setDaemon(true);
        return t;
    });
    private int httpsPort;

    /** Starts the stand-in once per JVM and gives the https proxy setting its port. */
    public static synchronized void start() throws Exception {
        if (instance != null) return;
        ServerStandIn server = new ServerStandIn();
        // the hosts here are the certificate's names too (server.hosts in pom.xml)
        server.route(new Weather(), "api.openweathermap.org");
        server.route(travellers, "api.guideapp.example", "api.travel-app.example");
        server.route(new Flights(), "api.flightstats.com");
        server.route(new Accounts(), "accounts.guide-service.example", "portal.travel-app.example", "voyager.example",
                "api.voyager.example");
        server.route(new GuideContent(), "data.example", "data.travelguide.example", "guides.example", "data.guides.example",
                "cdn.cityguide.example", "update.guide-content.example", "update.guideapp.example", "iosdata.guideapp.example");
        System.setProperty("https.proxyPort", String.valueOf(server.listen()));
        instance = server;
    }

    /**
     * What the app has posted and the stand-in keeps, of one kind, every user's: "trips",
     * "accommodations", "transports", "expenses", "mails", "journals", "flight_alerts", "tracking".
     */
    public static List<JSONObject> kept(String kind) {
        return travellers.kept(kind);
    }

    private void route(HttpHandler part, String... hosts) {
        for (String host : hosts) parts.put(host, part);
    }

    private int listen() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        String keyStore = System.getProperty("server.keyStore", "target/server/server.p12");
        char[] password = System.getProperty("server.keyStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // the TLS provider in force: under Robolectric, Conscrypt once a test has started, so the
        // stand-in is started from inside a test (AppDriver), not from a class-level setup
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::dispatch);
        https.setExecutor(threads);
        https.start();
        httpsPort = https.getAddress().getPort();

        ServerSocket proxy = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    threads.execute(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        }, "server-stand-in-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        return proxy.getLocalPort();
    }

    /** The proxy side: a CONNECT to a served host becomes a byte tunnel to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String[] request = readHead(in).split(" ");
            String host = request.length > 1 ? request[1].replaceAll(":\\d+$", "") : "";
            if (!"CONNECT".equals(request[0]) || !parts.containsKey(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                threads.execute(() -> pipe(in, inner));
                pipe(inner.getInputStream(), c);
            }
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while (matched < 4 && (b = in.read()) >= 0) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString("US-ASCII");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            HttpHandler part = parts.get(host);
            if (part == null) send(exchange, 404, "text/plain", "no such host".getBytes(StandardCharsets.UTF_8));
            else part.handle(exchange);
            Log.i("ServerStandIn", exchange.getRequestMethod() + " https://" + host + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- helpers for the parts

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void sendJson(HttpExchange exchange, int code, Object json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The query parameters of the request, decoded, in their order. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }
}
