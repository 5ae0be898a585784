/*
 * Stand-in for the app's back end, which can't be had: a small HTTP server on loopback that serves
 * every endpoint the app calls (com.lanrenor.fit.Constants URL_*, fields as the request factories
 * name them) and the weather look-up. Accounts, settings, alarms and uploaded watch history are
 * kept in memory, optionally loaded from and saved to a JSON file; summaries are computed by History.
 *
 * Alone: java -cp target/test-classes:<gson jar> standin.server.StandInServer [port] [state.json]
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] EDITABLE = {"user_name", "nick_name", "sex", "tall", "weight", "birthday", "plan", "age"};
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private static volatile StandInServer current;

    /** Persistent state (the JSON data file holds exactly this). */
    static class State {
        Map<String, History.User> users = new LinkedHashMap<>();
        int lastBindCode = 100000;
        int lastAlarmId = 0;
        List<Map<String, String>> feedback = new ArrayList<>();
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request's fields (query and body merged; the body wins) and file parts. */
    static class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String json;

        String get(String k) {
            String v = fields.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private final File dataFile;
    private final File filesDir;
    private final List<Map<String, Object>> cities;
    private final Map<String, Map<String, String>> versions;
    private final Random random = new Random();
    private State state = new State();
    private HttpServer http;
    private String base;
    private boolean dirty;

    private StandInServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        filesDir = dataFile != null ? new File(dataFile.getAbsoluteFile().getParentFile(), dataFile.getName() + ".files")
                : Files.createTempDirectory("standin-server").toFile();
        cities = GSON.fromJson(resource("cities.json"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        versions = GSON.fromJson(resource("versions.json"), new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        if (dataFile != null && dataFile.length() > 0) {
            state = GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), State.class);
        }
    }

    /**
     * Starts the server on loopback (port 0 = a free port), stopping one started before; loads the
     * state from dataFile if it exists and saves every change to it (null = memory only). Sets the
     * system properties lanrenor.server and lanrenor.weather to the returned base URL.
     */
    public static synchronized String start(int port, File dataFile) throws IOException {
        stop();
        StandInServer s = new StandInServer(dataFile);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        s.http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.base = "http://" + loopback.getHostAddress() + ":" + s.http.getAddress().getPort();
        System.setProperty("lanrenor.server", s.base);
        System.setProperty("lanrenor.weather", s.base);
        current = s;
        log("listening on " + s.base + (dataFile != null ? ", state file " + dataFile : ""));
        return s.base;
    }

    public static synchronized void stop() {
        if (current != null) current.http.stop(0);
        current = null;
    }

    /** The verification code last sent to an account (also printed to the log), or null. */
    public static String verificationCode(String account) {
        StandInServer s = current;
        if (s == null) return null;
        synchronized (s) {
            History.User u = s.state.users.get(account);
            return u == null ? null : u.verif_code;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? new File(args[1]) : null);
    }

    static void log(String s) {
        System.out.println("[stand-in server] " + s);
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] packagedFile(String name) throws IOException {
        if (name.isEmpty() || name.contains("..")) return null;
        try (InputStream in = StandInServer.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            if (path.startsWith("/files/")) {
                File file = new File(filesDir, path.substring(7));
                byte[] packaged = path.indexOf('/', 7) < 0 && !file.isFile() ? packagedFile(path.substring(7)) : null;
                if (packaged != null) { // the update packages the version data points at (files/ beside this class)
                    ex.sendResponseHeaders(200, packaged.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(packaged);
                    }
                } else if (path.indexOf('/', 7) >= 0 || path.contains("..") || !file.isFile()) {
                    send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
                } else {
                    ex.sendResponseHeaders(200, file.length());
                    try (OutputStream out = ex.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                return;
            }
            Req r = parse(ex);
            Object response;
            int status = 200;
            synchronized (this) {
                try {
                    response = route(path, r);
                    if (response == null) {
                        status = 404;
                        response = fail(404, "not found");
                    }
                } catch (Fail failure) {
                    response = fail(failure.code, failure.getMessage());
                }
                if (dirty && dataFile != null) save();
                dirty = false;
            }
            String json = GSON.toJson(response);
            log(ex.getRequestMethod() + " " + path + " -> " + (json.length() > 160 ? json.substring(0, 160) + "…" : json));
            send(ex, status, json);
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, GSON.toJson(fail(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private void save() throws IOException {
        File tmp = new File(dataFile.getAbsolutePath() + ".tmp");
        Files.write(tmp.toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (type.startsWith("multipart/") && m.find()) {
            multipart(body, m.group(1).trim(), r);
        } else if (type.contains("json")) {
            r.json = new String(body, StandardCharsets.UTF_8);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.fields, false);
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r.fields, true);
        return r;
    }

    private static void form(String s, Map<String, String> into, boolean ifAbsent) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (ifAbsent) into.putIfAbsent(k, v);
            else into.put(k, v);
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = head < 0 ? -1 : indexOf(b, delim, head + 4);
            if (next < 0) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (name != null && fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = map("code", 0, "msg", "ok");
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    // ---------------------------------------------------------------- endpoints

    private Object route(String path, Req r) throws Fail, IOException {
        switch (path) {
            case "/user/register": return register(r);
            case "/user/login": return login(r);
            case "/user/send_code": return sendCode(r.get("user_code"));
            case "/user/send_code_email": return sendCode(r.get("email").isEmpty() ? r.get("user_code") : r.get("email"));
            case "/user/change_pwd": return changePassword(r);
            case "/user/info": return ok(userData(user(r)));
            case "/user/edit": return editUser(r);
            case "/user/pic": return uploadPic(r);
            case "/feedback": return feedback(r);
            case "/feedback/list": return ok(feedbackOf(r.get("user_code"))); // for inspection; the app never reads it
            case "/version": return version(r);
            case "/data/upload": return ok(map("count", History.upload(this, r)));
            case "/data/today": return ok(History.today(user(r)));
            case "/data/timeline": return History.timeline(user(r), r.get("pageflag"), r.get("lastid"));
            case "/data/sport": return ok(History.sport(user(r), r));
            case "/data/sleep": return ok(History.sleep(user(r), r));
            case "/data/heart": return ok(History.heart(user(r), r));
            case "/alarm/list": return ok(user(r).alarms);
            case "/alarm/add": return addAlarm(r);
            case "/alarm/edit": return editAlarm(r);
            case "/alarm/delete": return deleteAlarm(r);
            case "/setting/sedentary": return ok(setting(user(r).sedentary, "09", "00", "18", "00", "60"));
            case "/setting/sedentary/save": user(r).sedentary = saveSetting(r); return ok(null);
            case "/setting/heart": return ok(setting(user(r).heart, "08", "00", "22", "00", "30"));
            case "/setting/heart/save": user(r).heart = saveSetting(r); return ok(null);
            case "/telematics/v3/weather": return weather(r.get("location"));
            default: return null;
        }
    }

    History.User user(Req r) throws Fail {
        return user(r.get("user_code"));
    }

    History.User user(String code) throws Fail {
        History.User u = state.users.get(code);
        if (u == null) throw new Fail(1, code.isEmpty() ? "请先登录" : "用户不存在");
        return u;
    }

    void changed() {
        dirty = true;
    }

    private History.User newUser(String code) {
        History.User u = new History.User();
        Map<String, String> info = u.info;
        info.put("bind_code", String.valueOf(++state.lastBindCode));
        info.put("user_name", "");
        info.put("sex", "0");
        info.put("tall", "170");
        info.put("weight", "60");
        info.put("plan", "10000");
        info.put("birthday", "1990-01-01");
        info.put("nick_name", "");
        info.put("head_img", "");
        info.put("user_code", code);
        info.put("age", String.valueOf(age(info.get("birthday"))));
        state.users.put(code, u);
        changed();
        return u;
    }

    private static int age(String birthday) {
        LocalDate b = LocalDate.parse(birthday, DateTimeFormatter.ISO_LOCAL_DATE);
        return java.time.Period.between(b, LocalDate.now()).getYears();
    }

    /** The whole user object as the app stores it, with the totals computed from the history. */
    private Map<String, Object> userData(History.User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        u.info.forEach((k, v) -> d.put(k, v == null ? "" : v.replace("{base}", base)));
        d.putAll(History.totals(u));
        return d;
    }

    private Object register(Req r) throws Fail {
        String code = r.get("user_code").isEmpty() ? r.get("email") : r.get("user_code");
        String area = r.get("area_code").replace("+", "");
        String password = r.get("user_password");
        boolean email = code.contains("@");
        if (email ? !code.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !code.matches("\\d{4,20}")) throw new Fail(1, "账号格式错误");
        if (!email && area.isEmpty()) throw new Fail(1, "请选择国家或地区");
        if (password.length() < 6 || password.length() > 12) throw new Fail(1, "密码须为6-12位");
        if (state.users.containsKey(code)) throw new Fail(2, "该账号已注册");
        History.User u = newUser(code);
        u.password = password;
        u.area_code = area;
        log("registered " + code + ", bind code " + u.info.get("bind_code"));
        return ok(userData(u));
    }

    private Object login(Req r) throws Fail {
        String code = r.get("user_code").isEmpty() ? r.get("email") : r.get("user_code");
        if ("3".equals(r.get("user_type"))) {
            if (code.isEmpty()) throw new Fail(1, "缺少第三方账号");
            History.User u = state.users.get(code);
            if (u == null) {
                u = newUser(code);
                u.user_type = "3";
                u.info.put("user_name", r.get("user_name"));
                u.info.put("head_img", r.get("user_head"));
            }
            return ok(userData(u));
        }
        History.User u = state.users.get(code);
        if (u == null) throw new Fail(1, "账号不存在");
        if (!"1".equals(u.user_type) || !u.password.equals(r.get("user_password"))) throw new Fail(2, "密码错误");
        return ok(userData(u));
    }

    private Object sendCode(String account) throws Fail {
        History.User u = state.users.get(account);
        if (u == null || !"1".equals(u.user_type)) throw new Fail(1, "账号不存在");
        u.verif_code = String.format("%06d", random.nextInt(1000000));
        changed();
        log("verification code for " + account + ": " + u.verif_code);
        return ok(null);
    }

    private Object changePassword(Req r) throws Fail {
        History.User u = state.users.get(r.get("user_code"));
        if (u == null || !"1".equals(u.user_type)) throw new Fail(1, "账号不存在");
        if (u.verif_code == null || !u.verif_code.equals(r.get("verif_code"))) throw new Fail(3, "验证码错误");
        String password = r.get("user_password");
        if (password.length() < 6 || password.length() > 12) throw new Fail(1, "密码须为6-12位");
        u.password = password;
        u.verif_code = null;
        changed();
        return fail(0, "密码修改成功");
    }

    private Object editUser(Req r) throws Fail {
        History.User u = user(r);
        Map<String, String> edit = new HashMap<>();
        for (String k : EDITABLE) if (r.fields.containsKey(k)) edit.put(k, r.get(k));
        try {
            for (String k : new String[]{"tall", "weight"}) {
                if (edit.containsKey(k) && !edit.get(k).isEmpty() && Double.parseDouble(edit.get(k)) <= 0) throw new NumberFormatException();
            }
            if (edit.containsKey("plan") && Integer.parseInt(edit.get("plan")) <= 0) throw new NumberFormatException();
            if (edit.containsKey("birthday")) edit.put("age", String.valueOf(age(edit.get("birthday"))));
        } catch (RuntimeException e) {
            throw new Fail(1, "资料格式错误");
        }
        u.info.putAll(edit);
        changed();
        return ok(userData(u));
    }

    private Object uploadPic(Req r) throws Fail, IOException {
        History.User u = user(r);
        String part = r.files.containsKey("user_pic") ? "user_pic" : r.files.keySet().stream().findFirst().orElse(null);
        if (part == null) throw new Fail(1, "没有收到图片");
        u.info.put("head_img", "{base}/files/" + saveFile(r, part));
        changed();
        return ok(userData(u));
    }

    private String saveFile(Req r, String part) throws IOException {
        filesDir.mkdirs();
        String name = System.currentTimeMillis() + "_" + r.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(filesDir, name).toPath(), r.files.get(part));
        return name;
    }

    private Object feedback(Req r) throws Fail, IOException {
        if (r.get("content").isEmpty()) throw new Fail(1, "反馈内容不能为空");
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"user_code", "user_name", "moblie", "content", "app_version", "phone_mode"}) f.put(k, r.get(k));
        List<String> names = new ArrayList<>();
        for (String part : r.files.keySet()) names.add(saveFile(r, part));
        f.put("files", String.join(",", names));
        f.put("time", History.format(System.currentTimeMillis()));
        state.feedback.add(f);
        changed();
        log("feedback from " + f.get("user_code") + " with " + names.size() + " file(s)");
        return ok(null);
    }

    private List<Map<String, String>> feedbackOf(String user) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : state.feedback) if (f.get("user_code").equals(user)) out.add(f);
        return out;
    }

    private Object version(Req r) throws Fail {
        Map<String, String> v = versions.get(r.get("devtype"));
        if (v == null) throw new Fail(1, "没有该设备的版本信息");
        Map<String, String> d = new LinkedHashMap<>(v);
        d.replaceAll((k, s) -> s.replace("{base}", base));
        return ok(d);
    }

    private static Map<String, String> setting(Map<String, String> saved, String startHour, String startMinutes, String endHour, String endMinutes, String interval) {
        if (saved != null) return saved;
        Map<String, String> d = new LinkedHashMap<>();
        d.put("sign", "0");
        d.put("active", "0");
        d.put("start_hour", startHour);
        d.put("start_minutes", startMinutes);
        d.put("end_hour", endHour);
        d.put("end_minutes", endMinutes);
        d.put("interval", interval);
        return d;
    }

    private Map<String, String> saveSetting(Req r) throws Fail {
        Map<String, String> d = setting(null, twoDigitField(r, "start_hour", 23), twoDigitField(r, "start_minutes", 59),
                twoDigitField(r, "end_hour", 23), twoDigitField(r, "end_minutes", 59), String.valueOf(intField(r, "interval", 1440)));
        if (d.get("interval").equals("0")) throw new Fail(1, "间隔时间错误");
        String sign = String.valueOf(intField(r, "active", 1));
        d.put("sign", sign);
        d.put("active", sign);
        changed();
        return d;
    }

    /** A field that must be an integer 0..max, written two digits wide. */
    private static String twoDigitField(Req r, String key, int max) throws Fail {
        return String.format("%02d", intField(r, key, max));
    }

    private static int intField(Req r, String key, int max) throws Fail {
        try {
            int v = Integer.parseInt(r.get(key));
            if (v < 0 || v > max) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误: " + key);
        }
    }

    private Object addAlarm(Req r) throws Fail {
        History.User u = user(r);
        if (u.alarms.size() >= 5) throw new Fail(1, "最多只能设置5个闹钟");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("alam_id", "");
        alarmFields(r, a);
        a.put("alam_id", String.valueOf(++state.lastAlarmId));
        u.alarms.add(a);
        changed();
        return ok(a);
    }

    private void alarmFields(Req r, Map<String, String> a) throws Fail {
        a.put("alam_active", r.fields.containsKey("alam_active") ? String.valueOf(intField(r, "alam_active", 1)) : "1");
        a.put("alam_hour", String.valueOf(intField(r, "alam_hour", 23))); // unpadded: the list pads them itself
        a.put("alam_minutes", String.valueOf(intField(r, "alam_minutes", 59)));
        if (!r.get("alam_cycle").matches("[01]{7}")) throw new Fail(1, "参数错误: alam_cycle");
        a.put("alam_cycle", r.get("alam_cycle"));
    }

    private Map<String, String> alarm(History.User u, Req r) throws Fail {
        for (Map<String, String> a : u.alarms) if (a.get("alam_id").equals(r.get("alam_id"))) return a;
        throw new Fail(1, "闹钟不存在");
    }

    private Object editAlarm(Req r) throws Fail {
        Map<String, String> a = alarm(user(r), r);
        Map<String, String> edited = new LinkedHashMap<>(a);
        alarmFields(r, edited);
        a.putAll(edited);
        changed();
        return ok(a);
    }

    private Object deleteAlarm(Req r) throws Fail {
        History.User u = user(r);
        u.alarms.remove(alarm(u, r));
        changed();
        return ok(null);
    }

    /** The weather look-up in the shape of the service the app was written for; error -3 = unknown city. */
    @SuppressWarnings("unchecked")
    private Object weather(String location) {
        String wanted = cityKey(location);
        LocalDate today = LocalDate.now();
        for (Map<String, Object> c : cities) {
            List<String> names = new ArrayList<>((List<String>) c.get("names"));
            names.add((String) c.get("city"));
            if (wanted.isEmpty() || names.stream().noneMatch(n -> cityKey(n).equals(wanted))) continue;
            List<Map<String, String>> days = (List<Map<String, String>>) c.get("days");
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < days.size(); i++) {
                LocalDate d = today.plusDays(i);
                String label = WEEK[d.getDayOfWeek().getValue() - 1]
                        + (i == 0 ? d.format(DateTimeFormatter.ofPattern(" MM月dd日")) + " (实时：" + c.get("now") + "℃)" : "");
                list.add(map("date", label, "dayPictureUrl", "", "nightPictureUrl", "", "weather", days.get(i).get("weather"),
                        "wind", days.get(i).get("wind"), "temperature", days.get(i).get("temperature")));
            }
            return map("error", 0, "status", "success", "date", today.toString(),
                    "results", List.of(map("currentCity", c.get("city"), "pm25", c.get("pm25"), "weather_data", list)));
        }
        return map("error", -3, "status", "No result available", "date", today.toString());
    }

    private static String cityKey(String s) {
        s = s.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    String readUpload(Req r) {
        String part = r.files.containsKey("history_data") ? "history_data" : r.files.keySet().stream().findFirst().orElse(null);
        if (part != null) return new String(r.files.get(part), StandardCharsets.UTF_8);
        return r.json != null ? r.json : r.fields.get("history_data");
    }
}
