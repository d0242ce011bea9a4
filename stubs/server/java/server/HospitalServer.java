package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the hospital's servers (app.example, app.healthapp.example, app.service.example,
 * api.example, report.healthapp.example, report.example and the mall link), which can't be had.
 * Written from the app's callers only: it answers the same paths with the keys and string values
 * the app reads, and really keeps and computes its data. Everything lives in memory, seeded from
 * data/seed.json (hospitals, patients, reports, events, more apps; no members: they register), and
 * the placeholder pictures in data/images. It serves:
 * <ul>
 * <li>POST .../xxx.ashx (form or multipart): the app's API, matched on the last path segment;</li>
 * <li>GET /CodeVerification.aspx?id=UserCode: that patient's reports as [[id, time], ...];</li>
 * <li>GET /MobileReport/index.html|health.html?code=id: a report as a plain HTML page;</li>
 * <li>GET /images/x and /upload/...: seeded and uploaded pictures, handed out without "http://";</li>
 * <li>GET of any other .html (mall, more apps, share link): a small placeholder page.</li>
 * </ul>
 * Any Host header is answered alike. The data folder is stubs/server/data relative to the working
 * directory, or the system property server.data.
 */
public final class HospitalServer {
    static final String IMG_HOST = "app.example", REPORT_PAGE = "report.example/MobileReport/";
    static final int PAGE = 10;
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            HM = DateTimeFormatter.ofPattern("HH:mm");
    static final String JSON_TYPE = "application/json; charset=utf-8", HTML_TYPE = "text/html; charset=utf-8";

    static final class Member {
        String code, tel, password, hospital = "", userCode = "", headpic = "";
        String name = "", sex = "", birthday = "", city = "", mark = "", profileTel;
        boolean bound;
        final Set<String> read = new HashSet<>();
    }
    static final class Sport { String id, member, type, walkcount = "", bikeaway = "", sporttime = "", content = ""; LocalDateTime time; }
    static final class Diet { String id, member, title = ""; LocalDateTime time; List<String> images = new ArrayList<>(); }
    static final class Bespeak { String id, member, hospital, name, tel, mark, date; LocalDateTime time; }
    record Part(String field, String filename, byte[] bytes) {}
    /** One line of the timeline: a type on a day. */
    static final class Line { LocalDateTime time; final List<String> texts = new ArrayList<>(); String link = ""; final List<String> images = new ArrayList<>(); }

    private final Path data;
    private final HttpServer http;
    private final ExecutorService pool;
    private JSONObject seed;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> openids = new HashMap<>(); // "type:openid" -> MemberCode
    private final List<Sport> sports = new ArrayList<>();
    private final List<Diet> diets = new ArrayList<>();
    private final List<Bespeak> bespeaks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>(); // URL path -> picture
    private int seq;

    private HospitalServer(int port) throws IOException {
        data = Paths.get(System.getProperty("server.data", "stubs/server/data"));
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "hospital-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port, seeded fresh from the data file, and returns the running server. */
    public static HospitalServer start(int port) throws IOException {
        HospitalServer s = new HospitalServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Forgets members, records and uploads, and reloads the seed file. */
    public synchronized void reset() {
        try {
            seed = JSON.parseObject(Files.readString(data.resolve("seed.json")));
        } catch (IOException e) {
            throw new UncheckedIOException("no seed.json in " + data.toAbsolutePath(), e);
        }
        members.clear(); openids.clear(); sports.clear(); diets.clear(); bespeaks.clear(); uploads.clear();
        seq = 0;
    }

    public static void main(String[] args) throws Exception {
        HospitalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("HospitalServer listening on http://127.0.0.1:" + s.port() + "/ (data " + s.data.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), last = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            Map<String, String> p = new HashMap<>();
            List<Part> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p, StandardCharsets.UTF_8);
            body(ex, p, files);
            byte[] img;
            if (last.endsWith(".ashx")) {
                JSONObject r;
                synchronized (this) { r = api(last, p, files); }
                if (r == null) send(ex, 404, JSON_TYPE, obj("errcode", "-1", "errmsg", "no such interface: " + last).toJSONString());
                else send(ex, 200, JSON_TYPE, r.toJSONString());
            } else if (last.equals("codeverification.aspx")) {
                JSONArray a = new JSONArray();
                synchronized (this) { for (JSONObject r : reports(v(p, "id"))) a.add(List.of(r.getString("id"), r.getString("time"))); }
                send(ex, 200, JSON_TYPE, a.toJSONString());
            } else if (path.startsWith("/MobileReport/")) {
                String html;
                synchronized (this) { html = reportPage(last.startsWith("health"), v(p, "code")); }
                send(ex, html == null ? 404 : 200, HTML_TYPE, html == null ? page("未找到报告", "<p>没有编号为 " + esc(v(p, "code")) + " 的报告。</p>") : html);
            } else if ((img = picture(path)) != null) {
                send(ex, 200, last.endsWith(".png") ? "image/png" : last.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", img);
            } else if (path.equals("/") || last.endsWith(".html") || last.endsWith(".htm")) {
                send(ex, 200, HTML_TYPE, otherPage(String.valueOf(ex.getRequestHeaders().getFirst("Host")), path, p));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Reads a url-encoded form or a multipart form (text parts into p, file parts into files). */
    private static void body(HttpExchange ex, Map<String, String> p, List<Part> files) throws IOException {
        byte[] b = ex.getRequestBody().readAllBytes();
        String ct = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && bm.find()) multipart(b, bm.group(1).trim(), p, files);
        else if (b.length > 0) { Charset cs = charset(ct); form(new String(b, cs), p, cs); }
    }

    private static Charset charset(String contentType) {
        Matcher m = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(contentType);
        try { return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8; } catch (Exception e) { return StandardCharsets.UTF_8; }
    }

    private static void form(String s, Map<String, String> p, Charset cs) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> p, List<Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break; // closing delimiter
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int head = indexOf(b, blank, start), end = next - 2; // the CRLF before the delimiter is not content
            if (head >= 0 && head + 4 <= end) {
                String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(b, head + 4, end);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (filename != null) files.add(new Part(name, filename, content));
                else if (name != null) p.put(name, new String(content, charset(headers)));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(headers);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private byte[] picture(String path) throws IOException {
        synchronized (this) { if (uploads.containsKey(path)) return uploads.get(path); }
        if (!path.startsWith("/images/")) return null;
        Path dir = data.resolve("images").toAbsolutePath().normalize(), f = dir.resolve(path.substring(8)).normalize();
        return f.startsWith(dir) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    // ---------------------------------------------------------------- the API

    private JSONObject api(String name, Map<String, String> p, List<Part> files) {
        Member m = members.get(v(p, "MemberCode"));
        switch (name) {
            case "login.ashx": {
                Member u = byTel(v(p, "tel"));
                return u != null && u.password.equals(v(p, "password")) ? loginAnswer(u, "0", "登录成功") : fail("1", "账号或密码错误");
            }
            case "otherlogin.ashx": {
                Member u = members.get(openids.get(v(p, "type") + ":" + v(p, "openid")));
                return u != null && !v(p, "openid").isEmpty() ? loginAnswer(u, "0", "登录成功") : fail("4", "第三方帐号未绑定");
            }
            case "register.ashx": return register(p);
            case "otherloginbind.ashx": {
                Member u = byTel(v(p, "username"));
                if (u == null || !u.password.equals(v(p, "userpwd"))) return fail("1", "账号或密码错误");
                if (v(p, "type").isEmpty() || v(p, "openid").isEmpty()) return fail("1", "缺少第三方帐号");
                openids.put(v(p, "type") + ":" + v(p, "openid"), u.code);
                return fail("0", "绑定成功");
            }
            case "bindhospital.ashx": {
                if (m == null) return fail("0", "请先登录");
                JSONObject pt = find("patients", "UserCode", v(p, "usercode").trim());
                if (pt == null) return fail("0", "编码无效");
                if (!pt.getString("name").equals(v(p, "username").trim())) return fail("0", "姓名与编码不符");
                m.hospital = pt.getString("hospital");
                m.userCode = pt.getString("UserCode");
                m.bound = true;
                if (m.name.isEmpty()) m.name = pt.getString("name");
                return loginAnswer(m, "1", "绑定成功");
            }
            case "getmember.ashx":
                return m == null ? fail("0", "请先登录") : obj("errcode", "1", "errmsg", "", "Name", m.name, "Sex", m.sex, "Birthday", m.birthday,
                        "Tel", m.profileTel, "City", m.city, "Mark", m.mark, "headpic", m.headpic);
            case "memberupd.ashx": return memberUpdate(m, p, files);
            case "updpassword.ashx":
                if (m == null) return fail("2", "请先登录");
                if (!m.password.equals(v(p, "oldpwd"))) return fail("0", "原密码错误");
                if (v(p, "newped").isEmpty()) return fail("2", "新密码为空");
                m.password = v(p, "newped");
                return fail("1", "修改成功");
            case "getloglist.ashx": return m == null ? obj("errcode", "0", "errmsg", "请先登录", "listdate", new JSONArray()) : logList(m, page(p), v(p, "type"));
            case "homepiclist.ashx": {
                JSONObject h = m == null ? null : hospital(m.hospital);
                if (h == null) return obj("errcode", "0", "errmsg", "暂无图片", "list", new JSONArray());
                JSONArray l = new JSONArray();
                for (Object u : h.getJSONArray("banners")) l.add(obj("imageurl", u));
                return obj("errcode", "1", "errmsg", "", "list", l);
            }
            case "sportlist.ashx": return sportList(m, v(p, "datetime"));
            case "sportadd.ashx": return sportAdd(m, p);
            case "dietlist.ashx": return dietList(m, page(p));
            case "dietdel.ashx": {
                Diet d = diet(m, v(p, "Id"));
                if (d == null) return fail("0", "记录不存在");
                diets.remove(d);
                d.images.forEach(n -> uploads.remove(dietPath(d, n)));
                return fail("1", "删除成功");
            }
            case "getmodedit.ashx": {
                Diet d = diet(m, v(p, "Id"));
                if (d == null) return fail("0", "记录不存在");
                JSONArray l = new JSONArray();
                for (String n : d.images) l.add(obj("imageur", IMG_HOST + dietPath(d, n)));
                return obj("errcode", "1", "errmsg", "", "Title", d.title, "list", l);
            }
            case "dietadd.ashx": return dietAdd(m, p, files);
            case "shoplink.ashx": {
                JSONObject h = m == null ? null : hospital(m.hospital);
                return h == null ? obj("errcode", "0", "errmsg", "未绑定机构", "link", "") : obj("errcode", "1", "errmsg", "", "link", h.getString("mall"));
            }
            case "moreapplist.ashx": {
                JSONArray l = new JSONArray();
                for (JSONObject a : seeded("moreapps"))
                    l.add(obj("id", a.getString("id"), "appname", a.getString("appname"), "image", a.getString("image"), "url", a.getString("url"), "content", a.getString("content")));
                return obj("errcode", "1", "errmsg", "", "list", l);
            }
            case "bespeakadd.ashx": {
                if (v(p, "name").trim().isEmpty() || v(p, "tel").trim().isEmpty()) return fail("0", "请填写姓名和电话");
                Bespeak b = new Bespeak();
                JSONObject h = hospital(v(p, "hospitalid"));
                b.id = next(); b.member = m == null ? "" : m.code; b.time = now();
                b.hospital = h != null ? h.getString("Name") : v(p, "hospital");
                b.name = v(p, "name").trim(); b.tel = v(p, "tel").trim(); b.mark = v(p, "mark"); b.date = day(v(p, "date"));
                bespeaks.add(b);
                return fail("1", "预约成功");
            }
            case "bespeaklistbyusename.ashx": {
                if (m == null) return obj("errcode", "0", "errmsg", "请先登录", "list", new JSONArray());
                JSONArray l = new JSONArray();
                for (Bespeak b : newest(bespeaks, x -> x.time, x -> x.member.equals(m.code)))
                    l.add(obj("createtime", TS.format(b.time), "username", b.name, "hospital", b.hospital, "bespeaktime", b.date, "content", b.mark, "tel", b.tel, "id", b.id));
                return obj("errcode", "1", "errmsg", "", "list", l);
            }
            case "activitylist.ashx": {
                if (m == null) return obj("errcode", "0", "errmsg", "请先登录", "list", new JSONArray());
                JSONArray l = new JSONArray();
                for (JSONObject e : slice(events(m.hospital), page(p)))
                    l.add(obj("Title", e.getString("Title"), "Id", e.getString("Id"), "Jianjie", e.getString("Jianjie"),
                            "Islook", m.read.contains(e.getString("Id")) ? "1" : "0", "DateTime", e.getString("DateTime")));
                return obj("errcode", "1", "errmsg", "", "list", l);
            }
            case "activitydetial.ashx": {
                JSONObject e = find("events", "Id", v(p, "id"));
                if (e == null) return fail("0", "活动不存在");
                if (m != null) m.read.add(e.getString("Id"));
                return obj("errcode", "1", "errmsg", "", "Title", e.getString("Title"), "DateTime", e.getString("DateTime"),
                        "imagesrc", e.getString("imagesrc"), "Content", e.getString("Content"), "newcount", m == null ? "0" : newcount(m));
            }
            case "gethospital.ashx": {
                JSONArray l = new JSONArray();
                for (JSONObject h : seeded("hospitals")) l.add(obj("ID", h.getString("ID"), "Name", h.getString("Name"), "Tel", h.getString("Tel")));
                return obj("errcode", "1", "errmsg", "", "list", l);
            }
            case "reportlist.ashx": {
                List<JSONObject> r = m == null ? List.of() : reports(m.userCode);
                if (r.isEmpty()) return fail("0", "暂无报告");
                String id = r.get(0).getString("id");
                return obj("errcode", "1", "errmsg", "", "tijianreport", REPORT_PAGE + "index.html?code=" + id, "yangshengport", REPORT_PAGE + "health.html?code=" + id);
            }
            default: return null;
        }
    }

    private JSONObject register(Map<String, String> p) {
        String tel = v(p, "tel").trim(), code = v(p, "HospitalCode").trim();
        if (tel.isEmpty() || v(p, "password").isEmpty()) return fail("3", "手机号和密码不能为空");
        if (byTel(tel) != null) return fail("4", "手机号已注册");
        JSONObject h = null;
        if (!code.isEmpty()) {
            for (JSONObject x : seeded("hospitals")) if (x.getString("HospitalCode").equalsIgnoreCase(code)) h = x;
            if (h == null) return fail("1", "机构编码无效");
        }
        Member m = new Member();
        m.code = next(); m.tel = tel; m.profileTel = tel; m.password = v(p, "password");
        m.hospital = h == null ? "" : h.getString("ID");
        members.put(m.code, m);
        if (!v(p, "type").isEmpty() && !v(p, "openid").isEmpty()) openids.put(v(p, "type") + ":" + v(p, "openid"), m.code);
        return obj("errcode", "0", "errmsg", "注册成功", "MemberCode", m.code);
    }

    /** The login / bind answer: every key LoginRequest and BindRequest read, "" where unknown. */
    private JSONObject loginAnswer(Member m, String code, String msg) {
        JSONObject h = hospital(m.hospital);
        return obj("errcode", code, "errmsg", msg, "newcount", newcount(m), "MemberCode", m.code, "ISBind", m.bound ? "1" : "0",
                "hospitalid", h == null ? "" : h.getString("ID"), "hospitalname", h == null ? "" : h.getString("Name"),
                "kefunumber", h == null ? "" : h.getString("kefunumber"), "UserCode", m.userCode);
    }

    private JSONObject memberUpdate(Member m, Map<String, String> p, List<Part> files) {
        if (m == null) return fail("0", "请先登录");
        m.name = p.getOrDefault("name", m.name); m.sex = p.getOrDefault("sex", m.sex); m.birthday = p.getOrDefault("birthday", m.birthday);
        m.city = p.getOrDefault("city", m.city); m.mark = p.getOrDefault("mark", m.mark); m.profileTel = p.getOrDefault("tel", m.profileTel);
        String want = clean(v(p, "imagename"));
        Part pic = null;
        for (Part f : files) if (pic == null || clean(f.filename()).equals(want)) pic = f;
        if (pic != null) {
            String path = "/upload/head/" + m.code + "/" + (want.isEmpty() ? clean(pic.filename()) : want);
            uploads.put(path, pic.bytes());
            m.headpic = IMG_HOST + path;
        }
        return obj("errcode", "1", "errmsg", "修改成功", "headpic", m.headpic);
    }

    private JSONObject sportList(Member m, String date) {
        String d = date.isEmpty() ? LocalDate.now().toString() : day(date);
        JSONArray l = new JSONArray();
        for (String t : List.of("1", "2", "3", "4")) {
            Sport s = null;
            for (Sport x : sports) if (m != null && x.member.equals(m.code) && x.type.equals(t) && x.time.toLocalDate().toString().equals(d)) s = x;
            l.add(s == null ? obj("TypeID", t, "IsNew", "0", "_id", "")
                    : obj("TypeID", t, "IsNew", "1", "_id", s.id, "Distance", s.bikeaway, "SportTime", s.sporttime, "Sportdiary", s.content, "Runcount", s.walkcount));
        }
        return obj("errcode", "1", "errmsg", "", "list", l);
    }

    private JSONObject sportAdd(Member m, Map<String, String> p) {
        if (m == null) return fail("0", "请先登录");
        boolean edit = "1".equals(v(p, "isnew"));
        Sport s = null;
        if (edit) {
            for (Sport x : sports) if (x.id.equals(v(p, "id")) && x.member.equals(m.code)) s = x;
            if (s == null) return fail("0", "记录不存在");
        } else {
            if (!v(p, "typeid").matches("[1-4]")) return fail("0", "运动类型无效");
            s = new Sport();
            s.id = next(); s.member = m.code; s.type = v(p, "typeid"); s.time = now();
            sports.add(s);
        }
        s.walkcount = p.getOrDefault("walkcount", s.walkcount); s.bikeaway = p.getOrDefault("bikeaway", s.bikeaway);
        s.sporttime = p.getOrDefault("sporttime", s.sporttime); s.content = p.getOrDefault("content", s.content);
        return obj("errcode", "1", "errmsg", edit ? "运动记录已修改" : "运动记录已保存", "id", s.id);
    }

    private JSONObject dietList(Member m, int page) {
        if (m == null) return obj("errcode", "0", "errmsg", "请先登录", "listdate", new JSONArray());
        Map<String, JSONArray> byDay = new LinkedHashMap<>();
        for (Diet d : slice(newest(diets, x -> x.time, x -> x.member.equals(m.code)), page)) {
            JSONArray imgs = new JSONArray();
            for (String n : d.images) imgs.add(obj("imageurl", IMG_HOST + dietPath(d, n)));
            byDay.computeIfAbsent(d.time.toLocalDate().toString(), k -> new JSONArray())
                    .add(obj("Title", d.title, "imagecount", String.valueOf(d.images.size()), "id", d.id, "listimage", imgs));
        }
        JSONArray out = new JSONArray();
        byDay.forEach((day, l) -> out.add(obj("date", day, "list", l)));
        return obj("errcode", "1", "errmsg", "", "listdate", out);
    }

    /** Adds (type "0") or edits (type "1") a diet record; its pictures are those named in imgname. */
    private JSONObject dietAdd(Member m, Map<String, String> p, List<Part> files) {
        if (m == null) return fail("0", "请先登录");
        boolean edit = "1".equals(v(p, "type"));
        Diet d;
        if (edit) {
            d = diet(m, v(p, "id"));
            if (d == null) return fail("0", "记录不存在");
        } else {
            d = new Diet();
            d.id = next(); d.member = m.code; d.time = now();
            diets.add(d);
        }
        Map<String, byte[]> sent = new LinkedHashMap<>();
        for (Part f : files) sent.put(clean(f.filename()), f.bytes());
        List<String> names = new ArrayList<>();
        for (String n : v(p, "imgname").split(",")) if (!clean(n).isEmpty() && !names.contains(clean(n))) names.add(clean(n));
        for (String n : sent.keySet()) if (!names.contains(n)) names.add(n);
        List<String> kept = new ArrayList<>();
        for (String n : names) {
            if (sent.containsKey(n)) uploads.put(dietPath(d, n), sent.get(n));
            if (uploads.containsKey(dietPath(d, n))) kept.add(n);
        }
        for (String n : d.images) if (!kept.contains(n)) uploads.remove(dietPath(d, n));
        d.images = kept;
        d.title = v(p, "content");
        return obj("errcode", "1", "errmsg", edit ? "修改成功" : "添加成功", "id", d.id);
    }

    /** The home timeline: per day (newest first, a page of days) one line per type. */
    private JSONObject logList(Member m, int page, String type) {
        boolean all = type.isEmpty() || type.equals("0");
        TreeMap<String, Map<String, Line>> days = new TreeMap<>(Comparator.reverseOrder());
        if (all || type.equals("1"))
            for (Bespeak b : newest(bespeaks, x -> x.time, x -> x.member.equals(m.code)))
                line(days, b.time, "预约记录").texts.add("预约" + b.date + " " + b.hospital + (b.mark.isEmpty() ? "" : "：" + b.mark));
        if (all || type.equals("2")) {
            Map<String, Sport> latest = new TreeMap<>(); // day|type -> the day's last record of that type
            for (Sport s : sports) if (s.member.equals(m.code)) latest.put(s.time.toLocalDate() + "|" + s.type, s);
            for (Sport s : latest.values()) line(days, s.time, "运动信息").texts.add(sportText(s));
        }
        if (all || type.equals("3"))
            for (JSONObject r : reports(m.userCode)) {
                Line l = line(days, LocalDateTime.parse(r.getString("time"), TS), "体检报告");
                if (l.texts.isEmpty()) { l.texts.add("体检报告"); l.link = REPORT_PAGE + "index.html?code=" + r.getString("id"); }
            }
        if (all || type.equals("4"))
            for (Diet d : newest(diets, x -> x.time, x -> x.member.equals(m.code))) {
                Line l = line(days, d.time, "饮食记录");
                if (!d.title.isEmpty()) l.texts.add(d.title);
                for (String n : d.images) if (l.images.size() < 3) l.images.add(IMG_HOST + dietPath(d, n));
            }
        JSONArray out = new JSONArray();
        for (String day : slice(new ArrayList<>(days.keySet()), page)) {
            JSONArray info = new JSONArray();
            days.get(day).forEach((typeName, l) -> {
                JSONArray imgs = new JSONArray();
                for (String u : l.images) imgs.add(obj("imagename", u));
                info.add(obj("TypeName", typeName, "content", String.join("；", l.texts), "datetime", HM.format(l.time), "link", l.link, "imagelist", imgs));
            });
            out.add(obj("DateTime", day, "contentinfo", info));
        }
        return obj("errcode", "1", "errmsg", "", "listdate", out);
    }

    private static Line line(Map<String, Map<String, Line>> days, LocalDateTime t, String typeName) {
        Line l = days.computeIfAbsent(t.toLocalDate().toString(), k -> new LinkedHashMap<>()).computeIfAbsent(typeName, k -> new Line());
        if (l.time == null || t.isAfter(l.time)) l.time = t;
        return l;
    }

    private static String sportText(Sport s) {
        String t = switch (s.type) {
            case "1" -> "跑步" + (s.walkcount.isEmpty() ? "" : s.walkcount + "步");
            case "2" -> "骑车" + s.bikeaway + "公里，" + s.sporttime + "分钟";
            case "3" -> "球类" + s.sporttime + "分钟";
            default -> "瑜伽" + s.sporttime + "分钟";
        };
        return s.content.isEmpty() ? t : t + "：" + s.content;
    }

    // ---------------------------------------------------------------- pages

    private String reportPage(boolean health, String id) {
        JSONObject reports = seed.getJSONObject("reports");
        for (String userCode : reports.keySet())
            for (JSONObject r : reports(userCode)) {
                if (!r.getString("id").equals(id)) continue;
                JSONObject pt = find("patients", "UserCode", userCode), h = pt == null ? null : hospital(pt.getString("hospital"));
                StringBuilder b = new StringBuilder("<p>姓名：" + esc(pt == null ? "" : pt.getString("name")) + "<br>编号：" + esc(userCode)
                        + "<br>机构：" + esc(h == null ? "" : h.getString("Name")) + "<br>时间：" + esc(r.getString("time")) + "<br>报告号：" + esc(id) + "</p>");
                if (health) {
                    b.append("<h3>健康建议</h3><p>").append(esc(r.getString("advice"))).append("</p>");
                } else {
                    b.append("<table border=\"1\">");
                    JSONArray items = r.getJSONArray("items");
                    for (int i = 0; i < items.size(); i++)
                        b.append("<tr><td>").append(esc(items.getJSONArray(i).getString(0))).append("</td><td>").append(esc(items.getJSONArray(i).getString(1))).append("</td></tr>");
                    b.append("</table>");
                }
                return page(health ? "健康评估" : "体检报告", b.toString());
            }
        return null;
    }

    private String otherPage(String host, String path, Map<String, String> p) {
        if (host.startsWith("mall.")) {
            JSONObject h;
            synchronized (this) { h = hospital(v(p, "h")); }
            return page((h == null ? "" : h.getString("Name")) + "健康商城", "<ul><li>体检套餐</li><li>电子血压计</li><li>运动手环</li></ul>");
        }
        return page("健康助手", "<p>" + esc(host.replaceAll(":\\d+$", "") + path) + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject fail(String code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int page(Map<String, String> p) {
        try { return Math.max(1, Integer.parseInt(v(p, "page").trim())); } catch (NumberFormatException e) { return 1; }
    }

    private static <T> List<T> slice(List<T> l, int page) {
        return l.subList(Math.min(l.size(), (page - 1) * PAGE), Math.min(l.size(), page * PAGE));
    }

    private static <T> List<T> newest(List<T> l, java.util.function.Function<T, LocalDateTime> time, java.util.function.Predicate<T> keep) {
        List<T> r = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) if (keep.test(l.get(i))) r.add(l.get(i)); // later additions first on equal times
        r.sort(Comparator.comparing(time).reversed());
        return r;
    }

    private String next() {
        return String.valueOf(10000 + ++seq);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    /** "2024-5-3" or "2024-05-03 10:00" -> "2024-05-03"; anything else unchanged. */
    private static String day(String s) {
        Matcher m = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
        try { return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString() : s.trim(); }
        catch (RuntimeException e) { return s.trim(); }
    }

    /** A file name safe in a URL path: its last segment, odd characters as "_". */
    private static String clean(String name) {
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim().replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String dietPath(Diet d, String name) {
        return "/upload/diet/" + d.id + "/" + name;
    }

    private Member byTel(String tel) {
        for (Member m : members.values()) if (m.tel.equals(tel.trim())) return m;
        return null;
    }

    private Diet diet(Member m, String id) {
        for (Diet d : diets) if (m != null && d.member.equals(m.code) && d.id.equals(id)) return d;
        return null;
    }

    private List<JSONObject> seeded(String key) {
        JSONArray a = seed.getJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject find(String key, String field, String value) {
        for (JSONObject o : seeded(key)) if (o.getString(field).equals(value)) return o;
        return null;
    }

    private JSONObject hospital(String id) {
        return find("hospitals", "ID", id);
    }

    /** A patient's reports, newest first. */
    private List<JSONObject> reports(String userCode) {
        JSONArray a = seed.getJSONObject("reports").getJSONArray(userCode);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
        l.sort(Comparator.comparing((JSONObject r) -> r.getString("time")).reversed());
        return l;
    }

    /** A hospital's events, newest first. */
    private List<JSONObject> events(String hospital) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : seeded("events")) if (e.getString("hospital").equals(hospital)) l.add(e);
        l.sort(Comparator.comparing((JSONObject e) -> e.getString("DateTime")).reversed());
        return l;
    }

    private String newcount(Member m) {
        int n = 0;
        for (JSONObject e : events(m.hospital)) if (!m.read.contains(e.getString("Id"))) n++;
        return String.valueOf(n);
    }
}
