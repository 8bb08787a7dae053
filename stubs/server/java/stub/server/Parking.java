/*
 * Stand-in for the app's backend, parking part: parks (ParkApi), cars and brands (CarApi), coupons (CouponApi),
 * the dashboard (MainApi), plate fees (PlateApi), payments (PayApi, a billing service: orders stay unpaid until
 * a test calls StandInServer.markPaid or settles a balance payment), payment records (PayRecordApi) and month
 * cards (ParkComboApi). Park ids in requests are the parks' park_id numbers.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stub.server.StandInServer.*;

final class Parking {
    private static final long MONTH = 30 * 86400L;
    private static final String[] PAY_TYPE = {"", "wechat", "alipay", "balance"};
    private static final String[] PAY_NAME = {"", "微信支付", "支付宝支付", "余额支付"};

    /** Fields of CarListData. */
    static final class Car {
        int id;
        String unionid, plate, plate_type, brand_id, brand_name;
        int is_main, is_auth;
        String driving_pic;
        long create_time, update_time;
        transient int uid;
        transient byte[] pic;
    }

    static final class Entry {
        String plate;
        int parkId;
        long enter;
        float paid;
        Order open;
    }

    /** A payable order: kind 1 parking fee, kind 2 month card; platform 1 WeChat, 2 Alipay, 3 balance. */
    static final class Order {
        int id, kind, parkId, buy = 1, platform;
        String plate;
        float amount;
        long created;
        boolean paid;
        Integer uid;
        Entry entry;
        List<JsonObject> coupons = new ArrayList<>();
    }

    /** Fields of ParkComboListData. */
    static final class Card {
        int id;
        String unionid, plate;
        int park_number;
        String rate_rule;
        int axis_type = 1;
        long begin_time, end_time, next_begin_time, next_end_time, lately_renewal_time;
        int card_status;
        transient int uid;
    }

    /** Fields of PayRecordListData. */
    static final class Record {
        int id;
        long pay_time;
        String park_id, plate, park_money, pay_money, fact_pay_money, free_money, discount, pay_platform_str,
                use_type_str, order_sn, unionid, park_name;
        JsonObject coupon_info;
        long enter_time;
        int keep_time;
        transient int uid, platform, useType;
        transient float total;
    }

    static final List<Car> cars = new ArrayList<>();
    static final List<Entry> entries = new ArrayList<>();
    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final List<JsonObject> coupons = new ArrayList<>();
    static final Set<String> received = new HashSet<>();
    static final List<Card> cards = new ArrayList<>();
    static final List<Record> records = new ArrayList<>();
    static int lastOrderId, carIds;

    private Parking() {
    }

    static void reset() {
        cars.clear();
        entries.clear();
        orders.clear();
        coupons.clear();
        received.clear();
        cards.clear();
        records.clear();
        lastOrderId = carIds = 0;
        for (JsonElement e : array("entries")) {
            JsonObject o = e.getAsJsonObject();
            enter(o.get("plate").getAsString(), o.get("park_id").getAsInt(), o.get("minutes_ago").getAsInt());
        }
    }

    static void enter(String plate, int parkId, int minutesAgo) {
        if (park(parkId) == null) throw new IllegalArgumentException("no park with park_id " + parkId);
        entries.removeIf(e -> e.plate.equals(plate));
        Entry e = new Entry();
        e.plate = plate;
        e.parkId = parkId;
        e.enter = now() - minutesAgo * 60L;
        entries.add(e);
    }

    static void routes() {
        // ---- parks ----
        route("GET", "/parks/nearby-map/?", r -> {
            String lat = r.query.get("lat"), lng = r.query.get("lng");
            if (empty(lat) || empty(lng)) throw err(1, "缺少定位信息");
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject p : parks()) {
                double d = distance(Double.parseDouble(lat), Double.parseDouble(lng), num(p, "lat"), num(p, "lng"));
                if (d > seed.get("nearby_radius_m").getAsDouble()) continue;
                JsonObject o = obj("total_num", p.get("total_num").getAsString(), "distance", (float) Math.round(d));
                for (String k : Arrays.asList("id", "park_id", "name", "address", "phone", "lat", "lng")) o.add(k, p.get(k));
                near.add(o);
            }
            near.sort((a, b) -> Float.compare(a.get("distance").getAsFloat(), b.get("distance").getAsFloat()));
            return near;
        });
        route("GET", "/parks", r -> {
            int page = r.page("page", 1), size = r.page("page_size", 20);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject p : parks()) all.add(out(p));
            String at = base + "/parks?page_size=" + size + "&page=";
            return put(ok(page(all, page, size)), "count", all.size(), "previous", page > 1 ? at + (page - 1) : null,
                    "next", page * size < all.size() ? at + (page + 1) : null);
        });
        route("GET", "/parks/detail/(\\d+)", r -> out(known(Integer.parseInt(r.p(1)))));
        route("GET", "/park-list/f/list-by-ids", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (String id : String.valueOf(r.query.get("ids")).split(",")) {
                JsonObject p = id.trim().matches("\\d+") ? park(Integer.parseInt(id.trim())) : null;
                if (p != null) found.add(out(p));
            }
            return put(ok(found), "count", found.size());
        });
        route("GET", "/parks/filter-parks", r -> {
            String word = String.valueOf(r.query.getOrDefault("keyword", "")).trim().toLowerCase();
            boolean monthly = "true".equals(r.query.get("is_month_card"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : parks()) {
                String text = (p.get("name").getAsString() + p.get("address").getAsString()).toLowerCase();
                if ((!monthly || flag(p, "is_monthly_card")) && text.contains(word)) {
                    found.add(obj("park_id", p.get("park_id"), "name", p.get("name")));
                }
            }
            return found;
        });
        route("GET", "/ads/(\\d+)", r -> {
            for (JsonElement e : array("ads")) {
                String title = e.getAsJsonObject().get("title").getAsString();
                if (e.getAsJsonObject().get("id").getAsString().equals(r.p(1))) return "<html><body><h1>" + title + "</h1></body></html>";
            }
            throw err(404, "no such ad");
        });
        // the banner picture: a placeholder PNG of one colour per ad, in ads/ beside the seed
        route("GET", "/ads/(\\d+)\\.png", r -> {
            File png = new File(seedFile().getParentFile(), "ads/" + r.p(1) + ".png");
            if (!png.isFile()) throw err(404, "no such picture");
            return Files.readAllBytes(png.toPath());
        });

        // ---- cars ----
        route("GET", "/car/list", r -> page(mine(r.user().id), r.page("page", 1), r.page("size", 20)));
        route("POST", "/car/create", r -> {
            Accounts.User u = r.user();
            String plate = plate(r.str("plate"));
            List<Car> mine = mine(u.id);
            for (Car c : mine) if (c.plate.equals(plate)) throw err(1, "该车牌已添加");
            Car c = new Car();
            c.id = ++carIds;
            c.uid = u.id;
            c.unionid = u.unionid;
            c.plate = plate;
            c.plate_type = r.num("plate_type") == null ? "0" : String.valueOf(r.num("plate_type").intValue());
            c.is_main = mine.isEmpty() ? 1 : 0;
            c.create_time = c.update_time = now();
            cars.add(c);
            return Arrays.asList(c);
        });
        route("PUT", "/car/update/(\\d+)", r -> {
            Car c = car(r);
            String plate = plate(r.str("plate"));
            for (Car o : mine(c.uid)) if (o != c && o.plate.equals(plate)) throw err(1, "该车牌已添加");
            if (!plate.equals(c.plate)) c.is_auth = 0;
            c.plate = plate;
            if (r.num("plate_type") != null) c.plate_type = String.valueOf(r.num("plate_type").intValue());
            c.update_time = now();
            return Arrays.asList(c);
        });
        route("DELETE", "/car/delete/(\\d+)", r -> {
            Car c = car(r);
            cars.remove(c);
            List<Car> rest = mine(c.uid);
            if (c.is_main == 1 && !rest.isEmpty()) rest.get(0).is_main = 1;
            return rest;
        });
        route("GET", "/car/brand/list", r -> {
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonElement e : array("brands")) {
                JsonArray group = groups.computeIfAbsent(e.getAsJsonObject().get("brand_first").getAsString(), k -> new JsonArray());
                group.add(put(e.getAsJsonObject().deepCopy(), "parent_id", 0, "brand_rank", group.size() + 1, "status", "1"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) out.add(obj("key", g.getKey(), "list", g.getValue()));
            return out;
        });
        route("PUT", "/car/brand/update/(\\d+)", r -> {
            Car c = car(r);
            for (JsonElement e : array("brands")) {
                JsonObject b = e.getAsJsonObject();
                if (r.num("brand_id") != null && b.get("id").getAsInt() == r.num("brand_id").intValue()) {
                    c.brand_id = b.get("id").getAsString();
                    c.brand_name = b.get("brand_name").getAsString();
                    c.update_time = now();
                    return Arrays.asList(c);
                }
            }
            throw err(1, "品牌不存在");
        });
        route("POST", "/car/auth/(\\d+)", r -> {
            Car c = car(r);
            byte[] pic = filePart(r.contentType, r.body);
            if (pic == null || pic.length == 0) throw err(1, "请上传行驶证照片");
            c.pic = pic;
            c.is_auth = 1;
            c.driving_pic = base + "/car/pic/" + c.id;
            c.update_time = now();
            return Arrays.asList(c);
        });
        route("GET", "/car/pic/(\\d+)", r -> {
            for (Car c : cars) if (String.valueOf(c.id).equals(r.p(1)) && c.pic != null) return c.pic;
            throw err(404, "no picture");
        });

        // ---- coupons ----
        route("GET", "/coupons/get/([^/]+)", r -> receive(r, false));
        route("GET", "/activities/static-coupon-receive/([^/]+)", r -> receive(r, true));
        route("GET", "/coupons/get_unused_by_uid", r -> {
            Accounts.User u = r.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : coupons) if (usable(c, u)) mine.add(c);
            return page(mine, r.page("page", 1), r.page("page_size", 20));
        });

        // ---- dashboard: ads; with a user, the first own car with a fee due and the last payment ----
        route("GET", "/user/app-dash", r -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : array("ads")) {
                JsonObject ad = e.getAsJsonObject();
                String url = base + ad.get("path").getAsString();
                ads.add(obj("id", ad.get("id"), "title", ad.get("title"), "pic_url", url + ".png", "url", url));
            }
            JsonObject d = obj("ads_list", ads);
            Accounts.User u = r.userOrNull();
            if (u == null) return d;
            List<Car> mine = mine(u.id);
            mine.sort((a, b) -> b.is_main - a.is_main);
            for (Car c : mine) {
                Entry e = entry(c.plate, null);
                if (e == null || owed(e) <= 0) continue;
                String hide = c.plate.substring(0, 2) + "***" + c.plate.substring(c.plate.length() - 2);
                d.add("parking_fee", obj("plate_number", c.plate, "plate_number_hide", hide));
                break;
            }
            for (int i = records.size() - 1; i >= 0; i--) {
                Record p = records.get(i);
                if (p.uid != u.id) continue;
                d.add("pay_log_list", obj("id", p.id, "parkid", Integer.valueOf(p.park_id), "totalmoney", p.total,
                        "paidtype", p.use_type_str, "pay_type", PAY_TYPE[p.platform], "times", time(p.pay_time, "yyyy-MM-dd HH:mm"),
                        "name", p.park_name, "is_comment", 0, "is_invoice", "0", "keep_time", String.valueOf(p.keep_time),
                        "receivemoney", p.fact_pay_money, "freemoney", p.free_money, "point_discount", "0.00",
                        "enter_time", time(p.enter_time, "yyyy-MM-dd HH:mm"), "parklogid", p.order_sn, "plate", p.plate));
                break;
            }
            return d;
        });

        // ---- plate fee: the open order of the plate's stay, its amount what is owed now ----
        route("GET", "/plate/([^/]+)/query", r -> {
            Entry e = entry(r.p(1), r.qInt("park_id"));
            if (e == null) throw err(1, "未查询到该车辆的停车记录");
            float owed = owed(e);
            Order o = e.open;
            if (o == null || o.paid && owed > 0) {
                o = order(1, e.plate, e.parkId, owed);
                o.entry = e;
                e.open = o;
            }
            if (!o.paid) o.amount = owed;
            return obj("keep_time", (now() - e.enter) / 60, "park_id", e.parkId, "plate", e.plate, "enter_time", e.enter,
                    "pay_money", o.paid ? 0f : o.amount, "pay_id", o.id, "order_id", o.id,
                    "park_name", park(e.parkId).get("name").getAsString());
        });

        // ---- payments ----
        route("POST", "/order/plate/wx/app_android", r -> {
            Order o = payable(r, r.num("pay_id"), r.str("coupon_ids"), 1);
            JsonObject pay = seed.getAsJsonObject("pay");
            // WeChat issues prepay_id from its unified order call; here it is built from the time
            // as yyyyMMddHHmmss and the zero-padded order id, e.g. order 7 gives "wx", then the
            // time, then 0000000007, and WeChat never issued it.
            Map<String, String> m = sorted(obj("appid", pay.get("wechat_appid"), "partnerid", pay.get("wechat_mch_id"),
                    "prepayid", "wx" + time(now(), "yyyyMMddHHmmss") + String.format("%010d", o.id), "package", "Sign=WXPay",
                    "noncestr", md5(String.valueOf(RND.nextLong())).substring(0, 16), "timestamp", String.valueOf(now())));
            m.put("sign", md5(join(m, false) + "&key=" + pay.get("wechat_key").getAsString()));
            return m;
        });
        route("POST", "/order/plate/balance/app_android", r -> {
            Order o = payable(r, r.num("pay_id"), r.str("coupon_ids"), 3);
            return fail(0, "余额支付处理中，订单号 " + Settlement.pay(r.user(), o, (int) Math.ceil(due(o))).orderno);
        });
        route("GET", "/alipay/plate/pay/app_android", r -> {
            Integer id = r.qInt("pay_id");
            Order o = id == null ? null : orders.get(id);
            if (o != null && o.paid) return "<html>\n<body>\n<h1>支付成功</h1>\n</body>\n</html>\n";
            try {
                o = payable(r, id == null ? null : id.doubleValue(), r.query.get("coupon_ids"), 2);
            } catch (Fail f) {
                return "<html><body><p>" + f.getMessage() + "</p></body></html>";
            }
            String subject = park(o.parkId).get("name").getAsString() + (o.kind == 1 ? " 停车费" : " 月卡");
            // Alipay's open platform signs alipay.trade.app.pay with RSA or RSA2 and a private
            // key; here sign_type is MD5 over the sorted, unencoded params with no key, so only
            // the shape of the order string matches.
            Map<String, String> m = sorted(obj("app_id", seed.getAsJsonObject("pay").get("alipay_appid"), "biz_content",
                    GSON.toJson(obj("out_trade_no", sn(o), "total_amount", money(due(o)), "subject", subject,
                            "product_code", "QUICK_MSECURITY_PAY")), "charset", "utf-8", "method", "alipay.trade.app.pay",
                    "sign_type", "MD5", "timestamp", time(now(), "yyyy-MM-dd HH:mm:ss"), "version", "1.0"));
            return join(m, true) + "&sign=" + md5(join(m, false));
        });
        // pay_platform 1-3, pay_time (seconds: that month), use_type (0 all, 1 parking fee, 2 month card)
        route("GET", "/finance-center/pay/user/list/(\\d+)/(\\d+)", r -> {
            int uid = r.user().id;
            Integer platform = r.qInt("pay_platform"), use = r.qInt("use_type");
            String month = empty(r.query.get("pay_time")) ? null : time(Long.parseLong(r.query.get("pay_time")), "yyyyMM");
            List<Record> mine = new ArrayList<>();
            for (int i = records.size() - 1; i >= 0; i--) {
                Record p = records.get(i);
                if (p.uid == uid && (platform == null || platform == p.platform) && (use == null || use == 0 || use == p.useType)
                        && (month == null || month.equals(time(p.pay_time, "yyyyMM")))) mine.add(p);
            }
            return page(mine, Math.max(1, Integer.parseInt(r.p(2))), Math.max(1, Integer.parseInt(r.p(1))));
        });

        // ---- month cards ----
        route("GET", "/month-card/v1/month-card", r -> {
            int uid = r.user().id;
            String park = r.query.get("park_number"), plate = r.query.get("plate");
            List<Card> mine = new ArrayList<>();
            for (Card c : cards) {
                if (c.uid != uid || !empty(park) && !park.equals(String.valueOf(c.park_number))
                        || !empty(plate) && !plate.equals(c.plate)) continue;
                long[] next = period(c, 1);
                c.next_begin_time = next[0];
                c.next_end_time = next[1];
                c.card_status = c.end_time > now() ? 1 : 2;
                mine.add(c);
            }
            return mine;
        });
        route("POST", "/month-card/v1/card/untie", r -> {
            int uid = r.user().id;
            Double id = r.num("id");
            if (id == null || !cards.removeIf(c -> c.uid == uid && c.id == id.intValue())) throw err(1, "月卡不存在");
            return null;
        });
        route("GET", "/month-card/v1/charge", r -> {
            Integer n = r.qInt("buy_number");
            return quote(r.user(), r.qInt("park_number"), r.query.get("plate"), n == null ? 1 : n);
        });
        route("POST", "/month-card/v1/order", r -> {
            Double park = r.num("park_number"), n = r.num("buy_number");
            JsonObject q = quote(r.user(), park == null ? null : park.intValue(), r.str("plate"), n == null ? 1 : n.intValue());
            Order o = order(2, q.get("plate").getAsString(), q.get("park_number").getAsInt(), q.get("price").getAsFloat());
            o.uid = r.user().id;
            o.buy = n == null ? 1 : n.intValue();
            return obj("order_id", o.id);
        });
    }

    /** Pays an order: uses its coupons, writes the payment record, covers the stay or extends the month card. */
    static boolean markPaid(int id) {
        Order o = orders.get(id);
        if (o == null || o.paid) return false;
        o.paid = true;
        long at = now();
        if (o.platform == 0) o.platform = 1;
        float due = due(o);
        Record p = new Record();
        p.id = records.size() + 1;
        p.uid = o.uid == null ? 0 : o.uid;
        if (o.uid != null) p.unionid = Accounts.users.get(o.uid - 1).unionid;
        p.pay_time = at;
        p.park_id = String.valueOf(o.parkId);
        p.park_name = park(o.parkId).get("name").getAsString();
        p.plate = o.plate;
        p.total = o.amount;
        p.park_money = p.pay_money = money(o.amount);
        p.fact_pay_money = money(due);
        p.free_money = p.discount = money(o.amount - due);
        p.platform = o.platform;
        p.pay_platform_str = PAY_NAME[o.platform];
        p.useType = o.kind;
        p.use_type_str = o.kind == 1 ? "临停缴费" : "月卡缴费";
        p.order_sn = sn(o);
        for (JsonObject c : o.coupons) {
            put(c, "status", 1, "verify_time", at, "verify_amount", o.amount - due, "verify_park_id", o.parkId,
                    "verify_plate", o.plate, "verify_order_id", p.order_sn);
            p.coupon_info = obj("data", obj("c_name", c.get("name"), "name", c.get("name"), "act_name", c.get("act_name"),
                    "act_id", c.has("act_id") ? c.get("act_id").getAsString() : null, "amount", c.get("amount").getAsString(),
                    "verify_amount", money(o.amount - due), "get_time", time(c.get("get_time").getAsLong(), "yyyy-MM-dd HH:mm:ss"),
                    "park_name", p.park_name));
        }
        if (o.kind == 1) {
            o.entry.paid += o.amount;
            p.enter_time = o.entry.enter;
            p.keep_time = (int) ((at - o.entry.enter) / 60);
        } else {
            Card c = card(o.plate, o.parkId);
            long[] next = period(c, o.buy);
            if (c == null) {
                c = new Card();
                c.id = cards.isEmpty() ? 1 : cards.get(cards.size() - 1).id + 1;
                c.uid = p.uid;
                c.unionid = p.unionid;
                c.plate = o.plate;
                c.park_number = o.parkId;
                c.rate_rule = money(rate(park(o.parkId), "month")) + "元/月";
                c.begin_time = next[0];
                cards.add(c);
            }
            c.end_time = next[1];
            c.lately_renewal_time = at;
            p.enter_time = o.created;
        }
        records.add(p);
        return true;
    }

    // ---- helpers ----

    private static List<JsonObject> parks() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : array("parks")) all.add(e.getAsJsonObject());
        return all;
    }

    static JsonObject park(int parkId) {
        for (JsonObject p : parks()) if (p.get("park_id").getAsInt() == parkId) return p;
        return null;
    }

    private static JsonObject known(Integer parkId) {
        JsonObject p = parkId == null ? null : park(parkId);
        if (p == null) throw err(1, "停车场不存在");
        return p;
    }

    /** A park as ParkListData: the seed entry without its rates. */
    private static JsonObject out(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("rates");
        return o;
    }

    private static boolean flag(JsonObject p, String key) {
        return p.has(key) && p.get(key).getAsBoolean();
    }

    private static double num(JsonObject p, String key) {
        return Double.parseDouble(p.get(key).getAsString());
    }

    private static double rate(JsonObject p, String key) {
        return p.getAsJsonObject("rates").get(key).getAsDouble();
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The fee for a stay: free minutes, then each begun hour at per_hour, at most day_max a day. */
    private static float fee(JsonObject park, long minutes) {
        if (minutes <= rate(park, "free_minutes")) return 0;
        double max = rate(park, "day_max");
        return (float) (minutes / 1440 * max + Math.min(Math.ceil(minutes % 1440 / 60.0) * rate(park, "per_hour"), max));
    }

    private static float owed(Entry e) {
        return Math.max(0, fee(park(e.parkId), (now() - e.enter) / 60) - e.paid);
    }

    private static Entry entry(String plate, Integer parkId) {
        for (Entry e : entries) if (e.plate.equals(plate) && (parkId == null || e.parkId == parkId)) return e;
        return null;
    }

    private static Order order(int kind, String plate, int parkId, float amount) {
        Order o = new Order();
        o.id = lastOrderId = orders.size() + 1;
        o.kind = kind;
        o.plate = plate;
        o.parkId = parkId;
        o.amount = amount;
        o.created = now();
        orders.put(o.id, o);
        return o;
    }

    /** The order to pay, taking the caller's coupons and platform; a paid order answers rt_code 1. */
    private static Order payable(Req r, Double payId, String couponIds, int platform) {
        Order o = payId == null ? null : orders.get(payId.intValue());
        if (o == null) throw err(2, "订单不存在");
        if (o.paid) throw err(1, "订单已支付");
        Accounts.User u = r.userOrNull();
        List<JsonObject> chosen = new ArrayList<>();
        for (String magic : empty(couponIds) ? new String[0] : couponIds.split(",")) {
            JsonObject found = null;
            for (JsonObject c : coupons) if (c.get("magic_id").getAsString().equals(magic.trim())) found = c;
            int park = found == null ? -1 : found.get("park_id").getAsInt();
            if (found == null || !usable(found, u) || park != 0 && park != o.parkId
                    || found.get("coupon_type").getAsInt() != (o.kind == 1 ? 0 : 1)) throw err(3, "优惠券不可用");
            chosen.add(found);
        }
        // a balance payment is a pending settlement order, asked for before the order takes the new choice
        if (platform == 3) Settlement.pay(r.user(), o, (int) Math.ceil(due(o.amount, chosen)));
        o.coupons = chosen;
        if (u != null) o.uid = u.id;
        o.platform = platform;
        return o;
    }

    private static float due(Order o) {
        return due(o.amount, o.coupons);
    }

    /** The amount after coupons: types 0 and 3 take off their amount, types 1 and 2 cover the whole fee. */
    private static float due(float amount, List<JsonObject> chosen) {
        float d = amount;
        for (JsonObject c : chosen) {
            int type = c.get("c_type").getAsInt();
            d = type == 1 || type == 2 ? 0 : d - c.get("amount").getAsFloat();
        }
        return Math.max(0, d);
    }

    /** Issues a coupon of a seed template: a one-time code, or a static (activity) code once per user. */
    private static Object receive(Req r, boolean isStatic) throws UnsupportedEncodingException {
        Accounts.User u = r.user();
        String code = r.p(1);
        for (JsonElement e : array("coupons")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (!c.remove("code").getAsString().equals(code) || flag(c, "static") != isStatic) continue;
            if (!received.add(isStatic ? code + "#" + u.id : code)) throw err(1, isStatic ? "您已领取过该优惠券" : "该优惠券已被领取");
            c.remove("static");
            int id = coupons.size() + 1;
            long at = now();
            coupons.add(put(c, "id", id, "get_time", at, "receive_time", at, "expire_minutes_to_use", c.get("exp_mins_to_use"),
                    "magic_id", md5(code + id + at).substring(0, 20).toLowerCase(), "user_id", u.unionid, "status", 0));
            return Arrays.asList(c);
        }
        throw err(1, "优惠券不存在");
    }

    /** The user's own unused coupon within its time to use. */
    private static boolean usable(JsonObject c, Accounts.User u) {
        long mins = c.get("exp_mins_to_use").getAsLong();
        return u != null && u.unionid.equals(c.get("user_id").getAsString()) && c.get("status").getAsInt() == 0
                && (mins <= 0 || c.get("get_time").getAsLong() + mins * 60 > now());
    }

    private static List<Car> mine(int uid) {
        List<Car> mine = new ArrayList<>();
        for (Car c : cars) if (c.uid == uid) mine.add(c);
        return mine;
    }

    private static Car car(Req r) throws UnsupportedEncodingException {
        int uid = r.user().id;
        for (Car c : cars) if (c.uid == uid && String.valueOf(c.id).equals(r.p(1))) return c;
        throw err(1, "车辆不存在");
    }

    private static String plate(String plate) {
        if (plate == null || !plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,5}[A-Z0-9\\u4e00-\\u9fa5]")) {
            throw err(1, "车牌号格式不正确");
        }
        return plate;
    }

    private static Card card(String plate, int parkNumber) {
        for (Card c : cards) if (c.plate.equals(plate) && c.park_number == parkNumber) return c;
        return null;
    }

    /** The next paid period: from the card's end (or now, when none or over), n months of 30 days. */
    private static long[] period(Card c, int n) {
        long begin = c != null && c.end_time > now() ? c.end_time : now();
        return new long[]{begin, begin + n * MONTH};
    }

    /** ParkComboData: the price of n months for the plate at the park, and the period it buys. */
    private static JsonObject quote(Accounts.User u, Integer parkNumber, String plate, int n) {
        JsonObject park = known(parkNumber);
        if (!flag(park, "is_monthly_card") || rate(park, "month") <= 0) throw err(1, "该停车场不支持办理月卡");
        if (n < 1) throw err(1, "购买数量不正确");
        Card c = card(plate(plate), parkNumber);
        if (c != null && c.uid != u.id) throw err(6, "该车牌的月卡已由其他用户办理");
        long[] p = period(c, n);
        return obj("park_number", parkNumber, "plate", plate, "axis_type", 1, "price", (float) (rate(park, "month") * n),
                "begin_time", c == null ? null : c.begin_time, "end_time", c == null ? null : c.end_time,
                "next_begin_time", p[0], "next_end_time", p[1], "is_user_card", 0, "internet_charge", 1);
    }

    private static String sn(Order o) {
        return time(o.created, "yyyyMMdd") + String.format("%06d", o.id);
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static Map<String, String> sorted(JsonObject o) {
        Map<String, String> m = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    private static String join(Map<String, String> m, boolean encode) throws UnsupportedEncodingException {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
        }
        return b.toString();
    }

    /** The first part's bytes of a multipart body; the boundary is read from the Content-Type header. */
    private static byte[] filePart(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = contentType == null || !contentType.startsWith("multipart/") ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return null;
        String delimiter = "--" + contentType.substring(at + 9).split(";")[0].trim();
        int eol = text.indexOf("\r\n");
        if (!text.startsWith(delimiter + "\r\n")) return null;
        int start = text.indexOf("\r\n\r\n", eol);
        int end = text.indexOf("\r\n" + delimiter, start + 4);
        return start < 0 || end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }
}
