// Stand-in for the app's server: its state in memory and every path the app calls, answered from that state.
package zone.yes.stub.server;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.exif.ExifDirectoryBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import zone.yes.stub.server.YSStubServer.Req;

class YSStubApi {

    public static final String TAG = YSStubApi.class.getName();

    /** The form API secret the app signs its upload policy with (CommonUpYunResponseTaker). */
    static final String UPYUN_SECRET = "YOUR_UPYUN_FORM_API_SECRET";
    static final int PAGE = 24;
    static final String OK = "操作成功";

    // Relations, each from a to b at a time: user follows user, user blocks user, user follows
    // (or is a member of) a topic, user is op of a topic, op wants notices of a topic, topic relates
    // to topic, user likes item, item is in topic, item is pinned in topic, user is in an IM group.
    static final String FU = "fu", BL = "bl", FT = "ft", OP = "op", ON = "on", RT = "rt", LK = "lk",
            IT = "it", TP = "tp", GM = "gm";

    /** Coordinates, city and province the geocoder answers from: the nearest row wins. */
    static final Object[][] CITIES = {
            {39.9042, 116.4074, "北京市", "北京市"}, {31.2304, 121.4737, "上海市", "上海市"},
            {30.2741, 120.1551, "杭州市", "浙江省"}, {23.1291, 113.2644, "广州市", "广东省"},
            {22.5431, 114.0579, "深圳市", "广东省"}, {30.5728, 104.0668, "成都市", "四川省"}};

    /** The EXIF keys !info answers (those the photo viewer shows) and their tags. */
    static final String[] EXIF_KEYS = {"Make", "Model", "LensModel", "FNumber", "FocalLength", "ISOSpeedRatings",
            "ExposureTime", "ExposureBiasValue", "Software"};
    static final int[] EXIF_TAGS = {ExifDirectoryBase.TAG_MAKE, ExifDirectoryBase.TAG_MODEL, ExifDirectoryBase.TAG_LENS_MODEL,
            ExifDirectoryBase.TAG_FNUMBER, ExifDirectoryBase.TAG_FOCAL_LENGTH, ExifDirectoryBase.TAG_ISO_EQUIVALENT,
            ExifDirectoryBase.TAG_EXPOSURE_TIME, ExifDirectoryBase.TAG_EXPOSURE_BIAS, ExifDirectoryBase.TAG_SOFTWARE};

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Pic {
        byte[] bytes;
        int w, h;
        String type = "";

        String mime() {
            return type.isEmpty() ? "application/octet-stream" : "image/" + type.toLowerCase(Locale.US);
        }
    }

    static class Edge {
        final String kind;
        final int a, b;
        final long t;

        Edge(String kind, int a, int b, long t) {
            this.kind = kind;
            this.a = a;
            this.b = b;
            this.t = t;
        }
    }

    final Map<Integer, JSONObject> mUsers = new LinkedHashMap<>(), mItems = new LinkedHashMap<>(),
            mComments = new LinkedHashMap<>(), mAlbums = new LinkedHashMap<>(), mTopics = new LinkedHashMap<>(),
            mTickets = new LinkedHashMap<>(), mReplies = new LinkedHashMap<>(), mNotes = new LinkedHashMap<>(),
            mGroups = new LinkedHashMap<>(), mEvents = new LinkedHashMap<>();
    final List<Integer> mCards = new ArrayList<>();
    final Map<String, JSONObject> mWeather = new LinkedHashMap<>();
    final Map<String, Pic> mFiles = new LinkedHashMap<>();
    final List<Edge> mEdges = new ArrayList<>();
    final Random mRandom = new Random();
    int mNextId = 1;
    long mLast;
    /** While seeding, the time the next record is stamped with; 0 means the clock. */
    long mClock;

    YSStubApi() {
        try {
            YSStubSeed.seed(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mClock = 0;
    }

    // ------------------------------------------------------------------ time, records, relations

    static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    static long millis(String iso) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(iso).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Strictly increasing, so every record has its own time and paging by time is exact; it waits
     * out a millisecond rather than run ahead of the clock the client pages from.
     */
    long now() {
        long t = mClock > 0 ? mClock : System.currentTimeMillis();
        while (mClock == 0 && t <= mLast) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
            t = System.currentTimeMillis();
        }
        mLast = Math.max(t, mLast + 1);
        return mLast;
    }

    static int id(JSONObject d) {
        return d == null ? 0 : d.optInt("_id");
    }

    JSONObject add(Map<Integer, JSONObject> table) throws JSONException {
        String t = iso(now());
        JSONObject d = new JSONObject().put("_id", mNextId).put("cdate", t).put("mdate", t);
        table.put(mNextId++, d);
        return d;
    }

    static JSONObject get(Map<Integer, JSONObject> table, int id) throws Fail {
        JSONObject d = table.get(id);
        if (d == null) {
            throw new Fail(404, "内容不存在");
        }
        return d;
    }

    boolean has(String kind, int a, int b) {
        for (Edge e : mEdges) {
            if (e.kind.equals(kind) && e.a == a && e.b == b) {
                return true;
            }
        }
        return false;
    }

    boolean link(String kind, int a, int b) {
        if (a == 0 || has(kind, a, b)) {
            return false;
        }
        return mEdges.add(new Edge(kind, a, b, now()));
    }

    boolean unlink(String kind, int a, int b) {
        return mEdges.removeIf(e -> e.kind.equals(kind) && e.a == a && e.b == b);
    }

    /** Edges of a kind from a (out) or to b (in), newest first. */
    List<Edge> out(String kind, int a) {
        List<Edge> l = new ArrayList<>();
        for (Edge e : mEdges) {
            if (e.kind.equals(kind) && e.a == a) {
                l.add(0, e);
            }
        }
        return l;
    }

    List<Edge> in(String kind, int b) {
        List<Edge> l = new ArrayList<>();
        for (Edge e : mEdges) {
            if (e.kind.equals(kind) && e.b == b) {
                l.add(0, e);
            }
        }
        return l;
    }

    static JSONArray ends(List<Edge> edges, boolean from) {
        JSONArray a = new JSONArray();
        for (Edge e : edges) {
            a.put(from ? e.a : e.b);
        }
        return a;
    }

    int rel(String kind, int viewer, int other) {
        return (has(kind, viewer, other) ? 1 : 0) | (has(kind, other, viewer) ? 2 : 0);
    }

    static boolean admin(JSONObject u) {
        int f = u == null ? 0 : u.optInt("flag");
        return f == 90 || f == 99;
    }

    /** Newest first by dateKey, older than the request's before, at most size rows. */
    List<JSONObject> page(Collection<JSONObject> rows, String dateKey, Req r, int size) {
        long before = r.before();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows) {
            if (millis(o.optString(dateKey)) < before) {
                l.add(o);
            }
        }
        l.sort((x, y) -> Long.compare(millis(y.optString(dateKey)), millis(x.optString(dateKey))));
        return l.size() > size ? new ArrayList<>(l.subList(0, size)) : l;
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("success", true).put("message", message);
    }

    static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** A storage path from a path or a URL on any host; the app may send either. */
    String bare(String v) {
        if (v == null) {
            return "";
        }
        if (v.startsWith("http://") || v.startsWith("https://")) {
            int s = v.indexOf('/', v.indexOf("://") + 3);
            v = s < 0 ? "" : v.substring(s);
        }
        for (String k : mFiles.keySet()) {
            if (v.endsWith(k)) {
                return k;
            }
        }
        return v.replaceAll("^/+", "/");
    }

    JSONObject note(int to, int type, int from, Object... kv) throws JSONException {
        if (to == 0 || to == from || !mUsers.containsKey(to)) {
            return null;
        }
        JSONObject n = add(mNotes).put("to", to).put("from", from).put("type", type);
        for (int i = 0; i < kv.length; i += 2) {
            n.put((String) kv[i], kv[i + 1]);
        }
        return n;
    }

    // ------------------------------------------------------------------ rendering

    static final String[] PUBLIC_USER = {"_id", "cdate", "mdate", "nickname", "signature", "intro", "birth",
            "height", "weight", "province", "city", "site", "avatarFlag", "avatar", "banner", "badge",
            "bannerBlur", "gender", "im", "sns"};

    JSONObject user(int uid, int viewer) throws JSONException {
        JSONObject u = mUsers.get(uid);
        if (u == null) {
            return new JSONObject();
        }
        return new JSONObject(u, PUBLIC_USER).put("follow", rel(FU, viewer, uid)).put("black", rel(BL, viewer, uid))
                .put("following", has(FU, viewer, uid)).put("opTids", ends(out(OP, uid), false));
    }

    JSONObject me(JSONObject u) throws JSONException {
        int uid = id(u);
        JSONObject o = copy(u);
        o.remove("password");
        o.remove("readAt");
        int item = 0, unread = 0;
        for (JSONObject it : mItems.values()) {
            item += it.optInt("uid") == uid ? 1 : 0;
        }
        for (JSONObject n : mNotes.values()) {
            unread += n.optInt("to") == uid && millis(n.optString("cdate")) > u.optLong("readAt") ? 1 : 0;
        }
        return o.put("item", item).put("like", out(LK, uid).size()).put("fan", in(FU, uid).size())
                .put("notify", unread).put("opTids", ends(out(OP, uid), false));
    }

    JSONArray users(Collection<Integer> ids, int viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (int uid : ids) {
            a.put(user(uid, viewer));
        }
        return a;
    }

    /** Users at the ends of edges, with indexDate the time of the edge. */
    JSONArray users(List<Edge> edges, boolean from, int viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (Edge e : edges) {
            a.put(user(from ? e.a : e.b, viewer).put("indexDate", iso(e.t)));
        }
        return a;
    }

    JSONObject item(JSONObject it, int viewer, boolean detail) throws JSONException {
        int iid = id(it);
        JSONObject o = copy(it).put("user", user(it.optInt("uid"), viewer)).put("like", in(LK, iid).size())
                .put("comment", commentsOf(iid).size()).put("tids", ends(out(IT, iid), false))
                .put("topTids", ends(out(TP, iid), false));
        if (detail) {
            JSONArray cs = new JSONArray();
            for (JSONObject c : page(commentsOf(iid), "cdate", new Req(), PAGE)) {
                cs.put(comment(c, viewer));
            }
            o.put("liked", has(LK, viewer, iid)).put("comments", cs);
            JSONObject al = mAlbums.get(it.optInt("aid"));
            if (al != null) {
                o.put("album", album(al, viewer, false));
            }
        }
        return o;
    }

    JSONArray items(List<JSONObject> docs, int viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject it : docs) {
            a.put(item(it, viewer, false));
        }
        return a;
    }

    /** Whether viewer may see the item: private ones only to the owner, group-limited ones to members. */
    boolean visible(JSONObject it, int viewer) {
        int owner = it.optInt("uid"), scope = it.optInt("scope", 256);
        if (owner == viewer) {
            return true;
        }
        if (has(BL, owner, viewer) || scope == 1) {
            return false;
        }
        if (scope == 16) {
            for (Edge e : out(IT, id(it))) {
                if (has(FT, viewer, e.b)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** A page of items viewer may see that keep accepts: {items:[...]}. */
    JSONObject itemPage(Req r, int viewer, Predicate<JSONObject> keep) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject it : mItems.values()) {
            if (visible(it, viewer) && keep.test(it)) {
                l.add(it);
            }
        }
        return new JSONObject().put("items", items(page(l, "cdate", r, PAGE), viewer));
    }

    static boolean open(JSONObject it) {
        int scope = it.optInt("scope", 256);
        return scope != 1 && scope != 16;
    }

    List<JSONObject> commentsOf(int iid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : mComments.values()) {
            if (c.optInt("iid") == iid) {
                l.add(c);
            }
        }
        return l;
    }

    JSONObject comment(JSONObject c, int viewer) throws JSONException {
        return copy(c).put("user", user(c.optInt("from"), viewer));
    }

    JSONObject album(JSONObject al, int viewer, boolean detail) throws JSONException {
        int aid = id(al), count = 0;
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject it : mItems.values()) {
            if (it.optInt("aid") == aid) {
                count++;
                if (visible(it, viewer)) {
                    l.add(it);
                }
            }
        }
        JSONObject o = copy(al).put("item", count).put("user", user(al.optInt("uid"), viewer));
        return detail ? o.put("items", items(page(l, "cdate", new Req(), PAGE), viewer)) : o;
    }

    List<JSONObject> topicItems(int tid, int viewer) {
        List<JSONObject> l = new ArrayList<>();
        for (Edge e : in(IT, tid)) {
            JSONObject it = mItems.get(e.a);
            if (it != null && visible(it, viewer)) {
                l.add(it);
            }
        }
        return l;
    }

    /** A topic or group; isOp and following are the viewer's. tcdate is its latest activity. */
    JSONObject topic(JSONObject t, int viewer, boolean detail) throws JSONException {
        int tid = id(t), members = in(FT, tid).size();
        long tc = millis(t.optString("cdate"));
        List<Edge> its = in(IT, tid);
        for (Edge e : its) {
            tc = Math.max(tc, e.t);
        }
        JSONObject o = copy(t).put("tcdate", iso(tc)).put("item", its.size()).put("isOp", has(OP, viewer, tid))
                .put("following", has(FT, viewer, tid)).put("follower", members).put("member", members)
                .put("score", members + its.size());
        if (detail) {
            List<JSONObject> all = topicItems(tid, viewer), nice = new ArrayList<>(), top = new ArrayList<>();
            for (JSONObject it : all) {
                if (it.optInt("stat") == 2) {
                    nice.add(it);
                }
                if (has(TP, id(it), tid)) {
                    top.add(it);
                }
            }
            JSONArray ops = new JSONArray(), related = new JSONArray();
            for (Edge e : in(OP, tid)) {
                ops.put(user(e.a, viewer));
            }
            for (Edge e : out(RT, tid)) {
                if (mTopics.containsKey(e.b)) {
                    related.put(topic(mTopics.get(e.b), viewer, false));
                }
            }
            o.put("owner", user(t.optInt("uid"), viewer)).put("ops", ops).put("relatedTopics", related)
                    .put("items", items(page(all, "cdate", new Req(), PAGE), viewer))
                    .put("niceItems", items(page(nice, "cdate", new Req(), PAGE), viewer))
                    .put("topItems", items(top, viewer)).put("elite", nice.size())
                    .put("notify", has(ON, viewer, tid) ? 1 : 0);
        }
        return o;
    }

    JSONArray topics(List<JSONObject> docs, int viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject t : docs) {
            a.put(topic(t, viewer, false));
        }
        return a;
    }

    JSONObject group(JSONObject g, int viewer) throws JSONException {
        int gid = id(g);
        return copy(g).put("member", in(GM, gid).size()).put("joining", has(GM, viewer, gid));
    }

    JSONObject ticket(JSONObject t, int viewer, Req r) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject rp : mReplies.values()) {
            if (rp.optInt("tid") == id(t)) {
                l.add(rp);
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject rp : page(l, "cdate", r, PAGE)) {
            a.put(copy(rp).put("user", user(rp.optInt("uid"), viewer)));
        }
        return copy(t).put("user", user(t.optInt("uid"), viewer)).put("reply", l.size()).put("replies", a);
    }

    JSONObject note(JSONObject n, int viewer) throws JSONException {
        JSONObject o = copy(n).put("user", user(n.optInt("from"), viewer));
        if (mItems.containsKey(n.optInt("iid"))) {
            o.put("item", item(mItems.get(n.optInt("iid")), viewer, false));
        }
        if (mTopics.containsKey(n.optInt("tid"))) {
            o.put("topic", topic(mTopics.get(n.optInt("tid")), viewer, false));
        }
        if (mGroups.containsKey(n.optInt("gid"))) {
            o.put("group", group(mGroups.get(n.optInt("gid")), viewer));
        }
        if (mTickets.containsKey(n.optInt("ticketId"))) {
            o.put("ticket", ticket(mTickets.get(n.optInt("ticketId")), viewer, new Req()));
        }
        return o;
    }

    // ------------------------------------------------------------------ the API

    JSONObject caller(String header) {
        if (header == null || !header.startsWith("Base ")) {
            return null;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(header.substring(5).trim()), StandardCharsets.UTF_8);
            int c = plain.indexOf(':');
            JSONObject u = mUsers.get(Integer.parseInt(plain.substring(0, c)));
            return u != null && u.optString("token").equals(plain.substring(c + 1)) ? u : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    JSONObject handle(Req r) throws Exception {
        List<String> s = r.segs;
        String first = s.isEmpty() ? "" : s.get(0);
        boolean signing = s.size() > 1 && "user".equals(first) && ("sign".equals(s.get(1)) || "phone".equals(s.get(1)));
        if (r.me == null && !signing && !("GET".equals(r.method) && !"i".equals(first))) {
            throw new Fail(401, "请先登录");
        }
        StringBuilder key = new StringBuilder(r.method).append(' ');
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) {
            String seg = s.get(i);
            if (i == 1 && "tag".equals(first) || i == 2 && "i".equals(first) && "sns".equals(s.get(1))) {
                seg = "*";
            } else if (seg.matches("\\d{1,9}")) {
                ids.add(Integer.parseInt(seg));
                seg = "#";
            }
            key.append('/').append(seg);
        }
        int id = ids.isEmpty() ? 0 : ids.get(0);
        JSONObject me = r.me;
        int my = id(me);
        switch (key.toString()) {
            // ---- sign-in
            case "POST /user/sign/qq":
            case "POST /user/sign/sina":
                return signIn(s.get(2), r);

            // ---- me
            case "GET /i": {
                List<JSONObject> mine = new ArrayList<>(), albums = new ArrayList<>();
                for (JSONObject it : mItems.values()) {
                    if (it.optInt("uid") == my) {
                        mine.add(it);
                    }
                }
                for (JSONObject al : mAlbums.values()) {
                    if (al.optInt("uid") == my) {
                        albums.add(al);
                    }
                }
                JSONArray as = new JSONArray();
                for (JSONObject al : page(albums, "cdate", r, Integer.MAX_VALUE)) {
                    as.put(album(al, my, false));
                }
                return new JSONObject().put("user", me(me).put("albums", as)).put("items", items(page(mine, "cdate", r, PAGE), my));
            }
            case "GET /i/item":
                return itemPage(r, my, it -> it.optInt("uid") == my);
            case "GET /i/item/individual":
                return itemPage(r, my, it -> it.optInt("uid") == my && it.optInt("aid") == 0);
            case "GET /i/album": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject al : mAlbums.values()) {
                    if (al.optInt("uid") == my) {
                        l.add(al);
                    }
                }
                JSONArray a = new JSONArray();
                for (JSONObject al : page(l, "cdate", r, PAGE)) {
                    a.put(album(al, my, false));
                }
                return new JSONObject().put("albums", a);
            }
            case "GET /i/following-topic":
                return new JSONObject().put("topics", followedTopics(my, my));
            case "GET /i/following-topic/item":
                return itemPage(r, my, it -> {
                    for (Edge e : out(IT, id(it))) {
                        if (has(FT, my, e.b)) {
                            return true;
                        }
                    }
                    return false;
                });
            case "GET /i/following-user":
                return new JSONObject().put("users", users(out(FU, my), false, my));
            case "GET /i/following-user/item":
                return itemPage(r, my, it -> has(FU, my, it.optInt("uid")));
            case "GET /i/follower":
                return new JSONObject().put("users", users(in(FU, my), true, my));
            case "GET /i/blacklist":
                return new JSONObject().put("users", users(out(BL, my), false, my));
            case "GET /i/comment": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : mComments.values()) {
                    if (c.optInt("from") == my) {
                        l.add(c);
                    }
                }
                JSONArray a = new JSONArray();
                for (JSONObject c : page(l, "cdate", r, PAGE)) {
                    a.put(comment(c, my));
                }
                return new JSONObject().put("comments", a);
            }
            case "GET /i/like": {
                List<JSONObject> l = new ArrayList<>();
                for (Edge e : out(LK, my)) {
                    JSONObject it = mItems.get(e.b);
                    if (it != null) {
                        // a liked photo the liker may no longer see is listed as invalid (stat -1)
                        JSONObject o = item(it, my, false).put("indexDate", iso(e.t));
                        l.add(visible(it, my) ? o : o.put("stat", -1));
                    }
                }
                return new JSONObject().put("items", new JSONArray(page(l, "indexDate", r, PAGE)));
            }
            case "GET /i/notification": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject n : mNotes.values()) {
                    if (n.optInt("to") == my) {
                        l.add(n);
                    }
                }
                if (r.before() > mLast) {
                    me.put("readAt", mLast);
                }
                JSONArray a = new JSONArray();
                for (JSONObject n : page(l, "cdate", r, PAGE)) {
                    a.put(note(n, my));
                }
                return new JSONObject().put("notifications", a);
            }
            case "GET /i/imgroup": {
                JSONArray a = new JSONArray();
                for (Edge e : out(GM, my)) {
                    a.put(group(mGroups.get(e.b), my));
                }
                return new JSONObject().put("groups", a);
            }
            case "POST /i/nickname":
            case "POST /i/signature":
            case "POST /i/intro":
                if ("nickname".equals(s.get(1)) && r.str("nickname", "").trim().isEmpty()) {
                    return refuse("昵称不能为空");
                }
                me.put(s.get(1), r.str(s.get(1), ""));
                return ok(OK);
            case "POST /i/avatar":
                me.put("avatar", bare(r.str("avatar"))).put("avatarFlag", "yes");
                return ok(OK);
            case "POST /i/gender":
                me.put("gender", r.num("val") == 2 ? 2 : 1);
                return ok(OK);
            case "POST /i/birth":
                me.put("birth", birth(r.str("val", "")));
                return ok(OK);
            case "POST /i/height":
            case "POST /i/weight":
            case "POST /i/province":
            case "POST /i/city":
            case "POST /i/site":
                me.put(s.get(1), r.str("val", ""));
                return ok(OK);
            case "POST /i/sns/*":
                me.getJSONObject("sns").put(s.get(2), r.str("val", ""));
                return ok(OK);
            case "POST /i/show-style-my-item":
            case "POST /i/show-style-my-like":
            case "POST /i/show-style-user-item":
            case "POST /i/show-style-topic-item":
            case "POST /i/show-style-topic-nice":
            case "POST /i/show-style-following-user-item": {
                String[] where = {"my-item", "my-like", "user-item", "topic-item", "topic-nice", "following-user-item"};
                String[] keys = {"sssmi", "sssml", "sssui", "sssti", "ssstn", "sssfui"};
                me.put(keys[Arrays.asList(where).indexOf(s.get(1).substring("show-style-".length()))], r.num("showStyle"));
                return ok(OK);
            }
            case "POST /i/banner":
                me.put("banner", bare(r.str("banner"))).put("bannerBlur", r.num("bannerBlur") == 1);
                return ok(OK);
            case "POST /i/banner/reset":
                me.put("banner", "").put("bannerBlur", false);
                return ok(OK);
            case "POST /i/im":
                me.put("im", r.num("im"));
                return ok(OK);
            case "POST /i/notify/comment":
            case "POST /i/notify/like":
            case "POST /i/notify/im":
                me.put("notify" + ("im".equals(s.get(2)) ? "IM" : "comment".equals(s.get(2)) ? "Comment" : "Like"), r.num("push"));
                return ok(OK);
            case "POST /i/op-notify": {
                int tid = (int) r.num("tid");
                if (!has(OP, my, tid)) {
                    throw new Fail(403, "没有权限");
                }
                if (r.num("notify") == 1) {
                    link(ON, my, tid);
                } else {
                    unlink(ON, my, tid);
                }
                return ok(OK);
            }
            case "POST /i/qq/bind":
            case "POST /i/sina/bind": {
                String oid = r.str("oid", "");
                for (JSONObject u : mUsers.values()) {
                    JSONObject b = u.optJSONObject(s.get(1));
                    if (u != me && b != null && oid.equals(b.optString("oid"))) {
                        return refuse("该账号已绑定其他用户");
                    }
                }
                me.put(s.get(1), new JSONObject().put("token", r.str("token", "")).put("oid", oid)
                        .put("nickname", r.str("nickname", "")).put("expires_in", r.str("expires_in", "")));
                return ok("绑定成功");
            }
            case "POST /i/qq/unbind":
            case "POST /i/sina/unbind":
                me.remove(s.get(1));
                return ok("已解除绑定");
            case "POST /i/phone":
            case "POST /i/phone/bind": {
                String area = r.str("areaCode", ""), phone = r.str("phone", "");
                JSONObject holder = phoneUser(area, phone);
                if (phone.isEmpty() || holder != null && holder != me) {
                    return refuse("该手机号不可用");
                }
                me.put("areaCode", area).put("phone", phone);
                if (r.has("password")) {
                    me.put("password", r.str("password"));
                }
                return ok("绑定成功");
            }
            case "POST /i/password/reset":
                if (!me.optString("password").equals(r.str("origPassword", ""))) {
                    return refuse("原密码错误");
                }
                me.put("password", r.str("password", ""));
                return ok("密码已修改");
            case "POST /i/group-apply/check":
                if (me.optString("phone").isEmpty()) {
                    return refuse("创建之前请先绑定手机号").put("action", "bind-phone");
                }
                return ok(OK);

            // ---- users
            case "GET /user/#": {
                get(mUsers, id);
                List<JSONObject> l = new ArrayList<>(), albums = new ArrayList<>();
                for (JSONObject it : mItems.values()) {
                    if (it.optInt("uid") == id && visible(it, my)) {
                        l.add(it);
                    }
                }
                for (JSONObject al : mAlbums.values()) {
                    if (al.optInt("uid") == id) {
                        albums.add(al);
                    }
                }
                JSONArray as = new JSONArray(), ts = followedTopics(id, id);
                for (JSONObject al : page(albums, "cdate", r, Integer.MAX_VALUE)) {
                    as.put(album(al, my, false));
                }
                for (JSONObject t : mTopics.values()) {
                    if (t.optInt("uid") == id && !has(FT, id, id(t))) {
                        ts.put(topic(t, id, false));
                    }
                }
                return new JSONObject().put("user", user(id, my).put("items", items(page(l, "cdate", r, PAGE), my))
                        .put("albums", as).put("topics", ts));
            }
            case "GET /user/#/item":
                return itemPage(r, my, it -> it.optInt("uid") == id);
            case "GET /user/#/album": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject al : mAlbums.values()) {
                    if (al.optInt("uid") == id) {
                        l.add(al);
                    }
                }
                JSONArray a = new JSONArray();
                for (JSONObject al : page(l, "cdate", r, PAGE)) {
                    a.put(album(al, my, false));
                }
                return new JSONObject().put("albums", a);
            }
            case "GET /user/#/following":
                return new JSONObject().put("topics", followedTopics(id, my));
            case "POST /user/#/follow":
                get(mUsers, id);
                if (id == my || has(BL, id, my)) {
                    return refuse("无法关注");
                }
                if (link(FU, my, id)) {
                    note(id, 7, my);
                }
                return ok("关注成功");
            case "POST /user/#/unfollow":
                unlink(FU, my, id);
                return ok("已取消关注");
            case "POST /user/#/black":
                get(mUsers, id);
                link(BL, my, id);
                unlink(FU, my, id);
                unlink(FU, id, my);
                return ok("已屏蔽");
            case "POST /user/#/unblack":
                unlink(BL, my, id);
                return ok("已取消屏蔽");
            case "GET /user/suggestion": {
                String token = r.str("token", "");
                List<Integer> l = new ArrayList<>();
                for (JSONObject u : mUsers.values()) {
                    if (!token.isEmpty() && u.optString("nickname").contains(token) && l.size() < PAGE) {
                        l.add(id(u));
                    }
                }
                return new JSONObject().put("users", users(l, my));
            }
            case "GET /user/active": {
                Map<Integer, Long> last = new LinkedHashMap<>();
                for (JSONObject it : mItems.values()) {
                    last.merge(it.optInt("uid"), millis(it.optString("cdate")), Math::max);
                }
                List<Integer> l = new ArrayList<>(last.keySet());
                l.sort((a, b) -> Long.compare(last.get(b), last.get(a)));
                return new JSONObject().put("users", users(l.subList(0, Math.min(PAGE, l.size())), my));
            }
            case "POST /user/phone/check": {
                boolean registered = phoneUser(r.str("areaCode", ""), r.str("phone", "")) != null;
                return new JSONObject().put("registered", registered).put("message", registered ? "该手机号已注册" : "");
            }

            // ---- items
            case "GET /item": {
                JSONObject page = itemPage(r, my, it -> open(it) && !has(BL, my, it.optInt("uid")));
                // the first page carries the newest open item of an admin as the notice
                JSONObject notice = null;
                for (JSONObject it : mItems.values()) {
                    JSONObject author = mUsers.get(it.optInt("uid"));
                    if (open(it) && author != null && author.optInt("flag") >= 90
                            && (notice == null || millis(it.optString("cdate")) > millis(notice.optString("cdate")))) {
                        notice = it;
                    }
                }
                if (!r.has("before") && notice != null) {
                    page.put("noticeItems", items(Arrays.asList(notice), my));
                }
                return page;
            }
            case "GET /item/isolated":
                return itemPage(r, my, it -> open(it) && out(IT, id(it)).isEmpty());
            case "GET /item/explore":
                return itemPage(r, my, it -> open(it) && it.optInt("stat") == 2);
            case "GET /item/today": {
                long day = System.currentTimeMillis() - 24 * 3600 * 1000L;
                return itemPage(r, my, it -> open(it) && millis(it.optString("cdate")) > day);
            }
            case "GET /item/card":
                if (mCards.isEmpty()) {
                    throw new Fail(404, "今天还没有卡片");
                }
                return new JSONObject().put("item", item(mItems.get(mCards.get(mCards.size() - 1)), my, false));
            case "GET /item/cards": {
                List<JSONObject> l = new ArrayList<>();
                for (int iid : mCards) {
                    l.add(0, mItems.get(iid));
                }
                return new JSONObject().put("items", items(l, my));
            }
            case "GET /item/#": {
                JSONObject it = get(mItems, id);
                if (!visible(it, my)) {
                    throw new Fail(403, "没有权限查看");
                }
                return new JSONObject().put("item", item(it, my, true));
            }
            case "PUT /item":
            case "PUT /note":
                return publish(r, "PUT /note".equals(key.toString()));
            case "DELETE /item/#": {
                JSONObject it = mine(get(mItems, id), me, "uid");
                mItems.remove(id);
                mComments.values().removeIf(c -> c.optInt("iid") == id);
                mEdges.removeIf(e -> e.kind.equals(LK) && e.b == id || (e.kind.equals(IT) || e.kind.equals(TP)) && e.a == id);
                note(it.optInt("uid"), 31, my, "title", it.optString("title"));
                return ok("已删除");
            }
            case "POST /item/#/title":
            case "POST /item/#/content":
                mine(get(mItems, id), me, "uid").put(s.get(2), r.str(s.get(2), "")).put("mdate", iso(now()));
                return ok("修改成功");
            case "POST /item/#/scope":
                mine(get(mItems, id), me, "uid").put("scope", r.num("scope"));
                return ok("修改成功");
            case "POST /item/#/move-in": {
                JSONObject it = mine(get(mItems, id), me, "uid");
                mine(get(mAlbums, (int) r.num("aid")), me, "uid");
                it.put("aid", r.num("aid"));
                return ok("已移入相册");
            }
            case "POST /item/#/move-out":
                mine(get(mItems, id), me, "uid").put("aid", 0);
                return ok("已移出相册");
            case "POST /item/#/shift": {
                JSONObject it = get(mItems, id);
                int tid = (int) r.num("tid");
                get(mTopics, tid);
                manage(it, me, 0);
                link(IT, id, tid);
                if (r.num("notify") != 0) {
                    note(it.optInt("uid"), 34, my, "iid", id, "tid", tid);
                }
                return ok("已转到「" + mTopics.get(tid).optString("name") + "」");
            }
            case "POST /item/#/undock": {
                int tid = (int) r.num("tid");
                manage(get(mItems, id), me, tid);
                unlink(IT, id, tid);
                unlink(TP, id, tid);
                return ok("已移出");
            }
            case "POST /item/#/nice": {
                JSONObject it = get(mItems, id);
                manage(it, me, 0);
                it.put("stat", 2);
                note(it.optInt("uid"), 25, my, "iid", id);
                return ok("已加精");
            }
            case "POST /item/#/top":
            case "POST /item/#/untop": {
                JSONObject it = get(mItems, id);
                int tid = (int) r.num("tid");
                manage(it, me, tid);
                if (s.get(2).equals("untop")) {
                    unlink(TP, id, tid);
                    return ok("已取消置顶");
                }
                link(TP, id, tid);
                note(it.optInt("uid"), 27, my, "iid", id, "tid", tid);
                return ok("已置顶");
            }
            case "POST /item/#/comment": {
                JSONObject it = get(mItems, id);
                String content = r.str("content", "").trim();
                if (content.isEmpty() || !visible(it, my)) {
                    return refuse(content.isEmpty() ? "评论不能为空" : "没有权限");
                }
                int to = (int) r.num("to");
                JSONObject c = add(mComments).put("iid", id).put("from", my).put("to", to).put("content", content);
                if (r.has("cid")) {
                    c.put("cid", r.num("cid"));
                }
                note(it.optInt("uid"), 20, my, "iid", id, "cid", id(c), "content", content);
                if (to != it.optInt("uid")) {
                    note(to, 20, my, "iid", id, "cid", id(c), "content", content);
                }
                return ok("评论成功");
            }
            case "GET /item/#/comments": {
                get(mItems, id);
                JSONArray a = new JSONArray();
                for (JSONObject c : page(commentsOf(id), "cdate", r, PAGE)) {
                    a.put(comment(c, my));
                }
                return new JSONObject().put("comments", a);
            }
            case "DELETE /comment/#": {
                JSONObject c = get(mComments, id), it = mItems.get(c.optInt("iid"));
                if (c.optInt("from") != my && (it == null || it.optInt("uid") != my) && !admin(me)) {
                    throw new Fail(403, "没有权限");
                }
                mComments.remove(id);
                note(c.optInt("from"), 41, my, "iid", c.optInt("iid"), "content", c.optString("content"));
                return ok("已删除");
            }
            case "POST /item/#/like": {
                JSONObject it = get(mItems, id);
                if (link(LK, my, id)) {
                    note(it.optInt("uid"), 21, my, "iid", id);
                }
                return ok("喜欢成功");
            }
            case "POST /item/#/unlike":
                unlink(LK, my, id);
                return ok("已取消喜欢");
            case "GET /item/#/liker":
                get(mItems, id);
                return new JSONObject().put("likers", new JSONArray(page(asList(users(in(LK, id), true, my)), "indexDate", r, PAGE * 2)));

            // ---- albums
            case "PUT /album":
            case "POST /album/#": {
                if (r.str("title", "").trim().isEmpty()) {
                    return refuse("请填写相册名称");
                }
                JSONObject al = id == 0 ? add(mAlbums).put("uid", my).put("style", 1).put("order", 0) : mine(get(mAlbums, id), me, "uid");
                al.put("title", r.str("title")).put("intro", r.str("intro", "")).put("banner", bare(r.str("banner")))
                        .put("cover", bare(r.str("cover")));
                return ok(id == 0 ? "相册已创建" : "相册已修改").put("album", album(al, my, false));
            }
            case "DELETE /album/#":
                mine(get(mAlbums, id), me, "uid");
                mAlbums.remove(id);
                for (JSONObject it : mItems.values()) {
                    if (it.optInt("aid") == id) {
                        it.put("aid", 0);
                    }
                }
                return ok("相册已删除");
            case "GET /album/#":
                return new JSONObject().put("album", album(get(mAlbums, id), my, true));
            case "GET /album/#/item":
                get(mAlbums, id);
                return itemPage(r, my, it -> it.optInt("aid") == id);
            case "POST /album/#/move-in":
                mine(get(mAlbums, id), me, "uid");
                for (String iid : r.list("iids")) {
                    JSONObject it = mItems.get((int) Double.parseDouble(iid));
                    if (it != null && it.optInt("uid") == my) {
                        it.put("aid", id);
                    }
                }
                return ok("已移入相册");
            case "POST /album/#/style":
            case "POST /album/#/order":
                mine(get(mAlbums, id), me, "uid").put(s.get(2), r.num(s.get(2)));
                return ok(OK);

            // ---- topics and groups
            case "GET /topic": {
                String cls = r.str("tags", "");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : mTopics.values()) {
                    if (t.optInt("cat") == 1 && (cls.isEmpty() || "全部".equals(cls) || strings(t.optJSONArray("classes")).contains(cls))) {
                        l.add(topic(t, my, false));
                    }
                }
                return new JSONObject().put("topics", new JSONArray(page(l, "tcdate", r, PAGE * 2)));
            }
            case "GET /topic/explore":
                return explore(my);
            case "GET /topic/#":
            case "GET /topic/#/profile":
                return new JSONObject().put("topic", topic(get(mTopics, id), my, true));
            case "GET /topic/#/item":
            case "GET /topic/#/elite": {
                get(mTopics, id);
                boolean nice = r.num("stat") == 2 || "elite".equals(s.get(2));
                return new JSONObject().put("items", items(page(topicItems(id, my).stream()
                        .filter(it -> !nice || it.optInt("stat") == 2).collect(java.util.stream.Collectors.toList()), "cdate", r, PAGE), my));
            }
            case "GET /topic/#/followers":
                get(mTopics, id);
                return new JSONObject().put("users", new JSONArray(page(asList(users(in(FT, id), true, my)), "indexDate", r, PAGE)));
            case "GET /topic/#/member":
                get(mTopics, id);
                return new JSONObject().put("users", users(in(FT, id), true, my));
            case "POST /topic/#/follow": {
                JSONObject t = get(mTopics, id);
                if (t.optInt("scope") == 1 && t.optInt("uid") != my) {
                    return refuse("这是私密小组，请申请加入");
                }
                if (link(FT, my, id)) {
                    note(t.optInt("uid"), 10, my, "tid", id);
                }
                return ok("关注成功");
            }
            case "POST /topic/#/unfollow":
                if (get(mTopics, id).optInt("uid") == my) {
                    return refuse("创建者不能退出");
                }
                unlink(FT, my, id);
                unlink(OP, my, id);
                return ok("已取消关注");
            case "POST /topic/#/pic":
            case "POST /topic/#/intro": {
                JSONObject t = get(mTopics, id);
                op(me, id);
                t.put(s.get(2), "pic".equals(s.get(2)) ? bare(r.str("pic")) : r.str("intro", ""));
                return ok("修改成功");
            }
            case "POST /topic/#/relate":
            case "POST /topic/#/unrelate": {
                get(mTopics, id);
                op(me, id);
                int tid = (int) r.num("tid");
                get(mTopics, tid);
                if ("relate".equals(s.get(2))) {
                    link(RT, id, tid);
                    return ok("已关联");
                }
                unlink(RT, id, tid);
                return ok("已取消关联");
            }
            case "GET /topic/search":
            case "GET /topic/#/suggestion-relate":
            case "GET /topic/suggestion-tag": {
                String token = r.str("token", "");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : mTopics.values()) {
                    if (!token.isEmpty() && t.optString("name").contains(token) && id(t) != id) {
                        l.add(t);
                    }
                }
                int from = (int) Math.min(r.num("index"), l.size());
                return new JSONObject().put("topics", topics(l.subList(from, Math.min(l.size(), from + PAGE)), my));
            }
            case "GET /group": {
                String cls = r.str("tag", "");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : mTopics.values()) {
                    if (t.optInt("cat") == 2 && (cls.isEmpty() || strings(t.optJSONArray("classes")).contains(cls))) {
                        l.add(topic(t, my, false));
                    }
                }
                if ("score".equals(r.str("sort"))) {
                    l = page(l, "cdate", r, Integer.MAX_VALUE);
                    l.sort((a, b) -> b.optInt("score") - a.optInt("score"));
                    return new JSONObject().put("topics", new JSONArray(l.subList(0, Math.min(PAGE, l.size()))));
                }
                return new JSONObject().put("topics", new JSONArray(page(l, "cdate", r, PAGE)));
            }
            case "PUT /group": {
                String name = r.str("name", "").trim();
                for (JSONObject t : mTopics.values()) {
                    if (t.optString("name").equals(name)) {
                        return refuse("名称已被使用");
                    }
                }
                if (name.isEmpty()) {
                    return refuse("请填写名称");
                }
                JSONObject g = newTopic(2, name, bare(r.str("pic")), r.str("intro", ""), my, (int) r.num("belong"),
                        (int) r.num("scope"), r.list("classes"), r.list("tags"));
                return ok("创建成功").put("group", topic(g, my, false));
            }
            case "POST /group/#/follow-request": {
                JSONObject t = get(mTopics, id);
                if (has(FT, my, id)) {
                    return refuse("你已经是成员了");
                }
                note(t.optInt("uid"), 70, my, "tid", id, "status", 1);
                return ok("申请已发送");
            }
            case "POST /group/#/follow-accept":
            case "POST /group/#/follow-reject": {
                get(mTopics, id);
                op(me, id);
                JSONObject n = request(r, 70, "tid", id);
                boolean accept = s.get(2).endsWith("accept");
                if (accept) {
                    link(FT, n.optInt("from"), id);
                }
                n.put("status", accept ? 2 : 3);
                note(n.optInt("from"), accept ? 71 : 72, my, "tid", id);
                return ok(accept ? "已同意" : "已拒绝");
            }
            case "POST /group/#/join-invite": {
                get(mTopics, id);
                if (!has(FT, my, id)) {
                    throw new Fail(403, "没有权限");
                }
                get(mUsers, (int) r.num("uid"));
                note((int) r.num("uid"), 73, my, "tid", id, "status", 1);
                return ok("邀请已发送");
            }

            // ---- tags
            case "GET /tag/*":
            case "GET /tag/*/item": {
                String name = s.get(1);
                JSONObject page = itemPage(r, my, it -> {
                    JSONArray tags = it.optJSONArray("tags");
                    for (int i = 0; tags != null && i < tags.length(); i++) {
                        if (name.equals(tags.optJSONObject(i).optString("n"))) {
                            return true;
                        }
                    }
                    return false;
                });
                return s.size() == 2 ? page : new JSONObject().put("title", page.put("n", name));
            }

            // ---- tickets
            case "PUT /ticket/feedback":
            case "PUT /ticket/item-report":
            case "PUT /ticket/topic-report":
            case "PUT /ticket/user-report":
            case "PUT /ticket/comment-report":
            case "PUT /ticket/topic-apply":
            case "PUT /ticket/topic-op-apply":
            case "PUT /ticket/group-class-apply":
            case "PUT /ticket/group-apply": {
                List<String> kinds = Arrays.asList("feedback", "item-report", "topic-report", "user-report",
                        "comment-report", "topic-apply", "topic-op-apply", "group-class-apply", "group-apply");
                JSONObject form = new JSONObject();
                for (String k : r.params.keySet()) {
                    form.put(k, r.str(k));
                }
                add(mTickets).put("uid", my).put("cat", kinds.indexOf(s.get(1)) + 1).put("stat", 1)
                        .put("title", r.str("name", r.str("title", r.str("nickname", s.get(1)))))
                        .put("content", r.str("message", r.str("reason", r.str("intro", r.str("content", "")))))
                        .put("pic", bare(r.str("pic", r.str("thumb")))).put("form", form)
                        .put("classes", new JSONArray(r.list("cids")));
                return ok("已提交，我们会尽快处理");
            }
            case "GET /ticket/#":
                return new JSONObject().put("ticket", ticket(mine(get(mTickets, id), me, "uid"), my, r));
            case "GET /ticket/#/reply":
                return new JSONObject().put("replys", ticket(mine(get(mTickets, id), me, "uid"), my, r).getJSONArray("replies"));
            case "POST /ticket/#/reply": {
                JSONObject t = mine(get(mTickets, id), me, "uid");
                if (r.str("content", "").trim().isEmpty()) {
                    return refuse("回复不能为空");
                }
                add(mReplies).put("tid", id).put("uid", my).put("content", r.str("content"));
                note(t.optInt("uid"), 62, my, "ticketId", id, "content", r.str("content"));
                return ok("回复成功");
            }

            // ---- today and weather
            case "GET /today": {
                JSONArray a = new JSONArray();
                for (JSONObject ev : mEvents.values()) {
                    JSONObject o = copy(ev);
                    int type = ev.optInt("type"), oid = ev.optInt("oid");
                    if (type == 1 && mItems.containsKey(oid)) {
                        o.put("obj", item(mItems.get(oid), my, false));
                    } else if (type == 2 && mTopics.containsKey(oid)) {
                        o.put("obj", topic(mTopics.get(oid), my, false));
                    } else if (type == 3 && mUsers.containsKey(oid)) {
                        o.put("obj", user(oid, my));
                    }
                    a.put(o);
                }
                return new JSONObject().put("day", new JSONObject().put("date", iso(System.currentTimeMillis())).put("events", a));
            }
            case "GET /weather/info": {
                JSONObject w = mWeather.get(r.str("city", "").toLowerCase(Locale.US));
                if (w == null) {
                    throw new Fail(404, "暂无该城市的天气");
                }
                return new JSONObject().put("weather", copy(w));
            }

            // ---- IM groups
            case "PUT /imgroup": {
                List<String> names = new ArrayList<>();
                JSONObject g = add(mGroups).put("oid", my).put("uid", my).put("avatar", "").put("intro", "");
                link(GM, my, id(g));
                names.add(me.optString("nickname"));
                for (String uid : r.list("uids")) {
                    JSONObject u = mUsers.get((int) Double.parseDouble(uid));
                    if (u != null && link(GM, id(u), id(g)) && names.size() < 3) {
                        names.add(u.optString("nickname"));
                    }
                }
                g.put("name", String.join("、", names));
                return ok("群聊已创建").put("group", group(g, my));
            }
            case "GET /imgroup/suggestion": {
                String token = r.str("token", "");
                JSONArray a = new JSONArray();
                for (JSONObject g : mGroups.values()) {
                    if (!token.isEmpty() && g.optString("name").contains(token)) {
                        a.put(group(g, my));
                    }
                }
                return new JSONObject().put("groups", a);
            }
            case "GET /imgroup/#/summary":
            case "GET /imgroup/#/preview":
                return new JSONObject().put("group", group(get(mGroups, id), my));
            case "GET /imgroup/#/member": {
                JSONObject g = get(mGroups, id);
                JSONArray a = new JSONArray();
                for (Edge e : mEdges) {
                    if (e.kind.equals(GM) && e.b == id) {
                        a.put(user(e.a, my).put("owner", e.a == g.optInt("oid")).put("gid", id));
                    }
                }
                return new JSONObject().put("users", a);
            }
            case "POST /imgroup/#/name":
            case "POST /imgroup/#/avatar":
            case "POST /imgroup/#/intro": {
                JSONObject g = get(mGroups, id);
                member(me, id);
                String v = r.str(s.get(2), "");
                if ("name".equals(s.get(2)) && v.trim().isEmpty()) {
                    return refuse("群名称不能为空");
                }
                g.put(s.get(2), "avatar".equals(s.get(2)) ? bare(v) : v);
                return ok("修改成功");
            }
            case "POST /imgroup/#/kick": {
                JSONObject g = get(mGroups, id);
                int uid = (int) r.num("uid");
                if (g.optInt("oid") != my || uid == my) {
                    throw new Fail(403, "没有权限");
                }
                unlink(GM, uid, id);
                note(uid, 86, my, "gid", id);
                return ok("已移出群聊");
            }
            case "POST /imgroup/#/quit": {
                JSONObject g = get(mGroups, id);
                member(me, id);
                unlink(GM, my, id);
                note(g.optInt("oid"), 87, my, "gid", id);
                return ok("已退出群聊");
            }
            case "POST /imgroup/#/invite-request":
                get(mGroups, id);
                member(me, id);
                for (String uid : r.list("uids")) {
                    int u = (int) Double.parseDouble(uid);
                    if (!has(GM, u, id)) {
                        note(u, 83, my, "gid", id, "status", 1);
                    }
                }
                return ok("邀请已发送");
            case "POST /imgroup/#/join-request": {
                JSONObject g = get(mGroups, id);
                if (has(GM, my, id)) {
                    return refuse("你已在群聊中");
                }
                note(g.optInt("oid"), 80, my, "gid", id, "status", 1);
                return ok("申请已发送");
            }
            case "POST /imgroup/#/join-request/accept":
            case "POST /imgroup/#/join-request/reject":
            case "POST /imgroup/#/invite-request/accept":
            case "POST /imgroup/#/invite-request/reject": {
                JSONObject g = get(mGroups, id);
                boolean join = "join-request".equals(s.get(2)), accept = "accept".equals(s.get(3));
                if (join && g.optInt("oid") != my) {
                    throw new Fail(403, "没有权限");
                }
                JSONObject n = request(r, join ? 80 : 83, "gid", id);
                if (accept) {
                    link(GM, join ? n.optInt("from") : my, id);
                }
                n.put("status", accept ? 2 : 3);
                note(n.optInt("from"), join ? (accept ? 81 : 82) : (accept ? 84 : 85), my, "gid", id);
                return ok(accept ? "已同意" : "已拒绝");
            }
            default:
                throw new Fail(404, "没有这个接口: " + r.method + " /" + String.join("/", s));
        }
    }

    JSONObject signIn(String sns, Req r) throws JSONException, Fail {
        String oid = r.str("uid", r.str("openid", ""));
        if (oid.isEmpty()) {
            throw new Fail(400, "授权信息不完整");
        }
        String name = r.str("name", r.str("nickname", ""));
        JSONObject u = null;
        for (JSONObject x : mUsers.values()) {
            JSONObject b = x.optJSONObject(sns);
            if (b != null && oid.equals(b.optString("oid"))) {
                u = x;
            }
        }
        if (u == null) {
            u = add(mUsers);
            int uid = id(u);
            u.put("nickname", name.isEmpty() ? sns + uid : name).put("avatarFlag", "yes").put("avatar", "")
                    .put("banner", "").put("badge", "").put("gender", 1).put("im", 8).put("notifyComment", 15)
                    .put("notifyLike", 15).put("notifyIM", 15).put("sns", new JSONObject())
                    .put("token", Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong()))
                    .put("imToken", "YSU" + uid);
            note(uid, 1, 0, "title", "欢迎", "content", "欢迎加入，拍下今天的第一张照片吧");
        }
        u.put(sns, new JSONObject().put("token", r.str("access_token", "")).put("oid", oid).put("nickname", name)
                .put("expires_in", r.str("expires_in", "")));
        return ok("登录成功").put("user", me(u));
    }

    JSONObject publish(Req r, boolean isNote) throws JSONException {
        int my = id(r.me), aid = (int) r.num("aid");
        JSONObject al = mAlbums.get(aid);
        String content = r.str("content", "");
        if (!isNote && bare(r.str("thumb")).isEmpty() || isNote && content.trim().isEmpty()) {
            return refuse("内容不完整");
        }
        JSONObject it = add(mItems).put("uid", my).put("cat", isNote ? 4 : r.has("cat") ? r.num("cat") : 1)
                .put("scope", r.has("scope") ? r.num("scope") : 256).put("stat", 0).put("origin", r.num("origin"))
                .put("aid", al != null && al.optInt("uid") == my ? aid : 0).put("title", r.str("title", ""))
                .put("content", content).put("summary", content.length() > 140 ? content.substring(0, 140) : content)
                .put("thumb", bare(r.str("thumb"))).put("w", r.num("w")).put("h", r.num("h")).put("b", r.num("b"));
        if (r.has("flag")) {
            it.put("flag", r.num("flag"));
        }
        String[] loc = r.str("loc", "").split(",");
        if (loc.length == 2) {
            try {
                it.put("loc", new JSONArray().put(Double.parseDouble(loc[0])).put(Double.parseDouble(loc[1])));
            } catch (NumberFormatException ignored) {
            }
        }
        JSONArray pics = new JSONArray(), tags = new JSONArray();
        try {
            JSONArray in = new JSONArray(r.str("pics", "[]"));
            for (int i = 0; i < in.length(); i++) {
                JSONObject p = in.getJSONObject(i);
                pics.put(new JSONObject().put("u", bare(p.optString("u"))).put("d", p.optString("d"))
                        .put("w", p.optInt("w")).put("h", p.optInt("h")).put("b", p.optLong("b")));
            }
            JSONArray tin = new JSONArray(r.str("tags", "[]"));
            for (int i = 0; i < tin.length(); i++) {
                String n = tin.getJSONObject(i).optString("n");
                int t = tin.getJSONObject(i).optInt("t");
                for (JSONObject topic : mTopics.values()) {
                    t = t == 0 && topic.optString("name").equals(n) ? id(topic) : t;
                }
                if (mTopics.containsKey(t)) {
                    link(IT, id(it), t);
                }
                tags.put(new JSONObject().put("n", n).put("t", t));
            }
        } catch (JSONException ignored) {
            // pics or tags that are not JSON are left out
        }
        if (pics.length() > 0) {
            it.put("pics", pics);
        }
        return ok("发布成功").put("item", item(it.put("tags", tags), my, false));
    }

    JSONObject newTopic(int cat, String name, String pic, String intro, int owner, int belong, int scope,
                        List<String> classes, List<String> tags) throws JSONException {
        JSONObject t = add(mTopics).put("cat", cat).put("name", name).put("pic", pic).put("intro", intro)
                .put("uid", owner).put("belong", belong).put("scope", scope).put("column", 0)
                .put("classes", new JSONArray(classes)).put("tags", new JSONArray(tags))
                .put("cnames", String.join(" ", classes));
        link(FT, owner, id(t));
        link(OP, owner, id(t));
        return t;
    }

    JSONArray followedTopics(int uid, int viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (Edge e : out(FT, uid)) {
            if (mTopics.containsKey(e.b)) {
                a.put(topic(mTopics.get(e.b), viewer, false).put("indexDate", iso(e.t)));
            }
        }
        return a;
    }

    JSONObject explore(int viewer) throws JSONException {
        List<JSONObject> topics = new ArrayList<>(), groups = new ArrayList<>();
        for (JSONObject t : mTopics.values()) {
            (t.optInt("cat") == 1 ? topics : groups).add(topic(t, viewer, false));
        }
        List<JSONObject> latest = page(topics, "tcdate", new Req(), 5);
        topics.sort((a, b) -> b.optInt("follower") - a.optInt("follower"));
        groups.sort((a, b) -> b.optInt("member") - a.optInt("member"));
        JSONArray sections = new JSONArray()
                .put(new JSONObject().put("style", 1).put("topics", new JSONArray(latest)))
                .put(new JSONObject().put("icon", "ut-brand").put("title", "品牌").put("style", 3)
                        .put("topics", new JSONArray(latest)))
                .put(new JSONObject().put("icon", "ut-square").put("title", "热门话题").put("style", 2)
                        .put("topics", new JSONArray(topics.subList(0, Math.min(PAGE, topics.size())))))
                .put(new JSONObject().put("icon", "ut-own").put("title", "热门小组").put("style", 0)
                        .put("topics", new JSONArray(groups.subList(0, Math.min(PAGE, groups.size())))));
        return new JSONObject().put("exploreSections", sections);
    }

    /** The pending request notification nid of this type sent to the caller about target. */
    JSONObject request(Req r, int type, String targetKey, int target) throws Fail {
        JSONObject n = get(mNotes, (int) r.num("nid"));
        if (n.optInt("type") != type || n.optInt(targetKey) != target || n.optInt("status") != 1
                || n.optInt("to") != id(r.me)) {
            throw new Fail(400, "请求已处理或不存在");
        }
        return n;
    }

    JSONObject mine(JSONObject d, JSONObject me, String ownerKey) throws Fail {
        if (d.optInt(ownerKey) != id(me) && !admin(me)) {
            throw new Fail(403, "没有权限");
        }
        return d;
    }

    void op(JSONObject me, int tid) throws Fail {
        if (!has(OP, id(me), tid) && !admin(me)) {
            throw new Fail(403, "没有权限");
        }
    }

    void member(JSONObject me, int gid) throws Fail {
        if (!has(GM, id(me), gid)) {
            throw new Fail(403, "你不在这个群聊中");
        }
    }

    /** Owner, admin, or op of tid (or, with tid 0, of any topic the item is in or of the target). */
    void manage(JSONObject it, JSONObject me, int tid) throws Fail {
        if (it.optInt("uid") == id(me) || admin(me) || has(OP, id(me), tid)) {
            return;
        }
        for (Edge e : out(IT, id(it))) {
            if (tid == 0 && has(OP, id(me), e.b)) {
                return;
            }
        }
        throw new Fail(403, "没有权限");
    }

    JSONObject phoneUser(String area, String phone) {
        for (JSONObject u : mUsers.values()) {
            if (!phone.isEmpty() && phone.equals(u.optString("phone")) && area.equals(u.optString("areaCode"))) {
                return u;
            }
        }
        return null;
    }

    /** yyyy-MM-dd or yyyyMMdd to the date format the client reads; "" clears it. */
    static String birth(String v) {
        String d = v.replace("-", "");
        if (d.length() != 8) {
            return "";
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) + "T00:00:00.000Z";
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    static List<JSONObject> asList(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    // ------------------------------------------------------------------ upload, pictures, geocoder

    JSONObject upload(Req r) throws Exception {
        byte[] data = r.files.get("file");
        String policy = r.str("policy", "");
        // Only the signature is checked here, while UpYun also rejects a policy whose expiration
        // has passed.
        if (data == null || !md5(policy + "&" + UPYUN_SECRET).equals(r.str("signature"))) {
            throw new Fail(data == null ? 400 : 401, data == null ? "file required" : "signature not match");
        }
        JSONObject p = new JSONObject(new String(Base64.getMimeDecoder().decode(policy), StandardCharsets.UTF_8));
        Calendar c = Calendar.getInstance();
        // Only these six placeholders are filled in this stub; UpYun also fills others, such as
        // {hour}, {min}, {sec}, {filename} and {suffix}, which stay in the key unchanged here.
        String key = p.optString("save-key")
                .replace("{year}", String.valueOf(c.get(Calendar.YEAR)))
                .replace("{mon}", String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1))
                .replace("{day}", String.format(Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH)))
                .replace("{filemd5}", md5(data))
                .replace("{random32}", md5(Long.toString(mRandom.nextLong())))
                .replace("{random}", md5(Long.toString(mRandom.nextLong())).substring(0, 16));
        if (key.isEmpty()) {
            throw new Fail(400, "save-key required");
        }
        key = key.startsWith("/") ? key : "/" + key;
        Pic pic = store(key, data);
        // image-frames is always 1 in this stub, whereas UpYun reports the real frame count, for
        // example for an animated GIF.
        return new JSONObject().put("code", 200).put("message", "ok").put("url", key).put("time", System.currentTimeMillis() / 1000)
                .put("image-width", pic.w).put("image-height", pic.h).put("image-type", pic.type).put("image-frames", 1);
    }

    Pic store(String key, byte[] data) {
        Pic p = new Pic();
        p.bytes = data;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                p.w = reader.getWidth(0);
                p.h = reader.getHeight(0);
                p.type = reader.getFormatName().toUpperCase(Locale.US);
                reader.dispose();
            }
        } catch (IOException ignored) {
            // not a picture: kept with no size
        }
        mFiles.put(key, p);
        return p;
    }

    /** A solid picture for the seed data. */
    String picture(String key, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        store(key, out.toByteArray());
        return key;
    }

    /** The stored picture a GET path names, on any host prefix, with an UpYun "!..." suffix dropped. */
    Pic file(String rawPath) {
        // For any suffix this returns the stored upload unchanged, where UpYun would process the
        // picture by the named thumbnail version.
        int bang = rawPath.lastIndexOf('!');
        String path = bang > rawPath.lastIndexOf('/') ? rawPath.substring(0, bang) : rawPath;
        for (Map.Entry<String, Pic> e : mFiles.entrySet()) {
            if (path.endsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Size and type, and an EXIF object with those of EXIF_KEYS the picture has (as readable text). */
    static JSONObject info(Pic p) throws JSONException {
        JSONObject info = new JSONObject().put("width", p.w).put("height", p.h).put("type", p.type).put("frames", 1);
        JSONObject exif = new JSONObject();
        try {
            for (ExifDirectoryBase d : ImageMetadataReader.readMetadata(new ByteArrayInputStream(p.bytes))
                    .getDirectoriesOfType(ExifDirectoryBase.class)) {
                for (int i = 0; i < EXIF_TAGS.length; i++) {
                    String value = d.getDescription(EXIF_TAGS[i]);
                    if (value != null && !exif.has(EXIF_KEYS[i])) {
                        exif.put(EXIF_KEYS[i], value);
                    }
                }
            }
        } catch (ImageProcessingException | IOException ignored) {
            // not a picture the reader knows: no EXIF
        }
        return exif.length() > 0 ? info.put("EXIF", exif) : info;
    }

    /**
     * Answers from the nearest of the six CITIES rows, with district and street always empty,
     * where a real reverse geocoder resolves the point to its actual address.
     */
    static JSONObject geocode(String location) throws JSONException {
        try {
            String[] ll = location.split(",");
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            Object[] best = CITIES[0];
            for (Object[] c : CITIES) {
                if (dist(c, lat, lng) < dist(best, lat, lng)) {
                    best = c;
                }
            }
            return new JSONObject().put("status", 0).put("result", new JSONObject()
                    .put("location", new JSONObject().put("lat", lat).put("lng", lng))
                    .put("formatted_address", (String) best[3] + best[2])
                    .put("addressComponent", new JSONObject().put("country", "中国").put("province", best[3])
                            .put("city", best[2]).put("district", "").put("street", "")));
        } catch (RuntimeException e) {
            return new JSONObject().put("status", 2).put("message", "Parameter Invalid");
        }
    }

    static double dist(Object[] c, double lat, double lng) {
        double dy = (Double) c[0] - lat, dx = (Double) c[1] - lng;
        return dx * dx + dy * dy;
    }

    static String md5(String s) throws Exception {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format(Locale.US, "%02x", x));
        }
        return sb.toString();
    }
}
