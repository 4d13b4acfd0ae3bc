package standin;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's endpoints for the game's session calls: notice, logout, real-name check, role upload, anti-addiction, play time.
 *
 * getUserIndulge's data.code (the platform's meaning is not in the SDK; this stand-in's choice, from the user's state):
 * 0 = real name on record, 18 or older (no limit); 1 = no real name on record; 2 = real name on record, under 18.
 * getUserLogintimeSum adds the time since the login (or since the last report) to the user's playSeconds.
 */
class SessionEndpoints {

    /** The role fields setUserPlayInfo sends and the stand-in keeps. */
    static final String[] ROLE_FIELDS = {"serverid", "servername", "roleid", "rolename", "rolelevel", "roleviplevel",
            "rolegold", "rolediamond", "roleprofession", "reincarnationlevel", "combat", "extend"};
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    private final PlatformServer server;
    /** Per login token, up to when its play time is counted (ms). */
    private final Map<String, Long> countedTo = new HashMap<>();

    SessionEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        server.route("/Many/gameNotice", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) {
                Map<String, Object> data = new LinkedHashMap<>();
                boolean any = !store.noticePage.isEmpty();
                data.put("title", any ? store.noticeTitle : "");
                data.put("content", any ? store.noticeContent : "");
                data.put("href", any ? server.url() + "/files/" + store.noticePage : "");
                return data;
            }
        });
        // a logout only checks the token and records nothing: the login token stays valid, as the SDK relies on it
        // (its next startLogin auto-logs in with the saved token); only a password change ends it
        server.route("/user/logout", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p);
                return null;
            }
        });
        server.route("/user/getAuthenticationStatus", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("idcard_status", store.realNameCheck ? 1 : 0);
                data.put("idcard", user.idcard);
                return data;
            }
        });
        server.route("/user/getUserRename", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String realname = p.get("realname");
                String idcard = p.get("idcard");
                if (realname == null || !realname.matches("^[\\u4e00-\\u9fa5]{2,15}(\\u00b7[\\u4e00-\\u9fa5]+)*$")) {
                    throw new PlatformServer.Reply(0, "姓名不正确");
                }
                if (!legalId(idcard)) {
                    throw new PlatformServer.Reply(0, "身份证号码不正确");
                }
                user.realname = realname;
                user.idcard = idcard.toUpperCase();
                return null;
            }
        });
        server.route("/user/setUserPlayInfo", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Store.SubAccount sub = store.subByUid(p.get("uid"));
                if (sub == null || sub.user != user) {
                    throw new PlatformServer.Reply(0, "小号不存在");
                }
                Map<String, String> role = new HashMap<>();
                role.put("uid", sub.uid);
                for (String field : ROLE_FIELDS) {
                    role.put(field, p.get(field));
                }
                user.role = role;
                return null;
            }
        });
        server.route("/user/getUserIndulge", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("code", user.idcard.isEmpty() ? 1 : age(user.idcard) < 18 ? 2 : 0);
                return data;
            }
        });
        server.route("/user/getUserLogintimeSum", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                long now = System.currentTimeMillis();
                synchronized (countedTo) {
                    Long from = countedTo.get(user.token);
                    user.playSeconds += (now - Math.max(from == null ? 0 : from, user.loginAt)) / 1000;
                    countedTo.put(user.token, now);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("logintime_sum", user.playSeconds);
                return data;
            }
        });
    }

    /** 18 digits (last may be X), a real birth date, and the ISO 7064 MOD 11-2 check digit. */
    static boolean legalId(String id) {
        if (id == null || !id.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        birth.set(year, month - 1, day);
        try {
            if (year < 1900 || birth.getTimeInMillis() > System.currentTimeMillis()) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Full years since the birth date in the id number. */
    static int age(String id) {
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10));
        int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return monthDay < Integer.parseInt(id.substring(10, 14)) ? years - 1 : years;
    }
}
