/*
 * State of the stand-in server (see StubServer) and the replies computed from it: drivers, tokens,
 * SMS codes, orders, bank cards, wallet records, messages, uploads and pending payments, kept in
 * memory from the Seed data, plus the request parameter helpers the routes use.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Cipher;

import static stubserver.Seed.*;

abstract class Store {
    static final double DEPOSIT = 500, INFO_FEE = 99, MIN_CASH = 10, CASH_RATE = 0.01, MAX_CASH_FEE = 25;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final PrivateKey privateKey;
    final Random random = new Random();
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // "type:mobile" -> {code, expiry}
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Card> cards = new ArrayList<>();
    final List<TradeRecord> records = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Map<String, Object>> payments = new LinkedHashMap<>(); // WeChat orderNo -> payment
    final Map<String, List<Map<String, Object>>> headerMsgs = new HashMap<>();
    int submitCount = 1; // ids: each kind counts from 1 (nothing is ever removed)

    // per request (handling is serialised)
    String base;
    Driver me;
    JsonObject body;
    Map<String, String> query;

    Store() {
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Seed.fill(this, System.currentTimeMillis());
        Seed.images(uploads);
    }

    // ---- state helpers (also used by Seed) ----

    Driver newDriver(String mobile) {
        Driver d = new Driver(drivers.size() + 1, mobile);
        drivers.put(mobile, d);
        return d;
    }

    void addOrder(Order o) { o.id = orders.size() + 1; orders.put(o.id, o); }

    void addCard(Card c) { c.id = cards.size() + 1; cards.add(c); }

    TradeRecord addRecord(String driver, int type, int direction, String name, String statName, String orderNo, String bankCard,
                     double amount, double fee, int payMethod, int targetId, long when) {
        TradeRecord r = new TradeRecord();
        r.id = records.size() + 1; r.driver = driver; r.type = type; r.direction = direction; r.name = name; r.statName = statName;
        r.orderNo = orderNo; r.bankCard = bankCard; r.amount = amount; r.fee = fee; r.paymentMethod = payMethod;
        r.targetId = targetId; r.createDate = when; r.description = name;
        records.add(r);
        return r;
    }

    void addMsg(String driver, String title, String text, int subType, int targetId, long when) {
        Msg g = new Msg();
        g.id = msgs.size() + 1; g.driver = driver; g.title = title; g.shortDesc = text; g.subType = subType; g.targetId = targetId;
        g.createdDate = when;
        msgs.add(g);
    }

    void headerMsg(String mobile, int orderId, String type, String text) {
        headerMsgs.computeIfAbsent(mobile, k -> new ArrayList<>()).add(m("tId", orderId, "type", type, "message", text));
    }

    /** Metres between two points (lat/lng in degrees). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
            + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** A parameter from the JSON body (string or number) or else the query; null when absent. */
    String p(String key) {
        JsonElement e = body.get(key);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return query.get(key);
    }

    String need(String key) {
        String v = p(key);
        if (v == null || v.isEmpty()) throw new Fail(400, "缺少参数" + key);
        return v;
    }

    int pi(String key, int def) {
        String v = p(key);
        try { return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw new Fail(400, key + "格式不正确"); }
    }

    double pd(String key, double def) {
        String v = p(key);
        try { return v == null || v.isEmpty() ? def : Double.parseDouble(v); } catch (NumberFormatException e) { throw new Fail(400, key + "格式不正确"); }
    }

    String decrypt(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(400, "数据解密失败");
        }
    }

    String url(Object rel) {
        return rel == null ? null : rel.toString().startsWith("http") ? rel.toString() : base + rel;
    }

    Map<String, Object> withUrls(Map<String, Object> src, String... keys) {
        if (src == null) return null;
        Map<String, Object> copy = new LinkedHashMap<>(src);
        for (String k : keys) if (copy.containsKey(k)) copy.put(k, url(copy.get(k)));
        return copy;
    }

    static <T> List<T> page(List<T> all, int start, int limit) {
        return all.subList(Math.min(Math.max(start, 0), all.size()), limit <= 0 ? all.size() : Math.min(all.size(), Math.max(start, 0) + limit));
    }

    boolean codeValid(int type, String mobile, String code, long now) {
        String[] c = codes.get(type + ":" + mobile);
        return c != null && c[0].equals(code) && Long.parseLong(c[1]) >= now;
    }

    /** The level that d's deposit must be kept at: his car type's, or the default before he has one. */
    static double depositLevel(Driver d) {
        Map<String, Object> type = carTypeById(d.carTypeId);
        return type == null ? DEPOSIT : (double) type.get("deposit");
    }

    static Map<String, Object> referrer(String code, String msg) { return m("shouldJump", false, "code", code, "errmsg", msg); }

    static String mask(String s) {
        return s == null || s.length() < 8 ? s : s.substring(0, 4) + "*".repeat(s.length() - 8) + s.substring(s.length() - 4);
    }

    // ---- drivers ----

    List<Order> current(Driver d) {
        return orders.values().stream().filter(o -> d.mobile.equals(o.driver) && o.status >= 20 && o.status <= 40
            || o.status == 10 && d.mobile.equals(o.assignedTo)).collect(Collectors.toList());
    }

    long completed(Driver d) {
        return orders.values().stream().filter(o -> d.mobile.equals(o.driver) && o.status >= 50).count();
    }

    static double avgGrade(Driver d) {
        return d.grades.isEmpty() ? 5.0 : Math.round(d.grades.stream().mapToInt(Integer::intValue).average().orElse(5) * 10) / 10.0;
    }

    Map<String, Object> driverView(Driver d, long now) {
        List<Order> cur = current(d);
        return m("id", d.id, "driverName", d.name, "phone", d.mobile, "icon", url(d.icon), "status", d.status,
            "starCount", avgGrade(d), "score", avgGrade(d), "completeOrderCount", completed(d), "curBalance", d.balance,
            "depositStatus", d.depositStatus, "deposit", d.deposit, "curOrderId", cur.isEmpty() ? null : cur.get(0).id,
            "isDispatchVehicle", d.onDuty, "defaultDeposit", depositLevel(d), "infoFeeStatus", d.infoFeeExpirationDate >= now ? 10 : 20,
            "infoFeeExpirationDate", d.infoFeeExpirationDate, "monthlyInfoFee", INFO_FEE,
            "appNotificationStatus", d.appNotificationStatus, "curOrderQuantity", cur.size(), "carType", withUrls(carTypeById(d.carTypeId), "icon"));
    }

    Map<String, Object> detailView(Driver d, long now) {
        Map<String, Object> type = carTypeById(d.carTypeId);
        return m("id", d.id, "name", d.name, "phone", d.mobile, "monthlyInfoFee", INFO_FEE,
            "infoFeeExpirationDate", d.infoFeeExpirationDate, "infoFeeStatus", d.infoFeeExpirationDate >= now ? 10 : 20,
            "deposit", d.deposit, "depositStatus", d.depositStatus, "icon", d.icon == null ? "" : url(d.icon),
            "idCard", d.idNo.isEmpty() ? "" : mask(d.idNo), "licenseNo", d.licenseNo.isEmpty() ? "" : mask(d.licenseNo),
            "licenseValidDate", d.licenseValidDate, "cartTypeName", type == null ? "" : type.get("name"), "plateNo", d.plateNo,
            "carColor", d.carColor, "drivingLicense", d.drivingLicense, "status", d.status);
    }

    Object saveDriver(long now) {
        if (me.status == 20 || me.status == 30) throw new Fail(400, me.status == 20 ? "资料正在审核中" : "资料已审核通过");
        String name = need("name"), idNo = need("idNo");
        int carTypeId = pi("carTypeId", 0);
        Map<String, Object> type = carTypeById(carTypeId);
        if (type == null) throw new Fail(400, "请选择车型");
        if ((boolean) type.get("isVehicle") && (p("plateNo") == null || p("plateNo").isEmpty())) throw new Fail(400, "请填写车牌号");
        me.name = name; me.idNo = idNo; me.carTypeId = carTypeId;
        me.plateNo = Objects.toString(p("plateNo"), ""); me.carColor = Objects.toString(p("color"), "");
        me.licenseNo = Objects.toString(p("licenseNo"), ""); me.licenseValidDate = Objects.toString(p("licenseValidDate"), "");
        me.drivingLicense = Objects.toString(p("drivingLicense"), "");
        if (p("halfLengthPhotoUrl") != null) me.icon = p("halfLengthPhotoUrl");
        Driver inviter = p("inviterPhone") == null ? null : drivers.get(p("inviterPhone"));
        if (inviter != null && inviter.status == 30 && inviter != me) inviter.invited++;
        me.status = 20;
        me.submitRank = ++submitCount;
        return m("id", me.id, "name", me.name, "phone", me.mobile, "icon", url(me.icon), "status", me.status,
            "registerCW", "资料提交成功，我们将在1个工作日内完成审核，请保持电话畅通", "tradePasswordSetup", me.tradePassword != null,
            "activity", m("isShow", true, "content", m("ranking", me.submitRank, "isShowRanking", true)));
    }

    Object upload(String contentType, byte[] data) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) throw new Fail(400, "需要multipart/form-data");
        String all = new String(data, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
        String entityType = "image", fileName = null;
        byte[] file = null;
        for (String part : all.split(Pattern.quote(delim))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (name.group(1).equals("file")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                fileName = fn.find() ? fn.group(1) : "file.jpg";
            } else if (name.group(1).equals("entityType")) {
                entityType = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (file == null || file.length == 0) throw new Fail(400, "请选择要上传的图片");
        int dot = fileName.lastIndexOf('.');
        String stored = entityType.replaceAll("\\W", "") + "_" + (uploads.size() + 1) + (dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase());
        uploads.put(stored, file);
        String u = base + "uploads/" + stored;
        return m("source", u, "large", u, "medium", u, "thumbnail", u);
    }

    // ---- wallet ----

    Card myCard(int id) {
        return cards.stream().filter(c -> c.id == id && c.driver.equals(me.mobile)).findFirst().orElseThrow(() -> new Fail(404, "银行卡不存在"));
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static double cashFee(double amount) { return amount <= 0 ? 0 : Math.min(MAX_CASH_FEE, Math.max(2, round2(amount * CASH_RATE))); }

    Object cashInfo(Card c, double amount) {
        double max = Math.max(0, Math.floor((me.balance - cashFee(me.balance)) * 100) / 100);
        return m("description", "提现手续费按金额的1%收取，最低2元，最高25元，从余额中另行扣除", "minAmount", MIN_CASH,
            "encashRate", CASH_RATE, "maxEncashFee", MAX_CASH_FEE, "maxEncashAmount", max, "curEncashAmount", amount,
            "descriptionURL", base + "help/encash",
            "curEncashFee", cashFee(amount), "illustrate", "提现到" + c.bank + "尾号" + c.account.substring(c.account.length() - 4)
                + "，1-3个工作日到账");
    }

    Object encash(Card c, double amount, String pinBlock, long now) {
        if (me.tradePassword == null) throw new Fail(400, "请先设置交易密码");
        if (me.pwdLockedUntil > now || !decrypt(pinBlock).equals(me.tradePassword)) {
            if (me.pwdLockedUntil <= now && ++me.pwdFails >= 5) me.pwdLockedUntil = (now / DAY + 1) * DAY;
            return m("success", false, "passinfo", m("id", me.id, "actionDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)),
                "failCount", me.pwdFails, "locked", me.pwdLockedUntil > now, "resetDate", me.pwdLockedUntil > now ? me.pwdLockedUntil : 0,
                "retryCount", Math.max(0, 5 - me.pwdFails)));
        }
        me.pwdFails = 0;
        amount = round2(amount);
        double fee = cashFee(amount);
        if (amount < MIN_CASH) throw new Fail(400, "提现金额不能小于" + (int) MIN_CASH + "元");
        if (amount + fee > me.balance + 1e-9) throw new Fail(400, "余额不足");
        me.balance = round2(me.balance - amount - fee);
        TradeRecord r = addRecord(me.mobile, 3, 2, "提现", "提现成功", "TX" + now, c.bank + " 尾号" + c.account.substring(c.account.length() - 4),
            amount, fee, 0, c.id, now);
        addMsg(me.mobile, "提现成功", "您提现的" + amount + "元已转入" + r.bankCard, 1, 0, now);
        return m("success", true);
    }

    Object recordList() {
        Integer type = p("type") == null ? null : pi("type", 0);
        String from = p("startTime"), to = p("endTime");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<TradeRecord> mine = records.stream().filter(r -> r.driver.equals(me.mobile) && (type == null || r.type == type)
                && (from == null || day.format(new Date(r.createDate)).compareTo(from) >= 0)
                && (to == null || day.format(new Date(r.createDate)).compareTo(to) <= 0))
            .sorted(Comparator.comparingLong((TradeRecord r) -> r.createDate).reversed()).collect(Collectors.toList());
        return page(mine, pi("start", 0), pi("limit", 0)).stream().map(r -> m("id", r.id, "name", r.name, "createDate", r.createDate,
            "amount", r.amount, "statName", r.statName, "type", r.type, "direction", r.direction, "targetId", r.targetId))
            .collect(Collectors.toList());
    }

    Object recordDetail(TradeRecord r) {
        List<Map<String, Object>> flow = r.type == 3
            ? Arrays.asList(m("id", 1, "name", "提交申请", "createDate", r.createDate, "isShow", true),
                m("id", 2, "name", "银行处理中", "createDate", r.createDate, "isShow", true),
                m("id", 3, "name", "提现成功", "createDate", r.createDate, "isShow", true))
            : Arrays.asList(m("id", 1, "name", r.statName, "createDate", r.createDate, "isShow", true));
        return m("id", r.id, "name", r.name, "createDate", r.createDate, "amount", r.amount, "orderNo", r.orderNo,
            "memberOrderNo", r.orderNo, "memberOrderId", r.targetId, "bankCard", r.bankCard, "description", r.description,
            "type", r.type, "paymentMethod", r.paymentMethod, "direction", r.direction, "fee", r.fee,
            "total", round2(r.amount + r.fee), "statFlowVos", flow);
    }

    /** A WeChat APP pay request for the app's WechatPay.pay(payData); WeChat's notice is confirmPayments(). */
    Object wechatPay(String kind, double amount, long now) {
        String orderNo = (kind.equals("deposit") ? "DP" : "IF") + now + me.id;
        payments.put(orderNo, m("kind", kind, "driver", me.mobile, "amount", amount));
        // The prepay id is built from the local order number, and the appid and partner id are
        // fixed placeholders. The sign at the next steps uses the fixed key "stubserver" instead
        // of a merchant's own API key. A real WeChat APP payment needs a prepay id issued by
        // WeChat's unified order API, so the WeChat client cannot complete a payment from this
        // request.
        Map<String, Object> req = new TreeMap<>(m("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1000000001",
            "prepayid", "wx" + orderNo, "noncestr", UUID.randomUUID().toString().replace("-", ""),
            "timestamp", "" + now / 1000, "package", "Sign=WXPay"));
        StringBuilder s = new StringBuilder();
        req.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        req.put("sign", md5(s + "key=stubserver"));
        return m("payData", gson.toJson(req), "orderNo", orderNo, "amount", amount, "method", "WX_APP");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- orders ----

    Order order(int id) {
        Order o = orders.get(id);
        if (o == null) throw new Fail(404, "订单不存在");
        return o;
    }

    List<Map<String, Object>> hall() {
        double x = pd("driverX", me.lng), y = pd("driverY", me.lat);
        boolean byTime = "LOGISTICS_ORDER_TIME".equals(p("sortTag"));
        Comparator<Order> cmp = byTime ? Comparator.comparingLong(o -> o.orderTime)
            : Comparator.comparingDouble(o -> distance(y, x, o.senderY, o.senderX));
        if ("desc".equals(p("direction"))) cmp = cmp.reversed();
        return orders.values().stream().filter(o -> o.status == 10 && (o.assignedTo == null || o.assignedTo.equals(me.mobile)))
            .sorted(cmp).map(o -> { Map<String, Object> v = orderBase(o);
                v.put("distance", Math.round(distance(y, x, o.senderY, o.senderX)) * 1.0); v.put("amount", o.amount);
                v.put("expectedMileage", o.mileage); v.put("bookingTime", o.bookingTime); v.put("isBooking", o.booking);
                v.put("logisticsOrderNum", o.num); v.put("carType", withUrls(carTypeById(o.carTypeId), "icon"));
                v.put("additionalRequests", o.requests); v.put("senderX", o.senderX); v.put("senderY", o.senderY);
                v.put("receiverX", o.receiverX); v.put("receiverY", o.receiverY); return v; })
            .collect(Collectors.toList());
    }

    static Map<String, Object> orderBase(Order o) {
        return m("id", o.id, "status", o.status, "type", o.type, "paymentType", o.paymentType, "clothsAmount", o.clothsAmount,
            "logisticsOrderTime", o.orderTime, "goodsDesc", o.goodsDesc, "senderSiteName", o.senderSite,
            "senderAddressName", o.senderAddress, "senderStreet", o.senderStreet, "receiverSiteName", o.receiverSite,
            "receiverAddressName", o.receiverAddress, "receiverStreet", o.receiverStreet, "halfwayAddress", new ArrayList<>());
    }

    Map<String, Object> listView(Order o) {
        Map<String, Object> v = orderBase(o);
        v.put("settleAmount", settle(o)); v.put("paymentStatus", o.paymentStatus); v.put("expectedMileage", o.mileage);
        v.put("carTypeName", carTypeById(o.carTypeId).get("name")); v.put("additionalRequestList", o.requests);
        return v;
    }

    static double loadingAmount(Order o) { return o.needLoading ? (double) carTypeById(o.carTypeId).get("loadingUnitPrice") : 0; }

    static int clothsExceeded(Order o) {
        return o.type == 2 ? Math.max(0, o.clothsAmount - (int) (double) carTypeById(o.carTypeId).get("clothsStartAmount")) : 0;
    }

    static double settle(Order o) {
        return round2(o.amount + loadingAmount(o) + clothsExceeded(o) * (double) carTypeById(o.carTypeId).get("clothsUnitPrice"));
    }

    Map<String, Object> detailView(Order o, long now) {
        Map<String, Object> t = withUrls(carTypeById(o.carTypeId), "icon"), v = orderBase(o);
        double startRange = (double) t.get("startRange"), exceeded = Math.max(0, round2(o.mileage - startRange));
        boolean paid = o.status == 60;
        v.putAll(m("isArrival", o.status >= 50, "isBooking", o.booking, "carType", t, "orderCarType", t,
            "additionalRequests", o.requests, "amount", o.amount, "expectedAmount", o.amount, "discount", 0.0,
            "increasedPrice", 0.0, "startAmount", t.get("startPrice"), "settleAmount", settle(o),
            "actualAmount", settle(o), "paymentAmount", paid ? settle(o) : 0.0, "fee", 0.0, "loadingAmount", loadingAmount(o),
            "waitingCost", 0.0, "nightServiceFee", 0.0, "actualMileage", o.status >= 50 ? o.mileage : 0.0,
            "expectedMileage", o.mileage, "mileageExceeded", exceeded, "mileageExceededAmount", round2(exceeded * (double) t.get("price")),
            "startRange", startRange, "clothsAmountExceeded", clothsExceeded(o),
            "clothsAmountExceededAmount", round2(clothsExceeded(o) * (double) t.get("clothsUnitPrice")), "clothsStartAmount", t.get("clothsStartAmount"),
            "bookingTime", o.bookingTime, "curServerDate", now, "deliveryStartTime", o.deliveryStart, "deliveryEndTime", o.deliveryEnd,
            "estimateArrivalTime", o.deliveryStart > 0 ? o.deliveryStart + (long) (o.mileage * 3 * 60000) : 0L,
            "modifiedDate", o.modifiedDate, "payTime", o.payTime, "loadingTime", minutes(o.loadStart, o.deliveryStart),
            "transitTime", minutes(o.deliveryStart, o.deliveryEnd), "totalTime", minutes(o.loadStart, o.deliveryEnd), "waitingTime", 0.0,
            "payMethod", paid ? (o.paymentType == 2 ? 4 : 5) : 0, "paymentStatus", o.paymentStatus,
            "paymentMethod", paid ? (o.paymentType == 2 ? "微信支付" : "叫车方预付") : "",
            "wxH5Uri", o.paymentType == 2 ? "weixin://wxpay/bizpayurl?pr=" + o.num : "",
            "senderX", o.senderX, "senderY", o.senderY, "receiverX", o.receiverX, "receiverY", o.receiverY,
            "name", o.name, "mobile", o.mobile, "logisticsOrderNum", o.num, "mileageUnit", "公里",
            "senderPhone", o.senderPhone, "senderContact", o.senderContact, "receiverPhone", o.receiverPhone,
            "receiverContact", o.receiverContact));
        return v;
    }

    static double minutes(long from, long to) { return from > 0 && to >= from ? Math.round((to - from) / 6000.0) / 10.0 : 0.0; }

    void updateStatus(Order o, int to, long now) {
        if (o.status == -10) throw new Fail(400, "订单已取消");
        if (to == 20) {
            if (o.status != 10 || o.assignedTo != null && !o.assignedTo.equals(me.mobile)) throw new Fail(400, "订单已被其他司机接走");
            if (me.status != 30) throw new Fail(400, "资料审核通过后才能接单");
            if (me.depositStatus != 20) throw new Fail(400, "请先缴纳保证金");
            if (me.infoFeeExpirationDate < now) throw new Fail(400, "请先缴纳信息费");
            o.driver = me.mobile;
            o.assignedTo = null;
        } else {
            if (!me.mobile.equals(o.driver)) throw new Fail(403, "不是您的订单");
            if (to != o.status + 10 || to < 30 || to > 50) throw new Fail(400, "订单状态不正确");
        }
        o.status = to;
        o.modifiedDate = now;
        if (to == 30) o.loadStart = now;
        if (to == 40) {
            o.deliveryStart = now;
            o.needLoading = "true".equals(p("needLoading"));
            o.clothsAmount = pi("actualClothsAmount", o.clothsAmount);
        }
        if (to == 50) {
            o.deliveryEnd = now;
            if (o.paymentStatus == 20) complete(o); // paid in advance: finished on delivery
        }
    }

    void complete(Order o) {
        long now = System.currentTimeMillis();
        o.status = 60;
        o.payTime = now;
        o.modifiedDate = now;
        Driver d = drivers.get(o.driver);
        d.balance = round2(d.balance + settle(o));
        addRecord(d.mobile, 1, 1, "订单收入", "已入账", o.num, null, settle(o), 0, o.paymentType == 2 ? 4 : 5, o.id, now);
        addMsg(d.mobile, "订单收入", "订单" + o.num + "收入" + settle(o) + "元已存入余额", 1, o.id, now);
    }
}
