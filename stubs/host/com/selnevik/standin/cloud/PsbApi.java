// Stand-in for the vendor cloud used by runs and tests: the psb (push settings, push e-mails, subscriptions) API.
package com.selnevik.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.selnevik.standin.cloud.CloudServer.Call;
import com.selnevik.standin.cloud.CloudServer.Reply;
import com.selnevik.standin.cloud.CloudState.Account;
import com.selnevik.standin.cloud.CloudState.Device;

import java.util.ArrayList;
import java.util.List;

import static com.selnevik.standin.cloud.CloudState.key;
import static com.selnevik.standin.cloud.CloudState.obj;
import static com.selnevik.standin.cloud.CloudState.s;

/** Paths follow APIURL's PSB_/AM_ builders; failures answer with the code as HTTP status and {"status":"code"}. */
final class PsbApi {

    private static final String[] SETTINGS = {"tone", "emailEn", "smsEn", "pushEn", "notifyEn", "wxEn", "pushSms"};

    private final CloudState st;

    PsbApi(CloudState st) {
        this.st = st;
    }

    void register(CloudServer s) {
        s.exact("/psb/setDcInfo", new CloudServer.Handler() {
            public Reply handle(Call c) { return setDcInfo(c); }
        });
        s.route("/psb/getPsbInfo/", new CloudServer.Handler() {
            public Reply handle(Call c) { return getPsbInfo(c); }
        });
        s.exact("/psb/setPsbInfo", new CloudServer.Handler() {
            public Reply handle(Call c) { return setPsbInfo(c); }
        });
        s.exact("/psb/setEmailSelect", new CloudServer.Handler() {
            public Reply handle(Call c) { return setEmailSelect(c); }
        });
        s.route("/psb/pushEmailCode/", new CloudServer.Handler() {
            public Reply handle(Call c) { return pushEmailCode(c); }
        });
        s.route("/psb/pushEmailAdd/", new CloudServer.Handler() {
            public Reply handle(Call c) { return pushEmailAdd(c); }
        });
        s.route("/psb/pushEmailDel/", new CloudServer.Handler() {
            public Reply handle(Call c) { return pushEmailDel(c); }
        });
        s.route("/psb/POST/removeSub/", new CloudServer.Handler() {
            public Reply handle(Call c) { return removeSub(c); }
        });
    }

    /** null when the token is the account's uac token, else the 465/401 answer. */
    private Reply needToken(String token, Account a) {
        Account owner = st.uacUser(token);
        if (owner == null) {
            return Reply.code("465");
        }
        return owner == a ? null : Reply.code("401");
    }

    /** The device when the account holds it, else null. */
    private Device held(Account a, String deviceId) {
        Device d = st.devices.get(deviceId);
        return d != null && st.authOf(d, a.email) != null ? d : null;
    }

    /**
     * POST /psb/setDcInfo/ {userEmail, udid, token, os, lang, appID, appVer, timeZone, devices[...]}:
     * the phone's push subscription; an empty device list ends it.
     */
    private Reply setDcInfo(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            String udid = c.str("udid");
            if (udid.isEmpty()) {
                return Reply.code("400");
            }
            JsonArray kept = new JsonArray();
            for (JsonElement e : c.arr("devices")) {
                if (e.isJsonObject() && held(a, s(e.getAsJsonObject(), "deviceID")) != null) {
                    kept.add(e);
                }
            }
            if (kept.size() == 0) {
                a.subscriptions.remove(udid);
            } else {
                JsonObject sub = c.json == null ? new JsonObject() : c.json.deepCopy();
                sub.add("devices", kept);
                a.subscriptions.put(udid, sub);
            }
            return Reply.ok(obj("status", "200", "devices", kept.size()));
        }
    }

    /**
     * /psb/getPsbInfo/&lt;cid&gt;/android/&lt;email&gt;/&lt;dev&gt;/&lt;tok&gt;/&lt;ts&gt;: one device's push settings, or those
     * of every device of the account when dev is empty; 467 when there are none.
     */
    private Reply getPsbInfo(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(2));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(4), a);
            if (bad != null) {
                return bad;
            }
            List<Device> list = new ArrayList<Device>();
            String dev = c.seg(3);
            if (dev.isEmpty()) {
                list.addAll(st.devicesOf(a.email));
            } else if (held(a, dev) != null) {
                list.add(held(a, dev));
            } else if (st.devices.containsKey(dev)) {
                return Reply.code("401");
            }
            if (list.isEmpty()) {
                return Reply.code("467");
            }
            JsonArray data = new JsonArray();
            for (Device d : list) {
                data.add(st.psbEntry(d));
            }
            JsonObject r = obj("status", "200");
            r.add("data", data);
            return Reply.ok(r);
        }
    }

    /** POST /psb/setPsbInfo/ {userEmail, amToken, appID, devices:[{deviceID, tone, emailEn, smsEn, ...}]} */
    private Reply setPsbInfo(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(CloudServer.formDecode(c.str("amToken")), a);
            if (bad != null) {
                return bad;
            }
            JsonArray devs = c.arr("devices");
            if (devs.size() == 0) {
                return Reply.code("400");
            }
            for (JsonElement e : devs) {
                if (!e.isJsonObject() || held(a, s(e.getAsJsonObject(), "deviceID")) == null) {
                    return Reply.code("401");
                }
            }
            for (JsonElement e : devs) {
                JsonObject o = e.getAsJsonObject();
                Device d = held(a, s(o, "deviceID"));
                for (String k : SETTINGS) {
                    if (o.has(k) && !o.get(k).isJsonNull()) {
                        set(d, k, s(o, k));
                    }
                }
            }
            return Reply.ok(obj("status", "200"));
        }
    }

    private static void set(Device d, String k, String v) {
        if ("tone".equals(k)) {
            d.tone = v;
        } else if ("emailEn".equals(k)) {
            d.emailEn = v;
        } else if ("smsEn".equals(k)) {
            d.smsEn = v;
        } else if ("pushEn".equals(k)) {
            d.pushEn = v;
        } else if ("notifyEn".equals(k)) {
            d.notifyEn = v;
        } else if ("wxEn".equals(k)) {
            d.wxEn = v;
        } else if ("pushSms".equals(k)) {
            d.pushSms = v;
        }
    }

    /**
     * POST /psb/setEmailSelect/ {userEmail, deviceID, amToken, appID, emails:[{email, enable}]}: the
     * enable flag of push e-mails already added (unknown addresses are not added: that needs a code).
     */
    private Reply setEmailSelect(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("userEmail"));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(CloudServer.formDecode(c.str("amToken")), a);
            if (bad != null) {
                return bad;
            }
            Device d = held(a, c.str("deviceID"));
            if (d == null) {
                return Reply.code(st.devices.containsKey(c.str("deviceID")) ? "401" : "400");
            }
            JsonArray ignored = new JsonArray();
            for (JsonElement e : c.arr("emails")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                String email = s(e.getAsJsonObject(), "email");
                String enable = s(e.getAsJsonObject(), "enable");
                String known = knownEmail(d, email);
                if (known == null) {
                    ignored.add(email);
                } else {
                    d.pushEmails.put(known, enable.isEmpty() ? "1" : enable);
                }
            }
            JsonObject r = obj("status", "200");
            r.add("ignored", ignored);
            return Reply.ok(r);
        }
    }

    private static String knownEmail(Device d, String email) {
        for (String k : d.pushEmails.keySet()) {
            if (key(k).equals(key(email))) {
                return k;
            }
        }
        return null;
    }

    /** /psb/pushEmailCode/android/&lt;email&gt;/&lt;dev&gt;/&lt;pushEmail&gt;/&lt;tok&gt;/dc/&lt;ts&gt;: mails a code to pushEmail. */
    private Reply pushEmailCode(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(1));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(4), a);
            if (bad != null) {
                return bad;
            }
            Device d = held(a, c.seg(2));
            if (d == null) {
                return Reply.code(st.devices.containsKey(c.seg(2)) ? "401" : "400");
            }
            String pushEmail = c.seg(3).trim();
            if (!CloudState.validEmail(pushEmail)) {
                return Reply.code("400");
            }
            if (knownEmail(d, pushEmail) != null) {
                return Reply.code("463");
            }
            CloudState.Code code = st.newCode("push|" + d.id + "|" + key(pushEmail), "push");
            st.mail(pushEmail, "Confirm alarm e-mails",
                    a.email + " wants to send alarm e-mails of \"" + d.alias + "\" to this address. Code: "
                            + code.code, code.code);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** /psb/pushEmailAdd/android/&lt;email&gt;/&lt;dev&gt;/&lt;pushEmail&gt;/&lt;code&gt;/&lt;tok&gt; */
    private Reply pushEmailAdd(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(1));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(5), a);
            if (bad != null) {
                return bad;
            }
            Device d = held(a, c.seg(2));
            if (d == null) {
                return Reply.code(st.devices.containsKey(c.seg(2)) ? "401" : "400");
            }
            String pushEmail = c.seg(3).trim();
            if (knownEmail(d, pushEmail) != null) {
                return Reply.code("463");
            }
            String codeKey = "push|" + d.id + "|" + key(pushEmail);
            String r = st.checkCode(codeKey, c.seg(4));
            if (!"200".equals(r)) {
                return Reply.code("466".equals(r) ? "460" : r);
            }
            st.codes.remove(codeKey);
            d.pushEmails.put(pushEmail, "1");
            return Reply.ok(obj("status", "200"));
        }
    }

    /** /psb/pushEmailDel/android/&lt;email&gt;/&lt;dev&gt;/&lt;pushEmail&gt;/&lt;tok&gt; */
    private Reply pushEmailDel(Call c) {
        synchronized (st) {
            Account a = st.account(c.seg(1));
            if (a == null) {
                return Reply.code("466");
            }
            Reply bad = needToken(c.seg(4), a);
            if (bad != null) {
                return bad;
            }
            Device d = held(a, c.seg(2));
            if (d == null) {
                return Reply.code(st.devices.containsKey(c.seg(2)) ? "401" : "400");
            }
            String known = knownEmail(d, c.seg(3).trim());
            if (known == null) {
                return Reply.code("400");
            }
            d.pushEmails.remove(known);
            return Reply.ok(obj("status", "200"));
        }
    }

    /** /psb/POST/removeSub/&lt;dev&gt;/&lt;pkg&gt;/&lt;uuid&gt;/dc/android/&lt;ts&gt;/30/0: the phone stops pushes of the device. */
    private Reply removeSub(Call c) {
        synchronized (st) {
            String dev = c.seg(0);
            String udid = c.seg(2);
            boolean known = false;
            int removed = 0;
            for (Account a : st.accounts.values()) {
                JsonObject sub = a.subscriptions.get(udid);
                if (sub != null) {
                    known = true;
                    if (CloudState.removeFromSubscription(sub, dev)) {
                        removed++;
                    }
                }
            }
            if (!known) {
                return Reply.code("400");
            }
            return Reply.ok(obj("status", "200", "removed", removed));
        }
    }
}
