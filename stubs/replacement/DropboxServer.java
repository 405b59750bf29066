// Replacement for Dropbox's servers (api.dropboxapi.com, content.dropboxapi.com, www.dropbox.com), answering
// the calls the app makes through the served Dropbox SDK: the sign-in (the authorize page, where the local
// account test@localhost approves at once and, as no redirect is asked for, the page shows the code; the token
// endpoint's PKCE code exchange and refresh), users/get_current_account, and files/get_metadata,
// create_folder_v2, list_folder, delete_v2, upload, upload_session/start, append_v2 and finish, and download.
// A file's Dropbox path is its path below the folder <topscanner.cloud.dir>/dropbox. Calls need an access
// token that the server handed out. See ReplacementServer.
package replacement;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps sign-in codes, tokens and unfinished upload sessions only in memory, so they are lost when
 * the server stops, and maps each Dropbox path onto a file below root. The serve method is
 * synchronized, so requests are handled one at a time.
 */
public class DropboxServer extends ReplacementServer {
    public static final String ACCOUNT = "test@localhost";

    /** Code challenge of each code the authorize page handed out. */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<String, ByteArrayOutputStream> sessions = new HashMap<>();

    public DropboxServer() throws Exception {
        super("api.dropboxapi.com", "dropbox");
    }

    @Override
    protected synchronized void serve(HttpExchange exchange) throws Exception {
        String route = exchange.getRequestURI().getPath();
        if (route.equals("/oauth2/authorize")) {
            String code = UUID.randomUUID().toString();
            codes.put(code, fields(exchange.getRequestURI().getRawQuery()).get("code_challenge"));
            reply(exchange, 200, code.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (route.equals("/oauth2/token")) {
            token(exchange, fields(new String(body(exchange), StandardCharsets.UTF_8)));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Access tokens never expire here, even though the reply says expires_in 14400. Dropbox
        // instead answers 401 expired_access_token once a short-lived token is past that age.
        if (authorization == null || !accessTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            reply(exchange, 401, new JSONObject().put("error_summary", "invalid_access_token/")
                    .put("error", new JSONObject().put(".tag", "invalid_access_token")));
            return;
        }
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        byte[] body = body(exchange);
        String text = arg != null ? arg : new String(body, StandardCharsets.UTF_8);
        JSONObject args = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        File file = args.has("path") ? new File(root, args.getString("path")) : null;
        switch (route) {
            case "/2/users/get_current_account":
                reply(exchange, 200, account());
                break;
            case "/2/files/get_metadata":
                if (file.exists()) {
                    reply(exchange, 200, metadata(file));
                } else {
                    notFound(exchange);
                }
                break;
            case "/2/files/create_folder_v2":
                // This succeeds even when the folder already exists. Dropbox instead returns a
                // path/conflict error.
                file.mkdirs();
                reply(exchange, 200, new JSONObject().put("metadata", metadata(file)));
                break;
            case "/2/files/list_folder":
                File[] children = file.listFiles();
                if (children == null) {
                    notFound(exchange);
                    break;
                }
                JSONArray entries = new JSONArray();
                for (File child : children) {
                    entries.put(metadata(child));
                }
                // The whole folder comes back in one page and any recursive argument is ignored.
                // Dropbox, by contrast, splits large listings into pages, using has_more and a
                // cursor that list_folder/continue follows.
                reply(exchange, 200, new JSONObject().put("entries", entries).put("cursor", "end").put("has_more", false));
                break;
            case "/2/files/delete_v2":
                if (!file.exists()) {
                    notFound(exchange);
                    break;
                }
                JSONObject deleted = metadata(file);
                // File.delete removes only a file or an empty folder, and the reply is 200 either
                // way. Dropbox deletes a folder together with everything in it.
                file.delete();
                reply(exchange, 200, new JSONObject().put("metadata", deleted));
                break;
            case "/2/files/upload":
                file.getParentFile().mkdirs();
                // The mode argument is ignored and an existing file is overwritten. Dropbox's
                // default add mode instead gives a conflict error when a different file is already
                // at the path.
                Files.write(file.toPath(), body);
                reply(exchange, 200, metadata(file));
                break;
            case "/2/files/upload_session/start":
                String session = UUID.randomUUID().toString();
                sessions.put(session, new ByteArrayOutputStream());
                sessions.get(session).write(body);
                reply(exchange, 200, new JSONObject().put("session_id", session));
                break;
            case "/2/files/upload_session/append_v2":
                sessions.get(args.getJSONObject("cursor").getString("session_id")).write(body);
                reply(exchange, 200, JSONObject.NULL);
                break;
            case "/2/files/upload_session/finish":
                ByteArrayOutputStream content = sessions.remove(args.getJSONObject("cursor").getString("session_id"));
                content.write(body);
                file = new File(root, args.getJSONObject("commit").getString("path"));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), content.toByteArray());
                reply(exchange, 200, metadata(file));
                break;
            case "/2/files/download":
                if (!file.isFile()) {
                    notFound(exchange);
                    break;
                }
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file).toString());
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
                break;
            default:
                reply(exchange, 400, ("Unknown API function: " + route).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The PKCE code exchange and the refresh of an access token. */
    private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
        if ("authorization_code".equals(form.get("grant_type"))) {
            String challenge = codes.remove(form.get("code"));
            byte[] verifier = MessageDigest.getInstance("SHA-256").digest(String.valueOf(form.get("code_verifier")).getBytes(StandardCharsets.US_ASCII));
            if (challenge == null || !challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(verifier))) {
                reply(exchange, 400, new JSONObject().put("error", "invalid_grant"));
                return;
            }
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.add(refreshToken);
            reply(exchange, 200, accessToken().put("refresh_token", refreshToken).put("uid", "1").put("account_id", accountId()));
        } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.contains(form.get("refresh_token"))) {
            reply(exchange, 200, accessToken());
        } else {
            reply(exchange, 400, new JSONObject().put("error", "invalid_grant"));
        }
    }

    private JSONObject accessToken() throws Exception {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        return new JSONObject().put("access_token", accessToken).put("token_type", "bearer").put("expires_in", 14400);
    }

    private static String accountId() {
        return String.format("dbid:%35s", "local").replace(' ', '0');
    }

    private static JSONObject account() throws Exception {
        return new JSONObject().put("account_id", accountId()).put("email", ACCOUNT).put("email_verified", true)
                .put("disabled", false).put("locale", "en").put("referral_link", "https://www.dropbox.com/referrals/local")
                .put("is_paired", false).put("account_type", new JSONObject().put(".tag", "basic"))
                .put("root_info", new JSONObject().put(".tag", "user").put("root_namespace_id", "1").put("home_namespace_id", "1"))
                .put("name", new JSONObject().put("given_name", "Test").put("surname", "Local").put("familiar_name", "Test")
                        .put("display_name", "Test Local").put("abbreviated_name", "TL"));
    }

    private JSONObject metadata(File file) throws Exception {
        String path = file.getPath().substring(root.getPath().length());
        JSONObject metadata = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file").put("name", file.getName())
                .put("id", "id:" + path).put("path_lower", path.toLowerCase(Locale.US)).put("path_display", path);
        if (file.isFile()) {
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = time.format(new Date(file.lastModified()));
            metadata.put("client_modified", modified).put("server_modified", modified)
                    .put("rev", String.format("%09x", file.lastModified())).put("size", file.length());
        }
        return metadata;
    }

    private static void notFound(HttpExchange exchange) throws Exception {
        reply(exchange, 409, new JSONObject().put("error_summary", "path/not_found/")
                .put("error", new JSONObject().put(".tag", "path").put("path", new JSONObject().put(".tag", "not_found"))));
    }
}
