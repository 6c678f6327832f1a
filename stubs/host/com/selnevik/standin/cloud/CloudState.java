// Stand-in for the vendor cloud used by runs and tests: the state it keeps and the shapes it answers in.
package com.selnevik.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * All state, in memory, loaded from the seed file. Every access holds the lock of this object
 * (handlers synchronize on it).
 */
final class CloudState {

    static final SecureRandom RND = new SecureRandom();
    static final String CUSTOMER_ID = "00s/01";
    static final String APP_ID = "com.skyline.homeguard";
    static final long DAY_MS = 24L * 3600 * 1000;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+$");

    String baseUrl = "https://127.0.0.1";
    long codeTtlMillis = 30 * 60 * 1000L;

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final List<Share> shares = new ArrayList<Share>();
    final Map<String, String> uacTokens = new HashMap<String, String>();     // token -> account key
    final Map<String, String> cloudTokens = new HashMap<String, String>();   // token -> account key
    final Map<String, String> uibTokens = new HashMap<String, String>();     // token -> phone uuid
    final Map<String, Code> codes = new HashMap<String, Code>();
    final Map<String, String> lastMail = new HashMap<String, String>();
    final Map<String, String> lastMailCode = new HashMap<String, String>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
    final Map<String, JsonObject> lines = new LinkedHashMap<String, JsonObject>();
    final Map<Integer, JsonObject> plans = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> prices = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    final Map<Integer, PlanEntry> entries = new LinkedHashMap<Integer, PlanEntry>();
    final Map<String, String> helpDocs = new LinkedHashMap<String, String>();

    int nextEventId = 1001;
    int nextOrderId = 1;
    int nextEntryId = 1;
    int nextCommentId = 1;
    int nextPhoneId = 1;
    int nextCloudUserId = 1;
    int nextDeviceNum = 1;

    static final class Account {
        String email;
        String password;
        String nickname = "";
        String phone = "";
        String photo = "";
        boolean privacy;
        int cloudUserId;
        int paymentMethod = 1;
        int cloudSwitch = 1;
        String uacToken;
        JsonObject udf = new JsonObject();
        final Map<String, JsonObject> subscriptions = new LinkedHashMap<String, JsonObject>(); // udid -> setDcInfo body
        final List<JsonObject> phones = new ArrayList<JsonObject>();
    }

    static final class Device {
        String id;
        int num;
        String alias = "";
        String admin;
        String model;
        String timezone = "UTC";
        String key = "";
        int order;
        int cloudSwitch = 1;
        String tone = "";
        String emailEn = "0";
        String smsEn = "0";
        String pushEn = "1";
        String notifyEn = "1";
        String wxEn = "0";
        String pushSms = "";
        final Map<String, String> pushEmails = new LinkedHashMap<String, String>(); // email -> enable
        String fwVer = "";
        String summary = "";
        String forceUpdate = "0";
        Integer planEntryId;
        long added = System.currentTimeMillis();
    }

    static final class Share {
        String deviceId;
        String email;
        String auth;
        String shareAlias = "";
        String deviceAlias = "";
        String period = "";
        String time = "";
        String day = "";
    }

    static final class Code {
        String code;
        String purpose;
        long expires;
        boolean verified;
    }

    static final class Event {
        int id;
        String deviceId;
        String itemName = "";
        String itemID = "0";
        String alarmType = "";
        String itemEvent = "";
        long timeStamp;
        String dst = "0";
        String timeZone = "+00:00";
        String thingName = "";
        String itemNumber = "0";
        int isVideo;
        int isAnswer;
        int read;
        int bookmark;
        String mediaKey = hex(6);
        final List<JsonObject> comments = new ArrayList<JsonObject>();
    }

    static final class Order {
        int id;
        String email;
        int planId;
        int priceId;
        List<String> devices = new ArrayList<String>();
        String amount = "0";
        int quantity;
        int payment;
        int type = 2;
        int status;               // 0 unpaid, 1 paid or complimentary
        int autoPay;
        boolean autoPayRequested;
        boolean deleted;
        long created = System.currentTimeMillis();
        long updated = created;
        String paypalState = "UNPAID";
        String transactionId;
        final List<Integer> entries = new ArrayList<Integer>();
    }

    static final class PlanEntry {
        int id;
        int orderId;
        String deviceId;
        int planId;
        int priceId;
        int quantity;
        boolean active;
        long created = System.currentTimeMillis();
        long activeTime;
        long stopTime;
    }

    // ---------------------------------------------------------------- seed

    CloudState(JsonObject seed) {
        for (JsonElement e : array(seed, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = newAccount(s(o, "email"), s(o, "password"));
            a.nickname = s(o, "nickname");
            a.phone = s(o, "phone");
            a.photo = s(o, "photo");
            a.privacy = o.has("privacyAccepted") && o.get("privacyAccepted").getAsBoolean();
            if (o.has("cloudUserId")) {
                a.cloudUserId = o.get("cloudUserId").getAsInt();
                nextCloudUserId = Math.max(nextCloudUserId, a.cloudUserId + 1);
            }
            if (o.has("paymentMethod")) {
                a.paymentMethod = o.get("paymentMethod").getAsInt();
            }
        }
        JsonObject ls = seed.has("lines") ? seed.getAsJsonObject("lines") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : ls.entrySet()) {
            lines.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement e : array(seed, "devices")) {
            JsonObject o = e.getAsJsonObject();
            Device d = newDevice(s(o, "id"), s(o, "admin"), s(o, "timezone"));
            d.alias = s(o, "alias");
            if (o.has("order")) {
                d.order = o.get("order").getAsInt();
            }
        }
        for (JsonElement e : array(seed, "shares")) {
            JsonObject o = e.getAsJsonObject();
            Share sh = putShare(devices.get(s(o, "deviceID")), s(o, "email"), s(o, "auth"),
                    s(o, "period"), s(o, "time"), s(o, "day"));
            sh.shareAlias = s(o, "shareAlias");
        }
        for (JsonElement e : array(seed, "pushEmails")) {
            JsonObject o = e.getAsJsonObject();
            devices.get(s(o, "deviceID")).pushEmails.put(s(o, "email"), s(o, "enable"));
        }
        for (JsonElement e : array(seed, "plans")) {
            plans.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "prices")) {
            prices.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "devicePlans")) {
            JsonObject o = e.getAsJsonObject();
            Device d = devices.get(s(o, "deviceID"));
            JsonObject price = prices.get(o.get("priceId").getAsInt());
            int q = o.has("quantity") ? o.get("quantity").getAsInt() : 1;
            Order order = newOrder(account(d.admin), price, Collections.singletonList(d.id), q, 1);
            order.status = 1;
            order.paypalState = "PAID";
            order.transactionId = "SEED-" + order.id;
            for (Integer id : order.entries) {
                activate(entries.get(id));
            }
        }
        for (JsonElement e : array(seed, "phones")) {
            JsonObject o = e.getAsJsonObject();
            account(s(o, "email")).phones.add(obj("id", nextPhoneId++, "type", s(o, "type"), "phone", s(o, "phone")));
        }
        List<JsonObject> seedEvents = new ArrayList<JsonObject>();
        for (JsonElement e : array(seed, "events")) {
            seedEvents.add(e.getAsJsonObject());
        }
        Collections.sort(seedEvents, new Comparator<JsonObject>() {   // ids grow with time, as they would
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.has("minutesAgo") ? b.get("minutesAgo").getAsLong() : 0,
                        a.has("minutesAgo") ? a.get("minutesAgo").getAsLong() : 0);
            }
        });
        for (JsonObject o : seedEvents) {
            addEvent(devices.get(s(o, "deviceID")), o);
        }
        for (JsonElement e : array(seed, "helpDocs")) {
            helpDocs.put(s(e.getAsJsonObject(), "path"), s(e.getAsJsonObject(), "title"));
        }
    }

    // ---------------------------------------------------------------- accounts, tokens, codes, mail

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    static boolean validEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    Account account(String email) {
        return accounts.get(key(email));
    }

    Account newAccount(String email, String password) {
        Account a = new Account();
        a.email = email.trim();
        a.password = password;
        a.nickname = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        a.cloudUserId = nextCloudUserId++;
        accounts.put(key(email), a);
        return a;
    }

    void removeAccount(Account a) {
        for (Device d : new ArrayList<Device>(devices.values())) {
            if (key(d.admin).equals(key(a.email))) {
                removeDevice(d);
            }
        }
        for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
            if (key(it.next().email).equals(key(a.email))) {
                it.remove();
            }
        }
        revokeSessions(a);
        accounts.remove(key(a.email));
    }

    String issueUacToken(Account a) {
        if (a.uacToken == null) {
            a.uacToken = hex(16);
            uacTokens.put(a.uacToken, key(a.email));
        }
        return a.uacToken;
    }

    Account uacUser(String token) {
        String k = token == null ? null : uacTokens.get(token);
        return k == null ? null : accounts.get(k);
    }

    String issueCloudToken(Account a) {
        String t = "ct" + hex(20);
        cloudTokens.put(t, key(a.email));
        return t;
    }

    Account cloudUser(String token) {
        String k = token == null ? null : cloudTokens.get(token);
        return k == null ? null : accounts.get(k);
    }

    void revokeSessions(Account a) {
        if (a.uacToken != null) {
            uacTokens.remove(a.uacToken);
            a.uacToken = null;
        }
        for (Iterator<Map.Entry<String, String>> it = cloudTokens.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(key(a.email))) {
                it.remove();
            }
        }
    }

    /** A new six-digit code for the key; replaces an older one. */
    Code newCode(String codeKey, String purpose) {
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%06d", RND.nextInt(1000000));
        c.purpose = purpose;
        c.expires = System.currentTimeMillis() + codeTtlMillis;
        codes.put(codeKey, c);
        return c;
    }

    /** "200" when the code matches and is live, "460" wrong, "461" expired, "466" none pending. */
    String checkCode(String codeKey, String given) {
        Code c = codes.get(codeKey);
        if (c == null) {
            return "466";
        }
        if (System.currentTimeMillis() > c.expires) {
            return "461";
        }
        if (!c.code.equals(given == null ? "" : given.trim())) {
            return "460";
        }
        c.verified = true;
        return "200";
    }

    /** Writes the mail to the log, the way a user would read it, and keeps it per address. */
    void mail(String to, String subject, String text, String code) {
        String body = "Subject: " + subject + "\n\n" + text;
        lastMail.put(key(to), body);
        if (code != null) {
            lastMailCode.put(key(to), code);
        }
        System.out.println("[cloud-standin] mail to=" + to + " subject=\"" + subject + "\""
                + (code == null ? "" : " code=" + code) + " text=\"" + text.replace("\n", " ") + "\"");
        System.out.flush();
    }

    // ---------------------------------------------------------------- devices and shares

    /** The seed's line key for a device id, the way the app tells the lines apart, or null. */
    String lineKey(String id) {
        if (id == null || id.length() <= 4) {
            return null;
        }
        String p = id.substring(0, 4);
        if (id.contains("c135")) {
            return lines.containsKey("c135") ? "c135" : "0103";
        }
        if (id.contains("db") && !lines.containsKey(p)) {
            return "0104";
        }
        return lines.containsKey(p) ? p : null;
    }

    Device newDevice(String id, String admin, String tz) {
        String lk = lineKey(id);
        if (lk == null) {
            throw new IllegalArgumentException("unknown device line: " + id);
        }
        JsonObject line = lines.get(lk);
        Device d = new Device();
        d.id = id;
        d.num = nextDeviceNum++;
        d.admin = admin;
        d.model = s(line, "model");
        d.timezone = tz == null || tz.isEmpty() ? "UTC" : tz;
        d.fwVer = s(line, "fwVer");
        d.summary = s(line, "summary");
        d.forceUpdate = s(line, "forceUpdate").isEmpty() ? "0" : s(line, "forceUpdate");
        int order = 0;
        for (Device o : devices.values()) {
            if (key(o.admin).equals(key(admin))) {
                order = Math.max(order, o.order);
            }
        }
        d.order = order + 1;
        devices.put(id, d);
        return d;
    }

    void removeDevice(Device d) {
        devices.remove(d.id);
        for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
            if (it.next().deviceId.equals(d.id)) {
                it.remove();
            }
        }
        for (Iterator<Event> it = events.values().iterator(); it.hasNext(); ) {
            if (it.next().deviceId.equals(d.id)) {
                it.remove();
            }
        }
        for (PlanEntry e : entries.values()) {
            if (e.deviceId.equals(d.id)) {
                e.active = false;
            }
        }
        for (Account a : accounts.values()) {
            for (JsonObject sub : a.subscriptions.values()) {
                removeFromSubscription(sub, d.id);
            }
        }
    }

    static boolean removeFromSubscription(JsonObject sub, String deviceId) {
        if (!sub.has("devices") || !sub.get("devices").isJsonArray()) {
            return false;
        }
        JsonArray kept = new JsonArray();
        boolean removed = false;
        for (JsonElement e : sub.getAsJsonArray("devices")) {
            if (e.isJsonObject() && deviceId.equals(s(e.getAsJsonObject(), "deviceID"))) {
                removed = true;
            } else {
                kept.add(e);
            }
        }
        sub.add("devices", kept);
        return removed;
    }

    Share share(String deviceId, String email) {
        for (Share sh : shares) {
            if (sh.deviceId.equals(deviceId) && key(sh.email).equals(key(email))) {
                return sh;
            }
        }
        return null;
    }

    Share putShare(Device d, String email, String auth, String period, String time, String day) {
        Share sh = share(d.id, email);
        if (sh == null) {
            sh = new Share();
            sh.deviceId = d.id;
            sh.email = account(email) != null ? account(email).email : email;
            shares.add(sh);
        }
        sh.auth = auth;
        sh.period = period == null ? "" : period;
        sh.time = time == null ? "" : time;
        sh.day = day == null ? "" : day;
        return sh;
    }

    /** "admin", the share's auth, or null when the account has no access. */
    String authOf(Device d, String email) {
        if (key(d.admin).equals(key(email))) {
            return "admin";
        }
        Share sh = share(d.id, email);
        return sh == null ? null : sh.auth;
    }

    /** Devices the account holds: its own first (by order), then those shared with it. */
    List<Device> devicesOf(String email) {
        List<Device> own = new ArrayList<Device>();
        List<Device> shared = new ArrayList<Device>();
        for (Device d : devices.values()) {
            if (key(d.admin).equals(key(email))) {
                own.add(d);
            } else if (share(d.id, email) != null) {
                shared.add(d);
            }
        }
        Collections.sort(own, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                return a.order - b.order;
            }
        });
        own.addAll(shared);
        return own;
    }

    /** One entry of listDevice's list, as the account sees the device. */
    JsonObject deviceEntry(Device d, String email) {
        Share sh = share(d.id, email);
        String alias = sh != null && !sh.deviceAlias.isEmpty() ? sh.deviceAlias : d.alias;
        return obj("deviceID", d.id, "deviceAlias", alias, "auth", authOf(d, email),
                "enu_modelid", "300", "productID", "x", "modelID", d.model,
                "deviceOrder", String.valueOf(d.order), "cmdDomain", "localhost", "cmdIP", "127.0.0.1",
                "period", sh == null ? "" : sh.period, "time", sh == null ? "" : sh.time,
                "day", sh == null ? "" : sh.day, "timezone", d.timezone);
    }

    JsonObject shareEntry(Share sh) {
        Device d = devices.get(sh.deviceId);
        return obj("auth", sh.auth, "day", sh.day, "deviceAlias", d.alias, "deviceID", d.id, "period", sh.period,
                "shareAlias", sh.shareAlias, "timezone", d.timezone, "userEmail", sh.email, "time", sh.time,
                "modelID", d.model);
    }

    JsonObject psbEntry(Device d) {
        JsonArray arr = new JsonArray();
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : d.pushEmails.entrySet()) {
            arr.add(obj("email", e.getKey(), "enable", e.getValue()));
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(e.getKey());
        }
        JsonObject o = obj("deviceID", d.id, "tone", d.tone, "emailEn", d.emailEn, "smsEn", d.smsEn,
                "pushEn", d.pushEn, "notifyEn", d.notifyEn, "wxEn", d.wxEn, "pushEmail", joined.toString(),
                "pushSms", d.pushSms);
        o.add("pushEmailArr", arr);
        return o;
    }

    String fwUrl(Device d) {
        return baseUrl + "/ota/fw/" + d.id + "/" + d.fwVer + ".bin";
    }

    // ---------------------------------------------------------------- alarm events

    Event addEvent(Device d, JsonObject f) {
        Event e = new Event();
        e.id = nextEventId++;
        e.deviceId = d.id;
        e.itemEvent = f.has("itemEvent") ? s(f, "itemEvent") : "36";
        e.alarmType = f.has("alarmType") ? s(f, "alarmType") : "64";
        e.itemName = s(f, "itemName");
        if (f.has("itemID")) {
            e.itemID = s(f, "itemID");
        }
        if (f.has("itemNumber")) {
            e.itemNumber = s(f, "itemNumber");
        }
        long now = System.currentTimeMillis() / 1000;
        if (f.has("timeStamp")) {
            e.timeStamp = Long.parseLong(s(f, "timeStamp"));
        } else if (f.has("minutesAgo")) {
            e.timeStamp = now - 60L * f.get("minutesAgo").getAsLong();
        } else {
            e.timeStamp = now;
        }
        e.isVideo = !f.has("video") || f.get("video").getAsBoolean() ? 1 : 0;
        TimeZone tz = TimeZone.getTimeZone(d.timezone);
        e.dst = tz.inDaylightTime(new Date(e.timeStamp * 1000)) ? "1" : "0";
        e.timeZone = offset(tz.getRawOffset());
        if (f.has("thingName")) {
            e.thingName = s(f, "thingName");
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            fmt.setTimeZone(tz);
            e.thingName = d.model + "_" + fmt.format(new Date(e.timeStamp * 1000));
        }
        events.put(e.id, e);
        return e;
    }

    List<Event> eventsSorted(final String sortName, final boolean desc) {
        List<Event> list = new ArrayList<Event>(events.values());
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                long x = "timeStamp".equals(sortName) ? a.timeStamp : a.id;
                long y = "timeStamp".equals(sortName) ? b.timeStamp : b.id;
                int c = x < y ? -1 : (x == y ? (a.id - b.id) : 1);
                return desc ? -c : c;
            }
        });
        return list;
    }

    String imgUrl(Event e) {
        return baseUrl + "/media/alarm/" + e.id + "/" + e.mediaKey + ".jpg";
    }

    String videoUrl(Event e) {
        return e.isVideo == 1 ? baseUrl + "/media/alarm/" + e.id + "/" + e.mediaKey + ".mp4" : null;
    }

    /** A row of /alerm/event/list (and of the SystemUtility event list). */
    JsonObject eventRow(Event e) {
        JsonObject o = obj("id", e.id, "deviceID", e.deviceId, "itemName", e.itemName, "itemID", e.itemID,
                "alarmType", e.alarmType, "itemEvent", e.itemEvent, "timeStamp", String.valueOf(e.timeStamp),
                "dst", e.dst, "timeZone", e.timeZone, "thingName", e.thingName, "itemNumber", e.itemNumber,
                "isVideo", e.isVideo, "is_answer", e.isAnswer, "imgUrl", imgUrl(e));
        if (e.isVideo == 1) {
            o.addProperty("videoUrl", videoUrl(e));
        }
        return o;
    }

    /** An item of /alerm/flow/page/list. */
    JsonObject eventFlow(Event e) {
        Device d = devices.get(e.deviceId);
        Account admin = d == null ? null : account(d.admin);
        JsonObject video = obj("id", e.id, "name", e.thingName, "bookmark", e.bookmark, "alarm_id", e.id,
                "device_id", e.deviceId, "timeStamp", String.valueOf(e.timeStamp), "imgPath", imgUrl(e),
                "is_answer", e.isAnswer);
        if (e.isVideo == 1) {
            video.addProperty("videoPath", videoUrl(e));
        }
        JsonObject o = obj("id", e.id, "timeZone", e.timeZone, "user_id", admin == null ? 0 : admin.cloudUserId,
                "deviceID", e.deviceId, "alarmType", e.alarmType, "dst", e.dst, "itemName", e.itemName,
                "itemID", e.itemID, "itemNumber", e.itemNumber, "comments_count", e.comments.size(),
                "isVideo", e.isVideo, "itemEvent", e.itemEvent, "timeStamp", String.valueOf(e.timeStamp),
                "thingName", e.thingName);
        o.add("video", video);
        return o;
    }

    JsonArray comments(Event e) {
        JsonArray a = new JsonArray();
        for (JsonObject c : e.comments) {
            a.add(c.deepCopy());
        }
        return a;
    }

    // ---------------------------------------------------------------- plans, prices, orders

    JsonObject plan(int id) {
        return plans.get(id);
    }

    JsonObject price(int id) {
        return prices.get(id);
    }

    Order newOrder(Account a, JsonObject price, List<String> deviceIds, int quantity, int payment) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.email = a.email;
        o.planId = price.get("bs_service_plan_id").getAsInt();
        o.priceId = price.get("id").getAsInt();
        o.devices = new ArrayList<String>(deviceIds);
        o.quantity = quantity;
        o.payment = payment;
        double amount = Double.parseDouble(s(price, "price")) * Math.max(1, quantity) * deviceIds.size();
        o.amount = money(amount);
        o.status = amount == 0 ? 1 : 0;
        for (String dev : deviceIds) {
            PlanEntry e = new PlanEntry();
            e.id = nextEntryId++;
            e.orderId = o.id;
            e.deviceId = dev;
            e.planId = o.planId;
            e.priceId = o.priceId;
            e.quantity = quantity;
            entries.put(e.id, e);
            o.entries.add(e.id);
        }
        orders.put(o.id, o);
        return o;
    }

    void activate(PlanEntry e) {
        Device d = devices.get(e.deviceId);
        JsonObject price = price(e.priceId);
        e.active = true;
        e.activeTime = System.currentTimeMillis();
        e.stopTime = e.activeTime + DAY_MS * price.get("length_term").getAsInt() * Math.max(1, e.quantity);
        if (d != null) {
            PlanEntry old = d.planEntryId == null ? null : entries.get(d.planEntryId);
            if (old != null && old != e) {
                old.active = false;
            }
            d.planEntryId = e.id;
        }
    }

    PlanEntry activeEntry(Device d) {
        PlanEntry e = d.planEntryId == null ? null : entries.get(d.planEntryId);
        return e != null && e.active && e.stopTime > System.currentTimeMillis() ? e : null;
    }

    /** The plan of a device as the cloud device list shows it. */
    JsonObject planBean(PlanEntry e) {
        Order o = orders.get(e.orderId);
        JsonObject plan = plan(e.planId);
        JsonObject price = price(e.priceId);
        Account a = o == null ? null : account(o.email);
        return obj("id", e.id, "order_id", e.orderId, "user_id", a == null ? 0 : a.cloudUserId,
                "device_id", e.deviceId, "history_id", 0, "price_id", e.priceId, "quantity", e.quantity,
                "due_time", e.stopTime, "state", e.active ? 1 : 0, "is_active", e.active ? 1 : 0,
                "length_term", price.get("length_term").getAsInt(), "download_time", i(plan, "download_time"),
                "is_alerm", i(plan, "is_alerm"), "share", i(plan, "video_share"), "bookmark", i(plan, "bookmark"),
                "remark", 0, "live_view", i(plan, "live_view"), "text_message", i(plan, "text_message"),
                "bs_service_plan_id", e.planId, "amount", money(Double.parseDouble(s(price, "price"))
                        * Math.max(1, e.quantity)), "price", s(price, "price"), "description", s(plan, "description"),
                "update_time", String.valueOf(o == null ? e.created : o.updated),
                "active_time", e.active ? String.valueOf(e.activeTime) : "", "create_time", String.valueOf(e.created));
    }

    /** An entry of an order's planList. */
    JsonObject orderEntry(PlanEntry e) {
        Order o = orders.get(e.orderId);
        JsonObject plan = plan(e.planId);
        JsonObject price = price(e.priceId);
        Account a = account(o.email);
        JsonObject j = obj("id", e.id, "order_id", e.orderId, "plan_id", e.planId, "plan_name", s(plan, "name"),
                "price_id", e.priceId, "price_name", s(price, "name"), "user_id", a == null ? 0 : a.cloudUserId,
                "email", o.email, "device_id", e.deviceId, "creat_time", String.valueOf(e.created),
                "quantity", e.quantity, "is_used", e.active ? 1 : 0, "is_active", e.active ? 1 : 0,
                "active_time", e.active ? String.valueOf(e.activeTime) : "",
                "stop_time", e.active ? String.valueOf(e.stopTime) : "", "features", s(plan, "features"),
                "download_time", i(plan, "download_time"), "remark", 0, "live_view", i(plan, "live_view"),
                "is_alerm", i(plan, "is_alerm"), "share", i(plan, "video_share"), "bookmark", i(plan, "bookmark"),
                "text_message", i(plan, "text_message"), "length_term", price.get("length_term").getAsInt(),
                "reduce_amount", 0);
        j.addProperty("amount", Double.parseDouble(s(price, "price")) * Math.max(1, e.quantity));
        return j;
    }

    JsonObject orderJson(Order o) {
        Account a = account(o.email);
        JsonObject plan = plan(o.planId);
        JsonObject price = price(o.priceId);
        StringBuilder ids = new StringBuilder();
        for (String d : o.devices) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(d);
        }
        long left = 0;
        JsonArray list = new JsonArray();
        for (Integer id : o.entries) {
            PlanEntry e = entries.get(id);
            list.add(orderEntry(e));
            if (e.active) {
                left = Math.max(left, (e.stopTime - System.currentTimeMillis()) / 1000);
            }
        }
        JsonObject j = obj("id", o.id, "user_id", a == null ? 0 : a.cloudUserId, "plan_id", o.planId,
                "amount", o.amount, "device_ids", ids.toString(), "payment", o.payment, "type", o.type,
                "plan_name", s(plan, "name"), "price_name", s(price, "name"), "status", o.status,
                "reduce_amount", 0, "create_time", o.created, "last_update_time", o.updated,
                "left_time", (int) Math.min(Integer.MAX_VALUE, left), "auto_pay", o.autoPay,
                "isdelete", o.deleted ? 1 : 0, "isUpgrade", false);
        if (o.status == 0) {
            j.addProperty("alipay_url", baseUrl + "/paypal/checkout?order_id=" + o.id);
        }
        j.add("planList", list);
        return j;
    }

    // ---------------------------------------------------------------- helpers

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String money(double v) {
        String s = String.format(Locale.ROOT, "%.2f", v);
        if (s.endsWith(".00")) {
            s = s.substring(0, s.length() - 3);
        }
        return s;
    }

    /** "+01:00" style offset of a raw offset in milliseconds. */
    static String offset(int rawMs) {
        int m = Math.abs(rawMs) / 60000;
        return String.format(Locale.ROOT, "%s%02d:%02d", rawMs < 0 ? "-" : "+", m / 60, m % 60);
    }

    /** A time zone id from the app's "Area-City" form (it turns "/" into "-"), or null. */
    static String zoneId(String given) {
        if (given == null || given.isEmpty()) {
            return null;
        }
        List<String> ids = Arrays.asList(TimeZone.getAvailableIDs());
        if (ids.contains(given)) {
            return given;
        }
        String all = given.replace('-', '/');
        if (ids.contains(all)) {
            return all;
        }
        int i = given.indexOf('-');
        if (i > 0) {
            String first = given.substring(0, i) + "/" + given.substring(i + 1);
            if (ids.contains(first)) {
                return first;
            }
        }
        return null;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                continue;
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            return Integer.parseInt(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray array(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }
}
