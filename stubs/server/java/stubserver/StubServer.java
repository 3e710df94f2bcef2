/*
 * Stand-in for the driver app's own back end (the server at AppConfig.APIHOST, manifest meta-data
 * AppHost = http://localhost:18080/), written from the app's calls in manager/*: the same paths,
 * parameters and reply shapes, JSON with no envelope, errors as non-2xx {"message": ...}.
 * State (drivers, tokens, SMS codes, orders, cards, wallet records, messages, uploads) lives in
 * memory (Store), seeded by Seed; every reply is computed from that state and the request.
 * Sign-in: POST verificationCode issues a code, POST auth checks it and issues a token that the app
 * sends back raw in the Authorization header. Password fields arrive RSA-encrypted (core RSAUtils,
 * RSA/ECB/PKCS1Padding, Base64) with res/raw/rsa_public_key; Seed holds the private key.
 * The dispatcher's side (assign or cancel an order, the customer paying, WeChat's pay notice, the
 * audit) is the public methods below; order assignment and cancellation reach the driver once in
 * the x-ghb-message response header, as ui/common/OnHttpListener reads it.
 */
package stubserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import static stubserver.Seed.*;

public class StubServer extends Store {
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("verificationCode", "auth", "appVersion",
        "appSetting/focuspictures", "announcement/listHeadline", "cartype/list", "cartype/colorList", "shanglian/hotcities",
        "shanglian/provinces", "shanglian/cities", "shanglian/banks", "help/encash", "agreement", "download"));
    /** Replies that the app reads without its global success listener, so a header message there would be lost. */
    private static final Set<String> NO_HEADER = new HashSet<>(Arrays.asList("auth", "appVersion",
        "verificationCode/verifytrade", "driver/checkIsSetTransactionPassword", "driver/checkUser"));
    private final HttpServer http;
    private Map<String, Object> published;
    private boolean referrerEnded;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() { http.stop(0); }

    /** Back to the seed state: each test starts from it. */
    public synchronized void reset() {
        drivers.clear(); tokens.clear(); codes.clear(); orders.clear(); cards.clear(); records.clear();
        msgs.clear(); uploads.clear(); payments.clear(); headerMsgs.clear();
        submitCount = 1; referrerEnded = false;
        published = null;
        Seed.fill(this, System.currentTimeMillis());
        Seed.images(uploads);
    }

    public static void main(String[] args) {
        start(18080);
        System.out.println("stub server on http://localhost:18080/");
    }

    // ---- the dispatcher's and the outside world's side, for tests ----

    /** Dispatcher gives open order orderId to the driver: it becomes his current task (status 10 until he takes it). */
    public synchronized void assignOrder(String driverMobile, int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 10 || !drivers.containsKey(driverMobile)) throw new IllegalArgumentException("order " + orderId);
        o.assignedTo = driverMobile;
        o.modifiedDate = System.currentTimeMillis();
        headerMsg(driverMobile, orderId, "ALO", "您接到一个新的任务");
        addMsg(driverMobile, "新任务", "调度为您派发了订单" + o.num + "，请尽快接单", 13, orderId, o.modifiedDate);
    }

    /** The customer cancels orderId; the driver who took it (or was given it) hears of it. */
    public synchronized void cancelOrder(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status < 10 || o.status >= 50) throw new IllegalArgumentException("order " + orderId);
        o.status = -10;
        o.modifiedDate = System.currentTimeMillis();
        String who = o.driver != null ? o.driver : o.assignedTo;
        if (who != null) {
            headerMsg(who, orderId, "CLO", "您当前的任务已被叫车方取消");
            addMsg(who, "订单已取消", "订单" + o.num + "已被叫车方取消", 13, orderId, o.modifiedDate);
        }
    }

    /** The customer pays a delivered (status 50) online-payment order: it is finished (60) and the driver credited. */
    public synchronized void payOrder(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 50) throw new IllegalArgumentException("order " + orderId);
        o.paymentStatus = 20;
        complete(o);
    }

    /** A spoken notice (RLO) for the driver on his next request. */
    public synchronized void notifyDriver(String driverMobile, String message) { headerMsg(driverMobile, 0, "RLO", message); }

    /** Back office audit of a submitted driver: status 30 (passed) or -10 (rejected). */
    public synchronized void auditDriver(String driverMobile, boolean pass) { drivers.get(driverMobile).status = pass ? 30 : -10; }

    /** The referrer red-packet campaign ends: a referrer check answers END. */
    public synchronized void endReferrerCampaign() { referrerEnded = true; }

    /** How many drivers [driverMobile] has already referred (10 fills his quota). */
    public synchronized void setInvited(String driverMobile, int invited) { drivers.get(driverMobile).invited = invited; }

    /** WeChat's pay notice for every deposit / info-fee payment the driver has started. */
    public synchronized void confirmPayments(String driverMobile) {
        for (Iterator<Map<String, Object>> it = payments.values().iterator(); it.hasNext(); ) {
            Map<String, Object> p = it.next();
            if (!p.get("driver").equals(driverMobile)) continue;
            it.remove();
            Driver d = drivers.get(driverMobile);
            long now = System.currentTimeMillis();
            if (p.get("kind").equals("deposit")) {
                d.depositStatus = 20;
                d.deposit += (int) (double) p.get("amount");
                d.depositLog.add(m("createdDate", now, "type", 1, "amount", p.get("amount"), "reason", "缴纳保证金"));
            } else {
                d.infoFeeStatus = 10;
                d.infoFeeExpirationDate = Math.max(now, d.infoFeeExpirationDate) + 30 * DAY;
                d.infoFeeLog.add(m("amount", INFO_FEE, "orderTime", time(now)));
            }
        }
    }

    /** A customer places a new open order in the hall (the goods and route of seed order 1); returns its id. */
    public synchronized int placeOrder() {
        int id = orders.size() + 1;
        addOrder(Seed.order(System.currentTimeMillis(), id, "越秀区解放北路站前广场", "解放北路1号", 0.004, 0.006, "天河区天河路商场", "天河路208号", 0.020, 0.070, 2, 1, "家具两件", false));
        return id;
    }

    /** The back office publishes app version versionCode (forced or not), its package under uploads/; reset() goes back to the seed's. */
    public synchronized void publishVersion(int versionCode, boolean forceUpdate) {
        Map<String, Object> v = version(System.currentTimeMillis());
        v.put("versionCode", versionCode); v.put("forceUpdate", forceUpdate); v.put("link", "uploads/driver-" + versionCode + ".apk");
        byte[] apk = new byte[64 * 1024]; // a package body to download; the phone's installer reads it
        random.nextBytes(apk);
        uploads.put("driver-" + versionCode + ".apk", apk);
        published = v;
    }

    /** The last SMS code issued for type (7 sign-in, 1 trade password) and mobile, or null. */
    public synchronized String smsCode(int type, String mobile) {
        String[] c = codes.get(type + ":" + mobile);
        return c == null ? null : c[0];
    }

    // ---- HTTP plumbing ----

    private static final class Raw {
        final byte[] bytes; final String type;
        Raw(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        String path = "";
        me = null;
        try {
            // The raw target, since URI reads "//index/driver" as authority "index" + "/driver". (A bare
            // "//x" has no path left, so HttpServer answers 404 itself; every "/x" path the app uses has two parts.)
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceAll("^/|/$", "");
            query = parseQuery(q < 0 ? null : target.substring(q + 1));
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort()) + "/";
            byte[] data = readAll(ex);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            body = type.contains("json") && data.length > 0
                ? JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            String token = ex.getRequestHeaders().getFirst("Authorization");
            me = token == null ? null : drivers.get(tokens.get(token));
            String method = ex.getRequestMethod();
            boolean open = PUBLIC.contains(path) || path.startsWith("shanglian/branches/") || path.startsWith("uploads/")
                || path.startsWith("announcement/");
            if (me == null && !open) throw new Fail(401, "请先登录");
            reply = route(method, path, type, data, token);
        } catch (Fail f) {
            code = f.code;
            reply = m("message", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = m("message", "服务器错误：" + e);
        }
        byte[] out;
        if (reply instanceof Raw) {
            out = ((Raw) reply).bytes;
            ex.getResponseHeaders().set("Content-Type", ((Raw) reply).type);
        } else {
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        if (code == 200 && me != null && !NO_HEADER.contains(path)) {
            List<Map<String, Object>> pending = headerMsgs.remove(me.mobile);
            if (pending != null) {
                // HttpServer writes header names with a capital first letter, and OnHttpListener matches
                // "x-ghb-message" exactly, so the line goes out through the value list of another header,
                // which HttpServer writes verbatim.
                ex.getResponseHeaders().set("X-Stub", "1");
                ex.getResponseHeaders().get("X-Stub").set(0, "1\r\nx-ghb-message: "
                    + Base64.getEncoder().encodeToString(gson.toJson(pending).getBytes(StandardCharsets.UTF_8)));
            }
        }
        // One request per connection: the client never reuses a connection that the server has dropped.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The app version on offer: the one published last, else the seed's; its package link made absolute. */
    private Map<String, Object> currentVersion(long now) { return withUrls(published != null ? published : version(now), "link"); }

    private static Raw html(String title, String body) {
        return new Raw(("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>")
            .getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static final Pattern ID_PATH = Pattern.compile("(bankcard|transactionRecord|message)/(\\d+)(/\\w+)?");

    // ---- routes (manager/* in the app) ----

    private Object route(String method, String path, String contentType, byte[] data, String token) {
        long now = System.currentTimeMillis();
        Map<String, Object> ok = new LinkedHashMap<>();
        switch (method + " " + path) {
            // AccountManager, CommonManager
            case "POST verificationCode": {
                String mobile = need("mobile");
                if (!mobile.matches("1\\d{10}")) throw new Fail(400, "手机号码格式不正确");
                int type = pi("type", 7);
                String code = String.format("%06d", random.nextInt(1000000));
                long expire = now + 5 * 60 * 1000;
                codes.put(type + ":" + mobile, new String[]{code, "" + expire});
                return m("type", type, "mobile", mobile, "code", code, "expireTime", expire);
            }
            case "POST auth": {
                String mobile = need("username");
                if (!codeValid(7, mobile, p("validcode"), now)) throw new Fail(400, "验证码错误或已过期");
                codes.remove("7:" + mobile);
                Driver d = drivers.get(mobile);
                if (d == null) {
                    d = newDriver(mobile);
                    addMsg(mobile, "欢迎加入", "提交身份证、驾驶证和车辆资料，审核通过后即可出车接单", 0, 0, now);
                }
                double lng = pd("longitude", 0), lat = pd("latitude", 0);
                if (lng != 0 || lat != 0) { d.lng = lng; d.lat = lat; }
                d.deviceId = p("deviceId");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, mobile);
                return m("token", t);
            }
            case "DELETE auth":
                if (token != null) tokens.remove(token);
                return ok;
            case "GET appVersion":
                return currentVersion(now);
            case "GET appSetting/focuspictures": {
                Map<String, Object> slots = new LinkedHashMap<>();
                for (String s : need("indexs").split(",")) {
                    List<Map<String, Object>> ads = ADVERTS.get(Integer.valueOf(s.trim()));
                    if (ads != null) slots.put(s.trim(), ads.stream().map(a -> withUrls(a, "image", "targetValue")).collect(Collectors.toList()));
                }
                return slots;
            }
            case "POST device/android":
                me.deviceId = need("deviceId");
                return ok;
            case "POST upload":
                return upload(contentType, data);
            case "GET poster": {
                long day = now / DAY;
                if (me.posterSeenDay == day) return JsonNull.INSTANCE; // shown once a day
                me.posterSeenDay = day;
                return withUrls(POSTER, "image", "targetUrl");
            }
            case "GET announcement/listHeadline":
                return HEADLINES.stream().map(h -> { Map<String, Object> c = new LinkedHashMap<>(h);
                    c.put("link", base + "announcement/" + h.get("id")); c.put("validDate", now + 30 * DAY); return c; })
                    .collect(Collectors.toList());

            // DriverInfoManager
            case "GET cartype/list":
                return CAR_TYPES.stream().map(t -> withUrls(t, "icon")).collect(Collectors.toList());
            case "GET cartype/colorList":
                return COLORS;
            case "GET index/driver":
                return driverView(me, now);
            case "GET driver/details":
                return detailView(me, now);
            case "POST driver/data/save":
                return saveDriver(now);
            case "POST attendance/start":
                if (me.status != 30) throw new Fail(400, "资料审核通过后才能出车");
                if (me.depositStatus != 20) throw new Fail(400, "请先缴纳保证金");
                if (me.infoFeeExpirationDate < now) throw new Fail(400, "请先缴纳信息费");
                me.onDuty = true;
                return ok;
            case "POST attendance/end":
                me.onDuty = false;
                return ok;
            case "GET driver/evaluate": {
                int[] stars = new int[6];
                int sum = 0;
                for (int g : me.grades) { stars[g]++; sum += g; }
                return m("avgGrade", avgGrade(me), "id", me.id, "orders", completed(me), "driverComments", m("totalGrade", sum,
                    "comments", me.grades.size(), "fiveStars", stars[5], "fourStars", stars[4], "threeStars", stars[3],
                    "twoStars", stars[2], "oneStars", stars[1], "tags", me.tags));
            }
            case "GET decInviterRedpack/getIsShow":
                return m("enable", !referrerEnded);
            case "POST decInviterRedpack/validate": {
                String phone = need("phone");
                Driver inviter = drivers.get(phone);
                if (referrerEnded) return referrer("END", "推荐有奖活动已结束，将不记录推荐人");
                if (!phone.matches("1\\d{10}")) return referrer("INPUT_ERROR", "手机号码格式不正确");
                if (phone.equals(me.mobile)) return referrer("INPUT_ERROR", "不能填写自己的手机号");
                if (inviter == null || inviter.status != 30) return referrer("NOT_FOUND", "推荐人不存在或未通过审核");
                if (inviter.invited >= 10) return referrer("FULFILLED", "该推荐人的推荐名额已满");
                return referrer("SUCCESS", "");
            }

            // MeManager
            case "GET driver/transInfo":
                return m("transName", me.name, "transIdCard", me.idNo);
            case "POST bankcard/bind": {
                String name = decrypt(need("name")), idCard = decrypt(need("idCard")), account = decrypt(need("account"));
                if (!account.matches("\\d{12,19}")) throw new Fail(400, "银行卡号不正确");
                if (!me.name.isEmpty() && !name.equals(me.name)) throw new Fail(400, "持卡人姓名与司机姓名不一致");
                Card c = new Card();
                c.driver = me.mobile; c.type = pi("type", 1); c.name = name; c.idCard = idCard; c.account = account;
                c.mobile = p("mobile") == null ? me.mobile : decrypt(p("mobile"));
                c.bank = need("bank"); c.bankCode = need("bankCode"); c.payBankNo = need("payBankNo");
                c.branchName = p("branchName"); c.cityCode = p("cityCode");
                addCard(c);
                return ok;
            }
            case "GET bankcard/list":
                return cards.stream().filter(c -> c.driver.equals(me.mobile)).map(c -> m("id", c.id, "type", c.type,
                    "displayName", "*" + c.name.substring(c.name.length() - 1), "displayIdCard", mask(c.idCard),
                    "displayAccount", mask(c.account), "bank", c.bank, "auditStatus", c.auditStatus, "canDelete", c.canDelete,
                    "bankCode", c.bankCode, "payBankNo", c.payBankNo)).collect(Collectors.toList());
            case "GET shanglian/hotcities":
                return CITIES.stream().filter(c -> HOT_CITIES.contains(c.get("cityCode"))).collect(Collectors.toList());
            case "GET shanglian/provinces":
                return PROVINCES;
            case "GET shanglian/cities": {
                String province = need("provinceCode");
                return CITIES.stream().filter(c -> c.get("provinceCode").equals(province)).collect(Collectors.toList());
            }
            case "GET shanglian/banks":
                return BANKS;
            case "GET driver/deposit":
                return m("currentDeposit", (double) me.deposit, "needDeposit", depositLevel(me),
                    "isNeedDeposit", me.depositStatus != 20);
            case "GET driver/depositLog":
                return me.depositLog;
            case "GET driver/driverInfoFeeOrderList":
                return me.infoFeeLog;
            case "POST driver/deposit/pay":
                if (me.depositStatus == 20) throw new Fail(400, "保证金已缴纳");
                return wechatPay("deposit", depositLevel(me) - me.deposit, now);
            case "POST driver/infoFee/pay":
                return wechatPay("infoFee", INFO_FEE, now);
            case "PUT driver/setTransactionPassword": {
                if (!codeValid(1, me.mobile, p("code"), now)) throw new Fail(400, "验证码错误或已过期");
                String pwd = decrypt(need("password"));
                if (!pwd.matches("\\d{6}")) throw new Fail(400, "交易密码须为6位数字");
                codes.remove("1:" + me.mobile);
                me.tradePassword = pwd;
                me.pwdFails = 0;
                me.pwdLockedUntil = 0;
                return ok;
            }
            case "POST verificationCode/verifytrade":
                return m("result", need("mobile").equals(me.mobile) && codeValid(1, me.mobile, p("code"), now));
            case "GET driver/checkIsSetTransactionPassword":
                return m("status", me.tradePassword != null ? 1 : 0);
            case "POST driver/checkUser": {
                String name = decrypt(need("name")), idCard = decrypt(need("idCard"));
                return m("status", !me.idNo.isEmpty() && name.equals(me.name) && idCard.equalsIgnoreCase(me.idNo));
            }
            case "GET transactionRecord/list":
                return recordList();

            // MsgManager
            case "GET message/listByType": {
                int type = pi("type", 2);
                List<Msg> mine = msgs.stream().filter(g -> g.driver.equals(me.mobile) && g.type == type)
                    .sorted(Comparator.comparingLong((Msg g) -> g.createdDate).reversed()).collect(Collectors.toList());
                return page(mine, pi("start", 0), pi("limit", 10)).stream().map(g -> m("id", g.id, "title", g.title,
                    "shortDesc", g.shortDesc, "type", g.type, "createdDate", g.createdDate, "isRead", g.read, "subType", g.subType,
                    "isNew", !g.read, "isHot", false, "targetId", g.targetId)).collect(Collectors.toList());
            }

            // OrderManager
            case "GET index/orders":
                return hall();
            case "GET logisticsOrder/list": {
                int type = pi("type", 1);
                List<Order> mine = orders.values().stream().filter(o -> me.mobile.equals(o.driver)
                        && (type != 2 || o.status >= 20 && o.status <= 50))
                    .sorted(Comparator.comparingLong((Order o) -> o.orderTime).reversed()).collect(Collectors.toList());
                return page(mine, pi("offset", 0), pi("limit", 10)).stream().map(this::listView).collect(Collectors.toList());
            }
            case "GET logisticsOrder/getCurOrders": {
                List<Map<String, Object>> cur = current(me).stream().map(o -> detailView(o, now)).collect(Collectors.toList());
                return m("orders", cur, "total", cur.size());
            }
            case "GET logisticsOrder/getDetail":
            case "GET logisticsOrder/polling":
                return detailView(order(pi("orderId", 0)), now);
            case "POST logisticsOrder/updateStatus":
                updateStatus(order(pi("orderId", 0)), pi("status", 0), now);
                return ok;

            // SettingManager
            case "GET appUserConfig/updateAppNotificationStatus": {
                int s = pi("appNotificationStatus", 0);
                if (s != 10 && s != 20) throw new Fail(400, "appNotificationStatus格式不正确");
                me.appNotificationStatus = s;
                return ok;
            }
            default:
        }
        if (method.equals("GET") && path.startsWith("uploads/")) {
            String name = path.substring("uploads/".length());
            byte[] bytes = uploads.get(name);
            if (bytes == null) throw new Fail(404, "文件不存在");
            return new Raw(bytes, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
        }
        if (method.equals("GET") && path.equals("help/encash"))
            return html("提现说明", "<p>提现手续费按金额的1%收取，最低2元，最高25元，从余额中另行扣除；1-3个工作日到账。</p>");
        if (method.equals("GET") && path.equals("agreement"))
            return html("司机使用条款和服务协议", "<p>一、司机须如实提交身份证、驾驶证和车辆资料，审核通过并缴纳保证金和信息费后方可接单。</p>"
                + "<p>二、接单后司机须按约定时间到达装货地点，按订单路线送达货物，不得私自加价。</p>"
                + "<p>三、订单收入存入司机余额，可提现到司机本人名下已校验的银行卡。</p>");
        if (method.equals("GET") && path.equals("download")) {
            Map<String, Object> v = currentVersion(now);
            String link = (String) v.get("link"), file = link.substring(link.lastIndexOf('/') + 1);
            return html("司机端下载", "<p>最新版本：" + v.get("major") + "." + v.get("minor") + "." + v.get("revision") + "（" + v.get("versionCode")
                + "）</p><p><a href=\"" + link + "\">下载 " + file + "</a></p>");
        }
        if (method.equals("GET") && path.matches("announcement/\\d+")) {
            for (Map<String, Object> h : HEADLINES) if (path.equals("announcement/" + h.get("id")))
                return html((String) h.get("title"), "<h3>" + h.get("title") + "</h3><p>" + h.get("content") + "</p>");
            throw new Fail(404, "公告不存在");
        }
        if (method.equals("GET") && path.startsWith("shanglian/branches/")) {
            String cityCode = p("cityCode"), bankCode = p("bankCode");
            return bankCode == null || cityCode == null ? new ArrayList<>() : branches(bankCode, cityCode);
        }
        Matcher id = ID_PATH.matcher(path);
        if (id.matches()) {
            int n = Integer.parseInt(id.group(2));
            String what = id.group(1) + (id.group(3) == null ? "" : id.group(3));
            switch (method + " " + what) {
                case "POST bankcard/encashinfo":
                    return cashInfo(myCard(n), pd("amount", 0));
                case "POST bankcard/encash":
                    return encash(myCard(n), pd("amount", 0), need("pinBlock"), now);
                case "GET transactionRecord":
                    return recordDetail(records.stream().filter(r -> r.id == n && r.driver.equals(me.mobile)).findFirst()
                        .orElseThrow(() -> new Fail(404, "记录不存在")));
                case "PUT message/read":
                    msgs.stream().filter(g -> g.id == n && g.driver.equals(me.mobile)).findFirst()
                        .orElseThrow(() -> new Fail(404, "消息不存在")).read = true;
                    return ok;
                default:
            }
        }
        throw new Fail(404, "接口不存在：" + method + " /" + path);
    }
}
