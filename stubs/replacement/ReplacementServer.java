// Base of the replacement servers for cloud services whose servers can't be had here (Dropbox, Google Drive):
// an HTTPS server on this machine at the loopback address that its host name resolves to (the hosts file
// named by jdk.net.hosts.file, in the tests src/test/resources/replacement-hosts), on port 443, with the key
// store named by the system property topscanner.replacement.keystore (PKCS12, password changeit). Its files
// are kept in the folder <system property topscanner.cloud.dir>/<name>. Tests start and stop the servers.
// Each reply closes its connection: the JDK's HTTPS server at times misses a request sent on a kept-alive
// connection until the client gives up (20 s), so every request comes on a new one.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class ReplacementServer {
    /** The folder holding the service's files. */
    protected final File root;
    private final HttpsServer server;

    protected ReplacementServer(String host, String name) throws Exception {
        server = https(host);
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        root = new File(System.getProperty("topscanner.cloud.dir"), name);
        root.mkdirs();
        server.start();
    }

    /** An HTTPS server, not started yet, on port 443 at the address of host, with the replacements' key store. */
    public static HttpsServer https(String host) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("topscanner.replacement.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // a server stopped while it still answered a request lets go of the port only when that answer ends
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** Answers one request. */
    protected abstract void serve(HttpExchange exchange) throws Exception;

    public void stop() {
        server.stop(0);
    }

    protected static byte[] body(HttpExchange exchange) throws IOException {
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            return new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
        }
        return exchange.getRequestBody().readAllBytes();
    }

    /** The fields of a query string or of a form body. */
    public static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String field : encoded.split("&")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(field.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    protected static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, status, String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }
}
