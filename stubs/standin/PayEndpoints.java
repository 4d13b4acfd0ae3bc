/*
 * Registers the payment routes over the store's Ledger, and each one first resolves the caller
 * through server.user. createSpendOrderNew checks that the sub-account belongs to the caller and
 * that the amount is positive, then opens an order and returns the discount, the balance and the
 * pay-method codes. payOrderNew runs pay under the ledger's lock: pay first gives back whatever an
 * earlier attempt on the unpaid order took, then checks every payList entry (vouchers, coupons,
 * the discount, the balance, at most one enabled third-party code) and the pay password, and only
 * then deducts, recording each take on the order. For example, an order of 100 paid with a coupon
 * of 10 under a discount of 9 must claim a discount of 9 (90 × (1 − 0.9)), which leaves 81 for the
 * third-party part, with amounts compared within 0.005. With no third-party part the order becomes
 * paid; otherwise it stays unpaid and the reply links to a page the ledger writes under /files/.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's endpoints for payment: orders, vouchers, coupons, balance and the pay password, kept in the
 * store's {@link Ledger}; and getUserInfo, which the pay flow and the account screens read.
 */
class PayEndpoints {

    private final PlatformServer server;

    PayEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
        final Ledger ledger = server.store.ledger;
        server.route("/user/getUserInfo", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userInfo", server.userInfo(server.user(p)));
                return data;
            }
        });
        server.route("/order/createSpendOrderNew", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Store.SubAccount sub = server.store.subByUid(p.get("uid"));
                if (sub == null || sub.user != user) {
                    throw new PlatformServer.Reply(0, "小号不存在");
                }
                double amount = Ledger.number(p.get("orderamount"));
                if (amount <= 0 || empty(p.get("cpnumber"))) {
                    throw new PlatformServer.Reply(0, "订单信息有误");
                }
                Ledger.Order order = ledger.newOrder(user, sub.uid, p.get("cpnumber"), p.get("goods_name"),
                        p.get("goods_desc"), amount);
                Map<String, Object> discount = new LinkedHashMap<>();
                discount.put("pay_extend_id", ledger.discountId);
                discount.put("value", ledger.discount);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("ordernumber", order.ordernumber);
                data.put("game_icon", "");
                data.put("app_discount", discount);
                data.put("money", Ledger.money(amount));
                data.put("welfare", String.valueOf(user.score));
                data.put("balance", Ledger.money(user.balance));
                data.put("payList", codes(ledger.payList));
                data.put("payListExtend", codes(ledger.payListExtend));
                return data;
            }
        });
        server.route("/pay/getVouchersList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                List<Object> list = new ArrayList<>();
                synchronized (ledger.vouchers) {
                    for (Ledger.Voucher v : ledger.vouchers) {
                        if (v.user == user && v.surplus > 0) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("id", v.id);
                            m.put("expire", v.expire);
                            m.put("name", v.name);
                            m.put("balance", v.money);
                            m.put("surplusbalance", Ledger.money(v.surplus));
                            list.add(m);
                        }
                    }
                }
                return page(list);
            }
        });
        server.route("/pay/getCouponList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                double amount = Ledger.number(p.get("orderamount"));
                List<Object> list = new ArrayList<>();
                synchronized (ledger.coupons) {
                    for (Ledger.Coupon c : ledger.coupons) {
                        if (c.user == user && !c.used && c.startfee <= amount) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("id", c.id);
                            m.put("amount", Ledger.money(c.amount));
                            m.put("startfee", Ledger.money(c.startfee));
                            m.put("starttime", 0);
                            m.put("endtime", 4102358400L);
                            m.put("reasons", "");
                            m.put("range", "全部游戏");
                            m.put("expire", c.expire);
                            m.put("money", Ledger.money(c.amount));
                            m.put("name", c.name);
                            m.put("desc", "满" + Ledger.money(c.startfee) + "减" + Ledger.money(c.amount));
                            list.add(m);
                        }
                    }
                }
                return page(list);
            }
        });
        server.route("/pay/checkFreePassword", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", ledger.freePassword.contains(server.user(p)));
                return data;
            }
        });
        server.route("/pay/payOrderNew", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (ledger) {
                    return pay(ledger, server.user(p), p);
                }
            }
        });
    }

    /**
     * Checks every entry of payList against the user's own funds and the order, then takes the internal amounts.
     * A third-party part must be exactly what the internal ones leave; it answers with the pay page (unpaid).
     */
    private Object pay(Ledger ledger, Store.User user, Map<String, String> p) throws PlatformServer.Reply {
        Ledger.Order order = ledger.orders.get(p.get("ordernumber"));
        if (order == null || order.user != user) {
            throw new PlatformServer.Reply(0, "订单不存在");
        }
        if (order.status != 0) {
            throw new PlatformServer.Reply(0, "订单已支付");
        }
        List<Map<String, String>> entries = new Gson().fromJson(p.get("payList"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        if (entries == null || entries.isEmpty()) {
            throw new PlatformServer.Reply(0, "请选择支付方式");
        }
        // an unpaid order paid again: what the last attempt took goes back first
        ledger.giveBack(order);
        double internal = 0;
        double beforeDiscount = order.amount;
        double discountAmount = -1;
        String third = "";
        double thirdAmount = 0;
        for (Map<String, String> e : entries) {
            String code = e.get("pay_code");
            double amount = Ledger.number(e.get("pay_amount"));
            String id = e.get("pay_extend_id");
            if (amount < 0 || !ledger.payList.containsKey(code) && !ledger.payListExtend.containsKey(code)) {
                throw new PlatformServer.Reply(0, "支付方式有误");
            }
            if (ledger.payList.containsKey(code)) {
                if (!ledger.payList.get(code) || !third.isEmpty()) {
                    throw new PlatformServer.Reply(0, "支付方式有误");
                }
                third = code;
                thirdAmount = amount;
                continue;
            }
            if (!ledger.payListExtend.get(code)) {
                throw new PlatformServer.Reply(0, "支付方式有误");
            }
            if (code.equals("balancepay")) {
                Ledger.Voucher v = ledger.voucher(user, id);
                if (v == null || amount > v.surplus) {
                    throw new PlatformServer.Reply(0, "代金券不可用");
                }
                beforeDiscount -= amount;
            } else if (code.equals("couponpay")) {
                Ledger.Coupon c = ledger.coupon(user, id);
                if (c == null || c.used || c.startfee > order.amount || !same(amount, c.amount)) {
                    throw new PlatformServer.Reply(0, "优惠券不可用");
                }
                beforeDiscount -= amount;
            } else if (code.equals("discountpay")) {
                if (!String.valueOf(ledger.discountId).equals(id)) {
                    throw new PlatformServer.Reply(0, "折扣不可用");
                }
                discountAmount = amount;
            } else if (amount > user.balance) {
                throw new PlatformServer.Reply(0, "余额不足");
            }
            internal += amount;
        }
        if (discountAmount >= 0) {
            double saved = new BigDecimal(Math.max(0, beforeDiscount)).multiply(BigDecimal.ONE
                    .subtract(BigDecimal.valueOf(ledger.discount).movePointLeft(1))).doubleValue();
            if (!same(discountAmount, saved)) {
                throw new PlatformServer.Reply(0, "折扣金额有误");
            }
        }
        if (internal > 0) {
            if (user.payPassword.isEmpty()) {
                throw new PlatformServer.Reply(0, "未设置安全密码");
            }
            if (!ledger.freePassword.contains(user) && !user.payPassword.equals(p.get("pay_token"))) {
                throw new PlatformServer.Reply(0, "安全密码错误");
            }
        }
        double left = Math.max(0, Math.round((order.amount - internal) * 100) / 100.0);
        if (third.isEmpty() ? left > 0.005 : !same(thirdAmount, left) || left <= 0) {
            throw new PlatformServer.Reply(0, "支付金额有误");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> e : entries) {
            String code = e.get("pay_code");
            double amount = Ledger.number(e.get("pay_amount"));
            if (code.equals(third)) {
                continue;
            }
            if (code.equals("balancepay")) {
                ledger.voucher(user, e.get("pay_extend_id")).surplus -= amount;
            } else if (code.equals("couponpay")) {
                ledger.coupon(user, e.get("pay_extend_id")).used = true;
            } else if (code.equals("moneypay")) {
                user.balance = BigDecimal.valueOf(user.balance).subtract(BigDecimal.valueOf(amount)).doubleValue();
            }
            order.taken.add(new String[]{code, String.valueOf(amount), e.get("pay_extend_id")});
            data.add(result(code, "true"));
        }
        order.thirdParty = third;
        order.thirdPartyAmount = third.isEmpty() ? 0 : left;
        if (third.isEmpty()) {
            order.status = 1;
        } else {
            ledger.writePage(order);
            String url = server.url() + "/files/" + Ledger.pageName(order);
            data.add(result(third, "<head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                    + "<body><a href=\"" + url + "\">前往支付</a></body>"));
        }
        return data;
    }

    private static Map<String, Object> result(String name, String result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("result", result);
        return m;
    }

    private static List<Object> codes(Map<String, Boolean> codes) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : codes.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pay_code", e.getKey());
            m.put("pay_status", e.getValue());
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> page(List<Object> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("list", list);
        return data;
    }

    private static boolean same(double a, double b) {
        return Math.abs(a - b) < 0.005;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

}
