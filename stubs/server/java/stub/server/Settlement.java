/*
 * Stand-in for the app's backend, settlement part (BalanceApi, /v2/user/settlement/...): a bank's balance
 * account per user with bound cards. Opening and binding send an SMS code (read it with
 * StandInServer.lastSmsCode). Recharge, withdraw and balance payments stay pending until a test calls
 * StandInServer.settle(orderNo), which moves the balance.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.server.StandInServer.*;

/**
 * Each request to open an account or bind a card is checked, then kept in applies under a new
 * corp_serno, and its SMS code is also kept by mobile number. Nothing changes until varify_code
 * comes with that serno and the matching code: only then is the account created (when opening) and
 * the card added. Recharge and withdraw always create a new pending order through order; pay
 * instead reuses a pending order for the same parking order and updates its amount. settle checks
 * the balance again for payments and withdrawals, because the balance may have moved since the
 * order was made. When settle succeeds for a linked parking order, it also marks that order paid.
 * The query handlers filter these shared lists by the caller's uid, and reset empties them all and
 * also resets the card counter.
 */
final class Settlement {
    static final class Card {
        int id;
        String bind_medium;
        /** 0 = bound and usable (the app offers unbinding only then). */
        int status = 0;
        String add_time, update_time, bank_name;
        Integer bank_code;
    }

    /** Fields of BalanceCheckBean's data. */
    static final class Account {
        int id;
        String medium_id, unionid, status = "1";
        transient int uid, balance;
        transient List<Card> cards = new ArrayList<>();
    }

    /** Fields of BalanceOrderData; type 0 recharge, 1 payment, 2 withdraw; status 0 pending, 1 done, 2 failed. */
    static final class Order {
        int id;
        Integer park_id;
        String orderno;
        int amount, type, status;
        /** The bank's status message: 处理中 while pending, replaced on settle. */
        String return_msg = "处理中";
        long add_time, update_time;
        transient int uid;
        transient Parking.Order pay;
    }

    private static final class Apply {
        String serno, medium, certNo, name, mobile, code;
        boolean open;
        int uid;
    }

    static final List<Account> accounts = new ArrayList<>();
    static final List<Order> orders = new ArrayList<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Apply> applies = new HashMap<>();
    private static int cardIds;

    private Settlement() {
    }

    static void reset() {
        accounts.clear();
        orders.clear();
        smsCodes.clear();
        applies.clear();
        cardIds = 0;
    }

    static void routes() {
        String at = "/v2/user/settlement/";
        route("GET", at + "query_medium_state", r -> {
            Accounts.User u = r.user();
            Account a = account(u.id);
            if (a != null) return a;
            JsonObject none = new JsonObject();
            none.addProperty("id", 0);
            none.addProperty("medium_id", "");
            none.addProperty("unionid", u.unionid);
            none.addProperty("status", "0");
            return none;
        });
        route("GET", at + "query", r -> {
            Account a = account(r.user().id);
            return a == null ? new JsonArray() : a.cards;
        });
        route("POST", at + "apply_open", r -> apply(r, true));
        route("POST", at + "binding", r -> apply(r, false));
        route("POST", at + "send_sms", r -> {
            Apply a = pending(r);
            a.code = digits(6);
            smsCodes.put(a.mobile, a.code);
            return null;
        });
        route("POST", at + "varify_code", r -> {
            Apply a = pending(r);
            if (!a.code.equals(r.str("sms_scode"))) throw err(1, "短信验证码错误");
            Account acc = account(a.uid);
            if (a.open) {
                acc = new Account();
                acc.id = accounts.size() + 1;
                acc.uid = a.uid;
                acc.unionid = r.user().unionid;
                acc.medium_id = "M" + digits(10);
                accounts.add(acc);
            }
            acc.cards.add(card(a.medium));
            applies.remove(a.serno);
            return serno(a.serno);
        });
        route("POST", at + "unbinding", r -> {
            Account a = mine(r);
            if (!a.cards.removeIf(c -> c.bind_medium.equals(r.str("bind_medium")))) throw err(1, "银行卡不存在");
            return null;
        });
        route("POST", at + "balance_query", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("account_balance", mine(r).balance);
            return o;
        });
        route("POST", at + "recharge", r -> transfer(r, 0));
        route("POST", at + "withdraw", r -> transfer(r, 2));
        route("GET", at + "query_order_state", r -> {
            int uid = r.user().id;
            for (Order o : orders) {
                if (o.uid == uid && o.orderno.equals(r.query.get("order_no"))) {
                    JsonObject out = ok(o);
                    if (o.status == 1) return out;
                    JsonObject pending = fail(o.status == 0 ? 1 : 2, o.return_msg);
                    pending.add("data", out.get("data"));
                    return pending;
                }
            }
            throw err(1, "订单不存在");
        });
        route("GET", at + "query_order_list", r -> {
            int uid = r.user().id;
            Integer type = r.qInt("type");
            List<Order> mine = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.uid == uid && (type == null || o.type == type)) mine.add(o);
            }
            return page(mine, r.page("page", 1), r.page("page_size", 20));
        });
    }

    private static Object apply(Req r, boolean open) {
        Accounts.User u = r.user();
        Apply a = new Apply();
        a.open = open;
        a.uid = u.id;
        a.medium = r.str("bind_medium");
        a.certNo = r.str("cert_no");
        a.name = r.str("cust_name");
        a.mobile = r.str("mobile_no");
        if (empty(a.medium) || empty(a.certNo) || empty(a.name) || empty(a.mobile)) throw err(1, "请填写完整信息");
        if (!a.medium.matches("\\d{12,19}")) throw err(1, "银行卡号不正确");
        if (!a.mobile.matches("1\\d{10}")) throw err(1, "手机号格式不正确");
        Account acc = account(u.id);
        if (open && acc != null) throw err(1, "已开户");
        if (!open && acc == null) throw err(1, "请先开户");
        if (acc != null && acc.cards.stream().anyMatch(c -> c.bind_medium.equals(a.medium))) throw err(1, "该银行卡已绑定");
        a.serno = "CS" + time(now(), "yyyyMMddHHmmss") + digits(4);
        a.code = digits(6);
        smsCodes.put(a.mobile, a.code);
        applies.put(a.serno, a);
        return serno(a.serno);
    }

    private static Object transfer(Req r, int type) {
        Account a = mine(r);
        Double amount = r.num("amount");
        if (amount == null || amount <= 0 || amount != Math.floor(amount)) throw err(1, "金额不正确");
        if (a.cards.stream().noneMatch(c -> c.bind_medium.equals(r.str("bind_medium")))) throw err(1, "请选择已绑定的银行卡");
        if (type == 2 && amount > a.balance) throw err(1, "余额不足");
        JsonObject o = new JsonObject();
        o.addProperty("orderno", order(a.uid, type, amount.intValue(), null).orderno);
        return o;
    }

    /** A pending balance payment of a parking-fee or month-card order (PayApi.payByBalance). */
    static Order pay(Accounts.User u, Parking.Order pay, int amount) {
        Account a = account(u.id);
        if (a == null) throw err(4, "未开通余额账户");
        if (amount > a.balance) throw err(5, "余额不足");
        for (Order o : orders) {
            if (o.pay != pay || o.status != 0) continue;
            o.amount = amount;
            return o;
        }
        Order o = order(u.id, 1, amount, pay);
        o.park_id = pay.parkId;
        return o;
    }

    static boolean settle(String orderNo) {
        for (Order o : orders) {
            if (!o.orderno.equals(orderNo) || o.status != 0) continue;
            Account a = account(o.uid);
            o.update_time = now();
            if (o.type != 0 && o.amount > a.balance || o.pay != null && o.pay.paid) {
                o.status = 2;
                o.return_msg = o.pay != null && o.pay.paid ? "订单已支付" : "余额不足";
                return false;
            }
            a.balance += o.type == 0 ? o.amount : -o.amount;
            o.status = 1;
            o.return_msg = "成功";
            if (o.pay != null) {
                o.pay.platform = 3;
                Parking.markPaid(o.pay.id);
            }
            return true;
        }
        return false;
    }

    private static Order order(int uid, int type, int amount, Parking.Order pay) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.uid = uid;
        o.type = type;
        o.amount = amount;
        o.pay = pay;
        o.add_time = o.update_time = now();
        o.orderno = "B" + time(o.add_time, "yyyyMMddHHmmss") + String.format("%04d", o.id);
        orders.add(o);
        return o;
    }

    private static Account account(int uid) {
        for (Account a : accounts) if (a.uid == uid) return a;
        return null;
    }

    /** The user's account; a medium_id in the body must be its own. */
    private static Account mine(Req r) {
        Account a = account(r.user().id);
        String medium = r.str("medium_id");
        if (a == null || medium != null && !medium.equals(a.medium_id)) throw err(1, "账户不存在");
        return a;
    }

    private static Apply pending(Req r) {
        Apply a = applies.get(r.str("corp_serno"));
        if (a == null || a.uid != r.user().id) throw err(1, "申请不存在或已完成");
        return a;
    }

    private static Card card(String medium) {
        Card c = new Card();
        c.id = ++cardIds;
        c.bind_medium = medium;
        c.add_time = c.update_time = time(now(), "yyyy-MM-dd HH:mm:ss");
        c.bank_name = "银行卡";
        for (JsonElement e : array("banks")) {
            JsonArray b = e.getAsJsonArray();
            if (medium.startsWith(b.get(0).getAsString())) {
                c.bank_name = b.get(1).getAsString();
                c.bank_code = b.get(2).getAsInt();
            }
        }
        return c;
    }

    private static JsonObject serno(String serno) {
        JsonObject o = new JsonObject();
        o.addProperty("corp_serno", serno);
        return o;
    }
}
