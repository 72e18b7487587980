/*
 * Loads seed.json once in the constructor and indexes stories by id and audio lengths by URL. A
 * second pass links each child to its parent, so that series(), free() and price() can use the
 * children. Everything users change lives in unsynchronized maps and lists, with ids from one
 * counter starting above 100; StubServer locks the store around each request. Access is granted
 * when a story is free, the user's VIP time (in seconds) is still ahead, or every paid child has
 * been redeemed. The other methods turn records into JSON-ready maps, with text chosen by language
 * and relative URLs made absolute against base.
 */
package stub.server;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The catalogue from seed.json plus everything users change, kept in memory; renders the JSON shapes. */
final class Store {
    // ---- seed (read-only catalogue) ----
    static final class Audio { String url; int sec; }
    static final class Story {
        int id; Integer parent; Map<String, String> title, brief, desc, text; String author, reader;
        Map<String, Audio> audio; List<String> images; String desc_image, text_image, gender, created;
        double price; int story_for, popularity; boolean is_child_free, is_new, recommend, vip;
        List<Integer> categories, ages, labels;
        transient List<Story> children = new ArrayList<>();
        boolean series() { return !children.isEmpty(); }
        boolean free() { return series() ? is_child_free : story_for == 3; }
    }
    static final class Named { int id, min, max; Map<String, String> name; String picurl; }
    static final class Notice { String type; int ref; Map<String, String> title, content; }
    static final class Seed {
        List<Story> stories; List<Named> story_categories, age_groups, populars; Map<String, Map<String, String>> genders;
        Map<String, List<String>> members; List<String> backgrounds; List<Notice> welcome_notifications;
        List<Map<String, Object>> banners, events, posts, pearl_packages; Map<String, Object> vip_plan;   // shown as they are, localised
        List<Integer> gift_stories;
    }

    // ---- mutable state ----
    static final class User {
        int id, pearls, vipType; long vipUntil;
        String phone = "", nickname = "", gender = "", birthday = "", channel = "", lastEnrollPhone = "",
                wxOpenId = "", wxToken = "", wxExpires = "", qqUid = "", qqCred = "", qqToken = "";
    }
    static final class Baby { int id, userId; String nickname, gender, birthday, avatar = ""; }
    static final class Detail { int id, storyId; Detail(int id, int storyId) { this.id = id; this.storyId = storyId; } }
    static final class Playlist { int id, userId, type; String name, remark; List<Detail> details = new ArrayList<>(); }
    static final class Download { int id, userId, storyId; boolean zh, en; }
    static final class Play { int userId, storyId, count, maxPos, lastPos; long seq; }
    static final class Redemption { int userId, storyId; double price; boolean gift; long at; }
    static final class PearlTx { int userId, number, storyId, packId; String pm; long at; }
    static final class VipTx { int userId, type; String price, actionType; long at, until; }
    static final class Enrollment {
        int id, userId, eventId, type, children, status = 1, payment; String parentName, phone, amount; long at;
    }
    static final class Notif {
        int id, userId, ref; String type; Map<String, String> title, content; boolean read, cleaned; long at;
    }
    static final class Sms { String code; long at; boolean used; }

    final Seed seed;
    final String base;
    final Map<Integer, Story> stories = new LinkedHashMap<>();
    final Map<String, Integer> audioSec = new HashMap<>();
    final Random rnd = new SecureRandom();
    private int ids = 100;
    private long seq;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final List<Baby> babies = new ArrayList<>();
    final List<Playlist> playlists = new ArrayList<>();
    final List<Download> downloads = new ArrayList<>();
    final List<Play> plays = new ArrayList<>();
    final List<Redemption> redemptions = new ArrayList<>();
    final List<PearlTx> pearlTx = new ArrayList<>();
    final List<VipTx> vipTx = new ArrayList<>();
    final List<Enrollment> enrollments = new ArrayList<>();
    final List<Notif> notifs = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();

    Store(String base) {
        this.base = base;
        InputStream in = Store.class.getResourceAsStream("/stub/server/seed.json");
        if (in == null) throw new IllegalStateException("seed /stub/server/seed.json not on the class path");
        seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        for (Story s : seed.stories) {
            stories.put(s.id, s);
            for (Audio a : s.audio.values()) audioSec.put(a.url, a.sec);
        }
        for (Story s : seed.stories) if (s.parent != null) stories.get(s.parent).children.add(s);
    }

    int nextId() { return ++ids; }
    long nextSeq() { return ++seq; }

    // ---- small helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String tr(Map<String, String> text, String lang) {
        if (text == null) return "";
        String s = text.get(lang);
        if (s == null || s.isEmpty()) s = text.get("zh".equals(lang) ? "en" : "zh");
        return s == null ? "" : s;
    }

    String abs(String rel) {
        if (rel == null || rel.isEmpty() || rel.startsWith("http")) return rel == null ? "" : rel;
        return base + (rel.startsWith("/") ? rel : "/" + rel);
    }

    static String fmt(long millis, String pattern) { return new SimpleDateFormat(pattern).format(new Date(millis)); }

    static Map<String, String> both(String zh, String en) { Map<String, String> t = new HashMap<>(); t.put("zh", zh); t.put("en", en); return t; }

    // ---- lookups ----
    User user(int id) { return users.get(id); }
    User byToken(String token) { Integer id = token == null ? null : tokens.get(token); return id == null ? null : users.get(id); }

    String issueToken(User u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) sb.append(Integer.toHexString(rnd.nextInt(16)));
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    String newSms(String phone) {
        Sms s = new Sms();
        s.code = String.format("%06d", rnd.nextInt(1000000));
        s.at = System.currentTimeMillis();
        sms.put(phone, s);
        System.out.println("[story-stub] SMS code for " + phone + ": " + s.code);
        return s.code;
    }

    /** Matches the newest code sent to this phone (10 minutes, single use). */
    boolean checkSms(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.used || !s.code.equals(code.trim()) || System.currentTimeMillis() - s.at > 600_000L) return false;
        return s.used = true;
    }

    Playlist favourites(User u) {
        for (Playlist p : playlists) if (p.userId == u.id && p.type == 2) return p;
        Playlist p = new Playlist();
        p.id = nextId(); p.userId = u.id; p.type = 2; p.name = "Favorites"; p.remark = "";
        playlists.add(p);
        return p;
    }

    boolean inList(Playlist p, int storyId) {
        for (Detail d : p.details) if (d.storyId == storyId) return true;
        return false;
    }

    Download download(User u, int storyId) {
        if (u != null) for (Download d : downloads) if (d.userId == u.id && d.storyId == storyId) return d;
        return null;
    }

    Play play(User u, int storyId) {
        if (u != null) for (Play p : plays) if (p.userId == u.id && p.storyId == storyId) return p;
        return null;
    }

    boolean bought(User u, int storyId) {
        if (u != null) for (Redemption r : redemptions) if (r.userId == u.id && r.storyId == storyId) return true;
        return false;
    }

    boolean redeemed(User u, Story s) {
        if (!s.series()) return bought(u, s.id);
        boolean any = false;
        for (Story c : s.children) if (!c.free()) { any = true; if (!bought(u, c.id)) return false; }
        return any;
    }

    boolean vipValid(User u) { return u != null && u.vipUntil * 1000L > System.currentTimeMillis(); }

    boolean allowed(User u, Story s) { return s.free() || vipValid(u) || redeemed(u, s); }

    int playCount(Story s) {
        int n = 0;
        if (s.series()) { for (Story c : s.children) n += playCount(c); return n; }
        for (Play p : plays) if (p.storyId == s.id) n += p.count;
        return n;
    }

    int listCount(int storyId, int type) {
        int n = 0;
        for (Playlist p : playlists) if (p.type == type && inList(p, storyId)) n++;
        return n;
    }

    double price(Story s) {
        if (!s.series()) return s.price;
        double sum = 0;
        for (Story c : s.children) if (!c.free()) sum += c.price;
        return sum;
    }

    int duration(Story s, String lang) {
        Audio a = s.audio.get("en".equals(lang) ? "en" : "cn");
        if (a == null) a = s.audio.get("en".equals(lang) ? "cn" : "en");
        return a == null ? 0 : a.sec;
    }

    int score(Story s) { return s.popularity + 10 * playCount(s) + 5 * listCount(s.id, 2); }

    void notify(User u, String type, int ref, Map<String, String> title, Map<String, String> content) {
        Notif n = new Notif();
        n.id = nextId(); n.userId = u.id; n.type = type; n.ref = ref; n.title = title; n.content = content;
        n.at = System.currentTimeMillis();
        notifs.add(n);
    }

    User newUser() {
        User u = new User();
        u.id = nextId();
        users.put(u.id, u);
        favourites(u);
        long now = System.currentTimeMillis();
        if (seed.gift_stories != null) for (int id : seed.gift_stories) {
            Redemption r = new Redemption();
            r.userId = u.id; r.storyId = id; r.gift = true; r.at = now;
            redemptions.add(r);
        }
        for (Notice w : seed.welcome_notifications) notify(u, w.type, w.ref, w.title, w.content);
        return u;
    }

    // ---- JSON shapes ----
    private Map<String, Object> audio(Story s, String key) {
        Audio a = s.audio.get(key);
        return m("story", a == null ? "" : abs(a.url), "duration", a == null ? 0 : a.sec);
    }

    Map<String, Object> story(Story s, String lang, User u) {
        List<String> imgs = new ArrayList<>();
        for (String i : s.images) imgs.add(abs(i));
        List<Object> labels = new ArrayList<>();
        for (int id : s.labels) for (Named p : seed.populars) if (p.id == id) labels.add(m("id", p.id, "name", tr(p.name, lang)));
        boolean fav = u != null && inList(favourites(u), s.id);
        Download d = download(u, s.id);
        Play p = play(u, s.id);
        int dur = duration(s, lang);
        return m("id", s.id, "title", tr(s.title, lang), "author", s.author, "reader", s.reader, "detail_id", 0,
                "simple_describe", tr(s.brief, lang), "story_desc", tr(s.desc, lang),
                "story_audio_en", audio(s, "en"), "story_audio_cn", audio(s, "cn"), "trial_audio_en", audio(s, "trial_en"), "trial_audio_cn", audio(s, "trial_cn"),
                "story_desc_image", abs(s.desc_image), "story_text_image", abs(s.text_image), "story_text", tr(s.text, lang),
                "price", price(s), "is_valid", true, "is_new", s.is_new, "has_child", s.series(), "is_child_free", s.is_child_free,
                "story_for", s.story_for, "images", imgs, "isFavorite", fav, "favorite", fav ? 1 : 0,
                "download", d != null && d.zh ? 1 : 0, "download_en", d != null && d.en ? 1 : 0, "child_count", s.children.size(),
                "customized_label", labels, "total_favorite", listCount(s.id, 2), "total_play_time", playCount(s), "total_play_list", listCount(s.id, 1),
                "played_percentage", (p == null || dur == 0 ? 0 : Math.min(100, p.lastPos * 100 / dur)) + "%", "has_redeemed", redeemed(u, s));
    }

    List<Object> stories(Collection<Story> list, String lang, User u) {
        List<Object> out = new ArrayList<>();
        for (Story s : list) out.add(story(s, lang, u));
        return out;
    }

    Map<String, Object> playlist(Playlist p, String lang, User u) {
        List<Object> details = new ArrayList<>();
        for (Detail d : p.details) {
            Story s = stories.get(d.storyId);
            if (s == null) continue;
            Map<String, Object> m = story(s, lang, u);
            m.put("detail_id", d.id);
            details.add(m);
        }
        String name = p.type == 2 && "Favorites".equals(p.name) ? ("en".equals(lang) ? "Favorites" : "我的收藏") : p.name;
        return m("id", p.id, "name", name, "remark", p.remark, "type", p.type, "details", details);
    }

    Map<String, Object> baby(Baby b) {
        return m("id", b.id, "parent_id", b.userId, "nickname", b.nickname, "avatar", abs(b.avatar), "gender", b.gender, "birthday", b.birthday);
    }

    Map<String, Object> totals(User u) {
        int stories = 0, seconds = 0;
        for (Play p : plays) if (p.userId == u.id) { stories++; seconds += p.maxPos; }
        return m("total_favorite", favourites(u).details.size(), "total_time_listens", seconds, "total_stories_listens", stories);
    }

    Map<String, Object> user(User u, boolean firstRegister) {
        List<Object> bs = new ArrayList<>();
        for (Baby b : babies) if (b.userId == u.id) bs.add(baby(b));
        int unread = 0;
        for (Notif n : notifs) if (n.userId == u.id && !n.read && !n.cleaned) unread++;
        String bd = u.birthday;
        return m("id", u.id, "username", u.phone.isEmpty() ? "user" + u.id : u.phone, "nickname", u.nickname,
                "birthday", bd.isEmpty() ? null : m("date", bd + " 00:00:00.000000", "timezone_type", 3, "timezone", "UTC"),
                "phone_number", u.phone, "enabled", true, "is_shop", false, "is_robot", false, "gender", u.gender, "avatar", "",
                "channel", u.channel, "birthYear", bd.isEmpty() ? "" : bd.substring(0, 4),
                "birthMonth", bd.isEmpty() ? "" : String.valueOf(Integer.parseInt(bd.substring(5, 7))), "balance", "0.00",
                "qq_uid", u.qqUid, "qq_credential", u.qqCred, "qq_credential_token", u.qqToken,
                "wx_open_id", u.wxOpenId, "wx_token", u.wxToken, "wx_token_expires", u.wxExpires, "babies", bs,
                "vip", u.vipType == 0 ? null : m("is_vip_member", vipValid(u), "vip_type", u.vipType, "invalid_time", String.valueOf(u.vipUntil)),
                "lastEnrollPhone", u.lastEnrollPhone, "play_histories", totals(u), "isPhoneBounded", !u.phone.isEmpty(),
                "isQqBounded", !u.qqUid.isEmpty(), "isWechatBounded", !u.wxOpenId.isEmpty(), "total_pearled", u.pearls,
                "unread_notifications", unread, "is_first_register", firstRegister);
    }

    /** A display-only seed record: {zh, en} texts picked by language, "image" made absolute, whole numbers as ints. */
    @SuppressWarnings("unchecked")
    Map<String, Object> local(Map<String, Object> o, String lang) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) v = tr((Map<String, String>) v, lang);
            else if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).intValue();
            else if ("image".equals(e.getKey())) v = abs((String) v);
            out.put(e.getKey(), v);
        }
        return out;
    }

    static int id(Map<String, Object> o) { return ((Number) o.get("id")).intValue(); }

    static Map<String, Object> find(List<Map<String, Object>> l, int id) { for (Map<String, Object> o : l) if (id(o) == id) return o; return null; }

    Map<String, Object> enrollment(Enrollment e, String lang) {
        Map<String, Object> ev = find(seed.events, e.eventId);
        return m("id", e.id, "childrenNumber", e.children, "enrollDate", fmt(e.at, "yyyy-MM-dd HH:mm"), "event", local(ev, lang),
                "referenceNumber", "EN" + fmt(e.at, "yyyyMMdd") + e.id, "status", String.valueOf(e.status), "amount", e.amount,
                "currency", ev.get("currency"), "paymentMethod", e.payment == 0 ? "" : String.valueOf(e.payment),
                "barCode", abs("/media/image/barcode_" + e.id + ".png"), "remark", "", "parentName", e.parentName, "phoneNumber", e.phone);
    }

    Map<String, Object> notification(Notif n, String lang) {
        return m("id", n.id, "title", tr(n.title, lang), "content", tr(n.content, lang), "type", n.type, "referenceId", n.ref,
                "is_read", n.read, "createDate", fmt(n.at, "yyyy-MM-dd HH:mm"));
    }
}
