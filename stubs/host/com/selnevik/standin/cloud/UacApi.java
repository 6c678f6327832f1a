// Stand-in for the vendor cloud used by runs and tests: the uib (registration) and uac (accounts, devices, shares) API.
package com.selnevik.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.selnevik.standin.cloud.CloudServer.Call;
import com.selnevik.standin.cloud.CloudServer.Reply;
import com.selnevik.standin.cloud.CloudState.Account;
import com.selnevik.standin.cloud.CloudState.Device;
import com.selnevik.standin.cloud.CloudState.Share;

import java.util.LinkedHashSet;
import java.util.Set;

import static com.selnevik.standin.cloud.CloudState.key;
import static com.selnevik.standin.cloud.CloudState.obj;

/**
 * Paths follow com.base.data.APIURL's builders. Path segments are counted after the route prefix;
 * most uac paths start with the customer id "00s/01" and the app id, so the e-mail is segment 3.
 * Failures answer with the app's status code both as HTTP status and as {"status":"code"}.
 */
final class UacApi {

    private final CloudState st;

    UacApi(CloudState st) {
        this.st = st;
    }

    void register(CloudServer s) {
        s.route("/uib/GET/userReg/", new CloudServer.Handler() {
            public Reply handle(Call c) { return userReg(c); }
        });
        s.route("/uac/SET/userLogin/", new CloudServer.Handler() {
            public Reply handle(Call c) { return login(c); }
        });
        s.route("/uac/GET/listDevice/", new CloudServer.Handler() {
            public Reply handle(Call c) { return listDevice(c); }
        });
        s.route("/uac/GET/getUserPhoto/", new CloudServer.Handler() {
            public Reply handle(Call c) { return userInfo(c, true); }
        });
        s.route("/uac/GET/getUserInfo/", new CloudServer.Handler() {
            public Reply handle(Call c) { return userInfo(c, false); }
        });
        s.route("/uac/GET/userActivation/", new CloudServer.Handler() {
            public Reply handle(Call c) { return activation(c); }
        });
        s.route("/uac/setPrivacy/", new CloudServer.Handler() {
            public Reply handle(Call c) { return setPrivacy(c); }
        });
        s.route("/uac/SET/uResendAct/", new CloudServer.Handler() {
            public Reply handle(Call c) { return sendSignUpCode(c); }
        });
        s.route("/uac/SET/resetPw/", new CloudServer.Handler() {
            public Reply handle(Call c) { return sendResetCode(c); }
        });
        s.route("/uac/SET/uCreateAcc/", new CloudServer.Handler() {
            public Reply handle(Call c) { return verify(c, c.seg(5), true); }
        });
        s.route("/uac/SET/checkVerifyCode/", new CloudServer.Handler() {
            public Reply handle(Call c) { return verify(c, c.seg(4), false); }
        });
        s.route("/uac/SET/setPw/", new CloudServer.Handler() {
            public Reply handle(Call c) { return setPw(c); }
        });
        s.route("/uac/SET/userStatusInfo/", new CloudServer.Handler() {
            public Reply handle(Call c) { return userStatusInfo(c); }
        });
        s.route("/uac/SET/logout/", new CloudServer.Handler() {
            public Reply handle(Call c) { return logout(c); }
        });
        s.route("/uac/SET/delAcc/", new CloudServer.Handler() {
            public Reply handle(Call c) { return delAcc(c); }
        });
        s.route("/uac/SET/addDevice/", new CloudServer.Handler() {
            public Reply handle(Call c) { return addDevice(c); }
        });
        s.route("/uac/SET/setShareAlias/", new CloudServer.Handler() {
            public Reply handle(Call c) { return setShareAlias(c); }
        });
        s.route("/uac/SET/delDevice/", new CloudServer.Handler() {
            public Reply handle(Call c) { return delDevice(c); }
        });
        s.route("/uac/GET/shareList/", new CloudServer.Handler() {
            public Reply handle(Call c) { return shareList(c); }
        });
        s.exact("/uac/changePw", new CloudServer.Handler() {
            public Reply handle(Call c) { return changePw(c); }
        });
        s.exact("/uac/feedback", new CloudServer.Handler() {
            public Reply handle(Call c) { return feedback(c); }
        });
        s.exact("/uac/setDevInfo", new CloudServer.Handler() {
            public Reply handle(Call c) { return setDevInfo(c); }
        });
        s.exact("/uac/invite", new CloudServer.Handler() {
            public Reply handle(Call c) { return invite(c); }
        });
        s.exact("/uac/uidAddDevice", new CloudServer.Handler() {
            public Reply handle(Call c) { return uidAddDevice(c); }
        });
        s.exact("/uac/lostcode", new CloudServer.Handler() {
            public Reply handle(Call c) { return lostCode(c); }
        });
        s.exact("/uac/lostphone", new CloudServer.Handler() {
            public Reply handle(Call c) { return lostPhone(c); }
        });
        s.exact("/uac/lost", new CloudServer.Handler() {
            public Reply handle(Call c) { return lostPage(); }
        });
        s.exact("/uac/setUDF", new CloudServer.Handler() {
            public Reply handle(Call c) { return udf(c, true); }
        });
        s.exact("/uac/getUDF", new CloudServer.Handler() {
            public Reply handle(Call c) { return udf(c, false); }
        });
    }

    // ---------------------------------------------------------------- credentials

    /** The password as sent in header dcsn: raw, with only "/" escaped, or URL-encoded. */
    static Set<String> dcsnCandidates(String raw) {
        Set<String> c = new LinkedHashSet<String>();
        if (raw == null) {
            return c;
        }
        c.add(raw);
        c.add(raw.replace("%2F", "/").replace("%2f", "/"));
        c.add(CloudServer.formDecode(raw));
        return c;
    }

    static boolean passwordOk(Account a, String raw) {
        return raw != null && dcsnCandidates(raw).contains(a.password);
    }

    private static boolean blankToken(String t) {
        return t == null || t.isEmpty() || "null".equals(t);
    }

    /** The token in a path must be the account's current uac token: null when fine, else 465/401. */
    private Reply needToken(String token, Account a) {
        Account owner = st.uacUser(token);
        if (owner == null) {
            return Reply.code("465");
        }
        return owner == a ? null : Reply.code("401");
    }

    /** The LOGIN_TOKEN slot: empty/"null" (the app never registered), or a token this server gave. */
    private boolean loginTokenOk(String lt) {
        return blankToken(lt) || st.uibTokens.containsKey(lt) || st.uacTokens.containsKey(lt);
    }

    // ---------------------------------------------------------------- uib

    /** /uib/GET/userReg/00s/01/&lt;cid&gt;/android/&lt;uuid&gt;/&lt;ip&gt;/&lt;ts&gt; */
    private Reply userReg(Call c) {
        synchronized (st) {
            String uuid = c.seg(4);
            if (uuid.isEmpty()) {
                return Reply.code("400");
            }
            String token = "ub" + CloudState.hex(16);
            st.uibTokens.put(token, uuid);
            String hostPort = st.baseUrl.substring("https://".length());
            JsonObject r = obj("Return status", "200", "token", token,
                    "uacDomain", st.baseUrl, "uacIP", hostPort, "psbDomain", st.baseUrl, "psbIP", hostPort,
                    "dibDomain", st.baseUrl, "dibIP", hostPort, "relayDomain", "localhost", "relayIP", "127.0.0.1",
                    "relayPort", "10003", "p2pPort", "10000");
            return Reply.ok(obj("uibReturn", r));
        }
    }

    // ---------------------------------------------------------------- login and account

    /** /uac/SET/userLogin/00s/01/&lt;cid&gt;/&lt;email&gt;//&lt;ver&gt;/&lt;uuid&gt;/&lt;lt&gt;/&lt;ts&gt;/dc/&lt;lang&gt;/&lt;app&gt;, header dcsn */
    private Reply login(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            if (!passwordOk(a, c.header("dcsn"))) {
                return Reply.code("462");
            }
            if (!loginTokenOk(c.seg(7))) {
                return Reply.code("465");
            }
            String token = st.issueUacToken(a);
            return Reply.ok(obj("status", "200", "token", token, "prvt", a.privacy ? "1" : "",
                    "userEmail", a.email, "userAlias", a.nickname));
        }
    }

    /** /uac/GET/listDevice/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;tok&gt;/&lt;ts&gt; */
    private Reply listDevice(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(4), a);
            if (bad != null) {
                return bad;
            }
            JsonArray list = new JsonArray();
            JsonArray share = new JsonArray();
            for (Device d : st.devicesOf(a.email)) {
                list.add(st.deviceEntry(d, a.email));
                if (key(d.admin).equals(key(a.email))) {
                    boolean shared = false;
                    for (Share sh : st.shares) {
                        shared |= sh.deviceId.equals(d.id);
                    }
                    share.add(obj("deviceID", d.id, "shared", shared ? "1" : "0"));
                }
            }
            JsonObject inner = new JsonObject();
            inner.add("list", list);
            inner.add("share", share);
            JsonObject r = obj("status", "200");
            r.add("list", inner);
            r.addProperty("reqAMSvr", st.baseUrl);
            return Reply.ok(r);
        }
    }

    /**
     * /uac/GET/getUserPhoto/00s/01/&lt;cid&gt;/&lt;email&gt;/admin/&lt;tok&gt;/&lt;ts&gt; (any signed-in user may read the
     * photo of an account, e.g. of those a device is shared with) and
     * /uac/GET/getUserInfo/00s/01/&lt;cid&gt;/&lt;email&gt;//&lt;tok&gt;/&lt;ts&gt; (own account only).
     */
    private Reply userInfo(Call c, boolean photo) {
        synchronized (st) {
            Account caller = st.uacUser(c.seg(5));
            if (caller == null) {
                return Reply.code("465");
            }
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            if (!photo && a != caller) {
                return Reply.code("401");
            }
            JsonObject user = obj("userEmail", a.email, "userAlias", a.nickname, "userPhoneNum", a.phone,
                    "userPhoto", a.photo);
            if (!photo) {
                user.addProperty("prvt", a.privacy ? "1" : "");
            }
            JsonObject r = obj("status", "200");
            r.add("user", user);
            return Reply.ok(r);
        }
    }

    /** /uac/GET/userActivation/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;tok&gt;/&lt;ts&gt; */
    private Reply activation(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            return Reply.ok(obj("status", "200", "userEmail", a.email, "activation", "1"));
        }
    }

    /**
     * /uac/setPrivacy/&lt;email&gt;/&lt;app&gt;/&lt;tok&gt;. The app sends it right after sign-up and on a first
     * login before it stores the login token, so the token is only checked when it is one this
     * server gave to another account.
     */
    private Reply setPrivacy(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(0));
            if (a == null) {
                return Reply.code("466");
            }
            Account owner = st.uacUser(c.seg(2));
            if (owner != null && owner != a) {
                return Reply.code("401");
            }
            a.privacy = true;
            return Reply.ok(obj("status", "200"));
        }
    }

    // ---------------------------------------------------------------- sign-up and password reset

    /** /uac/SET/uResendAct/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;lt&gt;/&lt;ts&gt;/dc/&lt;lang&gt;: mails a sign-up code. */
    private Reply sendSignUpCode(Call c) {
        synchronized (st) {
            String email = c.seg(3).trim();
            if (!CloudState.validEmail(email)) {
                return Reply.code("400");
            }
            if (st.account(email) != null) {
                return Reply.code("463");
            }
            if (!loginTokenOk(c.seg(4))) {
                return Reply.code("465");
            }
            CloudState.Code code = st.newCode("signup|" + key(email), "signup");
            st.mail(email, "Your verification code",
                    "Welcome! Enter this code in the app to confirm your e-mail address: " + code.code, code.code);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** /uac/SET/resetPw/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;lt&gt;/&lt;ts&gt;/dc/&lt;lang&gt;: mails a reset code. */
    private Reply sendResetCode(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            if (!loginTokenOk(c.seg(4))) {
                return Reply.code("465");
            }
            CloudState.Code code = st.newCode("reset|" + key(a.email), "reset");
            st.mail(a.email, "Reset your password",
                    "Enter this code in the app to set a new password: " + code.code, code.code);
            return Reply.ok(obj("status", "200"));
        }
    }

    /**
     * /uac/SET/checkVerifyCode/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;code&gt;/&lt;lt&gt;/&lt;ts&gt; (sign-up or reset code) and
     * /uac/SET/uCreateAcc/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;ip&gt;/&lt;code&gt;/&lt;lt&gt;/&lt;ts&gt; (sign-up code only).
     */
    private Reply verify(Call c, String given, boolean signUpOnly) {
        synchronized (st) {
            String email = c.seg(3).trim();
            if (signUpOnly && st.account(email) != null) {
                return Reply.code("463");
            }
            String result = st.codes.containsKey("signup|" + key(email))
                    ? st.checkCode("signup|" + key(email), given) : "466";
            if (!"200".equals(result) && !signUpOnly && st.codes.containsKey("reset|" + key(email))) {
                result = st.checkCode("reset|" + key(email), given);
            }
            if (!"200".equals(result)) {
                return Reply.code(result);
            }
            return Reply.ok(obj("status", "200", "userEmail", email));
        }
    }

    /**
     * /uac/SET/setPw/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;pwd&gt;/&lt;lt&gt;/&lt;ts&gt;, header dcsn = the password with "/"
     * escaped. Needs a verified sign-up or reset code: creates the account or sets its password.
     */
    private Reply setPw(Call c) {
        synchronized (st) {
            String email = c.seg(3).trim();
            String header = c.header("dcsn");
            String pwd = header != null ? header.replace("%2F", "/").replace("%2f", "/")
                    : c.segs(4, c.segCount() - 2);
            if (pwd.isEmpty()) {
                return Reply.code("400");
            }
            if (!loginTokenOk(c.seg(c.segCount() - 2))) {
                return Reply.code("465");
            }
            CloudState.Code signup = st.codes.get("signup|" + key(email));
            CloudState.Code reset = st.codes.get("reset|" + key(email));
            Account a = st.account(email);
            if (signup != null && signup.verified) {
                if (a != null) {
                    return Reply.code("463");
                }
                st.newAccount(email, pwd);
                st.codes.remove("signup|" + key(email));
                return Reply.ok(obj("status", "200"));
            }
            if (reset != null && reset.verified && a != null) {
                a.password = pwd;
                st.revokeSessions(a);
                st.codes.remove("reset|" + key(email));
                return Reply.ok(obj("status", "200"));
            }
            return Reply.code(a == null && signup == null ? "466" : "401");
        }
    }

    /**
     * /uac/SET/userStatusInfo/00s/01/&lt;cid&gt;/&lt;email&gt;//&lt;name&gt;/&lt;tel&gt;/&lt;note&gt;/android/&lt;sdk&gt;/&lt;lang&gt;/&lt;model&gt;/null/&lt;tok&gt;/&lt;ts&gt;.
     * GET sets the nickname; POST {userPhoto} sets the photo (and the nickname when one is given).
     * Needs the password in header dcsn or the account's uac token in the token slot.
     */
    private Reply userStatusInfo(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            String dcsn = c.header("dcsn");
            boolean byPassword = passwordOk(a, dcsn);
            boolean byToken = st.uacUser(c.seg(c.segCount() - 2)) == a;
            if (!byPassword && !byToken) {
                return Reply.code(dcsn != null ? "462" : "401");
            }
            String name = c.seg(5).replace("%2F", "/").trim();
            if (!name.isEmpty() && !"null".equals(name)) {
                a.nickname = name;
            }
            if ("POST".equals(c.method)) {
                String photo = c.str("userPhoto");
                if (photo.isEmpty()) {
                    return Reply.code("400");
                }
                a.photo = photo.replace("\n", "").replace("\r", "");
            }
            JsonObject r = obj("status", "200");
            r.add("user", obj("userAlias", a.nickname, "userPhoto", a.photo, "userPhoneNum", a.phone));
            return Reply.ok(r);
        }
    }

    /** /uac/SET/logout/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;ip&gt;/&lt;lt&gt;/&lt;ts&gt;: ends the account's sessions. */
    private Reply logout(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            st.revokeSessions(a);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** /uac/SET/delAcc/00s/01/&lt;cid&gt;/&lt;email&gt;//&lt;tok&gt;/&lt;ts&gt;/dc/&lt;lang&gt;, header dcsn = password. */
    private Reply delAcc(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            if (!passwordOk(a, c.header("dcsn"))) {
                return Reply.code("462");
            }
            String tok = c.seg(5);
            if (!blankToken(tok)) {
                Reply bad = needToken(tok, a);
                if (bad != null) {
                    return bad;
                }
            }
            st.removeAccount(a);
            st.mail(a.email, "Your account was deleted", "Your account and its devices were removed.", null);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** POST /uac/changePw/ {userEmail, oldPw, newPw} with URL-encoded passwords. */
    private Reply changePw(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            String oldPw = c.str("oldPw");
            if (!a.password.equals(CloudServer.formDecode(oldPw)) && !a.password.equals(oldPw)) {
                return Reply.code("464");
            }
            String newPw = CloudServer.formDecode(c.str("newPw"));
            if (newPw.isEmpty()) {
                return Reply.code("400");
            }
            a.password = newPw;
            return Reply.ok(obj("status", "200"));
        }
    }

    /** POST /uac/feedback {userEmail, deviceType, msg, app, about, attachPhotos[{filename, content}]} */
    private Reply feedback(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            if (c.str("msg").trim().isEmpty()) {
                return Reply.code("400");
            }
            JsonArray photos = new JsonArray();
            for (JsonElement p : c.arr("attachPhotos")) {
                if (p.isJsonObject()) {
                    photos.add(obj("filename", CloudState.s(p.getAsJsonObject(), "filename"),
                            "base64Length", CloudState.s(p.getAsJsonObject(), "content").length()));
                }
            }
            JsonObject f = obj("userEmail", a.email, "deviceType", c.str("deviceType"), "msg", c.str("msg"),
                    "app", c.str("app"), "about", c.str("about"), "receivedAt", System.currentTimeMillis());
            f.add("attachPhotos", photos);
            st.feedback.add(f);
            return Reply.ok(obj("status", "200"));
        }
    }

    // ---------------------------------------------------------------- devices and shares

    /**
     * /uac/SET/addDevice/00s/01/&lt;cid&gt;/&lt;email&gt;/x/300/&lt;gid&gt;/&lt;auth&gt;/&lt;date&gt;/&lt;time&gt;/&lt;week&gt;/&lt;tz&gt;/&lt;tok&gt;/&lt;ts&gt;.
     * auth "admin[:key]" binds a device nobody holds (468 when another account holds it);
     * "advance"/"general" adds a share of a held device, date/time/week being its period/time/day: under the named
     * account's token, or the device admin's when the admin shares it with the named account.
     */
    private Reply addDevice(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            String auth = c.seg(7);
            String role = auth.contains(":") ? auth.substring(0, auth.indexOf(':')) : auth;
            Device shared = st.devices.get(c.seg(6));
            Account sharer = st.uacUser(c.seg(12));
            boolean byAdmin = !"admin".equals(role) && shared != null && sharer != null
                    && key(shared.admin).equals(key(sharer.email));
            Reply bad = byAdmin ? null : needToken(c.seg(12), a);
            if (bad != null) {
                return bad;
            }
            String devKey = auth.contains(":") ? auth.substring(auth.indexOf(':') + 1) : "";
            return bind(a, c.seg(6), role, devKey, c.seg(11), c.seg(8), c.seg(9), c.seg(10));
        }
    }

    private Reply bind(Account a, String gid, String role, String devKey, String tz,
                       String period, String time, String day) {
        if (st.lineKey(gid) == null) {
            return Reply.code("400");
        }
        if (!"admin".equals(role) && !"advance".equals(role) && !"general".equals(role)) {
            return Reply.code("400");
        }
        String zone = CloudState.zoneId(tz);
        Device d = st.devices.get(gid);
        if (d == null) {
            if (!"admin".equals(role)) {
                return Reply.code("400");
            }
            d = st.newDevice(gid, a.email, zone);
            d.key = devKey;
        } else if (key(d.admin).equals(key(a.email))) {
            if (zone != null) {
                d.timezone = zone;
            }
            if (!devKey.isEmpty()) {
                d.key = devKey;
            }
        } else if ("admin".equals(role)) {
            return Reply.code("468");
        } else {
            st.putShare(d, a.email, role, period, time, day);
        }
        return Reply.ok(obj("status", "200", "deviceID", gid));
    }

    /** POST /uac/uidAddDevice/ {deviceID, userEmail, token}: binds a device by its id (W600 over GSM). */
    private Reply uidAddDevice(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(CloudServer.formDecode(c.str("token")), a);
            if (bad != null) {
                return bad;
            }
            return bind(a, c.str("deviceID"), "admin", "", "", "", "", "");
        }
    }

    /** /uac/SET/setShareAlias/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;gid&gt;/&lt;alias&gt;/&lt;tok&gt;/&lt;ts&gt; */
    private Reply setShareAlias(Call c) {
        synchronized (st) {
            Account caller = st.uacUser(c.seg(6));
            if (caller == null) {
                return Reply.code("465");
            }
            Device d = st.devices.get(c.seg(4));
            Share sh = d == null ? null : st.share(d.id, c.seg(3));
            if (sh == null) {
                return Reply.code("400");
            }
            if (!key(caller.email).equals(key(sh.email)) && !key(caller.email).equals(key(d.admin))) {
                return Reply.code("401");
            }
            sh.shareAlias = c.seg(5);
            return Reply.ok(obj("status", "200"));
        }
    }

    /**
     * /uac/SET/delDevice/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;gid&gt;/&lt;tok&gt;/&lt;ts&gt;: the admin removes the device (with
     * its shares, events and push settings); an account it is shared with removes its share.
     */
    private Reply delDevice(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(5), a);
            if (bad != null) {
                return bad;
            }
            Device d = st.devices.get(c.seg(4));
            if (d == null) {
                return Reply.code("400");
            }
            if (key(d.admin).equals(key(a.email))) {
                st.removeDevice(d);
            } else if (st.share(d.id, a.email) != null) {
                st.shares.remove(st.share(d.id, a.email));
            } else {
                return Reply.code("401");
            }
            return Reply.ok(obj("status", "200"));
        }
    }

    /** /uac/GET/shareList/00s/01/&lt;cid&gt;/&lt;email&gt;/&lt;tok&gt;/&lt;ts&gt;: the shares of the account's devices. */
    private Reply shareList(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(3));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(4), a);
            if (bad != null) {
                return bad;
            }
            JsonArray arr = new JsonArray();
            for (Share sh : st.shares) {
                Device d = st.devices.get(sh.deviceId);
                if (d != null && key(d.admin).equals(key(a.email))) {
                    arr.add(st.shareEntry(sh));
                }
            }
            JsonObject list = new JsonObject();
            list.add("shareDevice", arr);
            JsonObject r = obj("status", "200");
            r.add("list", list);
            return Reply.ok(r);
        }
    }

    /**
     * POST /uac/setDevInfo/ {userEmail, devices:[{deviceID, deviceAlias}]} (amToken when sent must
     * be the account's): the admin renames the device; an account it is shared with renames its view.
     */
    private Reply setDevInfo(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            String tok = c.str("amToken");
            if (!blankToken(tok)) {
                Reply bad = needToken(tok, a);
                if (bad != null) {
                    return bad;
                }
            }
            JsonArray devs = c.arr("devices");
            if (devs.size() == 0) {
                return Reply.code("400");
            }
            for (JsonElement e : devs) {
                if (!e.isJsonObject() || st.devices.get(CloudState.s(e.getAsJsonObject(), "deviceID")) == null) {
                    return Reply.code("400");
                }
                if (st.authOf(st.devices.get(CloudState.s(e.getAsJsonObject(), "deviceID")), a.email) == null) {
                    return Reply.code("401");
                }
            }
            for (JsonElement e : devs) {
                JsonObject o = e.getAsJsonObject();
                Device d = st.devices.get(CloudState.s(o, "deviceID"));
                String alias = CloudState.s(o, "deviceAlias");
                if (key(d.admin).equals(key(a.email))) {
                    d.alias = alias;
                } else {
                    st.share(d.id, a.email).deviceAlias = alias;
                }
            }
            return Reply.ok(obj("status", "200"));
        }
    }

    /** POST /uac/invite/ {userEmail, inviteEmail (or email), deviceID?}: mails an invitation. */
    private Reply invite(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            String to = c.str("inviteEmail").isEmpty() ? c.str("email") : c.str("inviteEmail");
            if (!CloudState.validEmail(to)) {
                return Reply.code("400");
            }
            st.mail(to, a.nickname + " invites you", a.email + " invites you to the app"
                    + (c.str("deviceID").isEmpty() ? "." : " to use device " + c.str("deviceID") + "."), null);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** POST /uac/lostcode {userEmail}: mails a code that ends every session of the account. */
    private Reply lostCode(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail").isEmpty() ? c.str("email") : c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            CloudState.Code code = st.newCode("lost|" + key(a.email), "lost");
            st.mail(a.email, "Lost phone", "Enter this code to sign out every phone: " + code.code, code.code);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** POST /uac/lostphone {userEmail, code}: with the mailed code, ends every session. */
    private Reply lostPhone(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail").isEmpty() ? c.str("email") : c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            String r = st.checkCode("lost|" + key(a.email), c.str("code"));
            if (!"200".equals(r)) {
                return Reply.code(r);
            }
            st.codes.remove("lost|" + key(a.email));
            st.revokeSessions(a);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** GET /uac/lost: the page the lost-phone screen shows. */
    private Reply lostPage() {
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Lost phone</title></head>"
                + "<body><h1>Lost phone</h1><p>Ask for a code (POST /uac/lostcode with your e-mail), then send it"
                + " (POST /uac/lostphone) to sign out every phone.</p></body></html>");
    }

    /** POST /uac/setUDF/ {userEmail, password, data:{gid:[ids]}} and /uac/getUDF/ {userEmail, password}. */
    private Reply udf(Call c, boolean set) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            String pw = c.str("password");
            if (!a.password.equals(pw) && !a.password.equals(CloudServer.formDecode(pw))) {
                return Reply.code("462");
            }
            if (set) {
                JsonElement data = c.el("data");
                if (data == null || !data.isJsonObject()) {
                    return Reply.code("400");
                }
                for (java.util.Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                    a.udf.add(e.getKey(), e.getValue());
                }
                return Reply.ok(obj("status", "200"));
            }
            JsonObject r = obj("status", "200");
            r.add("data", a.udf.deepCopy());
            return Reply.ok(r);
        }
    }
}
