/** Stand-in for the app's own server (not to be had): answers the six paths the app calls from in-memory state, on 127.0.0.1. */
package com.zenvevik.benben.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {
    private static final String HOST = "127.0.0.1";
    private static final int PAGE_SIZE = 10;

    private static final String PATH_UPLOAD = "/api/5d5fa8984f0c2";
    private static final String PATH_ADD_LABEL = "/api/6093a449e5829";
    private static final String PATH_LABEL_LIST = "/api/6093a3ee2c641";
    private static final String PATH_ADD_NOTE = "/api/6093a23954ad7";
    private static final String PATH_HISTORY = "/api/6093a2e7517df";
    private static final String PATH_DELETE_NOTE = "/api/6093a4bbc46ea";
    private static final String UPLOADS_PREFIX = "/uploads/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Object lock = new Object();

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;

    // State, guarded by lock.
    private final List<Label> labels = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextLabelId = 1;
    private int nextNoteId = 1;
    private int nextUploadId = 1;

    private static class Label {
        final String id;
        final String name;
        final String type;

        Label(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    private static class Note {
        final String id;
        final String sectionId;
        final String labelId;
        final String content;
        final List<String> images;
        final String time;

        Note(String id, String sectionId, String labelId, String content, List<String> images, String time) {
            this.id = id;
            this.sectionId = sectionId;
            this.labelId = labelId;
            this.content = content;
            this.images = images;
            this.time = time;
        }
    }

    /** Thrown inside a handler to answer with code 0 and the given message. */
    private static class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String msg) {
            super(msg);
        }
    }

    private static class Part {
        String name;
        String filename;
        byte[] content;
    }

    private ApiServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.port = server.getAddress().getPort();
    }

    public static ApiServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        ApiServer apiServer = new ApiServer(httpServer, executor);
        httpServer.createContext("/", apiServer::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- Read-outs and seeding ----

    public String addLabel(String name) {
        synchronized (lock) {
            String id = String.valueOf(nextLabelId++);
            labels.add(new Label(id, name, "1"));
            return id;
        }
    }

    public List<String> labelNames() {
        synchronized (lock) {
            List<String> names = new ArrayList<>();
            for (Label label : labels) {
                names.add(label.name);
            }
            return names;
        }
    }

    public int noteCount() {
        synchronized (lock) {
            return notes.size();
        }
    }

    public String noteImages(int index) {
        synchronized (lock) {
            List<String> images = notes.get(index).images;
            return images.isEmpty() ? null : String.join(",", images);
        }
    }

    public String noteContent(int index) {
        synchronized (lock) {
            return notes.get(index).content;
        }
    }

    public String addNote(String sectionId, String labelId, String content, String... imagePaths) {
        synchronized (lock) {
            if (findLabel(labelId) == null) {
                throw new IllegalArgumentException("no label with id " + labelId);
            }
            return storeNote(sectionId, labelId, content, new ArrayList<>(Arrays.asList(imagePaths)));
        }
    }

    public byte[] upload(String path) {
        synchronized (lock) {
            byte[] bytes = uploads.get(path);
            return bytes == null ? null : bytes.clone();
        }
    }

    // ---- HTTP handling ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(UPLOADS_PREFIX)) {
                serveUpload(exchange, path, method);
                return;
            }
            if (!isApiPath(path)) {
                sendPlain(exchange, 404, "not found");
                return;
            }
            if (!"POST".equalsIgnoreCase(method)) {
                sendPlain(exchange, 405, "method not allowed");
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            JsonElement data;
            try {
                data = dispatch(path, exchange, body);
            } catch (BadRequest e) {
                sendEnvelope(exchange, 0, e.getMessage(), JsonNull.INSTANCE);
                return;
            }
            sendEnvelope(exchange, 1, "ok", data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                sendPlain(exchange, 500, "server error");
            } catch (IOException | RuntimeException ignored) {
                // Headers may already be sent; nothing more to do.
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean isApiPath(String path) {
        return path.equals(PATH_UPLOAD) || path.equals(PATH_ADD_LABEL) || path.equals(PATH_LABEL_LIST)
                || path.equals(PATH_ADD_NOTE) || path.equals(PATH_HISTORY) || path.equals(PATH_DELETE_NOTE);
    }

    private JsonElement dispatch(String path, HttpExchange exchange, byte[] body) throws BadRequest {
        if (path.equals(PATH_UPLOAD)) {
            return handleUpload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        Map<String, String> form = parseForm(body);
        switch (path) {
            case PATH_ADD_LABEL:
                return handleAddLabel(form);
            case PATH_LABEL_LIST:
                return handleLabelList();
            case PATH_ADD_NOTE:
                return handleAddNote(form);
            case PATH_HISTORY:
                return handleHistory(form);
            case PATH_DELETE_NOTE:
                return handleDeleteNote(form);
            default:
                throw new IllegalStateException("unhandled path " + path);
        }
    }

    private JsonElement handleUpload(String contentType, byte[] body) throws BadRequest {
        String boundary = boundaryOf(contentType);
        List<Part> files = new ArrayList<>();
        if (boundary != null) {
            for (Part part : parseMultipart(body, boundary)) {
                if ("file[]".equals(part.name) && part.filename != null && !part.filename.isEmpty()) {
                    files.add(part);
                }
            }
        }
        if (files.isEmpty()) {
            throw new BadRequest("请选择文件");
        }
        JsonArray result = new JsonArray();
        synchronized (lock) {
            for (Part part : files) {
                String stored = UPLOADS_PREFIX + (nextUploadId++) + "_" + safeFileName(part.filename);
                uploads.put(stored, part.content);
                JsonObject item = new JsonObject();
                item.addProperty("path", stored);
                result.add(item);
            }
        }
        return result;
    }

    private JsonElement handleAddLabel(Map<String, String> form) throws BadRequest {
        String name = form.get("name");
        if (name == null || name.trim().isEmpty()) {
            throw new BadRequest("标签名不能为空");
        }
        addLabel(name);
        return JsonNull.INSTANCE;
    }

    private JsonElement handleLabelList() {
        JsonArray result = new JsonArray();
        synchronized (lock) {
            for (Label label : labels) {
                JsonObject item = new JsonObject();
                item.addProperty("id", label.id);
                item.addProperty("name", label.name);
                item.addProperty("type", label.type);
                result.add(item);
            }
        }
        return result;
    }

    private JsonElement handleAddNote(Map<String, String> form) throws BadRequest {
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new BadRequest("笔记内容不能为空");
        }
        String labelId = form.get("label_id");
        String sectionId = form.get("section_id");
        List<String> images = new ArrayList<>();
        String image = form.get("image");
        if (image != null) {
            for (String piece : image.split(",")) {
                String trimmed = piece.trim();
                if (!trimmed.isEmpty()) {
                    images.add(trimmed);
                }
            }
        }
        synchronized (lock) {
            if (labelId == null || findLabel(labelId) == null) {
                throw new BadRequest("标签不存在");
            }
            storeNote(sectionId, labelId, content, images);
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement handleHistory(Map<String, String> form) {
        String sectionId = form.get("section_id");
        int page = 1;
        try {
            page = Integer.parseInt(form.getOrDefault("page", "1").trim());
        } catch (NumberFormatException ignored) {
            // Keep the first page.
        }
        if (page < 1) {
            page = 1;
        }
        String host = "http://" + HOST + ":" + port;
        JsonArray result = new JsonArray();
        synchronized (lock) {
            List<Note> inSection = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                Note note = notes.get(i);
                if (sectionId == null ? note.sectionId == null : sectionId.equals(note.sectionId)) {
                    inSection.add(note);
                }
            }
            long from = (long) (page - 1) * PAGE_SIZE;
            long to = Math.min(from + PAGE_SIZE, inSection.size());
            for (long i = from; i < to; i++) {
                Note note = inSection.get((int) i);
                Label label = findLabel(note.labelId);
                JsonObject item = new JsonObject();
                item.addProperty("id", note.id);
                item.addProperty("time", note.time);
                item.addProperty("content", note.content);
                item.addProperty("label_name", label == null ? "" : label.name);
                JsonArray image = new JsonArray();
                for (String path : note.images) {
                    image.add(path.startsWith("http://") || path.startsWith("https://") ? path : host + path);
                }
                item.add("image", image);
                result.add(item);
            }
        }
        return result;
    }

    private JsonElement handleDeleteNote(Map<String, String> form) throws BadRequest {
        String noteId = form.get("note_id");
        synchronized (lock) {
            for (int i = 0; i < notes.size(); i++) {
                if (notes.get(i).id.equals(noteId)) {
                    notes.remove(i);
                    return JsonNull.INSTANCE;
                }
            }
        }
        throw new BadRequest("笔记不存在");
    }

    private void serveUpload(HttpExchange exchange, String path, String method) throws IOException {
        boolean head = "HEAD".equalsIgnoreCase(method);
        if (!head && !"GET".equalsIgnoreCase(method)) {
            sendPlain(exchange, 405, "method not allowed");
            return;
        }
        byte[] bytes;
        synchronized (lock) {
            bytes = uploads.get(path);
        }
        if (bytes == null) {
            sendPlain(exchange, 404, "not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- State helpers (callers hold lock) ----

    private Label findLabel(String id) {
        for (Label label : labels) {
            if (label.id.equals(id)) {
                return label;
            }
        }
        return null;
    }

    private String storeNote(String sectionId, String labelId, String content, List<String> images) {
        String id = String.valueOf(nextNoteId++);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        notes.add(new Note(id, sectionId, labelId, content, images, time));
        return id;
    }

    // ---- Responses ----

    private void sendEnvelope(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendPlain(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Parsing ----

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static Map<String, String> parseForm(byte[] body) throws BadRequest {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isEmpty()) {
            return form;
        }
        try {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                key = URLDecoder.decode(key, StandardCharsets.UTF_8);
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                if (!form.containsKey(key)) {
                    form.put(key, value);
                }
            }
        } catch (IllegalArgumentException e) {
            throw new BadRequest("请求格式错误");
        }
        return form;
    }

    /** Returns the boundary parameter of a multipart/form-data Content-Type, or null. */
    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        for (String param : splitParams(contentType)) {
            int eq = param.indexOf('=');
            if (eq > 0 && param.substring(0, eq).trim().equalsIgnoreCase("boundary")) {
                String value = unquote(param.substring(eq + 1).trim());
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] closer = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int p = pos + delimiter.length;
            // "--" right after the delimiter ends the body.
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') {
                break;
            }
            // Skip transport padding and the line break after the delimiter.
            while (p < body.length && (body[p] == ' ' || body[p] == '\t')) {
                p++;
            }
            if (p + 1 < body.length && body[p] == '\r' && body[p + 1] == '\n') {
                p += 2;
            } else if (p < body.length && body[p] == '\n') {
                p += 1;
            }
            int headersEnd;
            int contentStart;
            if (p + 1 < body.length && body[p] == '\r' && body[p + 1] == '\n') {
                // No headers at all.
                headersEnd = p;
                contentStart = p + 2;
            } else {
                headersEnd = indexOf(body, headerEnd, p);
                if (headersEnd < 0) {
                    break;
                }
                contentStart = headersEnd + headerEnd.length;
            }
            int next = indexOf(body, closer, contentStart);
            if (next < 0) {
                break;
            }
            String headers = new String(body, p, headersEnd - p, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    readDisposition(line.substring(colon + 1), part);
                }
            }
            part.content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, part.content, 0, part.content.length);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private static void readDisposition(String value, Part part) {
        for (String param : splitParams(value)) {
            int eq = param.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = param.substring(0, eq).trim().toLowerCase();
            String raw = param.substring(eq + 1).trim();
            if (key.equals("name")) {
                part.name = unescapeHeaderValue(unquote(raw));
            } else if (key.equals("filename")) {
                if (part.filename == null) {
                    part.filename = unescapeHeaderValue(unquote(raw));
                }
            } else if (key.equals("filename*")) {
                // RFC 5987 form: charset'lang'percent-encoded; takes precedence.
                int first = raw.indexOf('\'');
                int second = first < 0 ? -1 : raw.indexOf('\'', first + 1);
                if (second > 0) {
                    try {
                        String charset = raw.substring(0, first);
                        String encoded = raw.substring(second + 1).replace("+", "%2B");
                        part.filename = URLDecoder.decode(encoded, charset.isEmpty() ? "UTF-8" : charset);
                    } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                        // Keep the plain filename.
                    }
                }
            }
        }
    }

    /** Splits a header value on ';' outside double quotes. */
    private static List<String> splitParams(String value) {
        List<String> params = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (quoted && c == '\\' && i + 1 < value.length()) {
                current.append(c).append(value.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                current.append(c);
            } else if (c == ';' && !quoted) {
                params.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        params.add(current.toString().trim());
        return params;
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < value.length() - 1; i++) {
                char c = value.charAt(i);
                if (c == '\\' && i + 1 < value.length() - 1) {
                    c = value.charAt(++i);
                }
                sb.append(c);
            }
            return sb.toString();
        }
        return value;
    }

    /** Undoes the escapes OkHttp applies inside quoted form-data names. */
    private static String unescapeHeaderValue(String value) {
        return value.replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
    }

    /** Keeps the last path segment of a client filename and makes it safe to use in a URL path. */
    private static String safeFileName(String filename) {
        String name = filename;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isISOControl(c) || Character.isWhitespace(c) || "?#%&\"<>".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        String safe = sb.toString();
        if (safe.isEmpty() || safe.equals(".") || safe.equals("..")) {
            safe = "file";
        }
        return safe;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (pattern.length == 0) {
            return from;
        }
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
