// Replacement for the Google Drive API (www.googleapis.com, Drive v3), answering the calls the app makes
// through the served Google API client: files.list (spaces=drive, optionally q=name='...' and/or mimeType='...'
// joined by "and"), files.create (a folder, or a file by the resumable upload protocol), files.update of a file's
// content (resumable, sent as POST with X-HTTP-Method-Override: PATCH), files.delete and files.get with alt=media
// (ranged downloads).
// Files and folders are kept in the folder <topscanner.cloud.dir>/googledrive, under their names as a tree
// below the root folder ("root"); their ids and types are known to the running server. A call needs a bearer
// token (the GoogleAuthUtil stand-in hands one out). See ReplacementServer.
package replacement;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer extends ReplacementServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String FOLDER = "application/vnd.google-apps.folder";

    /** Metadata of each file and folder by id (id, name, mimeType, parents). */
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    /** Resumable uploads begun, by upload id: the file's metadata and the content received so far. */
    private final Map<String, JSONObject> uploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new HashMap<>();

    public DriveServer() throws Exception {
        super("www.googleapis.com", "googledrive");
    }

    @Override
    protected synchronized void serve(HttpExchange exchange) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            error(exchange, 401, "Login Required");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        String method = override != null ? override : exchange.getRequestMethod();
        byte[] body = body(exchange);
        if (path.startsWith(UPLOAD) && query.containsKey("upload_id")) {
            receive(exchange, query.get("upload_id"), body);
        } else if (path.startsWith(UPLOAD)) {
            JSONObject metadata = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
            if (path.length() > UPLOAD.length()) {
                metadata.put("id", path.substring(UPLOAD.length() + 1));
            }
            if (!metadata.has("mimeType")) {
                metadata.put("mimeType", exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"));
            }
            String upload = UUID.randomUUID().toString().replace("-", "");
            uploads.put(upload, metadata);
            received.put(upload, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", "https://www.googleapis.com" + UPLOAD + "?uploadType=resumable&upload_id=" + upload);
            reply(exchange, 200, new byte[0]);
        } else if (path.equals(FILES) && method.equals("GET")) {
            list(exchange, query.get("q"));
        } else if (path.equals(FILES) && method.equals("POST")) {
            JSONObject item = store(new JSONObject(new String(body, StandardCharsets.UTF_8)), null);
            if (item == null) {
                error(exchange, 404, "File not found: parent");
            } else {
                reply(exchange, 200, item);
            }
        } else if (path.startsWith(FILES + "/") && items.containsKey(path.substring(FILES.length() + 1))) {
            JSONObject item = items.get(path.substring(FILES.length() + 1));
            if (method.equals("DELETE")) {
                items.remove(item.getString("id"));
                file(item).delete();
                reply(exchange, 204, new byte[0]);
            } else if ("media".equals(query.get("alt"))) {
                download(exchange, file(item));
            } else {
                reply(exchange, 200, item);
            }
        } else {
            error(exchange, 404, "File not found: " + path);
        }
    }

    private void list(HttpExchange exchange, String q) throws Exception {
        Map<String, String> terms = new HashMap<>();
        if (q != null) {
            for (String term : q.trim().split("\\s+and\\s+")) {
                Matcher matcher = Pattern.compile("(name|mimeType)\\s*=\\s*'([^']*)'").matcher(term);
                if (!matcher.matches()) {
                    error(exchange, 400, "Invalid Value: q");
                    return;
                }
                terms.put(matcher.group(1), matcher.group(2));
            }
        }
        JSONArray files = new JSONArray();
        for (JSONObject item : items.values()) {
            boolean matches = true;
            for (Map.Entry<String, String> term : terms.entrySet()) {
                matches &= term.getValue().equals(item.optString(term.getKey()));
            }
            if (matches) {
                files.put(item);
            }
        }
        reply(exchange, 200, new JSONObject().put("kind", "drive#fileList").put("files", files));
    }

    /** Takes a chunk of a resumable upload (Content-Range: bytes first-last/total); the last one stores the file. */
    private void receive(HttpExchange exchange, String upload, byte[] chunk) throws Exception {
        ByteArrayOutputStream content = received.get(upload);
        if (content == null) {
            error(exchange, 404, "No such upload");
            return;
        }
        content.write(chunk);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long total = Long.parseLong(range.substring(range.indexOf('/') + 1));
        if (content.size() < total) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
            reply(exchange, 308, new byte[0]);
            return;
        }
        received.remove(upload);
        JSONObject item = store(uploads.remove(upload), content.toByteArray());
        if (item == null) {
            error(exchange, 404, "File not found: parent");
        } else {
            reply(exchange, 200, item);
        }
    }

    /**
     * Makes a file or folder, or changes a file (metadata with an id); content null for metadata alone.
     * Null when the parent folder is unknown.
     */
    private JSONObject store(JSONObject metadata, byte[] content) throws Exception {
        JSONObject item = metadata.has("id") ? items.get(metadata.getString("id")) : null;
        if (item == null) {
            JSONArray parents = metadata.optJSONArray("parents");
            String parent = parents != null ? parents.getString(0) : "root";
            if (!parent.equals("root") && !(items.containsKey(parent) && FOLDER.equals(items.get(parent).getString("mimeType")))) {
                return null;
            }
            item = new JSONObject().put("kind", "drive#file").put("id", UUID.randomUUID().toString().replace("-", ""))
                    .put("parents", new JSONArray(Arrays.asList(parent)));
        } else {
            file(item).delete();
        }
        item.put("name", metadata.optString("name", item.optString("name")))
                .put("mimeType", metadata.optString("mimeType", item.optString("mimeType", "application/octet-stream")));
        File file = file(item);
        if (FOLDER.equals(item.getString("mimeType"))) {
            file.mkdirs();
        } else if (content != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
            item.put("size", String.valueOf(content.length));
        }
        items.put(item.getString("id"), item);
        return item;
    }

    /** Where a file or folder is kept: its path of names below the root folder. */
    private File file(JSONObject item) throws Exception {
        String parent = item.getJSONArray("parents").getString(0);
        return new File(parent.equals("root") ? root : file(items.get(parent)), item.getString("name"));
    }

    /** The content, or the part of it that a Range header (bytes=first-last) asks for. */
    private static void download(HttpExchange exchange, File file) throws Exception {
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            reply(exchange, 200, content);
            return;
        }
        String[] bounds = range.substring(range.indexOf('=') + 1).split("-");
        int first = Integer.parseInt(bounds[0]);
        int last = bounds.length > 1 ? Math.min(Integer.parseInt(bounds[1]), content.length - 1) : content.length - 1;
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        reply(exchange, 206, Arrays.copyOfRange(content, first, last + 1));
    }

    private static void error(HttpExchange exchange, int code, String message) throws Exception {
        reply(exchange, code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }
}
