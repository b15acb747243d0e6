/*
 * Stand-in for the app's upload server: java stubs/UploadServer.java [port] [folder]. POST /appapi/?service=Upload.upload
 * stores the form's file under a new unique name; GET /upload/<name> serves it back.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class UploadServer {

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 1 ? args[1] : "uploads");
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/appapi/", exchange -> send(exchange, upload(exchange, folder).getBytes()));
        server.createContext("/upload/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        });
        server.start();
        System.out.println("upload server on " + server.getAddress() + ", storing in " + folder);
    }

    private static String upload(HttpExchange exchange, File folder) throws IOException {
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("\r\n--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0) {
                form.put(part.substring(0, head).replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1"), part.substring(head + 4));
            }
        }
        if (form.getOrDefault("uid", "").isEmpty() || form.getOrDefault("token", "").isEmpty()) {
            return "{\"ret\":200,\"data\":{\"code\":700,\"msg\":\"Not signed in, please sign in again\",\"info\":[]}}";
        }
        String name = UUID.randomUUID().toString().replace("-", "");
        Files.write(new File(folder, name).toPath(), form.get("file").getBytes(ISO_8859_1));
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/" + name;
        return "{\"ret\":200,\"data\":{\"code\":0,\"msg\":\"\",\"info\":[{\"url\":\"" + name + "\",\"url_full\":\""
                + url + "\",\"file_name\":\"" + name + "\"}]}}";
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        if (bytes != null) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
