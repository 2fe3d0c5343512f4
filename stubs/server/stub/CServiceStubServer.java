package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the customer-service server, on the JDK's HttpServer. Products, question types and
 * the HTTP DNS table come from stubs/server/cservice.properties; questions, agents' replies and
 * uploaded files are kept in memory and a temp folder. Answers {"code":0,"msg":"ok","data":...}.
 */
public class CServiceStubServer {
    private final Properties config = new Properties();
    private final List<Map<String, String>> questions = new CopyOnWriteArrayList<>();
    private final Set<String> replied = ConcurrentHashMap.newKeySet();
    private final Path uploadDir;
    private final HttpServer server;

    /** A service error, answered with its code and message. */
    private static class ServiceError extends Exception {
        final int code;

        ServiceError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private CServiceStubServer(int port) throws IOException {
        try (InputStream in = new FileInputStream("stubs/server/cservice.properties")) {
            config.load(in);
        }
        uploadDir = Files.createTempDirectory("cservice-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port, any free one for 0. */
    public static CServiceStubServer start(int port) throws IOException {
        return new CServiceStubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored questions, each the fields it was sent with and its questionId. */
    public List<Map<String, String>> questions() {
        return new ArrayList<>(questions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/v1", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/system/file/")) {
            Path file = uploadDir.resolve(path.substring("/system/file/".length()));
            boolean found = Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        List<byte[]> files = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, files, fileNames);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        String answer;
        try {
            answer = toJson(map("code", 0, "msg", "ok", "data", route(path, form, files, fileNames)));
        } catch (ServiceError e) {
            answer = toJson(map("code", e.code, "msg", e.getMessage()));
        } catch (IllegalStateException e) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> form, List<byte[]> files, List<String> fileNames)
            throws ServiceError, IOException {
        if (path.equals("/dns")) {
            String ips = config.getProperty("dns." + form.get("domain"));
            if (ips == null) {
                throw new ServiceError(20404, "unknown domain: " + form.get("domain"));
            }
            return map("ips", Arrays.asList(ips.split(",")));
        }
        if (path.equals("/question/reply")) {
            String questionId = form.get("questionId");
            if (questions.stream().noneMatch(q -> q.get("questionId").equals(questionId))) {
                throw new ServiceError(20004, "question not found: " + questionId);
            }
            replied.add(questionId);
            return null;
        }
        String product = "product." + form.get("productId") + ".";
        String types = config.getProperty(product + "types");
        if (path.equals("/product/config")) {
            // An unknown product has no UI config: the SDK then uses its defaults.
            return types == null ? null : map("color", config.getProperty(product + "color"),
                    "model", config.getProperty(product + "model"),
                    "showDelayTime", Integer.parseInt(config.getProperty(product + "showDelayTime", "0")));
        }
        if (types == null) {
            throw new ServiceError(20110, "product not found: " + form.get("productId"));
        }
        String userId = form.get("userId");
        switch (path) {
            case "/question/types":
                List<Object> items = new ArrayList<>();
                for (String type : types.split(",")) {
                    String[] idAndName = type.split(":", 2);
                    items.add(map("id", idAndName[0], "name", idAndName[1]));
                }
                return items;
            case "/question/submit":
                if (isEmpty(userId)) {
                    throw new ServiceError(20001, "userId is empty");
                }
                if (isEmpty(form.get("content"))) {
                    throw new ServiceError(20002, "content is empty");
                }
                if (!("," + types).contains("," + form.get("type") + ":")) {
                    throw new ServiceError(20003, "unknown question type: " + form.get("type"));
                }
                Map<String, String> question = new LinkedHashMap<>(form);
                question.put("questionId", String.valueOf(questions.size() + 1));
                questions.add(question);
                return map("questionId", question.get("questionId"));
            case "/question/newReply":
                if (isEmpty(userId)) {
                    throw new ServiceError(20001, "userId is empty");
                }
                return map("exist", questions.stream().anyMatch(
                        q -> userId.equals(q.get("userId")) && replied.contains(q.get("questionId"))));
            case "/system/upload":
                if (files.isEmpty()) {
                    throw new ServiceError(20005, "no file uploaded");
                }
                List<Object> names = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    String original = fileNames.get(i);
                    String name = UUID.randomUUID() + original.substring(Math.max(0, original.lastIndexOf('.')));
                    Files.write(uploadDir.resolve(name), files.get(i));
                    names.add(map("picName", name));
                }
                return map("picNames", names);
            default:
                throw new IllegalStateException(path);
        }
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body: parts with a filename are files, the others form fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
                                       List<byte[]> files, List<String> fileNames) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.add(content);
                fileNames.add(fileName);
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringJoiner json = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.add(toJson(entry.getKey()) + ":" + toJson(entry.getValue()));
            }
            return json.toString();
        }
        if (value instanceof List) {
            StringJoiner json = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) value) {
                json.add(toJson(item));
            }
            return json.toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return json.append('"').toString();
    }
}
