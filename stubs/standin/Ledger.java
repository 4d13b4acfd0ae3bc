package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's billing ledger (see PlatformServer): spend orders and balance recharges, the users' vouchers and
 * coupons, the game's discount and the pay methods it offers. A user's balance and pay password are on Store.User. Billing answers
 * unpaid: an order with a third-party part stays unpaid until a test's own call, {@link #markPaid}, pays it.
 */
public class Ledger {

    /** A spend order of a user's sub-account. */
    public static class Order {
        public final String ordernumber;
        public final Store.User user;
        public final String uid;
        public final String cpnumber;
        public final String goodsName;
        public final String goodsDesc;
        public final double amount;
        public final String createtime = String.valueOf(System.currentTimeMillis() / 1000);
        /** 0 待支付, 1 交易成功, 4 交易关闭 (the SDK's order status codes). */
        public int status;
        /** A balance recharge (rechargeParking) rather than a spend order: paid, it adds amount to the balance. */
        public boolean recharge;
        /** What the last payOrderNew took from the user's own funds: {pay_code, amount, id}. */
        public final List<String[]> taken = new ArrayList<>();
        /** The third-party part still owed: pay code ("" for none) and amount. */
        public String thirdParty = "";
        public double thirdPartyAmount;

        Order(String ordernumber, Store.User user, String uid, String cpnumber, String goodsName, String goodsDesc,
              double amount) {
            this.ordernumber = ordernumber;
            this.user = user;
            this.uid = uid;
            this.cpnumber = cpnumber;
            this.goodsName = goodsName;
            this.goodsDesc = goodsDesc;
            this.amount = amount;
        }
    }

    /** A voucher (代金券): face value, and what is left of it to pay with. */
    public static class Voucher {
        public final int id;
        public final Store.User user;
        public final String name;
        public final int money;
        public double surplus;
        public String expire = "2099-12-31";

        Voucher(int id, Store.User user, String name, int money) {
            this.id = id;
            this.user = user;
            this.name = name;
            this.money = money;
            this.surplus = money;
        }
    }

    /** A coupon (优惠券): takes amount off an order of at least startfee; good once. */
    public static class Coupon {
        public final int id;
        public final Store.User user;
        public final String name;
        public final double amount;
        public final double startfee;
        public boolean used;
        public String expire = "2099-12-31";

        Coupon(int id, Store.User user, String name, double amount, double startfee) {
            this.id = id;
            this.user = user;
            this.name = name;
            this.amount = amount;
            this.startfee = startfee;
        }
    }

    public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    public final List<Voucher> vouchers = Collections.synchronizedList(new ArrayList<Voucher>());
    public final List<Coupon> coupons = Collections.synchronizedList(new ArrayList<Coupon>());
    /** The game's discount (10 = none, 8 = 8折) and its id. */
    public volatile double discount = 10;
    public volatile int discountId = 1;
    /** Third-party pay codes (alipay, wxpay) and the platform's own (balancepay = voucher, couponpay, discountpay, moneypay), on or off. */
    public final Map<String, Boolean> payList = new LinkedHashMap<>();
    public final Map<String, Boolean> payListExtend = new LinkedHashMap<>();
    /** How many vouchers one re-pay (payOrder) may use: paySubOrder's max_choose_num. */
    public volatile int maxVouchers = 3;
    /** Users who pay without the pay password. */
    public final Set<Store.User> freePassword = Collections.synchronizedSet(new HashSet<Store.User>());

    private final Map<String, byte[]> files;
    private int nextId = 1;

    Ledger(Map<String, byte[]> files) {
        this.files = files;
        payList.put("alipay", true);
        payList.put("wxpay", true);
        payListExtend.put("balancepay", true);
        payListExtend.put("couponpay", true);
        payListExtend.put("discountpay", true);
        payListExtend.put("moneypay", true);
    }

    /** A test's own call: gives the user a voucher of money yuan. */
    public synchronized Voucher addVoucher(Store.User user, String name, int money) {
        Voucher v = new Voucher(nextId++, user, name, money);
        vouchers.add(v);
        return v;
    }

    /** A test's own call: gives the user a coupon taking amount off orders of at least startfee. */
    public synchronized Coupon addCoupon(Store.User user, String name, double amount, double startfee) {
        Coupon c = new Coupon(nextId++, user, name, amount, startfee);
        coupons.add(c);
        return c;
    }

    /** A new unpaid spend order (createSpendOrderNew; also a test's own call). */
    public synchronized Order newOrder(Store.User user, String uid, String cpnumber, String goodsName,
                                       String goodsDesc, double amount) {
        Order o = new Order("SO" + System.currentTimeMillis() + (nextId++), user, uid, cpnumber, goodsName, goodsDesc, amount);
        orders.put(o.ordernumber, o);
        return o;
    }

    /** A new unpaid balance recharge of amount yuan through the third party paycode, with its pay page. */
    public synchronized Order newRecharge(Store.User user, String paycode, double amount) {
        Order o = new Order("RO" + System.currentTimeMillis() + (nextId++), user, "", "", "余额充值", "", amount);
        o.recharge = true;
        o.thirdParty = paycode;
        o.thirdPartyAmount = amount;
        orders.put(o.ordernumber, o);
        writePage(o);
        return o;
    }

    /** A test's own call (the third-party's notice): the order's third-party part is paid. */
    public synchronized void markPaid(String ordernumber) {
        Order o = orders.get(ordernumber);
        if (o.recharge && o.status != 1) {
            o.user.balance = BigDecimal.valueOf(o.user.balance).add(BigDecimal.valueOf(o.amount)).doubleValue();
        }
        o.status = 1;
        writePage(o);
    }

    /** What the order took from the user's own funds (vouchers, coupon, balance) goes back. */
    public synchronized void giveBack(Order o) {
        for (String[] t : o.taken) {
            double amount = Double.parseDouble(t[1]);
            if (t[0].equals("balancepay")) {
                voucher(o.user, t[2]).surplus += amount;
            } else if (t[0].equals("couponpay")) {
                coupon(o.user, t[2]).used = false;
            } else if (t[0].equals("moneypay")) {
                o.user.balance = BigDecimal.valueOf(o.user.balance).add(BigDecimal.valueOf(amount)).doubleValue();
            }
        }
        o.taken.clear();
    }

    /** The user's voucher with this id, or null. */
    public synchronized Voucher voucher(Store.User user, String id) {
        for (Voucher v : vouchers) {
            if (v.user == user && String.valueOf(v.id).equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** The user's coupon with this id, or null. */
    public synchronized Coupon coupon(Store.User user, String id) {
        for (Coupon c : coupons) {
            if (c.user == user && String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** An amount the SDK sent, or 0 with "金额有误". */
    static double number(String s) throws PlatformServer.Reply {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw new PlatformServer.Reply(0, "金额有误");
        }
    }

    /** Yuan with two decimals, as the SDK shows money. */
    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** The path under /files/ of the order's third-party pay page. */
    static String pageName(Order o) {
        return "pay_" + o.ordernumber + ".html";
    }

    /** The pay page shows the order's state; the page's JSMethod reports it to the SDK's bridge payRes. */
    synchronized void writePage(Order o) {
        boolean paid = o.status == 1;
        String page = "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<p>订单 " + o.ordernumber + "</p><p>" + o.thirdParty + " ￥" + o.thirdPartyAmount + "</p>"
                + "<p>" + (paid ? "已支付" : "待支付") + "</p>"
                + "<button onclick=\"android.payResConfirm()\">完成</button>"
                + "<script>function JSMethod(){android.payRes('{\"code\":" + (paid ? 1 : 0) + ",\"msg\":\""
                + (paid ? "支付成功" : "待支付") + "\"}');}</script></body></html>";
        files.put(pageName(o), page.getBytes(StandardCharsets.UTF_8));
    }
}
