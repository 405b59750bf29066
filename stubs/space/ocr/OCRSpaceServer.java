// Replacement for the OCR.space web API (https://apipro1.ocr.space, apipro2, apipro3: POST /parse/image),
// which can't be had here: a small HTTPS server on this machine. It reads the form the app posts
// (apikey, base64Image as a "data:image/...;base64," URI, language, isOverlayRequired, filetype,
// OCREngine) and answers in the API's JSON format, ParsedResults[0].ParsedText holding the text that
// Debian's tesseract reads in the image (English data, whatever the language asked for). A request it
// can't serve, without the API key it was started with or with an image tesseract can't read, gets the
// API's error reply: IsErroredOnProcessing true and the reason in ErrorMessage. It listens on port 443 at
// the address src/test/resources/replacement-hosts gives the three hosts, with the key store named by the
// system property topscanner.replacement.keystore (PKCS12, password changeit): see ReplacementServer.
package space.ocr;

import com.google.mlkit.vision.text.TextRecognizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import replacement.ReplacementServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class OCRSpaceServer {
    private final HttpsServer server;
    private final String apiKey;

    private OCRSpaceServer(String apiKey) throws Exception {
        this.apiKey = apiKey;
        server = ReplacementServer.https("apipro1.ocr.space");
        server.createContext("/parse/image", this::parseImage);
    }

    /** Starts the server; it serves requests that carry apiKey. */
    public static OCRSpaceServer start(String apiKey) throws Exception {
        OCRSpaceServer ocrSpace = new OCRSpaceServer(apiKey);
        ocrSpace.server.start();
        return ocrSpace;
    }

    public void stop() {
        server.stop(0);
    }

    private void parseImage(HttpExchange exchange) throws IOException {
        Map<String, String> form = ReplacementServer.fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
        long start = System.currentTimeMillis();
        JSONObject body;
        try {
            body = reply(form).put("ProcessingTimeInMilliseconds", String.valueOf(System.currentTimeMillis() - start));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ReplacementServer.reply(exchange, 200, body);
    }

    private JSONObject reply(Map<String, String> form) throws JSONException {
        if (!apiKey.equals(form.get("apikey"))) {
            return error(99, "The API key is invalid or missing");
        }
        String image = form.getOrDefault("base64Image", "");
        String text;
        try {
            text = TextRecognizer.tesseract(Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
        } catch (Exception e) {
            return error(3, "Unable to recognize the image: " + e.getMessage());
        }
        JSONObject page = new JSONObject().put("FileParseExitCode", 1).put("ParsedText", text)
                .put("ErrorMessage", "").put("ErrorDetails", "");
        return new JSONObject().put("ParsedResults", new JSONArray().put(page)).put("OCRExitCode", 1)
                .put("IsErroredOnProcessing", false);
    }

    private static JSONObject error(int exitCode, String message) throws JSONException {
        return new JSONObject().put("OCRExitCode", exitCode).put("IsErroredOnProcessing", true)
                .put("ErrorMessage", new JSONArray().put(message));
    }
}
