/*
 * Stand-in for the app's backend: the HTTP api the app calls as "http://<host>/?api/<name>/<key>/1".
 * A small server on a loopback port, started in-process; the app reaches it through its HTTP proxy
 * setting, so it routes on the api name in the query whatever the host. It answers every api from
 * the starting data in data.json (same package) and keeps all changes in memory while it runs.
 * Mail and SMS are stand-ins too: codes and notices are printed to System.out.
 * Review rule standing in for the staff: a certification that carries all its required pictures
 * (company: IDImage, businessCardImage, taxregistrationimage; personal: IDImage, businessCardImage)
 * is approved (certificate 2) when submitted, else it stays pending (1); a binding by a certified
 * user (certificate 2) is approved (bindstatus 2) when submitted, else it stays pending (1).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** 后台接口的替身：start() 在 127.0.0.1 的临时端口上启动，stop() 关闭。 */
public class Backend {
    private static final String HOST = "http://app.example";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final byte[] PLACEHOLDER = png(0x8FA8C8);
    /** Kept in the data, never sent. */
    private static final Set<String> HIDDEN = Set.of("password", "bindStyle", "pics", "tels");
    private static final String COMPANY_TEXT = "companyImage brandLocation province city county email website introduction detailaddress"
            + " goodProduct industry engineeringType businesslicenseimage organizationcodecertificateimage taxregistrationcertificateimage";
    private static final String USER_TEXT = "email nickname realname face style mobile message bindcompanycity IDImage businessCardImage taxregistrationimage";

    private final JsonObject db;
    private final Map<String, Function<Req, JsonObject>> apis = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    /** One request: the query's and the body's parameters together, and the uploaded file if any. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String host;

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return !s(k).isEmpty(); }
        int i(String k) { return i(k, 0); }
        int i(String k, int def) { return has(k) ? (int) d(k) : def; }
        double d(String k) {
            try { return has(k) ? Double.parseDouble(s(k)) : 0; } catch (NumberFormatException e) { throw new IllegalArgumentException("参数错误：" + k); }
        }
    }

    public static void main(String[] args) { start(); }

    /** Starts a server on 127.0.0.1 with an ephemeral port, loaded with the starting data. */
    public static Backend start() {
        try { return new Backend(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private Backend() throws IOException {
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("data.json"), UTF_8)) {
            db = absolute(JsonParser.parseReader(in)).getAsJsonObject();
        }
        all("companies").forEach(Backend::initCompany);
        all("users").forEach(u -> fill(u, USER_TEXT));
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> { try { handle(ex); } finally { ex.close(); } });
        server.setExecutor(pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        server.start();
        System.out.println("[backend] listening on 127.0.0.1:" + getPort());
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The last verification code sent to an e-mail address or mobile number, or null. */
    public synchronized String lastCode(String address) { return codes.get(address); }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String q = uri.getRawQuery();
        if (q == null || !q.startsWith("api/")) {
            byte[] b = files.get(uri.getPath());
            if (b == null && uri.getPath().matches("/uploads/.+\\.(png|jpe?g|gif)")) b = PLACEHOLDER;
            send(ex, b == null ? 404 : 200, b == null ? "text/plain" : b == PLACEHOLDER ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
            return;
        }
        String text;
        try {
            Req r = new Req();
            r.host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") : ex.getRequestHeaders().getFirst("Host");
            form(r, q);
            body(r, ex);
            String[] name = q.split("&")[0].split("/");
            Function<Req, JsonObject> api = apis.get(name.length > 1 ? name[1].toLowerCase() : "");
            synchronized (this) { text = GSON.toJson(api == null ? fail("没有这个接口") : api.apply(r)); }
        } catch (IllegalArgumentException e) {
            text = GSON.toJson(fail(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            text = GSON.toJson(fail("服务器错误"));
        }
        // Some screens flatten "[[" and "]]" over the whole reply; those can only stand inside strings here.
        send(ex, 200, "application/json; charset=utf-8", text.replace("[[", "[\\u005b").replace("]]", "]\\u005d").getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static void form(Req r, String s) {
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) r.p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    /** Reads a form-urlencoded or multipart body; a multipart file part becomes r.file. */
    private static void body(Req r, HttpExchange ex) throws IOException {
        byte[] b = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) { form(r, new String(b, UTF_8)); return; }
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(b, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) r.file = v; else r.p.put(m.group(1), new String(v, UTF_8));
        }
    }

    private void api(String name, Function<Req, JsonObject> f) { apis.put(name.toLowerCase(), f); }

    private void routes() {
        // ---- accounts ----
        api("sendcode", r -> {
            String to = r.has("email") ? r.s("email") : r.s("mobile");
            need(!to.isEmpty(), "请输入邮箱或手机号");
            need(!r.has("email") || r.i("type", 1) != 1 || userByEmail(to) == null, "该邮箱已注册");
            String code = String.format("%06d", RND.nextInt(1000000));
            codes.put(to, code);
            System.out.println("[backend] 验证码 " + to + " : " + code);
            return ok("验证码已发送至" + to);
        });
        api("register", r -> {
            String email = r.s("email");
            need(email.contains("@"), "邮箱格式不正确");
            need(r.has("password"), "请输入密码");
            need(r.s("code").equals(codes.get(email)), "验证码错误");
            need(userByEmail(email) == null, "该邮箱已注册");
            codes.remove(email);
            int mid = next("users", "mid");
            t("users").add(fill(obj("mid", mid, "userid", "" + mid, "email", email, "password", r.s("password"),
                    "style", r.i("style") == 1 ? "企业" : "个人", "jointime", now(), "score", 0, "sex", 0, "certificate", 0, "bindstatus", 0, "bindcompanyid", 0), USER_TEXT));
            return ok("注册成功，请登录");
        });
        api("login", r -> {
            JsonObject u = userByEmail(r.s("email"));
            need(u != null && s(u, "password").equals(r.p.get("password")), "邮箱或密码错误");
            byte[] b = new byte[16];
            RND.nextBytes(b);
            String token = HexFormat.of().formatHex(b);
            tokens.put(token, n(u, "mid"));
            u.addProperty("lastlogintime", now());
            return put(put(ok("登录成功"), "mid", n(u, "mid")), "token", token);
        });
        api("autologin", r -> {
            String[] v;
            try { v = new String(Base64.getMimeDecoder().decode(r.s("value")), UTF_8).split(":"); } catch (IllegalArgumentException e) { v = new String[0]; }
            Integer mid = v.length == 3 ? tokens.get(v[2]) : null;
            need(mid != null && v[0].equals(mid.toString()), "登录已失效，请重新登录");
            return put(ok("登录成功"), "mid", mid);
        });
        api("bindmobile", r -> {
            JsonObject u = user(r);
            need(r.has("mobile") && r.s("code").equals(codes.get(r.s("mobile"))), "验证码错误");
            codes.remove(r.s("mobile"));
            u.addProperty("mobile", r.s("mobile"));
            u.addProperty("mobile_status", 1);
            return ok("绑定成功");
        });
        api("getuserinfo", r -> put(put(view(user(r)), "ret", 1), "msg", "获取成功"));
        api("updateuserinfo", r -> {
            JsonObject u = user(r);
            for (String k : List.of("nickname", "message")) if (r.p.containsKey(k)) u.addProperty(k, r.s(k));
            if (r.has("sex")) u.addProperty("sex", r.i("sex"));
            return ok("保存成功");
        });
        api("updateface", r -> {
            JsonObject u = user(r);
            need(r.has("face"), "缺少头像地址");
            u.addProperty("face", r.s("face"));
            return ok("头像已更新");
        });
        api("userauthentication", r -> {
            JsonObject u = user(r);
            boolean complete = true;
            for (String k : r.i("type") == 1 ? List.of("IDImage", "businessCardImage", "taxregistrationimage") : List.of("IDImage", "businessCardImage")) {
                complete &= r.has(k);
            }
            for (String k : List.of("IDImage", "businessCardImage", "taxregistrationimage")) u.addProperty(k, r.i("type") == 1 || !k.startsWith("tax") ? r.s(k) : "");
            u.addProperty("certificate", complete ? 2 : 1); // the review rule
            return ok(complete ? "认证资料已提交，审核通过" : "认证资料已提交，等待审核");
        });
        api("userfeedback", r -> {
            JsonObject u = user(r);
            need(r.has("content"), "请输入反馈内容");
            t("feedback").add(obj("mid", n(u, "mid"), "content", r.s("content"), "time", now()));
            return ok("提交成功，谢谢您的意见");
        });
        api("getuser", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : all("users")) l.add(view(u));
            l.sort(Comparator.comparingInt(u -> -n(u, "score")));
            return page(r, l, "items", 1, false);
        });

        // ---- brands and companies ----
        api("getbrandversion", r -> put(ok("获取成功"), "value", Integer.toHexString(arr(brands()).toString().hashCode())));
        api("getcompanylist", r -> {
            int type = r.i("type");
            if (type == 1 && !r.has("page")) return put(ok("获取成功"), "data", arr(brands()));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : all("companies", "type", type)) {
                if (match(r, "product", s(c, "goodProduct")) && match(r, "industry", s(c, "industry")) && match(r, "engineeringType", s(c, "engineeringType"))
                        && match(r, "province", s(c, "province")) && match(r, "city", s(c, "city")) && match(r, "county", s(c, "county"))
                        && (!r.has("brand") || carries(c, List.of(r.i("brand"))))) l.add(c);
            }
            return page(r, nearest(r, l, "Latitude", "Longitude"), "data", 1, false);
        });
        api("getcompanyinfo", r -> {
            JsonObject c = company(r.i("aid")), data = nearest(r, List.of(c), "Latitude", "Longitude").get(0);
            int id = n(c, "id");
            JsonArray subs = new JsonArray(), pics = new JsonArray(), tag = new JsonArray(), last = new JsonArray(), cases = new JsonArray();
            JsonArray[] people = {new JsonArray(), new JsonArray()};
            for (JsonObject x : all("companies", "fatherid", id)) subs.add(view(x));
            data.add("subcompanydata", subs);
            for (JsonElement u : c.getAsJsonArray("pics")) pics.add(obj("url", u));
            Map<String, Integer> tags = new LinkedHashMap<>();
            JsonObject latest = null;
            for (JsonObject m : all("comments", "type", 0, "aid", id)) {
                for (String g : s(m, "tag").split("[,，]")) if (!g.isBlank()) tags.merge(g.trim(), 1, Integer::sum);
                if (latest == null || n(m, "time") >= n(latest, "time")) latest = m;
            }
            tags.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> tag.add(obj("tagdescription", e.getKey(), "sort", e.getValue())));
            if (latest != null) last.add(comment2(latest));
            for (JsonObject u : all("users", "bindcompanyid", id, "bindstatus", 2)) {
                if (n(u, "bindStyle") < 2) people[n(u, "bindStyle")].add(obj("nickname", s(u, "nickname"), "email", s(u, "email"),
                        "mobile", s(u, "mobile"), "face", s(u, "face"), "city", s(u, "bindcompanycity")));
                else for (JsonObject k : all("cases", "mid", n(u, "mid"))) cases.add(view(k));
            }
            return obj("ret", 1, "msg", "获取成功", "data", data, "image", pics, "tag", tag, "comment", last, "tel", c.getAsJsonArray("tels").deepCopy(),
                    "seller", people[0], "engineer", people[1], "agencyBrand", agencyOf(id), "companyProject", cases);
        });
        api("nearbycompany", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : all("companies", "type", r.i("type"))) if (carries(c, List.of(r.i("brandid")))) l.add(c);
            List<JsonObject> v = nearest(r, l, "Latitude", "Longitude");
            return v.isEmpty() ? fail("附近没有该品牌的商家") : put(ok("获取成功"), "data", arr(v.subList(0, Math.min(10, v.size()))));
        });
        api("search", r -> {
            String key = r.s("searchKey");
            if (!key.isEmpty() && r.i("page", 1) == 1) {
                JsonObject h = null;
                for (JsonObject w : all("hotwords")) if (s(w, "keyword").equalsIgnoreCase(key)) h = w;
                if (h == null) t("hotwords").add(h = obj("keyword", key, "count", 0));
                h.addProperty("count", n(h, "count") + 1);
            }
            if (r.i("type") == 1) return page(r, products(r, key), "data", 1, false);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : all("companies")) if (contains(s(c, "companyTitle") + " " + s(c, "entitle"), key)) l.add(c);
            return page(r, nearest(r, l, "Latitude", "Longitude"), "data", 1, false);
        });
        api("gethotkeyword", r -> {
            List<JsonObject> l = all("hotwords");
            l.sort(Comparator.comparingInt(w -> -n(w, "count")));
            JsonArray a = new JsonArray();
            for (JsonObject w : l.subList(0, Math.min(9, l.size()))) a.add(obj("keyword", s(w, "keyword")));
            return put(ok("获取成功"), "data", a);
        });
        api("addcompany", r -> {
            int type = r.i("type");
            need(type >= 2 && type <= 8, "请选择企业类型");
            need(r.has("title"), "请输入企业名称");
            for (JsonObject c : all("companies")) need(!s(c, "companyTitle").equals(r.s("title")), "该企业已存在");
            t("companies").add(initCompany(obj("id", next("companies", "id"), "type", type, "companyTitle", r.s("title"), "email", r.s("email"), "website", r.s("website"))));
            return ok("添加成功");
        });

        // ---- the user's company ----
        api("bindcompany", r -> {
            JsonObject u = user(r), c = company(r.i("companyid"));
            int style = r.i("bindStyle"), id = n(c, "id");
            need(style >= 0 && style <= 2, "参数错误：bindStyle");
            need(n(u, "bindstatus") == 0, "您已绑定企业");
            for (JsonObject o : all("users", "bindcompanyid", id, "bindStyle", 2)) need(style != 2 || n(o, "bindstatus") == 0, "该企业已被认领");
            boolean approved = n(u, "certificate") == 2; // the review rule
            put(put(put(u, "bindcompanyid", id), "bindStyle", style), "bindstatus", approved ? 2 : 1);
            u.addProperty("bindcompanycity", r.has("city") ? r.s("city") : s(c, "city"));
            if (approved && style == 2 && !s(u, "taxregistrationimage").isEmpty()) { // a certified enterprise certifies its company
                put(put(put(c, "companyAuthentication", 1), "businesslicenseimage", s(u, "IDImage")), "organizationcodecertificateimage", s(u, "businessCardImage"));
                c.addProperty("taxregistrationcertificateimage", s(u, "taxregistrationimage"));
            }
            return ok(approved ? "绑定成功" : "已提交，等待审核");
        });
        api("getusercompany", r -> {
            JsonObject u = user(r);
            need(n(u, "bindStyle") == 2 && n(u, "bindstatus") == 2, "您还没有绑定企业");
            return put(put(ok("获取成功"), "data", view(company(n(u, "bindcompanyid")))), "agencyBrand", agencyOf(n(u, "bindcompanyid")));
        });
        api("useruploadcompanydata", r -> {
            JsonObject c = company(r.i("aid"));
            String[][] keys = {{"image", "companyImage"}, {"address", "detailaddress"}, {"email", "email"}, {"website", "website"}, {"introduct", "introduction"}};
            for (String[] k : keys) if (r.has(k[0])) c.addProperty(k[1], r.s(k[0]));
            for (String k : List.of("inquiryable", "modelselectable")) if (r.has(k)) c.addProperty(k, r.i(k));
            return ok("保存成功");
        });
        api("updateusercompanydata", r -> {
            JsonObject c = company(r.i("aid"));
            need(r.i("type") >= 0 && r.i("type") <= 2, "参数错误：type");
            c.addProperty(List.of("goodProduct", "industry", "engineeringType").get(r.i("type")), r.s("companydata"));
            return ok("保存成功");
        });
        api("deleteusercompanyinfo", r -> {
            need(r.i("type") == 2, "参数错误：type");
            JsonObject a = find("agency", "id", r.i("aid"));
            need(a != null, "代理品牌不存在");
            t("agency").remove(a);
            return ok("删除成功");
        });

        // ---- comments, collections, reports ----
        api("commentlist", r -> {
            int type = r.i("type"), id = r.i("id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : all("comments")) {
                if (type < 2 && n(m, "type") == type && n(m, "aid") == id) l.add(comment2(m));
                JsonObject x = type >= 2 && n(m, "mid") == id && n(m, "type") == type - 2 ? find(type == 3 ? "products" : "companies", "id", n(m, "aid")) : null;
                if (x != null) l.add(put(put(put(view(x), "content", s(m, "content")), "time", n(m, "time")), "title", type == 3 ? s(x, "chinesename") : s(x, "companyTitle")));
            }
            l.sort(Comparator.comparingInt(v -> -n(v, "time")));
            return page(r, l, "items", 1, type >= 2);
        });
        api("postComment", r -> {
            JsonObject u = user(r);
            int type = r.i("type"), aid = r.i("aid");
            JsonObject x = find(type == 1 ? "products" : "companies", "id", aid);
            need(x != null, type == 1 ? "产品不存在" : "企业不存在");
            need(r.has("content"), "请输入评论内容");
            t("comments").add(obj("id", next("comments", "id"), "mid", n(u, "mid"), "aid", aid, "type", type, "content", r.s("content"),
                    "score", r.d("score"), "tag", r.s("tag"), "time", now()));
            if (type == 0) { // the company's rating becomes the mean of its comments' stars
                double sum = 0;
                int k = 0;
                for (JsonObject m : all("comments", "type", 0, "aid", aid)) if (d(m, "score") > 0) { sum += d(m, "score"); k++; }
                if (k > 0) put(put(x, "companyscore", Math.round(sum / k)), "companyPublicPraise", Math.round(sum / k));
            }
            return ok("发表成功");
        });
        api("usercollection", r -> {
            int mid = n(user(r), "mid"), type = r.i("type"), id = r.i("companyid");
            need(find(type == 1 ? "products" : "companies", "id", id) != null, "收藏对象不存在");
            need(find("collections", "mid", mid, "type", type, "id", id) == null, "已收藏");
            t("collections").add(obj("mid", mid, "type", type, "id", id));
            return ok("收藏成功");
        });
        api("collectionlist", r -> {
            int type = r.i("type");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject k : all("collections", "mid", n(user(r), "mid"), "type", type)) {
                JsonObject x = find(type == 1 ? "products" : "companies", "id", n(k, "id"));
                if (x != null) l.add(0, view(x));
            }
            return page(r, l, "data", 1, false);
        });
        api("cancelcollection", r -> {
            JsonObject k = find("collections", "mid", n(user(r), "mid"), "type", r.i("type"), "id", r.i("companyid"));
            need(k != null, "没有该收藏");
            t("collections").remove(k);
            return ok("已取消收藏");
        });
        api("posterror", r -> {
            JsonObject u = user(r);
            company(r.i("aid"));
            need(r.has("content"), "请输入内容");
            t("reports").add(obj("mid", n(u, "mid"), "aid", r.i("aid"), "type", r.i("type"), "style", r.i("style"), "content", r.s("content"), "time", now()));
            return ok("提交成功，感谢您的反馈");
        });

        // ---- project cases ----
        api("getprojectlist", r -> {
            List<JsonObject> l = all("cases", "mid", n(user(r), "mid"));
            Collections.reverse(l);
            return page(r, l, "data", 1, false);
        });
        api("addproject", r -> {
            JsonObject u = user(r);
            need(r.has("title"), "请输入案例标题");
            t("cases").add(obj("id", next("cases", "id"), "mid", n(u, "mid"), "title", r.s("title"), "detail", r.s("detail"), "image", r.s("image")));
            return ok("保存成功");
        });
        api("edituserproject", r -> {
            JsonObject u = user(r), k = find("cases", "id", r.i("aid"));
            need(k != null, "案例不存在");
            need(n(k, "mid") == n(u, "mid"), "只能修改自己的案例");
            for (String f : List.of("title", "detail", "image")) if (r.p.containsKey(f)) k.addProperty(f, r.s(f));
            return ok("修改成功");
        });

        // ---- work orders ----
        api("getworklist", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : all("works")) {
                if (match(r, "province", s(w, "province")) && match(r, "industry", s(w, "industry")) && (!r.has("brandid") || n(w, "brandid") == r.i("brandid"))
                        && contains(s(w, "style") + " " + s(w, "title") + " " + s(w, "detail"), r.s("product"))) l.add(w);
            }
            List<JsonObject> v = nearest(r, l, "lat", "lon");
            JsonObject o = v.isEmpty() ? fail("没有找到相关数据") : put(ok("获取成功"), "data", arr(v));
            return put(put(o, "currenquantity", v.size()), "total", t("works").size());
        });
        api("uploadwork", r -> {
            JsonObject u = user(r);
            need(r.has("title"), "请添加标题");
            long closing;
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
                closing = f.parse(r.s("closingDate")).getTime() / 1000;
            } catch (ParseException e) {
                throw new IllegalArgumentException("截止日期格式不正确");
            }
            t("works").add(obj("id", next("works", "id"), "mid", n(u, "mid"), "title", r.s("title"), "style", r.s("style"), "minprice", r.i("minprice"),
                    "maxprice", r.i("maxprice"), "brandid", r.i("brandid"), "closingDate", closing, "postTime", now(), "guaranteeMoney", r.d("guaranteeMoney"),
                    "timeLimit", r.i("timeLimit"), "province", r.s("province"), "detail", r.s("detail"), "object", r.i("object"),
                    "detailImage", r.s("imageurl"), "industry", r.s("industry"), "lat", r.d("lat"), "lon", r.d("lon"), "state", 0));
            return ok("发布成功");
        });

        // ---- products ----
        api("getproductlist", r -> {
            List<JsonObject> l = products(r, r.s("searchKey"));
            String by = r.s("sort");
            if (by.equals("price")) l.sort(Comparator.comparingDouble(p -> d(p, "price")));
            else if (List.of("catalognumber", "category", "sense", "manufacturer").contains(by)) l.sort(Comparator.comparing(p -> s(p, by), Collator.getInstance(Locale.CHINA)));
            return page(r, l, "data", 1, false);
        });
        api("getproductinfo", r -> {
            JsonObject p = find("products", "id", r.i("id"));
            need(p != null, "产品不存在");
            String text = s(p, "content").isEmpty() ? s(p, "introduction") : s(p, "content"); // the detail screen shows content
            return put(ok("获取成功"), "data", arr(List.of(put(view(p), "content", text))));
        });
        api("getproductdata", r -> {
            JsonObject d = find("productdata", "productid", r.i("aid"), "type", r.i("type"));
            need(d != null, "暂无该产品资料");
            d.addProperty("click", n(d, "click") + 1);
            return put(ok("获取成功"), "data", view(d));
        });

        // ---- inquiry and model selection ----
        api("getInquiryList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject q : all("inquiries", "mid", n(user(r), "mid"))) {
                JsonObject p = find("products", "id", n(q, "productid"));
                if (p != null) l.add(put(view(p), "xunjiaNum", n(q, "count")));
            }
            return page(r, l, "data", 0, false);
        });
        api("addinquiry", r -> {
            int mid = n(user(r), "mid"), id = r.i("productid");
            need(find("products", "id", id) != null, "产品不存在");
            need(find("inquiries", "mid", mid, "productid", id) == null, "已在询价单中");
            t("inquiries").add(obj("mid", mid, "productid", id, "count", 1));
            return ok("已加入询价单");
        });
        api("deleteInquiry", r -> {
            JsonObject q = find("inquiries", "mid", n(user(r), "mid"), "productid", r.i("productid"));
            need(q != null, "询价单中没有该产品");
            t("inquiries").remove(q);
            return ok("删除成功");
        });
        api("getbrandid", r -> {
            JsonArray item = new JsonArray();
            Set<Integer> seen = new HashSet<>();
            for (String name : r.s("brandtitle").split("[,，]")) {
                for (JsonObject b : all("companies", "type", 1)) {
                    if ((s(b, "companyTitle").equalsIgnoreCase(name.trim()) || s(b, "entitle").equalsIgnoreCase(name.trim())) && seen.add(n(b, "id"))) item.add(obj("id", n(b, "id")));
                }
            }
            return item.isEmpty() ? fail("没有找到对应的品牌") : put(ok("获取成功"), "item", item);
        });
        api("getinquerycompany", r -> {
            List<Integer> ids = ints(r, "brandid");
            int type = r.i("type");
            String flag = r.i("style") == 1 ? "modelselectable" : "inquiryable";
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : all("companies", "type", type, flag, 1)) {
                if (contains(s(c, "companyTitle"), r.s("searchKey")) && (type == 1 ? ids.contains(n(c, "id")) : carries(c, ids))) l.add(c);
            }
            return page(r, nearest(r, l, "Latitude", "Longitude"), "data", 1, false);
        });
        api("savedata", r -> {
            JsonObject u = user(r);
            List<JsonObject> to = new ArrayList<>();
            for (int id : ints(r, "companyid")) if (find("companies", "id", id) != null) to.add(find("companies", "id", id));
            need(!to.isEmpty(), "请选择品牌或商家");
            int id = next("requests", "id");
            t("requests").add(obj("id", id, "mid", n(u, "mid"), "type", r.i("type"), "data", r.s("data"), "companyid", r.s("companyid"), "time", now()));
            String times = r.i("type") == 1 ? "modelselecttimes" : "inquirytimes";
            for (JsonObject c : to) c.addProperty(times, n(c, times) + 1);
            return put(ok("提交成功"), "id", id);
        });
        api("sendmessageemail", r -> {
            JsonObject q = find("requests", "id", r.i("id"));
            need(q != null, "请求不存在");
            need(r.s("email").contains("@"), "邮箱地址无效");
            System.out.println("[backend] 邮件 " + r.s("email") + " : " + (n(q, "type") == 1 ? "选型" : "询价") + "请求 #" + n(q, "id") + " " + s(q, "data"));
            return ok("邮件已发送");
        });

        // ---- home and news ----
        api("getcarouselfigure", r -> put(ok("获取成功"), "data", t("adverts").deepCopy()));
        api("postlist", r -> {
            List<JsonObject> l = all("posts", "type", r.i("type", 1));
            l.sort(Comparator.comparingInt(p -> -n(p, "creatdate")));
            return page(r, l, "items", 1, true);
        });
        api("getpost", r -> {
            JsonObject p = find("posts", "id", r.i("id"));
            need(p != null, "文章不存在");
            return put(ok("获取成功"), "items", arr(List.of(view(p))));
        });

        // ---- upload ----
        api("uploadimage", r -> {
            need(r.file != null && r.file.length > 0, "没有收到图片");
            String path = "/uploads/u/" + (files.size() + 1) + ".jpg";
            files.put(path, r.file);
            return put(ok("上传成功"), "fileurl", "http://" + (r.host == null ? "app.example" : r.host) + path);
        });
    }

    // ---- data helpers ----

    private JsonArray t(String table) {
        JsonArray a = db.getAsJsonArray(table);
        if (a == null) db.add(table, a = new JsonArray());
        return a;
    }

    /** Rows of the table whose int fields equal the given values (name, value, name, value ...). */
    private List<JsonObject> all(String table, Object... kv) {
        List<JsonObject> l = new ArrayList<>();
        next:
        for (JsonElement e : t(table)) {
            for (int i = 0; i < kv.length; i += 2) if (n(e.getAsJsonObject(), (String) kv[i]) != (Integer) kv[i + 1]) continue next;
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private JsonObject find(String table, Object... kv) {
        List<JsonObject> l = all(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private int next(String table, String key) {
        int m = 0;
        for (JsonObject o : all(table)) m = Math.max(m, n(o, key));
        return m + 1;
    }

    private JsonObject user(Req r) {
        JsonObject u = find("users", "mid", r.i("mid"));
        need(u != null, "用户不存在");
        return u;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : all("users")) if (s(u, "email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private JsonObject company(int id) {
        JsonObject c = find("companies", "id", id);
        need(c != null, "企业不存在");
        return c;
    }

    /** Gives a company its empty texts and lists. */
    private static JsonObject initCompany(JsonObject c) {
        for (String k : List.of("pics", "tels")) if (!c.has(k)) c.add(k, new JsonArray());
        return fill(c, COMPANY_TEXT);
    }

    private List<JsonObject> brands() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : all("companies", "type", 1)) l.add(view(b));
        return l;
    }

    /** The company's agency brands as AgencyBrand rows. */
    private JsonArray agencyOf(int companyId) {
        JsonArray a = new JsonArray();
        for (JsonObject g : all("agency", "companyid", companyId)) {
            JsonObject b = find("companies", "id", n(g, "brandid"));
            a.add(put(put(g.deepCopy(), "brandtitle", b == null ? "" : s(b, "companyTitle")), "companyImage", b == null ? "" : s(b, "companyImage")));
        }
        return a;
    }

    private boolean carries(JsonObject c, Collection<Integer> brandIds) {
        for (JsonObject g : all("agency", "companyid", n(c, "id"))) if (brandIds.contains(n(g, "brandid"))) return true;
        return false;
    }

    /** Products matching the category (type or series), manufacturer and keyword sent. */
    private List<JsonObject> products(Req r, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : all("products")) {
            if ((match(r, "category", s(p, "sense")) || match(r, "category", s(p, "category"))) && match(r, "manufacturer", s(p, "manufacturer"))
                    && contains(String.join(" ", s(p, "catalognumber"), s(p, "chinesename"), s(p, "sense"), s(p, "category"), s(p, "manufacturer")), key)) l.add(view(p));
        }
        return l;
    }

    private JsonObject comment2(JsonObject m) {
        JsonObject u = find("users", "mid", n(m, "mid"));
        String name = u == null ? "" : !s(u, "nickname").isEmpty() ? s(u, "nickname") : !s(u, "realname").isEmpty() ? s(u, "realname") : s(u, "email");
        return obj("face", u == null ? "" : s(u, "face"), "nickname", name, "time", n(m, "time"), "content", s(m, "content"));
    }

    /** Copies of the rows; nearest first with their distance in metres when the request carries lat and lon. */
    private static List<JsonObject> nearest(Req r, List<JsonObject> rows, String lat, String lon) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows) l.add(view(o));
        if (!r.has("lat") || !r.has("lon")) return l;
        for (JsonObject o : l) {
            double p = Math.toRadians(d(o, lat) - r.d("lat")), q = Math.toRadians(d(o, lon) - r.d("lon"));
            double h = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(r.d("lat"))) * Math.cos(Math.toRadians(d(o, lat))) * Math.pow(Math.sin(q / 2), 2);
            o.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        }
        l.sort(Comparator.comparingDouble(o -> d(o, "distance")));
        return l;
    }

    /** One page under key: page counts from first, pagesize defaults to 10; past the end ret 0, or an empty page when emptyOk. */
    private static JsonObject page(Req r, List<JsonObject> l, String key, int first, boolean emptyOk) {
        int size = Math.max(1, r.i("pagesize", 10)), from = Math.max(0, r.i("page", first) - first) * size;
        if (from >= l.size() && !emptyOk) return fail(from == 0 ? "没有找到相关数据" : "没有更多数据了");
        return put(ok("获取成功"), key, arr(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))));
    }

    /** True when the request leaves the parameter out or sends one of the comma-separated values. */
    private static boolean match(Req r, String param, String values) {
        if (!r.has(param)) return true;
        for (String v : values.split("[,，]")) if (v.trim().equalsIgnoreCase(r.s(param))) return true;
        return false;
    }

    private static boolean contains(String text, String key) { return text.toLowerCase().contains(key.toLowerCase()); }

    private static List<Integer> ints(Req r, String k) {
        List<Integer> l = new ArrayList<>();
        try {
            for (String x : r.s(k).split("[,，]")) if (!x.isBlank()) l.add(Integer.parseInt(x.trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数错误：" + k);
        }
        return l;
    }

    private static void need(boolean ok, String msg) { if (!ok) throw new IllegalArgumentException(msg); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    static String s(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }

    static double d(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || !e.isJsonPrimitive() || s(o, k).isEmpty() ? 0 : e.getAsDouble(); }

    static int n(JsonObject o, String k) { return (int) d(o, k); }

    static JsonObject view(JsonObject o) {
        JsonObject c = o.deepCopy();
        HIDDEN.forEach(c::remove);
        return c;
    }

    private static JsonObject fill(JsonObject o, String keys) {
        for (String k : keys.split(" ")) if (!o.has(k)) o.addProperty(k, "");
        return o;
    }

    static JsonObject ok(String msg) { return obj("ret", 1, "msg", msg); }

    static JsonObject fail(String msg) { return obj("ret", 0, "msg", msg); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement e) o.add(k, e);
        else if (v instanceof Number x) o.addProperty(k, x);
        else o.addProperty(k, String.valueOf(v));
        return o;
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** Image paths in the data ("/uploads/...", also in comma lists) become absolute URLs. */
    private static JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(absolute(m.getValue()));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, absolute(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("/uploads/")) {
            return new JsonPrimitive(e.getAsString().replaceAll("(^|,)/uploads/", "$1" + HOST + "/uploads/"));
        }
        return e;
    }

    /** A 64x64 PNG of one colour, served for the seeded image URLs. */
    private static byte[] png(int rgb) {
        byte[] raw = new byte[64 * (1 + 64 * 3)];
        for (int i = 0; i < raw.length; i++) raw[i] = i % 193 == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % 193 - 1) % 3)));
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
