// Stand-in for the shop's PHP backend, which cannot be had: a small JDK-only HTTP server seeded from
// stubs/server/seed.txt, used by the README's start command and by the tests.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;

/**
 * Answers POST /index.php/Shop/&lt;action&gt; (form-urlencoded, UTF-8) with the replies of
 * the app's backend contract, and GET /Images/&lt;name&gt;.png from the Images folder beside the seed.
 */
public class ShopServer {
    // Reply row layouts: "key" = string, "key:i" = integer, "key:d" = number.
    private static final String PRODUCT = "product_id:i family_id:i marker_id:i sub_product_id name reference marker family"
            + " price commission image image_1 image_2 image_3 detail detail_1 detail_2 detail_3 document fb_link delivery_1"
            + " delivery_2 state_stock nbr_sub_product:i visible_1:i visible_2:i visible_3:i pd:i updated_at created_at";
    private static final String LINE = "cart_id:i client_id:i command_id:i product_id:i family_id:i marker_id name reference"
            + " marker family detail price image delivery_1 delivery_2 state_stock quantity:i price_total:d commission:d"
            + " sub_commission:d updated_at created_at";
    private static final String ORDER = "command_id:i client_id:i active:i state:i client_commission:d total message comment"
            + " client_name client_mobile:i delivery_cost:d client_address latitude:d longitude:d sended_at code_wilaya"
            + " client_wilaya client_commune updated_at cr delivery_order_01:i delivery_order_02:i delivery_order_03:i"
            + " delivery_comment_01 delivery_comment_02 delivery_comment_03 delivery_order_1:i delivery_order_2:i"
            + " delivery_order_3:i delivery_comment_1 delivery_comment_2 delivery_comment_3 tracking_number";
    private static final String ACCOUNT2 = "client_id:i cl_name cl_logo cl_mob cl_type:i cl_block:i cl_mode_payment:i"
            + " cl_address cl_latitude cl_longitude cl_ccp cl_balance cl_balance_2:d";
    private static final String ACCOUNT = "client_id:i cl_logo cl_name cl_email cl_mob cl_address cl_job cl_ccp cl_latitude"
            + " cl_longitude cl_balance:d cl_payed:d cl_credit:d";
    private static final String COMPANY = "email about formation_url mob tel fax mob_name tel_name fax_name delivery"
            + " latitude longitude wb fb yt in state:i";
    private static final String STATUS = "notification_id:i command_id:i state_0:i state_2:i state_3:i state_4:i st:i"
            + " state:i message client_commission";
    private static final String INBOX = "notification_box_id:i client_id:i notification_title notification seen:i type:i"
            + " updated_at created_at";
    private static final String REQUEST = "request_id:i client_id:i value:d mode_payment:i ccp_account address latitude"
            + " longitude payed:i seen:i note updated_at cr";
    private static final String TRACKING = "date_status tracking status reason wilaya_id commune_id wilaya_name commune_name";

    private final HttpServer http;
    private final Store store;
    private final Path images;
    private final List<String> calls = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();

    private ShopServer(int port, Path seed) throws IOException {
        store = Store.load(seed);
        Path dir = seed.toAbsolutePath().getParent();
        images = dir.resolve("Images");
        for (Map<String, String> line : store.t("carts"))
            if (line.get("price_total").isEmpty()) price(line, Integer.parseInt(line.get("quantity")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh store read from the seed file. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port, Paths.get(System.getProperty("shop.seed", "stubs/server/seed.txt")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live, mutable rows of a table (values are strings). */
    public synchronized List<Map<String, String>> table(String name) {
        return store.t(name);
    }

    /** The action names received, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The parameters of the last call of an action, or null. */
    public synchronized Map<String, String> params(String action) {
        return lastParams.get(action);
    }

    public static void main(String[] args) throws InterruptedException {
        URI server = URI.create(System.getProperty("worketplace.server", "http://127.0.0.1:8089"));
        ShopServer s = start(server.getPort() < 0 ? 80 : server.getPort());
        System.out.println("Shop server on http://127.0.0.1:" + s.port() + " (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Images/")) {
                String name = path.substring("/Images/".length());
                Path file = images.resolve(name);
                if (name.matches("[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(file)) send(ex, 200, "image/png", Files.readAllBytes(file));
                else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/index.php/")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String action = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object reply;
            synchronized (this) {
                calls.add(action);
                lastParams.put(action, p);
                reply = act(action, p);
            }
            if (reply == null) send(ex, 404, "text/plain; charset=utf-8", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
            else if (reply instanceof byte[]) send(ex, 200, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", (byte[]) reply);
            else send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---------------------------------------------------------------- actions

    private Object act(String a, Map<String, String> p) {
        switch (a) {
            // account
            case "verificationPhone2": return verificationPhone2(p);
            case "updateProfile2": return updateProfile2(p);
            case "updateProfile": return updateProfile(p);
            case "selectInfoAccount2": return env(rows(clients(c -> !s(p, "EMAIL").isEmpty() && s(p, "EMAIL").equalsIgnoreCase(c.get("cl_email"))), ACCOUNT2));
            case "selectInfoAccount": return env(rows(clients(c -> !mob(s(p, "PHONE_NUMBER")).isEmpty() && mob(s(p, "PHONE_NUMBER")).equals(c.get("cl_mob"))), ACCOUNT));
            case "settingClient": return settingClient(p);
            case "sessionClient":
                store.insert("sessions", "client_id", s(p, "CLIENT_ID"), "value", s(p, "VALUE"), "state", s(p, "STATE"), "created_at", now());
                return "SUCCESS";
            case "checkNewVersion": return String.valueOf(compareVersions(s(p, "VERSION"), company().get("version")) >= 0);
            case "selectCompanyInfo": return env(rows(store.t("company"), COMPANY));
            case "insertReport": return insertReport(p);
            // catalogue
            case "selectCategory": return env(rows(store.t("families"), "family_id:i family"));
            case "selectProduct2":
                if (n(p, "LIMIT") > 0) return "no_data";
                return products(r -> n(p, "FAMILY_ID") == 0 || s(p, "FAMILY_ID").equals(r.get("family_id")), byId().reversed());
            case "selectSearchProduct": return search(s(p, "KEY"));
            case "sortASC": return products(r -> true, byPrice());
            case "sortDESC": return products(r -> true, byPrice().reversed());
            case "selectAllProduct": return env(rows(store.t("products"), "product_id:i name image visible_1:i visible_2:i visible_3:i"));
            case "selectProductId": return env(rows(products(store.where("products", "product_id", s(p, "PRODUCT_ID"))), PRODUCT));
            case "selectSubProduct": return env(rows(products(subProducts(s(p, "PRODUCT_ID"))), PRODUCT));
            case "selectImage": return env(rows(store.where("images", "product_id", s(p, "PRODUCT_ID")), "image"));
            case "viewProduct": return viewProduct(p);
            // cart = the client's open command
            case "selectCurrentCommandId": {
                Map<String, String> c = store.find("clients", "client_id", s(p, "CLIENT_ID"));
                return n(p, "CLIENT_ID") == 0 || c == null ? "0" : openCommand(c.get("client_id")).get("command_id");
            }
            case "insertProductCart": return setCartLine(p, true);
            case "updateQuantityProduct": return setCartLine(p, false);
            case "selectQuantityProduct": {
                Map<String, String> line = line(s(p, "LAST_COMMAND_ID"), s(p, "PRODUCT_ID"));
                return line == null || !line.get("client_id").equals(s(p, "CLIENT_ID")) ? "" : line.get("quantity");
            }
            case "selectCart": return env(rows(lines(filter(store.where("carts", "command_id", s(p, "COMMAND_ID")), l -> l.get("client_id").equals(s(p, "CLIENT_ID")))), LINE));
            case "deleteProductCart": {
                Map<String, String> line = store.find("carts", "cart_id", s(p, "CART_ID"));
                if (line == null || !isOpen(command(line.get("command_id")))) return "FAILURE";
                store.t("carts").remove(line);
                return "SUCCESS";
            }
            case "SumCommand": {
                List<Map<String, String>> lines = store.where("carts", "command_id", s(p, "COMMAND_ID"));
                return lines.isEmpty() ? "NULL" : num(sum(lines, "price_total"));
            }
            // geography
            case "selectListWilaya": return env(rows(sorted(store.t("wilayas"), Comparator.comparingInt(w -> Integer.parseInt(w.get("code")))), "code:i name_fr"));
            case "selectListCommunes": return communes(s(p, "WILAYA_CODE"), "commune");
            case "selectListBaladiya": return communes(s(p, "WILAYA_CODE"), "name_fr");
            // orders
            case "insertCommend2": return insertCommend2(p);
            case "selectOrder": {
                if (n(p, "LIMIT") > 0) return "no_data";
                int state = n(p, "STATE");
                return env(rows(orders(s(p, "CLIENT_ID"), o -> state == 0 || (state == -1 ? n(o, "state") <= 0 : n(o, "state") == state)), ORDER));
            }
            case "selectListCommand": return env(rows(lines(store.where("carts", "command_id", s(p, "COMMAND_ID"))), LINE));
            case "stateCommand": {
                Map<String, String> o = command(s(p, "COMMAND_ID"));
                if (n(p, "STATE") != -1 || o == null || isOpen(o) || n(o, "state") != 1) return "FAILURE";
                o.put("state", "-1");
                o.put("updated_at", now());
                return "SUCCESS";
            }
            case "ParcelTracking": return "{\"data\":" + array(rows(store.where("tracking", "tracking", s(p, "TRACKING_ID")), TRACKING)) + "}";
            case "orders": return ordersXlsx(s(p, "CLIENT_ID"));
            // notifications
            case "selectAllNotification": return selectAllNotification(s(p, "CLIENT_ID"));
            case "updateStateNotification": return set("notifications", "notification_id", s(p, "NOTIFICATION_ID"), "st", String.valueOf(n(p, "STATE")));
            case "selectNotificationBox": {
                boolean unseen = n(p, "TYPE") == 1;
                List<Map<String, String>> box = filter(store.where("inbox", "client_id", s(p, "CLIENT_ID")), m -> !unseen || "0".equals(m.get("seen")));
                return env(rows(sorted(box, byCol("notification_box_id").reversed()), INBOX));
            }
            case "updateSeenNotification": return set("inbox", "notification_box_id", s(p, "NOTIFICATION_ID"), "seen", "1");
            // balance / payment requests
            case "selectTransaction": return env(rows(requests(s(p, "CLIENT_ID")), REQUEST));
            case "selectAllRequest": return env(rows(requests(s(p, "CLIENT_ID")), "request_id:i payed:i seen:i note"));
            case "insertRequestPayment": return insertRequestPayment(p);
            case "updateStateRequest": return set("requests", "request_id", s(p, "REQUEST_ID"), "seen", "1");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account

    private String verificationPhone2(Map<String, String> p) {
        String email = s(p, "EMAIL").toLowerCase();
        if (email.isEmpty()) return "FAILURE";
        Map<String, String> c = store.find("clients", "cl_email", email);
        if (c == null) c = newClient(email);
        c.put("token", orNull(s(p, "TOKEN")));
        c.put("phone_model", orNull(s(p, "PHONE_MODEL")));
        return "1".equals(c.get("valid")) ? "SUCCESS_VALID" : "SUCCESS_NO_VALID";
    }

    private String updateProfile2(Map<String, String> p) {
        String email = s(p, "EMAIL").toLowerCase(), first = s(p, "FIRST_NAME"), last = s(p, "LAST_NAME"), mob = mob(s(p, "PHONE_NUMBER"));
        if (email.isEmpty() || first.isEmpty() || last.isEmpty() || mob.isEmpty()) return "FAILURE";
        Map<String, String> owner = store.find("clients", "cl_mob", mob);
        if (owner != null && !email.equalsIgnoreCase(owner.get("cl_email"))) return "EXIST";
        Map<String, String> c = store.find("clients", "cl_email", email);
        if (c == null) c = newClient(email);
        c.put("first_name", first);
        c.put("last_name", last);
        c.put("cl_name", first + " " + last);
        c.put("cl_mob", mob);
        c.put("token", orNull(s(p, "TOKEN")));
        c.put("phone_model", orNull(s(p, "PHONE_MODEL")));
        c.put("valid", "1");
        return "SUCCESS";
    }

    private String updateProfile(Map<String, String> p) {
        Map<String, String> c = store.find("clients", "client_id", s(p, "CLIENT_ID"));
        String name = s(p, "CLIENT_NAME"), mob = mob(s(p, "PHONE_NUMBER"));
        if (c == null || !"1".equals(c.get("valid")) || name.isEmpty()) return "FAILURE";
        Map<String, String> owner = mob.isEmpty() ? null : store.find("clients", "cl_mob", mob);
        if (owner != null && owner != c) return "FAILURE";
        c.put("cl_name", name);
        if (!mob.isEmpty()) c.put("cl_mob", mob);
        c.put("cl_address", orNull(s(p, "ADDRESS")));
        c.put("cl_ccp", orNull(s(p, "CCP")));
        return "UPDATED";
    }

    private Map<String, String> newClient(String email) {
        return store.insert("clients", "client_id", store.nextId("clients"), "cl_email", email, "cl_logo", "ic_logo",
                "cl_type", "1", "cl_block", "0", "cl_mode_payment", "1", "cl_balance", "0", "cl_balance_2", "0",
                "cl_payed", "0", "cl_credit", "0", "valid", "0", "language", "fr");
    }

    private String settingClient(Map<String, String> p) {
        String lang = s(p, "LANGUAGE");
        if (!lang.equals("fr") && !lang.equals("ar")) return "FAILURE";
        return set("clients", "client_id", s(p, "CLIENT_ID"), "language", lang);
    }

    private String insertReport(Map<String, String> p) {
        String text = s(p, "REPORT");
        if (text.isEmpty()) return "FAILURE";
        List<Map<String, String>> reports = store.t("reports");
        Map<String, String> last = reports.isEmpty() ? null : reports.get(reports.size() - 1);
        if (last != null && last.get("client_id").equals(s(p, "CLIENT_ID")) && last.get("report").equals(text)) return "SUCCESS";
        store.insert("reports", "report_id", store.nextId("reports"), "client_id", String.valueOf(n(p, "CLIENT_ID")), "report", text, "created_at", now());
        return "SUCCESS";
    }

    private Map<String, String> company() {
        return store.t("company").get(0);
    }

    private List<Map<String, String>> clients(Predicate<Map<String, String>> test) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : filter(store.t("clients"), test)) {
            Map<String, String> r = new LinkedHashMap<>(c);
            if ("NULL".equals(r.get("cl_name"))) r.put("cl_name", c.get("cl_email"));
            out.add(r);
        }
        return out;
    }

    // ---------------------------------------------------------------- catalogue

    /** Products joined with their marker, family and sub-product count. */
    private List<Map<String, String>> products(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : list) {
            Map<String, String> r = new LinkedHashMap<>(p);
            Map<String, String> marker = store.find("markers", "marker_id", p.get("marker_id"));
            Map<String, String> family = store.find("families", "family_id", p.get("family_id"));
            r.put("marker", marker == null ? "Sans marque" : marker.get("marker"));
            r.put("family", family == null ? "NULL" : family.get("family"));
            r.put("nbr_sub_product", String.valueOf(subProducts(p.get("product_id")).size()));
            out.add(r);
        }
        return out;
    }

    /** The sub-products of a product that are not withdrawn. */
    private List<Map<String, String>> subProducts(String productId) {
        return filter(store.where("products", "sub_product_id", productId), r -> "0".equals(r.get("pd")));
    }

    /** Top-level, not withdrawn products (joined) matching the test, in the given order. */
    private String products(Predicate<Map<String, String>> test, Comparator<Map<String, String>> order) {
        List<Map<String, String>> list = filter(store.t("products"), r -> "NULL".equals(r.get("sub_product_id")) && "0".equals(r.get("pd")));
        return env(rows(sorted(filter(products(list), test), order), PRODUCT));
    }

    /** Products whose name, reference, marker or family holds the key. */
    private String search(String key) {
        String k = key.toLowerCase();
        if (k.isEmpty()) return "no_data";
        return products(r -> (r.get("name") + " " + r.get("reference") + " " + r.get("marker") + " " + r.get("family")).toLowerCase().contains(k), byId());
    }

    private String viewProduct(Map<String, String> p) {
        String client = String.valueOf(n(p, "CLIENT_ID")), product = s(p, "PRODUCT_ID");
        if (store.find("products", "product_id", product) == null) return "FAILURE";
        for (Map<String, String> v : store.where("views", "client_id", client))
            if (v.get("product_id").equals(product)) {
                v.put("viewed_at", now());
                return "SUCCESS";
            }
        store.insert("views", "client_id", client, "product_id", product, "viewed_at", now());
        return "SUCCESS";
    }

    // ---------------------------------------------------------------- cart and orders

    private Map<String, String> command(String id) {
        return store.find("commands", "command_id", id);
    }

    private static boolean isOpen(Map<String, String> command) {
        return command != null && "1".equals(command.get("open"));
    }

    /** The client's open command (the cart), created when there is none. */
    private Map<String, String> openCommand(String clientId) {
        for (Map<String, String> c : store.where("commands", "client_id", clientId)) if (isOpen(c)) return c;
        Map<String, String> c = store.insert("commands", "command_id", store.nextId("commands"), "client_id", clientId,
                "open", "1", "state", "1", "created_at", now(), "updated_at", now());
        for (String col : store.columns.get("commands"))
            if (col.startsWith("delivery_order_") || Arrays.asList("active", "client_mobile", "delivery_id", "delivery_cost",
                    "client_commission", "latitude", "longitude", "code_wilaya").contains(col)) c.put(col, "0");
        return c;
    }

    private Map<String, String> line(String commandId, String productId) {
        for (Map<String, String> l : store.where("carts", "command_id", commandId)) if (l.get("product_id").equals(productId)) return l;
        return null;
    }

    /** Sets quantity, price_total and sub_commission of a cart line from its product. */
    private void price(Map<String, String> line, int quantity) {
        Map<String, String> product = store.find("products", "product_id", line.get("product_id"));
        line.put("quantity", String.valueOf(quantity));
        line.put("price_total", num(dbl(product.get("price")) * quantity));
        line.put("sub_commission", num(dbl(product.get("commission")) * quantity));
    }

    /** insertProductCart (insert = true: upsert) and updateQuantityProduct (the line must exist). */
    private String setCartLine(Map<String, String> p, boolean insert) {
        Map<String, String> command = command(s(p, "LAST_COMMAND_ID"));
        Map<String, String> product = store.find("products", "product_id", s(p, "PRODUCT_ID"));
        int quantity;
        try {
            quantity = Integer.parseInt(s(p, "QUANTITY"));
        } catch (NumberFormatException e) {
            return "FAILURE";
        }
        if (n(p, "CLIENT_ID") == 0 || !isOpen(command) || !command.get("client_id").equals(s(p, "CLIENT_ID"))
                || product == null || !"0".equals(product.get("pd")) || quantity < 1 || quantity > n(product, "state_stock")) return "FAILURE";
        Map<String, String> line = line(command.get("command_id"), product.get("product_id"));
        if (line == null && !insert) return "FAILURE";
        boolean added = line == null;
        if (added) line = store.insert("carts", "cart_id", store.nextId("carts"), "client_id", command.get("client_id"),
                "command_id", command.get("command_id"), "product_id", product.get("product_id"), "created_at", now());
        price(line, quantity);
        line.put("updated_at", now());
        return added ? "SUCCESS" : insert ? "UPDATED" : "SUCCESS";
    }

    /** Cart lines joined with their product (the line's own keys win). */
    private List<Map<String, String>> lines(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : list) {
            Map<String, String> r = new LinkedHashMap<>(products(store.where("products", "product_id", l.get("product_id"))).get(0));
            r.putAll(l);
            out.add(r);
        }
        return out;
    }

    private String insertCommend2(Map<String, String> p) {
        Map<String, String> c = command(s(p, "LAST_COMMAND_ID"));
        if (c == null || !c.get("client_id").equals(s(p, "CLIENT_ID"))) return "FAILURE";
        if (!isOpen(c)) return "SUCCESS"; // already submitted: a repeated post
        if (store.where("carts", "command_id", c.get("command_id")).isEmpty() || s(p, "CLIENT_NAME").isEmpty()
                || mob(s(p, "CLIENT_MOB")).isEmpty() || "0".equals(company().get("state"))) return "FAILURE";
        long mobile = Long.parseLong(mob(s(p, "CLIENT_MOB")).length() > 10 ? "0" : mob(s(p, "CLIENT_MOB")));
        c.put("open", "0");
        c.put("state", "1");
        c.put("active", "0");
        c.put("client_name", s(p, "CLIENT_NAME"));
        c.put("client_mobile", mobile > Integer.MAX_VALUE ? "0" : String.valueOf(mobile));
        c.put("code_wilaya", String.valueOf(n(p, "WILAYA_CODE")));
        c.put("client_wilaya", orNull(s(p, "CLIENT_WILAYA")));
        c.put("client_commune", orNull(s(p, "CLIENT_COMMUNE")));
        c.put("client_address", orNull(s(p, "CLIENT_ADDRESS")));
        c.put("comment", orNull(s(p, "CLIENT_COMMENT")));
        c.put("message", "NULL");
        c.put("latitude", num(dbl(s(p, "LATITUDE_ADDRESS"))));
        c.put("longitude", num(dbl(s(p, "LONGITUDE_ADDRESS"))));
        c.put("delivery_id", String.valueOf(n(p, "DELIVERY_ID")));
        c.put("delivery_cost", num(dbl(s(p, "PRICE_DELIVERY"))));
        c.put("client_commission", num(dbl(s(p, "COMMISSION"))));
        c.put("sended_at", now());
        c.put("created_at", now());
        c.put("updated_at", now());
        store.insert("notifications", "notification_id", store.nextId("notifications"), "command_id", c.get("command_id"),
                "state_0", "0", "state_2", "0", "state_3", "0", "state_4", "0", "st", "1");
        openCommand(c.get("client_id"));
        return "SUCCESS";
    }

    /** Submitted orders of a client, newest first, with total (lines + delivery) and cr. */
    private List<Map<String, String>> orders(String clientId, Predicate<Map<String, String>> test) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : store.where("commands", "client_id", clientId)) {
            if (isOpen(o) || !test.test(o)) continue;
            Map<String, String> r = new LinkedHashMap<>(o);
            r.put("total", num(sum(store.where("carts", "command_id", o.get("command_id")), "price_total") + dbl(o.get("delivery_cost"))));
            r.put("cr", o.get("created_at"));
            out.add(r);
        }
        return sorted(out, byCol("command_id").reversed());
    }

    private byte[] ordersXlsx(String clientId) {
        Map<String, String> labels = Map.of("1", "En attente", "2", "Confirmée", "3", "En livraison", "4", "Livrée",
                "0", "Refusée", "-1", "Annulée", "-2", "Annulée par l'administrateur");
        List<List<Object>> sheet = new ArrayList<>();
        sheet.add(Arrays.asList("N° commande", "Date", "Client", "Mobile", "Wilaya", "Commune", "Adresse",
                "Total (DA)", "Livraison (DA)", "Commission (DA)", "État", "Suivi"));
        for (Map<String, String> o : orders(clientId, o -> true))
            sheet.add(Arrays.asList(n(o, "command_id") * 2513L, o.get("cr"), o.get("client_name"), "0" + o.get("client_mobile"),
                    o.get("client_wilaya"), o.get("client_commune"), o.get("client_address"), dbl(o.get("total")),
                    dbl(o.get("delivery_cost")), dbl(o.get("client_commission")), labels.getOrDefault(o.get("state"), o.get("state")),
                    o.get("tracking_number")));
        return Xlsx.write("Commandes", sheet);
    }

    private String communes(String code, String key) {
        Map<String, String> w = store.find("wilayas", "code", String.valueOf(dbl(code) > 0 ? (int) dbl(code) : 0));
        List<Map<String, String>> out = new ArrayList<>();
        if (w != null) for (String name : w.get("communes").split(",")) out.add(Map.of(key, name.trim()));
        return env(rows(out, key));
    }

    // ---------------------------------------------------------------- notifications and payments

    private String selectAllNotification(String clientId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> nt : store.t("notifications")) {
            Map<String, String> o = command(nt.get("command_id"));
            if (o == null || !o.get("client_id").equals(clientId)) continue;
            Map<String, String> r = new LinkedHashMap<>(nt);
            r.put("state", o.get("state"));
            r.put("message", o.get("message"));
            r.put("client_commission", o.get("client_commission"));
            out.add(r);
        }
        return env(rows(out, STATUS));
    }

    private List<Map<String, String>> requests(String clientId) {
        return sorted(store.where("requests", "client_id", clientId), byCol("request_id").reversed());
    }

    private String insertRequestPayment(Map<String, String> p) {
        Map<String, String> c = store.find("clients", "client_id", s(p, "CLIENT_ID"));
        double value = dbl(s(p, "CLIENT_BALANCE"));
        int mode = n(p, "MODE_PAYMENT");
        if (c == null || value <= 0 || value > dbl(c.get("cl_balance")) || (mode != 1 && mode != 2)) return "FAILURE";
        store.insert("requests", "request_id", store.nextId("requests"), "client_id", c.get("client_id"), "value", num(value),
                "mode_payment", String.valueOf(mode), "ccp_account", orNull(s(p, "CCP")), "name_ccp", orNull(s(p, "NAME_CCP")),
                "address", orNull(s(p, "CLIENT_ADDRESS")), "latitude", orNull(s(p, "LATITUDE_ADDRESS")),
                "longitude", orNull(s(p, "LONGITUDE_ADDRESS")), "payed", "0", "seen", "0", "updated_at", now(), "cr", now());
        c.put("cl_balance", num(dbl(c.get("cl_balance")) - value));
        return "SUCCESS";
    }

    /** Sets one column of the row found by id: SUCCESS, or FAILURE when there is no such row. */
    private String set(String table, String idCol, String id, String col, String value) {
        Map<String, String> r = store.find(table, idCol, id);
        if (r == null) return "FAILURE";
        r.put(col, value);
        if (r.containsKey("updated_at")) r.put("updated_at", now());
        return "SUCCESS";
    }

    // ---------------------------------------------------------------- helpers

    /** Rows rendered as JSON objects with the keys (and types) of the layout, in that order. */
    private static List<String> rows(List<Map<String, String>> list, String layout) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : list) {
            StringJoiner o = new StringJoiner(",", "{", "}");
            for (String field : layout.split(" ")) {
                String[] kt = field.split(":");
                String v = r.get(kt[0]);
                String json = kt.length == 1 ? q(v == null ? "NULL" : v) : kt[1].equals("i") ? String.valueOf((long) dbl(v)) : num(dbl(v));
                o.add(q(kt[0]) + ":" + json);
            }
            out.add(o.toString());
        }
        return out;
    }

    private static String array(List<String> objects) {
        return "[" + String.join(",", objects) + "]";
    }

    /** The common envelope, or no_data when there is no row. */
    private static String env(List<String> objects) {
        return objects.isEmpty() ? "no_data" : "[{\"all_data\":" + array(objects) + "}]";
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int n(Map<String, String> p, String key) {
        return (int) dbl(p.get(key));
    }

    private static double dbl(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as plain text: "4500" for whole values, "4500.5" otherwise. */
    private static String num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** A mobile number as stored: digits only, without the leading zeros. */
    private static String mob(String text) {
        return text.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    private static String orNull(String v) {
        return v.isEmpty() || v.equalsIgnoreCase("null") ? "NULL" : v;
    }

    private static double sum(List<Map<String, String>> rows, String col) {
        double total = 0;
        for (Map<String, String> r : rows) total += dbl(r.get(col));
        return total;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? (int) dbl(x[i]) : 0, i < y.length ? (int) dbl(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> rows, Predicate<Map<String, String>> test) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (test.test(r)) out.add(r);
        return out;
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> rows, Comparator<Map<String, String>> order) {
        List<Map<String, String>> out = new ArrayList<>(rows);
        out.sort(order);
        return out;
    }

    private static Comparator<Map<String, String>> byCol(String col) {
        return Comparator.comparingDouble(r -> dbl(r.get(col)));
    }

    private static Comparator<Map<String, String>> byId() {
        return byCol("product_id");
    }

    private static Comparator<Map<String, String>> byPrice() {
        return byCol("price").thenComparing(byId());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
