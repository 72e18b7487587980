package stub.server;

import static stub.server.Store.m;
import static stub.server.Store.tr;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import stub.server.Store.*;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

/** The 51 backend routes (plus ping and media), each computed from the Store. */
final class Api {
    private final Store st;
    private final Media media;

    Api(Store st, Media media) { this.st = st; this.media = media; }

    /** One case per route: "METHOD path", numeric path segments read as {}; null when nothing matches. */
    Object handle(Req r, String route) throws Exception {
        switch (route) {
            case "GET ping": return m("status", "ok", "time", System.currentTimeMillis() / 1000);
            case "GET media/image": return image(r);
            case "GET media/audio": return audio(r);
            case "GET media/upload": return upload(r);
            // account
            case "POST registers": return register(r);
            case "POST smscodes": return sms(r.s("mobile"));
            case "POST enrolls/smscodes": return sms(r.s("phone_number"));
            case "POST login": return new Reply(401, code(401, "Password login is not offered; sign in with an SMS code"));
            case "POST api/bind/user": return bind(r);
            // events
            case "GET allevents": return events(r);
            case "GET events/{}/detail": return detail(r, st.seed.events);
            case "GET posts/{}/detail": return detail(r, st.seed.posts);
            // stories
            case "GET stories/login/recommend": return loginRecommend(r);
            case "GET stories/categories": return storyCategory(r);
            case "GET stories": return storiesList(r);
            case "GET stories/{}": return storyDetail(r);
            case "GET stories/{}/type": { int cat = r.id(1); return list(r, x -> x.parent == null && x.categories.contains(cat)); }
            case "POST api/plays/{}/stories": return recordPlay(r);
            case "GET homes": return home(r);
            case "GET api/all/stories": return list(r, x -> !x.series());
            case "GET background-stories": { List<String> l = new ArrayList<>(); for (String b : st.seed.backgrounds) l.add(st.abs(b)); return l; }
            case "GET all/categories": return categories(r);
            // playlists and favourites
            case "PUT playlist/{}": return renamePlaylist(r);
            case "GET api/collections": return m("playlists", playlists(r, r.qi("is_playlist", 0) == 1, r.qi("is_favorite", 0) == 1));
            case "GET api/playlists/{}": return m("playlists", playlists(r, r.id(2) == 1, r.id(2) == 2));
            case "DELETE api/playlists/{}/stories/{}": return removeStoryFromLists(r);
            case "DELETE api/playlists/{}/detail": return removeDetail(r);
            case "DELETE api/playlists/{}": return removePlaylist(r);
            case "POST api/playlist/{}": return addToPlaylist(r);
            // downloads and history
            case "GET api/downloads": return downloads(r);
            case "POST api/downloads": return addDownloads(r);
            case "DELETE api/downloads": return removeDownloads(r);
            case "DELETE api/play/histories": return removeHistory(r);
            case "GET api/play/histories": return st.totals(r.user);
            case "GET api/histories": return history(r);
            // VIP, pearls, purchases
            case "GET vip/subscribes": return vipPlan(r);
            case "POST api/vip/{}/subscribes": return subscribe(r);
            case "GET pearleds": return packages(r);
            case "POST api/recharges/{}/pearleds": return recharge(r);
            case "POST api/redeem/stories": return redeem(r);
            case "GET api/purchase/history": return purchases(r);
            case "GET api/transactions": return transactions(r);
            case "POST wechat/unified/order": return wechatOrder(r);
            // enrolment
            case "POST api/new/enrollment": return enroll(r);
            case "PUT api/enrollment/{}": return enrollStatus(r);
            case "GET api/enrollments": return myEnrollments(r);
            // notifications
            case "GET api/notification": return notifications(r);
            case "POST api/notifications": return readOrClean(r);
            case "POST api/reads/{}/notificateds": return readOne(r);
            // profile and babies
            case "GET api/profile": return st.user(r.user, false);
            case "POST api/babies": return saveBaby(r);
            case "DELETE api/babies/{}": return removeBaby(r);
            case "POST api/avatars/{}": return avatar(r);
            case "GET api/babies": { List<Object> l = new ArrayList<>(); for (Baby b : st.babies) if (b.userId == r.user.id) l.add(st.baby(b)); return l; }
            case "POST sends/mails": return feedback(r);
            default: return null;
        }
    }

    private static Reply notFound() { return new Reply(404, m("code", 404, "message", "Not found")); }
    private static Map<String, Object> ok(String message) { return m("status", "success", "message", message); }
    private static Map<String, Object> fail(String message) { return m("status", "error", "message", message); }
    private static Map<String, Object> failMsg(String msg) { return m("status", "error", "msg", msg); }
    private static Map<String, Object> code(int code, String message) { return m("code", code, "message", message); }
    private static boolean phoneOk(String p) { return p.matches("\\+?\\d{6,15}"); }

    /** The user story flags are for: the token's user, else the userId header (token-less story routes). */
    private User viewer(Req r) {
        if (r.user != null) return r.user;
        try { return st.user(Integer.parseInt(r.h("userId"))); } catch (NumberFormatException e) { return null; }
    }

    private List<Object> list(Req r, Predicate<Story> keep) {
        List<Story> l = new ArrayList<>();
        for (Story s : st.stories.values()) if (keep.test(s)) l.add(s);
        return st.stories(l, r.lang, viewer(r));
    }

    private Story story(int id) { return st.stories.get(id); }

    private static String date(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}")) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try { return f.parse(s).getTime() > System.currentTimeMillis() ? null : s; } catch (ParseException e) { return null; }
    }

    private Object image(Req r) {
        String n = r.seg[2];
        return n.endsWith(".png") ? new Reply(200, null, media.png(n.substring(0, n.length() - 4)), "image/png") : notFound();
    }

    private Object audio(Req r) {
        Integer sec = st.audioSec.get("/media/audio/" + r.seg[2]);
        return sec == null ? notFound() : new Reply(200, null, media.wav(r.seg[2], sec), "audio/wav");
    }

    private Object upload(Req r) {
        byte[] b = media.upload(r.seg[2]);
        return b == null ? notFound() : new Reply(200, null, b, r.seg[2].endsWith(".png") ? "image/png" : "image/jpeg");
    }

    private Object sms(String phone) {
        if (!phoneOk(phone)) return m("status", "error", "message", "Invalid phone number");
        st.newSms(phone);
        return m("status", "ok", "message", "SMS code sent");
    }

    private Object register(Req r) {
        String channel = r.s("channel").isEmpty() ? "phone" : r.s("channel");
        User u = null;
        if ("phone".equals(channel)) {
            String phone = r.s("mobile");
            if (!phoneOk(phone)) return failMsg(r.t("请输入正确的手机号", "Please enter a valid phone number"));
            if (!st.checkSms(phone, r.s("sms_code"))) return failMsg(r.t("验证码错误或已过期", "Wrong or expired SMS code"));
            for (User x : st.users.values()) if (x.phone.equals(phone)) u = x;
            if (u == null) { u = st.newUser(); u.phone = phone; }
        } else if ("wx".equals(channel) || "qq".equals(channel)) {
            String key = r.s("wx".equals(channel) ? "wx_open_id" : "qq_uid");
            if (key.isEmpty()) return failMsg(r.t("登录失败", "Sign-in failed"));
            for (User x : st.users.values()) if (key.equals("wx".equals(channel) ? x.wxOpenId : x.qqUid)) u = x;
            if (u == null) u = st.newUser();
        } else {
            return failMsg(r.t("不支持的登录方式", "Unsupported sign-in channel"));
        }
        boolean created = u.channel.isEmpty();
        if ("wx".equals(channel)) { u.wxOpenId = r.s("wx_open_id"); u.wxToken = r.s("wx_token"); u.wxExpires = r.s("wx_token_expires"); }
        if ("qq".equals(channel)) { u.qqUid = r.s("qq_uid"); u.qqCred = r.s("qq_credential"); u.qqToken = r.s("qq_credential_token"); }
        if (created) {
            u.channel = channel;
            String nick = r.s("nickname"), g = r.s("gender"), bd = date(r.s("birthday"));
            u.nickname = nick.isEmpty() ? "user" + u.id : nick;
            u.gender = "M".equals(g) || "F".equals(g) ? g : "";
            u.birthday = bd == null ? "" : bd;
            if (!nick.isEmpty() && !u.gender.isEmpty() && bd != null) {   // the child entered before sign-in
                Baby b = new Baby();
                b.id = st.nextId(); b.userId = u.id; b.nickname = nick; b.gender = u.gender; b.birthday = bd;
                st.babies.add(b);
            }
        }
        return m("message", "success", "access_token", st.issueToken(u), "token_type", "Bearer", "expires_in", "31536000",
                "user", st.user(u, created && st.seed.gift_stories != null && !st.seed.gift_stories.isEmpty()));
    }

    private Object bind(Req r) {
        String channel = r.s("channel");
        User u = r.user;
        if ("phone".equals(channel)) {
            String phone = r.s("mobile");
            if (!phoneOk(phone)) return code(422, "Invalid phone number");
            for (User x : st.users.values()) if (x != u && x.phone.equals(phone)) return code(409, "This phone number is bound to another account");
            if (!st.checkSms(phone, r.s("sms_code"))) return code(422, "Wrong or expired SMS code");
            u.phone = phone;
        } else if ("wx".equals(channel) || "qq".equals(channel)) {
            boolean wx = "wx".equals(channel);
            String id = r.s(wx ? "wx_open_id" : "qq_uid");
            if (id.isEmpty()) return code(422, "Missing account id");
            for (User x : st.users.values()) if (x != u && id.equals(wx ? x.wxOpenId : x.qqUid)) return code(409, "This account is bound to another user");
            if (wx) { u.wxOpenId = id; u.wxToken = r.s("wx_token"); u.wxExpires = r.s("wx_token_expires"); }
            else { u.qqUid = id; u.qqCred = r.s("qq_credential"); u.qqToken = r.s("qq_credential_token"); }
        } else {
            return code(422, "Unsupported channel");
        }
        return code(200, "success");
    }

    private Object events(Req r) {
        String type = r.qi("type", 0) == 1 ? "Camp" : "Drama";
        int page = Math.max(1, r.qi("page_number", 1)), limit = r.qi("limit", 5);
        List<Object> ev = new ArrayList<>(), po = new ArrayList<>();
        for (Map<String, Object> e : st.seed.events) if (type.equals(e.get("type"))) ev.add(st.local(e, r.lang));
        for (Map<String, Object> p : st.seed.posts) if (type.equals(p.get("type"))) po.add(st.local(p, r.lang));
        return m("totalCountPost", po.size(), "totalCountEvent", ev.size(), "posts", page(po, page, limit), "events", page(ev, page, limit));
    }

    private static List<Object> page(List<Object> l, int page, int limit) {
        if (limit <= 0) return l;
        int from = Math.min(l.size(), (page - 1) * limit);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + limit)));
    }

    private Object detail(Req r, List<Map<String, Object>> l) {
        Map<String, Object> o = Store.find(l, r.id(1));
        return o == null ? notFound() : st.local(o, r.lang);
    }

    private List<Story> topLevel() {
        List<Story> l = new ArrayList<>();
        for (Story s : st.stories.values()) if (s.parent == null) l.add(s);
        return l;
    }

    private List<Story> byStatus(String status) {
        List<Story> l = topLevel();
        if ("new".equals(status)) {
            l.removeIf(s -> !s.is_new);
            l.sort((a, b) -> b.created.compareTo(a.created));
        } else if ("popular".equals(status)) {
            l.sort((a, b) -> st.score(b) - st.score(a));
        } else if ("recommend".equals(status)) {
            l.removeIf(s -> !s.recommend);
        }
        return l;
    }

    private Object storiesList(Req r) {
        User v = viewer(r);
        if (r.q.containsKey("keyword")) {
            String k = r.q("keyword").trim().toLowerCase(Locale.ROOT);
            List<Story> l = new ArrayList<>();
            if (!k.isEmpty()) for (Story s : st.stories.values()) {
                String hay = (tr(s.title, "zh") + "\n" + tr(s.title, "en") + "\n" + tr(s.brief, r.lang) + "\n" + s.author).toLowerCase(Locale.ROOT);
                if (hay.contains(k)) l.add(s);
            }
            return st.stories(l, r.lang, v);
        }
        List<Story> l = byStatus(r.q("status"));
        int count = r.qi("num_record", l.size()), from = Math.max(0, r.qi("start_record", 0));
        if (from >= l.size() || count <= 0) return new ArrayList<>();
        return st.stories(l.subList(from, Math.min(l.size(), from + count)), r.lang, v);
    }

    private Object storyDetail(Req r) {
        Story s = story(r.id(1));
        if (s == null) return notFound();
        User v = viewer(r);
        Map<String, Object> m = st.story(s, r.lang, v);
        m.put("children", st.stories(s.children, r.lang, v));
        return m;
    }

    private Object storyCategory(Req r) {
        String type = r.q("type");
        int age = r.qi("age_group_id", -1), male = r.qi("is_male", -1), free = r.qi("is_free", -1), label = r.qi("customized_label_id", -1);
        return list(r, s -> s.parent == null
                && (!"age".equals(type) || s.ages.contains(age))
                && (!"gender".equals(type) || s.gender.isEmpty() || s.gender.equals(male == 1 ? "M" : "F"))
                && (!"member".equals(type) || s.free() == (free == 1))
                && (!"popular".equals(type) || s.labels.contains(label)));
    }

    private Object loginRecommend(Req r) {
        String bd = date(r.q("birthday")), g = r.q("gender");
        List<Story> l = new ArrayList<>();
        if (bd != null) {
            String today = Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd");
            int age = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(bd.substring(0, 4)) - (today.substring(5).compareTo(bd.substring(5)) < 0 ? 1 : 0);
            for (Story s : topLevel()) {
                boolean ageOk = false;
                for (Named a : st.seed.age_groups) if (s.ages.contains(a.id) && age >= a.min && age <= a.max) ageOk = true;
                if (ageOk && (s.gender.isEmpty() || g.isEmpty() || s.gender.equals(g))) l.add(s);
            }
        }
        if (l.isEmpty()) l = byStatus("recommend");
        return m("recommend", st.stories(l.subList(0, Math.min(6, l.size())), r.lang, null));
    }

    private Object home(Req r) {
        User v = viewer(r);
        List<Story> popular = byStatus("popular");
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : st.seed.banners) banners.add(st.local(b, r.lang));
        List<Story> gifts = new ArrayList<>();
        if (v != null) for (Redemption x : st.redemptions) if (x.userId == v.id && x.gift) gifts.add(story(x.storyId));
        return m("new", st.stories(byStatus("new"), r.lang, v), "popular", st.stories(popular.subList(0, Math.min(8, popular.size())), r.lang, v),
                "recommend", st.stories(byStatus("recommend"), r.lang, v), "banner", banners, "user_story_gifts", st.stories(gifts, r.lang, v));
    }

    private Object categories(Req r) {
        List<Object> ages = new ArrayList<>(), pops = new ArrayList<>(), cats = new ArrayList<>();
        for (Named a : st.seed.age_groups) ages.add(m("id", a.id, "min", a.min, "max", a.max, "name", tr(a.name, r.lang)));
        for (Named p : st.seed.populars) pops.add(m("id", p.id, "name", tr(p.name, r.lang)));
        for (Named c : st.seed.story_categories) cats.add(m("id", c.id, "name", tr(c.name, r.lang), "picurl", st.abs(c.picurl)));
        return m("genders", st.seed.genders.get(r.lang), "age_groups", ages, "members", st.seed.members.get(r.lang), "populars", pops, "story_categories", cats);
    }

    private Object recordPlay(Req r) {
        Story s = story(r.id(2));
        if (s == null) return notFound();
        int sec = Math.max(0, r.i("duration", 0));
        Play p = st.play(r.user, s.id);
        if (p == null) { p = new Play(); p.userId = r.user.id; p.storyId = s.id; st.plays.add(p); }
        p.count++;
        p.lastPos = sec;
        p.maxPos = Math.max(p.maxPos, sec);
        p.seq = st.nextSeq();
        return ok("recorded");
    }

    private Object history(Req r) {
        List<Play> mine = new ArrayList<>();
        for (Play p : st.plays) if (p.userId == r.user.id) mine.add(p);
        mine.sort((a, b) -> Long.compare(b.seq, a.seq));
        List<Story> l = new ArrayList<>();
        for (Play p : mine) l.add(story(p.storyId));
        return st.stories(l, r.lang, r.user);
    }

    private Object removeHistory(Req r) {
        List<Integer> ids = r.ints("stories");
        st.plays.removeIf(p -> p.userId == r.user.id && ids.contains(p.storyId));
        return code(200, r.t("已删除", "Removed from history"));
    }

    private List<Object> playlists(Req r, boolean own, boolean fav) {
        List<Object> out = new ArrayList<>();
        if (fav) out.add(st.playlist(st.favourites(r.user), r.lang, r.user));
        if (own) for (Playlist p : st.playlists) if (p.userId == r.user.id && p.type == 1) out.add(st.playlist(p, r.lang, r.user));
        return out;
    }

    private Playlist ownList(Req r, int id) {
        for (Playlist p : st.playlists) if (p.id == id && p.userId == r.user.id && p.type == 1) return p;
        return null;
    }

    private Object renamePlaylist(Req r) {
        String name = r.s("name");
        if (name.isEmpty()) return fail("Name is required");
        for (Playlist p : st.playlists) if (p.id == r.id(1) && p.type == 1) { p.name = name; return ok("Playlist renamed"); }
        return fail("Playlist not found");
    }

    private Object addToPlaylist(Req r) {
        int storyId = r.id(2), type = r.i("type", 1);
        Story s = story(storyId);
        if (storyId > 0 && s == null) return fail(r.t("故事不存在", "Story not found"));
        if (type == 2) {
            if (s == null) return fail(r.t("故事不存在", "Story not found"));
            Playlist f = st.favourites(r.user);
            if (!st.inList(f, storyId)) f.details.add(new Detail(st.nextId(), storyId));
            return ok(r.t("已收藏", "Added to favourites"));
        }
        if (s != null && !st.allowed(r.user, s)) return fail(r.t("请先兑换这个故事", "Please redeem this story first"));
        String target = r.s("playlist");
        Playlist p;
        if (target.isEmpty()) {
            if (r.s("name").isEmpty()) return fail(r.t("请输入播放列表名称", "Playlist name is required"));
            p = new Playlist();
            p.id = st.nextId(); p.userId = r.user.id; p.type = 1; p.name = r.s("name"); p.remark = r.s("remark");
            st.playlists.add(p);
        } else {
            try { p = ownList(r, Integer.parseInt(target)); } catch (NumberFormatException e) { p = null; }
            if (p == null) return fail(r.t("播放列表不存在", "Playlist not found"));
            if (s != null && st.inList(p, storyId)) return fail(r.t("故事已在播放列表中", "The story is already in this playlist"));
        }
        if (s != null) p.details.add(new Detail(st.nextId(), storyId));
        return ok(r.t("已添加到播放列表", "Added to playlist"));
    }

    private Object removeStoryFromLists(Req r) {
        int type = r.id(2), storyId = r.id(4);
        if (story(storyId) == null) return fail("Story not found");
        for (Playlist p : st.playlists) if (p.userId == r.user.id && p.type == type) p.details.removeIf(d -> d.storyId == storyId);
        return ok(type == 2 ? r.t("已取消收藏", "Removed from favourites") : r.t("已移除", "Removed from playlists"));
    }

    private Object removeDetail(Req r) {
        int id = r.id(2);
        for (Playlist p : st.playlists) if (p.userId == r.user.id && p.details.removeIf(d -> d.id == id)) return ok(r.t("已移除", "Removed"));
        return fail(r.t("记录不存在", "Item not found"));
    }

    private Object removePlaylist(Req r) {
        Playlist p = ownList(r, r.id(2));
        if (p == null) return fail(r.t("播放列表不存在", "Playlist not found"));
        st.playlists.remove(p);
        return ok(r.t("播放列表已删除", "Playlist deleted"));
    }

    private Object downloads(Req r) {
        List<Object> details = new ArrayList<>();
        for (Download d : st.downloads) if (d.userId == r.user.id) {
            Map<String, Object> m = st.story(story(d.storyId), r.lang, r.user);
            m.put("detail_id", d.id);
            details.add(m);
        }
        return m("download", m("id", r.user.id, "name", r.t("我的下载", "Downloads"), "remark", "", "type", 3, "details", details));
    }

    private Object addDownloads(Req r) {
        int n = 0;
        for (int id : r.ints("stories")) {
            if (story(id) == null) continue;
            Download d = st.download(r.user, id);
            if (d == null) { d = new Download(); d.id = st.nextId(); d.userId = r.user.id; d.storyId = id; st.downloads.add(d); }
            if ("en".equals(r.lang)) d.en = true; else d.zh = true;
            n++;
        }
        return ok(n + " stories downloaded");
    }

    private Object removeDownloads(Req r) {
        List<Integer> ids = r.ints("list_details");
        st.downloads.removeIf(d -> d.userId == r.user.id && ids.contains(d.id));
        return ok(r.t("已删除", "Removed"));
    }

    private Object vipPlan(Req r) {
        List<Story> vip = new ArrayList<>();
        for (Story s : topLevel()) if (s.vip) vip.add(s);
        return m("RMB", st.local(st.seed.vip_plan, r.lang), "vip_story", st.stories(vip, r.lang, viewer(r)));
    }

    private static final String[][] PLANS = {{"月度会员", "Monthly VIP"}, {"季度会员", "Quarterly VIP"}, {"年度会员", "Yearly VIP"}};

    private Object subscribe(Req r) {
        Map<String, Object> p = st.seed.vip_plan;
        int type = r.i("type", 0);
        if (r.id(2) != Store.id(p)) return fail(r.t("会员方案不存在", "Unknown VIP plan"));
        if (type < 1 || type > 3) return fail(r.t("请选择会员方案", "Please choose monthly, quarterly or yearly"));
        User u = r.user;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(System.currentTimeMillis(), u.vipUntil * 1000L));
        c.add(Calendar.MONTH, type == 1 ? 1 : type == 2 ? 3 : 12);
        u.vipUntil = c.getTimeInMillis() / 1000L;
        u.vipType = type;
        VipTx t = new VipTx();
        t.userId = u.id; t.type = type; t.price = (String) p.get(type == 1 ? "monthly" : type == 2 ? "quarterly" : "yearly");
        t.actionType = r.s("action_type").isEmpty() ? "1" : r.s("action_type");
        t.at = System.currentTimeMillis(); t.until = u.vipUntil;
        st.vipTx.add(t);
        String till = Store.fmt(u.vipUntil * 1000L, "yyyy-MM-dd");
        st.notify(u, "Vip Member", 0, Store.both("会员开通成功", "You are a VIP member"),
                Store.both(PLANS[type - 1][0] + "已开通，有效期至 " + till, PLANS[type - 1][1] + " is active until " + till));
        return ok(r.t("会员开通成功", "VIP subscription successful"));
    }

    private Object packages(Req r) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> p : st.seed.pearl_packages) l.add(st.local(p, r.lang));
        return m("RMB", l);
    }

    private Object recharge(Req r) {
        Map<String, Object> pack = Store.find(st.seed.pearl_packages, r.id(2));
        if (pack == null) return code(404, r.t("充值套餐不存在", "Unknown pearl package"));
        User u = r.user;
        int n = ((Number) pack.get("pearled_number")).intValue();
        u.pearls += n;
        PearlTx t = new PearlTx();
        t.userId = u.id; t.number = n; t.pm = "plus"; t.packId = Store.id(pack); t.at = System.currentTimeMillis();
        st.pearlTx.add(t);
        st.notify(u, "Recharge Pearled", t.packId, Store.both("充值成功", "Recharge successful"),
                Store.both("已充值 " + n + " 颗珍珠，当前余额 " + u.pearls, n + " pearls added; balance " + u.pearls));
        Map<String, Object> m = code(200, r.t("充值成功", "Recharge successful"));
        m.put("total_pearled", u.pearls);
        return m;
    }

    private Object redeem(Req r) {
        User u = r.user;
        List<Story> buy = new ArrayList<>();
        List<Integer> ids = r.ints("stories");
        if (ids.isEmpty()) return failMsg(r.t("请选择要兑换的故事", "Please choose stories to redeem"));
        for (int id : ids) {
            Story s = story(id);
            if (s == null) return failMsg(r.t("故事不存在", "Story " + id + " not found"));
            for (Story x : s.series() ? s.children : Collections.singletonList(s))
                if (!x.free() && !st.bought(u, x.id) && !buy.contains(x)) buy.add(x);
        }
        int total = 0;
        for (Story s : buy) total += (int) s.price;
        if (total > u.pearls) return failMsg(r.t("珍珠不足，请先充值", "Not enough pearls, please recharge"));
        u.pearls -= total;
        long now = System.currentTimeMillis();
        StringBuilder zh = new StringBuilder(), en = new StringBuilder();
        for (Story s : buy) {
            Redemption x = new Redemption();
            x.userId = u.id; x.storyId = s.id; x.price = s.price; x.at = now;
            st.redemptions.add(x);
            PearlTx t = new PearlTx();
            t.userId = u.id; t.number = (int) s.price; t.pm = "minus"; t.storyId = s.id; t.at = now;
            st.pearlTx.add(t);
            zh.append("《").append(tr(s.title, "zh")).append("》");
            en.append(en.length() == 0 ? "" : ", ").append('"').append(tr(s.title, "en")).append('"');
        }
        if (!buy.isEmpty()) st.notify(u, "Redeem Story", buy.size() == 1 ? buy.get(0).id : 0, Store.both("兑换成功", "Stories redeemed"),
                Store.both("已兑换" + zh + "，花费 " + total + " 颗珍珠", "You redeemed " + en + " for " + total + " pearls"));
        return m("status", "success", "message", r.t("兑换成功", "Redeemed " + buy.size() + " stories"), "total_pearled", u.pearls);
    }

    private Object purchases(Req r) {
        List<Story> singles = new ArrayList<>();
        Map<Integer, List<Story>> series = new java.util.LinkedHashMap<>();
        for (Redemption x : st.redemptions) if (x.userId == r.user.id) {
            Story s = story(x.storyId);
            if (s.parent == null) singles.add(s);
            else series.computeIfAbsent(s.parent, k -> new ArrayList<>()).add(s);
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<Integer, List<Story>> e : series.entrySet())
            groups.add(m("parent_title", tr(story(e.getKey()).title, r.lang), "stories", st.stories(e.getValue(), r.lang, r.user)));
        return m("individuals", st.stories(singles, r.lang, r.user), "series", groups);
    }

    private Object transactions(Req r) {
        String pm = r.q("trans_type"), iso = "yyyy-MM-dd'T'HH:mm:ss";
        long since = r.qi("trans_time", 0) > 0 ? System.currentTimeMillis() - r.qi("trans_time", 0) * 86_400_000L : 0;
        boolean asc = "asc".equalsIgnoreCase(r.q("time_order"));
        List<Object> pl = new ArrayList<>(), vl = new ArrayList<>();
        for (PearlTx t : st.pearlTx) if (t.userId == r.user.id && (pm.isEmpty() || pm.equals(t.pm)) && t.at >= since) {   // kept in time order
            String name = t.storyId > 0 ? tr(story(t.storyId).title, r.lang) : r.t("充值 " + t.number + " 颗珍珠", "Recharge " + t.number + " pearls");
            pl.add(asc ? pl.size() : 0, m("create_time", Store.fmt(t.at, iso), "pearled_number", t.number, "plus_minus", t.pm, "story_name", name, "currency", 1));
        }
        for (VipTx t : st.vipTx) if (t.userId == r.user.id) {
            String plan = r.t(PLANS[t.type - 1][0], PLANS[t.type - 1][1]);
            vl.add(0, m("price", t.price, "currency", 1, "create_time", Store.fmt(t.at, iso), "action_type", t.actionType, "description", plan,
                    "full_description", plan + r.t("，有效期至 ", ", valid until ") + Store.fmt(t.until * 1000L, "yyyy-MM-dd")));
        }
        return m("subscribe_transaction", vl, "pearled_transaction", pl);
    }

    /** Records an order and answers WeChat-style prepay fields; nothing here ever marks it paid. */
    private Object wechatOrder(Req r) throws Exception {
        long now = System.currentTimeMillis();
        String tradeNo = "ST" + Store.fmt(now, "yyyyMMddHHmmss") + st.nextId();
        st.orders.add(m("user_id", r.user.id, "out_trade_no", tradeNo, "request", r.json().toString(), "created", now, "paid", false));
        // The prepay id and merchant fields are made up here from the local trade number. WeChat
        // Pay's unified-order API would issue a real prepay id, so the WeChat app has no actual
        // order to pay.
        Map<String, Object> pay = m("appid", "wxstub0000000000", "noncestr", md5(tradeNo + now), "package", "Sign=WXPay",
                "partnerid", "1900000000", "prepayid", "wx" + tradeNo, "timestamp", String.valueOf(now / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : pay.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        pay.put("sign", md5(sb + "key=story-stub-key").toUpperCase(Locale.ROOT));
        pay.put("out_trade_no", tradeNo);
        return pay;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private Object enroll(Req r) {
        User u = r.user;
        Map<String, Object> e = Store.find(st.seed.events, r.i("event_id", -1));
        int type = r.i("type", 0), children = r.i("children_number", 0);
        String phone = r.s("phone_number"), parent = r.s("parent_name");
        if (e == null || !"Drama".equals(e.get("type"))) return failMsg(r.t("该活动不接受报名", "This event does not take enrolments"));
        if (type != 1 && type != 2) return failMsg(r.t("报名类型错误", "Unknown enrolment type"));
        if (type == 2 && !st.vipValid(u)) return failMsg(r.t("会员价仅限会员", "The VIP price is for VIP members only"));
        if (parent.isEmpty()) return failMsg(r.t("请输入家长姓名", "Please enter the parent's name"));
        if (!phoneOk(phone)) return failMsg(r.t("请输入正确的手机号", "Please enter a valid phone number"));
        if (children < 1) return failMsg(r.t("请输入孩子人数", "Please enter the number of children"));
        if (r.has("sms_code")) {
            if (!st.checkSms(phone, r.s("sms_code"))) return failMsg(r.t("验证码错误或已过期", "Wrong or expired SMS code"));
        } else if (!phone.equals(u.phone) && !phone.equals(u.lastEnrollPhone)) {
            return failMsg(r.t("请先获取验证码", "Please verify this phone number with an SMS code"));
        }
        Enrollment en = new Enrollment();
        en.id = st.nextId(); en.userId = u.id; en.eventId = Store.id(e); en.type = type; en.children = children;
        en.parentName = parent; en.phone = phone; en.at = System.currentTimeMillis();
        en.amount = String.format(Locale.ROOT, "%.2f", children * Double.parseDouble((String) e.get(type == 1 ? "normalPrice" : "vipPrice")));
        st.enrollments.add(en);
        Map<String, Object> m = ok(r.t("报名已提交，请付款", "Enrolment created, please pay"));
        m.put("enrollment", st.enrollment(en, r.lang));
        return m;
    }

    private Object enrollStatus(Req r) {
        Enrollment en = null;
        for (Enrollment x : st.enrollments) if (x.id == r.id(2) && x.userId == r.user.id) en = x;
        if (en == null) return failMsg(r.t("报名记录不存在", "Enrolment not found"));
        if (r.i("status", 0) != 2) return failMsg(r.t("不支持的状态", "Unsupported status"));
        if (en.status != 2) {
            en.status = 2;
            en.payment = r.i("payment_method", 0);
            r.user.lastEnrollPhone = en.phone;
            @SuppressWarnings("unchecked") Map<String, String> name = (Map<String, String>) Store.find(st.seed.events, en.eventId).get("name");
            st.notify(r.user, "Drama Event", en.eventId, Store.both("报名成功", "Enrolment confirmed"),
                    Store.both("《" + tr(name, "zh") + "》报名成功", "You are enrolled in \"" + tr(name, "en") + "\""));
        }
        return ok(r.t("报名成功", "Enrolment paid"));
    }

    private Object myEnrollments(Req r) {
        List<Object> l = new ArrayList<>();
        for (int i = st.enrollments.size() - 1; i >= 0; i--) {
            Enrollment e = st.enrollments.get(i);
            if (e.userId == r.user.id && e.status == 2) l.add(st.enrollment(e, r.lang));
        }
        return l;
    }

    private Object notifications(Req r) {
        List<Notif> mine = new ArrayList<>();
        for (Notif n : st.notifs) if (n.userId == r.user.id && !n.cleaned) mine.add(n);
        mine.sort((a, b) -> b.id - a.id);
        int from = Math.max(0, r.qi("startRecord", 0)), count = r.qi("numRecord", 10);
        List<Object> l = new ArrayList<>();
        for (int i = from; i < mine.size() && i < from + Math.max(0, count); i++) l.add(st.notification(mine.get(i), r.lang));
        return l;
    }

    private Object readOrClean(Req r) {
        String s = r.s("status");
        if (!"read_all".equals(s) && !"clean_all".equals(s)) return code(422, "Unknown status");
        for (Notif n : st.notifs) if (n.userId == r.user.id) { n.read = true; if ("clean_all".equals(s)) n.cleaned = true; }
        return code(200, "read_all".equals(s) ? r.t("已全部标为已读", "All marked as read") : r.t("已清空", "All cleared"));
    }

    private Object readOne(Req r) {
        for (Notif n : st.notifs) if (n.id == r.id(2) && n.userId == r.user.id) { n.read = true; return m("code", 200, "status", "success"); }
        return notFound();
    }

    private Object saveBaby(Req r) {
        int id = r.i("baby_id", -1);
        String nick = r.s("nickname"), g = r.s("gender"), bd = date(r.s("birthday"));
        if (nick.isEmpty()) return fail(r.t("请输入昵称", "Please enter a nickname"));
        if (!"M".equals(g) && !"F".equals(g)) return fail(r.t("请选择性别", "Please choose a gender"));
        if (bd == null) return fail(r.t("生日格式错误", "Birthday must be a past date, yyyy-MM-dd"));
        Baby b = null;
        int count = 0;
        for (Baby x : st.babies) if (x.userId == r.user.id) {
            count++;
            if (x.id == id) b = x;
            else if (x.nickname.equalsIgnoreCase(nick)) return fail(r.t("宝宝昵称已存在", "A baby with this nickname already exists"));
        }
        if (id != -1 && b == null) return fail(r.t("宝宝不存在", "Baby not found"));
        if (b == null) {
            if (count >= 3) return fail(r.t("最多添加3个宝宝", "At most 3 babies"));
            b = new Baby();
            b.id = st.nextId(); b.userId = r.user.id;
            st.babies.add(b);
        }
        b.nickname = nick; b.gender = g; b.birthday = bd;
        Map<String, Object> m = ok(id == -1 ? r.t("添加成功", "Baby added") : r.t("保存成功", "Baby updated"));
        m.put("baby", st.baby(b));
        return m;
    }

    private Object removeBaby(Req r) {
        for (Iterator<Baby> it = st.babies.iterator(); it.hasNext(); ) {
            Baby b = it.next();
            if (b.id == r.id(2) && b.userId == r.user.id) { it.remove(); return ok(r.t("已删除", "Baby removed")); }
        }
        return fail(r.t("宝宝不存在", "Baby not found"));
    }

    /** multipart/form-data; the part named "files" holds the image (read on a byte-per-char view of the body). */
    private Object avatar(Req r) {
        Baby b = null;
        for (Baby x : st.babies) if (x.id == r.id(2) && x.userId == r.user.id) b = x;
        if (b == null) return notFound();
        String ct = r.h("Content-Type"), body = new String(r.body, StandardCharsets.ISO_8859_1);
        int bi = ct.indexOf("boundary="), at = body.indexOf("name=\"files\""), start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at) + 4;
        int end = bi < 0 || start < 4 ? -1 : body.indexOf("\r\n--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim(), start);
        if (end < 0) return new Reply(400, code(400, "multipart part \"files\" expected"));
        String ext = body.substring(at, start).toLowerCase(Locale.ROOT).contains(".png\"") ? "png" : "jpg";
        b.avatar = media.saveUpload(b.id + "_" + st.nextId() + "." + ext, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        return st.baby(b);
    }

    private Object feedback(Req r) {
        String subject = r.s("subject"), email = r.s("email"), problem = r.s("problem");
        if (subject.isEmpty() || problem.isEmpty()) return code(422, r.t("请填写主题和问题", "Subject and problem are required"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return code(422, r.t("邮箱格式错误", "Invalid email address"));
        st.feedback.add(m("user_id", r.user.id, "subject", subject, "email", email, "problem", problem, "at", System.currentTimeMillis()));
        return code(200, r.t("感谢您的反馈", "Thanks for your feedback"));
    }
}
