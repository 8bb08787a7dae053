/*
 * Stand-in for the app's backend, accounts part (AccountApi): users, passwords, SMS verify codes per phone,
 * WeChat sign-in (the WeChat code is taken as the user's opaque WeChat identity) and the login token, whose
 * first '.'-separated segment is the Base64 of the user's UserInfoBean JSON.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.server.StandInServer.*;

final class Accounts {
    /** Fields of UserInfoBean; the token carries them. */
    static final class User {
        int id;
        String appid, unionid, openid, wei_unionid, ali_unionid, name, thumb, phone;
        Integer sex;
        String birth, country, city, star_sign;
        int is_secure, is_push_msg = 1, is_set_pwd, is_bind_wechat, is_bind_alipay;
        String agent_type;
        long expiration;
        transient String password;
    }

    static final List<User> users = new ArrayList<>();
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();

    private Accounts() {
    }

    static void reset() {
        users.clear();
        tokens.clear();
        codes.clear();
    }

    static void routes() {
        route("GET", "/verify-code/([^/]+)", r -> sendCode(r.p(1)));
        route("POST", "/login/verify-code", r -> {
            String phone = phone(r.str("phone"));
            checkCode(phone, r.str("code"));
            User u = byPhone(phone);
            return login(u != null ? u : create(phone, null));
        });
        route("POST", "/login/password", r -> {
            User u = byPhone(r.str("phone"));
            if (u == null) throw err(1, "账号不存在");
            if (u.password == null) throw err(1, "该账号未设置密码，请使用验证码登录");
            if (!u.password.equals(r.str("password"))) throw err(1, "密码错误");
            return login(u);
        });
        route("POST", "/wx/auth/login/app", r -> {
            String code = r.str("code");
            if (empty(code)) throw err(1, "微信授权失败");
            // WeChat's own authorization codes are single-use and are exchanged at WeChat for an
            // openid and unionid; here the code is matched as it is, so sending the same code
            // again finds the user it created.
            User u = byWechat(code);
            return login(u != null ? u : create(null, code));
        });
        route("POST", "/register/phone", r -> {
            String phone = phone(r.str("phone"));
            User u = r.userOrNull(), other = byPhone(phone);
            if (u != null && u.phone != null) throw err(1, "已绑定手机号");
            if (other != null) throw err(1, "该手机号已注册");
            checkCode(phone, r.str("code"));
            if (u == null) return login(create(phone, null));
            u.phone = phone;
            return login(u);
        });
        route("PUT", "/user/phone/update", r -> {
            User u = r.user();
            String phone = phone(r.str("phone"));
            User other = byPhone(phone);
            if (other != null && other != u) throw err(1, "该手机号已被其他账号使用");
            checkCode(phone, r.str("code"));
            u.phone = phone;
            return login(u);
        });
        route("PUT", "/user/password/set", r -> {
            User u = r.user();
            u.password = password(r.str("password"));
            return login(u);
        });
        route("PUT", "/user/password/reset", r -> {
            User u = byPhone(phone(r.str("phone")));
            if (u == null) throw err(1, "账号不存在");
            String password = password(r.str("password"));
            checkCode(u.phone, r.str("code"));
            u.password = password;
            return login(u);
        });
        route("POST", "/user/wechat/bind", r -> {
            User u = r.user();
            String code = r.str("code");
            if (empty(code)) throw err(1, "微信授权失败");
            User other = byWechat(code);
            if (other != null && other != u) throw err(1, "该微信已绑定其他账号");
            u.wei_unionid = u.openid = code;
            return login(u);
        });
        route("POST", "/user/wechat/unbind", r -> {
            User u = r.user();
            if (u.wei_unionid == null) throw err(1, "未绑定微信");
            u.wei_unionid = u.openid = null;
            return login(u);
        });
        route("PUT", "/user/update", r -> {
            User u = r.user();
            String name = r.str("nick_name");
            if (empty(name)) throw err(1, "昵称不能为空");
            u.name = name.trim();
            Double sex = r.num("sex");
            if (sex != null) u.sex = sex.intValue();
            if (r.str("birth") != null) u.birth = r.str("birth");
            if (r.str("star_sign") != null) u.star_sign = r.str("star_sign");
            return login(u);
        });
    }

    static User fromToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id - 1);
    }

    private static Object sendCode(String phone) {
        phone(phone);
        // The code is only kept in codes under the phone: a second request replaces the first, and
        // checkCode removes it after one match, so each code works once.
        String code = digits(6);
        codes.put(phone, code);
        JsonObject o = fail(0, "验证码已发送");
        o.addProperty("status", 1);
        return o;
    }

    private static void checkCode(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || !sent.equals(code)) throw err(1, "验证码错误");
        codes.remove(phone);
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw err(1, "手机号格式不正确");
        return phone;
    }

    private static String password(String password) {
        if (empty(password)) throw err(1, "请输入密码");
        return password;
    }

    private static User byPhone(String phone) {
        for (User u : users) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    private static User byWechat(String code) {
        for (User u : users) if (code.equals(u.wei_unionid)) return u;
        return null;
    }

    private static User create(String phone, String wechat) {
        User u = new User();
        u.id = users.size() + 1;
        u.unionid = String.format("u%08d", u.id);
        u.phone = phone;
        u.wei_unionid = u.openid = wechat;
        users.add(u);
        return u;
    }

    /** A LoginBean answer with a fresh token that carries the user's current state. */
    private static Object login(User u) {
        u.is_set_pwd = u.password == null ? 0 : 1;
        u.is_bind_wechat = u.wei_unionid == null ? 0 : 1;
        u.expiration = now() + 30 * 86400L;
        String head = Base64.getEncoder().encodeToString(GSON.toJson(u).getBytes(StandardCharsets.UTF_8));
        String token = head + "." + md5(head + RND.nextLong()).toLowerCase();
        tokens.put(token, u.id);
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        return data;
    }
}
