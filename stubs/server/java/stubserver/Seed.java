/*
 * Seed data and state records of the stand-in server (see StubServer): drivers, car types and
 * colours, provinces, cities, banks and branches, orders around the app's default location
 * (TrackManager.lastLocation: lat 23.123788, lng 113.290219), messages, adverts, headlines, a
 * poster, the app version, and the RSA private key matching src/main/res/raw/rsa_public_key.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Seed {
    private Seed() {}

    static final double HOME_LAT = 23.123788, HOME_LNG = 113.290219;
    static final long DAY = 24L * 3600 * 1000;

    /** PKCS#8 DER, Base64: the private half of res/raw/rsa_public_key (X.509 DER, RSA 1024). */
    static final String RSA_PRIVATE_KEY =
        "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAL18cOUOnsX9D0T/tJaoLTKnGknmQTDapjs2DtoJ+5Gp8yZ7zMuk"
        + "Z40j965h53uC5OlU7P8mI5BhO7iPxtn7/tqxvKHUgXijdt+DSCUBbNvfJS2I+0DWLwut/aZYls634kBT6+09NswzSuaP4PX3sVyP"
        + "GaaOCJ4xWKG1SFlkHRB1AgMBAAECgYAkFslhtvEigFoiKBl7ADjrhswI+yO7bElwyZD2kiQp0BaRY87TklJunUUVH2x5J6r1jck9"
        + "p0PqwbogIrIa3lXheIiyX/jyuH+Lat1g4y0Z/s84kzmlNUMMENwU6hH0siDE0PpmdHdgRXiU91vlnY+3i7k5oSwEMPF4fgoaRfP8"
        + "mQJBAPuX+lPWmgfbMTUMnIaCTxCE6ziQmCnxMdsUGycwFdKURqhrE39/0uXGF+Tr28Tm9EJYGiX/ifnzZVJrBz3XLYcCQQDAzgDe"
        + "kvD0aLInKoPqaADaFh6TznMK04sRtZ5Dg4r+YNMeAOx4EV1fOLU8uLPI7yNGtd8NOfycWa4Z4SEW7TEjAkEAzMImd/8KwuQQSyVl"
        + "ak85O6+BpDqBrHjg43ScmKsYx5XnX4AtkTGdmWU74xJVfQ2dszTyqwQq7eK6DnaOoTSzlwJAH9TjB9wys+dlIlo+lUC+g0MLoVOA"
        + "YtUyLKZTjsn09LJ/qIB2igwz4ji2k2PbKt1wcYgtXz2nmxijSdqFYAehCQJAUZ6aKdISGwYs+RH+I1vu6lqiYQ/i6oIKU09fZc8G"
        + "ZgyjfWaD27Kxep6SRNo0FLZE/NISJg+wiYpDgm0Ev9WDHw==";

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Time as the info-fee list shows it ("yyyy.MM.dd HH:mm"). */
    static String time(long t) { return new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm").format(new java.util.Date(t)); }

    // ---- state records ----

    static final class Driver {
        int id; String mobile; String name = ""; int status = 10; String icon;
        int depositStatus = 10, deposit, infoFeeStatus = 20, appNotificationStatus = 10;
        long infoFeeExpirationDate; double balance; boolean onDuty;
        Integer carTypeId; String plateNo = "", carColor = "", idNo = "", licenseNo = "", licenseValidDate = "", drivingLicense = "";
        String tradePassword; int pwdFails; long pwdLockedUntil; String lastTradeCode;
        List<Integer> grades = new ArrayList<>(); List<String> tags = new ArrayList<>();
        List<Map<String, Object>> depositLog = new ArrayList<>(), infoFeeLog = new ArrayList<>();
        int submitRank; int invited; long posterSeenDay = -1; double lng = HOME_LNG, lat = HOME_LAT; String deviceId;
        Driver(int id, String mobile) { this.id = id; this.mobile = mobile; }
    }

    static final class Order {
        int id, status = 10, type = 1, carTypeId, clothsAmount, paymentType = 1, paymentStatus = 10;
        String num, goodsDesc = "", name = "", mobile = "";
        String senderSite, senderAddress, senderStreet = "", senderPhone = "", senderContact = "";
        String receiverSite, receiverAddress, receiverStreet = "", receiverPhone = "", receiverContact = "";
        double senderX, senderY, receiverX, receiverY, mileage, amount;
        long orderTime, bookingTime, modifiedDate, loadStart, deliveryStart, deliveryEnd, payTime;
        boolean booking, needLoading; String driver, assignedTo; // driver mobile once taken / assigned
        List<Map<String, Object>> requests = new ArrayList<>();
    }

    static final class Card {
        int id; String driver, name, idCard, account, bank, bankCode, payBankNo, branchName, cityCode, mobile; int type;
        int auditStatus = 1; boolean canDelete = true; // 1 verified, 0 being checked (not deletable), 2 failed
    }

    static final class TradeRecord {
        int id, type, direction, paymentMethod; String driver, name, statName, orderNo, bankCard, description;
        long createDate; double amount, fee; int targetId;
    }

    static final class Msg {
        int id, type = 2, targetId; Integer subType; String driver, title, shortDesc; long createdDate; boolean read;
    }

    // ---- reference data ----

    static final List<Map<String, Object>> CAR_TYPES = Arrays.asList(
        carType(1, "小面包车", true, 12, 3, 2.5, 0.5, "2.5立方", 500),
        carType(2, "中面包车", true, 18, 3, 3.5, 0.8, "4.2立方", 500),
        carType(3, "小货车", true, 30, 5, 4.5, 1.5, "7.6立方", 1000),
        carType(4, "电动三轮车", false, 8, 2, 2, 0.3, "1.2立方", 300));

    /** deposit: the level that a driver of this car type keeps his deposit at. */
    static Map<String, Object> carType(int id, String name, boolean vehicle, double startPrice, double startRange,
                                       double price, double load, String volume, double deposit) {
        return m("id", id, "name", name, "icon", "uploads/cartype_" + id + ".png", "seq", id, "enabled", true, "deposit", deposit,
            "isVehicle", vehicle, "startRange", startRange, "mileageUnit", "公里", "startPrice", startPrice,
            "priceUnit", "元/公里", "price", price, "chargeStandard", "起步价" + (int) startPrice + "元(" + (int) startRange
                + "公里内)，超出部分" + price + "元/公里", "load", load, "loadUnit", "吨", "volume", volume,
            "nightServiceStartTime", "23:00", "nightServiceEndTime", "06:00", "nightServiceFee", 10.0,
            "loadingUnitPrice", 20.0, "clothsStartAmount", 50.0, "clothsUnitPrice", 0.5);
    }

    static Map<String, Object> carTypeById(Integer id) {
        for (Map<String, Object> t : CAR_TYPES) if (id != null && t.get("id").equals(id)) return t;
        return null;
    }

    static final List<Map<String, Object>> COLORS = Arrays.asList(
        m("id", 1, "colorName", "白色"), m("id", 2, "colorName", "银色"), m("id", 3, "colorName", "蓝色"),
        m("id", 4, "colorName", "红色"), m("id", 5, "colorName", "黑色"));

    static final List<Map<String, Object>> PROVINCES = Arrays.asList(
        m("provinceCode", "440000", "provinceName", "广东省"), m("provinceCode", "450000", "provinceName", "广西壮族自治区"),
        m("provinceCode", "430000", "provinceName", "湖南省"));

    static final List<Map<String, Object>> CITIES = Arrays.asList(
        city("440100", "广州市", 0), city("440300", "深圳市", 0), city("440600", "佛山市", 0), city("441900", "东莞市", 0),
        city("450100", "南宁市", 1), city("450200", "柳州市", 1), city("430100", "长沙市", 2), city("430200", "株洲市", 2));

    static Map<String, Object> city(String code, String name, int province) {
        Map<String, Object> p = PROVINCES.get(province);
        return m("cityCode", code, "cityName", name, "provinceCode", p.get("provinceCode"), "provinceName", p.get("provinceName"));
    }

    static final List<String> HOT_CITIES = Arrays.asList("440100", "440300", "440600", "450100", "430100");

    static final List<Map<String, Object>> BANKS = Arrays.asList(
        m("bankName", "中国工商银行", "shortName", "工商银行", "bankCode", "102"),
        m("bankName", "中国农业银行", "shortName", "农业银行", "bankCode", "103"),
        m("bankName", "中国银行", "shortName", "中国银行", "bankCode", "104"),
        m("bankName", "中国建设银行", "shortName", "建设银行", "bankCode", "105"),
        m("bankName", "招商银行", "shortName", "招商银行", "bankCode", "308"));

    /** Branches: for each bank and city, three numbered branches ("<bank><city>第N支行"). */
    static List<Map<String, Object>> branches(String bankCode, String cityCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> bank = null, city = null;
        for (Map<String, Object> b : BANKS) if (b.get("bankCode").equals(bankCode)) bank = b;
        for (Map<String, Object> c : CITIES) if (c.get("cityCode").equals(cityCode)) city = c;
        if (bank == null || city == null) return list;
        String[] names = {"营业部", "天河支行", "越秀支行", "海珠支行"};
        for (int i = 0; i < names.length; i++) {
            String cityName = ((String) city.get("cityName")).replace("市", "");
            list.add(m("payBankNo", bankCode + cityCode.substring(0, 4) + "0000" + (i + 1) + "0", "branchName",
                bank.get("bankName") + cityName + (i == 0 ? "分行营业部" : names[i]), "bankCode", bankCode, "cityCode", cityCode));
        }
        return list;
    }

    static final Map<Integer, List<Map<String, Object>>> ADVERTS = new LinkedHashMap<>();
    static {
        ADVERTS.put(14, Arrays.asList(advert(1401, 14, 1, "announcement/1")));
        ADVERTS.put(10, Arrays.asList(advert(1001, 10, 1, "announcement/1"), advert(1002, 10, 2, null)));
        ADVERTS.put(11, Arrays.asList(advert(1101, 11, 1, "announcement/2")));
        ADVERTS.put(12, Arrays.asList(advert(1201, 12, 2, null)));
        ADVERTS.put(13, Arrays.asList(advert(1301, 13, 2, null)));
        ADVERTS.put(15, Arrays.asList(advert(1501, 15, 2, null)));
    }

    static Map<String, Object> advert(int id, int slot, int targetType, String target) {
        return m("id", id, "image", "uploads/ad_" + id + ".png", "pageName", "slot" + slot, "scopeType", 0,
            "scopeValue", "", "targetType", targetType, "targetValue", target);
    }

    static final List<Map<String, Object>> HEADLINES = Arrays.asList(
        m("id", 1, "isHeadline", true, "title", "新司机注册指南", "shortDesc", "上传身份证、驾驶证和行驶证即可提交审核",
            "content", "提交资料后一个工作日内完成审核，审核通过并缴纳保证金和信息费后即可出车接单。", "type", 1, "contentType", 1),
        m("id", 2, "isHeadline", true, "title", "夜间服务费调整通知", "shortDesc", "23:00至次日06:00的订单加收夜间服务费",
            "content", "自本月起，23:00至次日06:00之间下单的订单按车型加收夜间服务费10元。", "type", 1, "contentType", 1));

    static final Map<String, Object> POSTER = m("id", 1, "userId", 0, "title", "推荐司机得奖励",
        "description", "推荐好友注册成为司机，审核通过后双方各得奖励", "image", "uploads/poster_1.png",
        "targetUrl", "announcement/1", "targetId", "1", "type", 1);

    static Map<String, Object> version(long now) {
        return m("id", 7, "type", 7, "major", 1, "minor", 13, "revision", 1, "versionCode", 17, "buildDate", now - 30 * DAY,
            "link", "uploads/driver-1.13.1.apk", "changeLog", "1.13.1：优化接单流程", "forceUpdate", false,
            "appConfig", m("cashBackEnabled", false, "fujisongCarType", 4));
    }

    // ---- seeded state ----

    static void fill(Store s, long now) {
        Driver d = s.newDriver("13800138000");
        d.name = "张师傅"; d.status = 30; d.icon = "uploads/avatar_1.png"; d.depositStatus = 20; d.deposit = 500;
        d.infoFeeStatus = 10; d.infoFeeExpirationDate = now + 20 * DAY; d.carTypeId = 2; d.plateNo = "粤A12345";
        d.carColor = "白色"; d.idNo = "440101198001011234"; d.licenseNo = "440101198001011234";
        d.licenseValidDate = "2026-05-01"; d.drivingLicense = "粤A12345"; d.tradePassword = "123456"; d.balance = 268.5;
        d.grades.addAll(Arrays.asList(5, 5, 4, 5, 3, 5)); d.tags.addAll(Arrays.asList("准时送达", "服务热情", "搬运细心"));
        d.depositLog.add(m("createdDate", now - 40 * DAY, "type", 1, "amount", 500.0, "reason", "缴纳保证金"));
        d.infoFeeLog.add(m("amount", 99.0, "orderTime", time(now - 10 * DAY)));
        card(s, d, "6222020200112233445", 1);

        Driver d2 = s.newDriver("13900139000");
        d2.name = "李师傅"; d2.status = 20; d2.carTypeId = 1; d2.plateNo = "粤A67890"; d2.carColor = "银色";
        d2.idNo = "440102198502023456"; d2.submitRank = 1;

        // Open orders around the default location (offsets in degrees, roughly 100 m per 0.001).
        s.addOrder(order(now, 1, "越秀区解放北路站前广场", "解放北路1号", 0.004, 0.006, "天河区天河路商场", "天河路208号", 0.020, 0.070, 2, 1, "家具两件", false));
        s.addOrder(order(now, 2, "荔湾区中山八路", "中山八路35号", -0.006, -0.012, "海珠区江南大道中", "江南大道中180号", -0.035, 0.010, 1, 1, "电器一台", false));
        s.addOrder(order(now, 3, "白云区机场路", "机场路1200号", 0.030, 0.004, "番禺区市桥街", "西环路88号", -0.180, 0.070, 3, 2, "建材若干", true));
        Order cloth = order(now, 4, "荔湾区花地大道服装城", "花地大道南8号", -0.015, -0.020, "海珠区中大布匹市场", "瑞康路12号", -0.030, 0.005, 2, 1, "布匹", false);
        cloth.type = 2; cloth.clothsAmount = 120; s.addOrder(cloth);
        s.addOrder(order(now, 5, "越秀区北京路", "北京路步行街", -0.004, 0.025, "黄埔区开发大道", "开发大道288号", 0.010, 0.170, 4, 2, "日用品三箱", false));

        // Driver 1's history: two finished orders and one cancelled.
        Order h1 = order(now - 5 * DAY, 6, "天河区体育西路", "体育西路109号", -0.010, 0.060, "越秀区东风中路", "东风中路300号", 0.005, 0.020, 2, 2, "办公用品", false);
        finish(s, h1, d, now - 5 * DAY);
        Order h2 = order(now - 2 * DAY, 7, "海珠区新港中路", "新港中路397号", -0.020, 0.050, "荔湾区芳村大道", "芳村大道东200号", -0.025, -0.020, 2, 1, "搬家物品", false);
        finish(s, h2, d, now - 2 * DAY);
        Order h3 = order(now - DAY, 8, "白云区广园西路", "广园西路121号", 0.020, -0.005, "越秀区环市东路", "环市东路368号", 0.012, 0.030, 2, 1, "样品一箱", false);
        h3.status = -10; h3.driver = d.mobile; s.addOrder(h3);

        s.addMsg(d.mobile, "欢迎加入", "您的资料已审核通过，缴纳保证金和信息费后即可出车接单", 0, 0, now - 40 * DAY);

        // Two audited drivers with a balance whose only card is being checked (0) or failed its check (2).
        for (int audit : new int[]{0, 2}) {
            Driver w = s.newDriver(audit == 0 ? "13600136000" : "13500135000");
            w.name = audit == 0 ? "王师傅" : "赵师傅"; w.status = 30; w.carTypeId = 1; w.depositStatus = 20; w.deposit = 500;
            w.infoFeeStatus = 10; w.infoFeeExpirationDate = now + 20 * DAY; w.balance = 120; w.tradePassword = "123456";
            w.idNo = audit == 0 ? "440103198807075678" : "440104199109094321";
            card(s, w, "622202020055667788" + audit, audit);
        }
    }

    private static void card(Store s, Driver d, String account, int auditStatus) {
        Card c = new Card(); c.driver = d.mobile; c.type = 1; c.name = d.name; c.idCard = d.idNo; c.account = account;
        c.bank = "中国工商银行"; c.bankCode = "102"; c.payBankNo = "102440100001"; c.branchName = "中国工商银行广州分行营业部";
        c.cityCode = "440100"; c.mobile = d.mobile; c.auditStatus = auditStatus; c.canDelete = auditStatus != 0; s.addCard(c);
    }

    static Order order(long now, int seq, String sSite, String sAddr, double sdy, double sdx, String rSite, String rAddr,
                       double rdy, double rdx, int carType, int payType, String goods, boolean booking) {
        Order o = new Order();
        o.num = "WL" + (20180600 + seq) + String.format("%04d", seq * 37);
        o.senderSite = sSite; o.senderAddress = sAddr; o.senderStreet = sAddr; o.senderContact = "王先生"; o.senderPhone = "1360000000" + seq;
        o.receiverSite = rSite; o.receiverAddress = rAddr; o.receiverStreet = rAddr; o.receiverContact = "陈女士"; o.receiverPhone = "1370000000" + seq;
        o.name = o.senderContact; o.mobile = o.senderPhone;
        o.senderY = HOME_LAT + sdy; o.senderX = HOME_LNG + sdx; o.receiverY = HOME_LAT + rdy; o.receiverX = HOME_LNG + rdx;
        o.carTypeId = carType; o.paymentType = payType; o.paymentStatus = payType == 1 ? 20 : 10; o.goodsDesc = goods;
        o.orderTime = now - seq * 7 * 60 * 1000L; o.modifiedDate = o.orderTime; o.booking = booking;
        o.bookingTime = booking ? now + 3 * 3600 * 1000L : 0;
        o.mileage = Math.round(Store.distance(o.senderY, o.senderX, o.receiverY, o.receiverX) * 1.3 / 100) / 10.0;
        Map<String, Object> t = carTypeById(carType);
        o.amount = (double) t.get("startPrice") + Math.max(0, o.mileage - (double) t.get("startRange")) * (double) t.get("price");
        o.amount = Math.round(o.amount * 100) / 100.0;
        if (seq % 2 == 1) o.requests.add(m("id", 1, "name", "需要搬运", "remark", "司机协助搬运上楼"));
        if (seq % 3 == 0) o.requests.add(m("id", 2, "name", "回单", "remark", "送达后带回签收单"));
        return o;
    }

    private static void finish(Store s, Order o, Driver d, long when) {
        o.driver = d.mobile; o.status = 60; o.paymentStatus = 20; o.loadStart = when + 20 * 60000L;
        o.deliveryStart = when + 35 * 60000L; o.deliveryEnd = when + 70 * 60000L; o.modifiedDate = o.deliveryEnd; o.payTime = o.deliveryEnd;
        s.addOrder(o);
        s.addRecord(d.mobile, 1, 1, "订单收入", "已入账", o.num, null, o.amount, 0, o.paymentType == 2 ? 4 : 5, o.id, o.deliveryEnd);
    }

    /** Plain one-colour PNG placeholders for every image the seed refers to. */
    static void images(Map<String, byte[]> uploads) {
        uploads.put("ad_1401.png", png(720, 1280, 0x1E88E5));
        uploads.put("ad_1001.png", png(720, 300, 0x43A047));
        uploads.put("ad_1002.png", png(720, 300, 0xFB8C00));
        for (int id : new int[]{1101, 1201, 1301, 1501}) uploads.put("ad_" + id + ".png", png(720, 160, 0x8E24AA));
        uploads.put("poster_1.png", png(600, 800, 0xE53935));
        uploads.put("avatar_1.png", png(120, 120, 0x546E7A));
        for (int i = 1; i <= 4; i++) uploads.put("cartype_" + i + ".png", png(96, 64, 0x00897B));
    }

    /** A w x h PNG of one colour (0xRRGGBB), written directly: signature, IHDR, IDAT, IEND. */
    static byte[] png(int w, int h, int rgb) {
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
        for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(row);
        } catch (IOException e) { throw new IllegalStateException(e); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
