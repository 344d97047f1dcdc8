// Stand-in for the product's account API server (the address NetManager.init is given, "index.php"): that server
// cannot be had here. It answers every form field `method` that NetManager posts, in the JSON shape NetManager
// parses, from what was posted and kept in memory. Third-party sign-in (login_third, bindthird, QQ's oauth2.0/me),
// billing (google_pay), cloud storage credentials (ststoken) and SMS delivery are services of others: sign-in and
// billing answer plainly and sign nobody in nor pay anything; SMS codes are kept for a test to read (smsCode).
// collect_url files the page in the user's mailbox (ArticleCollector) on the IMAP server given to watchMail.
package com.weldario.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Serves every path of a loopback HttpServer on a port the system picks, and url() and share links
 * are built from that port. Each request's query and form body are merged into one map, with body
 * values overriding, and answered by method. The first switch needs no account. Every other method
 * first finds the account by username and checks the posted password (password_old for modifypwd),
 * answering errorcode 2400 otherwise. Answers are built while holding the server's lock, which the
 * public setters share, and a RuntimeException turns into a fail answer rather than an error
 * status.
 */
public class ApiServer {

    /** NetManager.ChangeUsername appends it to the account name. */
    static final String SERVICE_DOMAIN = "@notes-service.example";
    /** The mail domain of the accounts (MailHostInfo.domain). */
    static final String MAIL_DOMAIN = "@notes.example";
    /** Space (MB) that an account gets when it registers; weixin_space lists it. */
    static final int REGISTER_SPACE_MB = 1024;

    private final HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, List<JsonObject>> published = new HashMap<String, List<JsonObject>>();
    private final Map<String, String[]> shares = new HashMap<String, String[]>();   // key -> {uid, dataid}
    private final List<String[]> logs = new ArrayList<String[]>();                  // locallog {version, data}
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10001;
    private String imapHost;
    private int imapPort;
    private BiConsumer<String, String> mailAccounts;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /** The address to give NetManager.init. */
    public String url() {
        return base() + "/index.php";
    }

    public void stop() {
        http.stop(0);
    }

    /** Sets the VIP expiry ("yyyy-MM-dd HH:mm:ss", "" for none) of the account with that login or account name. */
    public synchronized void setVipExpiry(String name, String expiry) {
        Account a = find(name);
        if (a == null) {
            throw new IllegalArgumentException("no account " + name);
        }
        a.expiredate = expiry;
    }

    /** Binds the account with that login or account name to a WeChat account, as its owner would in WeChat. */
    public synchronized void bindWeixin(String name, String openid) {
        Account a = find(name);
        if (a == null) {
            throw new IllegalArgumentException("no account " + name);
        }
        a.userwx = openid;
    }

    /** The verification code last sent by SMS to that mobile number (null if none is waiting). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * Makes the version lists follow the users' mailboxes on that IMAP server, as the product's mail server does;
     * collected articles are filed there.
     */
    public synchronized void watchMail(String host, int port) {
        imapHost = host;
        imapPort = port;
    }

    /** Called with (email, password) when an account's mail account is made or its password changes. */
    public synchronized void onMailAccount(BiConsumer<String, String> listener) {
        mailAccounts = listener;
    }

    /**
     * Puts an item on one of the server's published lists: "template" (template_lock items; with "theme_id" they
     * belong to that theme, theme_template_lock), "configuer" (template groups: type, name, virtual), "theme",
     * "favtemplate", "channel" (collect_config: key, name, icon), "notice" (sdk_notice: pn, img, url, time) and
     * "release" (checkversion/checkupdate: version, url, content).
     */
    public synchronized void publish(String kind, JsonObject item) {
        list(kind).add(item.deepCopy());
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        readForm(exchange.getRequestURI().getRawQuery(), p);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        readForm(body.toString("UTF-8"), p);

        String answer;
        if (exchange.getRequestURI().getPath().endsWith("/oauth2.0/me")) {
            // QQ's sign-in service: no QQ account is signed in here
            answer = "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );\n";
        } else {
            try {
                synchronized (this) {
                    answer = answer(p).toString();
                }
            } catch (RuntimeException e) {
                answer = fail(String.valueOf(e)).toString();
            }
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void readForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private JsonObject answer(Map<String, String> p) {
        String method = get(p, "method");
        switch (method) {
            case "register":
                return register(p);
            case "mobile_reg":
                return mobileRegister(p);
            case "phonefindpwd":
                return findPassword(p);
            case "login_third":
            case "bindthird":
                return fail("third-party sign-in is not available");
            case "google_pay":
                return fail("billing is not available");
            case "ststoken":
                return fail("cloud storage is not available");
            case "checkversion":
            case "checkupdate":
                return release(get(p, "version"));
            case "template_lock":
            case "theme_template_lock":
                return templates(p);
            case "theme":
            case "favtemplate":
                JsonObject items = new JsonObject();
                items.add("items", array(method));
                return ok(items);
            case "collect_config":
                return ok(array("channel"));
            case "sdk_notice":
                return notice(get(p, "pn"));
            case "locallog":
                logs.add(new String[]{get(p, "version"), get(p, "data")});
                return ok(JsonNull.INSTANCE);
            default:
                break;
        }

        Account a = find(get(p, "username"));
        String password = get(p, "modifypwd".equals(method) ? "password_old" : "password");
        if (a == null || !a.password.equals(password)) {
            return denied();
        }
        JsonObject data = new JsonObject();
        switch (method) {
            case "login":
            case "getuserinfo":
                return ok(a.toJson());
            case "checkuserinfo":
                String secKey = get(p, "secKey");
                return secKey.isEmpty() || secKey.equals(a.usersign) ? ok(a.toJson()) : denied();
            case "modifypwd":
                if (get(p, "password_new").isEmpty()) {
                    return fail("新密码不能为空");
                }
                setPassword(a, get(p, "password_new"));
                return ok(a.toJson());
            case "userinfo":
                if (get(p, "nickname").isEmpty()) {
                    return fail("昵称不能为空");
                }
                a.nickname = get(p, "nickname");
                data.addProperty("nickname", a.nickname);
                return ok(data);
            case "makeusertoken":
                a.token = hex(16);
                data.addProperty("token", a.token);
                return ok(data);
            case "bindphonenum":
                return bindPhone(a, p);
            case "deleteuser":
                accounts.remove(a.uid);
                return ok(data);
            case "unbinduser":
                return unbind(a, get(p, "channel"));
            case "userinvitation":
                String countersign = get(p, "countersign");
                if (countersign.isEmpty()) {
                    return fail("口令不能为空");
                }
                for (Account other : accounts.values()) {
                    if (other != a && countersign.equals(other.countersign)) {
                        return fail("口令已被使用");
                    }
                }
                a.countersign = countersign;
                return ok(data);
            case "userversion":
            case "versionall":
            case "versionfolder":
            case "asyn_mail":
                return versions(a, method, p);
            case "sharecontent":
                return share(a, get(p, "dataid"));
            case "share_bottle":
                if (get(p, "dataid").isEmpty()) {
                    return fail("没有要分享的内容");
                }
                a.bottles.add(get(p, "dataid"));
                data.addProperty("username", a.username);
                return ok(data);
            case "collect_url":
                if (get(p, "url").isEmpty()) {
                    return fail("网址不能为空");
                }
                a.collections.add(new String[]{get(p, "channel"), get(p, "url"), now()});
                try {
                    ArticleCollector.collect(get(p, "url"), get(p, "channel"), imapHost, imapPort, a.email, a.password);
                } catch (Exception e) {
                    return fail("收藏失败: " + e);
                }
                return ok(data);
            case "weixin_space":
                JsonArray grants = new JsonArray();
                JsonObject grant = new JsonObject();
                grant.addProperty("createdate", a.regtime);
                grant.addProperty("num", REGISTER_SPACE_MB);
                grants.add(grant);
                data.addProperty("sum", REGISTER_SPACE_MB);
                data.add("items", grants);
                return ok(data);
            case "wxremind":
                if ("savestatus".equals(get(p, "opt"))) {
                    a.remindstatus = get(p, "remindstatus");
                    a.remindtime = get(p, "remindtime");
                    data.addProperty("open", "1".equals(a.remindstatus) ? "yes" : "no");
                } else {
                    JsonObject bindinfo = new JsonObject();
                    bindinfo.addProperty("remindstatus", a.remindstatus);
                    bindinfo.addProperty("remindtime", a.remindtime);
                    data.addProperty("bind", a.userwx.isEmpty() ? "no" : "yes");
                    data.add("bindinfo", bindinfo);
                }
                return ok(data);
            case "checktemplatebind":
                // templates are unlocked through the user's bound WeChat account
                data.addProperty("bind", a.userwx.isEmpty() ? "no" : "yes");
                return ok(data);
            default:
                return fail("unknown method " + method);
        }
    }

    // ---- accounts

    private JsonObject register(Map<String, String> p) {
        String name = get(p, "username").trim();
        if (name.isEmpty() || get(p, "password").isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (find(name) != null) {
            return fail("该用户名已注册");
        }
        Account a = create(name, get(p, "password"), "1", get(p, "deviceid"));
        if (name.contains("@")) {
            a.useremail = name;
        }
        return ok(a.toJson());
    }

    /** Without a code: sends one to the mobile; with it: registers the mobile. */
    private JsonObject mobileRegister(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            return fail("手机号不能为空");
        }
        if (find(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!p.containsKey("checknum")) {
            return sendCode(mobile);
        }
        if (get(p, "password").isEmpty()) {
            return fail("密码不能为空");
        }
        if (!checkCode(mobile, get(p, "checknum"))) {
            return fail("验证码错误");
        }
        Account a = create(mobile, get(p, "password"), "2", get(p, "deviceid"));
        a.mobile = mobile;
        return ok(a.toJson());
    }

    /** With an empty code: sends one to the account's mobile; with it: sets the new password. */
    private JsonObject findPassword(Map<String, String> p) {
        String mobile = get(p, "mobile");
        Account a = mobile.isEmpty() ? null : find(mobile);
        if (a == null) {
            return fail("该手机号未注册");
        }
        if (get(p, "checknum").isEmpty()) {
            return sendCode(mobile);
        }
        String password = get(p, "password_new1");
        if (password.isEmpty() || !password.equals(get(p, "password_new2"))) {
            return fail("两次输入的密码不一致");
        }
        if (!checkCode(mobile, get(p, "checknum"))) {
            return fail("验证码错误");
        }
        setPassword(a, password);
        return ok(new JsonObject());
    }

    private JsonObject bindPhone(Account a, Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            return fail("手机号不能为空");
        }
        Account other = find(mobile);
        if (other != null && other != a) {
            return fail("该手机号已被其他账号使用");
        }
        if (get(p, "checknum").isEmpty()) {
            return sendCode(mobile);
        }
        if (!checkCode(mobile, get(p, "checknum"))) {
            return fail("验证码错误");
        }
        a.mobile = mobile;
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        return ok(data);
    }

    private JsonObject unbind(Account a, String channel) {
        String bound = "email".equals(channel) ? a.useremail : "qq".equals(channel) ? a.userqq
                : "wx".equals(channel) ? a.userwx : "fb".equals(channel) ? a.userfb : "";
        if (bound.isEmpty()) {
            return fail("该账号未绑定");
        }
        if ("email".equals(channel)) {
            a.useremail = "";
        } else if ("qq".equals(channel)) {
            a.userqq = "";
        } else if ("wx".equals(channel)) {
            a.userwx = "";
        } else {
            a.userfb = "";
        }
        return ok(new JsonObject());
    }

    private Account create(String loginname, String password, String registerType, String deviceid) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = "u" + a.uid;
        while (find(a.username) != null) {
            a.username = "u" + a.uid + "_" + hex(2);
        }
        a.loginname = loginname;
        a.email = a.username + MAIL_DOMAIN;
        a.usersign = hex(16);
        a.registerType = registerType;
        a.deviceid = deviceid;
        a.regtime = now();
        accounts.put(a.uid, a);
        setPassword(a, password);
        return a;
    }

    private void setPassword(Account a, String password) {
        a.password = password;
        if (mailAccounts != null) {
            mailAccounts.accept(a.email, password);
        }
    }

    /** The account with that account name (with or without the service domain), login name or mobile. */
    private Account find(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        name = name.trim();
        if (name.endsWith(SERVICE_DOMAIN)) {
            name = name.substring(0, name.length() - SERVICE_DOMAIN.length());
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.username) || name.equals(a.loginname) || name.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject sendCode(String mobile) {
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(new JsonObject());
    }

    private boolean checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---- notes

    private JsonObject versions(Account a, String method, Map<String, String> p) {
        if (imapHost != null) {
            a.versions.scan(imapHost, imapPort, a.email, a.password);
        }
        JsonObject data = new JsonObject();
        if ("asyn_mail".equals(method)) {
            String dataId;
            try {
                dataId = JsonParser.parseString(get(p, "str")).getAsJsonObject().get("dataId").getAsString();
            } catch (RuntimeException e) {
                return fail("数据格式错误");
            }
            a.versions.jsonChanged(dataId, get(p, "str"));
            data.addProperty("asyn", "success");
        } else if ("versionfolder".equals(method)) {
            JsonObject item = a.versions.item(get(p, "dataid"));
            if (item != null) {
                data.add("items", item);
            }
        } else {
            long v;
            try {
                v = Long.parseLong(get(p, "version"));
            } catch (NumberFormatException e) {
                v = 0;
            }
            data.add("items", a.versions.items(v, "userversion".equals(method)));
        }
        return ok(data);
    }

    private JsonObject share(Account a, String dataId) {
        if (dataId.isEmpty()) {
            return fail("没有要分享的内容");
        }
        String key = null;
        for (Map.Entry<String, String[]> e : shares.entrySet()) {
            if (e.getValue()[0].equals(a.uid) && e.getValue()[1].equals(dataId)) {
                key = e.getKey();
            }
        }
        if (key == null) {
            key = hex(8);
            shares.put(key, new String[]{a.uid, dataId});
        }
        JsonObject data = new JsonObject();
        data.addProperty("email", a.email);
        data.addProperty("share_url", base() + "/share/" + key);
        return ok(data);
    }

    // ---- published lists

    private List<JsonObject> list(String kind) {
        List<JsonObject> l = published.get(kind);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            published.put(kind, l);
        }
        return l;
    }

    private JsonArray array(String kind) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list(kind)) {
            a.add(o);
        }
        return a;
    }

    private JsonObject templates(Map<String, String> p) {
        String name = get(p, "protocol_name");
        if (!name.isEmpty()) {
            for (JsonObject t : list("template")) {
                if (name.equals(str(t, "protocol_name"))) {
                    return ok(t);
                }
            }
            return fail("没有这个模板");
        }
        String theme = get(p, "theme_id");
        JsonArray items = new JsonArray();
        for (JsonObject t : list("template")) {
            if (theme.equals(str(t, "theme_id"))) {
                items.add(t);
            }
        }
        JsonObject data = new JsonObject();
        data.add("configuer", array("configuer"));
        data.add("items", items);
        return ok(data);
    }

    private JsonObject notice(String pn) {
        JsonObject data = new JsonObject();
        data.addProperty("notice", "");
        for (JsonObject n : list("notice")) {
            if (pn.equals(str(n, "pn"))) {
                data.add("notice", n);
            }
        }
        return ok(data);
    }

    /** The newest published release if it is newer than the app's version, else null ("up to date"). */
    private JsonObject release(String version) {
        JsonObject newest = null;
        for (JsonObject r : list("release")) {
            if (newest == null || compareVersions(str(r, "version"), str(newest, "version")) > 0) {
                newest = r;
            }
        }
        if (newest == null || compareVersions(str(newest, "version"), version) <= 0) {
            return ok(JsonNull.INSTANCE);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", str(newest, "url"));
        data.addProperty("content", str(newest, "content"));
        return ok(data);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- answers

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", data);
        return o;
    }

    /** A refusal has no "data": NetManager takes "data" for success. */
    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("errorcode", "1001");
        o.addProperty("msg", msg);
        return o;
    }

    /** Unknown account or wrong password; PullManager signs the user out on errorcode 2400. */
    private static JsonObject denied() {
        JsonObject o = fail("用户名或密码错误");
        o.addProperty("errorcode", "2400");
        return o;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
