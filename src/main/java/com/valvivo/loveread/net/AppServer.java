package com.valvivo.loveread.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.BorrowBook;
import com.valvivo.loveread.bean.CardInfo;
import com.valvivo.loveread.bean.Contacts;
import com.valvivo.loveread.bean.Fee;
import com.valvivo.loveread.bean.MessageNews;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.bean.Store;
import com.valvivo.loveread.bean.StoreBook;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.util.SharedPreferencesHelper;
import com.valvivo.loveread.util.UtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's server calls. Each method sends one HTTP request on a background thread and hands the
 * answer to its listener on the main thread. The server answers JSON
 * {"code":0,"msg":"...","data":...,"nextid":N}; code 0 is success, data is parsed into the beans.
 * A request without a readable answer gives code -1 and "网络连接失败". The server is reached by
 * host name, so the JVM's proxy settings (http.proxyHost / http.proxyPort) decide where the
 * requests go.
 */
public class AppServer {
    private static final String TAG = "AppServer";
    private static final String BASE_URL = "http://api.loveread.example/";
    private static final Type STORY_LIST = new TypeToken<List<Story>>() {
    }.getType();

    private static AppServer appServer;

    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AppServer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AccountInfo accountInfo;
    /** The application the account was read for; a new one (a new process) reads it again. */
    private Object accountContext;

    /** Raw answer of the pay server: the body text. */
    public interface OnSendRequestListener {
        void onSendRequest(int code, String message, String result);
    }

    /** Turns the "data" of a successful answer into what the listener gets. */
    private interface Converter {
        Object convert(JsonElement data);
    }

    /** Hands a parsed answer on; runs on the main thread. */
    private interface Delivery {
        void deliver(int code, String msg, Object data, int nextid);
    }

    public static synchronized AppServer getInstance() {
        if (appServer == null) {
            appServer = new AppServer();
        }
        return appServer;
    }

    private AppServer() {
    }

    // ------------------------------------------------------------------ account

    /** The signed-in account (pref "account"); a new AccountInfo with uid 0 when there is none. */
    public AccountInfo getAccountInfo() {
        AppContext context = AppContext.getInstance();
        if (accountInfo == null || accountContext != context) {
            accountContext = context;
            String json = SharedPreferencesHelper.getInstance(context).getString("account", "");
            accountInfo = json.isEmpty() ? null : gson.fromJson(json, AccountInfo.class);
        }
        return accountInfo != null ? accountInfo : new AccountInfo();
    }

    /** Signs in; code 0 gives the AccountInfo, which becomes the signed-in account. */
    public void login(String account, String password, final OnAppRequestListener l) {
        post("user/login", params("account", account, "password", password), type(AccountInfo.class),
                new Delivery() {
                    @Override
                    public void deliver(int code, String msg, Object data, int nextid) {
                        if (code == 0) {
                            accountInfo = (AccountInfo) data;
                            accountContext = AppContext.getInstance();
                            SharedPreferencesHelper.getInstance(AppContext.getInstance())
                                    .setString("account", gson.toJson(data));
                        }
                        l.onAppRequest(code, msg, data);
                    }
                });
    }

    /** Ends the account's session on the server. */
    public void loginout(int uid, int relationship, OnAppRequestListener l) {
        post("user/loginout", params("uid", uid, "relationship", relationship), null, plain(l));
    }

    /** The account's data; code 0 gives a Contacts. */
    public void getContacts(int uid, OnAppRequestListener l) {
        get("user/contacts", params("uid", uid), type(Contacts.class), plain(l));
    }

    /** Square red dots; code 0 gives Integer[]{hottag, timetag} (1: something newer than the date). */
    public void getSquareReddot(int uid, String hotdate, String timedate, OnAppRequestListener l) {
        get("square/reddot", params("uid", uid, "hotdate", hotdate, "timedate", timedate), new Converter() {
            @Override
            public Object convert(JsonElement data) {
                JsonObject obj = data.getAsJsonObject();
                return new Integer[]{obj.get("hottag").getAsInt(), obj.get("timetag").getAsInt()};
            }
        }, plain(l));
    }

    // ------------------------------------------------------------------ stores and borrowing

    /** All stores; code 0 gives an ArrayList<Store>. */
    public void getStores(OnAppRequestListener l) {
        get("store/list", params("uid", uid()), type(new TypeToken<ArrayList<Store>>() {
        }.getType()), plain(l));
    }

    /** One store; code 0 gives a Store. */
    public void stdbmStoreinfoGetdetail(int sid, OnAppRequestListener l) {
        get("store/detail", params("uid", uid(), "sid", sid), type(Store.class), plain(l));
    }

    /** Follows a store. */
    public void stdbmFollowadd(int sid, OnAppRequestListener l) {
        post("store/follow", params("uid", uid(), "sid", sid), null, plain(l));
    }

    /** A page of a store's books (nextid -1: first page); gives a List<StoreBook> and the next cursor. */
    public void stdbmInventoryGetdetail(int sid, int nextid, OnAppRequestListenerFriend l) {
        get("store/books", params("uid", uid(), "sid", sid, "nextid", nextid),
                type(new TypeToken<List<StoreBook>>() {
                }.getType()), paged(l));
    }

    /**
     * The signed-in user's borrowing card; code 0 gives Object[]{List<CardInfo>, List<BorrowBook>},
     * code 1 means the user has no card.
     */
    public void stdbmUserinfoGetdetail(OnAppRequestListener l) {
        get("card/detail", params("uid", uid()), new Converter() {
            @Override
            public Object convert(JsonElement data) {
                JsonObject obj = data.getAsJsonObject();
                List<CardInfo> cards = gson.fromJson(obj.get("cards"), new TypeToken<List<CardInfo>>() {
                }.getType());
                List<BorrowBook> books = gson.fromJson(obj.get("books"), new TypeToken<List<BorrowBook>>() {
                }.getType());
                return new Object[]{cards, books};
            }
        }, plain(l));
    }

    /** The services on offer; code 0 gives a List<Fee>. */
    public void getFees(OnAppRequestListener l) {
        get("fee/list", params("uid", uid()), type(new TypeToken<List<Fee>>() {
        }.getType()), plain(l));
    }

    // ------------------------------------------------------------------ stories

    /** A page of stories (type 1) or songs (type 2); gives a List<Story> and the next cursor. */
    public void getStoryV2(int uid, int type, int nextid, OnAppRequestListenerFriend l) {
        get("story/list", params("uid", uid, "type", type, "nextid", nextid), type(STORY_LIST), paged(l));
    }

    /** Stories of a kind for the user (type 2: the collection); gives a List<Story>. */
    public void getStorysByType(int uid, int type, OnAppRequestListener l) {
        get("story/collections", params("uid", uid, "type", type), type(STORY_LIST), plain(l));
    }

    /** Today's story; gives a Story. */
    public void getDailyStory(OnAppRequestListener l) {
        get("story/daily", params("uid", uid()), type(Story.class), plain(l));
    }

    /** Records a play of a story. */
    public void createPlay(int uid, int storyid, OnAppRequestListener l) {
        post("story/play", params("uid", uid, "storyid", storyid), null, plain(l));
    }

    /** Collects (tag 1) or uncollects (tag 0) a story. */
    public void collectionStory(int uid, int storyid, int tag, OnAppRequestListener l) {
        post("story/collect", params("uid", uid, "storyid", storyid, "tag", tag), null, plain(l));
    }

    // ------------------------------------------------------------------ messages

    /** Messages not yet marked read; gives a MessageNews. */
    public void getNewMessage(int uid, int relationship, OnAppRequestListener l) {
        get("message/new", params("uid", uid, "relationship", relationship), type(MessageNews.class), plain(l));
    }

    /** The latest message of each conversation, read or not; gives a MessageNews. */
    public void getConversationMessages(int uid, int relationship, OnAppRequestListener l) {
        get("message/conversations", params("uid", uid, "relationship", relationship),
                type(MessageNews.class), plain(l));
    }

    /**
     * Marks messages read so getNewMessage does not hand them out again. pmids are comma-joined;
     * status 0 chat, 1 public-account, 2 system messages.
     */
    public void updateMessageStatus(String pmids, int uid, int status, int relationship, OnAppRequestListener l) {
        post("message/status", params("pmids", pmids, "uid", uid, "status", status, "relationship", relationship),
                null, plain(l));
    }

    // ------------------------------------------------------------------ public accounts

    /** Subscribes (state 1) or unsubscribes (state 0) a public account. */
    public void bookPublicAccount(int uid, int publicid, int state, OnAppRequestListener l) {
        post("public/book", params("uid", uid, "publicid", publicid, "state", state), null, plain(l));
    }

    /**
     * The user's public accounts. On success they replace the rows of the PublicAccount table
     * before the listener gets the List<PublicAccount>.
     */
    public void getPublics(int uid, final OnAppRequestListener l) {
        get("public/list", params("uid", uid), type(new TypeToken<List<PublicAccount>>() {
        }.getType()), new Delivery() {
            @SuppressWarnings("unchecked")
            @Override
            public void deliver(int code, String msg, Object data, int nextid) {
                if (code == 0) {
                    try {
                        DbUtils db = DbHelper.getDB(AppContext.getInstance());
                        db.deleteAll(PublicAccount.class);
                        db.saveAll((List<PublicAccount>) data);
                    } catch (DbException e) {
                        UtilsLog.e(TAG, "getPublics save failed: " + e.getMessage());
                    }
                }
                l.onAppRequest(code, msg, data);
            }
        });
    }

    // ------------------------------------------------------------------ pay server

    /**
     * POSTs the form to an absolute url and hands back the body text: code 0 for HTTP 200,
     * else the HTTP status (message and result are the body) or -1 without a connection.
     */
    public void sendVolleyRequestString(final HashMap<String, String> params, final String url,
                                        final OnSendRequestListener l) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                String result;
                try {
                    HttpURLConnection conn = open(url, "POST", encode(params));
                    result = readBody(conn);
                    code = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : conn.getResponseCode();
                    message = code == 0 ? "OK" : result;
                } catch (IOException e) {
                    UtilsLog.e(TAG, url + " failed: " + e);
                    code = -1;
                    message = "网络连接失败";
                    result = null;
                }
                final int fCode = code;
                final String fMessage = message;
                final String fResult = result;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onSendRequest(fCode, fMessage, fResult);
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------ plumbing

    private int uid() {
        return getAccountInfo().getUid();
    }

    /** The request form: keys and values in turn; values are sent as their text. */
    private static Map<String, String> params(Object... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return params;
    }

    private Converter type(final Type type) {
        return new Converter() {
            @Override
            public Object convert(JsonElement data) {
                return gson.fromJson(data, type);
            }
        };
    }

    private static Delivery plain(final OnAppRequestListener l) {
        return new Delivery() {
            @Override
            public void deliver(int code, String msg, Object data, int nextid) {
                l.onAppRequest(code, msg, data);
            }
        };
    }

    private static Delivery paged(final OnAppRequestListenerFriend l) {
        return new Delivery() {
            @Override
            public void deliver(int code, String msg, Object data, int nextid) {
                l.onAppRequestFriend(code, msg, data, nextid);
            }
        };
    }

    private void get(String path, Map<String, String> params, Converter converter, Delivery delivery) {
        request("GET", path, params, converter, delivery);
    }

    private void post(String path, Map<String, String> params, Converter converter, Delivery delivery) {
        request("POST", path, params, converter, delivery);
    }

    /** Sends the request on the executor and delivers the parsed answer on the main thread. */
    private void request(final String method, final String path, final Map<String, String> params,
                         final Converter converter, final Delivery delivery) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                Object data = null;
                int nextid = 0;
                String query = encode(params);
                try {
                    HttpURLConnection conn = method.equals("GET")
                            ? open(BASE_URL + path + "?" + query, "GET", null)
                            : open(BASE_URL + path, "POST", query);
                    JsonObject answer = JsonParser.parseString(readBody(conn)).getAsJsonObject();
                    code = answer.get("code").getAsInt();
                    msg = answer.get("msg").getAsString();
                    nextid = answer.get("nextid").getAsInt();
                    if (code == 0 && converter != null && answer.has("data")) {
                        data = converter.convert(answer.get("data"));
                    }
                } catch (IOException | RuntimeException e) {
                    UtilsLog.e(TAG, path + " failed: " + e);
                    code = -1;
                    msg = "网络连接失败";
                    data = null;
                }
                final int fCode = code;
                final String fMsg = msg;
                final Object fData = data;
                final int fNextid = nextid;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        delivery.deliver(fCode, fMsg, fData, fNextid);
                    }
                });
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static HttpURLConnection open(String url, String method, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        if (form != null) {
            byte[] bytes = form.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
        }
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
