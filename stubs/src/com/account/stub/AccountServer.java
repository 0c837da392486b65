/*
 * Stand-in for the SDK's account server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that keeps accounts, tokens, binds and mailed codes in memory. Form-encoded POST in,
 * {"code":0,"msg":"","data":{...}} out; a refusal is a non-zero code with its message.
 */
package com.account.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountServer {

    /** A refusal: its code and message reach the SDK as ApiError. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Route {
        JSONObject handle(Map<String, String> p) throws Exception;
    }

    public static class Account {
        public final String uid;
        public String username;
        public String passwordMd5 = "";
        public boolean guest;
        public String openType;
        public String email;
        public boolean needActive;
        public boolean isNew = true;
        /** Deletion asked for while the product has a trash time: the account waits to be deleted. */
        public boolean trashed;
        /** openType -> the provider's user id and account name bound to this account. */
        public final Map<String, String[]> binds = new LinkedHashMap<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** authToken -> uid */
    public final Map<String, String> tokens = new HashMap<>();
    /** email -> codes "mailed" to it, newest last */
    public final Map<String, List<String>> outbox = new HashMap<>();
    /** "email type" -> the code last mailed to the email for that type (1 register, 2 new email, 3 current email, 4 reset) */
    private final Map<String, String> codes = new HashMap<>();
    /** uids reported as new users */
    public final List<String> newUsers = new ArrayList<>();
    /** Unused invite codes; each activates one account (or is one register's referral) and is used up. */
    public final Set<String> inviteCodes = new HashSet<>();
    /** productOrderId -> the pay info uploaded for it */
    public final Map<String, Map<String, String>> payments = new LinkedHashMap<>();
    /** What init answers; a test may change it before the SDK's init. */
    public final JSONObject initData;
    private int nextUid = 10001;

    private AccountServer(int port) throws IOException {
        try {
            initData = new JSONObject()
                    .put("loginTypes", new JSONArray().put("1").put("6").put("8").put("13"))
                    .put("productConfig", new JSONObject().put("guestShowBind", true).put("trashTime", 0)
                            .put("publicKey", "play-public-key"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            String body;
            try {
                Map<String, String> params = parse(read(exchange.getRequestBody()));
                body = answer(exchange.getRequestURI().getPath(), params);
            } catch (Exception e) {
                body = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });

        route("/v1/system/init", p -> initData);
        route("/v1/system/agreement", p -> new JSONObject()
                .put("agreement", "Terms of service: play fair.")
                .put("privacy", "Privacy policy: we keep your account data.")
                .put("thirdAgreement", "Third-party terms."));
        route("/v1/user/registerVisitor", p -> {
            Account a = newAccount("guest" + nextUid);
            a.guest = true;
            a.openType = "1";
            return login(a);
        });
        route("/v1/user/loginByName", p -> {
            Account a = byName(p.get("username"));
            // LoginPresenter2 sends the code last mailed to the account's current email (type 3) instead of a password.
            boolean byCode = a != null && p.containsKey("oauthCode") && checkCode(a.email, "3", p.get("oauthCode"));
            if (a == null || !byCode && !a.passwordMd5.equals(p.get("password"))) {
                throw new Fail(40001, "wrong account or password");
            }
            return login(a);
        });
        route("/v1/user/autoLogin", p -> login(byToken(p.get("authToken"))));
        route("/v1/user/userLoginByOtherSdk", p -> {
            String openType = p.get("openType");
            String token = p.get("access_token");
            if (token == null || token.isEmpty()) {
                throw new Fail(40004, "invalid third-party token");
            }
            // TapTap tokens are MAC tokens, TikTok's need the PKCE verifier, Play Games sends an OAuth 2 code.
            if ("21".equals(openType) && p.getOrDefault("mac_key", "").isEmpty()
                    || "27".equals(openType) && p.getOrDefault("code_verifier", "").isEmpty()
                    || "17".equals(openType) && !"Oauth2".equals(p.get("oauthType"))) {
                throw new Fail(40005, "incomplete third-party credentials");
            }
            String openId = p.get("userOpenId");
            // Providers whose SDK gives no user id send "null": the token stands for the player.
            if (openId == null || openId.isEmpty() || "null".equals(openId)) {
                openId = token;
            }
            Account a = byBind(openType, openId);
            if (a == null) {
                a = newAccount(openType + "_" + openId);
                a.openType = openType;
                a.binds.put(openType, new String[]{openId, p.getOrDefault("otherAccountName", "")});
            }
            return login(a);
        });
        route("/v1/auth/getUserInfo", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                throw new Fail(40002, "no such user");
            }
            return new JSONObject().put("uid", a.uid).put("username", a.username)
                    .put("email", a.email).put("bindInfo", bindInfo(a));
        });
        // The user centre: code check, binds, email change, password change, deletion.
        route("/v1/user/ckMailCode", p -> {
            if (!checkCode(p.get("email"), p.get("sendType"), p.get("code"))) {
                throw new Fail(40013, "wrong verification code");
            }
            return null;
        });
        route("/v1/auth/bindMail", p -> {
            Account a = byToken(p.get("authToken"));
            String email = p.get("email");
            checkEmailFree(a, email);
            if (!checkCode(email, "2", p.get("code"))) {
                throw new Fail(40013, "wrong verification code");
            }
            a.email = email;
            a.username = email;
            a.passwordMd5 = p.get("password");
            if (a.guest) {
                a.openType = "13"; // a guest's account becomes an email account
            }
            a.guest = false;
            return bindInfo(a);
        });
        route("/v1/auth/reBindMail", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null || a.email == null || !a.email.equals(p.get("email"))) {
                throw new Fail(40022, "the current email does not match");
            }
            if (!checkCode(a.email, "3", p.get("code"))) {
                throw new Fail(40013, "wrong verification code");
            }
            String newEmail = p.get("newEmail");
            checkEmailFree(a, newEmail);
            if (!checkCode(newEmail, "2", p.get("newCode"))) {
                throw new Fail(40013, "wrong verification code");
            }
            if (a.username.equals(a.email)) {
                a.username = newEmail;
            }
            a.email = newEmail;
            return login(a);
        });
        route("/v1/auth/bindOtherSdk", p -> {
            Account a = byToken(p.get("authToken"));
            String openType = p.get("openType");
            String openId = p.get("userOpenId");
            if (openId == null || openId.isEmpty()) {
                openId = p.get("access_token");
            }
            if (openId == null || openId.isEmpty()) {
                throw new Fail(40004, "invalid third-party token");
            }
            Account other = byBind(openType, openId);
            if (other != null && other != a) {
                throw new Fail(40021, "this account is already bound to another user");
            }
            a.binds.put(openType, new String[]{openId, p.getOrDefault("otherAccountName", "")});
            return bindInfo(a);
        });
        route("/v1/auth/changePassword", p -> {
            Account a = byToken(p.get("authToken"));
            if (!a.passwordMd5.equals(p.get("oldPassword"))) {
                throw new Fail(40023, "the old password is wrong");
            }
            a.passwordMd5 = p.get("newPassword");
            return null;
        });
        route("/v1/auth/destroyAccount", p -> {
            Account a = byToken(p.get("authToken"));
            if (a.trashed) {
                throw new Fail(40082, "this account is already waiting to be deleted");
            }
            if (initData.getJSONObject("productConfig").optInt("trashTime") > 0) {
                a.trashed = true;
            } else {
                accounts.remove(a.uid);
                tokens.values().removeIf(a.uid::equals);
            }
            return null;
        });
        route("/v1/user/uploadNewUser", p -> {
            newUsers.add(p.get("uid"));
            return null;
        });
        route("/v1/user/checkAccount", p -> {
            if (byName(p.get("username")) == null) {
                throw new Fail(40012, "no account with this name");
            }
            return null;
        });
        route("/v1/user/sendEmailCode", p -> {
            String email = p.get("email");
            String type = p.get("type");
            if ("1".equals(type) && byEmail(email) != null) {
                throw new Fail(40011, "this email is already registered");
            }
            if ("4".equals(type) && byEmail(email) == null) {
                throw new Fail(40012, "no account with this email");
            }
            mail(email, type);
            return null;
        });
        route("/v1/user/registerByEmail", p -> {
            String email = p.get("email");
            if (byEmail(email) != null) {
                throw new Fail(40011, "this email is already registered");
            }
            JSONObject product = initData.optJSONObject("productConfig");
            if (product.optBoolean("regMailVerify") && !checkCode(email, "1", p.get("code"))) {
                throw new Fail(40013, "wrong verification code");
            }
            // With invites open, an account registered without a referral code must be activated
            // with an invite code before it can play; a referral code must be a valid one.
            String invite = p.getOrDefault("inviteCode", "");
            JSONObject regInvite = product.optJSONObject("regInvite");
            boolean invitesOpen = regInvite != null && regInvite.optBoolean("isOpen");
            if (invitesOpen && !invite.isEmpty() && !inviteCodes.remove(invite)) {
                throw new Fail(40014, "invalid invite code");
            }
            Account a = newAccount(email);
            a.email = email;
            a.openType = "13";
            a.passwordMd5 = p.get("password");
            a.needActive = invitesOpen && invite.isEmpty();
            return login(a);
        });
        route("/v1/user/findPassByEmail", p -> {
            Account a = byEmail(p.get("email"));
            if (a == null) {
                throw new Fail(40012, "no account with this email");
            }
            if (!checkCode(a.email, "4", p.get("code"))) {
                throw new Fail(40013, "wrong verification code");
            }
            a.passwordMd5 = p.get("newPassword");
            return login(a);
        });
        route("/v1/auth/activePlayer", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                throw new Fail(40002, "no such user");
            }
            if (!inviteCodes.remove(p.get("activeCode"))) {
                throw new Fail(40014, "invalid invite code");
            }
            a.needActive = false;
            return null;
        });
        route("/v1/pay/uploadPayInfo", p -> {
            JSONObject purchase = new JSONObject(p.getOrDefault("purchaseData", "{}"));
            if (!purchase.optString("obfuscatedProfileId").equals(p.get("orderId"))) {
                throw new Fail(50001, "purchase does not belong to this order");
            }
            for (Map<String, String> paid : payments.values()) {
                if (paid.get("purchaseData").contains(purchase.optString("purchaseToken"))) {
                    throw new Fail(50002, "purchase already credited");
                }
            }
            payments.put(p.get("productOrderId"), p);
            return new JSONObject().put("productOrderId", p.get("productOrderId"));
        });
    }

    public static AccountServer start(int port) throws IOException {
        AccountServer server = new AccountServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The code last mailed to this email, or null. */
    public synchronized String lastCode(String email) {
        List<String> codes = outbox.get(email);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** "Mails" a fresh six-digit code of this type to the email and returns it. */
    public synchronized String mail(String email, String type) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        outbox.computeIfAbsent(email, k -> new ArrayList<>()).add(code);
        codes.put(email + " " + type, code);
        return code;
    }

    public synchronized Account newAccount(String username) {
        Account a = new Account(String.valueOf(nextUid++));
        a.username = username;
        accounts.put(a.uid, a);
        return a;
    }

    public synchronized Account byName(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && email.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** A code is good when it is the last one mailed to the email for this type. */
    public synchronized boolean checkCode(String email, String type, String code) {
        return code != null && code.equals(codes.get(email + " " + type));
    }

    public synchronized Account byBind(String openType, String openId) {
        for (Account a : accounts.values()) {
            String[] bind = a.binds.get(openType);
            if (bind != null && bind[0].equals(openId)) {
                return a;
            }
        }
        return null;
    }

    /** The account a token belongs to; an unknown token is refused. */
    public synchronized Account byToken(String token) throws Fail {
        Account a = token == null ? null : accounts.get(tokens.get(token));
        if (a == null) {
            throw new Fail(40003, "login expired, please log in again");
        }
        return a;
    }

    /** Refuses an email another account already holds. */
    public synchronized void checkEmailFree(Account a, String email) throws Fail {
        if (email == null || email.isEmpty()) {
            throw new Fail(40020, "the email is empty");
        }
        for (Account other : accounts.values()) {
            if (other != a && (email.equals(other.email) || email.equals(other.username))) {
                throw new Fail(40020, "this email is already used by another account");
            }
        }
    }

    /** Issues a token and answers the login data; an account is new only at its first login. */
    public synchronized JSONObject login(Account a) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.uid);
        JSONObject user = new JSONObject().put("uid", a.uid).put("displayUid", a.uid)
                .put("username", a.username).put("token", token).put("isGuest", a.guest)
                .put("isNewUser", a.isNew).put("openType", a.openType)
                .put("needActive", a.needActive).put("bindInfo", bindInfo(a));
        a.isNew = false;
        return new JSONObject().put("authToken", token).put("userData", user);
    }

    private static final String[][] BIND_KEYS = {{"6", "bindFB"}, {"8", "bindGoogle"}, {"13", "bindEmail"},
            {"14", "bindVK"}, {"17", "bindPlay"}, {"11", "bindLine"}, {"10", "bindTwitter"}, {"9", "bindNaver"},
            {"21", "bdTapTap"}, {"16", "signApple"}, {"27", "bdTiktok"}, {"31", "bdKakao"}};

    public JSONObject bindInfo(Account a) throws JSONException {
        JSONObject info = new JSONObject();
        for (String[] key : BIND_KEYS) {
            String[] bind = a.binds.get(key[0]);
            String name = "13".equals(key[0]) ? a.email : bind == null ? null : bind[1];
            boolean bound = "13".equals(key[0]) ? a.email != null : bind != null;
            info.put(key[1], new JSONObject().put("isBind", bound).put("otherAccountName", name));
        }
        return info;
    }

    private synchronized String answer(String path, Map<String, String> params) throws Exception {
        Route route = routes.get(path);
        if (route == null) {
            return new JSONObject().put("code", 404).put("msg", "no such path " + path).toString();
        }
        try {
            JSONObject data = route.handle(params);
            return new JSONObject().put("code", 0).put("msg", "").put("data", data == null ? new JSONObject() : data).toString();
        } catch (Fail f) {
            return new JSONObject().put("code", f.code).put("msg", f.getMessage()).toString();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
