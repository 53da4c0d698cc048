// Backend stand-in (test code, not the app's): the app's PHP backend as a small server on this machine,
// HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443. It answers on the path only; the host names reach it
// through the hosts file beside it (-Djdk.net.hosts.file), and HTTPS uses the key of the test
// truststore (-Djavax.net.ssl.trustStore), whose certificate names every host of that file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** The thread that marks this JVM's running servers; another class loader's copy of this class stops them through it. */
    private static final String OWNER = "backend-owner";

    static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        AccountRoutes.register(ROUTES);
        FmRoutes.register(ROUTES);
        CallRoutes.register(ROUTES);
        SettingRoutes.register(ROUTES);
        MoneyRoutes.register(ROUTES);
        ChatRoutes.register(ROUTES);
        MemberRoutes.register(ROUTES); // after ChatRoutes: its getMemberAllInfoByUserid adds the photos and seen_time
        RecordRoutes.register(ROUTES);
        OldRoutes.register(ROUTES);
    }

    private static HttpServer http, https;
    private static ExecutorService executor;
    private static Thread owner;

    /** Starts the servers once; later calls do nothing. */
    public static synchronized void start() {
        if (owner != null) return;
        // servers started by this class in another class loader (another Robolectric sandbox) give way
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (OWNER.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        try {
            String store = Objects.requireNonNull(System.getProperty("javax.net.ssl.trustStore"), "javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https = secure;
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", Backend::dispatch);
                server.setExecutor(executor);
                server.start();
            }
        } catch (Exception e) {
            stopServers();
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        owner = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stop();
            }
        }, OWNER);
        owner.setDaemon(true);
        owner.start();
    }

    public static synchronized void stop() {
        if (owner == null) return;
        Thread t = owner;
        owner = null;
        stopServers();
        t.interrupt();
    }

    private static void stopServers() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        http = https = null;
        executor = null;
    }

    private static void dispatch(HttpExchange ex) {
        try (ex) {
            Reply reply;
            try {
                Route route = ROUTES.get(ex.getRequestURI().getPath());
                reply = route == null ? new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8))
                        : route.handle(new Request(ex));
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
