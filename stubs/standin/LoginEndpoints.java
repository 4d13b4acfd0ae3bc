/*
 * Registers the login, registration, password-reset and sub-account routes on the PlatformServer,
 * all reading and changing accounts in its shared Store. A password login needs a non-empty
 * matching password, while a phone login uses up the SMS code through takeCode and creates a
 * passwordless account for an unknown number, so the reply's is_password stays 1 until setPassword
 * runs. Password reset has a fixed order: forgetCode checks a code and hands out a random
 * single-use token, kept in resetTokens under a lock, and forgetPasswordNew then removes that
 * token and requires the same mobile. The sub-account routes first resolve the caller through
 * server.user and act only on the subs the store lists for that user and game_id; userPlayTransfer
 * rewrites the default flag of every listed sub.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's endpoints for login, registration, SMS codes, passwords and sub-accounts of the login flow.
 * Accounts live in the Store: a password logs in only its own account, an SMS code is the one last sent to that
 * phone and is good once, a phone login of a new number makes a passwordless account (is_password 1 asks the
 * SDK to set one), sub-accounts belong to their user and game.
 */
class LoginEndpoints {

    private final PlatformServer server;
    /** forgetCode's reset tokens, each good once for forgetPasswordNew. */
    private final Map<String, Store.User> resetTokens = new HashMap<>();

    LoginEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        server.route("/user/login", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = store.users.get(value(p, "username"));
                if (user == null || user.password.isEmpty() || !user.password.equals(p.get("password"))) {
                    throw new PlatformServer.Reply(0, "账号或密码错误");
                }
                return loggedIn(user);
            }
        });
        server.route("/user/login_phone", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                String mobile = value(p, "mobile");
                if (!store.takeCode(mobile, p.get("sms_code"))) {
                    throw new PlatformServer.Reply(0, "验证码错误");
                }
                Store.User user = store.byMobile(mobile);
                if (user == null) {
                    user = store.addUser(mobile, "");
                    user.mobile = mobile;
                }
                return loggedIn(user);
            }
        });
        server.route("/user/register", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                String username = value(p, "username");
                if (username.isEmpty()) {
                    throw new PlatformServer.Reply(0, "用户名不能为空");
                }
                if (store.users.containsKey(username)) {
                    throw new PlatformServer.Reply(0, "用户名已存在");
                }
                Store.User user = store.addUser(username, value(p, "password"));
                store.login(user);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userInfo", server.userInfo(user));
                return data;
            }
        });
        server.route("/user/setPassword", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p).password = value(p, "password");
                return new LinkedHashMap<String, Object>();
            }
        });
        server.route("/user/forgetCode", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = store.byMobile(value(p, "mobile"));
                if (user == null) {
                    throw new PlatformServer.Reply(0, "该手机号未绑定账号");
                }
                if (!store.takeCode(user.mobile, p.get("sms_code"))) {
                    throw new PlatformServer.Reply(0, "验证码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (resetTokens) {
                    resetTokens.put(token, user);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", token);
                return data;
            }
        });
        server.route("/user/forgetPasswordNew", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user;
                synchronized (resetTokens) {
                    user = resetTokens.remove(value(p, "token"));
                }
                if (user == null || !user.mobile.equals(p.get("mobile"))) {
                    throw new PlatformServer.Reply(0, "验证已失效，请重新获取验证码");
                }
                user.password = value(p, "password");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userInfo", server.userInfo(user));
                return data;
            }
        });
        server.route("/user/getSubList", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Store.SubAccount sub : server.store.subs(user, p.get("game_id"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", sub.id);
                    row.put("user_id", user.id);
                    row.put("game_id", sub.gameId);
                    row.put("uid", sub.uid);
                    row.put("nickname", sub.nickname);
                    row.put("createtime", sub.createtime);
                    row.put("is_default", sub.isDefault);
                    row.put("status", 1);
                    list.add(row);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("subList", list);
                data.put("first_user_play", user.subTipsSeen ? 1 : 0);
                return data;
            }
        });
        server.route("/user/userPlayLogin", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Store.SubAccount sub = store.subByUid(value(p, "uid"));
                if (sub == null || !server.store.subs(user, p.get("game_id")).contains(sub)) {
                    throw new PlatformServer.Reply(0, "小号不存在");
                }
                store.login(sub);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("uid", sub.uid);
                info.put("nickname", sub.nickname);
                info.put("user_play_token", sub.playToken);
                info.put("idcard", user.idcard);
                info.put("realname", user.realname);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("Info", info);
                return data;
            }
        });
        server.route("/user/userPlayTransfer", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                Store.SubAccount chosen = null;
                for (Store.SubAccount sub : server.store.subs(user, p.get("game_id"))) {
                    if (String.valueOf(sub.id).equals(p.get("id"))) {
                        chosen = sub;
                    }
                }
                if (chosen == null) {
                    throw new PlatformServer.Reply(0, "小号不存在");
                }
                // is_all 1: no default sub-account any more; else the chosen one is the only default
                for (Store.SubAccount sub : server.store.subs(user, p.get("game_id"))) {
                    sub.isDefault = !"1".equals(p.get("is_all")) && sub == chosen ? 1 : 0;
                }
                return new LinkedHashMap<String, Object>();
            }
        });
        server.route("/user/LoginLayer", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                server.user(p).subTipsSeen = true;
                return new LinkedHashMap<String, Object>();
            }
        });
    }

    /** A login's reply: the userInfo, and is_password 1 while the account has no password yet. */
    private Map<String, Object> loggedIn(Store.User user) {
        server.store.login(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", server.userInfo(user));
        data.put("is_password", user.password.isEmpty() ? 1 : 0);
        return data;
    }

    private static String value(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }
}
