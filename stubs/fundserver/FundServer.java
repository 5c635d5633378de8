/*
 * Stand-in for the fund app's backend, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) that answers the app's requests from the data files beside it, keeping
 * tokens, captcha codes and account bindings in memory. It prints each captcha code it issues.
 * Alone: mvn -q compile exec:java -Dexec.mainClass=fundserver.FundServer [-Dexec.args=PORT]
 */
package fundserver;

import com.google.gson.Gson;
import com.lormevio.security.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FundServer {
    static final Path DATA = Paths.get("stubs", "fundserver");
    final Gson gson = new Gson();
    final Random random = new Random();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The captcha code last issued to each token, as printed. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String[]> bound = new ConcurrentHashMap<>();
    final List<String[]> users = rows("users.txt");
    final List<String[]> accounts = rows("accounts.txt");
    final List<String[]> articles = rows("articles.txt");
    final List<String[]> cities = rows("cities.txt");

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("fund server on http://localhost:" + port + " (run the app with -Dfund.host=http://localhost:" + port + ")");
    }

    /** Starts one server on a free port for this JVM and points fund.host at it, unless fund.host is set. */
    public static synchronized void startOnce() throws IOException {
        if (System.getProperty("fund.host") == null) {
            System.setProperty("fund.host", "http://localhost:" + start(0));
        }
    }

    static int start(int port) throws IOException {
        final FundServer server = new FundServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        http.start();
        for (String[] user : server.users) {
            if (!user[2].isEmpty()) server.bound.put(user[0], server.find(server.accounts, 1, user[2]));
        }
        return http.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath();
        String token = p.getOrDefault("accessToken", "");
        String phone = tokens.get(token);
        if (path.startsWith("/api/gjj/") && phone == null) {
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        Map<String, Object> json = new HashMap<>();
        json.put("rstcde", "0000");
        switch (path) {
            case "/api/settings":
                send(exchange, "application/json", Files.readAllBytes(DATA.resolve("settings.json")));
                return;
            case "/api/user/login":
                String[] user = find(users, 0, p.get("phone"));
                if (user != null && user[1].equals(p.get("password"))) {
                    String newToken = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(newToken, user[0]);
                    json.put("accessToken", newToken);
                } else {
                    fail(json, "1001", "手机号或密码错误");
                }
                break;
            case "/api/gjj/query":
                if ("1".equals(p.get("flush")) && !p.getOrDefault("yzm", "").equals(codes.remove(token))) {
                    issueCode(token);
                    fail(json, "2001", p.containsKey("yzm") ? "验证码错误" : "请输入验证码");
                    json.put("url", "captcha?t=" + System.currentTimeMillis());
                } else if (bound.containsKey(phone)) {
                    String[] account = bound.get(phone);
                    Map<String, String> userData = new HashMap<>();
                    userData.put("account", account[1]);
                    userData.put("balance", account[3]);
                    userData.put("icon", account[4]);
                    json.put("userData", userData);
                }
                break;
            case "/api/gjj/captcha":
                send(exchange, "image/png", captcha(codes.containsKey(token) ? codes.get(token) : issueCode(token)));
                return;
            case "/api/gjj/login":
                String[] account = null;
                try {
                    account = find(accounts, 1, CryptoUtil.decrypt(p.getOrDefault("account", "")));
                    if (account != null && !(account[0].equals(p.get("city")) && account[2].equals(CryptoUtil.decrypt(p.getOrDefault("password", ""))))) {
                        account = null;
                    }
                } catch (IllegalArgumentException e) {
                    account = null;
                }
                if (account == null) {
                    fail(json, "3001", "公积金账号或密码错误");
                } else {
                    bound.put(phone, account);
                }
                break;
            case "/api/news":
                List<Map<String, String>> items = new ArrayList<>();
                List<String[]> matching = new ArrayList<>();
                for (String[] article : articles) {
                    if (article[0].equals(p.get("articleType")) && (p.getOrDefault("city", "").isEmpty() || article[1].equals(p.get("city")))) {
                        matching.add(article);
                    }
                }
                matching.sort(Comparator.comparing((String[] article) -> article[2]).reversed());
                int size = Integer.parseInt(p.getOrDefault("ps", "15"));
                int from = (Integer.parseInt(p.getOrDefault("pn", "1")) - 1) * size;
                for (String[] article : matching.subList(Math.min(from, matching.size()), Math.min(from + size, matching.size()))) {
                    Map<String, String> item = new HashMap<>();
                    item.put("date", article[2]);
                    item.put("subtitle", article[3]);
                    item.put("thumbnailUrl", "-".equals(article[4]) ? null : article[4]);
                    item.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/article?id=" + articles.indexOf(article));
                    items.add(item);
                }
                json.put("items", items);
                break;
            case "/article":
                String[] article = articles.get(Integer.parseInt(p.get("id")));
                html(exchange, article[3], "<p>" + article[2] + "</p><p>" + article[5] + "</p>");
                return;
            case "/guide/extract":
            case "/guide/loan":
            case "/branch":
                String[] city = find(cities, 0, p.get("city"));
                if (city == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (path.equals("/branch")) {
                    html(exchange, city[1] + "办事网点", "<p>" + city[2].replace(";", "</p><p>") + "</p>");
                } else {
                    String balance = p.getOrDefault("balance", "").isEmpty() ? "" : "<p>您的账户余额：¥" + p.get("balance") + "</p>";
                    html(exchange, city[1] + (path.endsWith("loan") ? "公积金贷款指南" : "公积金提取指南"),
                            balance + "<p>" + city[path.endsWith("loan") ? 4 : 3] + "</p>");
                }
                return;
            default:
                Path file = DATA.resolve(path.replaceFirst("^/static/", ""));
                if (path.startsWith("/static/") && path.endsWith(".png") && Files.exists(file)) {
                    send(exchange, "image/png", Files.readAllBytes(file));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                return;
        }
        send(exchange, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    String issueCode(String token) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(token, code);
        System.out.println("captcha code " + code + " for token " + token);
        return code;
    }

    static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(code, 16, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void fail(Map<String, Object> json, String code, String msg) {
        json.put("rstcde", code);
        json.put("msg", msg);
    }

    static void html(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The query string's and the form body's fields. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String[] find(List<String[]> rows, int column, String value) {
        for (String[] row : rows) {
            if (row[column].equals(value)) return row;
        }
        return null;
    }

    static List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.isEmpty()) rows.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + name, e);
        }
        return rows;
    }
}
