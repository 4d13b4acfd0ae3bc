package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's endpoints for the account tab's lists: wallet, orders, tickets, gifts, sub-account management.
 * They read and write the store's {@link Ledger} (orders, recharges, vouchers, coupons) and users.
 *
 * This stand-in's choices (the platform's rules are not in the SDK): lists come 10 to a page, newest first.
 * The wallet's records are what the ledger's orders did to the balance: a paid recharge is income, the balance a
 * spend order took is spending. operateOrder "cancel" closes an unpaid order, "refund" a paid one; either gives back
 * what the order took from the user's funds. The default sub-account cannot be deleted; a sub-account's name is
 * 3 to 12 characters. A voucher is unused while something is left of it, a gift code until the game used it; past
 * its date either counts as expired.
 */
class AccountListEndpoints {

    private static final int PAGE = 10;

    private final PlatformServer server;

    AccountListEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        final Ledger ledger = store.ledger;
        // 钱包
        server.route("/Parking/getUserInfo", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("money", Ledger.money(user.balance));
                data.put("welfare", String.valueOf(user.score));
                return data;
            }
        });
        server.route("/Parking/getParkingList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String code = p.get("code");
                if (!"all".equals(code) && !"income".equals(code) && !"expenditure".equals(code)) {
                    throw new PlatformServer.Reply(0, "交易类型有误");
                }
                List<Map<String, Object>> records = new ArrayList<>();
                synchronized (ledger) {
                    for (Ledger.Order o : ledger.orders.values()) {
                        if (o.user != user) {
                            continue;
                        }
                        double spent = 0;
                        for (String[] t : o.taken) {
                            spent += t[0].equals("moneypay") ? Double.parseDouble(t[1]) : 0;
                        }
                        if (o.recharge && o.status == 1) {
                            records.add(0, record(records.size() + 1, user, o, "income", "余额充值", "+" + Ledger.money(o.amount)));
                        } else if (!o.recharge && spent > 0) {
                            records.add(0, record(records.size() + 1, user, o, "expenditure", "购买" + o.goodsName,
                                    "-" + Ledger.money(spent)));
                        }
                    }
                }
                List<Map<String, Object>> shown = new ArrayList<>();
                for (Map<String, Object> r : records) {
                    if (code.equals("all") || code.equals(r.get("transaction_money_records_type"))) {
                        shown.add(r);
                    }
                }
                return list("list", shown, p);
            }
        });
        server.route("/pay/rechargeParking", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String paycode = p.get("paycode");
                if (!Boolean.TRUE.equals(ledger.payList.get(paycode))) {
                    throw new PlatformServer.Reply(0, "支付方式有误");
                }
                double amount = Ledger.number(p.get("amount"));
                if (amount <= 0) {
                    throw new PlatformServer.Reply(0, "请输入充值金额");
                }
                Ledger.Order order = ledger.newRecharge(user, paycode, amount);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("paycode", paycode);
                data.put("from", payPage(order));
                return data;
            }
        });

        // 我的订单
        server.route("/order/getSpendOrder", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                List<Map<String, Object>> orders = new ArrayList<>();
                synchronized (ledger) {
                    for (Ledger.Order o : ledger.orders.values()) {
                        if (o.user == user && !o.recharge && o.uid.equals(p.get("user_play"))) {
                            orders.add(0, order(o));
                        }
                    }
                }
                return list("orderList", orders, p);
            }
        });
        server.route("/order/getSpendOrderDetail", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (ledger) {
                    return order(spendOrder(ledger, server.user(p), p));
                }
            }
        });
        server.route("/order/operateOrder", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (ledger) {
                    Ledger.Order o = spendOrder(ledger, server.user(p), p);
                    int from = "cancel".equals(p.get("type")) ? 0 : "refund".equals(p.get("type")) ? 1 : -1;
                    if (from < 0 || o.status != from) {
                        throw new PlatformServer.Reply(0, "订单当前状态不能" + (from == 1 ? "退款" : "取消"));
                    }
                    ledger.giveBack(o);
                    o.status = 4;
                    o.thirdParty = "";
                    o.thirdPartyAmount = 0;
                    return null;
                }
            }
        });

        // 补单：支付方式、可选的券、支付
        server.route("/pay/paySubOrder", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (ledger) {
                    Store.User user = server.user(p);
                    Ledger.Order o = unpaid(ledger, user, p);
                    List<Object> rows = new ArrayList<>();
                    if (on(ledger.payListExtend, "balancepay")) {
                        rows.add(payType("balancepay", "代金券", "voucher", "1", ledger.maxVouchers,
                                vouchers(ledger, user).size()));
                    }
                    if (on(ledger.payListExtend, "couponpay")) {
                        rows.add(payType("couponpay", "优惠券", "coupon", "1", 1, coupons(ledger, user, o).size()));
                    }
                    if (on(ledger.payList, "alipay")) {
                        rows.add(payType("alipay", "支付宝", "third", "0", 0, 0));
                    }
                    if (on(ledger.payList, "wxpay")) {
                        rows.add(payType("wxpay", "微信支付", "third", "0", 0, 0));
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("order", order(o));
                    data.put("payList", rows);
                    return data;
                }
            }
        });
        server.route("/pay/getPaySubList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (ledger) {
                    Store.User user = server.user(p);
                    Ledger.Order o = unpaid(ledger, user, p);
                    List<Map<String, Object>> list = new ArrayList<>();
                    if ("balancepay".equals(p.get("sub_type"))) {
                        for (Ledger.Voucher v : vouchers(ledger, user)) {
                            list.add(choice(v.id, v.surplus, v.name, v.money + "元代金券，余" + Ledger.money(v.surplus), v.expire));
                        }
                    } else if ("couponpay".equals(p.get("sub_type"))) {
                        for (Ledger.Coupon c : coupons(ledger, user, o)) {
                            list.add(choice(c.id, c.amount, c.name, "满" + Ledger.money(c.startfee) + "减" + Ledger.money(c.amount), c.expire));
                        }
                    } else {
                        throw new PlatformServer.Reply(0, "支付方式有误");
                    }
                    return list("list", list, p);
                }
            }
        });
        server.route("/pay/payOrder", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (ledger) {
                    return payOrder(ledger, server.user(p), p);
                }
            }
        });

        // 我的卡券
        server.route("/cardvoucher/myCoupon", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (ledger) {
                    for (Ledger.Coupon c : ledger.coupons) {
                        if (c.user == user && String.valueOf(state(c)).equals(p.get("type"))) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("game_name", "");
                            m.put("game_id", 0);
                            m.put("name", c.name);
                            m.put("coupon_id", c.id);
                            m.put("amount", Ledger.money(c.amount));
                            m.put("startfee", Ledger.money(c.startfee));
                            m.put("starttime", 0);
                            m.put("endtime", c.expire);
                            m.put("status", state(c));
                            m.put("condition", "满" + Ledger.money(c.startfee) + "可用");
                            m.put("reasons", "");
                            m.put("range", "全部游戏");
                            list.add(0, m);
                        }
                    }
                }
                return page(list, p);
            }
        });
        server.route("/cardvoucher/myVoucher", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (ledger) {
                    for (Ledger.Voucher v : ledger.vouchers) {
                        if (v.user == user && String.valueOf(state(v)).equals(p.get("type"))) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("id", v.id);
                            m.put("name", v.name);
                            m.put("gamename", "");
                            m.put("usebalance", Ledger.money(v.surplus));
                            m.put("balance", String.valueOf(v.money));
                            m.put("expire", v.expire);
                            list.add(0, m);
                        }
                    }
                }
                return page(list, p);
            }
        });
        server.route("/cardvoucher/couponNumber", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                int[] n = new int[4];
                synchronized (ledger) {
                    for (Ledger.Coupon c : ledger.coupons) {
                        n[c.user == user ? state(c) : 0]++;
                    }
                }
                return counts(n);
            }
        });
        server.route("/cardvoucher/voucherNumber", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                int[] n = new int[4];
                synchronized (ledger) {
                    for (Ledger.Voucher v : ledger.vouchers) {
                        n[v.user == user ? state(v) : 0]++;
                    }
                }
                return counts(n);
            }
        });

        // 我的礼包：type 2 未使用，1 已使用（或已过期）
        server.route("/Gift/getMyGiftTotal", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                int unused = 0;
                synchronized (user.gifts) {
                    for (Store.UserGift g : user.gifts) {
                        unused += usable(g) ? 1 : 0;
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("not_total", unused);
                data.put("use_total", user.gifts.size() - unused);
                return data;
            }
        });
        server.route("/Gift/getmyGiftList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                boolean unused = "2".equals(p.get("type"));
                if (!unused && !"1".equals(p.get("type"))) {
                    throw new PlatformServer.Reply(0, "礼包类型有误");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (user.gifts) {
                    for (Store.UserGift g : user.gifts) {
                        if (usable(g) == unused) {
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("id", g.giftId);
                            m.put("name", g.name);
                            m.put("icon", g.icon);
                            m.put("gamename", gameName(g.gameId));
                            m.put("key", g.key);
                            m.put("starttime", g.starttime);
                            m.put("endtime", g.endtime);
                            m.put("game_id", Integer.parseInt(g.gameId));
                            m.put("Instructions", g.instructions);
                            m.put("content", g.content);
                            list.add(0, m);
                        }
                    }
                }
                return list("list", list, p);
            }
        });

        // 小号管理（本游戏的小号）
        server.route("/user/userPlayRegister", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.SubAccount sub = store.addSub(server.user(p), p.get("game_id"), name(p));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("uid", sub.uid);
                data.put("nickname", sub.nickname);
                return data;
            }
        });
        server.route("/user/userPlayCrt", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.SubAccount sub = sub(server.user(p), p);
                sub.nickname = name(p);
                return null;
            }
        });
        server.route("/user/userPlayDel", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Store.SubAccount sub = sub(user, p);
                if (!String.valueOf(user.id).equals(p.get("user_id"))) {
                    throw new PlatformServer.Reply(0, "小号不存在");
                }
                if (sub.isDefault == 1) {
                    throw new PlatformServer.Reply(0, "默认小号不能删除，请先取消默认");
                }
                synchronized (store) {
                    user.subs.remove(sub);
                }
                return null;
            }
        });
    }

    /**
     * The re-pay: coupons first, then the chosen vouchers (the last one only in part) against the order, with the
     * pay password; a third-party part must be exactly what they leave, and answers with the pay page (unpaid).
     */
    private Object payOrder(Ledger ledger, Store.User user, Map<String, String> p) throws PlatformServer.Reply {
        Ledger.Order o = unpaid(ledger, user, p);
        List<Map<String, String>> entries = new Gson().fromJson(p.get("payList"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        if (entries == null || entries.isEmpty()) {
            throw new PlatformServer.Reply(0, "请选择支付方式");
        }
        ledger.giveBack(o);
        List<Ledger.Coupon> coupons = new ArrayList<>();
        List<Ledger.Voucher> vouchers = new ArrayList<>();
        String third = "";
        double thirdAmount = 0;
        for (Map<String, String> e : entries) {
            String code = String.valueOf(e.get("pay_code"));
            String[] ids = String.valueOf(e.get("pay_extend_id")).split(",");
            if (code.equals("balancepay") && on(ledger.payListExtend, code)) {
                for (String id : ids) {
                    Ledger.Voucher v = ledger.voucher(user, id);
                    if (v == null || v.surplus <= 0 || vouchers.contains(v)) {
                        throw new PlatformServer.Reply(0, "代金券不可用");
                    }
                    vouchers.add(v);
                }
                if (vouchers.size() > ledger.maxVouchers) {
                    throw new PlatformServer.Reply(0, "最多可用" + ledger.maxVouchers + "张代金券");
                }
            } else if (code.equals("couponpay") && on(ledger.payListExtend, code)) {
                Ledger.Coupon c = ledger.coupon(user, ids[0]);
                if (ids.length > 1 || c == null || c.used || c.startfee > o.amount) {
                    throw new PlatformServer.Reply(0, "优惠券不可用");
                }
                coupons.add(c);
            } else if (on(ledger.payList, code) && third.isEmpty()) {
                third = code;
                thirdAmount = Ledger.number(e.get("pay_amount"));
            } else {
                throw new PlatformServer.Reply(0, "支付方式有误");
            }
        }
        boolean internal = !coupons.isEmpty() || !vouchers.isEmpty();
        if (internal) {
            if (user.payPassword.isEmpty()) {
                throw new PlatformServer.Reply(0, "未设置安全密码");
            }
            if (!ledger.freePassword.contains(user) && !user.payPassword.equals(p.get("pay_password"))) {
                throw new PlatformServer.Reply(0, "安全密码错误");
            }
        }
        BigDecimal left = BigDecimal.valueOf(o.amount);
        List<String[]> taken = new ArrayList<>();
        for (Ledger.Coupon c : coupons) {
            BigDecimal part = BigDecimal.valueOf(c.amount).min(left);
            left = left.subtract(part);
            taken.add(new String[]{"couponpay", part.toPlainString(), String.valueOf(c.id)});
        }
        for (Ledger.Voucher v : vouchers) {
            BigDecimal part = BigDecimal.valueOf(v.surplus).min(left);
            left = left.subtract(part);
            taken.add(new String[]{"balancepay", part.toPlainString(), String.valueOf(v.id)});
        }
        double rest = left.doubleValue();
        if (third.isEmpty() ? rest > 0.005 : Math.abs(thirdAmount - rest) >= 0.005 || rest <= 0) {
            throw new PlatformServer.Reply(0, "支付金额有误");
        }
        List<Object> data = new ArrayList<>();
        for (String[] t : taken) {
            if (t[0].equals("balancepay")) {
                ledger.voucher(user, t[2]).surplus -= Double.parseDouble(t[1]);
            } else {
                ledger.coupon(user, t[2]).used = true;
            }
            o.taken.add(t);
        }
        if (!coupons.isEmpty()) {
            data.add(result("couponpay", "true"));
        }
        if (!vouchers.isEmpty()) {
            data.add(result("balancepay", "true"));
        }
        o.thirdParty = third;
        o.thirdPartyAmount = rest;
        if (third.isEmpty()) {
            o.status = 1;
        } else {
            data.add(result(third, payPage(o)));
        }
        return data;
    }

    /** The HTML the SDK's XTPayActivity loads: it goes on to the order's pay page, which the ledger writes. */
    private String payPage(Ledger.Order o) {
        server.store.ledger.writePage(o);
        String url = server.url() + "/files/" + Ledger.pageName(o);
        return "<head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                + "<body><a href=\"" + url + "\">前往支付</a></body>";
    }

    private Map<String, Object> order(Ledger.Order o) {
        Store.SubAccount sub = server.store.subByUid(o.uid);
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("name", o.goodsName);
        goods.put("details", o.goodsDesc);
        List<Object> orderGoods = new ArrayList<>();
        orderGoods.add(goods);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ordernumber", o.ordernumber);
        m.put("game_name", sub == null ? "" : gameName(sub.gameId));
        m.put("orderamount", Ledger.money(o.amount));
        m.put("status", o.status);
        m.put("createtime", time(o.createtime));
        m.put("payamount", Ledger.money(o.amount));
        m.put("nickname", sub == null ? "" : sub.nickname);
        m.put("order_goods", orderGoods);
        return m;
    }

    private static Map<String, Object> record(int id, Store.User user, Ledger.Order o, String type, String title,
                                              String amount) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("amount", amount);
        m.put("user_id", user.id);
        m.put("type", type.equals("income") ? "收入" : "支出");
        m.put("transaction_money_records_type", type);
        m.put("transaction_money_records_id", id);
        m.put("createtime", time(o.createtime));
        m.put("title", title);
        return m;
    }

    private static Ledger.Order spendOrder(Ledger ledger, Store.User user, Map<String, String> p) throws PlatformServer.Reply {
        Ledger.Order o = ledger.orders.get(p.get("ordernumber"));
        if (o == null || o.user != user || o.recharge) {
            throw new PlatformServer.Reply(0, "订单不存在");
        }
        return o;
    }

    private static Ledger.Order unpaid(Ledger ledger, Store.User user, Map<String, String> p) throws PlatformServer.Reply {
        Ledger.Order o = spendOrder(ledger, user, p);
        if (o.status != 0) {
            throw new PlatformServer.Reply(0, o.status == 1 ? "订单已支付" : "订单已关闭");
        }
        return o;
    }

    private static List<Ledger.Voucher> vouchers(Ledger ledger, Store.User user) {
        List<Ledger.Voucher> list = new ArrayList<>();
        for (Ledger.Voucher v : ledger.vouchers) {
            if (v.user == user && state(v) == 1) {
                list.add(v);
            }
        }
        return list;
    }

    private static List<Ledger.Coupon> coupons(Ledger ledger, Store.User user, Ledger.Order o) {
        List<Ledger.Coupon> list = new ArrayList<>();
        for (Ledger.Coupon c : ledger.coupons) {
            if (c.user == user && state(c) == 1 && c.startfee <= o.amount) {
                list.add(c);
            }
        }
        return list;
    }

    /** 1 unused, 2 used, 3 expired (myCoupon/myVoucher's type). */
    private static int state(Ledger.Coupon c) {
        return c.used ? 2 : expired(c.expire) ? 3 : 1;
    }

    private static int state(Ledger.Voucher v) {
        return v.surplus <= 0 ? 2 : expired(v.expire) ? 3 : 1;
    }

    private static boolean usable(Store.UserGift g) {
        return !g.used && !expired(g.endtime);
    }

    private static boolean expired(String date) {
        return date.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())) < 0;
    }

    private static Map<String, Object> counts(int[] n) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("not_total", n[1]);
        data.put("use_total", n[2]);
        data.put("expire_total", n[3]);
        return data;
    }

    private static Map<String, Object> payType(String code, String name, String type, String hasChoose, int max,
                                               int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pay_code", code);
        m.put("pay_code_name", name);
        m.put("pay_type", type);
        m.put("must_pwd", hasChoose);
        m.put("has_choose", hasChoose);
        m.put("max_choose_num", String.valueOf(max));
        m.put("icon", "");
        m.put("total", total);
        return m;
    }

    private static Map<String, Object> choice(int id, double money, String name, String desc, String expire) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("money", money);
        m.put("name", name);
        m.put("desc", desc);
        m.put("content", desc);
        m.put("expire", expire);
        return m;
    }

    private static Map<String, Object> result(String name, String result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("result", result);
        return m;
    }

    private Store.SubAccount sub(Store.User user, Map<String, String> p) throws PlatformServer.Reply {
        for (Store.SubAccount sub : server.store.subs(user, p.get("game_id"))) {
            if (String.valueOf(sub.id).equals(p.get("id"))) {
                return sub;
            }
        }
        throw new PlatformServer.Reply(0, "小号不存在");
    }

    private static String name(Map<String, String> p) throws PlatformServer.Reply {
        String name = p.get("nickname") == null ? "" : p.get("nickname").trim();
        if (name.length() < 3 || name.length() > 12) {
            throw new PlatformServer.Reply(0, "小号昵称需3-12个字符");
        }
        return name;
    }

    private String gameName(String gameId) {
        String name = server.store.gameNames.get(gameId);
        return name == null ? "" : name;
    }

    private static boolean on(Map<String, Boolean> codes, String code) {
        return Boolean.TRUE.equals(codes.get(code));
    }

    /** Page p.page (from 1) of the list. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p)
            throws PlatformServer.Reply {
        int page;
        try {
            page = Integer.parseInt(p.get("page"));
        } catch (RuntimeException e) {
            page = 0;
        }
        if (page < 1) {
            throw new PlatformServer.Reply(0, "页码有误");
        }
        return all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
    }

    private static Map<String, Object> list(String key, List<Map<String, Object>> all, Map<String, String> p)
            throws PlatformServer.Reply {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put(key, page(all, p));
        return data;
    }

    private static String time(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(Long.parseLong(seconds) * 1000));
    }

}
