package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in platform server's in-memory store (see PlatformServer): what one call writes, the next reads.
 * Users and their sub-accounts, login tokens and SMS codes live here; each area's endpoints keep the rest.
 */
public class Store {

    /** The bucket that getOssUploadConfig hands out; PutObject requests land under /OSS_BUCKET/. */
    public static final String OSS_BUCKET = "standin-bucket";

    /** A platform account (the SDK's main login). */
    public static class User {
        public final int id;
        public String username;
        public String password;
        public String mobile = "";
        public String nickname = "";
        public String portrait = "";
        public String email = "";
        public String idcard = "";
        public String realname = "";
        /** The security (pay) password; "" while none is set. */
        public String payPassword = "";
        /** Platform balance in yuan, and welfare coins. */
        public double balance;
        public int score;
        /** The login token; changes at each login, "" after logout. */
        public String token = "";
        /** When the current login began, ms (play time is counted from here). */
        public long loginAt;
        public final List<SubAccount> subs = new ArrayList<>();
        /** Seconds of play reported, and the last role info uploaded. */
        public long playSeconds;
        public Map<String, String> role = new HashMap<>();
        /** Whether the user has seen the sub-account tips (loginLayer); getSubList's first_user_play. */
        public boolean subTipsSeen;
        /** The coupons the user has claimed (getCoupon), usable in payment. */
        public final List<Coupon> coupons = new ArrayList<>();
        /** The gift codes the user holds (my gifts). */
        public final List<UserGift> gifts = Collections.synchronizedList(new ArrayList<UserGift>());

        User(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    /** A sub-account ("small account") of a user in one game. */
    public static class SubAccount {
        public final int id;
        public final User user;
        public final String uid;
        public String gameId;
        public String nickname;
        public int isDefault;
        public String createtime = String.valueOf(System.currentTimeMillis() / 1000);
        /** The sub-account's login token (user_play_token); "" until it logs in. */
        public String playToken = "";

        SubAccount(int id, User user, String uid, String gameId, String nickname) {
            this.id = id;
            this.user = user;
            this.uid = uid;
            this.gameId = gameId;
            this.nickname = nickname;
        }
    }

    /** A coupon of the platform: amount off when paying at least threshold (yuan, like "20.00"). */
    public static class Coupon {
        public final int id;
        public final String name;
        public final String amount;
        public final String threshold;
        public String range = "";
        /** Valid from begintime to closetime (seconds); endtime is closetime as a date. */
        public int begintime;
        public int closetime;
        public String endtime = "";
        /** Coupons left to claim, of total. */
        public int stock;
        public int total;

        public Coupon(int id, String name, String amount, String threshold) {
            this.id = id;
            this.name = name;
            this.amount = amount;
            this.threshold = threshold;
        }
    }

    /** A gift code a user holds: of which gift, its code, and whether the code has been used in the game. */
    public static class UserGift {
        public final int giftId;
        public final String name;
        public final String key;
        public String gameId = "100";
        public String icon = "", starttime = "2024-01-01", endtime = "2099-12-31", instructions = "", content = "";
        public boolean used;

        public UserGift(int giftId, String name, String key) {
            this.giftId = giftId;
            this.name = name;
            this.key = key;
        }
    }

    /** The platform's games by game_id, their names (the example game is 100). */
    public final Map<String, String> gameNames = Collections.synchronizedMap(new HashMap<String, String>());

    {
        gameNames.put("100", "ExampleGame");
    }

    public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
    /** The last SMS code sent to each phone number (a test reads it, as a user reads the SMS). */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());

    /** The personal center tabs' content (CenterEndpoints). */
    public final CenterEndpoints.Content center = new CenterEndpoints.Content(this);

    /** Files served under /files/NAME (the update APK, pages). */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Billing: spend orders, vouchers, coupons (PayEndpoints). */
    public final Ledger ledger = new Ledger(files);

    /** The game version the platform offers as an update; null offers none. */
    public volatile String latestVersion;
    /** Whether the offered update is forced ("1") or not ("0"). */
    public volatile String forceUpdate = "0";
    volatile String updateFile;

    /** The game notice (getGameNotice): title, content and the page's name under /files/ ("" = no notice). */
    public volatile String noticeTitle = "", noticeContent = "", noticePage = "";
    /** Whether the platform's real-name check is on (getAuthenticationStatus' idcard_status 1); off by default. */
    public volatile boolean realNameCheck;

    private final Random random = new Random();
    private int nextId = 1;

    /** A test's (or the operator's) own call: offer an update to version, downloadable as name. */
    public void offerUpdate(String version, String name, byte[] apk) {
        files.put(name, apk);
        latestVersion = version;
        updateFile = name;
    }

    /** A test's (or the operator's) own call: publish the game notice, its page served as name. */
    public void setNotice(String title, String content, String name, byte[] page) {
        files.put(name, page);
        noticeTitle = title;
        noticeContent = content;
        noticePage = name;
    }

    public synchronized User addUser(String username, String password) {
        User user = new User(nextId++, username, password);
        users.put(username, user);
        return user;
    }

    /** Starts a new login session for the user and returns its token. */
    public synchronized String login(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.loginAt = System.currentTimeMillis();
        return user.token;
    }

    public synchronized SubAccount addSub(User user, String gameId, String nickname) {
        SubAccount sub = new SubAccount(nextId++, user, String.valueOf(100000 + nextId), gameId, nickname);
        user.subs.add(sub);
        return sub;
    }

    /** Starts a new login session for the sub-account and returns its user_play_token. */
    public synchronized String login(SubAccount sub) {
        sub.playToken = UUID.randomUUID().toString().replace("-", "");
        return sub.playToken;
    }

    /** The user whose login token this is, or null. */
    public synchronized User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byMobile(String mobile) {
        for (User user : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user's sub-accounts in the game. */
    public synchronized List<SubAccount> subs(User user, String gameId) {
        List<SubAccount> list = new ArrayList<>();
        for (SubAccount sub : user.subs) {
            if (sub.gameId.equals(gameId)) {
                list.add(sub);
            }
        }
        return list;
    }

    /** The sub-account with this uid, or null. */
    public synchronized SubAccount subByUid(String uid) {
        for (User user : users.values()) {
            for (SubAccount sub : user.subs) {
                if (sub.uid.equals(uid)) {
                    return sub;
                }
            }
        }
        return null;
    }

    /** Makes and "sends" a 6-digit SMS code to the phone. */
    public synchronized String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** Whether code is the last one sent to mobile; a code is good once. */
    public synchronized boolean takeCode(String mobile, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }
}
