// Replacement for the app's own fax server, whose host isn't known: a small HTTP server on this machine's
// loopback, at the base address the Java system property topscanner.fax.server gives (class Url and
// HttpUtils call it there). It hands out the Phaxio key pair it was started with to a key request
// (POST /getPHAKeyInfo, and the spare /getSparePHAKeyInfo2) that names the fax client and device, records
// each fax reported to GET /sendFax, and answers GET /getWhiteUserInfo with its white list of user ids.
// Its base address answers with just the headers: their Date is the network date the check-in reads.
package faxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import replacement.ReplacementServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FaxServer {
    private static final String SETTING = "topscanner.fax.server";
    private final HttpServer server;
    private final String key = UUID.randomUUID().toString();
    private final String secret = UUID.randomUUID().toString();
    private final List<Map<String, String>> sentFaxes = Collections.synchronizedList(new ArrayList<>());
    private final List<String> whiteList = Collections.synchronizedList(new ArrayList<>());

    private FaxServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/getPHAKeyInfo", this::keyInfo);
        server.createContext("/getSparePHAKeyInfo2", this::keyInfo);
        server.createContext("/sendFax", exchange -> {
            sentFaxes.add(ReplacementServer.fields(exchange.getRequestURI().getRawQuery()));
            ReplacementServer.reply(exchange, 200, "{\"data\":{\"resultType\":0}}");
        });
        server.createContext("/getWhiteUserInfo", exchange -> {
            JSONArray users = new JSONArray();
            try {
                for (String userId : whiteList.toArray(new String[0])) {
                    users.put(new JSONObject().put("userId", userId));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            ReplacementServer.reply(exchange, 200, users);
        });
    }

    /**
     * Starts the server at the port the setting names, or at a free one, which the setting then names (so the
     * addresses the app has read stay valid when a later start binds the same port).
     */
    public static FaxServer start() throws IOException {
        String address = System.getProperty(SETTING);
        FaxServer fax = new FaxServer(address == null ? 0 : URI.create(address).getPort());
        fax.server.start();
        System.setProperty(SETTING, "http://localhost:" + fax.server.getAddress().getPort());
        return fax;
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each fax reported to /sendFax, in order. */
    public List<Map<String, String>> sentFaxes() {
        return sentFaxes;
    }

    /** Puts a user id on the white list. */
    public void whiteList(String userId) {
        whiteList.add(userId);
    }

    private void keyInfo(HttpExchange exchange) throws IOException {
        Map<String, String> form = ReplacementServer.fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject data = new JSONObject();
        try {
            if (form.getOrDefault("fax_client_id", "").isEmpty() || form.getOrDefault("device_id", "").isEmpty()) {
                data.put("resultType", 2).put("errorMessage", "fax_client_id and device_id are needed");
            } else {
                data.put("resultType", 0).put("data_k", key).put("data_s", secret);
            }
            ReplacementServer.reply(exchange, 200, new JSONObject().put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

}
