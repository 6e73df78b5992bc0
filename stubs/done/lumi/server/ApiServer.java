// Stands in for the app's API server, which can't be had: an in-memory HTTP server on 127.0.0.1
// that answers every endpoint the app calls from its own state (users, tokens, follows, topics,
// sites, pages, reactions, comments, shares, invites, events). Content is seeded from seed.json
// beside this file; images are the placeholder PNGs beside it. Start it with start() and point the
// default SharedPreferences key "api_url" at url().
package done.lumi.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    private static final Logger LOG = Logger.getLogger("ApiServer");
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);

    private static final class User {
        int id;
        String username, name, email = "", password, pin, location = "";
        boolean isPrivate, twitter, twitterWrite;
        long joined = System.currentTimeMillis();
        byte[] avatar;
        JSONArray twitterFriends = new JSONArray();
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<String> topics = new LinkedHashSet<>(), sites = new LinkedHashSet<>(), shares = new HashSet<>();
        final List<Read> reads = new ArrayList<>();
        final List<JSONObject> invites = new ArrayList<>();
    }

    private static final class Page {
        String id, date, site, title, body, image;
        final List<String> topics = new ArrayList<>();
        final Map<Integer, Reaction> reactions = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private record Reaction(String action, long time) {}

    private record Comment(int id, int userId, String text, long time) {}

    private record Read(Page page, long time, long duration) {}

    /** A page on a timeline, with the date it is recommended on that timeline. */
    private record Entry(Page page, String date, String source) {
        String key() {
            return date + "-" + page.id;
        }
    }

    private record Notification(long time, JSONObject json) {}

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private record Reply(int status, String type, byte[] data) {}

    private final HttpServer http;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** The user of each pair of access and ghost tokens, keyed "access ghost". */
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>(), sites = new LinkedHashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, JSONObject> events = new HashMap<>();
    private final Set<String> actionUuids = new HashSet<>();
    private int nextUserId = 1, nextCommentId = 1;

    private ApiServer() throws IOException, JSONException {
        seed(new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server seeded from seed.json on a free port of 127.0.0.1. */
    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            LOG.info("API stand-in listening on " + server.url());
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start the API stand-in", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies of the invite requests (POST /1/user/me/invites) this user has sent. */
    public synchronized List<JSONObject> invitesFrom(String username) {
        return new ArrayList<>(found(user(username)).invites);
    }

    /** The PIN last made by POST /1/recoverPin for this e-mail, or null. */
    public synchronized String pinFor(String email) {
        User u = user(email);
        return u == null ? null : u.pin;
    }

    private void seed(JSONObject seed) throws JSONException {
        for (JSONObject o : objects(seed.getJSONArray("topics")))
            topics.put(o.getString("uniqueName"), o);
        for (JSONObject o : objects(seed.getJSONArray("sites")))
            sites.put(o.getString("uniqueName"), o);
        for (JSONObject o : objects(seed.getJSONArray("pages"))) {
            Page p = new Page();
            p.id = o.getString("id");
            p.date = o.getString("date");
            p.site = o.getString("site");
            p.title = o.getString("title");
            p.body = o.getString("body");
            p.image = o.getString("image");
            p.topics.addAll(strings(o.getJSONArray("topics")));
            pages.put(p.id, p);
        }
        List<JSONObject> seeded = objects(seed.getJSONArray("users"));
        for (JSONObject o : seeded) {
            User u = newUser(o.getString("username"), o.getString("password"));
            u.name = o.getString("name");
            u.email = o.getString("email");
            u.twitterFriends = o.getJSONArray("twitterFriends");
        }
        for (JSONObject o : seeded) {
            User u = user(o.getString("username"));
            for (String f : strings(o.getJSONArray("follows")))
                u.follows.add(user(f).id);
            u.topics.addAll(strings(o.getJSONArray("topics")));
            u.sites.addAll(strings(o.getJSONArray("sites")));
            for (String action : new String[] {"like", "skip"})
                for (String id : strings(o.getJSONArray(action + "s")))
                    pages.get(id).reactions.put(u.id, new Reaction(action, parseDate(pages.get(id).date) + 3600_000L));
            for (int j = 0; j < o.getJSONArray("comments").length(); j++) {
                JSONArray c = o.getJSONArray("comments").getJSONArray(j);
                Page p = pages.get(c.getString(0));
                p.comments.add(new Comment(nextCommentId++, u.id, c.getString(1), parseDate(p.date) + 7200_000L));
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(),
                        form(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders());
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (JSONException | NumberFormatException e) {
            reply = error(400, "invalid_request");
        } catch (RuntimeException e) {
            LOG.warning(ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            reply = error(500, "server_error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.data().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.data());
        }
    }

    /** Answers a call, "METHOD /path", with the query q. */
    private Reply route(String call, Map<String, String> q, byte[] raw, Headers headers) throws JSONException {
        String text = new String(raw, StandardCharsets.UTF_8);
        Matcher m;
        // Unauthenticated: sign-in, sign-up, PIN recovery, images and articles.
        if (call.equals("POST /1/token"))
            return token(form(text));
        if (call.equals("POST /1/user")) {
            User u = newUser("reader" + nextUserId, UUID.randomUUID().toString());
            // An instant user has no name and no e-mail until the profile is set up.
            u.name = "";
            return ok(new JSONObject().put("username", u.username).put("emailAddress", u.email).put("password", u.password));
        }
        if (call.equals("POST /1/recoverPin"))
            return recoverPin(new JSONObject(text).getString("email"));
        if ((m = on(call, "GET /img/([\\w-]+\\.png)")).matches())
            return image(m.group(1));
        if ((m = on(call, "GET /1/(topic|site)/([^/]+)/logo")).matches())
            return image(found(catalog(m.group(1)).get(m.group(2))).getString("logo"));
        if ((m = on(call, "GET /article/([^/]+)")).matches()) {
            Page page = page(m.group(1));
            String html = "<html><body><h1>" + page.title + "</h1>" + page.body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        String auth = headers.getFirst("Authorization");
        User me = sessions.get((auth == null ? "" : auth.replaceFirst("^Bearer ", "")) + " " + headers.getFirst("Ghost"));
        if (me == null)
            throw new Fail(401, "invalid_token");
        if (call.equals("GET /1/user"))
            return ok(profile(found(user(q.get("username")))));
        if ((m = on(call, "GET /1/user/me/(topics|sites)")).matches())
            return ok(new JSONObject().put(m.group(1), interests(followed(me, m.group(1)), me)));
        if (call.equals("GET /1/user/me/interests")) {
            long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600_000L;
            return ok(new JSONObject().put("topics", interests(me.topics, me)).put("sites", interests(me.sites, me))
                    .put("readDuration", me.reads.stream().mapToLong(Read::duration).sum())
                    .put("readCountMonth", me.reads.stream().filter(r -> r.time() > monthAgo).count()));
        }
        if (call.equals("GET /1/user/me/notifications"))
            return ok(new JSONObject().put("notifications", notifications(me)));
        if (call.equals("GET /1/user/me/digest")) {
            q.putIfAbsent("items_per_page", "5");
            return ok(paged(me, personal(me), q, true));
        }
        if ((m = on(call, "GET /1/user/([^/]+)")).matches())
            return ok(profile(userRef(m.group(1), me)));
        if ((m = on(call, "GET /1/user/([^/]+)/follows")).matches())
            return ok(follows(userRef(m.group(1), me)));
        if ((m = on(call, "GET /1/user/([^/]+)/avatar")).matches()) {
            User u = userRef(m.group(1), me);
            if (u.avatar == null)
                throw new Fail(404, "no_avatar");
            return new Reply(200, "image/png", u.avatar);
        }
        if (on(call, "GET /1/twitterUser/[^/]+/avatar").matches())
            throw new Fail(404, "no_avatar");
        if (call.equals("POST /1/user/me")) {
            JSONObject body = new JSONObject(text);
            // Nothing here reads the tokens that attachFacebook and attachGcm send.
            if (!body.getString("action").equals("attachTwitter"))
                return ok(new JSONObject());
            me.twitter = true;
            me.twitterWrite = body.getBoolean("hasTwitterWritePermission");
            return ok(new JSONObject().put("wasInvited", wasInvited(me)));
        }
        if ((m = on(call, "POST /1/user/me/(topics|sites)")).matches()) {
            JSONObject body = new JSONObject(text);
            for (String key : strings(body.getJSONArray(m.group(1)))) {
                found(catalog(m.group(1)).get(key));
                if (body.getString("action").equals("follow"))
                    followed(me, m.group(1)).add(key);
                else
                    followed(me, m.group(1)).remove(key);
            }
            return ok(new JSONObject());
        }
        if (call.equals("POST /1/user/me/follows")) {
            JSONObject body = new JSONObject(text);
            User other = found(users.get(body.getInt("userId")));
            if (body.getString("action").equals("follow"))
                me.follows.add(other.id);
            else
                me.follows.remove(other.id);
            return ok(new JSONObject());
        }
        if (call.equals("POST /1/user/me/followSuggestions"))
            return ok(suggestions(me, new JSONObject(text).getJSONArray("contacts")));
        if (call.equals("POST /1/user/me/invites")) {
            me.invites.add(new JSONObject(text));
            return ok(new JSONObject());
        }
        if (call.equals("PUT /1/user/me"))
            return updateProfile(me, new JSONObject(text));
        if (call.equals("PUT /1/user/me/avatar")) {
            me.avatar = raw;
            return ok(new JSONObject());
        }
        if ((m = on(call, "GET /1/(topic|site)")).matches())
            return ok(new JSONObject().put(m.group(1) + "s", interests(find(catalog(m.group(1)), q), me)));
        if (call.equals("GET /1/timeline"))
            return ok(paged(me, personal(me), q, false));
        if ((m = on(call, "GET /1/timeline/(topic|site)/([^/]+)")).matches()) {
            String kind = m.group(1), name = m.group(2);
            found(catalog(kind).get(name));
            List<Entry> entries = new ArrayList<>();
            for (Page p : pages.values())
                if (kind.equals("site") ? p.site.equals(name) : p.topics.contains(name))
                    entries.add(new Entry(p, p.date, "personal_" + kind));
            return ok(paged(me, entries, q, false));
        }
        if (call.equals("GET /1/timeline/social"))
            return ok(paged(me, social(me), q, true));
        if ((m = on(call, "GET /1/timeline/likes/([^/]+)")).matches()) {
            User u = userRef(m.group(1), me);
            List<Entry> entries = new ArrayList<>();
            for (Page p : pages.values())
                if (isLiked(p, u.id))
                    entries.add(new Entry(p, formatDate(p.reactions.get(u.id).time()), null));
            return ok(paged(me, entries, q, false));
        }
        if ((m = on(call, "GET /1/page(?:/([^/]+))?")).matches()) {
            Page page = page(m.group(1) == null ? q.get("shortId") : m.group(1));
            return ok(brick(new Entry(page, page.date, null), me, false));
        }
        if ((m = on(call, "GET /1/page/([^/]+)/reactions")).matches()) {
            Page p = page(m.group(1));
            long shares = users.values().stream().filter(u -> u.shares.contains(articleUrl(p))).count();
            return ok(new JSONObject().put("reactions", reactions(p, me)).put("shareCount", shares)
                    .put("globalLikeCount", count(p, "like")).put("globalCommentCount", p.comments.size()));
        }
        if ((m = on(call, "GET /1/page/([^/]+)/likes")).matches()) {
            Page p = page(m.group(1));
            List<User> likers = new ArrayList<>();
            for (int id : p.reactions.keySet())
                if (isLiked(p, id))
                    likers.add(users.get(id));
            return ok(new JSONObject().put("users", usersJson(likers)));
        }
        if ((m = on(call, "GET /1/page/([^/]+)/comments")).matches()) {
            List<Comment> comments = page(m.group(1)).comments;
            JSONArray a = new JSONArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                a.put(new JSONObject().put("id", c.id()).put("comment", c.text()).put("date", formatDate(c.time()))
                        .put("user", simple(users.get(c.userId()))));
            }
            return ok(new JSONObject().put("comments", a));
        }
        if (call.equals("POST /1/page")) {
            if (!me.shares.add(new JSONObject(text).getString("url")))
                throw new Fail(400, "already_shared");
            return ok(new JSONObject());
        }
        if ((m = on(call, "POST /1/page/([^/]+)")).matches())
            return pageAction(me, page(m.group(1)), new JSONObject(text));
        if ((m = on(call, "POST /1/page/([^/]+)/comments")).matches()) {
            Page p = page(m.group(1));
            JSONObject body = new JSONObject(text);
            if (body.getString("action").equals("comment")) {
                p.comments.add(new Comment(nextCommentId++, me.id, body.getString("comment"), System.currentTimeMillis()));
            } else {
                int id = body.getInt("id");
                if (!p.comments.removeIf(c -> c.id() == id && c.userId() == me.id))
                    throw new Fail(404, "not_found");
            }
            return ok(new JSONObject());
        }
        if (call.equals("POST /1/events")) {
            for (JSONObject e : objects(new JSONObject(text).getJSONArray("events")))
                events.putIfAbsent(e.getString("uuid"), e);
            return ok(new JSONObject());
        }
        throw new Fail(404, "not_found");
    }

    // ---- accounts

    private User newUser(String username, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.name = username;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** The password grant takes a username or e-mail; the PIN grant an e-mail and a PIN, once. */
    private Reply token(Map<String, String> form) throws JSONException {
        boolean pin = "pin".equals(form.get("grant_type"));
        User u = user(form.get("username"));
        String secret = u == null ? null : pin ? u.pin : u.password;
        if (secret == null || !secret.equals(form.get(pin ? "pin" : "password")))
            throw new Fail(400, "invalid_grant");
        if (pin)
            u.pin = null;
        String access = UUID.randomUUID().toString(), ghost = UUID.randomUUID().toString();
        sessions.put(access + " " + ghost, u);
        return ok(new JSONObject().put("user_id", u.id).put("username", u.username)
                .put("access_token", access).put("ghost_token", ghost));
    }

    private Reply recoverPin(String email) throws JSONException {
        User u = user(email);
        if (u == null)
            throw new Fail(400, "invalid_grant");
        u.pin = String.format(Locale.US, "%04d", ThreadLocalRandom.current().nextInt(10000));
        LOG.info("PIN for " + u.email + ": " + u.pin);
        return ok(new JSONObject());
    }

    private Reply updateProfile(User me, JSONObject body) throws JSONException {
        String username = body.optString("username", me.username), email = body.optString("email", me.email);
        if (!username.matches("\\w{1,30}"))
            throw new Fail(400, "username_invalid");
        if (user(username) != null && user(username) != me)
            throw new Fail(400, "username_not_available");
        if (user(email) != null && user(email) != me)
            throw new Fail(400, "email_address_not_available");
        me.username = username;
        me.email = email;
        me.name = body.optString("name", me.name);
        me.isPrivate = body.optBoolean("is_private", me.isPrivate);
        me.location = body.optString("location", me.location);
        return ok(new JSONObject());
    }

    /** Whether another user's recorded invites name this user's e-mail. */
    private boolean wasInvited(User me) throws JSONException {
        for (User u : users.values())
            for (JSONObject invite : u.invites) {
                JSONArray emails = invite.optJSONArray("email");
                for (int i = 0; emails != null && i < emails.length(); i++)
                    if (!me.email.isEmpty() && me.email.equalsIgnoreCase(emails.getJSONObject(i).getString("email")))
                        return true;
            }
        return false;
    }

    private JSONObject profile(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("username", u.username).put("name", u.name).put("email", u.email)
                .put("web_url", "https://site-one.example/u/" + u.username).put("has_profile", !u.email.isEmpty())
                .put("has_twitter", u.twitter).put("has_twitter_write_permission", u.twitterWrite)
                .put("is_private", u.isPrivate).put("location", u.location).put("date_joined", formatDate(u.joined));
    }

    private JSONObject follows(User u) throws JSONException {
        List<User> followers = new ArrayList<>(), following = new ArrayList<>();
        for (User other : users.values())
            if (other.follows.contains(u.id))
                followers.add(other);
        for (int id : u.follows)
            following.add(users.get(id));
        return new JSONObject().put("following", usersJson(following)).put("followers", usersJson(followers));
    }

    /**
     * Users to follow, those among the contacts first marked as contacts who joined; contacts with no
     * account here, and once Twitter is connected the user's Twitter friends, to invite.
     */
    private JSONObject suggestions(User me, JSONArray contacts) throws JSONException {
        Set<User> joined = new HashSet<>();
        JSONArray suggested = new JSONArray(), invite = new JSONArray();
        for (JSONObject c : objects(contacts)) {
            for (String email : strings(c.getJSONArray("emails")))
                if (user(email) != null)
                    joined.add(user(email));
                else
                    invite.put(new JSONObject().put("source", "email").put("name", c.getString("name")).put("email", email));
            for (String phone : strings(c.getJSONArray("phoneNumbers")))
                invite.put(new JSONObject().put("source", "phoneNumber").put("name", c.getString("name")).put("phoneNumber", phone));
        }
        if (me.twitter)
            for (JSONObject friend : objects(me.twitterFriends))
                invite.put(friend.put("source", "twitter"));
        for (User u : users.values())
            if (u != me && !me.follows.contains(u.id))
                suggested.put(simple(u).put("source", joined.contains(u) ? "email" : "lumi").put("topics", interests(u.topics, u)));
        return new JSONObject().put("users", suggested).put("invite", invite);
    }

    /** Likes by others on pages the user liked or commented on; comments there and by people the user follows. */
    private JSONArray notifications(User me) throws JSONException {
        List<Notification> found = new ArrayList<>();
        for (Page p : pages.values()) {
            boolean liked = isLiked(p, me.id), commented = p.comments.stream().anyMatch(c -> c.userId() == me.id);
            for (Map.Entry<Integer, Reaction> r : p.reactions.entrySet())
                if (r.getKey() != me.id && r.getValue().action().equals("like") && (liked || commented))
                    found.add(notification("like", users.get(r.getKey()), r.getValue().time(), p));
            for (Comment c : p.comments) {
                String source = liked ? "like" : me.follows.contains(c.userId()) ? "following" : commented ? "comment" : null;
                if (c.userId() != me.id && source != null) {
                    Notification n = notification("comment", users.get(c.userId()), c.time(), p);
                    n.json().put("comment", c.text()).put("source", source);
                    found.add(n);
                }
            }
        }
        found.sort(Comparator.comparingLong(Notification::time).reversed());
        JSONArray a = new JSONArray();
        for (Notification n : found)
            a.put(n.json());
        return a;
    }

    private Notification notification(String type, User actor, long time, Page p) throws JSONException {
        return new Notification(time, new JSONObject().put("type", type).put("user", simple(actor)).put("date", formatDate(time))
                .put("page", new JSONObject().put("id", p.id).put("imageUrl", imageUrl(p.image)).put("title", p.title)));
    }

    // ---- timelines

    /** Pages of the followed topics and sites, or every page when the user follows none; skipped pages left out. */
    private List<Entry> personal(User me) {
        List<Entry> entries = new ArrayList<>();
        boolean none = me.topics.isEmpty() && me.sites.isEmpty();
        for (Page page : pages.values()) {
            Reaction r = page.reactions.get(me.id);
            if (r != null && r.action().equals("skip"))
                continue;
            if (none)
                entries.add(new Entry(page, page.date, "trending"));
            else if (me.sites.contains(page.site))
                entries.add(new Entry(page, page.date, "personal_site"));
            else if (page.topics.stream().anyMatch(me.topics::contains))
                entries.add(new Entry(page, page.date, "personal_topic"));
        }
        return entries;
    }

    /** Pages liked by people the user follows, dated by the latest of those likes. */
    private List<Entry> social(User me) {
        List<Entry> entries = new ArrayList<>();
        for (Page page : pages.values()) {
            long latest = page.reactions.entrySet().stream()
                    .filter(r -> me.follows.contains(r.getKey()) && r.getValue().action().equals("like"))
                    .mapToLong(r -> r.getValue().time()).max().orElse(-1);
            if (latest >= 0)
                entries.add(new Entry(page, formatDate(latest), "social"));
        }
        return entries;
    }

    /**
     * Newest first. nextPage is the key of the last brick sent (always set when bricks are sent);
     * page_from returns the bricks with smaller keys.
     */
    private JSONObject paged(User me, List<Entry> entries, Map<String, String> q, boolean withReactions) throws JSONException {
        entries.sort(Comparator.comparing(Entry::key).reversed());
        // The swipe reader asks for more: pages the user already liked or skipped are left out.
        if ("true".equals(q.get("want_more")))
            entries.removeIf(e -> e.page().reactions.containsKey(me.id));
        String from = "null".equals(q.get("page_from")) ? null : q.get("page_from");
        int size = Integer.parseInt(q.getOrDefault("items_per_page", "20"));
        JSONArray bricks = new JSONArray();
        String last = null;
        for (Entry e : entries) {
            if (bricks.length() == size)
                break;
            if (from != null && e.key().compareTo(from) >= 0)
                continue;
            bricks.put(brick(e, me, withReactions));
            last = e.key();
        }
        return new JSONObject().put("bricks", bricks).put("nextPage", last);
    }

    private JSONObject brick(Entry e, User me, boolean withReactions) throws JSONException {
        Page p = e.page();
        JSONObject b = new JSONObject().put("id", p.id).put("dateRecommended", e.date()).put("site", p.site)
                .put("siteName", sites.get(p.site).getString("displayName")).put("url", articleUrl(p))
                .put("lumiUrl", "https://site-one.example/p/" + p.id).put("title", p.title)
                .put("extract", p.body.replaceAll("</p>.*", "").replaceAll("<[^>]*>", "")).put("bodyHtml", p.body)
                .put("topics", interests(p.topics, me)).put("source", e.source()).put("videos", new JSONArray())
                .put("images", new JSONArray().put(new JSONObject().put("url", imageUrl(p.image))))
                .put("globalLikeCount", count(p, "like"));
        if (withReactions)
            b.put("reactions", reactions(p, me));
        return b;
    }

    // ---- pages

    /** like and skip are kept per user and page; unlike and unskip take them back; read adds to the reading time. */
    private Reply pageAction(User me, Page p, JSONObject body) throws JSONException {
        String action = body.getString("action");
        if (!actionUuids.add(body.getString("uuid")))
            return ok(new JSONObject());
        Reaction current = p.reactions.get(me.id);
        if (action.equals("like") || action.equals("skip"))
            p.reactions.put(me.id, new Reaction(action, System.currentTimeMillis()));
        else if (current != null && action.equals("un" + current.action()))
            p.reactions.remove(me.id);
        else if (action.equals("read"))
            me.reads.add(new Read(p, System.currentTimeMillis(), body.optLong("duration")));
        return ok(new JSONObject());
    }

    private JSONArray reactions(Page p, User me) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Reaction> r : p.reactions.entrySet()) {
            User u = users.get(r.getKey());
            String source = u == me ? "me" : me.follows.contains(u.id) ? "following" : "lumi";
            a.put(new JSONObject().put("user", simple(u).put("source", source).put("me", u == me))
                    .put("action", r.getValue().action()));
        }
        return a;
    }

    // ---- helpers

    private static Matcher on(String call, String pattern) {
        return Pattern.compile(pattern).matcher(call);
    }

    private static <T> T found(T t) {
        if (t == null)
            throw new Fail(404, "not_found");
        return t;
    }

    private Page page(String id) {
        return found(id == null ? null : pages.get(id));
    }

    private User userRef(String ref, User me) {
        return found(ref.equals("me") ? me : users.get(Integer.parseInt(ref)));
    }

    /** The user with this username or e-mail, or null. */
    private User user(String login) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(login) || !u.email.isEmpty() && u.email.equalsIgnoreCase(login))
                return u;
        return null;
    }

    private Map<String, JSONObject> catalog(String kind) {
        return kind.startsWith("topic") ? topics : sites;
    }

    private static Set<String> followed(User u, String kind) {
        return kind.startsWith("topic") ? u.topics : u.sites;
    }

    /** popular=true gives the popular entries, q those whose name or display name holds the query. */
    private static List<String> find(Map<String, JSONObject> all, Map<String, String> q) throws JSONException {
        List<String> found = new ArrayList<>();
        String query = q.getOrDefault("q", "").toLowerCase(Locale.US);
        for (Map.Entry<String, JSONObject> e : all.entrySet())
            if ("true".equals(q.get("popular")) ? e.getValue().optBoolean("popular")
                    : !query.isEmpty() && (e.getKey() + " " + e.getValue().getString("displayName")).toLowerCase(Locale.US).contains(query))
                found.add(e.getKey());
        return found;
    }

    /** Topics or sites as the client reads them; readDuration is the time the user spent reading their pages. */
    private JSONArray interests(Collection<String> names, User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (String name : names) {
            long read = u.reads.stream().filter(r -> r.page().site.equals(name) || r.page().topics.contains(name))
                    .mapToLong(Read::duration).sum();
            a.put(new JSONObject().put("uniqueName", name)
                    .put("displayName", (topics.containsKey(name) ? topics : sites).get(name).getString("displayName"))
                    .put("readDuration", read));
        }
        return a;
    }

    private static boolean isLiked(Page p, int userId) {
        Reaction r = p.reactions.get(userId);
        return r != null && r.action().equals("like");
    }

    private static int count(Page p, String action) {
        return (int) p.reactions.values().stream().filter(r -> r.action().equals(action)).count();
    }

    private static JSONObject simple(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name);
    }

    private static JSONArray usersJson(List<User> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (User u : list)
            a.put(simple(u));
        return a;
    }

    private String articleUrl(Page p) {
        return url() + "/article/" + p.id;
    }

    private String imageUrl(String file) {
        return url() + "/img/" + file + "?v=1";
    }

    private static Reply image(String file) {
        return new Reply(200, "image/png", resource(file));
    }

    private static byte[] resource(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return found(in).readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(JSONObject o) {
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String code) {
        return new Reply(status, JSON, ("{\"error\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body == null ? new String[0] : body.split("&"))
            if (kv.contains("="))
                m.put(decode(kv.substring(0, kv.indexOf('='))), decode(kv.substring(kv.indexOf('=') + 1)));
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            list.add(a.getString(i));
        return list;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            list.add(a.getJSONObject(i));
        return list;
    }

    private static String formatDate(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    private static long parseDate(String date) {
        return DATE.parse(date, Instant::from).toEpochMilli();
    }
}
