// Stand-in for the vendor's web API: a small in-memory HTTP server on loopback (127.0.0.1)
// for runs and tests. It is not the vendor's server; it only mimics the calls the app makes.
package vendorapi;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.File;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class VendorApiServer {
    private static final Gson GSON = new Gson();
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("\\d{10,15}");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\r\n]+)");
    private static final byte[] CRLFCRLF = "\r\n\r\n".getBytes(ISO_8859_1);
    private static final Set<String> PUBLIC_PATHS = Set.of(
            "Registration/saveUserDetails", "Login/loginDetails", "ChangePassword/updatePassword");
    private static final Set<String> USER_PATHS = Set.of(
            "Qrreader/userDetails", "Qrreader/updateUserDetails", "Qrreader/register", "Qrreader/homePage",
            "Qrreader/stock_Details", "Qrreader/deleteRegister", "Qrreader/sendWarrantyCertificate",
            "Qrreader/proofDetails");
    private static final Map<String, String> MESSAGES = Map.ofEntries(
            Map.entry("7", "Invalid email address"), Map.entry("9", "Password needs a lower-case letter"),
            Map.entry("10", "Password needs an upper-case letter"), Map.entry("11", "Password needs a digit"),
            Map.entry("12", "Password needs a special character"),
            Map.entry("15", "Email or phone number already registered"),
            Map.entry("17", "Invalid or expired token"), Map.entry("30", "Phone number must have 10 to 15 digits"),
            Map.entry("33", "Email address not registered"), Map.entry("35", "Product not found"),
            Map.entry("36", "No proof file received"), Map.entry("40", "Invalid email or password"),
            Map.entry("404", "Not found"));

    private static final class Account {
        int id;
        String firstName, lastName, company, position, phone, email, password;
    }

    private static final class Product {
        String model, serial, purchaseDate, createDate, proofId, fileName, contentType;
        int ownerId;
        Path file;
    }

    private static final class Part {
        String name, fileName, contentType;
        byte[] data;
    }

    private record Reply(int status, String contentType, byte[] body) {}

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path folder;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();           // token -> account id
    private final Map<String, Product> products = new LinkedHashMap<>();   // model + "\n" + serial -> product
    private final Map<String, Product> proofs = new HashMap<>();           // proof id -> product
    private int nextAccountId = 1;

    private VendorApiServer(int port) throws IOException {
        folder = Files.createTempDirectory("vendorapi");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static VendorApiServer start(int port) throws IOException {
        return new VendorApiServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        for (File f : Objects.requireNonNullElse(folder.toFile().listFiles(), new File[0])) {
            f.delete();
        }
        folder.toFile().delete();
    }

    public static void main(String[] args) throws IOException {
        VendorApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = dispatch(path, ex.getRequestHeaders(), body);
        } catch (ApiError e) {
            reply = errorReply(e.code, e.getMessage());
        } catch (IOException e) {
            reply = errorReply("500", "Server error: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = errorReply("400", "Bad request: " + e.getMessage());
        }
        System.out.println("[vendorapi] " + ex.getRequestMethod() + " /" + path + " -> " + reply.status());
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } finally {
            ex.close();
        }
    }

    private synchronized Reply dispatch(String path, Headers headers, byte[] body) throws ApiError, IOException {
        if (path.startsWith("proofs/")) {
            return serveProof(path);
        }
        if (!PUBLIC_PATHS.contains(path) && !USER_PATHS.contains(path)) {
            throw error("404");
        }
        String token = headers.getFirst("token");
        Account me = null;
        if (token != null || USER_PATHS.contains(path)) {
            Integer id = token == null ? null : tokens.get(token);
            me = id == null ? null : accounts.get(id);
            require(me != null, "17");
        }
        String type = headers.getFirst("Content-Type");
        JsonElement result = switch (path) {
            case "Registration/saveUserDetails" -> saveUserDetails(json(body));
            case "Login/loginDetails" -> login(json(body));
            case "ChangePassword/updatePassword" -> changePassword(json(body));
            case "Qrreader/userDetails" -> userDetails(me);
            case "Qrreader/updateUserDetails" -> updateUserDetails(me, json(body));
            case "Qrreader/register" -> register(me, multipart(type, body));
            case "Qrreader/homePage" -> homePage(me);
            case "Qrreader/stock_Details" -> stockDetails(me, json(body));
            case "Qrreader/deleteRegister" -> deleteRegister(me, json(body));
            case "Qrreader/sendWarrantyCertificate" -> sendWarranty(me, json(body));
            default -> proofDetails(me, multipart(type, body)); // "Qrreader/proofDetails"
        };
        return new Reply(200, JSON_TYPE, GSON.toJson(result).getBytes(UTF_8));
    }

    private static Reply errorReply(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("error_code", code);
        o.addProperty("error", message);
        int status = switch (code) {
            case "17" -> 401;
            case "33", "35", "404" -> 404;
            case "500" -> 500;
            default -> 400;
        };
        return new Reply(status, JSON_TYPE, GSON.toJson(o).getBytes(UTF_8));
    }

    private static ApiError error(String code) {
        return new ApiError(code, MESSAGES.getOrDefault(code, "Error " + code));
    }

    private static void require(boolean ok, String code) throws ApiError {
        if (!ok) {
            throw error(code);
        }
    }

    private static JsonObject json(byte[] body) {
        JsonObject o = GSON.fromJson(new String(body, UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static String warrantyDate(Product p) {
        return LocalDate.parse(p.purchaseDate, DATE).plusYears(1).format(DATE);
    }

    // ---- accounts ----

    private JsonElement saveUserDetails(JsonObject b) throws ApiError {
        checkAccount(b, null, false);
        Account a = new Account();
        a.id = nextAccountId++;
        fill(a, b);
        accounts.put(a.id, a);
        return obj("Success", "Registration successful");
    }

    private JsonElement login(JsonObject b) throws ApiError {
        Account a = byEmail(str(b, "email"));
        require(a != null && a.password.equals(str(b, "password")), "40");
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.id);
        return obj("token", token);
    }

    private JsonElement changePassword(JsonObject b) throws ApiError {
        String email = str(b, "email");
        String password = str(b, "password");
        require(EMAIL.matcher(email).matches(), "7");
        Account a = byEmail(email);
        require(a != null, "33");
        checkPassword(password);
        a.password = password;
        return obj("Success", "Password updated");
    }

    private JsonElement userDetails(Account me) {
        return obj("first_name", me.firstName, "last_name", me.lastName, "email", me.email,
                "company", me.company, "position", me.position, "phone", me.phone);
    }

    private JsonElement updateUserDetails(Account me, JsonObject b) throws ApiError {
        checkAccount(b, me, true);
        fill(me, b);
        return obj("Success", "Profile updated");
    }

    private void checkAccount(JsonObject b, Account self, boolean passwordOptional) throws ApiError {
        String email = str(b, "email");
        String phone = str(b, "phone");
        String password = str(b, "password");
        require(EMAIL.matcher(email).matches(), "7");
        require(PHONE.matcher(phone).matches(), "30");
        if (!passwordOptional || !password.isEmpty()) {
            checkPassword(password);
        }
        for (Account other : accounts.values()) {
            require(other == self || !(other.email.equalsIgnoreCase(email) || other.phone.equals(phone)), "15");
        }
    }

    private static void checkPassword(String pw) throws ApiError {
        require(pw.chars().anyMatch(Character::isLowerCase), "9");
        require(pw.chars().anyMatch(Character::isUpperCase), "10");
        require(pw.chars().anyMatch(Character::isDigit), "11");
        require(!pw.chars().allMatch(Character::isLetterOrDigit), "12");
    }

    private static void fill(Account a, JsonObject b) {
        a.firstName = str(b, "first_name");
        a.lastName = str(b, "last_name");
        a.company = str(b, "company");
        a.position = str(b, "position");
        a.phone = str(b, "phone");
        a.email = str(b, "email");
        String password = str(b, "password");
        if (!password.isEmpty()) {
            a.password = password;
        }
    }

    private Account byEmail(String email) {
        return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    // ---- products ----

    private JsonElement register(Account me, List<Part> parts) throws ApiError, IOException {
        JsonArray items = GSON.fromJson(text(requirePart(parts, "serial_no")), JsonArray.class);
        JsonArray success = new JsonArray();
        JsonArray already = new JsonArray();
        JsonArray invalid = new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String model = str(item, "model_no");
            String serial = str(item, "serial_no");
            String date = str(item, "purchase_date");
            Part file = part(parts, model + "_" + serial + "_1");
            if (products.containsKey(key(model, serial))) {
                already.add(serial);
            } else if (model.isEmpty() || serial.isEmpty() || !validDate(date)) {
                invalid.add(serial);
            } else if (file == null) {
                failed.add(serial);
            } else {
                Product p = new Product();
                p.model = model;
                p.serial = serial;
                p.purchaseDate = date;
                p.createDate = LocalDate.now().format(DATE);
                p.ownerId = me.id;
                storeProof(p, file);
                products.put(key(model, serial), p);
                success.add(serial);
            }
        }
        JsonObject o = new JsonObject();
        o.add("success", success);
        o.add("already_registered", already);
        o.add("invalid_serial_no", invalid);
        o.add("failed", failed);
        return o;
    }

    private JsonElement homePage(Account me) {
        JsonArray list = new JsonArray();
        for (Product p : products.values()) {
            if (p.ownerId != me.id) {
                continue;
            }
            String url = proofUrl(p);
            list.add(obj("create_date", p.createDate, "model_no", p.model, "serial_no", p.serial, "status", "1",
                    "user_id", String.valueOf(p.ownerId), "stoke_count", String.valueOf(stockCount(p.model)),
                    "retailer", "", "warranty_date", warrantyDate(p), "purchase_date", p.purchaseDate,
                    "url_image", url, "proof_path", url));
        }
        return list;
    }

    private JsonElement stockDetails(Account me, JsonObject b) throws ApiError {
        return obj("stoke_count", String.valueOf(stockCount(ownProduct(me, b).model)));
    }

    private JsonElement deleteRegister(Account me, JsonObject b) throws ApiError, IOException {
        Product p = ownProduct(me, b);
        products.remove(key(p.model, p.serial));
        deleteProof(p);
        return obj("Success", "Product removed");
    }

    private JsonElement sendWarranty(Account me, JsonObject b) throws ApiError {
        Product p = ownProduct(me, b);
        System.out.println("[vendorapi mail] To: " + me.email + "\n  Subject: Warranty certificate"
                + "\n  Model: " + p.model + "\n  Serial: " + p.serial
                + "\n  Purchase date: " + p.purchaseDate + "\n  Warranty until: " + warrantyDate(p));
        return obj("Success", "Warranty certificate sent to " + me.email);
    }

    private JsonElement proofDetails(Account me, List<Part> parts) throws ApiError, IOException {
        JsonElement sel = GSON.fromJson(text(requirePart(parts, "serial_no")), JsonElement.class);
        JsonObject item = sel.isJsonArray() ? sel.getAsJsonArray().get(0).getAsJsonObject() : sel.getAsJsonObject();
        Product p = ownProduct(me, item);
        Part file = part(parts, p.model + "_" + p.serial + "_1");
        if (file == null) {
            file = parts.stream().filter(x -> x.fileName != null).findFirst().orElse(null);
        }
        require(file != null, "36");
        deleteProof(p);
        storeProof(p, file);
        return obj("Success", "Proof updated");
    }

    private Product ownProduct(Account me, JsonObject b) throws ApiError {
        Product p = products.get(key(str(b, "model_no"), str(b, "serial_no")));
        require(p != null && p.ownerId == me.id, "35");
        return p;
    }

    private int stockCount(String model) {
        return (int) products.values().stream().filter(p -> p.model.equals(model)).count();
    }

    private static String key(String model, String serial) {
        return model + "\n" + serial;
    }

    private static boolean validDate(String date) {
        try {
            LocalDate.parse(date, DATE);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    // ---- proof files ----

    private void storeProof(Product p, Part part) throws IOException {
        String name = part.fileName == null ? "" : part.fileName.replaceAll(".*[/\\\\]", "");
        p.proofId = UUID.randomUUID().toString();
        p.fileName = name.isEmpty() ? "proof" : name;
        p.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
        p.file = folder.resolve(p.proofId);
        Files.write(p.file, part.data);
        proofs.put(p.proofId, p);
    }

    private void deleteProof(Product p) throws IOException {
        proofs.remove(p.proofId);
        Files.deleteIfExists(p.file);
    }

    private String proofUrl(Product p) {
        return baseUrl() + "proofs/" + p.proofId + "/" + URLEncoder.encode(p.fileName, UTF_8).replace("+", "%20");
    }

    private Reply serveProof(String path) throws ApiError, IOException {
        String[] segments = path.split("/");
        Product p = segments.length > 1 ? proofs.get(segments[1]) : null;
        require(p != null, "404");
        return new Reply(200, p.contentType, Files.readAllBytes(p.file));
    }

    // ---- multipart ----

    private static List<Part> multipart(String contentType, byte[] body) throws ApiError {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            throw new ApiError("400", "multipart/form-data body expected");
        }
        byte[] first = ("--" + m.group(1)).getBytes(ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            pos += first.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break; // closing delimiter
            }
            int headersEnd = indexOf(body, CRLFCRLF, pos);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String head = new String(body, pos, headersEnd - pos, UTF_8);
            Matcher type = PART_TYPE.matcher(head);
            Part part = new Part();
            part.name = param(head, "name");
            part.fileName = param(head, "filename");
            part.contentType = type.find() ? type.group(1).trim() : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
            parts.add(part);
            pos = end + 2;
        }
        return parts;
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))",
                Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static Part part(List<Part> parts, String name) {
        return parts.stream().filter(p -> name.equals(p.name)).findFirst().orElse(null);
    }

    private static Part requirePart(List<Part> parts, String name) throws ApiError {
        return Optional.ofNullable(part(parts, name)).orElseThrow(() -> new ApiError("400", "Missing part: " + name));
    }

    private static String text(Part p) {
        return new String(p.data, UTF_8);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
