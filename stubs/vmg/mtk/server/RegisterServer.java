/*
 * Stand-in for the app's server, which can't be had here: it serves the register endpoint of
 * URLDetails.URL_REGISTER on this machine and keeps its registrations while it runs.
 *
 *   java -cp target/classes vmg.mtk.server.RegisterServer [port]    (default port 8080)
 *
 * then point the app at http://127.0.0.1:PORT (README: the start's mtk.server setting).
 */
package vmg.mtk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RegisterServer {

    public static final String REGISTER_PATH = "/astro/app_v2/api/users_api/register";

    /** The form fields a registration needs, in the order they are checked. */
    static final String[] REQUIRED = {"name", "dob", "phone", "countrycode", "device_id",
            "zodiac_sign", "day_of_birth", "request_date"};

    private final Map<String, String> usersByPhone = new HashMap<>();
    private final HttpServer server;

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) until stop().
     */
    public RegisterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(REGISTER_PATH, this::handle);
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:8080, that stands for the app's named host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = response("1003", "message", "POST the registration form");
        } else {
            answer = register(parseForm(readAll(exchange.getRequestBody())));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** Answers one registration form as the register endpoint does. */
    public synchronized String register(Map<String, String> form) {
        for (String field : REQUIRED) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) {
                return response("1002", "message", field + " is required");
            }
        }
        String phone = form.get("phone").trim();
        if (usersByPhone.containsKey(phone)) {
            return response("1001", "message", "A user with this phone number already exists");
        }
        String userId = String.valueOf(usersByPhone.size() + 1);
        usersByPhone.put(phone, userId);
        return response("1000", "user_id", userId);
    }

    private static String response(String errorCode, String key, String value) {
        return "{\"register_response\": {\"errorCode\": \"" + errorCode + "\", \"" + key + "\": \""
                + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        RegisterServer server = new RegisterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Register stand-in listening at " + server.baseUrl() + REGISTER_PATH);
    }
}
