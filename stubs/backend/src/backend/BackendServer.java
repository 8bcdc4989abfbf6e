// Stand-in for the app's backend (https://server.example/app_caregiver/*.php): a small replacement
// built on the JDK alone. It answers the app's endpoints from the plain data files in
// stubs/backend/data (read on every request) and from what the app posted before, which it keeps
// in plain files in a state directory. Replies are JSON arrays of {"ret0":..,"ret1":..} objects.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** Seed data (problems, rounds, notice, settings, ads, images, seed history); read on each request. */
    public static Path dataDir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
    /** What the app posted: devices, logins, tests and answers, logs, reports, and the access log. */
    public static Path stateDir = Paths.get(System.getProperty("backend.state", "target/backend/state"));

    static final String PREFIX = "/app_caregiver/";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Object LOCK = new Object();

    /** The 28 columns in the order of the app's UPDATE licen_prob statement. */
    static final String[] PROB_COLS = {"time_no", "prob_no", "type_id", "subject_cd", "question", "question2",
            "exam_01", "exam_02", "exam_03", "exam_04", "exam_05", "correct", "image_no",
            "image_01", "image_02", "image_03", "image_04", "image_05",
            "comment", "cmt_01", "cmt_02", "cmt_03", "cmt_04", "cmt_05",
            "exam_seq", "index_cd", "keyword", "use_yn"};
    static final String DEVICE_HEADER =
            "sid\tlcd\treg_dt\tmodel\tsdk\tcountry\tver\tpoint\tlast_login\tlast_score\tlast_test_dt";

    /** The form keys each endpoint takes, in the order the app sends them. */
    static final Map<String, List<String>> KEYS = new HashMap<>();
    static {
        KEYS.put("get_pgminfo.php", List.of("state", "lcd"));
        KEYS.put("app_new.php", List.of("state", "ver", "model", "sdk", "passid", "country", "lcd"));
        KEYS.put("app_login.php", List.of("sid", "ver", "lcd", "point"));
        KEYS.put("app_logout.php", List.of("sid", "pid", "point"));
        KEYS.put("get_prob_all_new.php", List.of("upd_dt"));
        KEYS.put("get_prob_time_new.php", List.of("upd_dt"));
        KEYS.put("get_prob_correct.php", List.of("upd_dt", "lcd"));
        List<String> test = new ArrayList<>(List.of("test_dt", "sid", "score", "result", "lcd"));
        for (int i = 1; i <= 80; i++) test.add(String.format("n%02d", i));
        KEYS.put("log_test.php", test);
        KEYS.put("get_ranking.php", List.of("lcd", "score"));
        KEYS.put("get_adinfo.php", List.of("sid", "ad_type", "menu", "os", "tag", "lcd"));
        KEYS.put("log_menu.php", List.of("sid", "menu", "media", "lcd"));
        KEYS.put("log_adself.php", List.of("sid", "ad_id", "menu", "lcd"));
        KEYS.put("reg_report.php", List.of("lcd", "pid", "sid", "memo"));
        KEYS.put("ad.php", List.of("id"));
        KEYS.put("notice.php", List.of("no"));
    }

    // ------------------------------------------------------------------ start / stop

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: https://server.example" + PREFIX + " on 127.0.0.1:" + port()
                + " data=" + dataDir.toAbsolutePath() + " state=" + stateDir.toAbsolutePath());
        Thread.currentThread().join();
    }

    private static Process child;

    /**
     * Starts the server in a JVM of its own (a test JVM's sandbox can't host the JDK's TLS server)
     * unless one already listens on the port, started here or separately.
     */
    public static synchronized void ensureStarted() {
        if (!listening()) spawn(dataDir);
    }

    /** Replaces the server started by ensureStarted with one that reads its data from another folder. */
    public static synchronized void restart(Path data) {
        if (child != null) {
            child.destroy();
            try {
                child.waitFor();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            child = null;
        }
        spawn(data);
    }

    private static void spawn(Path data) {
        try {
            String cp = Paths.get(BackendServer.class.getResource("BackendServer.class").toURI()).getParent().getParent().toString();
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            Path ks = Paths.get(System.getProperty("backend.keystore", "target/backend/server.p12"));
            child = new ProcessBuilder(java, "-cp", cp,
                    "-Dbackend.keystore=" + ks.toAbsolutePath(), "-Dbackend.data=" + data.toAbsolutePath(),
                    "-Dbackend.state=" + stateDir.toAbsolutePath(), "-Dbackend.port=" + port(),
                    BackendServer.class.getName()).inheritIO().start();
            Process started = child;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(50);
            if (!listening()) throw new IllegalStateException("backend did not start");
        } catch (Exception e) {
            throw new IllegalStateException("backend could not start: " + e, e);
        }
    }

    private static boolean listening() {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static int port() {
        return Integer.parseInt(System.getProperty("backend.port", "443"));
    }

    static synchronized void start() throws Exception {
        Path ks = Paths.get(System.getProperty("backend.keystore", "target/backend/server.p12"));
        char[] pass = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext(PREFIX, BackendServer::handle);
        s.start();
    }

    // ------------------------------------------------------------------ test helpers

    /** Deletes everything the app posted, the access log included. */
    public static void resetState() {
        synchronized (LOCK) {
            try {
                if (Files.isDirectory(stateDir)) {
                    try (Stream<Path> files = Files.walk(stateDir)) {
                        files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(stateDir)).forEach(p -> {
                            try {
                                Files.delete(p);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                }
                Files.createDirectories(stateDir);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The access log: one line per request, "NAME RAW_BODY" (line breaks in the body shown as \n). */
    public static List<String> requests() {
        synchronized (LOCK) {
            try {
                Path log = stateDir.resolve("requests.log");
                return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : new ArrayList<>();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            byte[] in = ex.getRequestBody().readAllBytes();
            String raw = new String(in, StandardCharsets.UTF_8);
            if (raw.isEmpty() && ex.getRequestURI().getRawQuery() != null) raw = ex.getRequestURI().getRawQuery();

            synchronized (LOCK) {
                log(name, raw);
            }
            if (name.startsWith("img/")) {
                String file = name.substring(4);
                Path p = dataDir.resolve("img").resolve(file);
                if (!file.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(p)) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                String type = file.endsWith(".png") ? "image/png" : file.endsWith(".gif") ? "image/gif" : "image/jpeg";
                send(ex, 200, type, Files.readAllBytes(p));
                return;
            }
            List<String> keys = KEYS.get(name);
            if (keys == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            Map<String, String> f = parseForm(raw, keys);
            boolean html = name.equals("ad.php") || name.equals("notice.php");
            String reply;
            synchronized (LOCK) {
                reply = html ? page(name, f) : json(answer(name, f));
            }
            send(ex, 200, html ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8", reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The app joins "key=value" pairs with '&' and encodes nothing, so values arrive raw (spaces,
     * Korean, even '&' or '=' inside a memo). A piece starts a new field only when its key is one this
     * endpoint takes and has not been seen yet; any other piece belongs to the previous value. Nothing is
     * URL-decoded: '+' and '%' stay as sent.
     */
    static Map<String, String> parseForm(String raw, List<String> keys) {
        Map<String, String> form = new LinkedHashMap<>();
        String current = null;
        for (String piece : raw.split("&", -1)) {
            int eq = piece.indexOf('=');
            String key = eq < 0 ? null : piece.substring(0, eq);
            if (key != null && keys.contains(key) && !form.containsKey(key)) {
                form.put(key, piece.substring(eq + 1));
                current = key;
            } else if (current != null) {
                form.put(current, form.get(current) + "&" + piece);
            }
        }
        return form;
    }

    static String json(List<String[]> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (int r = 0; r < rows.size(); r++) {
            if (r > 0) sb.append(',');
            sb.append('{');
            String[] row = rows.get(r);
            for (int i = 0; i < row.length; i++) {
                if (i > 0) sb.append(',');
                sb.append("\"ret").append(i).append("\":\"");
                String v = row[i] == null ? "" : row[i];
                for (char c : v.toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    // ------------------------------------------------------------------ endpoints

    static List<String[]> answer(String name, Map<String, String> f) throws IOException {
        String now = LocalDateTime.now().format(TS);
        List<String[]> rows = new ArrayList<>();
        switch (name) {
            case "get_pgminfo.php": {
                Map<String, String> s = first(readBlocks(dataDir.resolve("settings.txt")));
                Map<String, String> n = first(readBlocks(dataDir.resolve("notice.txt")));
                boolean on = !get(n, "notice_no").isEmpty() && get(n, "use_yn", "Y").equals("Y");
                rows.add(new String[]{get(s, "program"),
                        on ? get(n, "notice_no") : "", on ? get(n, "message") : "",
                        on ? imageUrl(s, get(n, "image")) : "", on ? get(n, "link") : "",
                        on ? LocalDate.now().toString() : "",
                        get(s, "version_code", "1"), get(s, "popup_interval_sec", "180"),
                        get(s, "footer_media", "4"), get(s, "footer_intervals", "30"),
                        get(s, "medium_media", "4"), get(s, "medium_intervals", "30")});
                break;
            }
            case "app_new.php": {
                Map<String, String[]> devices = devices();
                long max = 0;
                for (String sid : devices.keySet()) {
                    try {
                        max = Math.max(max, Long.parseLong(sid));
                    } catch (NumberFormatException ignored) {
                    }
                }
                String sid = String.valueOf(max + 1);
                saveDevice(new String[]{sid, get(f, "lcd"), now, get(f, "model"), get(f, "sdk"), get(f, "country"),
                        get(f, "ver"), "0", now, "", ""});
                rows.add(new String[]{sid});
                break;
            }
            case "app_login.php":
            case "app_logout.php": {
                String sid = get(f, "sid");
                boolean login = name.equals("app_login.php");
                append("logins.tsv", "# time\tkind\tsid\tver\tlcd\tpoint\tpid",
                        now, login ? "login" : "logout", sid, get(f, "ver"), get(f, "lcd"), get(f, "point"), get(f, "pid"));
                if (!sid.isEmpty()) {
                    String[] d = device(sid, now);
                    if (login) {
                        if (!get(f, "lcd").isEmpty()) d[1] = get(f, "lcd");
                        d[6] = get(f, "ver");
                        d[8] = now;
                    }
                    if (!get(f, "point").isEmpty()) d[7] = get(f, "point");
                    saveDevice(d);
                }
                rows.add(new String[]{"yes"});
                break;
            }
            case "get_prob_all_new.php": {
                LocalDateTime since = time(get(f, "upd_dt"));
                List<Map<String, String>> probs = new ArrayList<>();
                for (Map<String, String> p : readBlocks(dataDir.resolve("problems.txt")))
                    if (time(get(p, "upd_dt")).isAfter(since)) probs.add(p);
                probs.sort(Comparator.comparing((Map<String, String> p) -> time(get(p, "upd_dt")))
                        .thenComparing(p -> get(p, "license_cd")).thenComparingLong(p -> num(get(p, "prob_id"))));
                for (Map<String, String> p : probs) {
                    String[] row = new String[PROB_COLS.length + 3];
                    for (int i = 0; i < PROB_COLS.length; i++) row[i] = get(p, PROB_COLS[i]);
                    row[28] = get(p, "license_cd");
                    row[29] = get(p, "prob_id");
                    row[30] = get(p, "upd_dt");
                    rows.add(row);
                }
                break;
            }
            case "get_prob_time_new.php": {
                LocalDateTime since = time(get(f, "upd_dt"));
                List<Map<String, String>> rounds = new ArrayList<>();
                for (Map<String, String> r : readBlocks(dataDir.resolve("rounds.txt")))
                    if (time(get(r, "upd_dt")).isAfter(since)) rounds.add(r);
                rounds.sort(Comparator.comparing((Map<String, String> r) -> time(get(r, "upd_dt")))
                        .thenComparing(r -> get(r, "license_cd")).thenComparingLong(r -> num(get(r, "time_no"))));
                for (Map<String, String> r : rounds)
                    rows.add(new String[]{get(r, "time_info"), get(r, "memo"), get(r, "sort_key"),
                            get(r, "license_cd"), get(r, "time_no"), get(r, "upd_dt")});
                break;
            }
            case "get_prob_correct.php": {
                // Per (license, problem): share of received answers scored above 0, in percent; its
                // change time is the receipt time of the latest test that answered it.
                LocalDateTime since = time(get(f, "upd_dt"));
                String lcd = get(f, "lcd");
                Map<String, long[]> counts = new LinkedHashMap<>();
                Map<String, String> latest = new HashMap<>();
                for (String[] a : answers()) {
                    // received_at, test_dt, sid, lcd, no, prob_id, answer, score
                    if (a[5].isEmpty() || (!lcd.isEmpty() && !a[3].equals(lcd))) continue;
                    String key = a[3] + "\t" + a[5];
                    long[] c = counts.computeIfAbsent(key, k -> new long[2]);
                    c[0]++;
                    if (num(a[7]) > 0) c[1]++;
                    if (time(a[0]).isAfter(time(latest.getOrDefault(key, "")))) latest.put(key, a[0]);
                }
                List<String[]> out = new ArrayList<>();
                for (Map.Entry<String, long[]> e : counts.entrySet()) {
                    String changed = latest.get(e.getKey());
                    if (!time(changed).isAfter(since)) continue;
                    String[] k = e.getKey().split("\t", -1);
                    double rate = e.getValue()[1] * 100.0 / e.getValue()[0];
                    out.add(new String[]{String.format(Locale.ROOT, "%.1f", rate), k[0], k[1], changed});
                }
                out.sort(Comparator.comparing((String[] r) -> time(r[3])).thenComparing(r -> r[1])
                        .thenComparingLong(r -> num(r[2])));
                rows.addAll(out);
                break;
            }
            case "log_test.php": {
                String sid = get(f, "sid"), lcd = get(f, "lcd"), testDt = get(f, "test_dt");
                append("tests.tsv", "# received_at\ttest_dt\tsid\tlcd\tscore\tresult",
                        now, testDt, sid, lcd, get(f, "score"), get(f, "result"));
                for (int i = 1; i <= 80; i++) {
                    String no = String.format("%02d", i);
                    String v = get(f, "n" + no);
                    if (v.isEmpty()) continue;
                    // probId_answer_score; the answer itself may be empty or hold commas ("1,3")
                    int a = v.indexOf('_'), b = v.lastIndexOf('_');
                    String pid = a < 0 ? v : v.substring(0, a);
                    String ans = a < 0 || b == a ? "" : v.substring(a + 1, b);
                    String score = a < 0 ? "0" : v.substring(b + 1);
                    append("answers.tsv", "# received_at\ttest_dt\tsid\tlcd\tno\tprob_id\tanswer\tscore",
                            now, testDt, sid, lcd, no, pid, ans, score);
                }
                if (!sid.isEmpty()) {
                    String[] d = device(sid, now);
                    d[9] = get(f, "score");
                    d[10] = testDt;
                    saveDevice(d);
                }
                rows.add(new String[]{"yes"});
                break;
            }
            case "get_ranking.php": {
                // Each device's score is the average of the test scores it posted for this licence.
                // upper = 1 + devices averaging above the posted score (its rank), total = devices
                // ranked, at least upper (a score no device holds yet still ranks among them).
                String lcd = get(f, "lcd");
                double score = dbl(get(f, "score"));
                Map<String, double[]> sum = new LinkedHashMap<>();
                for (String[] t : tests()) {
                    // received_at, test_dt, sid, lcd, score, result
                    if (t[2].isEmpty() || !t[3].equals(lcd)) continue;
                    double[] s = sum.computeIfAbsent(t[2], k -> new double[2]);
                    s[0] += dbl(t[4]);
                    s[1]++;
                }
                int upper = 1;
                for (double[] s : sum.values()) if (s[0] / s[1] > score + 0.001) upper++;
                rows.add(new String[]{String.valueOf(upper), String.valueOf(Math.max(sum.size(), upper))});
                break;
            }
            case "get_adinfo.php": {
                // Every ad of the type, rotated so each request leads with the next one.
                String type = get(f, "ad_type");
                Map<String, String> s = first(readBlocks(dataDir.resolve("settings.txt")));
                List<Map<String, String>> ads = new ArrayList<>();
                for (Map<String, String> ad : readBlocks(dataDir.resolve("ads.txt")))
                    if (get(ad, "ad_type").equals(type) && get(ad, "use_yn", "Y").equals("Y")) ads.add(ad);
                int served = 0;
                for (String[] r : readTsv(stateDir.resolve("ad_requests.tsv"))) if (r[2].equals(type)) served++;
                if (!ads.isEmpty()) Collections.rotate(ads, -(served % ads.size()));
                append("ad_requests.tsv", "# time\tsid\tad_type\tmenu\tlcd\tfirst_ad_id",
                        now, get(f, "sid"), type, get(f, "menu"), get(f, "lcd"), ads.isEmpty() ? "" : get(ads.get(0), "ad_id"));
                for (Map<String, String> ad : ads)
                    rows.add(new String[]{imageUrl(s, get(ad, "image")), get(ad, "link"), get(ad, "ad_id"),
                            get(ad, "refresh_sec", "30")});
                break;
            }
            case "log_menu.php":
                append("menu_log.tsv", "# time\tsid\tmenu\tmedia\tlcd", now, get(f, "sid"), get(f, "menu"), get(f, "media"), get(f, "lcd"));
                rows.add(new String[]{"yes"});
                break;
            case "log_adself.php":
                append("ad_clicks.tsv", "# time\tsid\tad_id\tmenu\tlcd", now, get(f, "sid"), get(f, "ad_id"), get(f, "menu"), get(f, "lcd"));
                rows.add(new String[]{"yes"});
                break;
            case "reg_report.php":
                if (get(f, "memo").trim().isEmpty()) {
                    rows.add(new String[]{"no"});
                } else {
                    append("reports.tsv", "# time\tlcd\tprob_id\tsid\tmemo", now, get(f, "lcd"), get(f, "pid"), get(f, "sid"), get(f, "memo"));
                    rows.add(new String[]{"yes"});
                }
                break;
            default:
                break;
        }
        return rows;
    }

    /** The pages the notice and the ads link to. */
    static String page(String name, Map<String, String> f) throws IOException {
        Map<String, String> s = first(readBlocks(dataDir.resolve("settings.txt")));
        String title = "", image = "";
        if (name.equals("notice.php")) {
            Map<String, String> n = first(readBlocks(dataDir.resolve("notice.txt")));
            if (get(n, "notice_no").equals(get(f, "no"))) {
                title = get(n, "message");
                image = get(n, "image");
            }
        } else {
            for (Map<String, String> ad : readBlocks(dataDir.resolve("ads.txt")))
                if (get(ad, "ad_id").equals(get(f, "id"))) {
                    title = get(ad, "title");
                    image = get(ad, "image");
                }
        }
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1>" + (image.isEmpty() ? "" : "<img src=\"" + imageUrl(s, image) + "\">") + "</body></html>";
    }

    // ------------------------------------------------------------------ data and state files

    static String imageUrl(Map<String, String> settings, String image) {
        return image.isEmpty() ? "" : get(settings, "base_url", "https://server.example" + PREFIX) + "img/" + image;
    }

    static List<String[]> tests() throws IOException {
        List<String[]> all = new ArrayList<>(readTsv(dataDir.resolve("tests.tsv")));
        all.addAll(readTsv(stateDir.resolve("tests.tsv")));
        return pad(all, 6);
    }

    static List<String[]> answers() throws IOException {
        List<String[]> all = new ArrayList<>(readTsv(dataDir.resolve("answers.tsv")));
        all.addAll(readTsv(stateDir.resolve("answers.tsv")));
        return pad(all, 8);
    }

    /** Seed devices, overridden by the devices the state holds (same sid). */
    static Map<String, String[]> devices() throws IOException {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (String[] d : pad(readTsv(dataDir.resolve("devices.tsv")), 11)) map.put(d[0], d);
        for (String[] d : pad(readTsv(stateDir.resolve("devices.tsv")), 11)) map.put(d[0], d);
        return map;
    }

    static String[] device(String sid, String now) throws IOException {
        String[] d = devices().get(sid);
        return d != null ? d : new String[]{sid, "", now, "", "", "", "", "0", "", "", ""};
    }

    static void saveDevice(String[] device) throws IOException {
        List<String[]> rows = pad(readTsv(stateDir.resolve("devices.tsv")), 11);
        boolean replaced = false;
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i)[0].equals(device[0])) {
                rows.set(i, device);
                replaced = true;
            }
        if (!replaced) rows.add(device);
        StringBuilder sb = new StringBuilder("# " + DEVICE_HEADER + "\n");
        for (String[] r : rows) sb.append(tsvLine(r));
        Files.createDirectories(stateDir);
        Files.write(stateDir.resolve("devices.tsv"), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void log(String name, String raw) throws IOException {
        String line = raw.isEmpty() ? name : name + " " + raw.replace("\r", "\\r").replace("\n", "\\n");
        Files.createDirectories(stateDir);
        Files.write(stateDir.resolve("requests.log"), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static void append(String file, String header, String... fields) throws IOException {
        Path p = stateDir.resolve(file);
        Files.createDirectories(stateDir);
        String text = (Files.exists(p) ? "" : header + "\n") + tsvLine(fields);
        Files.write(p, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static String tsvLine(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append('\t');
            String v = fields[i] == null ? "" : fields[i];
            sb.append(v.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
        }
        return sb.append('\n').toString();
    }

    /** Tab-separated lines; '#' lines and blank lines are skipped; \t \n \r \\ are unescaped. */
    static List<String[]> readTsv(Path p) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (!Files.exists(p)) return rows;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            for (int i = 0; i < cells.length; i++) cells[i] = unescape(cells[i]);
            rows.add(cells);
        }
        return rows;
    }

    static String unescape(String s) {
        if (s.indexOf('\\') < 0) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else sb.append(c);
        }
        return sb.toString();
    }

    static List<String[]> pad(List<String[]> rows, int n) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows) out.add(r.length >= n ? r : Arrays.copyOf(r, n));
        for (String[] r : out) for (int i = 0; i < r.length; i++) if (r[i] == null) r[i] = "";
        return out;
    }

    /** Blocks of "key=value" lines separated by blank lines; lines starting with '#' are comments. */
    static List<Map<String, String>> readBlocks(Path p) throws IOException {
        List<Map<String, String>> blocks = new ArrayList<>();
        if (!Files.exists(p)) return blocks;
        Map<String, String> cur = null;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) continue;
            if (line.trim().isEmpty()) {
                cur = null;
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            if (cur == null) blocks.add(cur = new LinkedHashMap<>());
            cur.put(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
        return blocks;
    }

    static Map<String, String> first(List<Map<String, String>> blocks) {
        return blocks.isEmpty() ? new HashMap<>() : blocks.get(0);
    }

    static String get(Map<String, String> m, String key) {
        return get(m, key, "");
    }

    static String get(Map<String, String> m, String key, String dflt) {
        String v = m.get(key);
        return v == null ? dflt : v;
    }

    /** "yyyy-MM-dd HH:mm:ss" (a date alone means its midnight); anything else counts as the earliest time. */
    static LocalDateTime time(String s) {
        try {
            s = s == null ? "" : s.trim().replace('T', ' ');
            if (s.length() >= 19) return LocalDateTime.parse(s.substring(0, 19), TS);
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay();
        } catch (Exception ignored) {
        }
        return LocalDateTime.MIN;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
