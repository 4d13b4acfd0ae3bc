package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in's endpoints for the personal center's tabs: messages (notices, system activities, feedback and its
 * replies), games (claimable coupons, gifts and their codes, game activities, account trades), customer service
 * (question types, questions and answers, contact settings) and welfare. Their content lives in {@link Content}
 * (Store.center), which a test (the operator) fills; read state, claimed coupons and gift codes are kept per user.
 * Lists are paged PAGE_SIZE a page, pages numbered from 1.
 */
public class CenterEndpoints {

    static final int PAGE_SIZE = 10;

    /** A notice or a system activity; content is the URL of its page (served under /files/). */
    public static class Article {
        public final int id;
        public String title, description, content, createtime;
        public int type = 1;
        /** Ids of the users who opened it. */
        final Set<Integer> readBy = new HashSet<>();

        Article(int id) {
            this.id = id;
        }
    }

    /** A user's feedback (opinion) and the operator's reply. */
    public static class Opinion {
        public final int id;
        public final int userId;
        public final String message, createtime;
        public String reply = "", replytime = "";
        /** 1 once the user has seen the latest state: own message at once, a reply once opened. */
        public int isRead = 1;

        Opinion(int id, int userId, String message) {
            this.id = id;
            this.userId = userId;
            this.message = message;
            this.createtime = now();
        }
    }

    /** A gift with its unused codes; each user receives at most one code. */
    public static class Gift {
        public final int id;
        public String name, gameName, icon = "", content, instructions, starttime, endtime;
        public int gameId = 100;
        public final List<String> codes = new ArrayList<>();
        /** The code each user received, by user id. */
        public final Map<Integer, String> given = new HashMap<>();

        Gift(int id) {
            this.id = id;
        }
    }

    /** A game activity (the games tab's "活动"); its page is served under /files/. */
    public static class GameEvent {
        public final int id;
        public String title, gameName, cover = "", introduce, label, identification = "", href;
        public int gameId = 100;

        GameEvent(int id) {
            this.id = id;
        }
    }

    /** An account on the trading market (the games tab's "交易"). */
    public static class Trade {
        public String icon = "", gameName, gameServer, features, payamount, price;
    }

    public static class QuestionType {
        public final int id;
        public String typename, icon = "";

        QuestionType(int id) {
            this.id = id;
        }
    }

    /** A question of the help centre; content is the URL of its answer page. */
    public static class Question {
        public final int id;
        public final int typeId;
        public String title, description, content, createtime;

        Question(int id, int typeId) {
            this.id = id;
            this.typeId = typeId;
        }
    }

    public static class Welfare {
        public final int id;
        public String title, image = "", createtime, updatetime;
        public int sort;

        Welfare(int id) {
            this.id = id;
        }
    }

    /** The tabs' content, as the operator sets it up. */
    public static class Content {
        public final List<Article> notices = new ArrayList<>();
        public final List<Article> sysActivities = new ArrayList<>();
        public final List<Opinion> opinions = new ArrayList<>();
        public final List<Store.Coupon> coupons = new ArrayList<>();
        public final List<Gift> gifts = new ArrayList<>();
        public final List<GameEvent> events = new ArrayList<>();
        public final List<Trade> trades = new ArrayList<>();
        public final List<QuestionType> questionTypes = new ArrayList<>();
        public final List<Question> questions = new ArrayList<>();
        public final List<Welfare> welfare = new ArrayList<>();
        /** basicConfig: sdkqq, sdkqq_icon, wechat, wechat_icon → {title, value}; "" while not set. */
        public final Map<String, String[]> contact = new LinkedHashMap<>();
        private final Store store;
        private int nextId = 1;

        Content(Store store) {
            this.store = store;
            contact.put("sdkqq", new String[]{"QQ客服", ""});
            contact.put("sdkqq_icon", new String[]{"QQ图标", ""});
            contact.put("wechat", new String[]{"微信客服", ""});
            contact.put("wechat_icon", new String[]{"微信图标", ""});
        }

        /** Empties every list and unsets the contact methods (a fresh operator set-up). */
        public synchronized void clear() {
            for (List<?> l : new List<?>[]{notices, sysActivities, opinions, coupons, gifts, events, trades,
                    questionTypes, questions, welfare}) {
                l.clear();
            }
            for (String[] method : contact.values()) {
                method[1] = "";
            }
        }

        /** A page of html served under /files/name; returns its path (the server's URL is put before it). */
        private String page(String name, String html) {
            store.files.put(name, html.getBytes(StandardCharsets.UTF_8));
            return "/files/" + name;
        }

        public synchronized Article addNotice(String title, String description, String html) {
            Article a = article(title, description);
            a.content = page("notice-" + a.id + ".html", html);
            notices.add(0, a);
            return a;
        }

        public synchronized Article addSysActivity(String title, String description, String html) {
            Article a = article(title, description);
            a.content = page("sysactivity-" + a.id + ".html", html);
            sysActivities.add(0, a);
            return a;
        }

        private Article article(String title, String description) {
            Article a = new Article(nextId++);
            a.title = title;
            a.description = description;
            a.createtime = now();
            return a;
        }

        /** A feedback the user has sent (as subOpinion takes it). */
        public synchronized Opinion addOpinion(Store.User user, String message) {
            Opinion o = new Opinion(nextId++, user.id, message);
            opinions.add(0, o);
            return o;
        }

        /** The operator answers a feedback: it becomes replied and unread. */
        public synchronized void reply(Opinion opinion, String text) {
            opinion.reply = text;
            opinion.replytime = now();
            opinion.isRead = 0;
        }

        /** A coupon to claim: amount and threshold in yuan like "20.00"; stock coupons can be claimed. */
        public synchronized Store.Coupon addCoupon(String name, String amount, String threshold, int stock) {
            Store.Coupon c = new Store.Coupon(nextId++, name, amount, threshold);
            c.range = "全部游戏";
            long nowSec = System.currentTimeMillis() / 1000;
            c.begintime = (int) nowSec;
            c.closetime = (int) (nowSec + 30 * 86400L);
            c.endtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.closetime * 1000L));
            c.stock = stock;
            c.total = stock;
            coupons.add(c);
            return c;
        }

        /** A gift with count fresh codes. */
        public synchronized Gift addGift(String name, String content, int count) {
            Gift g = new Gift(nextId++);
            g.name = name;
            g.gameName = "ExampleGame";
            g.content = content;
            g.instructions = "进入游戏后在设置-兑换码中输入礼包码";
            g.starttime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            g.endtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
            for (int i = 0; i < count; i++) {
                g.codes.add(UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            }
            gifts.add(g);
            return g;
        }

        public synchronized GameEvent addEvent(String title, String introduce, String html) {
            GameEvent e = new GameEvent(nextId++);
            e.title = title;
            e.introduce = introduce;
            e.gameName = "ExampleGame";
            e.label = "进行中";
            e.href = page("event-" + e.id + ".html", html);
            events.add(e);
            return e;
        }

        public synchronized Trade addTrade(String gameServer, String features, String payamount, String price) {
            Trade t = new Trade();
            t.gameName = "ExampleGame";
            t.gameServer = gameServer;
            t.features = features;
            t.payamount = payamount;
            t.price = price;
            trades.add(t);
            return t;
        }

        public synchronized QuestionType addQuestionType(String typename) {
            QuestionType t = new QuestionType(nextId++);
            t.typename = typename;
            questionTypes.add(t);
            return t;
        }

        public synchronized Question addQuestion(QuestionType type, String title, String description, String html) {
            Question q = new Question(nextId++, type.id);
            q.title = title;
            q.description = description;
            q.createtime = now();
            q.content = page("question-" + q.id + ".html", html);
            questions.add(q);
            return q;
        }

        /** Sets a contact method (sdkqq, sdkqq_icon, wechat, wechat_icon). */
        public synchronized void contact(String name, String title, String value) {
            contact.put(name, new String[]{title, value});
        }

        public synchronized Welfare addWelfare(String title, int sort) {
            Welfare w = new Welfare(nextId++);
            w.title = title;
            w.sort = sort;
            w.createtime = now();
            w.updatetime = w.createtime;
            welfare.add(w);
            return w;
        }
    }

    private final PlatformServer server;

    CenterEndpoints(PlatformServer server) {
        this.server = server;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.get("page")));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** The items of the requested page (empty past the end). */
    private static <T> List<T> paged(List<T> all, Map<String, String> p) {
        int from = (page(p) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static int id(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    void register() {
        final Content c = server.store.center;
        // 通知、系统活动：列表带总数与该用户已读数，打开详情即记为已读
        server.route("/articles/getMessage", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                return articles(c, c.notices, server.user(p), p, "articleList");
            }
        });
        server.route("/articles/getMessageContent", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("article", open(c, c.notices, server.user(p), p));
                data.put("total", c.notices.size());
                return data;
            }
        });
        server.route("/articles/getSysActivity", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                return articles(c, c.sysActivities, server.user(p), p, "list");
            }
        });
        server.route("/articles/getSysActivityContent", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                return open(c, c.sysActivities, server.user(p), p);
            }
        });
        // 意见反馈：提交、我的反馈列表、回复详情（打开即已读）
        server.route("/articles/subOpinion", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String message = p.get("message") == null ? "" : p.get("message").trim();
                if (message.isEmpty()) {
                    throw new PlatformServer.Reply(0, "请输入反馈内容");
                }
                c.addOpinion(user, message);
                return null;
            }
        });
        server.route("/articles/getOpinion", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                synchronized (c) {
                    List<Opinion> mine = new ArrayList<>();
                    int read = 0;
                    for (Opinion o : c.opinions) {
                        if (o.userId == user.id) {
                            mine.add(o);
                            read += o.isRead;
                        }
                    }
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Opinion o : paged(mine, p)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", o.id);
                        m.put("message", o.message);
                        m.put("status", o.reply.isEmpty() ? 0 : 1);
                        m.put("createtime", o.createtime);
                        m.put("is_read", o.isRead);
                        list.add(m);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("total", mine.size());
                    data.put("readTotal", read);
                    data.put("opinionList", list);
                    return data;
                }
            }
        });
        server.route("/articles/getOpinionContent", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                synchronized (c) {
                    for (Opinion o : c.opinions) {
                        if (o.id == id(p, "opinion_id") && o.userId == user.id) {
                            o.isRead = 1;
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("message", o.message);
                            m.put("replymessage", o.reply);
                            m.put("createtime", o.createtime);
                            m.put("replycreatetime", o.replytime);
                            Map<String, Object> data = new LinkedHashMap<>();
                            data.put("opinion", m);
                            return data;
                        }
                    }
                }
                throw new PlatformServer.Reply(0, "反馈不存在");
            }
        });
        // 游戏页：各标签的数量
        server.route("/Game/getGameCount", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                synchronized (c) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("gift_total", c.gifts.size());
                    data.put("ctivity_total", c.events.size());
                    data.put("trading_total", c.trades.size());
                    return data;
                }
            }
        });
        // 可领取的优惠券；领到的券记在 Store.User.coupons，并进入账本（Ledger），支付时可用
        server.route("/Transaction/preferential", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                synchronized (c) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Store.Coupon coupon : paged(c.coupons, p)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", coupon.id);
                        m.put("name", coupon.name);
                        m.put("amount", coupon.amount);
                        m.put("threshold", coupon.threshold);
                        m.put("begintime", coupon.begintime);
                        m.put("closetime", coupon.closetime);
                        m.put("status", 1);
                        m.put("stock", coupon.stock);
                        m.put("total", coupon.total);
                        m.put("range", coupon.range);
                        m.put("endtime", coupon.endtime);
                        m.put("is_receive", user.coupons.contains(coupon) ? 1 : 0);
                        list.add(m);
                    }
                    return list;
                }
            }
        });
        server.route("/appcoupon/getCoupon", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                synchronized (c) {
                    for (Store.Coupon coupon : c.coupons) {
                        if (coupon.id == id(p, "coupon_id")) {
                            if (user.coupons.contains(coupon)) {
                                throw new PlatformServer.Reply(0, "您已领取过该优惠券");
                            }
                            if (coupon.stock <= 0) {
                                throw new PlatformServer.Reply(0, "优惠券已领完");
                            }
                            coupon.stock--;
                            user.coupons.add(coupon);
                            // the claimed coupon is the user's in the billing ledger, usable when paying
                            server.store.ledger.addCoupon(user, coupon.name, Double.parseDouble(coupon.amount),
                                    Double.parseDouble(coupon.threshold));
                            return null;
                        }
                    }
                }
                throw new PlatformServer.Reply(0, "优惠券不存在");
            }
        });
        // 礼包：列表带该用户的领取状态与礼包码，每人每个礼包一个码
        server.route("/Gift/getGiftList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                synchronized (c) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Gift g : paged(c.gifts, p)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", g.id);
                        m.put("name", g.name);
                        m.put("game_id", g.gameId);
                        m.put("game_name", g.gameName);
                        m.put("icon", g.icon);
                        m.put("num", g.codes.size());
                        m.put("gift_status", g.given.containsKey(user.id) ? 1 : 0);
                        m.put("Instructions", g.instructions);
                        m.put("content", g.content);
                        m.put("starttime", g.starttime);
                        m.put("endtime", g.endtime);
                        m.put("key", g.given.containsKey(user.id) ? g.given.get(user.id) : "");
                        list.add(m);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("total", c.gifts.size());
                    data.put("list", list);
                    return data;
                }
            }
        });
        server.route("/Gift/getGiftPost", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                synchronized (c) {
                    for (Gift g : c.gifts) {
                        if (g.id == id(p, "gift_id")) {
                            if (g.given.containsKey(user.id)) {
                                throw new PlatformServer.Reply(0, "您已领取过该礼包");
                            }
                            if (g.codes.isEmpty()) {
                                throw new PlatformServer.Reply(0, "礼包已领完");
                            }
                            String code = g.codes.remove(0);
                            g.given.put(user.id, code);
                            // the received code is among the user's gifts (the account tab's "my gifts")
                            Store.UserGift held = new Store.UserGift(g.id, g.name, code);
                            held.gameId = String.valueOf(g.gameId);
                            held.icon = g.icon;
                            held.starttime = g.starttime;
                            held.endtime = g.endtime;
                            held.instructions = g.instructions;
                            held.content = g.content;
                            user.gifts.add(held);
                            return code;
                        }
                    }
                }
                throw new PlatformServer.Reply(0, "礼包不存在");
            }
        });
        // 游戏活动：不需登录
        server.route("/Activity/getActivityList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) {
                synchronized (c) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (GameEvent e : paged(c.events, p)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", e.id);
                        m.put("identification", e.identification);
                        m.put("game_id", e.gameId);
                        m.put("title", e.title);
                        m.put("game_name", e.gameName);
                        m.put("cover", e.cover);
                        m.put("introduce", e.introduce);
                        m.put("label", e.label);
                        list.add(m);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("total", c.events.size());
                    data.put("giftList", list);
                    return data;
                }
            }
        });
        server.route("/Activity/getActivityContent", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                synchronized (c) {
                    for (GameEvent e : c.events) {
                        if (e.id == id(p, "activity_id")) {
                            Map<String, Object> data = new LinkedHashMap<>();
                            data.put("href", server.url() + e.href);
                            return data;
                        }
                    }
                }
                throw new PlatformServer.Reply(0, "活动不存在");
            }
        });
        // 交易：账号交易列表
        server.route("/Transaction/getTransactionBannerDetil", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                synchronized (c) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Trade t : paged(c.trades, p)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("icon", t.icon);
                        m.put("game_name", t.gameName);
                        m.put("game_server", t.gameServer);
                        m.put("features", t.features);
                        m.put("payamount", t.payamount);
                        m.put("price", t.price);
                        list.add(m);
                    }
                    return list;
                }
            }
        });
        // 客服：问题类型、某类问题、问题解答、联系方式
        server.route("/articles/getQuestionType", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                synchronized (c) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (QuestionType t : c.questionTypes) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", t.id);
                        m.put("typename", t.typename);
                        m.put("icon", t.icon);
                        list.add(m);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("typeList", list);
                    return data;
                }
            }
        });
        server.route("/articles/getQuestion", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                synchronized (c) {
                    List<Question> ofType = new ArrayList<>();
                    for (Question q : c.questions) {
                        if (q.typeId == id(p, "type_id")) {
                            ofType.add(q);
                        }
                    }
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Question q : paged(ofType, p)) {
                        list.add(question(q, false));
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("total", ofType.size());
                    data.put("questionList", list);
                    return data;
                }
            }
        });
        server.route("/articles/getQuestionContent", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                synchronized (c) {
                    for (Question q : c.questions) {
                        if (q.id == id(p, "question_id")) {
                            Map<String, Object> data = new LinkedHashMap<>();
                            data.put("question", question(q, true));
                            return data;
                        }
                    }
                }
                throw new PlatformServer.Reply(0, "问题不存在");
            }
        });
        server.route("/Many/basicConfig", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                synchronized (c) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    for (Map.Entry<String, String[]> e : c.contact.entrySet()) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("name", e.getKey());
                        m.put("title", e.getValue()[0]);
                        m.put("type", e.getKey().endsWith("_icon") ? "image" : "string");
                        m.put("value", e.getValue()[1]);
                        data.put(e.getKey(), m);
                    }
                    return data;
                }
            }
        });
        // 福利：按 sort 排序，不需登录
        server.route("/cardvoucher/welfare", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) {
                synchronized (c) {
                    List<Welfare> sorted = new ArrayList<>(c.welfare);
                    sorted.sort((a, b) -> Integer.compare(a.sort, b.sort));
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Welfare w : sorted) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", w.id);
                        m.put("title", w.title);
                        m.put("image", w.image);
                        m.put("createtime", w.createtime);
                        m.put("updatetime", w.updatetime);
                        m.put("sort", w.sort);
                        list.add(m);
                    }
                    return list;
                }
            }
        });
    }

    /** A page of notices or system activities with the user's read state. */
    private Map<String, Object> articles(Content c, List<Article> all, Store.User user, Map<String, String> p, String key) {
        synchronized (c) {
            int read = 0;
            for (Article a : all) {
                read += a.readBy.contains(user.id) ? 1 : 0;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Article a : paged(all, p)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.id);
                m.put("title", a.title);
                m.put("description", a.description);
                m.put("type", a.type);
                m.put("is_read", a.readBy.contains(user.id) ? 1 : 0);
                m.put("createtime", a.createtime);
                list.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", all.size());
            data.put("readTotal", read);
            data.put(key, list);
            return data;
        }
    }

    /** A notice's or system activity's detail; the user has now read it. */
    private Map<String, Object> open(Content c, List<Article> all, Store.User user, Map<String, String> p) throws PlatformServer.Reply {
        synchronized (c) {
            for (Article a : all) {
                if (a.id == id(p, "article_id")) {
                    a.readBy.add(user.id);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", a.id);
                    m.put("title", a.title);
                    m.put("description", a.description);
                    m.put("content", server.url() + a.content);
                    m.put("type", a.type);
                    m.put("createtime", a.createtime);
                    return m;
                }
            }
        }
        throw new PlatformServer.Reply(0, "内容不存在");
    }

    private Map<String, Object> question(Question q, boolean detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", q.id);
        m.put("title", q.title);
        m.put("createtime", q.createtime);
        m.put("content", server.url() + q.content);
        m.put("description", q.description);
        if (detail) {
            m.put("type", q.typeId);
            m.put("href", server.url() + q.content);
        }
        return m;
    }
}
