/*
 * Stand-in for the app's server (the "scs" public-places health supervision service) and for
 * Baidu's coordinate conversion service (geoconv), for runs and tests. It is not the real service:
 * a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, org.json) that answers in the
 * shapes the app parses, computing every answer from stub-data.json
 * (next to this package in stubs/server) and from what was submitted while it runs.
 *
 *   scs.host    = http://127.0.0.1:PORT/scs
 *   scs.geoconv = http://127.0.0.1:PORT/geoconv/v1/?
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String NOT_LOGGED_IN = "没有登陆不能进行操作!!";
    private static final String ALREADY_COMMENTED = "您已经评价,不能再操作!";
    private static final String NO_PLACE = "场所不存在!";
    private static final Set<String> POST_ONLY = Set.of("/j_spring_security_check", "/service/pub/complain",
            "/service/pub/commentOption/submit", "/service/priv/supervise", "/service/priv/location");

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // Data from stub-data.json, and the state that requests change (guarded by "this").
    private final JSONObject data;
    private final byte[] image;
    private final byte[] apk;
    private String appVersion;
    private final String placeTypeVersion;
    private final String goodType;
    private final String badType;
    private final Map<Long, JSONObject> places = new TreeMap<>();
    private final Map<Long, JSONObject> types = new LinkedHashMap<>();
    private final Map<Long, JSONObject> nodes = new LinkedHashMap<>();
    private final Set<String> imageNames = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();           // JSESSIONID -> username
    private final Map<String, Integer> optionCounts = new HashMap<>();      // placeId/optionId -> n
    private final Map<Long, int[]> praiseBad = new HashMap<>();             // placeId -> {praise, bad}
    private final Set<String> commented = new HashSet<>();                  // placeId/imei
    private final List<JSONObject> complaints = new ArrayList<>();
    private final Map<Long, JSONObject> supervisions = new HashMap<>();     // placeId -> latest

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(resource("stub-data.json"), StandardCharsets.UTF_8));
        image = resource("stub-image.png");
        apk = resource("lnzswj.apk");
        appVersion = data.getString("appVersion");
        placeTypeVersion = data.getString("placeTypeVersion");
        goodType = data.getString("commentGoodType");
        badType = data.getString("commentBadType");
        JSONArray arr = data.getJSONArray("placeTypes");
        for (int i = 0; i < arr.length(); i++)
            types.put(arr.getJSONObject(i).getLong("id"), arr.getJSONObject(i));
        arr = data.getJSONArray("places");
        for (int i = 0; i < arr.length(); i++)
            places.put(arr.getJSONObject(i).getLong("id"), arr.getJSONObject(i));
        arr = data.getJSONArray("nodes");
        for (int i = 0; i < arr.length(); i++) {
            nodes.put(arr.getJSONObject(i).getLong("id"), arr.getJSONObject(i));
            imageNames.add(arr.getJSONObject(i).getString("img"));
        }
        arr = data.getJSONArray("contents");
        for (int i = 0; i < arr.length(); i++)
            imageNames.add(arr.getJSONObject(i).getString("img"));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh state from the data file. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The appVersion that version.json reports. */
    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** Complaints submitted so far (copies): id, placeId, placeName, imei, telphone, content, fullname, time. */
    public synchronized List<JSONObject> complaints() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : complaints) out.add(copy(c));
        return out;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8528);
        System.out.println("stub server on 127.0.0.1:" + s.getPort());
        System.out.println("-Dscs.host=http://127.0.0.1:" + s.getPort() + "/scs");
        System.out.println("-Dscs.geoconv=http://127.0.0.1:" + s.getPort() + "/geoconv/v1/?");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request: method, decoded path, Host header, parameters (query and form body), cookies. */
    private static final class Req {
        String method, path, host;
        final Map<String, String> p = new HashMap<>(), cookies = new HashMap<>();

        String get(String key) {
            return p.get(key);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod().toUpperCase();
            q.path = decode(ex.getRequestURI().getRawPath().replace("+", "%2B"));
            q.host = ex.getRequestHeaders().getFirst("Host");
            if (q.host == null) q.host = "127.0.0.1:" + getPort();
            parseForm(ex.getRequestURI().getRawQuery(), q.p);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (ctype == null || ctype.toLowerCase().contains("x-www-form-urlencoded")))
                parseForm(new String(body, StandardCharsets.UTF_8), q.p);
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null)
                for (String h : cookieHeaders)
                    for (String part : h.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) q.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
            r = route(q);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, TEXT, "stub server error: " + e);
        }
        for (Map.Entry<String, String> h : r.headers.entrySet())
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    /** Percent-decodes as UTF-8; raw UTF-8 bytes that arrived as ISO-8859-1 chars are read as UTF-8. */
    private static String decode(String s) {
        boolean high = false, wide = false;
        for (char c : s.toCharArray()) {
            high |= c >= 0x80 && c < 0x100;
            wide |= c >= 0x100;
        }
        if (high && !wide) s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, JSON, o.toString());
    }

    private static Reply ok(Object result) throws JSONException {
        JSONObject o = new JSONObject().put("success", true);
        if (result != null) o.put("result", result);
        return json(o);
    }

    private static Reply fail(String msg) throws JSONException {
        return json(new JSONObject().put("success", false).put("msg", msg));
    }

    private static Reply notFound() {
        return new Reply(404, TEXT, "Not Found");
    }

    // ---------------------------------------------------------------- routes

    private synchronized Reply route(Req q) throws JSONException {
        String path = q.path;
        if (path.equals("/geoconv/v1/") || path.equals("/geoconv/v1")) return geoconv(q);
        if (!path.startsWith("/scs/")) return notFound();
        path = path.substring(4);
        if (POST_ONLY.contains(path) && !q.method.equals("POST")) return new Reply(405, TEXT, "Method Not Allowed");
        switch (path) {
            case "/j_spring_security_check": return login(q);
            case "/j_spring_security_logout": sessions.remove(q.cookies.get("JSESSIONID")); return ok(null);
            case "/service/priv/test": return privTest(q);
            case "/static/tmp/version.json":
                return ok(new JSONObject().put("appVersion", appVersion).put("placeTypeVersion", placeTypeVersion));
            case "/static/lnzswj.apk": return new Reply(200, "application/vnd.android.package-archive", apk);
            case "/service/pub/place/type/list/":
            case "/service/pub/place/type/list": return placeTypes();
            case "/service/pub/place/list": return placeList(q, q.get("mc"), q.get("lx"));
            case "/service/pub/commentOption/list": return commentOptions(q);
            case "/service/pub/commentOption/submit": return commentSubmit(q);
            case "/service/pub/commentPbNum/list": return commentNums(q);
            case "/service/pub/complaintContact/list": return contacts(q);
            case "/service/pub/complain": return complain(q);
            case "/service/priv/supervise": return supervise(q);
            case "/service/priv/location": return location(q);
            case "/service/pub/superviseResult": return superviseResult(q);
            case "/service/pub/questionnaire": return questionnaire();
            default: break;
        }
        String rest;
        if ((rest = after(path, "/service/pub/placeList/")) != null) return placeList(q, null, rest);
        if ((rest = after(path, "/service/pub/checkPlace/")) != null) return placeList(q, rest, null);
        if ((rest = after(path, "/service/pub/place/")) != null) return place(rest);
        if ((rest = after(path, "/service/pub/modelNode/")) != null) return modelNode(q, rest);
        if ((rest = after(path, "/service/pub/modelContent/")) != null) return modelContent(q, rest);
        if ((rest = after(path, "/static/img/")) != null && rest.endsWith(".png")
                && imageNames.contains(rest.substring(0, rest.length() - 4)))
            return new Reply(200, "image/png", image);
        return notFound();
    }

    private static String after(String path, String prefix) {
        return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
    }

    // ---------------------------------------------------------------- login and sessions

    private JSONObject user(String username) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i);
        return null;
    }

    private JSONObject sessionUser(Req q) throws JSONException {
        String name = sessions.get(q.cookies.get("JSESSIONID"));
        return name == null ? null : user(name);
    }

    private Reply login(Req q) throws JSONException {
        String username = trim(q.get("username")), password = q.get("password");
        if (username.isEmpty() || password == null || password.isEmpty()) return fail("请填写用户名和密码!");
        JSONObject u = user(username);
        if (u == null || !u.getString("password").equals(password)) return fail("用户名或密码错误!");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02X", x));
        sessions.put(sid.toString(), username);
        Reply r = json(new JSONObject().put("success", true).put("username", u.getString("name")));
        r.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/scs");
        return r;
    }

    private Reply privTest(Req q) throws JSONException {
        JSONObject u = sessionUser(q);
        if (u == null) return new Reply(401, JSON, new JSONObject().put("success", false).put("msg", "未登录").toString());
        return json(new JSONObject().put("username", u.getString("name")).put("account", u.getString("username")));
    }

    // ---------------------------------------------------------------- places

    private Reply placeTypes() throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject t : types.values())
            items.put(new JSONObject().put("id", String.valueOf(t.getLong("id")))
                    .put("title", t.getString("title")).put("imgId", t.getString("imgId")));
        return ok(new JSONObject().put("version", placeTypeVersion).put("items", items));
    }

    private JSONObject placeJson(JSONObject p) throws JSONException {
        JSONObject t = types.get(p.getLong("type"));
        JSONObject o = new JSONObject().put("id", p.getLong("id"));
        for (String k : new String[]{"bh", "mc", "dz"}) o.put(k, p.getString(k));
        o.put("lx", t == null ? JSONObject.NULL : t.getString("title"));
        for (String k : new String[]{"lxfs", "dj", "zrjdjg", "xkzh", "xkzyxq", "jdy", "tjsl", "pxsl"})
            o.put(k, p.isNull(k) ? JSONObject.NULL : p.getString(k));
        o.put("bx", p.isNull("bx") ? JSONObject.NULL : p.getDouble("bx"));
        o.put("by", p.isNull("by") ? JSONObject.NULL : p.getDouble("by"));
        return o;
    }

    /** Places filtered by name (contains), level, type id and range (km from zbx, zby), then paged. */
    private Reply placeList(Req q, String mc, String lx) throws JSONException {
        String dj = trim(q.get("dj"));
        Long typeId = null;
        Double range = null, lat = null, lon = null;
        int start, count;
        try {
            if (!trim(lx).isEmpty()) typeId = Long.parseLong(trim(lx));
            if (!trim(q.get("range")).isEmpty()) range = Double.parseDouble(trim(q.get("range")));
            start = intParam(q, "start", 0);
            count = intParam(q, "count", Integer.MAX_VALUE);
        } catch (NumberFormatException e) {
            return fail("参数错误: " + e.getMessage());
        }
        if (range != null) {
            try {
                lat = Double.parseDouble(trim(q.get("zbx")));
                lon = Double.parseDouble(trim(q.get("zby")));
            } catch (NumberFormatException e) {
                return fail("缺少当前位置(zbx, zby)!");
            }
        }
        if (start < 0 || count < 0) return fail("参数错误: start/count");
        List<JSONObject> hits = new ArrayList<>();
        Map<JSONObject, Double> dist = new HashMap<>();
        for (JSONObject p : places.values()) {
            if (mc != null && !mc.isEmpty() && !p.getString("mc").contains(mc)) continue;
            if (!dj.isEmpty() && !dj.equals(p.optString("dj"))) continue;
            if (typeId != null && p.getLong("type") != typeId) continue;
            if (range != null) {
                if (p.isNull("bx") || p.isNull("by")) continue;
                double d = distanceKm(lat, lon, p.getDouble("bx"), p.getDouble("by"));
                if (d > range) continue;
                dist.put(p, d);
            }
            hits.add(p);
        }
        if (range != null) hits.sort(Comparator.comparingDouble(dist::get));
        JSONArray out = new JSONArray();
        for (int i = start; i < hits.size() && i - start < count; i++) out.put(placeJson(hits.get(i)));
        return ok(out);
    }

    /** Great-circle distance (haversine, mean Earth radius) in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private JSONObject findPlace(String id) {
        try {
            return places.get(Long.parseLong(trim(id)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Reply place(String id) throws JSONException {
        JSONObject p = findPlace(id);
        return p == null ? fail(NO_PLACE) : ok(placeJson(p));
    }

    // ---------------------------------------------------------------- comments

    private int[] nums(long placeId) {
        return praiseBad.computeIfAbsent(placeId, k -> new int[2]);
    }

    private Reply commentOptions(Req q) throws JSONException {
        JSONObject p = findPlace(q.get("placeId"));
        if (p == null) return fail(NO_PLACE);
        long pid = p.getLong("id");
        JSONArray good = new JSONArray(), bad = new JSONArray();
        List<JSONObject> opts = new ArrayList<>();
        JSONArray all = data.getJSONArray("commentOptions");
        for (int i = 0; i < all.length(); i++) opts.add(all.getJSONObject(i));
        opts.sort(Comparator.comparingInt(o -> o.optInt("sort")));
        for (JSONObject o : opts) {
            JSONObject item = new JSONObject().put("id", String.valueOf(o.getLong("id")))
                    .put("type", o.getString("type")).put("sort", String.valueOf(o.getInt("sort")))
                    .put("content", o.getString("content"))
                    .put("optionNum", optionCounts.getOrDefault(pid + "/" + o.getLong("id"), 0));
            if (goodType.equals(o.getString("type"))) good.put(item);
            else if (badType.equals(o.getString("type"))) bad.put(item);
        }
        int[] n = nums(pid);
        return ok(new JSONObject().put("praiseNum", n[0]).put("badNum", n[1])
                .put("attrPraise", good).put("attrBad", bad));
    }

    private Reply commentSubmit(Req q) throws JSONException {
        JSONObject p = findPlace(q.get("placeId"));
        if (p == null) return fail(NO_PLACE);
        long pid = p.getLong("id");
        String imei = trim(q.get("imei")), typeId = trim(q.get("typeId"));
        if (imei.isEmpty() || imei.equals("null")) return fail("缺少设备号!");
        if (commented.contains(pid + "/" + imei)) return fail(ALREADY_COMMENTED);
        if (!typeId.equals(goodType) && !typeId.equals(badType)) return fail("评价类型错误!");
        List<Long> chosen = new ArrayList<>();
        JSONArray all = data.getJSONArray("commentOptions");
        for (String s : trim(q.get("commentId")).split(",")) {
            if (s.trim().isEmpty()) continue;
            JSONObject opt = null;
            for (int i = 0; i < all.length(); i++)
                if (String.valueOf(all.getJSONObject(i).getLong("id")).equals(s.trim())) opt = all.getJSONObject(i);
            if (opt == null || !opt.getString("type").equals(typeId)) return fail("评价选项错误!");
            if (!chosen.contains(opt.getLong("id"))) chosen.add(opt.getLong("id"));
        }
        if (chosen.isEmpty()) return fail("没有选中任何评价记录!");
        for (Long id : chosen) optionCounts.merge(pid + "/" + id, 1, Integer::sum);
        nums(pid)[typeId.equals(goodType) ? 0 : 1]++;
        commented.add(pid + "/" + imei);
        return ok(null);
    }

    private Reply commentNums(Req q) throws JSONException {
        JSONObject p = findPlace(q.get("placeId"));
        if (p == null) return fail(NO_PLACE);
        int[] n = nums(p.getLong("id"));
        return ok(new JSONObject().put("praiseNum", n[0]).put("badNum", n[1]));
    }

    // ---------------------------------------------------------------- complaints

    private static String city(String c) {
        c = trim(c);
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private Reply contacts(Req q) throws JSONException {
        String want = trim(q.get("city"));
        boolean all = want.isEmpty() || want.equals("null");
        JSONArray out = new JSONArray(), list = data.getJSONArray("contacts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (!all && !city(c.getString("city")).equals(city(want))) continue;
            JSONObject o = new JSONObject().put("id", c.getLong("id"));
            for (String k : new String[]{"name", "tel", "contactTel", "address"}) o.put(k, c.getString(k));
            o.put("locationX", c.isNull("locationX") ? JSONObject.NULL : c.getDouble("locationX"));
            o.put("locationY", c.isNull("locationY") ? JSONObject.NULL : c.getDouble("locationY"));
            out.put(o);
        }
        return ok(out);
    }

    private Reply complain(Req q) throws JSONException {
        if (trim(q.get("content")).isEmpty()) return fail("请填写投诉内容!");
        if (trim(q.get("telphone")).isEmpty()) return fail("请填写您的联系电话!");
        JSONObject p = findPlace(q.get("id"));
        if (p == null) return fail(NO_PLACE);
        complaints.add(new JSONObject().put("id", complaints.size() + 1).put("placeId", p.getLong("id"))
                .put("placeName", p.getString("mc")).put("imei", trim(q.get("imei")))
                .put("telphone", trim(q.get("telphone"))).put("content", q.get("content"))
                .put("fullname", trim(q.get("fullname"))).put("time", now()));
        return ok(null);
    }

    // ---------------------------------------------------------------- supervision and location

    private Reply supervise(Req q) throws JSONException {
        JSONObject u = sessionUser(q);
        if (u == null) return fail(NOT_LOGGED_IN);
        JSONObject p = findPlace(q.get("id"));
        if (p == null) return fail(NO_PLACE);
        String qualified = trim(q.get("qualified")), msg = trim(q.get("msg"));
        if (!qualified.equals("true") && !qualified.equals("false")) return fail("请选择是否合格!");
        if (qualified.equals("false") && msg.isEmpty()) return fail("请填写监察意见!");
        String account = trim(q.get("account"));
        supervisions.put(p.getLong("id"), new JSONObject().put("qualified", qualified.equals("true"))
                .put("msg", msg).put("account", account.isEmpty() || account.equals("null") ? u.getString("username") : account)
                .put("time", now()));
        return ok(null);
    }

    private Reply superviseResult(Req q) throws JSONException {
        String bh = trim(q.get("compNo"));
        for (JSONObject p : places.values()) {
            if (!p.getString("bh").equals(bh)) continue;
            JSONObject s = supervisions.get(p.getLong("id"));
            if (s == null) break;
            String msg = s.getString("msg");
            String text = s.getBoolean("qualified") ? (msg.isEmpty() ? "合格" : "合格：" + msg) : "不合格：" + msg;
            return new Reply(200, TEXT, text);
        }
        return new Reply(200, TEXT, "暂无监督结果");
    }

    private Reply location(Req q) throws JSONException {
        if (sessionUser(q) == null) return fail(NOT_LOGGED_IN);
        JSONObject p = findPlace(q.get("id"));
        if (p == null) return fail(NO_PLACE);
        double lat, lon;
        try {
            lat = Double.parseDouble(trim(q.get("bx")));
            lon = Double.parseDouble(trim(q.get("by")));
        } catch (NumberFormatException e) {
            return fail("坐标错误!");
        }
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) return fail("坐标错误!");
        p.put("bx", lat).put("by", lon);
        return ok(null);
    }

    // ---------------------------------------------------------------- CMS nodes and content

    private boolean under(long nodeId, long ancestor) throws JSONException {
        for (int guard = 0; guard < 100; guard++) {
            if (nodeId == ancestor) return true;
            JSONObject n = nodes.get(nodeId);
            if (n == null || n.getLong("parent") == 0) return false;
            nodeId = n.getLong("parent");
        }
        return false;
    }

    private Reply modelNode(Req q, String id) throws JSONException {
        long nid;
        try {
            nid = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return fail("栏目不存在!");
        }
        if (!nodes.containsKey(nid)) return fail("栏目不存在!");
        JSONArray out = new JSONArray();
        for (JSONObject n : nodes.values())
            if (n.getLong("parent") == nid)
                out.put(new JSONObject().put("id", String.valueOf(n.getLong("id"))).put("nodeName", n.getString("name"))
                        .put("imageUrl", "http://" + q.host + "/scs/static/img/" + n.getString("img") + ".png"));
        return ok(out);
    }

    private Reply modelContent(Req q, String id) throws JSONException {
        long nid;
        int start, count;
        try {
            nid = Long.parseLong(id);
            start = intParam(q, "start", 0);
            count = intParam(q, "count", Integer.MAX_VALUE);
        } catch (NumberFormatException e) {
            return fail("参数错误: " + e.getMessage());
        }
        if (!nodes.containsKey(nid)) return fail("栏目不存在!");
        if (start < 0 || count < 0) return fail("参数错误: start/count");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray all = data.getJSONArray("contents");
        for (int i = 0; i < all.length(); i++)
            if (under(all.getJSONObject(i).getLong("node"), nid)) hits.add(all.getJSONObject(i));
        // Newest first, then by id.
        hits.sort(Comparator.comparing((JSONObject c) -> c.optString("date")).reversed()
                .thenComparingLong(c -> c.optLong("id")));
        JSONArray items = new JSONArray();
        for (int i = start; i < hits.size() && i - start < count; i++) {
            JSONObject c = hits.get(i);
            items.put(new JSONObject().put("id", String.valueOf(c.getLong("id"))).put("title", c.getString("title"))
                    .put("lastEditDate", c.getString("date")).put("content", c.getString("content"))
                    .put("imageUrl", "/scs/static/img/" + c.getString("img") + ".png"));
        }
        return ok(new JSONObject().put("numRows", hits.size()).put("items", items));
    }

    private Reply questionnaire() throws JSONException {
        JSONObject qn = data.getJSONObject("questionnaire");
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(esc(qn.getString("title"))).append("</title></head><body>\n<h1>")
                .append(esc(qn.getString("title"))).append("</h1>\n<form>\n");
        JSONArray qs = qn.getJSONArray("questions");
        for (int i = 0; i < qs.length(); i++) {
            JSONObject x = qs.getJSONObject(i);
            h.append("<fieldset><legend>").append(i + 1).append(". ").append(esc(x.getString("q"))).append("</legend>\n");
            JSONArray opts = x.getJSONArray("options");
            for (int j = 0; j < opts.length(); j++)
                h.append("<label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"").append(j + 1)
                        .append("\">").append(esc(opts.getString(j))).append("</label>\n");
            h.append("</fieldset>\n");
        }
        return new Reply(200, HTML, h.append("</form>\n</body></html>\n").toString());
    }

    // ---------------------------------------------------------------- geoconv (WGS-84 -> BD-09)

    private Reply geoconv(Req q) throws JSONException {
        // Any non-empty ak passes here; Baidu's public geoconv service also checks that the key is
        // a valid registered one.
        if (trim(q.get("ak")).isEmpty()) return geoError(101, "AK参数不存在");
        // Only from=1 is taken here, while Baidu's public geoconv service also converts from other
        // coordinate types, such as 3 for GCJ-02.
        if (!"1".equals(trim(q.get("from")))) return geoError(21, "from非法");
        // Only to=5 is taken here, while Baidu's public geoconv service also gives other targets,
        // such as 6 for BD-09 Mercator.
        if (!"5".equals(trim(q.get("to")))) return geoError(22, "to非法");
        String coords = trim(q.get("coords"));
        if (coords.isEmpty()) return geoError(24, "coords格式非法");
        String[] pts = coords.split(";");
        if (pts.length > 100) return geoError(25, "coords个数非法，超过限制");
        JSONArray out = new JSONArray();
        for (String pt : pts) {
            String[] xy = pt.split(",");
            double lon, lat;
            try {
                if (xy.length != 2) throw new NumberFormatException(pt);
                lon = Double.parseDouble(xy[0].trim());
                lat = Double.parseDouble(xy[1].trim());
            } catch (NumberFormatException e) {
                return geoError(24, "coords格式非法");
            }
            if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180)
                return geoError(24, "coords格式非法");
            double[] bd = wgsToBd(lat, lon);
            out.put(new JSONObject().put("x", bd[1]).put("y", bd[0]));
        }
        return json(new JSONObject().put("status", 0).put("result", out));
    }

    private static Reply geoError(int status, String message) throws JSONException {
        return json(new JSONObject().put("status", status).put("message", message));
    }

    private static final double KRASOVSKY_A = 6378245.0;
    private static final double KRASOVSKY_EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** WGS-84 (lat, lon) -> BD-09 {lat, lon}: the GCJ-02 offset (outside China none), then BD-09. */
    static double[] wgsToBd(double lat, double lon) {
        double gLat = lat, gLon = lon;
        if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double dLat = offsetLat(lon - 105.0, lat - 35.0), dLon = offsetLon(lon - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * Math.PI;
            double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
            dLon = (dLon * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
            gLat = lat + dLat;
            gLon = lon + dLon;
        }
        double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
        double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double offsetLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double offsetLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }

    // ---------------------------------------------------------------- small helpers

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        for (Path f : new Path[]{Paths.get("stubs", "server", name), Paths.get(name)})
            if (Files.isRegularFile(f)) return Files.readAllBytes(f);
        throw new FileNotFoundException(name + " (neither on the classpath nor in stubs/server)");
    }

    private static int intParam(Req q, String key, int def) {
        return trim(q.get(key)).isEmpty() ? def : Integer.parseInt(trim(q.get(key)));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
