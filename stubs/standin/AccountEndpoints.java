package standin;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's endpoints for the personal center's account tab: user info, nickname, portrait, phone, passwords, real name.
 */
class AccountEndpoints {

    private final PlatformServer server;
    /** Users who have proved their old phone (changeMobileFirst) and may now change it. */
    private final Map<Store.User, Boolean> oldPhoneChecked = Collections.synchronizedMap(new HashMap<Store.User, Boolean>());
    /** The one-time token modPaycode hands out after the SMS check, which modPayPasswordNew must bring back. */
    private final Map<Store.User, String> payCodeTokens = Collections.synchronizedMap(new HashMap<Store.User, String>());

    AccountEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        // SMS codes (login, forget password and the account pages): each type has its own rule on the number;
        // the code itself is read from store.smsCodes
        server.route("/Many/sendCode", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                String type = p.get("type") == null ? "" : p.get("type");
                if (type.isEmpty()) {
                    throw new PlatformServer.Reply(0, "短信类型错误");
                }
                String mobile = mobile(p);
                if (type.equals("forgetcode") && store.byMobile(mobile) == null) {
                    throw new PlatformServer.Reply(0, "该手机号未绑定账号");
                }
                if (type.equals("bindMobile") || type.equals("changeMobile")) {
                    if (store.byMobile(mobile) != null) {
                        throw new PlatformServer.Reply(0, "该手机号已被绑定");
                    }
                } else if (type.equals("changeMobileFirst") || type.equals("modPaycode")) {
                    Store.User user = store.users.get(p.get("username"));
                    if (user == null) {
                        throw new PlatformServer.Reply(0, "用户不存在");
                    }
                    boundPhone(user, mobile);
                }
                store.sendCode(mobile);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", 1);
                data.put("verify", 0);
                return data;
            }
        });
        server.route("/user/bindMobile", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String mobile = mobile(p);
                if (!user.mobile.isEmpty()) {
                    throw new PlatformServer.Reply(0, "已绑定手机号");
                }
                if (store.byMobile(mobile) != null) {
                    throw new PlatformServer.Reply(0, "该手机号已被绑定");
                }
                code(mobile, p);
                user.mobile = mobile;
                return null;
            }
        });
        // changing the bound phone: first the old number's code, then the new number's
        server.route("/user/changeMobileFirst", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String mobile = mobile(p);
                boundPhone(user, mobile);
                code(mobile, p);
                oldPhoneChecked.put(user, true);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", 1);
                return data;
            }
        });
        server.route("/user/changeMobile", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String mobile = mobile(p);
                if (oldPhoneChecked.get(user) == null) {
                    throw new PlatformServer.Reply(0, "请先验证原手机号");
                }
                if (store.byMobile(mobile) != null) {
                    throw new PlatformServer.Reply(0, "该手机号已被绑定");
                }
                code(mobile, p);
                oldPhoneChecked.remove(user);
                user.mobile = mobile;
                return userInfo(user);
            }
        });
        server.route("/user/changePassword", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String password = String.valueOf(p.get("new_password"));
                if (!user.password.equals(p.get("old_password"))) {
                    throw new PlatformServer.Reply(0, "原密码错误");
                }
                if (!password.equals(p.get("new_again_password"))) {
                    throw new PlatformServer.Reply(0, "两次输入的新密码不一致");
                }
                if (!password.matches("^[A-Za-z0-9]{6,15}$")) {
                    throw new PlatformServer.Reply(0, "密码为6-15位字母或数字");
                }
                user.password = password;
                // the old login session ends; the answer carries the new one's token, which the SDK's logout sends
                store.login(user);
                return userInfo(user);
            }
        });
        // the security password: the bound phone's code (modPaycode) gives a token, the new password comes with it
        server.route("/user/modPaycode", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String mobile = mobile(p);
                boundPhone(user, mobile);
                code(mobile, p);
                String token = UUID.randomUUID().toString().replace("-", "");
                payCodeTokens.put(user, token);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", token);
                return data;
            }
        });
        server.route("/user/modPayPasswordNew", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String token = payCodeTokens.get(user);
                if (token == null || !token.equals(p.get("tokens")) || !user.mobile.equals(p.get("mobile"))) {
                    throw new PlatformServer.Reply(0, "验证已失效，请重新获取验证码");
                }
                String password = String.valueOf(p.get("pay_password"));
                if (!password.matches("^\\d{6}$")) {
                    throw new PlatformServer.Reply(0, "安全密码必须为6位数字");
                }
                payCodeTokens.remove(user);
                user.payPassword = password;
                return null;
            }
        });
        server.route("/user/changeNickName", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String nickname = String.valueOf(p.get("nickname")).trim();
                if (nickname.isEmpty() || nickname.length() > 8) {
                    throw new PlatformServer.Reply(0, "昵称为1-8个字");
                }
                user.nickname = nickname;
                return null;
            }
        });
        // the portrait is the address of an object the stand-in received through the OSS PutObject
        server.route("/user/uploadPortrait", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) throws PlatformServer.Reply {
                Store.User user = server.user(p);
                String portrait = String.valueOf(p.get("portrait"));
                String path;
                try {
                    path = new URI(portrait).getPath();
                } catch (Exception e) {
                    path = null;
                }
                if (path == null || !server.ossObjects.containsKey(path)) {
                    throw new PlatformServer.Reply(0, "头像文件不存在");
                }
                user.portrait = portrait;
                return null;
            }
        });
    }

    /** {"userInfo": ...}, the reply of getUserInfo (PayEndpoints) and of the calls that change the user. */
    private Map<String, Object> userInfo(Store.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", server.userInfo(user));
        return data;
    }

    private static String mobile(Map<String, String> p) throws PlatformServer.Reply {
        String mobile = String.valueOf(p.get("mobile"));
        if (!mobile.matches("^1\\d{10}$")) {
            throw new PlatformServer.Reply(0, "手机号码格式不正确");
        }
        return mobile;
    }

    private static void boundPhone(Store.User user, String mobile) throws PlatformServer.Reply {
        if (user.mobile.isEmpty()) {
            throw new PlatformServer.Reply(0, "请先绑定手机号");
        }
        if (!user.mobile.equals(mobile)) {
            throw new PlatformServer.Reply(0, "手机号与绑定手机号不一致");
        }
    }

    private void code(String mobile, Map<String, String> p) throws PlatformServer.Reply {
        if (!server.store.takeCode(mobile, p.get("sms_code"))) {
            throw new PlatformServer.Reply(0, "验证码错误");
        }
    }
}
