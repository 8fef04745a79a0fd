// A replacement of the app's web API, written for this project's tests and start command; it is not the real backend.
// It listens on 127.0.0.1 only, keeps accounts, submissions, likes and counts in memory, and reads its notices,
// update log, recommendations, links, image catalogue and settings from stubs/server/data. Requests are routed
// by the end of their path, so any of the app's placeholder hosts and path prefixes reach the same handler.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Serves an HTTP API on the JDK's built-in server. The constructor loads the data files into lists
 * and maps, and listen sends every path to handle. handle merges query and form fields and passes
 * them to route under the instance lock. route picks a reply by path suffix: new_api.php
 * dispatches on the type field to account and crosshair actions in api, and main.php dispatches on
 * the tion field to table data in main. After construction, mutable state (accounts, items and
 * their likes, counters) is changed only under that lock, through route or the synchronized
 * makeVip.
 */
public final class ApiServer {
    /** Default data directory, relative to the working directory (the project root). */
    public static final Path DEFAULT_DATA = Path.of("stubs", "server", "data");

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String WRONG = "账号或密码错误";
    private static final String NO_QQ = "本服务器无法核实QQ身份，不保存QQ绑定，请使用账号密码";

    /** An account. {@code sum} is the device id bound at registration or the last login. */
    private static final class Account {
        /**
         * sum is overwritten only by a login that carries a non-empty base; date is set once at
         * registration, while time is set by register, login and d_login.
         */
        String user, pass, email, phone, sum, date, time;
        boolean vip;
    }

    /** A catalogue image, shared text crosshair or submitted preset, with its like count. */
    private static final class Item {
        /**
         * id is the 1-based position in its list, as text, so like() and the numbered lists agree;
         * items are never removed, which keeps ids unique.
         */
        final String id, body, user, time;
        int likes;

        Item(String id, String body, String user, String time, int likes) {
            this.id = id;
            this.body = body;
            this.user = user;
            this.time = time;
            this.likes = likes;
        }

        /**
         * The like count is written as a JSON string, not a number.
         */
        String json() {
            return Json.obj("ID", id, "准星", body, "用户", user, "时间", time, "赞", String.valueOf(likes));
        }
    }

    private record Reply(int status, String type, String body) {
    }

    private final Properties settings = new Properties();
    /**
     * Rows read by rows(), each with exactly the field count given in the constructor, which
     * table() relies on when it indexes columns.
     */
    private final List<String[]> notices, updates, recomm, links;
    /**
     * Category key to its images; the Item objects are the same ones held in images, so a like
     * through zx_img_dizans shows both in zx_image_get and in /nice.
     */
    private final Map<String, List<Item>> catalogue = new LinkedHashMap<>();
    private final List<Item> images = new ArrayList<>();
    private final List<Item> texts = new ArrayList<>();
    private final List<Item> presets = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Hit counters per tion name; they are only incremented, through hit().
     */
    private final Map<String, Integer> counts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    /** Loads the data files of {@code dataDir}; call {@link #listen(int)} or use {@link #start}. */
    public ApiServer(Path dataDir) {
        // A missing or unreadable data file fails the whole construction with
        // UncheckedIOException, and a row with too few fields fails it with IllegalStateException
        // from rows().
        try (Reader r = Files.newBufferedReader(dataDir.resolve("settings.properties"), StandardCharsets.UTF_8)) {
            settings.load(r);
            notices = rows(dataDir, "gg.txt", 3);
            updates = rows(dataDir, "upgg.txt", 3);
            recomm = rows(dataDir, "recomm.txt", 4);
            links = rows(dataDir, "links.txt", 3);
            // Each images.txt row is a category and a whitespace-separated list of names; e.g.
            // "guns| a.png b.png" adds ids 1 and 2 under "guns", and ids keep counting across all
            // categories.
            for (String[] row : rows(dataDir, "images.txt", 2)) {
                List<Item> list = catalogue.computeIfAbsent(row[0].trim(), k -> new ArrayList<>());
                for (String name : row[1].trim().split("\\s+")) {
                    Item item = new Item(String.valueOf(images.size() + 1), name, "", "", 0);
                    images.add(item);
                    list.add(item);
                }
            }
            for (String[] row : rows(dataDir, "zx_txt.txt", 4)) {
                // The fourth field is the starting like count; a value that is not an integer
                // throws NumberFormatException out of the constructor.
                texts.add(new Item(String.valueOf(texts.size() + 1), row[0], row[1], row[2], Integer.parseInt(row[3].trim())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the API data in " + dataDir.toAbsolutePath(), e);
        }
    }

    /** Starts on 127.0.0.1:{@code port} (0 = any free port) with the default data directory. */
    public static ApiServer start(int port) {
        return start(port, DEFAULT_DATA);
    }

    public static ApiServer start(int port, Path dataDir) {
        ApiServer server = new ApiServer(dataDir);
        server.listen(port);
        return server;
    }

    public synchronized ApiServer listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        // One context at the root takes every path, so all routing is done by route.
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() {
        // Works only after listen; before that http is null, so base() and setting(), which call
        // this, fail too.
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress; a server that never listened is
        // left alone.
        if (http != null) http.stop(0);
    }

    /** Test hook, the only way an account becomes VIP: d_login then reports grade 永久VIP. */
    public synchronized void makeVip(String user) {
        // An unknown user throws IllegalArgumentException from account().
        account(user).vip = true;
    }

    private Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) throw new IllegalArgumentException("no account " + user);
        return a;
    }

    public static void main(String[] args) throws InterruptedException {
        // Optional arguments: the port (default 18080), then the data directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer server = start(port, args.length > 1 ? Path.of(args[1]) : DEFAULT_DATA);
        System.out.println("API replacement listening on http://127.0.0.1:" + server.port());
        Thread.currentThread().join(); // until killed
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = Forms.urlencoded(ex.getRequestURI().getRawQuery());
            // Body fields are put after query fields, so a field given in both places takes the
            // body's value.
            q.putAll(Forms.body(ex.getRequestHeaders().getFirst("Content-Type"), body));
            // Routing runs under the instance lock, so accounts, items and counters see one
            // request at a time, also against makeVip.
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), q);
            }
        } catch (RuntimeException e) {
            // A runtime failure while parsing fields or routing becomes a 500 carrying the
            // exception's text; an IOException from reading the body is not caught here and leaves
            // the method.
            reply = new Reply(500, TEXT, e.toString());
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpServer there is no body, as for the empty recommendation reply;
        // 0 would mean a chunked body instead.
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String path, Map<String, String> q) {
        // One trailing slash is dropped, so "/x/main.php/" routes like "/x/main.php".
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (p.endsWith("/new_api.php")) return api(q.getOrDefault("type", ""), q);
        if (p.endsWith("/main.php")) return main(q.getOrDefault("tion", ""), q);
        if (p.endsWith("/jsphp/count.php")) {
            // The count is the total after this hit, so the first call for a tion reports 1.
            String tion = q.getOrDefault("tion", "");
            return json(Json.obj("title", "成功", "tion", tion, "count", String.valueOf(hit(tion))));
        }
        if (p.endsWith("/vip/vip_switch.php")) {
            return json(Json.obj("swtich", "true", "link", base() + "/iso/zxzs/new/user/vip/index.php?type=5",
                    "toastsw", "false", "toast", ""));
        }
        if (p.endsWith("/vip/index.php")) {
            return page("购买VIP", "商品类型：" + q.getOrDefault("type", "") + "。本服务器不收款，订单未支付，账号等级不变。");
        }
        if (p.endsWith("/vip/about.php") || p.endsWith("/vipabout")) return page("关于VIP", setting("page.vipabout"));
        if (p.endsWith("/privacy/terms.php")) return page("用户协议", setting("page.terms"));
        if (p.endsWith("/privacy")) return page("隐私政策", setting("page.privacy"));
        if (p.endsWith("/zxzs/fov")) return page("关注我们", setting("page.fov"));
        if (p.equals("/s")) return page("VIP功能展示", setting("page.vipabout"));
        if (p.endsWith("/free/function.php")) {
            List<String> items = new ArrayList<>();
            // Items run free.item1, free.item2, ... up to the first missing number; each splits at
            // its first '|', so "A|B|C" gives title A and subtitle "B|C", and a value without '|'
            // gets an empty subtitle.
            for (int i = 1; settings.containsKey("free.item" + i); i++) {
                String[] t = setting("free.item" + i).split("\\|", 2);
                items.add(Json.obj("title", t[0], "subtitle", t.length > 1 ? t[1] : ""));
            }
            return json(new Json().put("str_free_data", setting("free.str_free_data"))
                    .put("share_cs", setting("free.share_cs")).raw("data", Json.array(items)).toString());
        }
        if (p.endsWith("/free")) {
            return json(Json.obj("open", setting("free.open"), "title", setting("free.title"),
                    "subtitle", setting("free.subtitle"), "link", setting("free.link"),
                    "imglink", setting("free.imglink"), "appname", setting("free.appname")));
        }
        if (p.endsWith("/nice")) { // the most liked catalogue images, likes as the badge
            // Sorts by likes descending, ties by numeric id ascending, and keeps four; e.g. likes
            // 3,0,3,1,5 for ids 1 to 5 give ids 5, 1, 3, 4.
            return json(Json.array(images.stream()
                    .sorted(Comparator.comparingInt((Item i) -> -i.likes).thenComparingInt(i -> Integer.parseInt(i.id)))
                    .limit(4)
                    .map(i -> Json.obj("type", "img", "img", i.body, "txt", "-", "nice", String.valueOf(i.likes)))
                    .collect(Collectors.toList())));
        }
        if (p.endsWith("/card/card.php")) return new Reply(200, TEXT, "卡密不存在"); // legacy cards: always refused
        // Only fr=sharedzx.txt is answered here; any other fr falls through to the 404 reply.
        if (p.endsWith("/fr.php") && "sharedzx.txt".equals(q.get("fr"))) {
            // Legacy list: a lead char, then records split on ウ: symbol, ア user, イ time, and one closing char.
            return new Reply(200, TEXT, "ウ" + texts.stream()
                    .map(t -> t.body + "ア" + t.user + "イ" + t.time + "。").collect(Collectors.joining("ウ")));
        }
        if (p.endsWith("/git.html")) {
            // Each link row becomes title, show and link tags, and the rows are joined with ￥.
            return new Reply(200, HTML, links.stream()
                    .map(l -> "<title>" + l[0] + "</title><show>" + l[1] + "</show><link>" + l[2] + "</link>")
                    .collect(Collectors.joining("￥")));
        }
        return new Reply(404, JSON, Json.obj("title", "不存在", "content", "没有这个接口：" + path));
    }

    // ---- new_api.php ----

    private Reply api(String type, Map<String, String> q) {
        String user = q.getOrDefault("user", "");
        String pass = q.getOrDefault("pass", "");
        Account a = accounts.get(user);
        // ok is computed once for every type; an unknown user or a wrong password gives false.
        boolean ok = a != null && a.pass.equals(pass);
        switch (type) {
            case "register": {
                String email = q.getOrDefault("email", "").trim();
                // isBlank rejects a whitespace-only user, while the password only has to be
                // non-empty.
                if (user.isBlank() || pass.isEmpty()) return msg("注册失败", "账号和密码不能为空");
                if (a != null) return msg("注册失败", "账号已存在");
                Account n = new Account();
                n.user = user;
                n.pass = pass;
                n.email = email;
                n.phone = q.getOrDefault("phone", "");
                n.sum = q.getOrDefault("base", "");
                n.date = n.time = now();
                accounts.put(user, n);
                return msg("注册成功", "注册成功，请牢记账号和密码");
            }
            case "login": {
                if (!ok) return msg(WRONG, WRONG);
                String base = q.getOrDefault("base", "");
                if (!base.isEmpty()) a.sum = base; // the account is bound to the device it logs in from
                a.time = now();
                return msg("成功", "登录成功");
            }
            case "d_login": {
                if (!ok) return msg(WRONG, WRONG);
                a.time = now();
                // grade, viptime and viptype follow the vip flag, which only makeVip sets.
                return json(Json.obj("title", "成功", "content", "成功", "user", a.user, "sum", a.sum,
                        "state", "正常", "grade", a.vip ? "永久VIP" : "普通用户", "expiry", "正常",
                        "email", a.email, "date", a.date, "time", a.time, "card", "",
                        "viptime", a.vip ? "永久" : "", "viptype", a.vip ? "永久VIP" : "", "qqopenid", ""));
            }
            case "alert": { // change password: user, pass (current), value (new)
                if (!ok) return msg(WRONG, WRONG);
                String value = q.getOrDefault("value", "");
                // The current password is checked through ok; the new one only has to be
                // non-empty.
                if (value.isEmpty()) return msg("失败", "新密码不能为空");
                a.pass = value;
                return msg("成功", "密码修改成功，请重新登录");
            }
            case "pass_chick": { // recovery: no mail is sent; the stored password is reset and shown
                String email = q.getOrDefault("email", "").trim();
                // No password is needed: the trimmed email must equal the stored one ignoring
                // case, and an account stored with an empty email never matches.
                if (a == null || email.isEmpty() || !email.equalsIgnoreCase(a.email)) return msg("失败", "账号与邮箱不匹配");
                // A six-digit zero-padded number, e.g. 42 gives "000042".
                a.pass = String.format("%06d", random.nextInt(1_000_000));
                return msg("成功", "本服务器不发送邮件。账号 " + a.user + " 的密码已重置为：" + a.pass + "\n请登录后修改密码。");
            }
            case "qq_login": // no account has a QQ openid here
                return json(Json.obj("title", "不存在", "content", "此QQ未绑定账号，请先注册或使用账号密码登录", "user", ""));
            case "qq_chick":
                if (!ok) return msg(WRONG, WRONG);
                return msg("成功", "此QQ未绑定任何账号");
            case "qq_register":
                return msg("注册失败", NO_QQ);
            case "qq_recovery":
            case "login_line_qq":
                if (!ok) return msg(WRONG, WRONG);
                return msg("失败", NO_QQ);
            case "buy_vip": // activation codes: none exists
                return msg("不存在", "卡密不存在");
            case "set_zx_txt": {
                if (!ok) return msg(WRONG, "请重新登录后再提交");
                String txt = q.getOrDefault("txt", "");
                // isBlank rejects whitespace; length counts UTF-16 chars, so one symbol outside
                // the Basic Multilingual Plane already uses both allowed places.
                if (txt.isBlank() || txt.length() > 2) return msg("提交失败", "准星符号须为1到2个字符");
                texts.add(new Item(String.valueOf(texts.size() + 1), txt, a.user, now(), 0));
                return msg("提交成功", "准星提交成功");
            }
            case "get_zx_txt":
                return json(numbered(texts));
            case "get_inter_zxdata": {
                if (!ok) return msg(WRONG, WRONG);
                List<Item> mine = texts.stream().filter(t -> t.user.equals(a.user)).collect(Collectors.toList());
                // No matches give "[]" rather than the numbered form.
                return json(mine.isEmpty() ? "[]" : numbered(mine));
            }
            case "zx_txt_dizans":
                // A missing id gives null, which matches no item and so gives the 404 reply.
                return like(texts, q.get("id"));
            case "submit_crosshair_data": {
                if (!ok) return msg(WRONG, "账号或密码错误，请重新登录");
                String txt = q.getOrDefault("txt", "").trim();
                // Only a leading '{' after trimming is checked; the text is not parsed.
                if (!txt.startsWith("{")) return msg("失败", "准星参数为空或格式不对");
                presets.add(new Item(String.valueOf(presets.size() + 1), txt, a.user, now(), 0));
                return msg("成功", "提交成功，审核通过后将展示给其他用户");
            }
            case "get_crosshair_data":
                return json(numbered(presets));
            case "zx_image_get":
                // An unknown or missing key gives the numbered form of an empty list.
                return json(numbered(catalogue.getOrDefault(q.getOrDefault("key", ""), List.of())));
            case "zx_img_dizans":
                return like(images, q.get("id"));
            default:
                return new Reply(404, JSON, Json.obj("title", "不存在", "content", "未知的type：" + type));
        }
    }

    // ---- main.php ----

    private Reply main(String tion, Map<String, String> q) {
        switch (tion) {
            case "gg":
                return json(table(notices, "title", "time", "show"));
            case "upgg":
                return json(table(updates, "version", "time", "ver_show"));
            case "github":
                return json(table(links, "title", "subtitle", "uri"));
            case "recomm": {
                // Without a key the "main" rows are chosen; their first column is dropped and the
                // other three become type, img and txt.
                String key = q.getOrDefault("key", "main");
                List<String[]> mine = recomm.stream().filter(r -> r[0].equals(key))
                        .map(r -> Arrays.copyOfRange(r, 1, 4)).collect(Collectors.toList());
                // The empty body is then sent by handle with no body at all.
                return json(mine.isEmpty() ? "" : table(mine, "type", "img", "txt")); // "" = nothing to recommend
            }
            case "ooo_zx":
                return json(Json.obj("ooo_zx_dialog_title", setting("ooo_zx.title"), "ooo_zx_dialog_show", setting("ooo_zx.show")));
            case "if_sign_reg": { // install reports: only signatures listed in settings pass
                // Counted before the check, so rejected reports are counted too.
                hit("if_sign_reg");
                List<String> known = Arrays.asList(setting("signs").toLowerCase().split("[,\\s]+"));
                String sign = q.getOrDefault("sign", "").toLowerCase();
                // The isEmpty check matters: an empty signs setting splits into one empty entry,
                // which an empty sign would otherwise match.
                if (!sign.isEmpty() && known.contains(sign)) return json(Json.obj("if_sign_key", "true"));
                return json(Json.obj("if_sign_key", "false", "sion_tion", "2", "toast", "签名验证失败"));
            }
            default:
                return new Reply(404, JSON, Json.obj("title", "不存在", "content", "未知的tion：" + tion));
        }
    }

    // ---- helpers ----

    private Reply like(List<Item> list, String id) {
        for (Item i : list) {
            // Pre-increment, so the reply is the new total; e.g. an item at 4 likes answers "5".
            if (i.id.equals(id)) return new Reply(200, TEXT, String.valueOf(++i.likes));
        }
        return new Reply(404, TEXT, "不存在");
    }

    /** The app's list shape: {"1": "<item JSON>", ..., "N": ...}, each value a JSON string parsed again. */
    private static String numbered(List<Item> items) {
        Json j = new Json();
        // Keys start at 1; each value is the item's JSON as a string, not a nested object.
        for (int i = 0; i < items.size(); i++) j.put(String.valueOf(i + 1), items.get(i).json());
        return j.toString();
    }

    private static String table(List<String[]> rows, String... keys) {
        List<String> out = new ArrayList<>();
        for (String[] r : rows) {
            Json j = new Json();
            // Keys map to columns by position, so every row needs at least keys.length fields.
            for (int k = 0; k < keys.length; k++) j.put(keys[k], r[k]);
            out.add(j.toString());
        }
        return Json.array(out);
    }

    private int hit(String tion) {
        return counts.merge(tion, 1, Integer::sum);
    }

    private String setting(String key) {
        // A missing key gives ""; each {base} becomes this server's own address, so links in the
        // settings point back here.
        return settings.getProperty(key, "").replace("{base}", base());
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Reply json(String body) {
        return new Reply(200, JSON, body);
    }

    private static Reply msg(String title, String content) {
        return json(Json.obj("title", title, "content", content));
    }

    private static Reply page(String title, String text) {
        return new Reply(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }

    /** Rows of a '|'-separated data file; '#' lines and blank lines are skipped, "\n" in a field is a line break. */
    private static List<String[]> rows(Path dir, String name, int fields) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            // Only a '#' in the first column marks a comment; a line with leading spaces before
            // '#' is read as data.
            if (line.isBlank() || line.startsWith("#")) continue;
            // The split limit keeps any further '|' inside the last field; fewer fields than
            // expected throws.
            String[] r = line.split("\\|", fields);
            if (r.length != fields) throw new IllegalStateException(name + ": expected " + fields + " fields in: " + line);
            // A backslash followed by n in the file becomes a real newline.
            for (int i = 0; i < r.length; i++) r[i] = r[i].replace("\\n", "\n");
            out.add(r);
        }
        return out;
    }
}
