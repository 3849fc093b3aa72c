// Stand-in for the app's backend server, which can't be had: the endpoints that the app calls,
// written from its callers, on one in-memory state seeded from stubs/backend/data.json. It listens
// at the host and port that Base_url (src/main/res/values/strings.xml) names. bKash is not rebuilt:
// its payment page here records the request and answers that the payment was not completed.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final List<JSONObject> drives = new ArrayList<>();
    public final List<JSONObject> history = new ArrayList<>();
    public final Map<String, String> refunds = new HashMap<>();
    public final List<Map<String, String>> notifications = new ArrayList<>();
    public final List<Map<String, String>> bkashPayments = new ArrayList<>();
    public final JSONObject limits;
    public final JSONObject numbers;
    public final JSONObject app;
    private final HttpServer server;

    private BackendStub(JSONObject data, URI base) throws IOException, JSONException {
        JSONArray userArray = data.getJSONArray("users");
        for (int i = 0; i < userArray.length(); i++) {
            users.put(userArray.getJSONObject(i).getString("phone"), userArray.getJSONObject(i));
        }
        JSONArray driveArray = data.getJSONArray("drives");
        for (int i = 0; i < driveArray.length(); i++) {
            drives.add(driveArray.getJSONObject(i));
        }
        limits = data.getJSONObject("limits");
        numbers = data.getJSONObject("numbers");
        app = data.getJSONObject("app");
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh stand-in, seeded from the data file, at the Base_url of the app's resources. */
    public static BackendStub start() throws IOException, JSONException {
        String strings = Files.readString(Paths.get("src/main/res/values/strings.xml"));
        Matcher url = Pattern.compile("name=\"Base_url\">([^<]+)<").matcher(strings);
        url.find();
        return new BackendStub(new JSONObject(Files.readString(Paths.get("stubs/backend/data.json"))), URI.create(url.group(1)));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening; Ctrl-C stops it");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        try {
            JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject(parseForm(body));
            answer = answer(path, query, in, exchange);
        } catch (JSONException e) {
            answer = "{\"result\":false,\"status\":false,\"success\":false,\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof byte[]) {
            send(exchange, 200, path.startsWith("apk/") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8", (byte[]) answer);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object answer(String path, Map<String, String> query, JSONObject in, HttpExchange exchange) throws JSONException {
        switch (path) {
            case "login.php": {
                JSONObject user = users.get(in.optString("phone"));
                if (user == null || !user.getString("pin").equals(in.optString("pin"))) {
                    return new JSONObject().put("success", false).put("message", "ভুল মোবাইল নম্বর অথবা পিন");
                }
                return new JSONObject().put("success", true).put("name", user.getString("name"));
            }
            case "get_balance.php": {
                JSONObject user = users.get(in.optString("phone"));
                if (user == null) {
                    return new JSONObject().put("success", false).put("message", "User not found");
                }
                return new JSONObject().put("success", true).put("balance", user.getDouble("balance"));
            }
            case "get_add_money_limits.php":
                return new JSONObject().put("limits", limits);
            case "payment_numbers.json":
                return new JSONObject().put("status", true).put("numbers", numbers);
            case "recharge.php":
                return spend(in.optString("userphone"), in.optString("amountToMinus"), "রিচার্জ সফল হয়েছে");
            case "buy_drive.php": {
                if (findDrive(in.optString("driveId")) == null) {
                    return new JSONObject().put("result", false).put("message", "Unknown drive pack");
                }
                return spend(in.optString("userphone"), in.optString("amountToMinus"), "অফার কেনা সফল হয়েছে");
            }
            case "recharge_history.php": {
                String status = in.optString("status");
                history.add(row("recharge", in.optString("userPhoneNumber"), in.optString("trxid"), in.optString("rechargeNumber"),
                        in.optString("operator") + " " + in.optString("type"), "N/A", in.optString("amount"), status,
                        in.optString("operator"), status.equalsIgnoreCase("successful") ? "refund" : "none"));
                return new JSONObject().put("result", true);
            }
            case "get_drive.php": {
                String type = "regular".equals(query.get("type")) ? "regular" : "drive";
                JSONArray list = new JSONArray();
                for (JSONObject drive : drives) {
                    if (drive.getString("operator").equals(query.get("operator")) && drive.getString("type").equals(type)) {
                        list.put(drive);
                    }
                }
                return new JSONObject().put("result", true).put("drives", list);
            }
            case "bill_payment.php": {
                JSONObject result = spend(in.optString("userPhoneNumber"), in.optString("billAmount"), "বিল পেমেন্ট সফল হয়েছে");
                if (result.getBoolean("result")) {
                    history.add(row("bill", in.optString("userPhoneNumber"), in.optString("trxid"), in.optString("billNumber"),
                            in.optString("billOperator") + " - " + in.optString("monthName"), in.optString("note"),
                            in.optString("billAmount"), "Successful", in.optString("billOperator"), "refund"));
                }
                return result;
            }
            case "insert_payments.php": {
                for (JSONObject old : history) {
                    if (old.getString("trxid").equals(in.optString("trx_id"))) {
                        return new JSONObject().put("status", false).put("message", "এই TrxID আগে ব্যবহার করা হয়েছে");
                    }
                }
                String method = in.optString("method");
                history.add(row("transaction", in.optString("user_phone"), in.optString("trx_id"), in.optString("payment_id"),
                        method + " - " + in.optString("reason"), "N/A", in.optString("amount"), in.optString("status"),
                        method.equalsIgnoreCase("Roket") ? "rocket" : method.toLowerCase(), "none"));
                return new JSONObject().put("status", true).put("message", "Payment request received");
            }
            case "recharge_history_list.php": {
                JSONArray list = new JSONArray();
                for (int i = history.size() - 1; i >= 0; i--) {
                    JSONObject item = history.get(i);
                    if (item.getString("kind").equals(query.get("type")) && item.getString("phone").equals(query.get("userPhone"))) {
                        list.put(item);
                    }
                }
                if (list.length() == 0) {
                    return new JSONObject().put("status", false).put("message", "No history found");
                }
                return new JSONObject().put("status", true).put("history", list);
            }
            case "refund.php": {
                String trxid = in.optString("trx_id");
                JSONObject found = null;
                for (JSONObject item : history) {
                    if (item.getString("trxid").equals(trxid) && item.getString("menu_type").equals("refund")
                            && item.getString("phone").equals(in.optString("userPhoneNumber"))
                            && item.getString("title").equals(in.optString("referenceNumber"))) {
                        found = item;
                    }
                }
                if (found == null) {
                    return new JSONObject().put("status", false).put("message", "Transaction not found").put("refund_status", "none");
                }
                if (refunds.containsKey(trxid)) {
                    return new JSONObject().put("status", false).put("message", "Refund already requested").put("refund_status", refunds.get(trxid));
                }
                refunds.put(trxid, "pending");
                return new JSONObject().put("status", true).put("message", "Refund request submitted").put("refund_status", "pending");
            }
            case "notification/send_notification.php": {
                Map<String, String> notification = new HashMap<>();
                for (String key : new String[]{"to_all", "token", "title", "body", "image"}) {
                    notification.put(key, in.optString(key));
                }
                notifications.add(notification);
                return new JSONObject().put("success", true);
            }
            case "app_update.php":
                return new JSONObject(app.toString())
                        .put("apk_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/update-" + app.getString("version") + ".apk");
            case "bkash/payment.php": {
                bkashPayments.add(query);
                return ("<html><body><h2>bKash</h2><p>Amount: ৳" + query.get("amount") + "</p>"
                        + "<p id=\"status\">Payment not completed: unpaid</p></body></html>").getBytes(StandardCharsets.UTF_8);
            }
            default:
                return path.startsWith("apk/") ? ("stand-in APK " + path).getBytes(StandardCharsets.UTF_8) : null;
        }
    }

    /** Takes amount off the user's balance, or refuses when the balance does not cover it. */
    private JSONObject spend(String phone, String amount, String message) throws JSONException {
        JSONObject user = users.get(phone);
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return new JSONObject().put("result", false).put("message", "Invalid amount");
        }
        if (user == null) {
            return new JSONObject().put("result", false).put("message", "User not found");
        }
        if (value <= 0 || user.getDouble("balance") < value) {
            return new JSONObject().put("result", false).put("message", "অপর্যাপ্ত ব্যালেন্স");
        }
        user.put("balance", user.getDouble("balance") - value);
        return new JSONObject().put("result", true).put("message", message);
    }

    private JSONObject findDrive(String driveId) throws JSONException {
        for (JSONObject drive : drives) {
            if (drive.getString("driveId").equals(driveId)) {
                return drive;
            }
        }
        return null;
    }

    private JSONObject row(String kind, String phone, String trxid, String title, String subTitle, String note,
                           String amount, String status, String icon, String menuType) throws JSONException {
        return new JSONObject().put("kind", kind).put("phone", phone).put("trxid", trxid)
                .put("title", title).put("sub_title", subTitle).put("extra_info", "TrxID: " + trxid)
                .put("note", note).put("amount", amount).put("status", status).put("icon", icon).put("menu_type", menuType)
                .put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
