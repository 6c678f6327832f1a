// Stand-in for the vendor cloud used by runs and tests: the cloud-service API (APIURL.Cloud_*, CloudAPIURL), the PayPal stand-in and alarm media.
package com.selnevik.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.selnevik.standin.cloud.CloudServer.Call;
import com.selnevik.standin.cloud.CloudServer.Reply;
import com.selnevik.standin.cloud.CloudState.Account;
import com.selnevik.standin.cloud.CloudState.Device;
import com.selnevik.standin.cloud.CloudState.Event;
import com.selnevik.standin.cloud.CloudState.Order;
import com.selnevik.standin.cloud.CloudState.PlanEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selnevik.standin.cloud.CloudState.key;
import static com.selnevik.standin.cloud.CloudState.obj;
import static com.selnevik.standin.cloud.CloudState.s;

/**
 * Bodies are JSON (Fuel jsonBody, loopj entities) or form parameters (Fuel httpPost(listOf(..)));
 * both are read. The token is the one /login returned. Answers carry a numeric "status"; a bad
 * token is HTTP 401, other wrong input HTTP 400/404, and results the app branches on in the body
 * (110102 no phone numbers, 106104 bookmark not in the plan) come with HTTP 200.
 */
final class CloudServiceApi {

    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final Pattern PLAN_IN_FORM = Pattern.compile("bs_service_plan_id\\W+(\\d+)");

    private final CloudState st;

    CloudServiceApi(CloudState st) {
        this.st = st;
    }

    void register(CloudServer s) {
        s.exact("/login", new CloudServer.Handler() {
            public Reply handle(Call c) { return login(c); }
        });
        s.exact("/alerm/event/list", new CloudServer.Handler() {
            public Reply handle(Call c) { return eventList(c, false); }
        });
        s.exact("/alerm/flow/page/list", new CloudServer.Handler() {
            public Reply handle(Call c) { return eventList(c, true); }
        });
        s.exact("/alerm/del", new CloudServer.Handler() {
            public Reply handle(Call c) { return delete(c); }
        });
        s.exact("/alerm/set/info", new CloudServer.Handler() {
            public Reply handle(Call c) { return setInfo(c); }
        });
        s.exact("/alerm/history/set", new CloudServer.Handler() {
            public Reply handle(Call c) { return historySet(c); }
        });
        s.exact("/alerm/video/bookmark", new CloudServer.Handler() {
            public Reply handle(Call c) { return bookmark(c); }
        });
        s.exact("/alerm/video/comments/add", new CloudServer.Handler() {
            public Reply handle(Call c) { return commentAdd(c); }
        });
        s.exact("/alerm/video/comments/list", new CloudServer.Handler() {
            public Reply handle(Call c) { return commentList(c); }
        });
        s.exact("/alerm/cloud/switch", new CloudServer.Handler() {
            public Reply handle(Call c) { return cloudSwitch(c); }
        });
        s.exact("/plan/list", new CloudServer.Handler() {
            public Reply handle(Call c) { return planList(c); }
        });
        s.exact("/plan/price", new CloudServer.Handler() {
            public Reply handle(Call c) { return planPrice(c); }
        });
        s.exact("/cloud/list", new CloudServer.Handler() {
            public Reply handle(Call c) { return cloudList(c); }
        });
        s.exact("/post/pay", new CloudServer.Handler() {
            public Reply handle(Call c) { return postPay(c); }
        });
        s.exact("/order/schedule/active", new CloudServer.Handler() {
            public Reply handle(Call c) { return scheduleActive(c); }
        });
        s.exact("/order/app/list", new CloudServer.Handler() {
            public Reply handle(Call c) { return orderList(c); }
        });
        s.exact("/order/app/del", new CloudServer.Handler() {
            public Reply handle(Call c) { return orderDel(c); }
        });
        s.exact("/billingplan", new CloudServer.Handler() {
            public Reply handle(Call c) { return billingPlan(c); }
        });
        s.exact("/past/pay/paypal/return", new CloudServer.Handler() {
            public Reply handle(Call c) { return paypalReturn(c); }
        });
        s.exact("/user/telephone", new CloudServer.Handler() {
            public Reply handle(Call c) { return telephone(c); }
        });
        s.exact("/user/telephone/appupdate", new CloudServer.Handler() {
            public Reply handle(Call c) { return telephoneUpdate(c); }
        });
        s.exact("/paypal/checkout", new CloudServer.Handler() {
            public Reply handle(Call c) { return paypalPage(c, false); }
        });
        s.exact("/paypal/agreement", new CloudServer.Handler() {
            public Reply handle(Call c) { return paypalPage(c, true); }
        });
        s.exact("/paypal/status", new CloudServer.Handler() {
            public Reply handle(Call c) { return paypalStatus(c); }
        });
        s.route("/media/alarm/", new CloudServer.Handler() {
            public Reply handle(Call c) { return media(c); }
        });
    }

    // ---------------------------------------------------------------- helpers

    private static Reply fail(int http, String msg) {
        return Reply.json(http, obj("status", http, "msg", msg));
    }

    private static Reply denied() {
        return fail(401, "token invalid");
    }

    private static Reply ok(Object... kv) {
        JsonObject o = obj(kv);
        JsonObject r = obj("status", 200, "msg", "success");
        for (java.util.Map.Entry<String, JsonElement> e : o.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return Reply.ok(r);
    }

    private Account user(Call c) {
        return st.cloudUser(c.str("token"));
    }

    /** Ids sent as a JSON array, a single number or string, or a form value such as "[3, 4]". */
    private static List<Integer> ints(Call c, String k) {
        List<Integer> out = new ArrayList<Integer>();
        JsonElement e = c.el(k);
        if (e == null) {
            return out;
        }
        String text = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        Matcher m = DIGITS.matcher(text);
        while (m.find()) {
            out.add(Integer.parseInt(m.group()));
        }
        return out;
    }

    private static long num(String s, long dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** When the body names a user id, it must be the token's. */
    private static boolean sameUser(Account a, String id) {
        return id.isEmpty() || "null".equals(id) || String.valueOf(a.cloudUserId).equals(id);
    }

    // ---------------------------------------------------------------- login

    /** POST /login {email, password} (JSON or form). */
    private Reply login(Call c) {
        synchronized (st) {
            Account a = st.account(c.str("email"));
            if (a == null || !a.password.equals(c.str("password"))) {
                return Reply.json(401, obj("isLogin", false, "isIsLogin", false, "msg", "wrong e-mail or password"));
            }
            JsonObject user = obj("id", a.cloudUserId, "email", a.email, "type", "user", "group_id", 1,
                    "group_name", "users", "role_id", "2", "role_name", "user", "payment_method", a.paymentMethod);
            JsonObject r = obj("msg", "success", "isLogin", true, "isIsLogin", true, "token", st.issueCloudToken(a));
            r.add("user", user);
            return Reply.ok(r);
        }
    }

    // ---------------------------------------------------------------- alarm events

    private List<Event> select(Account a, Device only, boolean bookmarkOnly, Call c) {
        String sortName = "timeStamp".equals(c.str("sortName")) ? "timeStamp" : "id";
        boolean desc = !"asc".equalsIgnoreCase(c.str("sortOrder"));
        long cursor = num(c.str("cursor"), 0);
        JsonElement range = c.el("range");
        long begin = 0;
        long end = Long.MAX_VALUE;
        if (range != null && range.isJsonObject()) {
            begin = num(s(range.getAsJsonObject(), "begin"), 0);
            end = num(s(range.getAsJsonObject(), "end"), 0);
            if (end <= 0) {
                end = Long.MAX_VALUE;
            }
        }
        List<Event> out = new ArrayList<Event>();
        for (Event e : st.eventsSorted(sortName, desc)) {
            Device d = st.devices.get(e.deviceId);
            if (d == null || st.authOf(d, a.email) == null || (only != null && d != only)) {
                continue;
            }
            if (bookmarkOnly && e.bookmark == 0) {
                continue;
            }
            if (e.timeStamp < begin || e.timeStamp > end) {
                continue;
            }
            long v = "timeStamp".equals(sortName) ? e.timeStamp : e.id;
            if (cursor > 0 && (desc ? v >= cursor : v <= cursor)) {
                continue;
            }
            out.add(e);
        }
        return out;
    }

    /**
     * /alerm/event/list {token, cursor, size, sortName, sortOrder, range?, values:{device_id}} and
     * /alerm/flow/page/list {..., values:{device_id, bookmark?}, user:{email}}. The cursor is the
     * last row's sort value (id or timeStamp); 0 starts at the newest.
     */
    private Reply eventList(Call c, boolean flow) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            String email = c.str("user", "email");
            if (!email.isEmpty() && !key(email).equals(key(a.email))) {
                return denied();
            }
            String devId = c.str("values", "device_id");
            Device only = null;
            if (!devId.isEmpty()) {
                only = st.devices.get(devId);
                if (only == null) {
                    return fail(404, "no such device");
                }
                if (st.authOf(only, a.email) == null) {
                    return denied();
                }
            }
            boolean bookmarkOnly = "1".equals(c.str("values", "bookmark")) || "true".equals(c.str("values", "bookmark"));
            List<Event> all = select(a, only, bookmarkOnly, c);
            int size = (int) num(c.str("size").isEmpty() ? c.str("pageSize") : c.str("size"), 10);
            JsonArray rows = new JsonArray();
            for (int i = 0; i < all.size() && i < size; i++) {
                rows.add(flow ? st.eventFlow(all.get(i)) : st.eventRow(all.get(i)));
            }
            if (flow) {
                return ok("total", String.valueOf(all.size()), "list", rows);
            }
            boolean plan = only != null && st.activeEntry(only) != null;
            return ok("checkPlan", plan ? 1 : 0, "count", String.valueOf(all.size()), "rows", rows);
        }
    }

    /** The event when the account holds its device (null when there is no such event). */
    private Event event(Account a, int id, boolean[] forbidden) {
        Event e = st.events.get(id);
        if (e == null) {
            return null;
        }
        Device d = st.devices.get(e.deviceId);
        if (d == null || st.authOf(d, a.email) == null) {
            forbidden[0] = true;
            return null;
        }
        return e;
    }

    /** /alerm/del {token, alarm_ids:[..]}: deletes the account's events (a "general" share may not). */
    private Reply delete(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            List<Integer> ids = ints(c, "alarm_ids");
            List<Event> doomed = new ArrayList<Event>();
            for (Integer id : ids) {
                boolean[] forbidden = {false};
                Event e = event(a, id, forbidden);
                if (forbidden[0] || (e != null && "general".equals(st.authOf(st.devices.get(e.deviceId), a.email)))) {
                    return denied();
                }
                if (e != null) {
                    doomed.add(e);
                }
            }
            if (doomed.isEmpty()) {
                return fail(404, "no such alarm");
            }
            for (Event e : doomed) {
                st.events.remove(e.id);
            }
            return ok("deleted", doomed.size());
        }
    }

    /**
     * /alerm/set/info {token, device_id, itemEvent, timeStamp}: the event is read; a doorbell ring
     * ("35") is also answered.
     */
    private Reply setInfo(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            Device d = st.devices.get(c.str("device_id"));
            if (d == null) {
                return fail(404, "no such device");
            }
            if (st.authOf(d, a.email) == null) {
                return denied();
            }
            int n = mark(d, c.str("itemEvent"), num(c.str("timeStamp"), -1), false);
            return n == 0 ? fail(404, "no such alarm") : ok("updated", n);
        }
    }

    private int mark(Device d, String itemEvent, long ts, boolean delete) {
        int n = 0;
        for (Iterator<Event> it = st.events.values().iterator(); it.hasNext(); ) {
            Event e = it.next();
            if (e.deviceId.equals(d.id) && e.itemEvent.equals(itemEvent) && e.timeStamp == ts) {
                if (delete) {
                    it.remove();
                } else {
                    e.read = 1;
                    if ("35".equals(itemEvent)) {
                        e.isAnswer = 1;
                    }
                }
                n++;
            }
        }
        return n;
    }

    /**
     * /alerm/history/set {amToken (the uac token), cmd, id: device, param:[{e: itemEvent, t: timeStamp}]}:
     * a cmd containing "del" deletes those events, any other marks them read.
     */
    private Reply historySet(Call c) {
        synchronized (st) {
            Account a = st.uacUser(CloudServer.formDecode(c.str("amToken")));
            if (a == null) {
                return Reply.code("465");
            }
            Device d = st.devices.get(c.str("id"));
            if (d == null) {
                return Reply.code("400");
            }
            if (st.authOf(d, a.email) == null) {
                return Reply.code("401");
            }
            boolean del = c.str("cmd").toLowerCase(java.util.Locale.ROOT).contains("del");
            int n = 0;
            for (JsonElement p : c.arr("param")) {
                if (p.isJsonObject()) {
                    n += mark(d, s(p.getAsJsonObject(), "e"), num(s(p.getAsJsonObject(), "t"), -1), del);
                }
            }
            return n == 0 ? Reply.code("400") : Reply.ok(obj("status", "200", "updated", n));
        }
    }

    /** /alerm/video/bookmark {token, bookmark: true/false, alarm_id}; bookmarking needs a plan with bookmarks. */
    private Reply bookmark(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            boolean[] forbidden = {false};
            Event e = event(a, (int) num(c.str("alarm_id"), -1), forbidden);
            if (forbidden[0]) {
                return denied();
            }
            if (e == null) {
                return fail(404, "no such alarm");
            }
            boolean on = "true".equals(c.str("bookmark")) || "1".equals(c.str("bookmark"));
            if (on) {
                PlanEntry pe = st.activeEntry(st.devices.get(e.deviceId));
                if (pe == null || CloudState.i(st.plan(pe.planId), "bookmark") != 1) {
                    return Reply.ok(obj("status", 106104, "msg", "bookmarks are not part of this plan"));
                }
            }
            e.bookmark = on ? 1 : 0;
            return ok("bookmark", e.bookmark);
        }
    }

    /** /alerm/video/comments/add {token, comments:{content, user_id, alarm_id, user_email}} */
    private Reply commentAdd(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            if (!sameUser(a, c.str("comments", "user_id"))) {
                return denied();
            }
            boolean[] forbidden = {false};
            Event e = event(a, (int) num(c.str("comments", "alarm_id"), -1), forbidden);
            if (forbidden[0]) {
                return denied();
            }
            if (e == null) {
                return fail(404, "no such alarm");
            }
            String content = c.str("comments", "content");
            if (content.trim().isEmpty()) {
                return fail(400, "empty comment");
            }
            JsonObject cm = obj("id", st.nextCommentId++, "avatar", "", "bs_alarm_id", e.id, "content", content,
                    "read", "0", "timeStamp", String.valueOf(System.currentTimeMillis()), "user_email", a.email,
                    "user_id", a.cloudUserId);
            e.comments.add(cm);
            return ok("id", cm.get("id"));
        }
    }

    /** /alerm/video/comments/list {token, cursor, pageSize, sortName, sortOrder, values:{bs_alarm_id}} */
    private Reply commentList(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            boolean[] forbidden = {false};
            Event e = event(a, (int) num(c.str("values", "bs_alarm_id"), -1), forbidden);
            if (forbidden[0]) {
                return denied();
            }
            if (e == null) {
                return fail(404, "no such alarm");
            }
            List<JsonObject> list = new ArrayList<JsonObject>(e.comments);
            final boolean desc = "desc".equalsIgnoreCase(c.str("sortOrder"));
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    int d = x.get("id").getAsInt() - y.get("id").getAsInt();
                    return desc ? -d : d;
                }
            });
            long cursor = num(c.str("cursor"), 0);
            int size = (int) num(c.str("pageSize"), 100);
            JsonArray out = new JsonArray();
            for (JsonObject cm : list) {
                int id = cm.get("id").getAsInt();
                if (cursor > 0 && (desc ? id >= cursor : id <= cursor)) {
                    continue;
                }
                if (out.size() < size) {
                    out.add(cm.deepCopy());
                }
            }
            return ok("list", out);
        }
    }

    /** /alerm/cloud/switch {token, device_ids:[..], cloud_switch: 0/1}: the account's and its devices' clip upload. */
    private Reply cloudSwitch(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            String v = c.str("cloud_switch");
            if (!"0".equals(v) && !"1".equals(v)) {
                return fail(400, "cloud_switch must be 0 or 1");
            }
            List<Device> devs = new ArrayList<Device>();
            for (JsonElement e : c.arr("device_ids")) {
                Device d = st.devices.get(e.isJsonPrimitive() ? e.getAsString() : "");
                if (d == null) {
                    return fail(404, "no such device");
                }
                if (!"admin".equals(st.authOf(d, a.email))) {
                    return denied();
                }
                devs.add(d);
            }
            a.cloudSwitch = Integer.parseInt(v);
            for (Device d : devs) {
                d.cloudSwitch = a.cloudSwitch;
            }
            return ok("cloud_switch", a.cloudSwitch);
        }
    }

    // ---------------------------------------------------------------- plans and the cloud device list

    /** /plan/list {pageNumber, pageSize} (JSON or form): the plan catalogue. */
    private Reply planList(Call c) {
        synchronized (st) {
            int page = (int) Math.max(1, num(c.str("pageNumber"), 1));
            int size = (int) Math.max(1, num(c.str("pageSize"), 10));
            List<JsonObject> all = new ArrayList<JsonObject>(st.plans.values());
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
                JsonObject p = all.get(i).deepCopy();
                p.addProperty("create_time", "0");
                p.addProperty("update_time", "0");
                p.addProperty("active_time", "0");
                rows.add(p);
            }
            return ok("total", String.valueOf(all.size()), "rows", rows);
        }
    }

    /**
     * /plan/price {token, data:{bs_service_plan_id}} (the premium screen sends form fields, data as
     * text): a JSON array of the plan's prices, in US dollars unless currency "CNY" or lang zh/cn
     * is asked for.
     */
    private Reply planPrice(Call c) {
        synchronized (st) {
            String id = c.str("data", "bs_service_plan_id");
            if (id.isEmpty()) {
                Matcher m = PLAN_IN_FORM.matcher(c.str("data"));
                id = m.find() ? m.group(1) : "";
            }
            int planId = (int) num(id, -1);
            if (st.plan(planId) == null) {
                return fail(404, "no such plan");
            }
            String lang = c.str("lang").isEmpty() ? c.str("data", "lang") : c.str("lang");
            String cur = c.str("currency").isEmpty() ? c.str("data", "currency") : c.str("currency");
            String currency = "CNY".equalsIgnoreCase(cur) || "zh".equals(lang) || "cn".equals(lang) ? "CNY" : "USD";
            JsonArray out = new JsonArray();
            for (JsonObject p : st.prices.values()) {
                if (p.get("bs_service_plan_id").getAsInt() == planId
                        && (s(p, "currency").isEmpty() || currency.equals(s(p, "currency")))) {
                    out.add(p.deepCopy());
                }
            }
            return Reply.ok(out);
        }
    }

    /** /cloud/list {token, cursor, pageSize, sortNumber, sortOrder, values:{userEmail}}: devices with their plans. */
    private Reply cloudList(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            String email = c.str("values", "userEmail");
            if (!email.isEmpty() && !key(email).equals(key(a.email))) {
                return denied();
            }
            JsonArray list = new JsonArray();
            for (Device d : st.devicesOf(a.email)) {
                JsonObject e = st.deviceEntry(d, a.email);
                Account admin = st.account(d.admin);
                e.addProperty("id", d.num);
                e.addProperty("online", 0);
                e.addProperty("userEmail", a.email);
                e.addProperty("userAlias", a.nickname);
                e.addProperty("adminEmail", d.admin);
                e.addProperty("adminAlias", admin == null ? "" : admin.nickname);
                e.addProperty("model", d.model);
                e.addProperty("dcID", CloudState.CUSTOMER_ID);
                e.addProperty("appID", CloudState.APP_ID);
                e.addProperty("customerID", CloudState.CUSTOMER_ID);
                e.addProperty("deviceZone", CloudState.offset(java.util.TimeZone.getTimeZone(d.timezone).getRawOffset()));
                e.addProperty("status", "1");
                e.addProperty("shareAck", "1");
                e.addProperty("cloud_switch", d.cloudSwitch);
                e.addProperty("timeStamp", String.valueOf(d.added / 1000));
                PlanEntry pe = st.activeEntry(d);
                if (pe != null) {
                    e.add("plan", st.planBean(pe));
                }
                list.add(e);
            }
            return ok("cloud_switch", a.cloudSwitch, "deviceList", list);
        }
    }

    // ---------------------------------------------------------------- orders and payment

    /**
     * /post/pay {token, order:{user_id, plan_id, amount, device_ids, price_id, quantity, payment, type}}:
     * a new order with one plan entry per device. The amount is the server's (price x terms x
     * devices); a zero amount is complimentary and complete at once, any other waits for PayPal.
     */
    private Reply postPay(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            if (!sameUser(a, c.str("order", "user_id"))) {
                return denied();
            }
            JsonObject price = st.price((int) num(c.str("order", "price_id"), -1));
            if (price == null) {
                return fail(400, "no such price");
            }
            String planId = c.str("order", "plan_id");
            if (!planId.isEmpty() && !"null".equals(planId)
                    && num(planId, -1) != price.get("bs_service_plan_id").getAsInt()) {
                return fail(400, "price is not of that plan");
            }
            List<String> devs = new ArrayList<String>();
            for (JsonElement e : c.arr("order", "device_ids")) {
                String id = e.isJsonPrimitive() ? e.getAsString() : "";
                Device d = st.devices.get(id);
                if (d == null) {
                    return fail(404, "no such device");
                }
                if (!"admin".equals(st.authOf(d, a.email))) {
                    return denied();
                }
                if (Double.parseDouble(s(price, "price")) == 0 && st.activeEntry(d) != null) {
                    return fail(400, "the device already has a plan");
                }
                if (!devs.contains(id)) {
                    devs.add(id);
                }
            }
            if (devs.isEmpty()) {
                return fail(400, "no devices");
            }
            int quantity = (int) num(c.str("order", "quantity"), 1);
            int payment = (int) num(c.str("order", "payment"), a.paymentMethod);
            Order o = st.newOrder(a, price, devs, quantity, payment);
            o.type = (int) num(c.str("order", "type"), 2);
            return ok("data", st.orderJson(o));
        }
    }

    /**
     * /order/schedule/active {token, active_plan_ids:[..]} (form: "[3, 4]"): activates plan entries
     * of paid or complimentary orders; entries of unpaid orders stay inactive (HTTP 402).
     */
    private Reply scheduleActive(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            List<Integer> ids = ints(c, "active_plan_ids");
            if (ids.isEmpty()) {
                return fail(400, "no plan ids");
            }
            List<PlanEntry> todo = new ArrayList<PlanEntry>();
            for (Integer id : ids) {
                PlanEntry pe = st.entries.get(id);
                if (pe == null) {
                    return fail(404, "no such plan entry");
                }
                if (!key(st.orders.get(pe.orderId).email).equals(key(a.email))) {
                    return denied();
                }
                todo.add(pe);
            }
            JsonArray activated = new JsonArray();
            JsonArray rejected = new JsonArray();
            for (PlanEntry pe : todo) {
                Order o = st.orders.get(pe.orderId);
                if (o.status == 1 && !o.deleted && st.devices.containsKey(pe.deviceId)) {
                    if (!pe.active) {
                        st.activate(pe);
                    }
                    activated.add(pe.id);
                } else {
                    rejected.add(pe.id);
                }
            }
            if (rejected.size() > 0) {
                return Reply.json(402, obj("status", 402, "msg", "order not paid", "activated", activated,
                        "rejected", rejected));
            }
            return ok("activated", activated, "rejected", rejected);
        }
    }

    /** /order/app/list {token, cursor, size, sortName, sortOrder, user:{id}} */
    private Reply orderList(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            if (!sameUser(a, c.str("user", "id"))) {
                return denied();
            }
            boolean desc = !"asc".equalsIgnoreCase(c.str("sortOrder"));
            long cursor = num(c.str("cursor"), 0);
            int size = (int) num(c.str("size"), 100);
            List<Order> mine = new ArrayList<Order>();
            for (Order o : st.orders.values()) {
                if (key(o.email).equals(key(a.email)) && !o.deleted
                        && (cursor <= 0 || (desc ? o.id < cursor : o.id > cursor))) {
                    mine.add(o);
                }
            }
            if (desc) {
                Collections.reverse(mine);
            }
            JsonArray out = new JsonArray();
            for (int i = 0; i < mine.size() && i < size; i++) {
                out.add(st.orderJson(mine.get(i)));
            }
            return ok("orderList", out);
        }
    }

    private Order ownOrder(Account a, long id, Reply[] error) {
        Order o = st.orders.get((int) id);
        if (o == null || o.deleted) {
            error[0] = fail(404, "no such order");
            return null;
        }
        if (!key(o.email).equals(key(a.email))) {
            error[0] = denied();
            return null;
        }
        return o;
    }

    /** /order/app/del {token, order_ids: id or [ids]}: removes unpaid orders. */
    private Reply orderDel(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            List<Integer> ids = ints(c, "order_ids");
            if (ids.isEmpty()) {
                return fail(400, "no order ids");
            }
            List<Order> doomed = new ArrayList<Order>();
            for (Integer id : ids) {
                Reply[] err = {null};
                Order o = ownOrder(a, id, err);
                if (o == null) {
                    return err[0];
                }
                if (o.status == 1) {
                    return fail(400, "a completed order stays");
                }
                doomed.add(o);
            }
            for (Order o : doomed) {
                o.deleted = true;
                o.updated = System.currentTimeMillis();
            }
            return ok("deleted", doomed.size());
        }
    }

    /**
     * /billingplan {token, order_id, auto_pay}: turning auto-renew on needs a PayPal billing agreement,
     * so the answer carries approval_url (the stand-in's agreement page); off takes effect at once.
     */
    private Reply billingPlan(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            Reply[] err = {null};
            Order o = ownOrder(a, num(c.str("order_id"), -1), err);
            if (o == null) {
                return err[0];
            }
            if (o.status != 1) {
                return fail(400, "order not completed");
            }
            String v = c.str("auto_pay");
            if ("1".equals(v)) {
                o.autoPayRequested = true;
                return ok("approval_url", st.baseUrl + "/paypal/agreement?order_id=" + o.id, "auto_pay", o.autoPay);
            }
            if ("0".equals(v)) {
                o.autoPay = 0;
                o.autoPayRequested = false;
                o.updated = System.currentTimeMillis();
                return ok("auto_pay", 0);
            }
            return fail(400, "auto_pay must be 0 or 1");
        }
    }

    /**
     * /past/pay/paypal/return {token, order_id, transaction_id} (form): the app reports a PayPal
     * payment; it counts only when the PayPal stand-in has it as paid under that transaction id.
     */
    private Reply paypalReturn(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null) {
                return denied();
            }
            Reply[] err = {null};
            Order o = ownOrder(a, num(c.str("order_id"), -1), err);
            if (o == null) {
                return err[0];
            }
            String txn = c.str("transaction_id");
            if (!"PAID".equals(o.paypalState) || (o.transactionId != null && !o.transactionId.equals(txn))) {
                return Reply.json(402, obj("status", 402, "msg", "UNPAID", "order_id", o.id));
            }
            return ok("order_id", o.id, "transaction_id", o.transactionId);
        }
    }

    /** GET /paypal/checkout?order_id= and /paypal/agreement?order_id=: the PayPal stand-in's pages. */
    private Reply paypalPage(Call c, boolean agreement) {
        synchronized (st) {
            Order o = st.orders.get((int) num(c.str("order_id"), -1));
            if (o == null) {
                return Reply.html(404, "<html><body><h1>No such order</h1></body></html>");
            }
            // Unlike PayPal, whose checkout and agreement pages let the buyer approve a payment or
            // a billing agreement, these pages only show what the order already holds, and serving
            // them changes nothing on the order. So the agreement page reads APPROVED only once
            // autoPay is already 1, even after /billingplan has set autoPayRequested. The checkout
            // page shows whatever paypalState holds.
            String state = agreement ? (o.autoPay == 1 ? "APPROVED" : "NOT APPROVED") : o.paypalState;
            String what = agreement ? "Billing agreement (auto-renew)" : "Payment";
            return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PayPal stand-in</title>"
                    + "</head><body><h1>PayPal stand-in</h1><p>Order " + o.id + ": " + s(st.plan(o.planId), "name")
                    + " " + s(st.price(o.priceId), "name") + ", amount " + o.amount + "</p><p id=\"state\">"
                    + what + " status: " + state + "</p><p>This stand-in takes no payment.</p></body></html>");
        }
    }

    /** GET /paypal/status?order_id=: {order_id, state: UNPAID|PAID, transaction_id?}. */
    private Reply paypalStatus(Call c) {
        synchronized (st) {
            Order o = st.orders.get((int) num(c.str("order_id"), -1));
            if (o == null) {
                return fail(404, "no such order");
            }
            return Reply.ok(obj("order_id", o.id, "state", o.paypalState, "transaction_id", o.transactionId,
                    "auto_pay", o.autoPay));
        }
    }

    // ---------------------------------------------------------------- emergency phone numbers

    /** /user/telephone {token, user:{id}}: 110102 when none are set (the app then opens the editor). */
    private Reply telephone(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null || !sameUser(a, c.str("user", "id"))) {
                return denied();
            }
            JsonArray list = phones(a);
            if (list.size() == 0) {
                return Reply.ok(obj("status", 110102, "msg", "no phone numbers", "phoneList", list));
            }
            return ok("phoneList", list);
        }
    }

    private static JsonArray phones(Account a) {
        JsonArray list = new JsonArray();
        for (JsonObject p : a.phones) {
            list.add(p.deepCopy());
        }
        return list;
    }

    /**
     * /user/telephone/appupdate {token, user:{id}, data:[{id?, type "1".."4", phone}]}: an entry with
     * an id updates (or, without phone, removes) that number; one without an id sets the type's number.
     */
    private Reply telephoneUpdate(Call c) {
        synchronized (st) {
            Account a = user(c);
            if (a == null || !sameUser(a, c.str("user", "id"))) {
                return denied();
            }
            JsonArray data = c.arr("data");
            for (JsonElement e : data) {
                if (!e.isJsonObject()) {
                    return fail(400, "bad entry");
                }
                String type = s(e.getAsJsonObject(), "type");
                if (!type.matches("[1-4]")) {
                    return fail(400, "type must be 1 to 4");
                }
                String id = s(e.getAsJsonObject(), "id");
                if (!id.isEmpty() && phone(a, id) == null) {
                    return fail(404, "no such phone entry");
                }
            }
            for (JsonElement e : data) {
                JsonObject o = e.getAsJsonObject();
                String type = s(o, "type");
                String number = s(o, "phone").trim();
                JsonObject p = s(o, "id").isEmpty() ? phoneOfType(a, type) : phone(a, s(o, "id"));
                if (number.isEmpty()) {
                    if (p != null) {
                        a.phones.remove(p);
                    }
                } else if (p != null) {
                    p.addProperty("type", type);
                    p.addProperty("phone", number);
                } else {
                    a.phones.add(obj("id", st.nextPhoneId++, "type", type, "phone", number));
                }
            }
            return ok("phoneList", phones(a));
        }
    }

    private static JsonObject phone(Account a, String id) {
        for (JsonObject p : a.phones) {
            if (s(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject phoneOfType(Account a, String type) {
        for (JsonObject p : a.phones) {
            if (s(p, "type").equals(type)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- alarm media

    /** /media/alarm/&lt;id&gt;/&lt;key&gt;.jpg|.mp4: the URLs the event lists hand out. */
    private Reply media(Call c) {
        synchronized (st) {
            Event e = st.events.get((int) num(c.seg(0), -1));
            String file = c.seg(1);
            if (e == null || !file.startsWith(e.mediaKey + ".")) {
                return fail(404, "no such file");
            }
            if (file.endsWith(".jpg")) {
                return Reply.bytes("image/jpeg", OtaApi.jpeg(e.id));
            }
            if (file.endsWith(".mp4") && e.isVideo == 1) {
                return Reply.bytes("video/mp4", OtaApi.mp4(e.thingName));
            }
            return fail(404, "no such file");
        }
    }
}
