/*
 * Stand-in for the IPTV endpoint (not the real service): a small HTTP server on 127.0.0.1 that
 * takes the form POSTs of RemoveIPTVRequest and AddIPTVRequest (fields U, P, ID, url-encoded)
 * on any path, records each one as a line "<path> <field>=<value>&..." of forms.txt (values
 * decoded), and answers 200 "OK". The app reads nothing from the answer but its status.
 * Run: java stubs/java/localserver/IptvServer.java <port> <folder>, then point the "prefs" keys
 * iptv_remove_user / iptv_add_user at http://127.0.0.1:<port>/...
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class IptvServer {

    private final HttpServer server;
    private final File forms;

    public IptvServer(int port, File folder) throws IOException {
        folder.mkdirs();
        forms = new File(folder, "forms.txt");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            StringBuilder line = new StringBuilder(exchange.getRequestURI().getPath()).append(' ');
            String body = read(exchange.getRequestBody());
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                if (line.charAt(line.length() - 1) != ' ') line.append('&');
                line.append(URLDecoder.decode(kv[0], "UTF-8")).append('=')
                        .append(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            synchronized (this) {
                Files.write(forms.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            status = 200;
        }
        byte[] answer = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        IptvServer server = new IptvServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("IPTV endpoint stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
