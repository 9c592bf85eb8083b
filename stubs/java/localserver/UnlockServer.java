/*
 * Stand-in for the unlock service (not the real service): a small HTTP server on 127.0.0.1 that
 * serves POST request_unlock as the app's UnlockRequestService sends it (UnlockData as JSON:
 * "email", "device_id"). It checks the e-mail and the device id, records the request as a line
 * of requests.txt, "sends" the confirmation by writing it to mail/<device id>.txt, and answers
 * {"success", "mailSent", "errorMessage"} as UnlockResponse reads it. It only records requests:
 * it never unlocks anything.
 * Run: java stubs/java/localserver/UnlockServer.java <port> <folder>, then point the "prefs" key
 * unlock_base_url at http://127.0.0.1:<port>/
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnlockServer {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9+._%-]{1,64}@[A-Za-z0-9][A-Za-z0-9-]{0,64}(\\.[A-Za-z0-9][A-Za-z0-9-]{0,25})+");
    // The app sends the install's UUID; anything else could not name a file safely either.
    private static final Pattern DEVICE_ID = Pattern.compile("[A-Za-z0-9-]{1,64}");

    private final HttpServer server;
    private final File folder;

    public UnlockServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/request_unlock", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"success\":false,\"mailSent\":false,\"errorMessage\":\"POST only\"}");
            return;
        }
        String body = read(exchange.getRequestBody());
        String email = field(body, "email");
        String deviceId = field(body, "device_id");
        boolean success = false;
        boolean mailSent = false;
        String error = null;
        if (email == null || !EMAIL.matcher(email).matches()) {
            error = "Invalid email";
        } else if (deviceId == null || !DEVICE_ID.matcher(deviceId).matches()) {
            error = "Invalid device id";
        } else {
            append(new File(folder, "requests.txt"), System.currentTimeMillis() + " " + email + " " + deviceId + "\n");
            success = true;
            try {
                File mail = new File(new File(folder, "mail"), deviceId + ".txt");
                mail.getParentFile().mkdirs();
                Files.write(mail.toPath(), ("To: " + email + "\nSubject: Unlock request received\n\n"
                        + "We received your unlock request for the device " + deviceId + ". We will write to you"
                        + " again once your device is added to the white list.\n").getBytes(StandardCharsets.UTF_8));
                mailSent = true;
            } catch (IOException e) {
                error = "Mail not sent";
            }
        }
        answer(exchange, 200, "{\"success\":" + success + ",\"mailSent\":" + mailSent
                + (error == null ? "" : ",\"errorMessage\":\"" + error + "\"") + "}");
    }

    /**
     * The string value of a top-level key of a flat JSON object, unescaped, or null.
     */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        String raw = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = raw.charAt(++i);
            if (e == 'u') {
                out.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
        }
        return out.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static synchronized void append(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        UnlockServer server = new UnlockServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("unlock service stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
