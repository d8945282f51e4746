// Stand-in for the app's server (api.loveread.example) and its pay server (test.pay.example): a
// small HTTP server on this machine that answers every call of AppServer from the sample data in
// stubs/data/sample-data.json. The data is loaded at start and changed in memory as the calls say
// (sign-in, sessions, collections, plays, follows, subscriptions, read messages, order numbers).
// The app reaches it as its HTTP proxy (http.proxyHost=localhost, http.proxyPort=<port>), so
// requests arrive with absolute URIs; dispatch is on the URI path. Answers of the app's server are
// {"code":0,"msg":"...","data":...,"nextid":N}; the pay server answers the order JSON itself
// (HTTP 200) or HTTP 400 with the error text.
package com.valvivo.loveread.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StubServer implements HttpHandler {
    /** The sample data, relative to the working directory (the project root). */
    private static final String DATA_FILE = "stubs/data/sample-data.json";
    private static final int DEFAULT_PORT = 8808;

    /** Codes of the app's server answers. */
    static final int OK = 0;
    static final int NO_CARD = 1;
    static final int NOT_SIGNED_IN = 2;
    static final int BAD_LOGIN = 3;
    static final int UNKNOWN_ID = 4;
    static final int BAD_PARAM = 5;
    static final int NOT_ALLOWED = 6;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final int pageSize;
    /** uids signed in. */
    private final Set<Integer> sessions = new HashSet<>();
    /** uid -> read messages ("c201" chat, "p301" public-account, "s401" system). */
    private final Map<Integer, Set<String>> read = new HashMap<>();
    /** Number of orders created on the pay server. */
    private int orderCount;

    /** A failed call: its code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    StubServer(JsonObject data) {
        this.data = data;
        this.pageSize = data.get("pageSize").getAsInt();
    }

    /** Starts a server on localhost (port 0: any free port) with fresh sample data. */
    public static HttpServer start(int port) {
        try {
            String json = Files.readString(Path.of(DATA_FILE));
            StubServer stub = new StubServer(JsonParser.parseString(json).getAsJsonObject());
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", stub);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the server on the given port (default 8808) and prints it. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port);
        System.out.println("StubServer listening on localhost:" + server.getAddress().getPort()
                + " (use -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.getAddress().getPort() + ")");
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                p.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/alipayto/CreateOrder") || path.equals("/wxpay/AppPayPage.aspx")) {
                try {
                    JsonObject order = createOrder(path.startsWith("/wxpay/") ? "wechat" : "alipay", p);
                    send(exchange, 200, "application/json", gson.toJson(order));
                } catch (Fail f) {
                    send(exchange, 400, "text/plain", f.getMessage());
                }
                return;
            }
            JsonObject answer;
            try {
                answer = api(path, p);
            } catch (Fail f) {
                answer = answer(f.code, f.getMessage(), null, 0);
            }
            if (answer == null) {
                send(exchange, 404, "application/json", gson.toJson(answer(404, "未知接口 " + path, null, 0)));
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject answer(int code, String msg, JsonElement body, int nextid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (body != null) {
            answer.add("data", body);
        }
        answer.addProperty("nextid", nextid);
        return answer;
    }

    private static JsonObject ok(String msg, JsonElement body) {
        return answer(OK, msg, body, 0);
    }

    // ------------------------------------------------------------------ the app's server

    /** The answer of one call; null for an unknown path. */
    JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/user/login":
                return login(p);
            case "/user/loginout": {
                JsonObject acc = signedIn(p);
                sessions.remove(uid(acc));
                return ok("已退出登录", null);
            }
            case "/user/contacts":
                return ok("ok", contacts(signedIn(p)));
            case "/square/reddot":
                signedIn(p);
                return reddot(p);
            case "/store/list": {
                JsonObject acc = signedIn(p);
                JsonArray stores = new JsonArray();
                for (JsonElement s : data.getAsJsonArray("stores")) {
                    stores.add(store(acc, s.getAsJsonObject()));
                }
                return ok("ok", stores);
            }
            case "/store/detail": {
                JsonObject acc = signedIn(p);
                return ok("ok", store(acc, findStore(intParam(p, "sid"))));
            }
            case "/store/follow": {
                JsonObject acc = signedIn(p);
                int sid = intParam(p, "sid");
                findStore(sid);
                JsonArray follows = acc.getAsJsonArray("follows");
                if (!contains(follows, sid)) {
                    follows.add(sid);
                }
                return ok("关注成功", null);
            }
            case "/store/books": {
                signedIn(p);
                int sid = intParam(p, "sid");
                findStore(sid);
                List<JsonObject> books = new ArrayList<>();
                JsonArray inventory = data.getAsJsonObject("inventory").getAsJsonArray("" + sid);
                if (inventory != null) {
                    for (JsonElement b : inventory) {
                        books.add(b.getAsJsonObject().deepCopy());
                    }
                }
                return page(books, "bookid", intParam(p, "nextid"));
            }
            case "/card/detail":
                return card(signedIn(p));
            case "/fee/list":
                signedIn(p);
                return ok("ok", data.getAsJsonArray("fees").deepCopy());
            case "/story/list":
                return storyList(signedIn(p), p);
            case "/story/collections":
                return collections(signedIn(p), p);
            case "/story/daily": {
                JsonObject acc = signedIn(p);
                return ok("ok", story(acc, findStory(data.get("dailyStoryid").getAsInt())));
            }
            case "/story/play": {
                signedIn(p);
                JsonObject story = findStory(intParam(p, "storyid"));
                story.addProperty("playcnt", story.get("playcnt").getAsInt() + 1);
                return ok("ok", null);
            }
            case "/story/collect":
                return collect(signedIn(p), p);
            case "/message/new":
                return newMessages(signedIn(p));
            case "/message/conversations":
                return conversations(signedIn(p));
            case "/message/status":
                return markRead(signedIn(p), p);
            case "/public/list":
                return ok("ok", publics(signedIn(p)));
            case "/public/book":
                return book(signedIn(p), p);
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String account = p.get("account");
        String password = p.get("password");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject acc = e.getAsJsonObject();
            if (acc.get("account").getAsString().equals(account)) {
                if (!acc.get("password").getAsString().equals(password)) {
                    break;
                }
                sessions.add(uid(acc));
                JsonObject info = new JsonObject();
                for (String key : new String[]{"uid", "account", "name", "avatar", "role", "sysop", "kid", "relationship"}) {
                    info.add(key, acc.get(key));
                }
                return ok("登录成功", info);
            }
        }
        throw new Fail(BAD_LOGIN, "账号或密码错误");
    }

    /** The account of the "uid" parameter, which must be signed in. */
    private JsonObject signedIn(Map<String, String> p) {
        int uid = intParam(p, "uid");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject acc = e.getAsJsonObject();
            if (uid(acc) == uid) {
                if (!sessions.contains(uid)) {
                    throw new Fail(NOT_SIGNED_IN, "请先登录");
                }
                return acc;
            }
        }
        throw new Fail(UNKNOWN_ID, "用户不存在");
    }

    private static int uid(JsonObject acc) {
        return acc.get("uid").getAsInt();
    }

    private static int intParam(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null) {
            throw new Fail(BAD_PARAM, "缺少参数 " + name);
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数错误 " + name);
        }
    }

    private static boolean contains(JsonArray array, int value) {
        return array.contains(new JsonPrimitive(value));
    }

    /** Items sorted by id, highest first; nextid -1 starts at the top, else ids below nextid. */
    private JsonObject page(List<JsonObject> items, String idKey, int nextid) {
        items.sort((a, b) -> Integer.compare(b.get(idKey).getAsInt(), a.get(idKey).getAsInt()));
        List<JsonObject> rest = new ArrayList<>();
        if (nextid != 0) {
            for (JsonObject item : items) {
                if (nextid < 0 || item.get(idKey).getAsInt() < nextid) {
                    rest.add(item);
                }
            }
        }
        JsonArray pageItems = new JsonArray();
        for (int i = 0; i < rest.size() && i < pageSize; i++) {
            pageItems.add(rest.get(i));
        }
        int next = rest.size() > pageSize ? rest.get(pageSize - 1).get(idKey).getAsInt() : 0;
        return answer(OK, "ok", pageItems, next);
    }

    private JsonObject contacts(JsonObject acc) {
        JsonObject contacts = new JsonObject();
        contacts.add("publics", publics(acc));
        contacts.add("msgtypes", data.getAsJsonArray("msgtypes").deepCopy());
        contacts.add("banners", acc.getAsJsonArray("banners").deepCopy());
        JsonArray customs = new JsonArray();
        for (JsonElement menu : acc.getAsJsonArray("menus")) {
            JsonObject custom = menu.getAsJsonObject().deepCopy();
            custom.addProperty("customname", "menus");
            customs.add(custom);
        }
        if (acc.has("reward")) {
            JsonObject reward = acc.getAsJsonObject("reward").deepCopy();
            reward.addProperty("customname", "reward");
            customs.add(reward);
        }
        contacts.add("customs", customs);
        contacts.add("strings", acc.getAsJsonObject("strings").deepCopy());
        contacts.add("urls", acc.getAsJsonObject("urls").deepCopy());
        return contacts;
    }

    /** "1" when the data's date is after the client's ("yyyy-M-d"). */
    private JsonObject reddot(Map<String, String> p) {
        JsonObject square = data.getAsJsonObject("square");
        JsonObject tags = new JsonObject();
        tags.addProperty("hottag", newer(square.get("hotdate").getAsString(), p.get("hotdate")) ? 1 : 0);
        tags.addProperty("timetag", newer(square.get("timedate").getAsString(), p.get("timedate")) ? 1 : 0);
        return ok("ok", tags);
    }

    private static boolean newer(String latest, String seen) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
        try {
            return format.parse(latest).after(format.parse(seen == null ? "" : seen));
        } catch (ParseException e) {
            throw new Fail(BAD_PARAM, "日期格式错误 " + seen);
        }
    }

    private JsonObject findStore(int sid) {
        for (JsonElement e : data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("sid").getAsInt() == sid) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(UNKNOWN_ID, "书店不存在");
    }

    /** A store with isfollow / isvip (the user's card is of this store) for the user. */
    private JsonObject store(JsonObject acc, JsonObject store) {
        JsonObject copy = store.deepCopy();
        int sid = store.get("sid").getAsInt();
        copy.addProperty("isfollow", contains(acc.getAsJsonArray("follows"), sid) ? 1 : 0);
        boolean vip = acc.has("card") && acc.getAsJsonObject("card").get("sid").getAsInt() == sid;
        copy.addProperty("isvip", vip ? 1 : 0);
        return copy;
    }

    private JsonObject card(JsonObject acc) {
        if (!acc.has("card")) {
            throw new Fail(NO_CARD, "您还没有办理借阅卡");
        }
        JsonObject card = acc.getAsJsonObject("card");
        int sid = card.get("sid").getAsInt();
        JsonObject info = new JsonObject();
        info.addProperty("userid", uid(acc));
        info.add("name", acc.get("name"));
        info.add("headpic", acc.get("avatar"));
        info.add("enddate", card.get("enddate"));
        info.addProperty("sid", sid);
        info.addProperty("sname", sid == 0 ? "" : findStore(sid).get("sname").getAsString());
        info.add("incnt", card.get("incnt"));
        JsonArray cards = new JsonArray();
        cards.add(info);
        JsonObject body = new JsonObject();
        body.add("cards", cards);
        body.add("books", card.getAsJsonArray("books").deepCopy());
        return ok("ok", body);
    }

    private JsonObject findStory(int storyid) {
        for (JsonElement e : data.getAsJsonArray("stories")) {
            if (e.getAsJsonObject().get("storyid").getAsInt() == storyid) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(UNKNOWN_ID, "故事不存在");
    }

    /** A story with iscollect for the user. */
    private JsonObject story(JsonObject acc, JsonObject story) {
        JsonObject copy = story.deepCopy();
        copy.addProperty("iscollect", contains(acc.getAsJsonArray("collects"), story.get("storyid").getAsInt()) ? 1 : 0);
        return copy;
    }

    private JsonObject storyList(JsonObject acc, Map<String, String> p) {
        int type = intParam(p, "type");
        if (type != 1 && type != 2) {
            throw new Fail(BAD_PARAM, "不支持的类型 " + type);
        }
        List<JsonObject> stories = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stories")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                stories.add(story(acc, e.getAsJsonObject()));
            }
        }
        return page(stories, "storyid", intParam(p, "nextid"));
    }

    /** type 2: the user's collection, latest first. */
    private JsonObject collections(JsonObject acc, Map<String, String> p) {
        int type = intParam(p, "type");
        if (type != 2) {
            throw new Fail(BAD_PARAM, "不支持的类型 " + type);
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : acc.getAsJsonArray("collects")) {
            list.add(story(acc, findStory(id.getAsInt())));
        }
        return ok("ok", list);
    }

    private JsonObject collect(JsonObject acc, Map<String, String> p) {
        JsonObject story = findStory(intParam(p, "storyid"));
        int storyid = story.get("storyid").getAsInt();
        int tag = intParam(p, "tag");
        JsonArray collects = acc.getAsJsonArray("collects");
        if (tag == 1) {
            if (!contains(collects, storyid)) {
                collects.asList().add(0, new JsonPrimitive(storyid));
                story.addProperty("collectcnt", story.get("collectcnt").getAsInt() + 1);
            }
            return ok("收藏成功", null);
        } else if (tag == 0) {
            if (collects.remove(new JsonPrimitive(storyid))) {
                story.addProperty("collectcnt", story.get("collectcnt").getAsInt() - 1);
            }
            return ok("已取消收藏", null);
        }
        throw new Fail(BAD_PARAM, "参数错误 tag");
    }

    private Set<String> readOf(JsonObject acc) {
        return read.computeIfAbsent(uid(acc), uid -> new HashSet<>());
    }

    private JsonObject findPublic(int publicid) {
        for (JsonElement e : data.getAsJsonArray("publics")) {
            if (e.getAsJsonObject().get("publicid").getAsInt() == publicid) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(UNKNOWN_ID, "公众号不存在");
    }

    /** A public-account message with its account's name and avatar, action 1. */
    private JsonObject publicMessage(JsonObject message) {
        JsonObject copy = message.deepCopy();
        JsonObject account = findPublic(message.get("publicid").getAsInt());
        copy.add("name", account.get("name"));
        copy.add("avatar", account.get("avatar"));
        copy.addProperty("action", 1);
        return copy;
    }

    private boolean isFor(JsonObject system, int uid) {
        JsonArray to = system.getAsJsonArray("to");
        return to == null || to.size() == 0 || contains(to, uid);
    }

    private JsonObject newMessages(JsonObject acc) {
        int uid = uid(acc);
        Set<String> seen = readOf(acc);
        JsonArray friends = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("chats")) {
            JsonObject chat = e.getAsJsonObject();
            if (chat.get("toId").getAsInt() == uid && !seen.contains("c" + chat.get("pmid").getAsString())) {
                friends.add(chat.deepCopy());
            }
        }
        JsonArray publics = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("publicMessages")) {
            JsonObject message = e.getAsJsonObject();
            if (!seen.contains("p" + message.get("pmid").getAsString())) {
                publics.add(publicMessage(message));
            }
        }
        JsonArray systems = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("systems")) {
            JsonObject system = e.getAsJsonObject();
            if (isFor(system, uid) && !seen.contains("s" + system.get("pmid").getAsString())) {
                JsonObject copy = system.deepCopy();
                copy.remove("to");
                systems.add(copy);
            }
        }
        JsonObject news = new JsonObject();
        news.add("friends", friends);
        news.add("publics", publics);
        news.add("systems", systems);
        return ok("ok", news);
    }

    /** The latest chat of each sender and the latest message of each public account, read or not. */
    private JsonObject conversations(JsonObject acc) {
        int uid = uid(acc);
        Map<Integer, JsonObject> chats = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("chats")) {
            JsonObject chat = e.getAsJsonObject();
            if (chat.get("toId").getAsInt() == uid) {
                latest(chats, chat.get("fromId").getAsInt(), chat);
            }
        }
        Map<Integer, JsonObject> publics = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("publicMessages")) {
            JsonObject message = e.getAsJsonObject();
            latest(publics, message.get("publicid").getAsInt(), message);
        }
        JsonArray friends = new JsonArray();
        for (JsonObject chat : chats.values()) {
            friends.add(chat.deepCopy());
        }
        JsonArray publicList = new JsonArray();
        for (JsonObject message : publics.values()) {
            publicList.add(publicMessage(message));
        }
        JsonObject news = new JsonObject();
        news.add("friends", friends);
        news.add("publics", publicList);
        news.add("systems", new JsonArray());
        return ok("ok", news);
    }

    private static void latest(Map<Integer, JsonObject> map, int key, JsonObject message) {
        JsonObject old = map.get(key);
        if (old == null || old.get("date").getAsLong() < message.get("date").getAsLong()) {
            map.put(key, message);
        }
    }

    /** status 0 chats, 1 public-account, 2 system messages; every pmid must be one of the user's. */
    private JsonObject markRead(JsonObject acc, Map<String, String> p) {
        int uid = uid(acc);
        int status = intParam(p, "status");
        String list;
        String prefix;
        if (status == 0) {
            list = "chats";
            prefix = "c";
        } else if (status == 1) {
            list = "publicMessages";
            prefix = "p";
        } else if (status == 2) {
            list = "systems";
            prefix = "s";
        } else {
            throw new Fail(BAD_PARAM, "参数错误 status");
        }
        String pmids = p.get("pmids");
        if (pmids == null || pmids.trim().isEmpty()) {
            throw new Fail(BAD_PARAM, "缺少参数 pmids");
        }
        Set<String> mine = new HashSet<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject message = e.getAsJsonObject();
            if ((status != 0 || message.get("toId").getAsInt() == uid) && (status != 2 || isFor(message, uid))) {
                mine.add(message.get("pmid").getAsString());
            }
        }
        List<String> marks = new ArrayList<>();
        for (String pmid : pmids.split(",")) {
            String id = pmid.trim();
            if (!mine.contains(id)) {
                throw new Fail(UNKNOWN_ID, "消息不存在 " + id);
            }
            marks.add(prefix + id);
        }
        readOf(acc).addAll(marks);
        return ok("ok", null);
    }

    /** All public accounts with subscription 1/0 for the user. */
    private JsonArray publics(JsonObject acc) {
        JsonArray list = new JsonArray();
        JsonArray subs = acc.getAsJsonArray("subs");
        for (JsonElement e : data.getAsJsonArray("publics")) {
            JsonObject copy = e.getAsJsonObject().deepCopy();
            copy.addProperty("subscription", contains(subs, copy.get("publicid").getAsInt()) ? 1 : 0);
            list.add(copy);
        }
        return list;
    }

    private JsonObject book(JsonObject acc, Map<String, String> p) {
        JsonObject account = findPublic(intParam(p, "publicid"));
        int publicid = account.get("publicid").getAsInt();
        int state = intParam(p, "state");
        JsonArray subs = acc.getAsJsonArray("subs");
        if (state == 1) {
            if (!contains(subs, publicid)) {
                subs.add(publicid);
            }
            return ok("订阅成功", null);
        } else if (state == 0) {
            if (account.get("unchanged").getAsInt() == 1) {
                throw new Fail(NOT_ALLOWED, "该公众号不能取消订阅");
            }
            subs.remove(new JsonPrimitive(publicid));
            return ok("已取消订阅", null);
        }
        throw new Fail(BAD_PARAM, "参数错误 state");
    }

    // ------------------------------------------------------------------ the pay server

    /** Numbers a new unpaid order for the posted feeid; the answer is the order for the channel. */
    private JsonObject createOrder(String channel, Map<String, String> p) {
        String feeid = p.get("feeid");
        JsonObject fee = null;
        for (JsonElement e : data.getAsJsonArray("fees")) {
            if (e.getAsJsonObject().get("feeid").getAsString().equals(feeid)) {
                fee = e.getAsJsonObject();
            }
        }
        if (fee == null) {
            throw new Fail(BAD_PARAM, "未知的服务项目: " + feeid);
        }
        String orderNo = "LR" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", ++orderCount);

        JsonObject answer = new JsonObject();
        if (channel.equals("alipay")) {
            answer.addProperty("orderNo", orderNo);
            answer.add("feeName", fee.get("name"));
            answer.add("amount", fee.get("price"));
        } else {
            String noncestr = md5(orderNo + System.nanoTime()).substring(0, 16);
            String timestamp = "" + System.currentTimeMillis() / 1000;
            answer.add("appid", data.get("wxAppid"));
            answer.add("partnerid", data.get("wxPartnerid"));
            answer.addProperty("prepayid", "wx" + orderNo);
            answer.addProperty("noncestr", noncestr);
            answer.addProperty("timestamp", timestamp);
            answer.addProperty("package", "Sign=WXPay");
            // The sign here is the upper-case MD5 of the sorted parameters alone; WeChat Pay's
            // scheme appends "&key=" and the merchant key before hashing, so WeChat would not
            // accept this sign.
            answer.addProperty("sign", md5("appid=" + data.get("wxAppid").getAsString() + "&noncestr=" + noncestr
                    + "&package=Sign=WXPay&partnerid=" + data.get("wxPartnerid").getAsString()
                    + "&prepayid=wx" + orderNo + "&timestamp=" + timestamp).toUpperCase(Locale.US));
            answer.addProperty("out_trade_no", orderNo);
            answer.add("fee_name", fee.get("name"));
        }
        return answer;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
