package backend;

/*
 * Stand-in for the app's web backend, which can't be had: one small server on 127.0.0.1 (HTTPS :443,
 * HTTP :80) that answers every endpoint the app calls, routed on the last path
 * segment alone, doing the work in memory: users, ads and their uploaded images (served back under
 * /images/, also as _large/_m/_th), views, responses with a daily limit, blocks, reports, alerts,
 * OTPs, categories from src/main/res/raw/new_cat, and the route request of Detail_Map_Page
 * (Directions-style XML computed from the two points). The SMS it "sends" go to outbox(), each
 * printed once as it is sent. seed(file) loads sample data (the start's stubs/backend/sample-data.txt).
 *
 * All data lives in JDK collections kept in System.getProperties(), so a test loaded by another
 * class loader (another Robolectric sandbox) sees the same running server and the same data.
 * Readers of the live collections should do so while the app is idle (or synchronize on state()).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalBackend {

    public static final String STORE_PASSWORD = "changeit";
    /** Responses (leads) one responder email may make per day. */
    public static final int DAILY_RESPONSE_LIMIT = 5;
    /** The SMS sender id dyamamic_otp.php names; every outbox message comes "from" it. */
    public static final String SENDER_ID = "CLSFDS";
    static final int PAGE_SIZE = 10;
    private static final String KEY = "backend.LocalBackend.state";

    /** Every exact host name the app's code calls, plus the route service and localhost. */
    public static final String[] HOSTS = {
        "www.classifieds.example", "img.classifieds.example", "api.classifieds.example",
        "www.listings.example", "img.listings.example", "www.adboard.example", "img.adboard.example",
        "www.sytenex.com", "www.cimg.in", "www.marketly.example", "app.marketly.example",
        "app.listpoint.example", "img.listpoint.example", "www.bazaarly.example", "img.bazaarly.example",
        "www.adsmart.example", "www.adsmart-img.example", "www.img.samplemart.example",
        "media.example", "images.example", "www.images.example", "img.example", "api.example",
        "maps.googleapis.com", "localhost",
    };

    private LocalBackend() {
    }

    // ---------------------------------------------------------------- start and accessors

    /**
     * Starts the server once per JVM (TLS files under system property tls.dir, default target/tls;
     * sets javax.net.ssl.trustStore* to them when not set). Later calls, from any class loader,
     * return at once.
     */
    public static LocalBackend start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) == null) {
                Map<String, Object> s = new HashMap<>();
                for (String k : new String[]{"users", "appUsers", "ads", "images", "otps", "cities", "cats"}) {
                    s.put(k, new LinkedHashMap<>());
                }
                for (String k : new String[]{"responses", "reports", "alerts", "outbox"}) s.put(k, new ArrayList<>());
                s.put("seq", new AtomicInteger(1000));
                serve(s);
                System.getProperties().put(KEY, s);
            }
            return new LocalBackend();
        }
    }

    /** The whole store (lock it to read consistently while requests run). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get(KEY);
    }

    /** SMS the server "sent": each {to, from, text}, an OTP also {otp: true}. */
    public static List<Map<String, Object>> outbox() {
        return list(state(), "outbox");
    }

    /** Users by mobile digits: user_id, mobile, email, name, image, active, blocked, verified. */
    public static Map<String, Map<String, Object>> users() {
        return table(state(), "users");
    }

    /**
     * Ads by id: ad_id, owner (mobile), cat_id, category, title, description, price, ad_type,
     * status ("draft" or "1" live), views, images (names), lat, lng, address, locality, city, state,
     * pincode, country, full_address, pushed, reports, custom.
     */
    public static Map<String, Map<String, Object>> ads() {
        return table(state(), "ads");
    }

    /** Responses (leads): ad_id, owner, email, type, source, date, sms (true once its SMS went). */
    public static List<Map<String, Object>> responses() {
        return list(state(), "responses");
    }

    /** Alerts: mobile, email, category_id, category, city_id, city, ad_type. */
    public static List<Map<String, Object>> alerts() {
        return list(state(), "alerts");
    }

    /** Creates or updates a user as ci_profile_edit.php does (seeding for tests and the start). */
    public static Map<String, Object> seedUser(String mobile, String email, String name) {
        Map<String, Object> s = state();
        synchronized (s) {
            Map<String, Object> u = user(s, digits(mobile));
            u.put("email", email);
            u.put("name", name);
            return u;
        }
    }

    /** Publishes an ad as image upload + ci_ad_post.php do; returns the ad id (seeding). */
    public static String seedAd(String mobile, String categoryName, String title, String price, String description,
                                String lat, String lng, String city, byte[] jpeg) {
        Map<String, Object> s = state();
        synchronized (s) {
            if (catId(s, categoryName) == null) throw new IllegalArgumentException("unknown category " + categoryName);
            Map<String, Object> ad = newAd(s, digits(mobile));
            if (jpeg != null) addImage(s, ad, "seed.jpg", jpeg);
            Map<String, String> f = new HashMap<>();
            f.put("title", title);
            f.put("price", price);
            f.put("description", description);
            f.put("category", categoryName);
            f.put("latitude", lat);
            f.put("longitude", lng);
            f.put("city", city);
            f.put("mobile", mobile);
            publish(s, ad, f);
            return str(ad, "ad_id");
        }
    }

    /**
     * Loads sample data, one record a line, fields split by " | " ('#' starts a comment):
     * user | MOBILE | EMAIL | NAME;
     * ad | OWNER-MOBILE | CATEGORY | TITLE | PRICE | LATITUDE | LONGITUDE | CITY | PHOTO COLOURS (#rrggbb,...) | DESCRIPTION;
     * reply | RESPONDER-EMAIL | AD TITLE (a reply made today); alert | EMAIL | CATEGORY | CITY.
     */
    public static void seed(File file) throws IOException {
        Map<String, Object> s = state();
        Map<String, String> adsByTitle = new HashMap<>();
        for (String line : java.nio.file.Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split(" \\| ");
            if (f[0].equals("user")) seedUser(f[1], f[2], f[3]);
            if (f[0].equals("ad")) {
                String[] colours = f[8].split(",");
                String id = seedAd(f[1], f[2], f[3], f[4], f[9], f[5], f[6], f[7], jpeg(colours[0]));
                synchronized (s) {
                    for (int i = 1; i < colours.length; i++) addImage(s, table(s, "ads").get(id), "seed.jpg", jpeg(colours[i]));
                }
                adsByTitle.put(f[3], id);
            }
            synchronized (s) {
                if (f[0].equals("reply") && adsByTitle.containsKey(f[2])) {
                    addResponse(s, table(s, "ads").get(adsByTitle.get(f[2])), email(f[1]), "1", "3");
                }
                if (f[0].equals("alert")) subscribe(s, userByEmail(s, email(f[1])), f[2], f[3]);
            }
        }
    }

    /** A photo of one colour (#rrggbb), as JPEG bytes. */
    private static byte[] jpeg(String colour) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((java.awt.image.DataBufferInt) img.getRaster().getDataBuffer()).getData(), java.awt.Color.decode(colour).getRGB());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("LocalBackend up: https://127.0.0.1:443 http://127.0.0.1:80 tls=" + tlsDir().getAbsolutePath());
    }

    // ---------------------------------------------------------------- server and TLS

    private static File tlsDir() {
        return new File(System.getProperty("tls.dir", "target/tls"));
    }

    private static void serve(Map<String, Object> s) throws Exception {
        File dir = tlsDir();
        File keystore = ensureTls(dir);
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = serverSslContext();
        ssl.init(kmf.getKeyManagers(), null, null);

        // The address the hosts file names (a loopback address of this machine).
        String address = System.getProperty("backend.address", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", ex -> handle(s, ex));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "LocalBackend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /**
     * Inside a Robolectric JVM Conscrypt becomes provider #1 and a SunJSSE server engine dies
     * silently: serve TLS with Conscrypt itself when it is on the class path, else with SunJSSE.
     */
    static SSLContext serverSslContext() throws Exception {
        try {
            Class<?> c = Class.forName("org.conscrypt.Conscrypt");
            java.security.Provider p = (java.security.Provider) c.getMethod("newProvider").invoke(null);
            return SSLContext.getInstance("TLS", p);
        } catch (ClassNotFoundException | LinkageError e) {
            return SSLContext.getInstance("TLS", "SunJSSE");
        }
    }

    /** Makes dir/server.p12 (key + self-signed cert for HOSTS) and dir/truststore.p12 if missing. */
    static synchronized File ensureTls(File dir) throws IOException, InterruptedException {
        File keystore = new File(dir, "server.p12"), truststore = new File(dir, "truststore.p12");
        File cert = new File(dir, "server.crt");
        if (keystore.isFile() && truststore.isFile()) return keystore;
        dir.mkdirs();
        keystore.delete();
        truststore.delete();
        cert.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        StringBuilder san = new StringBuilder("SAN=");
        for (String n : HOSTS) san.append("dns:").append(n).append(',');
        san.append("ip:127.0.0.1");
        run(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
            "-keystore", keystore.getPath(), "-storetype", "PKCS12",
            "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", "backend", "-keystore", keystore.getPath(),
            "-storepass", STORE_PASSWORD, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.getPath(),
            "-keystore", truststore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        return keystore;
    }

    private static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("failed: " + Arrays.toString(cmd) + "\n" + out);
    }

    // ---------------------------------------------------------------- request handling

    /** One request: query, multipart text parts, file parts {filename, bytes}, client address. */
    static final class Req {
        final String method, ip;
        final Map<String, String> query, form = new HashMap<>();
        final Map<String, Object[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            query = Wire.query(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) Wire.multipart(body, ct, form, files);
        }

        /** A multipart field, else a query parameter, else null. */
        String p(String k) {
            return form.containsKey(k) ? form.get(k) : query.get(k);
        }
    }

    private static void handle(Map<String, Object> s, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            Req r = new Req(ex);
            if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (s) {
                    img = image(s, Wire.decode(last));
                }
                String ext = last.substring(last.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                send(ex, img == null ? 404 : 200, ext.equals("png") ? "image/png" : "image/jpeg",
                    img == null ? new byte[0] : img);
                return;
            }
            // Only the XML form is answered here. A /maps/api/directions/json request falls
            // through to route, which finds no endpoint named "json" and sends the 404 JSON error,
            // whereas the public Directions service serves both formats.
            if (path.equals("/maps/api/directions/xml")) {
                send(ex, 200, "application/xml; charset=utf-8", directions(r).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String ep = last.replaceFirst("\\.php$", "").replaceFirst("^ci_", "");
            Object out;
            synchronized (s) {
                out = route(s, ep, r);
            }
            if (out == null) {
                System.err.println("LocalBackend: no endpoint for " + ex.getRequestMethod() + " " + path);
                send(ex, 404, "application/json; charset=utf-8", Wire.json(row("error", true, "message", "no such endpoint")).getBytes(StandardCharsets.UTF_8));
            } else {
                String text = out instanceof String ? (String) out : Wire.json(out);
                send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Endpoint by PHP name without ".php" and "ci_" (ci_x.php and x.php are one endpoint). */
    private static Object route(Map<String, Object> s, String ep, Req r) {
        switch (ep) {
            case "cat_listing": return r.p("CatResponse") != null ? catChildren(s, r.p("CatResponse")) : catNameLines(s, r.p("cat_id"));
            case "listing": return listing(s, r);
            case "listing_new": return search(s, r);
            case "ad_views": return adViews(s, r);
            case "custome_fields": return customFields(s, r);
            case "user_detail": return userDetail(s, r);
            case "check_block": return checkBlock(s, r);
            case "report_ad": return report(s, r);
            case "response_live": return respond(s, r, nz(r.p("response_type"), "1"));
            case "sms_response": return respond(s, r, "3");
            case "sms_adpost": return smsAdPost(s, r);
            case "response_count_chk": return row("message", responseCheck(s, email(r.p("email"))));
            case "image": return uploadImage(s, r);
            case "multiple_img": return multipleImages(s, r);
            case "delete_image": return deleteImage(s, r);
            case "ad_post": return adPost(s, r);
            case "edit_ad": return editAd(s, r);
            case "dyamamic_otp": return listOf(row("SENDERID", "SENDERID:" + SENDER_ID, "RESPONSE", "0"));
            case "app_otp": return otp(s, r);
            case "app_user": return appUser(s, r.p("email"), "gcmId", r.p("gcmId"), r.p("appversion"));
            case "saveRegId": return appUser(s, r.p("email"), "gcmId", r.p("regId"), null);
            case "cat_alert": return catAlert(s, r);
            case "user_alert": return unsubscribe(s, r);
            case "my_profile_counts_v18": return counts(s, digits(r.p("mobile")));
            case "user_profile_v15": return rows(s, ownAds(s, digits(r.p("mobile"))));
            case "user_profile_v18": return rows(s, "recommend".equals(r.p("status"))
                ? recommended(s, digits(r.p("mobile"))) : ownAds(s, digits(r.p("mobile"))));
            case "app_user_alert": return alertRows(s, digits(r.p("mobile")));
            case "app_user_response": return r.form.containsKey("ad_id") ? deleteResponse(s, r) : responseRows(s, digits(r.p("mobile")));
            case "profile_edit": return profileEdit(s, r);
            case "user_ad_count_4_others": return row("count", String.valueOf(othersAds(s, r).size()));
            case "user_profile_4_others": return rows(s, othersAds(s, r));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- categories

    /** Categories by id: {cat_id, cat_fatherid, cat_name, leaf}, read once from system property new_cat. */
    private static Map<String, String[]> cats(Map<String, Object> s) {
        Map<String, String[]> cats = map(s, "cats");
        if (cats.isEmpty()) {
            File f = new File(System.getProperty("new_cat", "src/main/res/raw/new_cat"));
            try {
                for (String[] row : Wire.csv(f)) if (row.length >= 4) cats.put(row[0], row);
            } catch (IOException e) {
                System.err.println("LocalBackend: no categories: " + e);
            }
        }
        return cats;
    }

    private static List<String[]> children(Map<String, Object> s, String parent) {
        List<String[]> out = new ArrayList<>();
        for (String[] c : cats(s).values()) if (c[1].equals(parent)) out.add(c);
        return out;
    }

    /** E1: [{cat_id, cat_name, status}], status "1" when the category has children. */
    private static Object catChildren(Map<String, Object> s, String parent) {
        List<Object> out = new ArrayList<>();
        for (String[] c : children(s, parent)) out.add(row("cat_id", c[0], "cat_name", c[2], "status", "1".equals(c[3]) ? "0" : "1"));
        return out;
    }

    /** E2: one {"cat_name"} object per line (an empty body when there are none). */
    private static Object catNameLines(Map<String, Object> s, String parent) {
        StringBuilder sb = new StringBuilder();
        for (String[] c : children(s, parent)) sb.append(Wire.json(row("cat_name", c[2]))).append('\n');
        return sb.toString();
    }

    /** The id of a category name (a leaf first); null when unknown. */
    private static String catId(Map<String, Object> s, String name) {
        if (name == null) return null;
        String any = null;
        for (String[] c : cats(s).values()) {
            if (!c[2].equalsIgnoreCase(name.trim())) continue;
            if ("1".equals(c[3])) return c[0];
            if (any == null) any = c[0];
        }
        return any;
    }

    private static boolean inTree(Map<String, Object> s, String catId, String root) {
        Map<String, String[]> cats = cats(s);
        for (String id = catId; id != null; ) {
            if (id.equals(root)) return true;
            String[] c = cats.get(id);
            id = c == null || c[1].equals(id) ? null : c[1];
        }
        return false;
    }

    // ---------------------------------------------------------------- users

    /** The user with these mobile digits, made (active, not blocked) when new. */
    private static Map<String, Object> user(Map<String, Object> s, String mobile) {
        Map<String, Map<String, Object>> users = table(s, "users");
        Map<String, Object> u = users.get(mobile);
        if (u == null) {
            u = row("user_id", String.valueOf(next(s)), "mobile", mobile, "email", "", "name", "", "image", "",
                "active", true, "blocked", false, "verified", false);
            users.put(mobile, u);
        }
        return u;
    }

    private static Map<String, Object> userByEmail(Map<String, Object> s, String email) {
        if (email.isEmpty()) return null;
        for (Map<String, Object> u : table(s, "users").values()) if (email(str(u, "email")).equals(email)) return u;
        return null;
    }

    /** ci_profile_edit.php: deactivate, or create/update the user (name, email, photo) and log in. */
    private static Object profileEdit(Map<String, Object> s, Req r) {
        String mobile = digits(r.p("mobile"));
        Map<String, Object> u = table(s, "users").get(mobile);
        if ("deactivate".equals(r.p("deactivate"))) {
            if (u != null) u.put("active", false);
            return row("error", u == null ? "true" : "false", "message", u == null ? "No such user" : "Account deactivated");
        }
        if (mobile.isEmpty()) {
            return row("error", "true", "user_id", "", "name", "", "ip", r.ip, "u_image", "", "u_fullimage", "");
        }
        u = user(s, mobile);
        if (!nz(r.p("email"), "").trim().isEmpty()) u.put("email", r.p("email").trim());
        if (!nz(r.p("name"), "").trim().isEmpty()) u.put("name", r.p("name").trim());
        Object[] file = r.files.get("image");
        if (file != null && ((byte[]) file[1]).length > 0) {
            u.put("image", "/images/" + storeImage(s, "u" + u.get("user_id"), (String) file[0], (byte[]) file[1]));
        }
        u.put("active", true);
        String image = str(u, "image");
        return row("error", "false", "user_id", u.get("user_id"), "name", u.get("name"), "ip", r.ip,
            "u_image", image, "u_fullimage", image.isEmpty() ? "" : "https://www.sytenex.com" + image);
    }

    /** ci_app_user.php / saveRegId.php: the app installation record keyed by email. */
    private static Object appUser(Map<String, Object> s, String email, String key, String regId, String version) {
        if (email == null || email.trim().isEmpty()) return row("error", true);
        Map<String, Map<String, Object>> apps = table(s, "appUsers");
        Map<String, Object> a = apps.computeIfAbsent(email(email), k -> row("email", email.trim(), key, "", "appversion", ""));
        if (regId != null) a.put(key, regId);
        if (version != null) a.put("appversion", version);
        return row("error", false);
    }

    /** check_block.php: [{user_email, message}]; message "1" for a blocked user, else "0". */
    private static Object checkBlock(Map<String, Object> s, Req r) {
        String email = email(r.p("email"));
        Map<String, Object> u = table(s, "users").get(digits(r.p("mobile")));
        if (u == null) u = userByEmail(s, email);
        if ((email.isEmpty() || email.equals("null")) && u != null) email = str(u, "email");
        boolean blocked = u != null && Boolean.TRUE.equals(u.get("blocked"));
        return listOf(row("user_email", email, "message", blocked ? "1" : "0"));
    }

    /** app_otp.php: without otp makes a code and "sends" it; with otp checks it. */
    private static Object otp(Map<String, Object> s, Req r) {
        String mobile = digits(r.p("mobile"));
        if (mobile.isEmpty()) return row("error", true, "message", "Mobile number missing");
        Map<String, Map<String, Object>> otps = table(s, "otps");
        String given = r.p("otp");
        if (given == null) {
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            otps.put(mobile, row("code", code, "email", nz(r.p("email"), "")));
            sms(s, mobile, code + ": is your verification code").put("otp", true);
            return row("error", false, "message", "OTP sent");
        }
        Map<String, Object> sent = otps.get(mobile);
        boolean ok = sent != null && sent.get("code").equals(given.trim());
        if (ok) {
            otps.remove(mobile);
            user(s, mobile).put("verified", true);
        }
        return row("error", !ok, "message", ok ? "Mobile verified" : "Wrong OTP");
    }

    // ---------------------------------------------------------------- ads and images

    private static Map<String, Object> newAd(Map<String, Object> s, String owner) {
        String id = String.valueOf(next(s));
        Map<String, Object> ad = row("ad_id", id, "owner", owner, "cat_id", "", "category", "", "title", "",
            "description", "", "price", "", "ad_type", "0", "status", "draft", "views", 0, "images", new ArrayList<String>(),
            "lat", "0.0", "lng", "0.0", "address", "", "locality", "", "city", "", "state", "", "pincode", "",
            "country", "", "full_address", "", "pushed", 0, "reports", 0, "custom", new ArrayList<Object>());
        table(s, "ads").put(id, ad);
        return ad;
    }

    /** Stores bytes as "<prefix>_<n>.<ext>" (one dot) and returns the name. */
    private static String storeImage(Map<String, Object> s, String prefix, String fileName, byte[] bytes) {
        String ext = fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!ext.matches("[a-z0-9]{1,5}") || ext.equals(fileName)) ext = "jpg";
        String name = prefix + "_" + next(s) + "." + ext;
        map(s, "images").put(name, bytes);
        return name;
    }

    private static void addImage(Map<String, Object> s, Map<String, Object> ad, String fileName, byte[] bytes) {
        images(ad).add(storeImage(s, str(ad, "ad_id"), fileName, bytes));
    }

    /** The bytes of an uploaded image under its name or its _large/_m/_th name. */
    private static byte[] image(Map<String, Object> s, String name) {
        Map<String, byte[]> images = map(s, "images");
        if (images.containsKey(name)) return images.get(name);
        return images.get(name.replaceFirst("_(large|m|th)(\\.[^.]+)$", "$2"));
    }

    /** ci_image.php / image.php: adds the file part "image" to the ad "ad", or to a new draft. */
    private static Object uploadImage(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad"), ""));
        Object[] file = r.files.get("image");
        if (file == null || ((byte[]) file[1]).length == 0) {
            return row("error", true, "ad_id", ad == null ? "" : ad.get("ad_id"), "Img_count", ad == null ? 0 : images(ad).size(),
                "Img_Name", ad == null ? "" : String.join(",", images(ad)));
        }
        if (ad == null) ad = newAd(s, digits(r.p("mobile")));
        addImage(s, ad, (String) file[0], (byte[]) file[1]);
        return row("error", false, "ad_id", ad.get("ad_id"), "Img_count", images(ad).size(), "Img_Name", String.join(",", images(ad)));
    }

    /** ci_multiple_img.php?AdId: [{ImageName, ImageCount}] or [] when the ad has no images. */
    private static Object multipleImages(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("AdId"), ""));
        if (ad == null || images(ad).isEmpty()) return new ArrayList<>();
        return listOf(row("ImageName", String.join(",", images(ad)), "ImageCount", images(ad).size()));
    }

    /** ci_delete_image.php / delete_image.php: removes img_del from ad_id. */
    private static Object deleteImage(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad_id"), ""));
        String name = nz(r.p("img_del"), "");
        boolean removed = ad != null && images(ad).remove(name);
        if (removed) map(s, "images").remove(name);
        return row("error", !removed, "Img_count", ad == null ? 0 : images(ad).size(),
            "all_image_name", ad == null ? "" : String.join(",", images(ad)));
    }

    /** ci_ad_post.php: fills the draft ad_id (or a new ad) and publishes it. */
    private static Object adPost(Map<String, Object> s, Req r) {
        String mobile = digits(r.p("mobile"));
        if (mobile.isEmpty() || nz(r.p("title"), "").trim().isEmpty() || catId(s, r.p("category")) == null) {
            return row("error", true, "message", "Title, category and mobile are required");
        }
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad_id"), ""));
        if (ad == null) ad = newAd(s, mobile);
        publish(s, ad, r.form);
        return row("error", false, "ad_id", ad.get("ad_id"), "message", "Your ad is posted");
    }

    private static void publish(Map<String, Object> s, Map<String, Object> ad, Map<String, String> f) {
        if (str(ad, "owner").isEmpty()) ad.put("owner", digits(f.get("mobile")));
        user(s, str(ad, "owner"));
        ad.put("cat_id", catId(s, f.get("category")));
        ad.put("category", nz(f.get("category"), "").trim());
        ad.put("title", nz(f.get("title"), "").trim());
        ad.put("description", nz(f.get("description"), ""));
        ad.put("price", nz(f.get("price"), ""));
        ad.put("lat", coordinate(f.get("latitude")));
        ad.put("lng", coordinate(f.get("longitude")));
        String[][] keys = {{"address", "address1"}, {"locality", "locality"}, {"city", "city"}, {"state", "state"},
            {"pincode", "pincode"}, {"country", "country"}, {"full_address", "location_full_address"}};
        for (String[] k : keys) ad.put(k[0], nz(f.get(k[1]), ""));
        ad.put("status", "1");
        ad.put("pushed", next(s));
    }

    /** edit_ad.php: ?ad= loads {category,title,desc,price,Img_count,img_name}; multipart saves. */
    private static Object editAd(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad"), ""));
        if (ad == null) return row("error", true, "message", "Ad not found");
        if (!r.form.containsKey("ad")) {
            return row("category", ad.get("category"), "title", ad.get("title"), "desc", ad.get("description"),
                "price", ad.get("price"), "Img_count", images(ad).size(), "img_name", String.join(",", images(ad)));
        }
        ad.put("title", nz(r.p("title"), str(ad, "title")).trim());
        ad.put("price", nz(r.p("price"), str(ad, "price")));
        ad.put("description", nz(r.p("description"), str(ad, "description")));
        String cat = catId(s, r.p("category"));
        if (cat != null) {
            ad.put("cat_id", cat);
            ad.put("category", r.p("category").trim());
        }
        return row("error", false, "message", "Your ad is updated");
    }

    /** user_detail.php: push=push (to top), ad_del=ad_del (delete), else the owner's photo path. */
    private static Object userDetail(Map<String, Object> s, Req r) {
        Map<String, Map<String, Object>> ads = table(s, "ads");
        Map<String, Object> ad = ads.get(nz(r.p("ad_id"), ""));
        if ("push".equals(r.p("push"))) {
            if (ad != null) ad.put("pushed", next(s));
            return row("message", ad == null ? "Ad not found" : "ad push to top");
        }
        if ("ad_del".equals(r.p("ad_del"))) {
            if (ad != null) {
                ads.remove(str(ad, "ad_id"));
                for (String name : images(ad)) map(s, "images").remove(name);
            }
            return row("message", ad == null ? "Ad not found" : "ad deleted");
        }
        Map<String, Object> owner = ad == null ? null : table(s, "users").get(str(ad, "owner"));
        String image = owner == null ? "" : str(owner, "image");
        return row("user_image", image.isEmpty() ? null : image);
    }

    private static Object adViews(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad_id"), ""));
        if (ad != null) ad.put("views", (Integer) ad.get("views") + 1);
        return row("error", ad == null);
    }

    /** ci_custome_fields.php: the ad's [{custome_label, custom_ad_values}] (none unless seeded). */
    private static Object customFields(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad_id"), ""));
        return ad == null ? new ArrayList<>() : ad.get("custom");
    }

    private static Object report(Map<String, Object> s, Req r) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad_id"), ""));
        if (ad == null) return row("message", "Ad not found");
        ad.put("reports", (Integer) ad.get("reports") + 1);
        return row("message", "Thank you, the ad has been reported");
    }

    // ---------------------------------------------------------------- listings

    /** Live ads: published, owner active. */
    private static List<Map<String, Object>> liveAds(Map<String, Object> s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ad : table(s, "ads").values()) {
            Map<String, Object> u = table(s, "users").get(str(ad, "owner"));
            if ("1".equals(ad.get("status")) && u != null && Boolean.TRUE.equals(u.get("active"))) out.add(ad);
        }
        return out;
    }

    /** Nearest first when a location is given, then the latest pushed first. */
    private static void sortFor(List<Map<String, Object>> ads, Req r) {
        double lat = parse(r.p("latitude")), lng = parse(r.p("longitude"));
        Comparator<Map<String, Object>> byPush = Comparator.comparing(a -> -(Integer) a.get("pushed"));
        if (lat == 0 && lng == 0) {
            ads.sort(byPush);
        } else {
            ads.sort(Comparator.<Map<String, Object>>comparingDouble(a -> km(lat, lng, parse(str(a, "lat")), parse(str(a, "lng"))))
                .thenComparing(byPush));
        }
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> ads, Req r) {
        int page = Math.max(1, (int) parse(r.p("page")));
        int from = Math.min(ads.size(), (page - 1) * PAGE_SIZE);
        return ads.subList(from, Math.min(ads.size(), from + PAGE_SIZE));
    }

    /** ci_listing.php: ads of ad_category and its descendants, nearest first, paged. */
    private static Object listing(Map<String, Object> s, Req r) {
        String cat = nz(r.p("ad_category"), "null");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> ad : liveAds(s)) if (cat.equals("null") || inTree(s, str(ad, "cat_id"), cat)) found.add(ad);
        sortFor(found, r);
        List<Object> docs = new ArrayList<>();
        for (Map<String, Object> ad : page(found, r)) docs.add(listingRow(s, ad));
        return row("response", row("numFound", String.valueOf(found.size()), "docs", docs));
    }

    /** ci_listing_new.php: ads whose title or description hold every word of keyword, paged. */
    private static Object search(Map<String, Object> s, Req r) {
        String[] words = nz(r.p("keyword"), "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> ad : liveAds(s)) {
            String text = (str(ad, "title") + " " + str(ad, "description")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) found.add(ad);
        }
        if (found.isEmpty()) return listOf(row("message", "No result found"));
        sortFor(found, r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : page(found, r)) out.add(listingRow(s, ad));
        return out;
    }

    /** A com.sytenex.POJO.Responses row. */
    private static Map<String, Object> listingRow(Map<String, Object> s, Map<String, Object> ad) {
        Map<String, Object> u = user(s, str(ad, "owner"));
        return row("ad_id", ad.get("ad_id"), "cat_id", str(ad, "cat_id"), "ad_title", ad.get("title"),
            "ad_description", ad.get("description"), "status_flag", ad.get("status"), "price", ad.get("price"),
            "ad_type", ad.get("ad_type"), "ad_has_picture", images(ad).size(), "ad_owner", u.get("user_id"), "message", "",
            "user_name", u.get("name"), "user_email", u.get("email"), "user_mobile", u.get("mobile"), "user_id", u.get("user_id"),
            "img_name", images(ad).isEmpty() ? "null" : String.join(",", images(ad)),
            "location_long", ad.get("lng"), "location_lat", ad.get("lat"), "location_state", ad.get("state"),
            "location_city", ad.get("city"), "location_locality", ad.get("locality"), "location_address", ad.get("address"),
            "location_country", ad.get("country"), "ad_views", String.valueOf(ad.get("views")));
    }

    /** Plads / Prads / Ulads / Urads rows. */
    private static List<Object> rows(Map<String, Object> s, List<Map<String, Object>> ads) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            Map<String, Object> u = user(s, str(ad, "owner"));
            out.add(row("ad_id", ad.get("ad_id"), "user_id", u.get("user_id"), "user_name", u.get("name"),
                "user_email", u.get("email"), "user_mobile", u.get("mobile"), "location_long", ad.get("lng"),
                "location_lat", ad.get("lat"), "city", ad.get("city"), "locality", ad.get("locality"),
                "address", ad.get("address"), "state", ad.get("state"), "country", ad.get("country"),
                "category", ad.get("category"), "category_id", str(ad, "cat_id"), "ad_type", ad.get("ad_type"),
                "price", ad.get("price"), "ad_views", String.valueOf(ad.get("views")),
                "all_images", images(ad).isEmpty() ? "null" : String.join(",", images(ad)), "status_flag", ad.get("status"),
                "ad_title", ad.get("title"), "ad_description", ad.get("description"), "img_count", images(ad).size()));
        }
        return out;
    }

    /** The user's own ads (all but drafts), latest first. */
    private static List<Map<String, Object>> ownAds(Map<String, Object> s, String mobile) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ad : table(s, "ads").values()) {
            if (!mobile.isEmpty() && mobile.equals(ad.get("owner")) && !"draft".equals(ad.get("status"))) out.add(ad);
        }
        out.sort(Comparator.comparing(a -> -(Integer) a.get("pushed")));
        return out;
    }

    /** Live ads of others that match one of the user's alerts (category tree and city). */
    private static List<Map<String, Object>> recommended(Map<String, Object> s, String mobile) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ad : liveAds(s)) {
            if (mobile.equals(ad.get("owner"))) continue;
            for (Map<String, Object> al : list(s, "alerts")) {
                if (mobile.equals(al.get("mobile")) && inTree(s, str(ad, "cat_id"), str(al, "category_id"))
                    && str(ad, "city").equalsIgnoreCase(str(al, "city"))) {
                    out.add(ad);
                    break;
                }
            }
        }
        out.sort(Comparator.comparing(a -> -(Integer) a.get("pushed")));
        return out;
    }

    /** Another user's ads by email: live ones, or with status=rejected the rejected ones ("2"). */
    private static List<Map<String, Object>> othersAds(Map<String, Object> s, Req r) {
        Map<String, Object> u = userByEmail(s, email(r.p("email")));
        String status = "rejected".equals(r.p("status")) ? "2" : "1";
        List<Map<String, Object>> out = new ArrayList<>();
        if (u == null) return out;
        for (Map<String, Object> ad : table(s, "ads").values()) {
            if (u.get("mobile").equals(ad.get("owner")) && status.equals(ad.get("status"))) out.add(ad);
        }
        out.sort(Comparator.comparing(a -> -(Integer) a.get("pushed")));
        return out;
    }

    /** ci_my_profile_counts_v18.php. */
    private static Object counts(Map<String, Object> s, String mobile) {
        return row("live_ads_count", String.valueOf(ownAds(s, mobile).size()),
            "recommend_ads_count", String.valueOf(recommended(s, mobile).size()),
            "alerts_count", String.valueOf(alertRows(s, mobile).size()),
            "response_count", String.valueOf(responseRows(s, mobile).size()));
    }

    // ---------------------------------------------------------------- responses (leads)

    /** "0" when email may respond today, "blocked" for a blocked user, else today's count. */
    private static String responseCheck(Map<String, Object> s, String email) {
        Map<String, Object> u = userByEmail(s, email);
        if (u != null && Boolean.TRUE.equals(u.get("blocked"))) return "blocked";
        int today = 0;
        for (Map<String, Object> resp : list(s, "responses")) {
            if (email.equals(resp.get("email")) && LocalDate.now().toString().equals(resp.get("date"))) today++;
        }
        return today < DAILY_RESPONSE_LIMIT ? "0" : String.valueOf(today);
    }

    /** ci_response_live.php / response_live.php / ci_sms_response.php: records a response. */
    private static Object respond(Map<String, Object> s, Req r, String type) {
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad_id"), ""));
        String email = email(r.p("email"));
        if (ad == null) return row("error", true, "message", "Ad not found");
        String check = responseCheck(s, email);
        if (!check.equals("0")) {
            return row("error", true, "message", check.equals("blocked") ? "You are blocked" : "Daily response limit reached");
        }
        addResponse(s, ad, email, type, nz(r.p("response_source"), "3"));
        return row("error", false, "message", "Response recorded");
    }

    /** A response (lead) of email on the ad, made today. */
    private static void addResponse(Map<String, Object> s, Map<String, Object> ad, String email, String type, String source) {
        list(s, "responses").add(row("ad_id", ad.get("ad_id"), "owner", ad.get("owner"), "email", email,
            "type", type, "source", source, "date", LocalDate.now().toString()));
    }

    /**
     * sms_adpost.php: texts the responder's name and number to the advertiser, once for each
     * message or reply response (types 3 and 1) the responder made on the ad today.
     */
    private static Object smsAdPost(Map<String, Object> s, Req r) {
        Map<String, Object> sender = table(s, "users").get(digits(r.p("sender_mobile")));
        Map<String, Object> ad = table(s, "ads").get(nz(r.p("ad"), ""));
        if (sender == null || ad == null) return row("error", "Sorry, your details could not be sent");
        if (Boolean.TRUE.equals(sender.get("blocked"))) return row("error", "Sorry, you are blocked from responding");
        Map<String, Object> response = null;
        for (Map<String, Object> resp : list(s, "responses")) {
            if (ad.get("ad_id").equals(resp.get("ad_id")) && email(str(sender, "email")).equals(resp.get("email"))
                && LocalDate.now().toString().equals(resp.get("date")) && !"2".equals(resp.get("type"))
                && !Boolean.TRUE.equals(resp.get("sms"))) response = resp;
        }
        if (response == null) {
            return row("error", responseCheck(s, email(str(sender, "email"))).equals("0")
                ? "Sorry, your details could not be sent" : "Sorry, you exceeded max response per day limit");
        }
        response.put("sms", true);
        String to = digits(r.p("receiver_mobile"));
        sms(s, to.isEmpty() ? str(ad, "owner") : to, nz((String) sender.get("name"), "") + " (" + sender.get("mobile")
            + ", " + sender.get("email") + ") is interested in your ad \"" + ad.get("title") + "\" (id " + ad.get("ad_id") + ")");
        return row("error", "Your details have been sent to the advertiser");
    }

    /** ci_app_user_response.php GET: responses received on the user's ads. */
    private static List<Object> responseRows(Map<String, Object> s, String mobile) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> resp : list(s, "responses")) {
            Map<String, Object> ad = table(s, "ads").get(str(resp, "ad_id"));
            if (ad == null || mobile.isEmpty() || !mobile.equals(resp.get("owner"))) continue;
            Map<String, Object> from = userByEmail(s, str(resp, "email"));
            out.add(row("ad_id", ad.get("ad_id"), "ad_title", ad.get("title"), "response_date", resp.get("date"),
                "response_text", "", "sender_name", from == null ? "" : from.get("name"),
                "sender_email", resp.get("email"), "sender_mobile", from == null ? "" : from.get("mobile")));
        }
        return out;
    }

    /** ci_app_user_response.php POST: deletes the responses of responder_email on ad_id. */
    private static Object deleteResponse(Map<String, Object> s, Req r) {
        String email = email(r.p("responder_email")), adId = nz(r.p("ad_id"), "");
        boolean removed = false;
        for (Iterator<Map<String, Object>> it = list(s, "responses").iterator(); it.hasNext(); ) {
            Map<String, Object> resp = it.next();
            if (email.equals(resp.get("email")) && adId.equals(resp.get("ad_id"))) {
                it.remove();
                removed = true;
            }
        }
        return row("error", !removed);
    }

    // ---------------------------------------------------------------- alerts

    /** ci_cat_alert.php: subscribes the user of email to category (name) in city (name). */
    private static Object catAlert(Map<String, Object> s, Req r) {
        return subscribe(s, userByEmail(s, email(r.p("email"))), r.p("category"), r.p("city"));
    }

    private static Map<String, Object> subscribe(Map<String, Object> s, Map<String, Object> u, String category, String cityName) {
        String cat = catId(s, category), city = nz(cityName, "").trim();
        if (u == null || cat == null || city.isEmpty()) return row("error", true, "message", "Alert not subscribed");
        Map<String, String> cities = map(s, "cities");
        String cityId = cities.computeIfAbsent(city.toLowerCase(Locale.ROOT), k -> String.valueOf(cities.size() + 1));
        for (Map<String, Object> al : list(s, "alerts")) {
            if (al.get("mobile").equals(u.get("mobile")) && al.get("category_id").equals(cat) && al.get("city_id").equals(cityId)) {
                return row("error", false, "message", "Alert already subscribed");
            }
        }
        list(s, "alerts").add(row("mobile", u.get("mobile"), "email", u.get("email"), "category_id", cat,
            "category", category.trim(), "city_id", cityId, "city", city, "ad_type", "0"));
        return row("error", false, "message", "Alert subscribed");
    }

    /** user_alert.php: unsubscribe=unsubscribe removes the alert (category_id, city_id, ad_type, mobile). */
    private static Object unsubscribe(Map<String, Object> s, Req r) {
        boolean removed = false;
        if ("unsubscribe".equals(r.p("unsubscribe"))) {
            String mobile = digits(r.p("mobile"));
            for (Iterator<Map<String, Object>> it = list(s, "alerts").iterator(); it.hasNext(); ) {
                Map<String, Object> al = it.next();
                if (mobile.equals(al.get("mobile")) && str(al, "category_id").equals(r.p("category_id"))
                    && str(al, "city_id").equals(r.p("city_id")) && str(al, "ad_type").equals(r.p("ad_type"))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return row("error", !removed);
    }

    private static List<Object> alertRows(Map<String, Object> s, String mobile) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> al : list(s, "alerts")) {
            if (!mobile.equals(al.get("mobile"))) continue;
            out.add(row("category", al.get("category"), "category_id", al.get("category_id"), "city", al.get("city"),
                "city_id", al.get("city_id"), "ad_type", al.get("ad_type"), "user_mobile", al.get("mobile"),
                "user_email", al.get("email")));
        }
        return out;
    }

    // ---------------------------------------------------------------- route (Directions-style XML)

    /** GET /maps/api/directions/xml?origin=lat,lng&destination=lat,lng: a straight route in 4 steps. */
    private static String directions(Req r) {
        // Only "lat,lng" pairs are accepted, and anything else gives INVALID_REQUEST. The public
        // Directions service also geocodes addresses and place names in origin and destination. No
        // key parameter is read, while the public service answers REQUEST_DENIED without a valid
        // key.
        double[] a = latLng(r.p("origin")), b = latLng(r.p("destination"));
        if (a == null || b == null) return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        // In this stub every route has exactly four equal straight steps along the line from
        // origin to destination. The public Directions service follows the road network, with one
        // step per manoeuvre.
        int n = 4;
        // This is the great-circle distance from km, not a road distance as the public service
        // gives. Each step gets a quarter of it, so a 10 km route has four 2.5 km steps.
        double total = km(a[0], a[1], b[0], b[1]);
        StringBuilder steps = new StringBuilder();
        List<double[]> all = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double[] p = {a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n};
            double[] q = {a[0] + (b[0] - a[0]) * (i + 1) / n, a[1] + (b[1] - a[1]) * (i + 1) / n};
            all.add(p);
            // The instructions are fixed text: the first step says to head towards the destination
            // and the others say to continue straight, unlike the public service's per-manoeuvre
            // HTML.
            steps.append("<step><travel_mode>DRIVING</travel_mode>").append(loc("start_location", p)).append(loc("end_location", q))
                .append("<polyline><points>").append(xml(Wire.polyline(Arrays.asList(p, q)))).append("</points></polyline>")
                .append(amounts(total / n)).append("<html_instructions>")
                .append(i == 0 ? "Head towards the destination" : "Continue straight").append("</html_instructions></step>");
        }
        all.add(b);
        // Start and end addresses are the coordinates formatted to five decimals, where the public
        // service returns formatted street addresses.
        String from = String.format(Locale.ROOT, "%.5f,%.5f", a[0], a[1]), to = String.format(Locale.ROOT, "%.5f,%.5f", b[0], b[1]);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><summary>Direct</summary>"
            + "<leg>" + steps + amounts(total) + loc("start_location", a) + loc("end_location", b)
            + "<start_address>" + from + "</start_address><end_address>" + to + "</end_address></leg>"
            + "<copyrights>LocalBackend</copyrights><overview_polyline><points>" + xml(Wire.polyline(all))
            + "</points></overview_polyline></route></DirectionsResponse>";
    }

    private static double[] latLng(String v) {
        try {
            String[] p = v.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    private static String loc(String tag, double[] p) {
        return String.format(Locale.ROOT, "<%s><lat>%.7f</lat><lng>%.7f</lng></%s>", tag, p[0], p[1], tag);
    }

    /** duration (at 40 km/h) and distance elements for km kilometres. */
    private static String amounts(double km) {
        // Duration assumes a fixed 40 km/h rather than road and traffic data. For 10 km that gives
        // 900 s and "15 mins", with 10000 m and "10.0 km". The minutes text never drops below 1.
        long seconds = Math.round(km / 40 * 3600), metres = Math.round(km * 1000);
        return "<duration><value>" + seconds + "</value><text>" + Math.max(1, Math.round(seconds / 60.0)) + " mins</text></duration>"
            + "<distance><value>" + metres + "</value><text>" + String.format(Locale.ROOT, "%.1f km", km) + "</text></distance>";
    }

    private static String xml(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- small helpers

    /** "Sends" an SMS: into the outbox, printed once (the other phones are not here). */
    private static Map<String, Object> sms(Map<String, Object> s, String to, String text) {
        System.out.println("server: SMS to " + to + ": " + text);
        Map<String, Object> sms = row("to", to, "from", SENDER_ID, "text", text);
        list(s, "outbox").add(sms);
        return sms;
    }

    private static int next(Map<String, Object> s) {
        return ((AtomicInteger) s.get("seq")).incrementAndGet();
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Map<String, Object> s, String k) {
        return (Map<String, V>) s.get(k);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> table(Map<String, Object> s, String k) {
        return (Map<String, Map<String, Object>>) s.get(k);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> s, String k) {
        return (List<Map<String, Object>>) s.get(k);
    }

    @SuppressWarnings("unchecked")
    private static List<String> images(Map<String, Object> ad) {
        return (List<String>) ad.get("images");
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> listOf(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    private static String nz(String v, String dflt) {
        return v == null ? dflt : v;
    }

    /** The last 10 digits of a phone number ("+91-98765 43210" -> "9876543210"). */
    static String digits(String v) {
        String d = v == null ? "" : v.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** Emails compare case-blind; a '+' decoded to a space from an unencoded query is put back. */
    static String email(String v) {
        return v == null ? "" : v.trim().replace(' ', '+').toLowerCase(Locale.ROOT);
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "Unknown", "" or junk become "0.0" (the app parses these as doubles). */
    private static String coordinate(String v) {
        double d = parse(v);
        return d == 0 ? "0.0" : String.valueOf(d);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
