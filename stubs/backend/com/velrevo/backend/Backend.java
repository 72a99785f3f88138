/*
 * A plain stand-in for the app's own server, which can't be had: a small HTTP server on loopback
 * (the JDK's com.sun.net.httpserver), kept in memory. It takes the form-encoded POSTs the app sends
 * to its bootstrap link (First.API_LINK) and to every address in DataAPI but dailyOffer and
 * dailyOfferComplete, which no app code calls, and answers each with JSON computed from the
 * request and its state: users, balances, referral bonuses, the day's task counters, transfers and
 * support tickets. Catalogue data (payout options, quiz entries, support titles, notifications,
 * FAQ) is plain data below. The tests and the start launcher run it in-process; its state is
 * public so that a test can read and set it.
 */
package com.velrevo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {

    /** A signed-up user; the JSON names the app reads are given where they differ. */
    public static class User {
        public String id, name, mobile, password, email = "", imei = "", referralCode;
        /** "active", "pending" or "block". */
        public String status = "active";
        public String mobileStatus = "0", barcodeStatus = "0", barcodePhoto = "";
        public int balance;
        /** The part of the balance that came from others taking this user's referral code. */
        public int referralCoins;
        /** The other user's code this user took (saveReferralCode), or null. */
        public String referredBy;
        /** The day the counters below count (yyyy-MM-dd); they start again on another day. */
        public String day = LocalDate.now().toString();
        public int successImpression, failImpression, successInstall, failInstall, successVideo, failVideo;
        /** How many quiz entries this user was handed (question). */
        public int quizIndex;
        public final List<Transfer> transfers = new ArrayList<>();
        public final List<Ticket> tickets = new ArrayList<>();
    }

    /** A payout option; its non-transient fields are the keys of getExchanges' content rows. */
    public static class Option {
        public String id, name, point, rate, currency, min_point, max_point, charge, charge_type, app_icon = "", app_link = "";
        public transient boolean domestic;
        /** getCharges flags ("1" or "0") and the payment number and message it shows. */
        public transient String isWhatsApp = "0", isBarcode = "0", isGmail = "0", paytmNumber = "", paytmMessage = "";
    }

    /** A transfer request; its non-transient fields are the keys of a history row. */
    public static class Transfer {
        public String name, point, amount, charge, charge_type, charge_amount, final_amount, account_id,
                transaction_id, request_date, status = "pending", active_percentage = "100", reason = "";
        public transient boolean domestic;
        public transient String currency, email, type;
    }

    /** A support ticket; its fields are the keys of a getSupportHistory row. */
    public static class Ticket {
        public String ticket_no, title, question, answer = "", status = "pending", question_date, answer_date = "";
    }

    // Configuration and rules; a test can set any of them.
    public int minVersion = 0;
    public String updatePackage = "market://details?id=com.velrevo";
    /** The status a user gets on signup. */
    public String newUserStatus = "active";
    public int referralBonus = 50;
    public int taskReward = 10;
    public int dailyImpressions = 3, dailyInstalls = 3, dailyVideos = 3;
    /** Seconds an impression task runs, and where an install task's ad is ("full" or "banner"). */
    public String impressionTime = "10", clickOn = "full";
    public String clickStatus = "1", incomeType = "Coin", luckyNumberRound = "10", diceRound = "2";
    /** The version_code that the bootstrap link was last sent. */
    public String bootstrapVersionCode;
    public String[] banner = {"ca-app-pub-3940256099942544/6300978111", "ca-app-pub-3940256099942544/6300978111",
            "ca-app-pub-3940256099942544/6300978111"};
    public String[] full = {"ca-app-pub-3940256099942544/1033173712"};
    public String[] nativeIds = {"ca-app-pub-3940256099942544/2247696110"};
    public String[] video = {"ca-app-pub-3940256099942544/5224354917"};

    // State.
    public final List<User> users = new ArrayList<>();
    public final List<Option> options = new ArrayList<>();
    /** Logo quiz entries: logo name, answers a to d, and the right letter. */
    public final List<String[]> quiz = new ArrayList<>();
    public final List<String> supportTitles = new ArrayList<>(Arrays.asList(
            "Coins not credited", "Redeem request", "Referral code", "My account", "Other"));
    public final List<String> notifications = new ArrayList<>(Arrays.asList(
            "Complete today's offer tasks to earn extra coins.",
            "Invite your friends: you both get a bonus when they enter your referral code.",
            "Redeem requests are checked within 48 hours."));
    /** FAQ entries: title, answer. */
    public final List<String[]> faq = new ArrayList<>();
    private int userSeq, transferSeq, ticketSeq;

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final String[] KINDS = {"impression", "install", "video"};
    private final Gson gson = new Gson();
    private HttpServer server;
    private String base;

    public Backend() {
        Option o = option("1", "Paytm", true, "1000", "10", "INR", "1000", "20000", "2", "percentage");
        o.app_link = "https://play.google.com/store/apps/details?id=net.one97.paytm";
        o.isWhatsApp = "1";
        o.isBarcode = "1";
        o.paytmNumber = "9876543210";
        o.paytmMessage = "Save our number and send us your transaction id on WhatsApp.";
        option("2", "Mobile Recharge", true, "1000", "10", "INR", "500", "5000", "1", "fixed");
        option("3", "PayPal", false, "1000", "1", "USD", "5000", "50000", "5", "percentage").isGmail = "1";
        option("4", "Skrill", false, "1000", "1", "USD", "10000", "100000", "1", "fixed");
        quiz.add(new String[]{"android", "Android", "iOS", "Symbian", "Tizen", "a"});
        quiz.add(new String[]{"chrome", "Firefox", "Chrome", "Opera", "Safari", "b"});
        quiz.add(new String[]{"youtube", "Vimeo", "Dailymotion", "YouTube", "Twitch", "c"});
        quiz.add(new String[]{"whatsapp", "Telegram", "Signal", "Viber", "WhatsApp", "d"});
        faq.add(new String[]{"How do I earn coins?", "Complete today's offer, play the games and invite your friends."});
        faq.add(new String[]{"How do I redeem?", "Open Redeem, pick a payout option and enter your account id and coins."});
        faq.add(new String[]{"When is a transfer paid?", "Pending transfers are checked and paid within 48 hours."});
    }

    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public String bootstrapUrl() {
        return base + "getMainApiLink";
    }

    public synchronized User addUser(String name, String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.name = name;
        u.mobile = mobile;
        u.password = password;
        u.referralCode = String.format("VEL%04d", userSeq);
        users.add(u);
        return u;
    }

    public synchronized User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public synchronized Option option(String name) {
        for (Option o : options) if (o.name.equals(name)) return o;
        return null;
    }

    private Option option(String id, String name, boolean domestic, String point, String rate, String currency,
                          String min, String max, String charge, String chargeType) {
        Option o = new Option();
        o.id = id;
        o.name = name;
        o.domestic = domestic;
        o.point = point;
        o.rate = rate;
        o.currency = currency;
        o.min_point = min;
        o.max_point = max;
        o.charge = charge;
        o.charge_type = chargeType;
        options.add(o);
        return o;
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            Map<String, String> p = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            JsonObject r;
            int code = 200;
            try {
                r = answer(name, p);
                if (r == null) {
                    code = 404;
                    r = reply("fail", null, "No such address: " + name);
                }
            } catch (Refused e) {
                r = reply("fail", e.user, e.getMessage());
            } catch (RuntimeException e) {
                code = 500;
                r = reply("fail", null, "Server error: " + e);
            }
            send(ex, code, "application/json; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The app's forms, from Volley and HttpClient alike, are UTF-8, as their Content-Type says. */
    private static String decode(String field) {
        return URLDecoder.decode(field, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A refusal: answered as status "fail" with its message (and the user's balance if known). */
    private static class Refused extends RuntimeException {
        final User user;

        Refused(User user, String message) {
            super(message);
            this.user = user;
        }
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private JsonObject reply(String status, User u, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        if (message != null) r.addProperty("message", message);
        if (u != null) r.addProperty("balance", String.valueOf(u.balance));
        return r;
    }

    private User user(Map<String, String> p) {
        User u = userById(arg(p, "user_id"));
        if (u == null) throw new Refused(null, "User not found");
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.successImpression = u.failImpression = u.successInstall = u.failInstall = u.successVideo = u.failVideo = 0;
        }
        return u;
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "getMainApiLink": {
                bootstrapVersionCode = p.get("version_code");
                JsonObject r = reply("success", null, null);
                r.addProperty("main_api", base);
                return r;
            }
            case "signup": return signup(p);
            case "login": return login(p);
            case "getInitialData": {
                JsonObject update = outdated(p);
                return update != null ? update : account(user(p), "Welcome back, ");
            }
            case "shareApp": {
                User u = user(p);
                return reply("success", null, "Earn " + incomeType + "s with Velrevo! Enter my referral code "
                        + u.referralCode + " in the app: https://play.google.com/store/apps/details?id=com.velrevo");
            }
            case "getWalletInfo": {
                User u = user(p);
                return reply("success", u, "Your wallet holds " + u.balance + " " + incomeType);
            }
            case "saveReferralCode": return referral(user(p), arg(p, "referral_code"));
            case "getExchanges": return exchanges(user(p), false);
            case "getDomesticExchanges": return exchanges(user(p), true);
            case "getCharges": return charges(user(p), arg(p, "name"));
            case "saveTransferRequest": return transfer(user(p), p, false);
            case "saveDomesticRequest": return transfer(user(p), p, true);
            case "getTransferHistory": return history(user(p), arg(p, "name"), false);
            case "getDomesticHistory": return history(user(p), arg(p, "name"), true);
            case "updateProfile": return updateProfile(user(p), p);
            case "question": return question(user(p));
            case "getSupportTitle": {
                JsonObject r = reply("success", null, null);
                JsonArray content = new JsonArray();
                for (int i = 0; i < supportTitles.size(); i++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", String.valueOf(i + 1));
                    t.addProperty("name", supportTitles.get(i));
                    content.add(t);
                }
                r.add("content", content);
                return r;
            }
            case "saveSupportRequest": return supportRequest(user(p), arg(p, "title"), arg(p, "question"));
            case "getSupportHistory": {
                User u = user(p);
                JsonObject r = reply("success", null, null);
                JsonArray content = new JsonArray();
                for (int i = u.tickets.size() - 1; i >= 0; i--) content.add(gson.toJsonTree(u.tickets.get(i)));
                r.add("content", content);
                return r;
            }
            case "getNotification": {
                JsonObject r = reply("success", null, null);
                JsonArray content = new JsonArray();
                for (String n : notifications) {
                    JsonObject row = new JsonObject();
                    row.addProperty("notification", n);
                    content.add(row);
                }
                r.add("content", content);
                return r;
            }
            case "getFaq": {
                JsonObject r = reply("success", null, null);
                JsonArray content = new JsonArray();
                for (String[] f : faq) {
                    JsonObject row = new JsonObject();
                    row.addProperty("title", f[0]);
                    row.addProperty("answer", f[1]);
                    content.add(row);
                }
                r.add("content", content);
                return r;
            }
            case "getClickConfigs": {
                User u = user(p);
                return counters(reply("success", u, null), u);
            }
            case "getTask": return task(user(p), arg(p, "type"));
            case "saveImpressionData": {
                User u = user(p);
                String earn = p.get("earn_amount");
                boolean done = arg(p, "impression_status").equals("1");
                if (earn == null)
                    return taskDone(u, "impression", done, "The page was left before the time was up, no " + incomeType + " added");
                if (!done) throw new Refused(u, "Not completed, no " + incomeType + " added");
                int amount;
                try {
                    amount = Math.round(Float.parseFloat(earn));
                } catch (NumberFormatException e) {
                    throw new Refused(u, "Invalid amount: " + earn);
                }
                if (amount < 0) throw new Refused(u, "Invalid amount: " + earn);
                u.balance += amount;
                return reply("success", u, "You earned " + amount + " " + incomeType);
            }
            case "saveClickData": {
                User u = user(p);
                return taskDone(u, "install", arg(p, "click_status").equals("1"), "The app was not installed, no " + incomeType + " added");
            }
            case "saveVideoTaskdata": {
                User u = user(p);
                return taskDone(u, "video", arg(p, "video_status").equals("1"), "The video was not watched to the end, no " + incomeType + " added");
            }
            default: return null;
        }
    }

    // ---- accounts ----

    /** "update" when the sent version_code is below minVersion, else null. */
    private JsonObject outdated(Map<String, String> p) {
        int version;
        try {
            version = Integer.parseInt(arg(p, "version_code"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (version >= minVersion) return null;
        JsonObject r = reply("update", null, "A new version of the app is available. Please update to continue.");
        r.addProperty("package_name", updatePackage);
        return r;
    }

    private JsonObject signup(Map<String, String> p) {
        JsonObject update = outdated(p);
        if (update != null) return update;
        String name = arg(p, "username"), mobile = arg(p, "mobile_no"), password = arg(p, "password");
        if (name.isEmpty() || mobile.isEmpty() || password.isEmpty())
            throw new Refused(null, "Please enter the user name, mobile number and password");
        if (userByMobile(mobile) != null) throw new Refused(null, "This mobile number is already registered");
        User u = addUser(name, mobile, password);
        u.imei = arg(p, "imei_no");
        u.status = newUserStatus;
        return account(u, "Welcome, ");
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject update = outdated(p);
        if (update != null) return update;
        User u = userByMobile(arg(p, "mobile_no"));
        if (u == null || !u.password.equals(arg(p, "password")))
            throw new Refused(null, "Invalid mobile number or password");
        u.imei = arg(p, "imei_no");
        return account(u, "Welcome back, ");
    }

    /** The user's detail, status and the app's configuration, as login, signup and getInitialData answer. */
    private JsonObject account(User u, String greeting) {
        String message = u.status.equals("block") ? "Your account has been blocked. Please contact support."
                : u.status.equals("pending") ? "Your account is waiting for approval."
                : greeting + u.name;
        JsonObject r = reply("success", u, message);
        JsonObject c = new JsonObject();
        c.addProperty("id", u.id);
        c.addProperty("name", u.name);
        c.addProperty("referral_code", u.referralCode);
        c.addProperty("mobile_no", u.mobile);
        c.addProperty("email", u.email);
        c.addProperty("imei_no", u.imei);
        r.add("content", c);
        r.addProperty("user_status", u.status);
        r.add("banner", ids(banner));
        r.add("full", ids(full));
        r.add("native", ids(nativeIds));
        r.add("video", ids(video));
        r.addProperty("click_status", clickStatus);
        r.addProperty("income_type", incomeType);
        r.addProperty("lucky_number_round", luckyNumberRound);
        r.addProperty("dice_round", diceRound);
        return r;
    }

    private static JsonArray ids(String[] ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(id);
        return a;
    }

    private JsonObject referral(User u, String code) {
        User owner = null;
        for (User o : users) if (o.referralCode.equalsIgnoreCase(code)) owner = o;
        if (owner == null) throw new Refused(u, "Invalid referral code");
        if (owner == u) throw new Refused(u, "You can not use your own referral code");
        if (u.referredBy != null) throw new Refused(u, "You have already used a referral code");
        u.referredBy = owner.referralCode;
        u.balance += referralBonus;
        owner.balance += referralBonus;
        owner.referralCoins += referralBonus;
        return reply("success", u, "Referral code accepted: " + referralBonus + " " + incomeType + " added to your wallet");
    }

    private JsonObject updateProfile(User u, Map<String, String> p) {
        if (p.containsKey("barcode_photo")) {
            if (arg(p, "barcode_photo").isEmpty()) throw new Refused(u, "Please select the barcode first");
            u.barcodePhoto = arg(p, "barcode_photo");
            u.barcodeStatus = "1";
            JsonObject r = reply("success", u, "Barcode uploaded");
            r.addProperty("barcode_status", u.barcodeStatus);
            return r;
        }
        String mobile = arg(p, "mobile_no");
        if (mobile.length() != 10) throw new Refused(u, "Please enter a valid mobile number");
        User other = userByMobile(mobile);
        if (other != null && other != u) throw new Refused(u, "This mobile number belongs to another account");
        u.mobile = mobile;
        u.mobileStatus = arg(p, "mobile_status").equals("1") ? "1" : "0";
        JsonObject r = reply("success", u, "Mobile number saved");
        r.addProperty("mobile_status", u.mobileStatus);
        return r;
    }

    // ---- redeem ----

    private JsonObject exchanges(User u, boolean domestic) {
        JsonObject r = reply("success", u, null);
        JsonArray content = new JsonArray();
        for (Option o : options) {
            if (o.domestic != domestic) continue;
            JsonObject row = gson.toJsonTree(o).getAsJsonObject();
            if (o.app_icon.isEmpty()) row.addProperty("app_icon", base + "icon/" + o.id + ".png");
            content.add(row);
        }
        r.add("content", content);
        return r;
    }

    private JsonObject charges(User u, String name) {
        Option o = option(name);
        if (o == null) throw new Refused(u, "Unknown payout option: " + name);
        JsonObject r = reply("success", u, null);
        r.addProperty("isSelfReferral", "0");
        r.addProperty("isWhatsApp", o.isWhatsApp);
        r.addProperty("isBarcode", o.isBarcode);
        r.addProperty("isGmail", o.isGmail);
        r.addProperty("paytmNumber", o.paytmNumber);
        r.addProperty("paytmMessage", o.paytmMessage);
        r.addProperty("name", o.name);
        r.addProperty("rate", o.rate);
        r.addProperty("point", o.point);
        r.addProperty("charge", o.charge);
        r.addProperty("charge_type", o.charge_type);
        r.addProperty("currency", o.currency);
        r.addProperty("minimum_point_self", o.min_point);
        r.addProperty("maximum_point_self", o.max_point);
        r.addProperty("minimum_point_referral", o.min_point);
        r.addProperty("maximum_point_referral", o.max_point);
        r.addProperty("self_coin", String.valueOf(Math.max(0, u.balance - u.referralCoins)));
        r.addProperty("referral_coin", String.valueOf(Math.min(u.referralCoins, u.balance)));
        r.addProperty("barcode_status", u.barcodeStatus);
        r.addProperty("mobile_status", u.mobileStatus);
        return r;
    }

    private JsonObject transfer(User u, Map<String, String> p, boolean domestic) {
        Option o = option(arg(p, "name"));
        if (o == null || o.domestic != domestic) throw new Refused(u, "Unknown payout option: " + arg(p, "name"));
        if (arg(p, "account_id").isEmpty()) throw new Refused(u, "Please enter the " + o.name + " ID");
        int point;
        try {
            point = Integer.parseInt(arg(p, "point"));
        } catch (NumberFormatException e) {
            throw new Refused(u, "Please enter a valid number of " + incomeType);
        }
        if (point < Integer.parseInt(o.min_point))
            throw new Refused(u, "Minimum transfer " + incomeType + " is: " + o.min_point);
        if (point > Integer.parseInt(o.max_point))
            throw new Refused(u, "Maximum transfer " + incomeType + " is: " + o.max_point);
        if (point > u.balance) throw new Refused(u, "You don't have enough " + incomeType + " in your wallet");
        float value = point * Float.parseFloat(o.rate) / Float.parseFloat(o.point);
        float charge = o.charge_type.contains("percentage") ? value * Float.parseFloat(o.charge) / 100 : Float.parseFloat(o.charge);
        u.balance -= point;
        Transfer t = new Transfer();
        t.domestic = domestic;
        t.name = o.name;
        t.point = String.valueOf(point);
        t.amount = String.format(Locale.US, "%.2f", value);
        t.charge = o.charge;
        t.charge_type = o.charge_type;
        t.charge_amount = String.format(Locale.US, "%.2f", charge);
        t.final_amount = String.format(Locale.US, "%.2f", value - charge);
        t.account_id = arg(p, "account_id");
        t.currency = o.currency;
        t.email = arg(p, "email");
        t.type = arg(p, "type");
        t.transaction_id = String.format("TXN%08d", ++transferSeq);
        t.request_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        u.transfers.add(t);
        return reply("success", u, "Your request to transfer " + point + " " + incomeType + " to " + o.name
                + " is pending. Transaction id: " + t.transaction_id);
    }

    private JsonObject history(User u, String name, boolean domestic) {
        Option o = option(name);
        JsonObject r = reply("success", u, null);
        r.addProperty("isWhatsApp", o != null ? o.isWhatsApp : "0");
        JsonArray content = new JsonArray();
        for (int i = u.transfers.size() - 1; i >= 0; i--)
            if (u.transfers.get(i).domestic == domestic) content.add(gson.toJsonTree(u.transfers.get(i)));
        r.add("content", content);
        return r;
    }

    // ---- today's tasks ----

    private int success(User u, String kind) {
        return kind.equals("impression") ? u.successImpression : kind.equals("install") ? u.successInstall : u.successVideo;
    }

    private int quota(String kind) {
        return kind.equals("impression") ? dailyImpressions : kind.equals("install") ? dailyInstalls : dailyVideos;
    }

    /** The next task of the day: the asked type while it is still open, else the first open one, else "complete". */
    private JsonObject task(User u, String type) {
        List<String> kinds = new ArrayList<>(Arrays.asList(KINDS));
        if (kinds.remove(type)) kinds.add(0, type);
        for (String kind : kinds) {
            if (success(u, kind) >= quota(kind)) continue;
            JsonObject r;
            if (kind.equals("impression")) {
                r = reply("success", u, "Stay on this page for " + impressionTime + " seconds to earn " + taskReward + " " + incomeType);
                r.addProperty("impression_time", impressionTime);
            } else if (kind.equals("install")) {
                r = reply("success", u, "Click an ad, install the app and open it to earn " + taskReward + " " + incomeType);
                r.addProperty("clickOn", clickOn);
            } else {
                r = reply("success", u, "Watch the video to the end to earn " + taskReward + " " + incomeType);
            }
            r.addProperty("task", kind);
            return r;
        }
        JsonObject r = reply("success", u, "You have completed all of today's tasks. Come back tomorrow!");
        r.addProperty("task", "complete");
        return r;
    }

    /**
     * Counts a task's success (crediting the reward) or failure, and answers with the counters. A
     * recorded failure is answered as "success" too, carrying the failure message, so that the
     * offer screen takes the new counters at once.
     */
    private JsonObject taskDone(User u, String kind, boolean done, String failMessage) {
        if (done && success(u, kind) >= quota(kind))
            throw new Refused(u, "Today's " + kind + " tasks are already complete");
        switch (kind) {
            case "impression":
                if (done) u.successImpression++; else u.failImpression++;
                break;
            case "install":
                if (done) u.successInstall++; else u.failInstall++;
                break;
            default:
                if (done) u.successVideo++; else u.failVideo++;
        }
        if (done) u.balance += taskReward;
        return counters(reply("success", u,
                done ? taskReward + " " + incomeType + " added to your wallet" : failMessage), u);
    }

    private JsonObject counters(JsonObject r, User u) {
        r.addProperty("totalImpression", String.valueOf(u.successImpression + u.failImpression));
        r.addProperty("successImpression", String.valueOf(u.successImpression));
        r.addProperty("failImpression", String.valueOf(u.failImpression));
        r.addProperty("totalInstall", String.valueOf(u.successInstall + u.failInstall));
        r.addProperty("successInstall", String.valueOf(u.successInstall));
        r.addProperty("failInstall", String.valueOf(u.failInstall));
        r.addProperty("totalVideo", String.valueOf(u.successVideo + u.failVideo));
        r.addProperty("successVideo", String.valueOf(u.successVideo));
        r.addProperty("failVideo", String.valueOf(u.failVideo));
        return r;
    }

    // ---- quiz and support ----

    private JsonObject question(User u) {
        if (quiz.isEmpty()) throw new Refused(u, "No questions at the moment");
        int index = u.quizIndex++ % quiz.size();
        String[] q = quiz.get(index);
        JsonObject r = reply("success", u, null);
        r.addProperty("logo", base + "logo/" + q[0] + ".png");
        r.addProperty("a", q[1]);
        r.addProperty("b", q[2]);
        r.addProperty("c", q[3]);
        r.addProperty("d", q[4]);
        r.addProperty("answer", q[5]);
        return r;
    }

    private JsonObject supportRequest(User u, String title, String question) {
        if (!supportTitles.contains(title)) throw new Refused(u, "Please select the title");
        if (question.isEmpty()) throw new Refused(u, "Please enter your question");
        Ticket t = new Ticket();
        t.ticket_no = String.format("TK%06d", ++ticketSeq);
        t.title = title;
        t.question = question;
        t.question_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        u.tickets.add(t);
        JsonObject r = reply("success", null, "Your query is submitted. Ticket no: " + t.ticket_no);
        JsonObject c = new JsonObject();
        c.addProperty("ticket_no", t.ticket_no);
        c.addProperty("question", t.question);
        c.addProperty("answer", t.answer);
        c.addProperty("status", t.status);
        c.addProperty("created", t.question_date);
        c.addProperty("answer_date", t.answer_date);
        r.add("content", c);
        return r;
    }
}
