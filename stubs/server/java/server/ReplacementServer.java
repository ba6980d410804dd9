package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the three services that the app talks to and that cannot be had here: the
 * catalog that names the servers, the auth server (accounts, receiver info, logos, public keys) and
 * the hub (transfers, type translations, uploads). Plain Java on the JDK's HTTP server, serving the
 * receivers and transfers of a data file; it makes an RSA key pair per receiver at start, and
 * decrypts each upload with the receiver's private key into a folder per transfer.
 *
 * <p>Start: java server.ReplacementServer [port] [data file] [upload folder]
 */
public class ReplacementServer {

    private static final Gson GSON = new Gson();
    private static final Map<String, Map<String, String>> TYPE_LABELS = Map.of(
            "en", Map.of("image/*", "Images", "image/jpeg", "JPEG images", "image/png", "PNG images",
                    "application/pdf", "PDF documents"),
            "de", Map.of("image/*", "Bilder", "image/jpeg", "JPEG-Bilder", "image/png", "PNG-Bilder",
                    "application/pdf", "PDF-Dokumente"));

    static class Data {
        String serverId;
        String appid;
        List<Receiver> receivers;
        List<Transfer> transfers;
    }

    static class Receiver {
        String id;
        String company;
        String city;
        String logo;
    }

    static class Transfer {
        String id;
        String receiverId;
        String description;
        String note;
        List<String> acceptedTypes = new ArrayList<>();
        long maxDocCount;
        long maxDocSizeKb;
        String metadata;
        String expiresAt;
    }

    private final HttpServer http;
    private final Data data;
    private final Path dataFolder;
    private final Path uploads;
    private final Instant started = Instant.now();
    private final byte[] tokenSecret = new byte[32];
    private final Map<String, KeyPair> keys = new HashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> documentCounts = new ConcurrentHashMap<>();

    private ReplacementServer(int port, Path dataFile, Path uploads) throws IOException, GeneralSecurityException {
        this.data = GSON.fromJson(Files.readString(dataFile), Data.class);
        this.dataFolder = dataFile.toAbsolutePath().getParent();
        this.uploads = Files.createDirectories(uploads);
        new SecureRandom().nextBytes(tokenSecret);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        for (Receiver receiver : data.receivers) {
            keys.put(receiver.id, generator.generateKeyPair());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server; port 0 takes a free port. */
    public static ReplacementServer start(int port, Path dataFile, Path uploads) throws IOException, GeneralSecurityException {
        return new ReplacementServer(port, dataFile, uploads);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        Path uploads = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("snapshare-uploads");
        ReplacementServer server = start(port, dataFile, uploads);
        System.out.println("Catalog: " + server.baseUrl() + " (the app's snapshare.catalog setting)");
        System.out.println("Uploads: " + server.uploads().toAbsolutePath());
        for (Transfer transfer : server.data.transfers) {
            System.out.println("QR text of " + transfer.id + ": " + server.qrText(transfer.id));
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Path uploads() {
        return uploads;
    }

    /** What the QR code of a transfer holds: Base64 of its JSON. */
    public String qrText(String transferId) {
        Map<String, String> code = new LinkedHashMap<>();
        code.put("id", transferId);
        code.put("serverId", data.serverId);
        code.put("appid", data.appid);
        code.put("expiresAt", transfer(transferId) != null ? transfer(transferId).expiresAt : null);
        return Base64.getEncoder().encodeToString(GSON.toJson(code).getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String method = exchange.getRequestMethod();
            if (path.length >= 2 && path[0].equals("query") && path[1].equals("server")) {
                catalog(exchange, path.length > 2 ? path[2] : data.serverId);
            } else if (path[0].equals("auth") && path.length == 3 && path[2].equals("registerSender") && method.equals("POST")) {
                register(exchange);
            } else if (path[0].equals("auth") && path.length == 2 && path[1].equals("login") && method.equals("POST")) {
                login(exchange);
            } else if (!tokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
                send(exchange, 401, "text/plain", "unknown token");
            } else if (path[0].equals("auth") && path.length == 5 && path[2].equals("receiver") && path[4].equals("info")) {
                info(exchange, receiver(path[3]));
            } else if (path[0].equals("auth") && path.length == 4 && path[3].equals("logo")) {
                logo(exchange, receiver(path[2]));
            } else if (path[0].equals("auth") && path.length == 4 && path[3].equals("publicKey")) {
                publicKey(exchange, path[2]);
            } else if (path[0].equals("hub") && path.length == 3 && path[1].equals("transfers") && method.equals("GET")) {
                transfer(exchange, transfer(path[2]));
            } else if (path[0].equals("hub") && path.length == 3 && path[1].equals("transfers") && method.equals("POST")) {
                upload(exchange, transfer(path[2]));
            } else if (path[0].equals("hub") && path.length == 3 && path[2].equals("translate")) {
                translate(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void catalog(HttpExchange exchange, String serverId) throws IOException {
        if (!serverId.equals(data.serverId)) {
            send(exchange, 404, "text/plain", "unknown server");
            return;
        }
        JsonObject servers = new JsonObject();
        servers.addProperty("authServer", baseUrl() + "/auth");
        servers.addProperty("hubServer", baseUrl() + "/hub");
        servers.addProperty("expireTime", started.plusSeconds(86400).toString());
        sendJson(exchange, 200, servers);
    }

    private void register(HttpExchange exchange) throws IOException, GeneralSecurityException {
        JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
        String id = UUID.randomUUID().toString();
        passwords.put(id, request.get("password").getAsString());
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("token", newToken(id));
        sendJson(exchange, 200, account);
    }

    /** Wrong credentials get 401. */
    private void login(HttpExchange exchange) throws IOException, GeneralSecurityException {
        JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
        String id = request.has("id") && !request.get("id").isJsonNull() ? request.get("id").getAsString() : "";
        String password = request.has("password") && !request.get("password").isJsonNull() ? request.get("password").getAsString() : null;
        if (password == null || !password.equals(passwords.get(id))) {
            send(exchange, 401, "text/plain", "wrong id or password");
            return;
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", newToken(id));
        sendJson(exchange, 200, token);
    }

    /** A JWT signed with HMAC-SHA256, whose payload holds exp, accountID and userRole. */
    private String newToken(String accountId) throws GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("exp", Instant.now().getEpochSecond() + 3600);
        payload.addProperty("accountID", accountId);
        payload.addProperty("userRole", "SENDER");
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(tokenSecret, "HmacSHA256"));
        String token = unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        tokens.put(token, accountId);
        return token;
    }

    private void info(HttpExchange exchange, Receiver receiver) throws IOException {
        if (receiver == null) {
            send(exchange, 404, "text/plain", "unknown receiver");
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", receiver.id);
        info.addProperty("status", "ACTIVE");
        info.addProperty("company", receiver.company);
        info.addProperty("city", receiver.city);
        sendJson(exchange, 200, info);
    }

    private void logo(HttpExchange exchange, Receiver receiver) throws IOException {
        if (receiver == null || receiver.logo == null) {
            send(exchange, 404, "text/plain", "no logo");
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(dataFolder.resolve(receiver.logo)));
    }

    private void publicKey(HttpExchange exchange, String receiverId) throws IOException {
        KeyPair pair = keys.get(receiverId);
        if (pair == null) {
            send(exchange, 404, "text/plain", "unknown receiver");
            return;
        }
        send(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
    }

    private void transfer(HttpExchange exchange, Transfer transfer) throws IOException {
        if (transfer == null) {
            send(exchange, 404, "text/plain", "unknown transfer");
            return;
        }
        JsonObject dto = new JsonObject();
        dto.addProperty("requestId", transfer.id);
        dto.addProperty("destinationId", transfer.receiverId);
        dto.addProperty("receiverId", transfer.receiverId);
        dto.addProperty("status", "PENDING");
        dto.addProperty("sentDocCount", documentCounts.getOrDefault(transfer.id, 0));
        dto.addProperty("description", transfer.description);
        dto.addProperty("note", transfer.note);
        dto.addProperty("expiresAt", transfer.expiresAt);
        dto.addProperty("createdAt", started.toString());
        dto.addProperty("maxDocCount", transfer.maxDocCount);
        dto.addProperty("maxDocSize", transfer.maxDocSizeKb);
        dto.addProperty("metadata", transfer.metadata);
        dto.add("acceptedTypes", GSON.toJsonTree(transfer.acceptedTypes));
        sendJson(exchange, 200, dto);
    }

    /** Answers {"language", "names"} with [{"name", "value"}] from the labels of that language. */
    private void translate(HttpExchange exchange) throws IOException {
        JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
        Map<String, String> labels = TYPE_LABELS.getOrDefault(request.get("language").getAsString(), TYPE_LABELS.get("en"));
        List<Map<String, String>> translations = new ArrayList<>();
        request.getAsJsonArray("names").forEach(name -> translations.add(
                Map.of("name", name.getAsString(), "value", labels.getOrDefault(name.getAsString(), name.getAsString()))));
        send(exchange, 200, "application/json", GSON.toJson(translations));
    }

    /**
     * Takes one document: the multipart parts "data" and "uploadFile", the latter an encrypted zip.
     * Its plain files and the data part go to a numbered folder under the transfer's folder.
     */
    private void upload(HttpExchange exchange, Transfer transfer) throws IOException, GeneralSecurityException {
        if (transfer == null) {
            send(exchange, 404, "text/plain", "unknown transfer");
            return;
        }
        Map<String, byte[]> parts = multipart(exchange);
        synchronized (this) {
            int count = documentCounts.getOrDefault(transfer.id, 0);
            if (transfer.maxDocCount > 0 && count >= transfer.maxDocCount) {
                send(exchange, 412, "text/plain", "document count reached");
                return;
            }
            Map<String, byte[]> files = decrypt(parts.get("uploadFile"), keys.get(transfer.receiverId));
            Path folder = Files.createDirectories(uploads.resolve(transfer.id).resolve(String.valueOf(count + 1)));
            Files.write(folder.resolve("data.json"), parts.get("data"));
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(folder.resolve(file.getKey()), file.getValue());
            }
            documentCounts.put(transfer.id, count + 1);
            send(exchange, 200, "application/json", "{\"documentID\":" + (count + 1) + "}");
        }
    }

    /**
     * Opens the app's zip: encryptedKeyFile.txt holds the AES key, RSA-OAEP (SHA-1) encrypted and in
     * Base64; every other entry is a 16-byte IV and the AES/CBC cipher text of a file.
     */
    private static Map<String, byte[]> decrypt(byte[] zip, KeyPair receiver) throws IOException, GeneralSecurityException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, receiver.getPrivate());
        SecretKeySpec key = new SecretKeySpec(rsa.doFinal(Base64.getMimeDecoder().decode(entries.remove("encryptedKeyFile.txt"))), "AES");
        Map<String, byte[]> files = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(entry.getValue(), 16)));
            files.put(entry.getKey().replaceAll("\\.enc$", ""), aes.doFinal(entry.getValue(), 16, entry.getValue().length - 16));
        }
        return files;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(text, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(text, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(text, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            parts.put(name, Arrays.copyOfRange(text, headersEnd + 4, next));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Receiver receiver(String id) {
        return data.receivers.stream().filter(receiver -> receiver.id.equals(id)).findFirst().orElse(null);
    }

    private Transfer transfer(String id) {
        return data.transfers.stream().filter(transfer -> transfer.id.equals(id)).findFirst().orElse(null);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json", GSON.toJson(json));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
