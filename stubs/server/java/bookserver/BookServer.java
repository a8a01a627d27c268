/*
 * Stand-in for the app's book server (test code only). Serves every address in
 * com.app.bookstore.util.Constant from the books in Library and per-user state held in memory.
 * Parameters come in the query string (GET or POST) or a POST's form body; answers are {"status":..,"error":..,"data":..}.
 */
package bookserver;

import com.app.bookstore.util.Constant;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BookServer {

    private static final int PAGE = 3, FEEDBACKS_A_DAY = 3, SEARCHES_KEPT = 10, HOT_WORDS = 6;
    /** A read of a book this soon after the last one (the reader's preloads, downloads) leaves the history as it is. */
    private static final long BURST_MS = 2000;
    private static final String[] RANKS = {"人气榜", "收藏榜", "字数榜", "更新榜"};
    private static final String[][] SECTIONS = {{"e1", "主编力荐", "4"}, {"e2", "热门连载", "8"}, {"e3", "完本精选", "3"}};

    private static boolean started;
    private static Library lib;
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Shelf> shelves = new HashMap<>();
    private static final Map<String, Integer> searchCounts = new HashMap<>();
    private static int lastUserId = 10000, lastSid;

    private static class User {
        String id, nickname = "tourist", phone, password;
        int gender = 1;
        final Map<String, Shelf> shelf = new LinkedHashMap<>();
        final Map<String, Read> history = new HashMap<>();
        final LinkedList<String> searches = new LinkedList<>();
        final Map<String, Integer> readSeconds = new HashMap<>();
        final Map<String, List<String>> feedback = new HashMap<>();
    }

    private static class Shelf {
        String sid, userId, nId;
        long at;
    }

    private static class Read {
        String cId;
        long at, last;
    }

    private interface Endpoint {
        Map<String, Object> call(Map<String, String> q);
    }

    public static synchronized void start() {
        if (started) return;
        lib = Library.load();
        URI base = URI.create(Constant.HOST);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort() < 0 ? 80 : base.getPort()), 0);
            route(s, Constant.TOURIST, BookServer::tourist);
            route(s, Constant.PHONELOGIN, BookServer::login);
            route(s, Constant.PHONERESIGER, BookServer::register);
            route(s, Constant.UPDATEFAVORITE, BookServer::favorite);
            route(s, Constant.FEEDBACK, BookServer::feedback);
            route(s, Constant.GETREADTIME, q -> ok(times(user(q))));
            route(s, Constant.SENDREADTIME, BookServer::sendReadTime);
            route(s, Constant.FIND, BookServer::find);
            route(s, Constant.RANK, q -> ok(m("ns", items(sorted(of(gender(q)), rank(q.get("rid")))))));
            route(s, Constant.SELECT, BookServer::select);
            route(s, Constant.SELECTMORE, q -> ok(page(items(section(gender(q), q.get("eId"))), q, "hasMore")));
            route(s, Constant.FINFMORE, q -> ok(page(items(sorted(inCategory(q), rank("4"))), q, "more")));
            route(s, Constant.NOVELMORE, q -> ok(page(items(sorted(inCategory(q), rank("1"))), q, "more")));
            route(s, Constant.SEARCHOPTION, BookServer::searchOption);
            route(s, Constant.SEARCH, BookServer::search);
            route(s, Constant.CLEARSEARCHHISTORY, q -> { user(q).searches.clear(); return ok(m()); });
            route(s, Constant.NOVEDETAIL, BookServer::detail);
            route(s, Constant.NOVELCHAPTER, BookServer::chapters);
            route(s, Constant.NOVEREAD, BookServer::read);
            route(s, Constant.ADDNOVEL, BookServer::addShelf);
            route(s, Constant.DELBOOKSHELF, BookServer::deleteShelf);
            route(s, Constant.MYBOOKSHELF, BookServer::myShelf);
            route(s, Constant.NOVEHISTORY, BookServer::history);
            route(s, Constant.CLEARNOVELHISTORY, q -> { user(q).history.clear(); return ok(m()); });
            route(s, Constant.UPDATEINFO, BookServer::updateInfo);
            s.createContext(base.getPath() + "pic/", BookServer::cover);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "bookserver");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (BindException e) {
            // Already running: another class loader in this JVM started it.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    private static void route(HttpServer s, String url, Endpoint e) {
        s.createContext(URI.create(url).getPath(), ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Map<String, Object> r;
            try {
                Map<String, String> q = new HashMap<>();
                for (String raw : new String[]{ex.getRequestURI().getRawQuery(), body}) if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
                }
                synchronized (LOCK) {
                    r = e.call(q);
                }
            } catch (RuntimeException err) {
                r = fail(500, "服务器异常");
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
        });
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void cover(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        try (InputStream in = Library.class.getResourceAsStream("/bookserver/covers/" + path.substring(path.lastIndexOf('/') + 1))) {
            if (in == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", in.readAllBytes());
        }
    }

    // ---- envelope and helpers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        return m("status", 0, "error", "", "data", data);
    }

    private static Map<String, Object> fail(int status, String error) {
        return m("status", status, "error", error);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static User user(Map<String, String> q) {
        return users.computeIfAbsent(String.valueOf(q.get("userId")), id -> {
            User u = new User();
            u.id = id;
            return u;
        });
    }

    /** Page "page" (from 1) of a list, with the flag telling whether another page follows. */
    private static Map<String, Object> page(List<?> all, Map<String, String> q, String flag) {
        int from = Math.min((Math.max(1, num(q.get("page"), 1)) - 1) * PAGE, all.size());
        int to = Math.min(from + PAGE, all.size());
        return m("ns", new ArrayList<>(all.subList(from, to)), flag, to < all.size());
    }

    // ---- books

    private static String pic(Library.Book b) {
        return Constant.HOST + "pic/" + b.id + ".png";
    }

    private static int hot(Library.Book b) {
        return b.rCnt + b.reads;
    }

    private static int favs(Library.Book b) {
        return b.fCnt + (int) shelves.values().stream().filter(s -> s.nId.equals(b.id)).count();
    }

    private static int gender(Map<String, String> q) {
        return "2".equals(q.get("gender")) ? 2 : 1;
    }

    private static List<Library.Book> where(Predicate<Library.Book> p) {
        return lib.books.stream().filter(p).collect(Collectors.toList());
    }

    private static List<Library.Book> of(int gender) {
        return where(b -> b.category.gender == gender);
    }

    private static List<Library.Book> inCategory(Map<String, String> q) {
        return where(b -> b.cat.equals(q.get("classifyId")));
    }

    private static List<Library.Book> sorted(List<Library.Book> books, Comparator<Library.Book> c) {
        List<Library.Book> l = new ArrayList<>(books);
        l.sort(c);
        return l;
    }

    /** Ranking rules: 1 most read, 2 most shelved, 3 longest, 4 latest updated. */
    private static Comparator<Library.Book> rank(String rid) {
        switch (String.valueOf(rid)) {
            case "2": return Comparator.comparingInt(BookServer::favs).reversed();
            case "3": return Comparator.comparingInt((Library.Book b) -> b.words).reversed();
            case "4": return Comparator.comparingInt((Library.Book b) -> b.last().updateAt).reversed();
            default: return Comparator.comparingInt(BookServer::hot).reversed();
        }
    }

    /** Select sections: e1 the most shelved, e2 serials most read, e3 finished books most shelved. */
    private static List<Library.Book> section(int gender, String eid) {
        if ("e2".equals(eid)) return sorted(where(b -> b.category.gender == gender && b.serial), rank("1"));
        if ("e3".equals(eid)) return sorted(where(b -> b.category.gender == gender && !b.serial), rank("2"));
        return sorted(of(gender), rank("2"));
    }

    /** A book in a list; both spellings the list beans use for ids, word and hot counts. */
    private static Map<String, Object> item(Library.Book b) {
        return m("nId", b.id, "nid", b.id, "name", b.name, "author", b.author, "classify", b.category.name,
                "desc", b.desc, "pic", pic(b), "wordCnt", b.words, "wordcnt", b.words, "hCnt", hot(b), "hcnt", hot(b));
    }

    private static List<Object> items(List<Library.Book> books) {
        return books.stream().map(BookServer::item).collect(Collectors.toList());
    }

    private static Map<String, Object> find(Map<String, String> q) {
        int g = gender(q);
        List<Object> cs = new ArrayList<>(), rks = new ArrayList<>();
        for (Library.Category c : lib.categories) {
            if (c.gender != g) continue;
            List<Library.Book> in = where(b -> b.category == c);
            cs.add(m("cId", c.id, "name", c.name, "cnt", in.size(), "pic", in.isEmpty() ? "" : pic(in.get(0))));
        }
        for (int i = 0; i < RANKS.length; i++) rks.add(m("rid", String.valueOf(i + 1), "name", RANKS[i]));
        int weekAgo = (int) (now() / 1000) - 7 * 86400;
        List<Library.Book> books = of(g);
        return ok(m("tcnt", books.size(), "ucnt", books.stream().filter(b -> b.last().updateAt >= weekAgo).count(),
                "cs", cs, "rks", rks));
    }

    private static Map<String, Object> select(Map<String, String> q) {
        int g = gender(q);
        List<Object> ms = new ArrayList<>(), bs = new ArrayList<>();
        for (String[] s : SECTIONS) {
            List<Library.Book> l = section(g, s[0]);
            ms.add(m("eid", s[0], "name", s[1], "ns", items(l.subList(0, Math.min(num(s[2], 0), l.size())))));
        }
        for (Library.Book b : sorted(of(g), rank("1")).subList(0, 3))
            bs.add(m("image", pic(b), "objId", b.id, "pageId", "1", "name", b.name));
        return ok(m("ms", ms, "bs", bs));
    }

    private static Map<String, Object> searchOption(Map<String, String> q) {
        List<String> hot = searchCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(Map.Entry::getKey).limit(HOT_WORDS).collect(Collectors.toList());
        for (String w : lib.hotWords) if (hot.size() < HOT_WORDS && !hot.contains(w)) hot.add(w);
        return ok(m("hos", hot, "his", new ArrayList<>(user(q).searches)));
    }

    private static Map<String, Object> search(Map<String, String> q) {
        if (empty(q.get("keyword"))) return ok(m("ns", new ArrayList<>()));
        String kw = q.get("keyword").trim(), low = kw.toLowerCase();
        User u = user(q);
        u.searches.remove(kw);
        u.searches.addFirst(kw);
        if (u.searches.size() > SEARCHES_KEPT) u.searches.removeLast();
        searchCounts.merge(kw, 1, Integer::sum);
        return ok(m("ns", items(where(b -> b.name.toLowerCase().contains(low) || b.author.toLowerCase().contains(low)))));
    }

    private static String historyChapter(User u, Library.Book b) {
        Read r = u.history.get(b.id);
        return r == null ? b.first().id : r.cId;
    }

    private static Map<String, Object> detail(Map<String, String> q) {
        Library.Book b = lib.byId.get(q.get("novelId"));
        if (b == null) return fail(4, "书籍不存在");
        User u = user(q);
        return ok(m("n", m("nId", b.id, "name", b.name, "pic", pic(b), "author", b.author, "classify", b.category.name,
                "wCnt", b.words, "cId", b.cat, "cCnt", b.chapters.size(), "updateAt", String.format("%tF", b.last().updateAt * 1000L),
                "status", b.serial ? 0 : 1, "fCnt", favs(b), "rCnt", hot(b), "desc", b.desc, "tags", b.tags,
                "fcId", b.first().id, "lcId", b.last().id, "lcName", b.last().name, "hcId", historyChapter(u, b),
                "inShelf", u.shelf.containsKey(b.id),
                "recommends", items(sorted(where(o -> o != b && o.cat.equals(b.cat)), rank("1"))),
                "authors", items(where(o -> o != b && o.author.equals(b.author))))));
    }

    private static Map<String, Object> chapters(Map<String, String> q) {
        Library.Book b = lib.byId.get(q.get("novelId"));
        if (b == null) return fail(4, "书籍不存在");
        List<Object> vs = new ArrayList<>();
        for (Library.Volume v : b.vols) {
            List<Object> cs = new ArrayList<>();
            for (Library.Chapter c : v.cs) cs.add(m("cid", c.id, "name", c.name, "updateAt", c.updateAt));
            vs.add(m("vId", v.id, "name", v.name, "updateAt", v.cs.get(v.cs.size() - 1).updateAt, "cs", cs));
        }
        return ok(m("vc", b.chapters.size(), "us", b.serial ? "连载中" : "已完结", "vs", vs));
    }

    private static Map<String, Object> read(Map<String, String> q) {
        Library.Chapter c = lib.chapterById.get(q.get("chapterId"));
        if (c == null || !c.book.id.equals(q.get("novelId"))) return fail(4, "章节不存在");
        Library.Book b = c.book;
        User u = user(q);
        b.reads++;
        Read r = u.history.get(b.id);
        if (r == null) u.history.put(b.id, r = new Read());
        if (r.cId == null || now() - r.last > BURST_MS) {
            r.cId = c.id;
            r.at = now();
        }
        r.last = now();
        Shelf s = u.shelf.get(b.id);
        return ok(m("c", m("nId", b.id, "sId", s == null ? "" : s.sid, "nName", b.name, "cId", c.id, "cName", c.name,
                "content", c.text, "prevCId", c.index > 0 ? b.chapters.get(c.index - 1).id : null,
                "nextCId", c.index < b.chapters.size() - 1 ? b.chapters.get(c.index + 1).id : null, "inShelf", s != null)));
    }

    // ---- shelf and history

    private static Map<String, Object> addShelf(Map<String, String> q) {
        Library.Book b = lib.byId.get(q.get("novelId"));
        if (b == null) return fail(4, "书籍不存在");
        User u = user(q);
        Shelf s = u.shelf.get(b.id);
        boolean had = s != null;
        if (!had) {
            s = new Shelf();
            s.sid = String.valueOf(++lastSid);
            s.userId = u.id;
            s.nId = b.id;
            s.at = now();
            u.shelf.put(b.id, s);
            shelves.put(s.sid, s);
        }
        return m("status", had ? 1 : 0, "error", had ? "已在书架" : "", "data", m("sid", s.sid, "pic", pic(b)));
    }

    private static Map<String, Object> deleteShelf(Map<String, String> q) {
        for (String id : String.valueOf(q.get("id")).split(";")) {
            Shelf s = shelves.remove(id.trim());
            if (s != null) users.get(s.userId).shelf.remove(s.nId);
        }
        return ok(m());
    }

    /** Shelf books, the last read or added first. */
    private static Map<String, Object> myShelf(Map<String, String> q) {
        User u = user(q);
        List<Shelf> own = new ArrayList<>(u.shelf.values());
        own.sort(Comparator.comparingLong((Shelf s) -> {
            Read r = u.history.get(s.nId);
            return Math.max(s.at, r == null ? 0 : r.at);
        }).reversed());
        List<Object> ns = new ArrayList<>();
        for (Shelf s : own) {
            Library.Book b = lib.byId.get(s.nId);
            Read r = u.history.get(b.id);
            // "update": a serial with chapters past the one the user has read.
            ns.add(m("nId", b.id, "name", b.name, "pic", pic(b), "hcId", historyChapter(u, b), "sId", s.sid,
                    "update", b.serial && r != null && !b.last().id.equals(r.cId)));
        }
        Map<String, Object> data = page(ns, q, "more");
        List<Library.Book> rcms = new ArrayList<>();
        if (num(q.get("page"), 1) <= 1) {
            rcms = sorted(where(b -> !u.shelf.containsKey(b.id)), rank("1"));
            rcms.sort(Comparator.comparingInt((Library.Book b) -> b.category.gender == u.gender ? 0 : 1));
            if (rcms.isEmpty()) rcms = sorted(lib.books, rank("1"));
        }
        data.put("rcms", items(rcms.subList(0, Math.min(5, rcms.size()))));
        data.put("td", times(u).get("td"));
        return ok(data);
    }

    private static Map<String, Object> history(Map<String, String> q) {
        User u = user(q);
        List<Map.Entry<String, Read>> reads = new ArrayList<>(u.history.entrySet());
        reads.sort(Comparator.comparingLong((Map.Entry<String, Read> e) -> e.getValue().at).reversed());
        List<Object> ns = new ArrayList<>();
        for (Map.Entry<String, Read> e : reads) {
            Library.Book b = lib.byId.get(e.getKey());
            Library.Chapter c = lib.chapterById.get(e.getValue().cId);
            ns.add(m("nId", b.id, "name", b.name, "cId", c.id, "cName", c.name,
                    "time", String.format("%tF %<tR", e.getValue().at), "pic", pic(b)));
        }
        return ok(page(ns, q, "more"));
    }

    // ---- accounts

    private static Map<String, Object> account(User u) {
        return ok(m("u", m("userId", u.id, "nickname", u.nickname, "phone", u.phone, "gender", u.gender)));
    }

    private static Map<String, Object> tourist(Map<String, String> q) {
        Map<String, String> id = new HashMap<>();
        id.put("userId", String.valueOf(++lastUserId));
        return account(user(id));
    }

    private static Map<String, Object> login(Map<String, String> q) {
        for (User u : users.values())
            if (u.phone != null && u.phone.equals(q.get("phone")) && u.password.equals(q.get("password"))) return account(u);
        return fail(101, "账号或密码错误");
    }

    /** Binds a phone, password and nickname to the account the user id names. */
    private static Map<String, Object> register(Map<String, String> q) {
        String phone = q.get("phone"), password = q.get("password");
        if (empty(phone) || empty(password)) return fail(1, "手机号和密码不能为空");
        User u = user(q);
        for (User o : users.values())
            if (o != u && phone.equals(o.phone)) return fail(103, "该手机号已注册");
        u.phone = phone;
        u.password = password;
        if (!empty(q.get("nickname"))) u.nickname = q.get("nickname");
        return account(u);
    }

    private static Map<String, Object> favorite(Map<String, String> q) {
        int g = num(q.get("gender"), 0);
        if (g != 1 && g != 2) return fail(1, "性别无效");
        user(q).gender = g;
        return ok(m());
    }

    private static Map<String, Object> feedback(Map<String, String> q) {
        if (empty(q.get("content"))) return fail(1, "反馈内容为空");
        List<String> todays = user(q).feedback.computeIfAbsent(today(), d -> new ArrayList<>());
        if (todays.size() >= FEEDBACKS_A_DAY) return fail(102, "今日反馈次数已达上限");
        todays.add(q.get("content"));
        return ok(m());
    }

    /** Reading time reported by the app: userId, novelId, time (seconds read). */
    private static Map<String, Object> sendReadTime(Map<String, String> q) {
        int seconds = num(q.get("time"), -1);
        if (seconds < 0 || !lib.byId.containsKey(q.get("novelId"))) return fail(1, "参数错误");
        User u = user(q);
        u.readSeconds.merge(today(), seconds, Integer::sum);
        return ok(times(u));
    }

    /** Total and today's reading time, in minutes. */
    private static Map<String, Object> times(User u) {
        int total = u.readSeconds.values().stream().mapToInt(Integer::intValue).sum();
        return m("tt", total / 60, "td", u.readSeconds.getOrDefault(today(), 0) / 60);
    }

    private static Map<String, Object> updateInfo(Map<String, String> q) {
        List<Library.Release> rs = lib.releases.get(q.get("pName"));
        if (rs == null) return ok(m("hasNewVersion", false));
        // The app sends no version: it is taken to be the package's first listed release.
        int mine = num(q.get("versionCode"), rs.get(0).versionCode);
        Library.Release newest = rs.stream().max(Comparator.comparingInt((Library.Release r) -> r.versionCode)).get();
        return ok(m("hasNewVersion", newest.versionCode > mine, "versionName", newest.versionName, "whatNew", newest.whatNew));
    }
}
