/*
 * Stand-in for the app's backend (app.aspx?oper=...), which can't be had here.
 * A small working replacement: it keeps its state in memory, seeded from
 * stubs/data.json, and computes every answer from that state and the request.
 * It answers plain HTTP/1.1 on 127.0.0.1:80 and, for the https host names, on 127.0.0.1:443
 * with the self-signed certificate in stubs/server.jks; stubs/hosts points
 * the backend's host names here. Sending an SMS is a stand-in: the code is
 * printed, and a test reads it with codeFor(phone).
 */
package com.business.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

    private static final File DIR = new File(System.getProperty("stub.dir", "stubs"));
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static StubServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private JsonObject data;
    private Map<String, JsonObject> goods;
    private Map<String, JsonObject> merchants;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> usersByPhone = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> carts = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();
    private final List<Map<String, Object>> bills = new ArrayList<>();
    private final Map<String, List<String>> purchased = new HashMap<>();
    private final Map<String, List<String>> favorites = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private int sequence;
    private final Map<String, Boolean> secure = new HashMap<>();
    private volatile boolean down;

    /** Starts the server once for this JVM and answers it; later calls answer the same one. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
            instance.reset();
            instance.listen();
        }
        return instance;
    }

    /** Back to the seed data, with no users, carts, addresses, bills or codes. */
    public synchronized void reset() throws IOException {
        data = gson.fromJson(Files.readString(new File(DIR, "data.json").toPath()), JsonObject.class);
        goods = index(data.getAsJsonArray("goods"), "guid_product");
        merchants = index(data.getAsJsonArray("merchants"), "guid_company");
        for (Map<?, ?> state : List.of(codes, usersByPhone, carts, addresses, purchased, favorites)) {
            state.clear();
        }
        bills.clear();
        feedbacks.clear();
        secure.clear();
        down = false;
    }

    /** The SMS code last sent to this phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Whether the last request of this oper came over TLS. */
    public synchronized boolean secure(String oper) {
        return secure.getOrDefault(oper, false);
    }

    /** While down, each request is read and its connection closed unanswered, as when the network fails. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(DIR, "server.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        serve(new ServerSocket(80, 50, local));
        serve(ssl.getServerSocketFactory().createServerSocket(443, 50, local));
    }

    /**
     * A plain HTTP/1.1 loop, one request a connection. It takes the request line as the
     * JVM's client sends it, where a device's client would have percent-encoded
     * non-ASCII characters and spaces.
     */
    private void serve(ServerSocket socket) {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> handle(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void handle(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            if (down) {
                return;
            }
            String type = "application/json; charset=utf-8";
            byte[] bytes;
            if (headers.getOrDefault("host", "").startsWith("cdn.")) {
                type = "image/png";
                bytes = PNG;
            } else {
                Map<String, String> query = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
                JsonObject json = body.length == 0 ? new JsonObject()
                        : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                Object answer;
                synchronized (this) {
                    secure.put(query.getOrDefault("oper", ""), s instanceof SSLSocket);
                    answer = answer(query.getOrDefault("oper", ""), query, json);
                }
                bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** One line of the request head, read as UTF-8. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** The query as the app sends it: percent-encoded UTF-8, or plain text where the app did not encode. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // left as sent
            }
            query.put(key, value);
        }
        return query;
    }

    private Object answer(String oper, Map<String, String> q, JsonObject body) {
        String user = q.getOrDefault("guid_user", str(body, "guid_user"));
        switch (oper) {
            case "sendcode": return sendCode(q.get("mt"));
            case "login": return login(q.get("mt"), q.get("code"));
            case "logout": return result(true, "退出成功");
            case "get_user_buy_number": return numbers(user);
            case "GetIndexProduct": return indexProducts(q);
            case "get_index_company":
            case "get_company": return companies(q);
            case "get_city": return list("dt", data.getAsJsonArray("cities"));
            case "GetKeyword": return list("dt", keywords());
            case "SearchProduct": return search(body);
            case "get_dalei_company": return categories(q.get("guid_company"));
            case "get_company_product": return companyProducts(q, body);
            case "Get_ProductDanwei": return units(q.get("guid_product"));
            case "chg_gouwuche": return changeCart(user, q);
            case "get_gouwuche": return list("dt", cartByCompany(user));
            case "del_gouwuche": return deleteCartLine(q.get("guid_gouwuche"));
            case "Get_Address": return list("dt", addresses.getOrDefault(user, new ArrayList<>()));
            case "Insert_Address": return insertAddress(user, q);
            case "Edit_Address": return editAddress(q);
            case "Delete_Address": return deleteAddress(q.get("guid_address"));
            case "SetMoren_Address": return setDefaultAddress(q.get("guid_address"));
            case "submit_bills": return submitBills(body);
            case "get_buy_product": return productPage(purchased.get(user), q.get("PageIndex"));
            case "delete_buy_product": return removeProduct(purchased.get(user), q.get("guid_product"), "删除成功");
            case "get_favorite_product": return productPage(favorites.get(user), q.get("PageIndex"));
            case "do_favorite": return toggleFavorite(user, q.get("guid_product"));
            case "get_msg": return messages(q.get("user_mt"));
            case "get_bills_track": return track(q.get("guid_bills"));
            case "submit_feedback": return feedback(q.get("feedback"));
            case "get_bills": return billPage(user, q.get("PageIndex"));
            case "get_bills_product": return billProducts(q.get("guid_bills"));
            case "get_product_detail": return detail(user, q.get("guid_product"));
            default: return result(false, "未知的操作");
        }
    }

    // ---- login ----

    private Object sendCode(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return result(false, "手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub SMS] " + phone + ": 您的验证码是" + code);
        return result(true, "验证码已发送");
    }

    private Object login(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return result(false, "验证码错误");
        }
        codes.remove(phone);
        String user = usersByPhone.computeIfAbsent(phone, p -> "u" + (++sequence));
        Map<String, Object> answer = result(true, "登录成功");
        answer.put("guid_user", user);
        answer.put("nickname", "用户" + phone.substring(phone.length() - 4));
        answer.put("gouwuche", String.valueOf(cart(user).size()));
        answer.put("gouwuche_money", money(cartMoney(cart(user), l -> true)));
        return answer;
    }

    private Object numbers(String user) {
        Map<String, Object> answer = ok();
        answer.put("product_count", purchased.getOrDefault(user, List.of()).size());
        answer.put("favorite_count", favorites.getOrDefault(user, List.of()).size());
        answer.put("bills_count", bills.stream().filter(b -> b.get("guid_user").equals(user)).count());
        return answer;
    }

    // ---- goods and merchants ----

    private Object indexProducts(Map<String, String> q) {
        String sort = q.getOrDefault("sort_name", "");
        Comparator<JsonObject> order = "新品".equals(sort) ? newest()
                : "月销量".equals(sort) ? byInt("month_sales") : byInt("sales");
        List<JsonObject> found = goodsWhere(g -> inCity(g, q.get("city_name")), order);
        return list("index", page(found, q.get("PageIndex"), 14, g -> goodBean(g, q)));
    }

    private Object search(JsonObject vo) {
        String keyword = str(vo, "keyword");
        String status = str(vo, "product_status");
        Map<String, String> location = Map.of("latitude", str(vo, "baiduy"), "longitude", str(vo, "baidux"));
        int sort = vo.has("StorId") && !vo.get("StorId").isJsonNull() ? vo.get("StorId").getAsInt() : 0;
        Comparator<JsonObject> order = sort == 1 ? byInt("sales") : sort == 2 ? newest()
                : sort == 3 ? Comparator.comparingDouble(g -> distance(merchantOf(g), location)) : null;
        List<JsonObject> found = goodsWhere(g -> inCity(g, str(vo, "city_name"))
                && (keyword.isEmpty() || str(g, "name").contains(keyword))
                && (status.isEmpty() || status.equals(str(g, "product_status"))), order);
        String pageIndex = vo.has("PageIndex") ? vo.get("PageIndex").getAsString() : "1";
        return list("search", page(found, pageIndex, 14, g -> searchBean(g, location)));
    }

    private Object companies(Map<String, String> q) {
        List<Object> found = new ArrayList<>();
        for (JsonObject m : merchants.values()) {
            String city = q.get("city_name");
            if (city == null || city.isEmpty() || city.equals(str(m, "city"))) {
                List<JsonObject> own = goodsWhere(g -> str(g, "guid_company").equals(str(m, "guid_company")), null);
                Map<String, Object> bean = pick(m, "guid_company", "company_name", "mulu", "file_name", "start_money",
                        "address", "service_tel");
                bean.put("product_number", String.valueOf(own.size()));
                bean.put("sale_number", String.valueOf(own.stream().mapToInt(g -> g.get("sales").getAsInt()).sum()));
                bean.put("juli", juli(m, q));
                found.add(bean);
            }
        }
        return list("dt", found);
    }

    private Object categories(String company) {
        List<Object> found = new ArrayList<>();
        JsonObject m = merchants.get(company);
        if (m != null) {
            for (JsonElement e : m.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                Map<String, Object> bean = pick(c, "guid", "dalei_name");
                bean.put("product_count", goodsWhere(g -> str(g, "dalei").equals(str(c, "guid")), null).size());
                found.add(bean);
            }
        }
        return list("dt", found);
    }

    /** GET from a category (20 a page), or POST of RequestMerchentVO from a shop (14 a page). */
    private Object companyProducts(Map<String, String> q, JsonObject vo) {
        boolean post = vo.size() > 0;
        String company = post ? str(vo, "guid_company") : q.get("guid_company");
        String category = post ? str(vo, "guid_dalei") : q.getOrDefault("guid_dalei", "");
        String keyword = str(vo, "key_word");
        String status = str(vo, "product_status");
        String sort = str(vo, "SortID");
        Comparator<JsonObject> order = "1".equals(sort) ? byInt("sales") : "2".equals(sort) ? newest() : null;
        List<JsonObject> found = goodsWhere(g -> str(g, "guid_company").equals(company)
                && (category.isEmpty() || category.equals(str(g, "dalei")))
                && (keyword.isEmpty() || str(g, "name").contains(keyword))
                && (status.isEmpty() || status.equals(str(g, "product_status"))), order);
        String pageIndex = post ? str(vo, "pageindex") : q.get("pageindex");
        return list("dt", page(found, pageIndex, post ? 14 : 20, g -> {
            Map<String, Object> bean = pick(g, "price", "xiangliang", "mulu", "file_name", "product_status");
            bean.put("guid", str(g, "guid_product"));
            bean.put("product_name", str(g, "name"));
            bean.put("dawei", str(g, "danwei"));
            return bean;
        }));
    }

    private Object units(String product) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject g = goods.get(product);
        answer.put("dt_danwei", g == null ? new JsonArray() : g.getAsJsonArray("units"));
        return answer;
    }

    private Object detail(String user, String product) {
        JsonObject g = goods.get(product);
        if (g == null) {
            return new LinkedHashMap<>();
        }
        JsonObject m = merchantOf(g);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("Title", str(g, "name"));
        bean.put("Body", str(g, "body"));
        bean.put("Price", str(g, "price"));
        bean.put("Danwei", str(g, "danwei"));
        bean.put("XiangLiang", str(g, "xiangliang"));
        bean.put("CompanyName", str(m, "company_name"));
        bean.put("CompanyTel", str(m, "service_tel"));
        bean.put("Favorite", favorites.getOrDefault(user, List.of()).contains(product));
        bean.put("Address", str(m, "address"));
        bean.put("ProductCount", String.valueOf(goodsWhere(x -> str(x, "guid_company").equals(str(m, "guid_company")), null).size()));
        bean.put("ZongXiaoLiang", str(g, "sales"));
        bean.put("guid_company", str(m, "guid_company"));
        bean.put("product_status", str(g, "product_status"));
        List<Object> pics = new ArrayList<>();
        if (!"-".equals(str(g, "mulu"))) {
            pics.add(pick(g, "mulu", "file_name"));
        }
        bean.put("dt_pic", pics);
        List<Object> comments = new ArrayList<>();
        int i = 0;
        for (JsonElement e : g.getAsJsonArray("comments")) {
            Map<String, Object> c = pick(e.getAsJsonObject(), "nickname", "pinglun");
            c.put("guid", product + "-" + (++i));
            c.put("dianzan", false);
            comments.add(c);
        }
        bean.put("dt_bbs", comments);
        bean.put("dt_danwei", g.getAsJsonArray("units"));
        return bean;
    }

    // ---- cart ----

    private List<Map<String, Object>> cart(String user) {
        return carts.computeIfAbsent(user == null ? "" : user, u -> new ArrayList<>());
    }

    /** Sets the quantity of the user's cart line for that good and unit. */
    private Object changeCart(String user, Map<String, String> q) {
        JsonObject g = goods.get(q.get("guid_product"));
        if (g == null || !usersByPhone.containsValue(user)) {
            return result(false, "商品或用户不存在");
        }
        if ("缺货".equals(str(g, "product_status"))) {
            return result(false, "该商品缺货，暂不能购买");
        }
        int number;
        double unit;
        try {
            number = Integer.parseInt(q.get("number"));
            unit = Double.parseDouble(q.get("zheheshuliang"));
        } catch (RuntimeException e) {
            return result(false, "数量不正确");
        }
        if (number <= 0 || unit <= 0) {
            return result(false, "数量不正确");
        }
        String unitName = q.getOrDefault("danweimingcheng", str(g, "danwei"));
        List<Map<String, Object>> lines = cart(user);
        Map<String, Object> line = lines.stream().filter(l -> l.get("guid_product").equals(str(g, "guid_product"))
                && l.get("danweimingcheng").equals(unitName)).findFirst().orElse(null);
        if (line == null) {
            line = new LinkedHashMap<>();
            line.put("guid", "g" + (++sequence));
            line.put("guid_product", str(g, "guid_product"));
            line.put("danweimingcheng", unitName);
            lines.add(line);
        }
        line.put("number", String.valueOf(number));
        line.put("zheheshuliang", q.get("zheheshuliang"));
        String company = str(g, "guid_company");
        Map<String, Object> answer = result(true, String.valueOf(lines.size()));
        answer.put("company_number", String.valueOf(lines.stream().filter(l -> companyOf(l).equals(company)).count()));
        answer.put("company_money", money(cartMoney(lines, l -> companyOf(l).equals(company))));
        answer.put("all_number", String.valueOf(lines.size()));
        answer.put("all_money", money(cartMoney(lines, l -> true)));
        return answer;
    }

    private List<Object> cartByCompany(String user) {
        Map<String, List<Object>> byCompany = new LinkedHashMap<>();
        for (Map<String, Object> line : cart(user)) {
            JsonObject g = goods.get((String) line.get("guid_product"));
            Map<String, Object> bean = new LinkedHashMap<>(line);
            bean.put("product_name", str(g, "name"));
            bean.put("price", money(linePrice(line)));
            bean.put("jibendanwei", str(g, "danwei"));
            bean.put("mulu", str(g, "mulu"));
            bean.put("filename", str(g, "file_name"));
            bean.put("selected", true);
            byCompany.computeIfAbsent(str(g, "guid_company"), c -> new ArrayList<>()).add(bean);
        }
        List<Object> answer = new ArrayList<>();
        byCompany.forEach((company, mx) -> {
            Map<String, Object> bean = pick(merchants.get(company), "guid_company", "company_name");
            bean.put("checked", true);
            bean.put("mx", mx);
            answer.add(bean);
        });
        return answer;
    }

    private Object deleteCartLine(String guid) {
        for (List<Map<String, Object>> lines : carts.values()) {
            if (lines.removeIf(l -> l.get("guid").equals(guid))) {
                return result(true, "删除成功");
            }
        }
        return result(false, "购物车中没有该商品");
    }

    private String companyOf(Map<String, Object> line) {
        return str(goods.get((String) line.get("guid_product")), "guid_company");
    }

    /** The price of one of the line's units: the base price times the units it holds. */
    private double linePrice(Map<String, Object> line) {
        return goods.get((String) line.get("guid_product")).get("price").getAsDouble()
                * Double.parseDouble((String) line.get("zheheshuliang"));
    }

    private double cartMoney(List<Map<String, Object>> lines, Predicate<Map<String, Object>> which) {
        return lines.stream().filter(which)
                .mapToDouble(l -> linePrice(l) * Double.parseDouble((String) l.get("number"))).sum();
    }

    // ---- addresses ----

    private Object insertAddress(String user, Map<String, String> q) {
        if (!usersByPhone.containsValue(user)) {
            return result(false, "用户不存在");
        }
        List<Map<String, Object>> own = addresses.computeIfAbsent(user, u -> new ArrayList<>());
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("guid_address", "a" + (++sequence));
        address.put("guid_user", user);
        fillAddress(address, q);
        address.put("moren", own.isEmpty());
        own.add(address);
        Map<String, Object> answer = result(true, "添加成功");
        answer.put("guid_address", address.get("guid_address"));
        return answer;
    }

    private void fillAddress(Map<String, Object> address, Map<String, String> q) {
        for (String key : List.of("username", "tel", "shengfen", "chengshi", "quyu", "useraddress")) {
            address.put(key, q.getOrDefault(key, ""));
        }
    }

    private Map<String, Object> findAddress(String guid) {
        return addresses.values().stream().flatMap(List::stream)
                .filter(a -> a.get("guid_address").equals(guid)).findFirst().orElse(null);
    }

    private Object editAddress(Map<String, String> q) {
        Map<String, Object> address = findAddress(q.get("guid_address"));
        if (address == null) {
            return result(false, "地址不存在");
        }
        fillAddress(address, q);
        return result(true, "修改成功");
    }

    private Object deleteAddress(String guid) {
        Map<String, Object> address = findAddress(guid);
        if (address == null) {
            return result(false, "地址不存在");
        }
        List<Map<String, Object>> own = addresses.get(address.get("guid_user"));
        own.remove(address);
        if (Boolean.TRUE.equals(address.get("moren")) && !own.isEmpty()) {
            own.get(0).put("moren", true);
        }
        return result(true, "删除成功");
    }

    private Object setDefaultAddress(String guid) {
        Map<String, Object> address = findAddress(guid);
        if (address == null) {
            return result(false, "地址不存在");
        }
        for (Map<String, Object> other : addresses.get(address.get("guid_user"))) {
            other.put("moren", other == address);
        }
        return result(true, "设置成功");
    }

    // ---- bills ----

    /** One bill per merchant: takes those lines out of the cart, records the goods as purchased, starts the track. */
    private Object submitBills(JsonObject vo) {
        String user = str(vo, "guid_user");
        Map<String, Object> address = findAddress(str(vo, "guid_address"));
        if (address == null || !user.equals(address.get("guid_user"))) {
            return result(false, "请选择收货地址");
        }
        JsonArray companies = vo.getAsJsonArray("company");
        if (companies == null || companies.size() == 0) {
            return result(false, "没有要提交的商品");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JsonElement e : companies) {
            JsonObject company = e.getAsJsonObject();
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("guid_bills", "b" + (++sequence));
            bill.put("guid_user", user);
            bill.put("guid_company", str(company, "guid_company"));
            bill.put("bills_type", str(company, "bills_type"));
            bill.put("remark", str(company, "remark"));
            bill.put("address", new LinkedHashMap<>(address));
            List<Map<String, Object>> lines = new ArrayList<>();
            for (JsonElement p : company.getAsJsonArray("product")) {
                JsonObject product = p.getAsJsonObject();
                lines.add(pick(product, "guid_product", "number", "danwei", "danwei_number", "price"));
                cart(user).removeIf(l -> l.get("guid_product").equals(str(product, "guid_product"))
                        && Double.parseDouble((String) l.get("zheheshuliang")) == product.get("danwei_number").getAsDouble());
                List<String> bought = purchased.computeIfAbsent(user, u -> new ArrayList<>());
                bought.remove(str(product, "guid_product"));
                bought.add(0, str(product, "guid_product"));
            }
            bill.put("goods", lines);
            List<Map<String, Object>> track = new ArrayList<>();
            track.add(trackStep("已提交", "订单已提交，等待商家确认", now));
            bill.put("track", track);
            bills.add(0, bill);
        }
        return result(true, "订单提交成功");
    }

    private static Map<String, Object> trackStep(String status, String info, String time) {
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("bills_status", status);
        step.put("bills_info", info);
        step.put("bills_createtime", time);
        return step;
    }

    private Map<String, Object> findBill(String guid) {
        return bills.stream().filter(b -> b.get("guid_bills").equals(guid)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private Object billPage(String user, String pageIndex) {
        List<Map<String, Object>> own = bills.stream().filter(b -> b.get("guid_user").equals(user)).collect(Collectors.toList());
        return list("dt", page(own, pageIndex, 14, bill -> {
            JsonObject m = merchants.get((String) bill.get("guid_company"));
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("guid_bills", bill.get("guid_bills"));
            bean.put("guid_company", bill.get("guid_company"));
            bean.put("company_name", str(m, "company_name"));
            bean.put("mulu", str(m, "mulu"));
            bean.put("filename", str(m, "file_name"));
            List<Map<String, Object>> track = (List<Map<String, Object>>) bill.get("track");
            Map<String, Object> last = track.get(track.size() - 1);
            bean.put("bills_last_info", last.get("bills_info"));
            bean.put("bills_last_time", last.get("bills_createtime"));
            List<Object> mx = new ArrayList<>();
            for (Map<String, Object> line : (List<Map<String, Object>>) bill.get("goods")) {
                Map<String, Object> good = billGood(line);
                good.put("danweimingcheng", line.get("danwei"));
                mx.add(good);
            }
            bean.put("mx", mx);
            return bean;
        }));
    }

    @SuppressWarnings("unchecked")
    private Object billProducts(String guid) {
        Map<String, Object> bill = findBill(guid);
        if (bill == null) {
            return result(null, "订单不存在");
        }
        List<Object> dt = new ArrayList<>();
        for (Map<String, Object> line : (List<Map<String, Object>>) bill.get("goods")) {
            Map<String, Object> good = billGood(line);
            good.put("danwei", line.get("danwei"));
            good.put("jiben_danwei", str(goods.get((String) line.get("guid_product")), "danwei"));
            dt.add(good);
        }
        return list("dt", dt);
    }

    private Map<String, Object> billGood(Map<String, Object> line) {
        JsonObject g = goods.get((String) line.get("guid_product"));
        Map<String, Object> good = new LinkedHashMap<>();
        good.put("guid_product", line.get("guid_product"));
        good.put("product_name", str(g, "name"));
        good.put("price", line.get("price"));
        good.put("number", line.get("number"));
        good.put("zheheshuliang", line.get("danwei_number"));
        good.put("mulu", str(g, "mulu"));
        good.put("file_name", str(g, "file_name"));
        return good;
    }

    @SuppressWarnings("unchecked")
    private Object track(String guid) {
        Map<String, Object> bill = findBill(guid);
        if (bill == null) {
            return result(null, "订单不存在");
        }
        Map<String, Object> address = (Map<String, Object>) bill.get("address");
        Map<String, Object> answer = ok();
        answer.put("province", address.get("shengfen"));
        answer.put("city", address.get("chengshi"));
        answer.put("district", address.get("quyu"));
        answer.put("address", address.get("useraddress"));
        answer.put("bills_type", bill.get("bills_type"));
        answer.put("list", bill.get("track"));
        return answer;
    }

    // ---- purchased goods, favourites, messages, feedback ----

    private Object productPage(List<String> ids, String pageIndex) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids == null ? List.<String>of() : ids) {
            found.add(goods.get(id));
        }
        return list("search", page(found, pageIndex, 14, g -> searchBean(g, Map.of())));
    }

    private Object removeProduct(List<String> ids, String product, String message) {
        if (ids == null || !ids.remove(product)) {
            return result(false, "没有该商品");
        }
        return result(true, message);
    }

    private Object toggleFavorite(String user, String product) {
        if (!goods.containsKey(product) || !usersByPhone.containsValue(user)) {
            return result(false, "商品或用户不存在");
        }
        List<String> own = favorites.computeIfAbsent(user, u -> new ArrayList<>());
        if (own.remove(product)) {
            return result(true, "已取消收藏");
        }
        own.add(0, product);
        return result(true, "收藏成功");
    }

    private Object messages(String phone) {
        Map<String, Object> answer = ok();
        List<Object> all = new ArrayList<>();
        List<Object> own = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = str(m, "user_mt");
            if (to.isEmpty()) {
                all.add(m);
            } else if (to.equals(phone)) {
                own.add(m);
            }
        }
        answer.put("all_msg", all);
        answer.put("user_msg", own);
        return answer;
    }

    private Object feedback(String text) {
        if (text == null || text.trim().isEmpty()) {
            return result(false, "反馈内容不能为空");
        }
        feedbacks.add(text);
        return result(true, "感谢您的反馈");
    }

    // ---- beans ----

    private Map<String, Object> goodBean(JsonObject g, Map<String, String> location) {
        JsonObject m = merchantOf(g);
        Map<String, Object> bean = pick(g, "guid_product", "name", "price", "mulu", "file_name", "danwei", "xiangliang",
                "product_status");
        bean.put("company", str(m, "company_name"));
        bean.put("juli", juli(m, location));
        return bean;
    }

    private Map<String, Object> searchBean(JsonObject g, Map<String, String> location) {
        Map<String, Object> bean = goodBean(g, location);
        bean.put("xiaoliang", str(g, "sales"));
        bean.put("pinglun", String.valueOf(g.getAsJsonArray("comments").size()));
        return bean;
    }

    private String juli(JsonObject merchant, Map<String, String> location) {
        double km = distance(merchant, location);
        return Double.isInfinite(km) ? "" : String.format("%.1fkm", km);
    }

    /** Kilometres from the given latitude and longitude to the merchant; infinite where none is given. */
    private static double distance(JsonObject m, Map<String, String> location) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(location.get("latitude"));
            lon = Double.parseDouble(location.get("longitude"));
        } catch (RuntimeException e) {
            return Double.POSITIVE_INFINITY;
        }
        if (lat == 0 && lon == 0) {
            return Double.POSITIVE_INFINITY;
        }
        double dLat = Math.toRadians(m.get("latitude").getAsDouble() - lat);
        double dLon = Math.toRadians(m.get("longitude").getAsDouble() - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(m.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- helpers ----

    private JsonObject merchantOf(JsonObject g) {
        return merchants.get(str(g, "guid_company"));
    }

    private boolean inCity(JsonObject g, String city) {
        return city == null || city.isEmpty() || city.equals(str(merchantOf(g), "city"));
    }

    private List<JsonObject> goodsWhere(Predicate<JsonObject> which, Comparator<JsonObject> order) {
        List<JsonObject> found = goods.values().stream().filter(which).collect(Collectors.toList());
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    private static Comparator<JsonObject> byInt(String key) {
        return Comparator.comparingInt((JsonObject g) -> g.get(key).getAsInt()).reversed();
    }

    private static Comparator<JsonObject> newest() {
        return Comparator.comparing((JsonObject g) -> str(g, "created")).reversed();
    }

    private List<Object> keywords() {
        List<Object> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("keywords")) {
            found.add(Map.of("keyword", e.getAsString()));
        }
        return found;
    }

    /** One page of beans, each carrying its row number and the total count as the app reads them. */
    private static <T> List<Object> page(List<T> all, String pageIndex, int size, java.util.function.Function<T, Map<String, Object>> bean) {
        int index;
        try {
            index = Math.max(Integer.parseInt(pageIndex), 1);
        } catch (RuntimeException e) {
            index = 1;
        }
        List<Object> found = new ArrayList<>();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            Map<String, Object> b = bean.apply(all.get(i));
            b.put("HangHao", String.valueOf(i + 1));
            b.put("ZongJiLuShu", String.valueOf(all.size()));
            found.add(b);
        }
        return found;
    }

    private static Map<String, JsonObject> index(JsonArray array, String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array) {
            map.put(str(e.getAsJsonObject(), key), e.getAsJsonObject());
        }
        return map;
    }

    private static Map<String, Object> pick(JsonObject from, String... keys) {
        Map<String, Object> bean = new LinkedHashMap<>();
        for (String key : keys) {
            bean.put(key, str(from, key));
        }
        return bean;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("msg", "ok");
        return answer;
    }

    private static Map<String, Object> list(String key, Object items) {
        Map<String, Object> answer = ok();
        answer.put(key, items);
        return answer;
    }

    private static Map<String, Object> result(Boolean ok, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ok", ok);
        answer.put("msg", msg);
        return answer;
    }
}
