/*
 * Stand-in for the app's backend, written from the calls that api.ApiClient makes (it is not the
 * real service). A plain JDK HTTP server that keeps everything in memory: profiles by e-mail (the
 * first call that brings a new e-mail gives it a unique username, which the reply to sync, the
 * leaderboard and the round's scoreboard carry), exam results and best scores, the per-subject leaderboard built from them, challenge rounds (joins,
 * submitted results, scoreboard), feedback, error reports, notification form posts and the AI
 * tutor accounts with their token balances. Where no real service can stand behind a call it
 * answers plainly: the chat reply is made from the last message, card payment and token purchase
 * answer unpaid, purchase verification and activation PINs are always refused; sales outlets
 * and prices come from small in-memory lists.
 * Every call is a POST of a JSON object; every answer is {success, message, data?}.
 * Run on its own: java -cp <classes>:<gson.jar> backend.BackendServer [port]  (default 8085).
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    static final int FREE_TOKENS = 100;

    private final Gson gson = new Gson();
    private final HttpServer http;

    /** Profiles by e-mail; results and best scores by e-mail, then by their own key. */
    final Map<String, Map<String, Object>> profiles = new HashMap<>();
    final Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
    final Map<String, Map<String, Map<String, Object>>> scores = new HashMap<>();
    /** Challenge rounds: joins and submitted rows by round, then by e-mail. */
    final Map<Integer, Map<String, Object>> joins = new HashMap<>();
    final Map<Integer, Map<String, Map<String, Object>>> submissions = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> forms = new ArrayList<>();
    /** Tutor accounts by auth key: email, free_token, paid_token. */
    final Map<String, Map<String, Object>> accounts = new HashMap<>();

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        server.start();
        System.out.println("Backend stand-in listening on " + server.url());
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public synchronized Map<String, Object> profile(String email) { return profiles.get(email); }

    public synchronized List<Map<String, Object>> records(String email) {
        return new ArrayList<>(records.getOrDefault(email, new HashMap<>()).values());
    }

    public synchronized Map<String, Map<String, Object>> scores(String email) { return new HashMap<>(scores.getOrDefault(email, new HashMap<>())); }

    public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(feedback); }

    public synchronized List<Map<String, Object>> forms() { return new ArrayList<>(forms); }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try (InputStream in = ex.getRequestBody()) {
            Map<String, Object> req = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""), req == null ? new HashMap<>() : req);
            }
        } catch (RuntimeException e) {
            reply = answer(false, "Bad request: " + e.getMessage(), null);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> route(String path, Map<String, Object> req) {
        Map<String, Object> user = (Map<String, Object>) req.get("profile");
        switch (path) {
            case "connect":
            case "status":
                return answer(true, "Service available", null);
            case "sync":
                return sync(user, req);
            case "leaderboard":
                return answer(true, "", leaderboard(str(req.get("subject")), str(req.get("slice"))));
            case "round/join":
                known(user);
                joins.computeIfAbsent(num(req.get("round")), r -> new HashMap<>()).put(str(user.get("email")), req.get("subjects"));
                return answer(true, "You have joined the round", null);
            case "round/submit":
                return submit(user, req);
            case "round/scoreboard":
                return answer(true, "", new ArrayList<>(submissions.getOrDefault(num(req.get("round")), new HashMap<>()).values()));
            case "feedback":
                feedback.add(req);
                return answer(true, "Thank you for your feedback", null);
            case "report":
                reports.add(req);
                return answer(true, "Thank you, the error report was received", null);
            case "tutor/verify":
                return verifyAccount(str(req.get("email")));
            case "tutor/reset":
            case "tutor/balance":
            case "tutor/chat":
                return tutor(path, req);
            case "tutor/buy":
                return answer(false, "Token purchase is not available here; no payment was made", null);
            case "payment/card":
                return answer(false, "Card payment is not available here; no payment was made", null);
            case "purchase/verify":
                return answer(false, "The purchase could not be verified", null);
            case "activation/pin":
                return answer(false, "The activation PIN could not be verified", null);
            case "outlets":
                return outlets(str(req.get("state")), str(req.get("city")));
            case "price":
                return price(str(req.get("code")));
            default:
                Map<String, Object> form = new HashMap<>(req);
                form.put("endpoint", path);
                forms.add(form);
                return answer(true, "Received", null);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sync(Map<String, Object> user, Map<String, Object> req) {
        String email = str(user.get("email"));
        if (email.isEmpty()) return answer(false, "The profile has no e-mail address", null);
        known(user);
        profiles.put(email, user);
        Map<String, Map<String, Object>> mine = records.computeIfAbsent(email, e -> new HashMap<>());
        for (Map<String, Object> rec : (List<Map<String, Object>>) req.getOrDefault("records", new ArrayList<>())) {
            mine.put(str(rec.get("id")), rec);
        }
        scores.computeIfAbsent(email, e -> new HashMap<>())
                .putAll((Map<String, Map<String, Object>>) req.getOrDefault("scores", new HashMap<>()));
        Map<String, Object> data = new HashMap<>();
        data.put("username", user.get("username"));
        return answer(true, "Synced", data);
    }

    /**
     * Knows a user by the e-mail, not by the username the call brings: the first call with an
     * unknown e-mail keeps a profile for it under a new username, and the call's profile then
     * carries the username kept for that e-mail.
     */
    private void known(Map<String, Object> user) {
        String email = str(user.get("email"));
        if (!profiles.containsKey(email)) {
            Map<String, Object> profile = new HashMap<>(user);
            profile.put("username", newUsername(str(user.get("name"))));
            profiles.put(email, profile);
        }
        user.put("username", profiles.get(email).get("username"));
    }

    /** The name's letters and digits in lower case ("user" when fewer than two), numbered when already taken. */
    private String newUsername(String name) {
        String base = name.toLowerCase().replaceAll("[^a-z0-9]", "");
        if (base.length() < 2) base = "user";
        String username = base;
        for (int n = 2; taken(username); n++) username = base + n;
        return username;
    }

    private boolean taken(String username) {
        for (Map<String, Object> profile : profiles.values()) {
            if (username.equalsIgnoreCase(str(profile.get("username")))) return true;
        }
        return false;
    }

    /** One row per user: their best score for the subject (higher score, then shorter time). */
    private List<Map<String, Object>> leaderboard(String subject, String slice) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : scores.entrySet()) {
            Map<String, Object> best = null;
            for (Map<String, Object> s : e.getValue().values()) {
                if (!subject.equals(str(s.get("subject")))) continue;
                if (!slice.isEmpty() && !slice.equalsIgnoreCase("ALL") && !slice.equals(str(s.get("tag")))) continue;
                if (best == null || dbl(s.get("score")) > dbl(best.get("score"))
                        || dbl(s.get("score")) == dbl(best.get("score")) && dbl(s.get("time")) < dbl(best.get("time"))) {
                    best = s;
                }
            }
            if (best == null || dbl(best.get("score")) <= 0) continue;
            Map<String, Object> row = player(profiles.get(e.getKey()));
            row.put("score", best.get("score"));
            row.put("percent", best.get("percent"));
            row.put("time", best.get("time"));
            rows.add(row);
        }
        rows.sort((a, b) -> dbl(a.get("score")) != dbl(b.get("score"))
                ? Double.compare(dbl(b.get("score")), dbl(a.get("score")))
                : Double.compare(dbl(a.get("time")), dbl(b.get("time"))));
        return rows;
    }

    private Map<String, Object> submit(Map<String, Object> user, Map<String, Object> req) {
        int round = num(req.get("round"));
        String email = str(user.get("email"));
        if (!joins.getOrDefault(round, new HashMap<>()).containsKey(email)) {
            return answer(false, "You have not joined this round", null);
        }
        known(user);
        Map<String, Object> row = player(user);
        row.put("round", round);
        row.put("results", gson.toJson(req.get("results")));
        row.put("total_score", req.get("score"));
        row.put("total_time", req.get("time"));
        submissions.computeIfAbsent(round, r -> new HashMap<>()).put(email, row);
        return answer(true, "Your result has been submitted", null);
    }

    private Map<String, Object> verifyAccount(String email) {
        if (!email.contains("@")) return answer(false, "A valid e-mail address is needed", null);
        String key = null;
        for (Map.Entry<String, Map<String, Object>> e : accounts.entrySet()) {
            if (email.equals(e.getValue().get("email"))) key = e.getKey();
        }
        Map<String, Object> account = key == null ? new HashMap<>() : accounts.remove(key);
        if (key == null) {
            account.put("email", email);
            account.put("free_token", FREE_TOKENS);
            account.put("paid_token", 0);
        }
        key = UUID.randomUUID().toString();
        accounts.put(key, account);
        Map<String, Object> data = balance(account);
        data.put("auth_key", key);
        data.put("verify_code", String.valueOf(100000 + Math.abs(key.hashCode()) % 900000));
        return answer(true, "A verification code was issued for " + email, data);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tutor(String path, Map<String, Object> req) {
        Map<String, Object> account = accounts.get(str(req.get("key")));
        if (account == null) return answer(false, "This tutor account is not verified", null);
        if (path.equals("tutor/balance")) return answer(true, "Your token balance was refreshed", balance(account));
        if (path.equals("tutor/reset")) {
            accounts.remove(str(req.get("key")));
            String key = UUID.randomUUID().toString();
            accounts.put(key, account);
            Map<String, Object> data = balance(account);
            data.put("auth_key", key);
            return answer(true, "Your account code was reset", data);
        }
        int free = num(account.get("free_token")), paid = num(account.get("paid_token"));
        if (free + paid <= 0) return answer(false, "You have no tokens left", balance(account));
        if (free > 0) account.put("free_token", free - 1); else account.put("paid_token", paid - 1);
        List<Map<String, Object>> messages = (List<Map<String, Object>>) req.getOrDefault("messages", new ArrayList<>());
        String last = messages.isEmpty() ? "" : str(messages.get(messages.size() - 1).get("content"));
        Map<String, Object> data = balance(account);
        data.put("content", "You asked: \"" + last + "\". The tutor has no model here, so this is a plain reply.");
        return answer(true, "", data);
    }

    /** The profile fields shown to other players; absent ones are blank. */
    private static Map<String, Object> player(Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[]{"username", "name", "platform", "country", "state", "school"}) {
            row.put(key, str(user.get(key)));
        }
        return row;
    }

    private static Map<String, Object> balance(Map<String, Object> account) {
        Map<String, Object> data = new HashMap<>();
        data.put("free_token", account.get("free_token"));
        data.put("paid_token", account.get("paid_token"));
        return data;
    }

    /** The sales outlets kept by this stand-in: state, city, address. */
    private static final String[][] OUTLETS = {
            {"Lagos", "Ikeja", "Computer Village, 12 Otigba Street, Ikeja"},
            {"Oyo", "Ibadan", "Dugbe Market, Shop 4, Ibadan"},
    };

    private static Map<String, Object> outlets(String state, String city) {
        StringBuilder found = new StringBuilder();
        for (String[] o : OUTLETS) {
            if (o[0].equalsIgnoreCase(state) && o[1].equalsIgnoreCase(city)) found.append(o[2]).append('\n');
        }
        if (found.length() == 0) return answer(false, "No sales outlet was found in " + city + ", " + state + ".", null);
        return answer(true, found.toString().trim(), null);
    }

    /** The price list kept by this stand-in: code, price. */
    private static final String[][] PRICES = {
            {"QUALERA", "N2,000"},
    };

    private static Map<String, Object> price(String code) {
        for (String[] p : PRICES) {
            if (p[0].equalsIgnoreCase(code)) return answer(true, "The price of " + p[0] + " is " + p[1] + ".", null);
        }
        return answer(false, "No price was found for the code " + code + ".", null);
    }

    private static Map<String, Object> answer(boolean success, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", success);
        map.put("message", message);
        if (data != null) map.put("data", data);
        return map;
    }

    private static String str(Object o) { return o == null ? "" : o.toString(); }

    private static int num(Object o) { return (int) dbl(o); }

    private static double dbl(Object o) { return o == null ? 0 : Double.parseDouble(o.toString()); }
}
