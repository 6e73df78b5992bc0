package done.lumi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's API server, which can't be had: an in-memory HTTP server on 127.0.0.1
 * that answers every endpoint LumiApi calls from its own state (users, tokens, follows, topics,
 * sites, pages, reactions, comments, shares, invites, events). Content is seeded from seed.json
 * beside this file; images are the placeholder PNGs beside it. Start it with {@link #start()} and
 * point the default SharedPreferences key "api_url" at {@link #url()}.
 */
public final class ApiServer {
    private static final Logger LOG = Logger.getLogger("ApiServer");
    private static final String JSON = "application/json; charset=utf-8";
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        int id;
        String username, name, email = "", password, pin, location = "";
        boolean isPrivate, twitter, twitterWrite;
        long joined = System.currentTimeMillis(), readMillis;
        byte[] avatar;
        String facebookToken, gcmToken;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<String> topics = new LinkedHashSet<>(), sites = new LinkedHashSet<>(), shares = new HashSet<>();
        final List<Long> reads = new ArrayList<>();
        final List<JSONObject> invites = new ArrayList<>();
        final List<JSONObject> twitterFriends = new ArrayList<>();
    }

    static final class Page {
        String id, date, site, title, body, image;
        final List<String> topics = new ArrayList<>();
        final Map<Integer, Reaction> reactions = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    record Reaction(String action, long time) {
    }

    record Comment(int id, int userId, String text, long time) {
    }

    /** A page on a timeline, with the date it is recommended on that timeline. */
    private record Entry(Page page, String date, String source) {
        String key() {
            return date + "-" + page.id;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error) {
            super(status + " " + error);
            this.status = status;
            this.error = error;
        }
    }

    private record Reply(int status, String type, byte[] data) {
    }

    private final HttpServer http;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>(), ghostTokens = new HashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>(), sites = new LinkedHashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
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
        return new ArrayList<>(found(byUsername(username)).invites);
    }

    /** The PIN last made by POST /1/recoverPin for this e-mail, or null. */
    public synchronized String pinFor(String email) {
        User u = byEmail(email);
        return u == null ? null : u.pin;
    }

    private void seed(JSONObject seed) throws JSONException {
        JSONArray a = seed.getJSONArray("topics");
        for (int i = 0; i < a.length(); i++)
            topics.put(a.getJSONObject(i).getString("key"), a.getJSONObject(i).put("order", i));
        a = seed.getJSONArray("sites");
        for (int i = 0; i < a.length(); i++)
            sites.put(a.getJSONObject(i).getString("uniqueName"), a.getJSONObject(i));
        a = seed.getJSONArray("pages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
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
        a = seed.getJSONArray("users");
        Map<String, User> byName = new HashMap<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = newUser(o.getString("username"), o.getString("password"));
            u.name = o.getString("name");
            u.email = o.getString("email");
            byName.put(u.username, u);
        }
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = byName.get(o.getString("username"));
            for (String f : strings(o.getJSONArray("follows")))
                u.follows.add(byName.get(f).id);
            u.topics.addAll(strings(o.getJSONArray("topics")));
            u.sites.addAll(strings(o.getJSONArray("sites")));
            for (String id : strings(o.getJSONArray("likes")))
                pages.get(id).reactions.put(u.id, new Reaction("like", parseDate(pages.get(id).date) + 3600_000L));
            for (String id : strings(o.getJSONArray("skips")))
                pages.get(id).reactions.put(u.id, new Reaction("skip", parseDate(pages.get(id).date) + 3600_000L));
            JSONArray friends = o.optJSONArray("twitterFriends");
            for (int j = 0; friends != null && j < friends.length(); j++)
                u.twitterFriends.add(friends.getJSONObject(j));
            JSONArray comments = o.getJSONArray("comments");
            for (int j = 0; j < comments.length(); j++) {
                Page p = pages.get(comments.getJSONArray(j).getString(0));
                p.comments.add(new Comment(nextCommentId++, u.id, comments.getJSONArray(j).getString(1),
                        parseDate(p.date) + 7200_000L));
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (Fail f) {
            reply = error(f.status, f.error);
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

    private Reply route(HttpExchange ex, byte[] rawBody) throws JSONException {
        String method = ex.getRequestMethod();
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/"))
            if (!s.isEmpty())
                p.add(decode(s));
        Map<String, String> q = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        String body = new String(rawBody, StandardCharsets.UTF_8);
        String path = String.join("/", p);
        int n = p.size();

        // Unauthenticated: sign-in, sign-up, PIN recovery, images and articles.
        if (method.equals("POST") && path.equals("1/token"))
            return token(form(body));
        if (method.equals("POST") && path.equals("1/user"))
            return instantSignUp(new JSONObject(body));
        if (method.equals("POST") && path.equals("1/recoverPin"))
            return recoverPin(new JSONObject(body).optString("email"));
        if (method.equals("GET") && n == 2 && p.get(0).equals("img"))
            return image(p.get(1));
        if (method.equals("GET") && n >= 4 && p.get(0).equals("1") && p.get(3).startsWith("logo")) {
            JSONObject o = p.get(1).equals("site") ? sites.get(p.get(2)) : p.get(1).equals("topic") ? topics.get(p.get(2)) : null;
            return image(o == null ? "" : o.getString("logo"));
        }
        if (method.equals("GET") && n == 2 && p.get(0).equals("article")) {
            Page page = page(p.get(1));
            String html = "<html><body><h1>" + page.title + "</h1>" + page.body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        User me = authorise(ex);
        if (n < 2 || !p.get(0).equals("1"))
            throw new Fail(404, "not_found");
        switch (method + " " + p.get(1)) {
            case "GET user":
                if (n == 2 && q.containsKey("username"))
                    return ok(profile(found(byUsername(q.get("username")))));
                if (n == 2)
                    return ok(new JSONObject().put("users", usersJson(search(q.get("q")))));
                if (n == 3)
                    return ok(profile(userRef(p.get(2), me)));
                if (n == 4 && p.get(3).equals("follows"))
                    return ok(follows(userRef(p.get(2), me)));
                if (n == 4 && p.get(3).equals("avatar"))
                    return avatar(userRef(p.get(2), me));
                if (n == 4 && p.get(2).equals("me"))
                    return getMine(me, p.get(3), q);
                break;
            case "POST user":
                if (n == 3 && p.get(2).equals("me"))
                    return attach(me, new JSONObject(body));
                if (n == 4 && p.get(2).equals("me"))
                    return postMine(me, p.get(3), new JSONObject(body), body);
                break;
            case "PUT user":
                if (n == 3 && p.get(2).equals("me"))
                    return updateProfile(me, new JSONObject(body));
                if (n == 4 && p.get(2).equals("me") && p.get(3).equals("avatar")) {
                    me.avatar = rawBody;
                    return ok(new JSONObject());
                }
                break;
            case "GET twitterUser":
                throw new Fail(404, "no_avatar");
            case "GET topic":
                return ok(new JSONObject().put("topics", topicsJson(find(topics, "key", q))));
            case "GET site":
                return ok(new JSONObject().put("sites", sitesJson(find(sites, "uniqueName", q))));
            case "GET timeline":
                return ok(timeline(me, p.subList(2, n), q));
            case "GET page":
                if (n == 2 || n == 3) {
                    Page page = page(n == 2 ? q.get("shortId") : p.get(2));
                    return ok(brick(new Entry(page, page.date, null), me, false));
                }
                if (n == 4)
                    return ok(pageDetail(me, page(p.get(2)), p.get(3)));
                break;
            case "POST page":
                if (n == 2)
                    return share(me, new JSONObject(body));
                if (n == 3)
                    return pageAction(me, page(p.get(2)), new JSONObject(body));
                if (n == 4 && p.get(3).equals("comments"))
                    return comment(me, page(p.get(2)), new JSONObject(body));
                break;
            case "POST events":
                JSONArray list = new JSONObject(body).getJSONArray("events");
                for (int i = 0; i < list.length(); i++)
                    events.putIfAbsent(list.getJSONObject(i).getString("uuid"), list.getJSONObject(i));
                return ok(new JSONObject());
            default:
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

    private Reply token(Map<String, String> form) throws JSONException {
        String grant = form.get("grant_type");
        User u;
        if ("password".equals(grant)) {
            u = byUsername(form.get("username"));
            if (u == null)
                u = byEmail(form.get("username"));
            if (u == null || !u.password.equals(form.get("password")))
                throw new Fail(400, "invalid_grant");
        } else if ("pin".equals(grant)) {
            u = byEmail(form.get("username"));
            if (u == null || u.pin == null || !u.pin.equals(form.get("pin")))
                throw new Fail(400, "invalid_grant");
            u.pin = null;
        } else {
            throw new Fail(400, "unsupported_grant_type");
        }
        String access = randomHex(16), ghost = randomHex(16);
        accessTokens.put(access, u);
        ghostTokens.put(ghost, u);
        return ok(new JSONObject().put("user_id", u.id).put("username", u.username)
                .put("access_token", access).put("ghost_token", ghost).put("refresh_token", ghost));
    }

    private Reply instantSignUp(JSONObject body) throws JSONException {
        if (!"createInstantUser".equals(body.optString("action")))
            throw new Fail(400, "invalid_request");
        User u = newUser("reader" + nextUserId, randomHex(8));
        return ok(new JSONObject().put("username", u.username).put("emailAddress", u.email).put("password", u.password));
    }

    private Reply recoverPin(String email) throws JSONException {
        User u = byEmail(email);
        if (u == null)
            throw new Fail(400, "invalid_grant");
        u.pin = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        LOG.info("PIN for " + u.email + ": " + u.pin);
        return ok(new JSONObject());
    }

    private User authorise(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User u = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        String ghost = ex.getRequestHeaders().getFirst("Ghost");
        if (u == null || ghost == null || ghostTokens.get(ghost) != u)
            throw new Fail(401, "invalid_token");
        return u;
    }

    private Reply attach(User me, JSONObject body) throws JSONException {
        switch (body.getString("action")) {
            case "attachTwitter":
                me.twitter = true;
                me.twitterWrite = body.optBoolean("hasTwitterWritePermission");
                return ok(new JSONObject().put("wasInvited", false));
            case "attachFacebook":
                me.facebookToken = body.getString("userToken");
                return ok(new JSONObject());
            case "attachGcm":
                me.gcmToken = body.getString("registrationToken");
                return ok(new JSONObject());
            default:
                throw new Fail(400, "invalid_request");
        }
    }

    private Reply updateProfile(User me, JSONObject body) throws JSONException {
        if (body.has("username")) {
            String username = body.getString("username");
            if (!username.matches("\\w{1,30}"))
                throw new Fail(400, "username_invalid");
            User other = byUsername(username);
            if (other != null && other != me)
                throw new Fail(400, "username_not_available");
        }
        if (body.has("email")) {
            User other = byEmail(body.getString("email"));
            if (other != null && other != me)
                throw new Fail(400, "email_address_not_available");
        }
        me.username = body.optString("username", me.username);
        me.name = body.optString("name", me.name);
        me.email = body.optString("email", me.email);
        me.isPrivate = body.optBoolean("is_private", me.isPrivate);
        me.location = body.optString("location", me.location);
        return ok(new JSONObject());
    }

    private JSONObject profile(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("username", u.username).put("name", u.name).put("email", u.email)
                .put("web_url", "https://site-one.example/u/" + u.username).put("has_profile", !u.email.isEmpty())
                .put("has_twitter", u.twitter).put("has_twitter_write_permission", u.twitterWrite)
                .put("is_private", u.isPrivate).put("location", u.location).put("date_joined", formatDate(u.joined));
    }

    private Reply avatar(User u) {
        if (u.avatar == null)
            throw new Fail(404, "no_avatar");
        return new Reply(200, "image/png", u.avatar);
    }

    // ---- the signed-in user's own lists

    private Reply getMine(User me, String what, Map<String, String> q) throws JSONException {
        switch (what) {
            case "topics":
                return ok(new JSONObject().put("topics", topicsJson(me.topics)));
            case "sites":
                return ok(new JSONObject().put("sites", sitesJson(me.sites)));
            case "interests":
                long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600_000L;
                return ok(new JSONObject().put("topics", topicsJson(me.topics)).put("sites", sitesJson(me.sites))
                        .put("readDuration", me.readMillis)
                        .put("readCountMonth", me.reads.stream().filter(t -> t > monthAgo).count()));
            case "personalisation":
                return ok(new JSONObject().put("has_personalised_recs", !me.topics.isEmpty() || !me.sites.isEmpty()));
            case "notifications":
                return ok(new JSONObject().put("notifications", notifications(me)));
            case "digest":
                q.putIfAbsent("items_per_page", "5");
                return ok(paged(me, personal(me), q, true));
            default:
                throw new Fail(404, "not_found");
        }
    }

    private Reply postMine(User me, String what, JSONObject body, String raw) throws JSONException {
        boolean follow = "follow".equals(body.optString("action"));
        switch (what) {
            case "topics":
            case "sites":
                Set<String> mine = what.equals("topics") ? me.topics : me.sites;
                for (String key : strings(body.getJSONArray(what))) {
                    if (!(what.equals("topics") ? topics : sites).containsKey(key))
                        throw new Fail(404, "not_found");
                    if (follow)
                        mine.add(key);
                    else
                        mine.remove(key);
                }
                return ok(new JSONObject());
            case "follows":
                User other = found(users.get(body.getInt("userId")));
                if (follow && other != me)
                    me.follows.add(other.id);
                else if (!follow)
                    me.follows.remove(other.id);
                return ok(new JSONObject());
            case "followSuggestions":
                // A user whose e-mail appears among the uploaded contacts is a contact who joined.
                JSONArray suggestions = new JSONArray();
                for (User u : users.values()) {
                    if (u == me || me.follows.contains(u.id))
                        continue;
                    boolean contact = !u.email.isEmpty() && raw.toLowerCase(Locale.US).contains("\"" + u.email.toLowerCase(Locale.US) + "\"");
                    suggestions.put(simple(u).put("source", contact ? "email" : "lumi").put("topics", topicsJson(u.topics)));
                }
                // Uploaded contacts with no account here are suggested for an invite.
                JSONArray invite = new JSONArray(), contacts = body.optJSONArray("contacts");
                for (int i = 0; contacts != null && i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    for (String email : strings(c.getJSONArray("emails")))
                        if (byEmail(email) == null)
                            invite.put(new JSONObject().put("source", "email").put("name", c.getString("name")).put("email", email));
                    for (String phone : strings(c.getJSONArray("phoneNumbers")))
                        invite.put(new JSONObject().put("source", "phoneNumber").put("name", c.getString("name")).put("phoneNumber", phone));
                }
                // Once Twitter is connected, the Twitter accounts the user follows are suggested too.
                for (int i = 0; me.twitter && i < me.twitterFriends.size(); i++)
                    invite.put(new JSONObject(me.twitterFriends.get(i).toString()).put("source", "twitter"));
                return ok(new JSONObject().put("users", suggestions).put("invite", invite));
            case "invites":
                me.invites.add(body);
                return ok(new JSONObject());
            default:
                throw new Fail(404, "not_found");
        }
    }

    private JSONObject follows(User u) throws JSONException {
        List<User> followers = new ArrayList<>();
        for (User other : users.values())
            if (other.follows.contains(u.id))
                followers.add(other);
        List<User> following = new ArrayList<>();
        for (int id : u.follows)
            following.add(users.get(id));
        return new JSONObject().put("following", usersJson(following)).put("followers", usersJson(followers));
    }

    /** Likes by others on pages the user liked or commented on; comments there and by people the user follows. */
    private JSONArray notifications(User me) throws JSONException {
        List<Object[]> found = new ArrayList<>();
        for (Page p : pages.values()) {
            boolean liked = isLiked(p, me.id), commented = p.comments.stream().anyMatch(c -> c.userId() == me.id);
            for (Map.Entry<Integer, Reaction> r : p.reactions.entrySet())
                if (r.getKey() != me.id && r.getValue().action().equals("like") && (liked || commented))
                    found.add(new Object[] {r.getValue().time(), notification("like", users.get(r.getKey()), r.getValue().time(), p)});
            for (Comment c : p.comments) {
                String source = liked ? "like" : me.follows.contains(c.userId()) ? "following" : commented ? "comment" : null;
                if (c.userId() != me.id && source != null)
                    found.add(new Object[] {c.time(), notification("comment", users.get(c.userId()), c.time(), p)
                            .put("comment", c.text()).put("source", source)});
            }
        }
        found.sort(Comparator.comparing((Object[] o) -> (Long) o[0]).reversed());
        JSONArray a = new JSONArray();
        for (Object[] o : found)
            a.put(o[1]);
        return a;
    }

    private JSONObject notification(String type, User actor, long time, Page p) throws JSONException {
        return new JSONObject().put("type", type).put("user", simple(actor)).put("date", formatDate(time))
                .put("page", new JSONObject().put("id", p.id).put("imageUrl", imageUrl(p.image)).put("title", p.title));
    }

    // ---- timelines

    private JSONObject timeline(User me, List<String> p, Map<String, String> q) throws JSONException {
        List<Entry> entries = new ArrayList<>();
        String kind = p.isEmpty() ? "" : p.get(0);
        if (kind.isEmpty() || (kind.equals("trending") && p.size() == 1))
            return paged(me, personal(me), q, false);
        if (kind.equals("topic") && p.size() == 2 && topics.containsKey(p.get(1))) {
            for (Page page : pages.values())
                if (page.topics.contains(p.get(1)))
                    entries.add(new Entry(page, page.date, "personal_topic"));
        } else if (kind.equals("site") && p.size() == 2 && sites.containsKey(p.get(1))) {
            for (Page page : pages.values())
                if (page.site.equals(p.get(1)))
                    entries.add(new Entry(page, page.date, "personal_site"));
        } else if (kind.equals("social") && p.size() == 1) {
            // Pages liked by people the user follows, dated by the latest of those likes.
            for (Page page : pages.values()) {
                long latest = page.reactions.entrySet().stream()
                        .filter(r -> me.follows.contains(r.getKey()) && r.getValue().action().equals("like"))
                        .mapToLong(r -> r.getValue().time()).max().orElse(-1);
                if (latest >= 0)
                    entries.add(new Entry(page, formatDate(latest), "social"));
            }
            return paged(me, entries, q, true);
        } else if (kind.equals("likes") && p.size() == 2) {
            User u = userRef(p.get(1), me);
            for (Page page : pages.values())
                if (isLiked(page, u.id))
                    entries.add(new Entry(page, formatDate(page.reactions.get(u.id).time()), null));
        } else {
            throw new Fail(404, "not_found");
        }
        return paged(me, entries, q, false);
    }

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
        return new JSONObject().put("bricks", bricks).put("nextPage", last == null ? JSONObject.NULL : last)
                .put("experiment", JSONObject.NULL);
    }

    private JSONObject brick(Entry e, User me, boolean withReactions) throws JSONException {
        Page p = e.page();
        JSONObject site = sites.get(p.site);
        JSONObject b = new JSONObject().put("id", p.id).put("dateRecommended", e.date()).put("site", p.site)
                .put("siteName", site == null ? JSONObject.NULL : site.getString("displayName"))
                .put("url", url() + "/article/" + p.id).put("ampUrl", JSONObject.NULL)
                .put("lumiUrl", "https://site-one.example/p/" + p.id).put("title", p.title)
                .put("extract", p.body.replaceAll("</p>.*", "").replaceAll("<[^>]*>", "")).put("bodyHtml", p.body)
                .put("topics", topicsJson(p.topics)).put("source", e.source() == null ? JSONObject.NULL : e.source())
                .put("videos", new JSONArray())
                .put("images", new JSONArray().put(new JSONObject().put("url", imageUrl(p.image)).put("inBodyHtml", false)))
                .put("globalLikeCount", count(p, "like"));
        if (withReactions)
            b.put("reactions", reactions(p, me));
        return b;
    }

    // ---- pages

    private JSONObject pageDetail(User me, Page p, String what) throws JSONException {
        switch (what) {
            case "reactions":
                int shares = 0;
                for (User u : users.values())
                    if (u.shares.contains(url() + "/article/" + p.id))
                        shares++;
                return new JSONObject().put("reactions", reactions(p, me)).put("shareCount", shares)
                        .put("globalLikeCount", count(p, "like")).put("globalCommentCount", p.comments.size())
                        .put("likeCount", count(p, "like")).put("skipCount", count(p, "skip"))
                        .put("commentCount", p.comments.size());
            case "likes":
                List<User> likers = new ArrayList<>();
                for (Map.Entry<Integer, Reaction> r : p.reactions.entrySet())
                    if (r.getValue().action().equals("like"))
                        likers.add(users.get(r.getKey()));
                return new JSONObject().put("users", usersJson(likers));
            case "comments":
                JSONArray a = new JSONArray();
                for (int i = p.comments.size() - 1; i >= 0; i--) {
                    Comment c = p.comments.get(i);
                    a.put(new JSONObject().put("id", c.id()).put("comment", c.text()).put("date", formatDate(c.time()))
                            .put("user", simple(users.get(c.userId()))));
                }
                return new JSONObject().put("comments", a);
            default:
                throw new Fail(404, "not_found");
        }
    }

    /** like and skip are kept per user and page; unlike and unskip take them back; read adds to the reading time. */
    private Reply pageAction(User me, Page p, JSONObject body) throws JSONException {
        String action = body.getString("action");
        if (!actionUuids.add(body.optString("uuid", randomHex(8))))
            return ok(new JSONObject());
        Reaction current = p.reactions.get(me.id);
        if (action.equals("like") || action.equals("skip"))
            p.reactions.put(me.id, new Reaction(action, System.currentTimeMillis()));
        else if (current != null && action.equals("un" + current.action()))
            p.reactions.remove(me.id);
        else if (action.equals("read")) {
            me.reads.add(System.currentTimeMillis());
            me.readMillis += body.optLong("duration");
        }
        return ok(new JSONObject());
    }

    private Reply share(User me, JSONObject body) throws JSONException {
        if (!"share".equals(body.getString("action")))
            throw new Fail(400, "invalid_request");
        if (!me.shares.add(body.getString("url")))
            throw new Fail(400, "already_shared");
        return ok(new JSONObject());
    }

    private Reply comment(User me, Page p, JSONObject body) throws JSONException {
        String action = body.getString("action");
        if (action.equals("comment")) {
            p.comments.add(new Comment(nextCommentId++, me.id, body.getString("comment"), System.currentTimeMillis()));
        } else if (action.equals("delete")) {
            int id = body.getInt("id");
            if (!p.comments.removeIf(c -> c.id() == id && c.userId() == me.id))
                throw new Fail(404, "not_found");
        } else {
            throw new Fail(400, "invalid_request");
        }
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

    private User byUsername(String username) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(username))
                return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values())
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email))
                return u;
        return null;
    }

    private List<User> search(String query) {
        List<User> found = new ArrayList<>();
        for (User u : users.values())
            if (query != null && !query.isEmpty() && (u.name + " " + u.username).toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US)))
                found.add(u);
        return found;
    }

    /** popular=true gives the popular entries, q those whose key or display name holds the query. */
    private List<String> find(Map<String, JSONObject> all, String keyName, Map<String, String> q) throws JSONException {
        List<String> found = new ArrayList<>();
        String query = q.getOrDefault("q", "").toLowerCase(Locale.US);
        for (JSONObject o : all.values())
            if ("true".equals(q.get("popular")) ? o.optBoolean("popular")
                    : !query.isEmpty() && (o.getString(keyName) + " " + o.getString("displayName")).toLowerCase(Locale.US).contains(query))
                found.add(o.getString(keyName));
        return found;
    }

    private boolean isLiked(Page p, int userId) {
        Reaction r = p.reactions.get(userId);
        return r != null && r.action().equals("like");
    }

    private int count(Page p, String action) {
        return (int) p.reactions.values().stream().filter(r -> r.action().equals(action)).count();
    }

    private JSONArray topicsJson(Iterable<String> keys) throws JSONException {
        JSONArray a = new JSONArray();
        for (String k : keys) {
            JSONObject t = topics.get(k);
            a.put(new JSONObject().put("uniqueName", k).put("displayName", t.getString("displayName")).put("order", t.getInt("order")));
        }
        return a;
    }

    private JSONArray sitesJson(Iterable<String> names) throws JSONException {
        JSONArray a = new JSONArray();
        int order = 0;
        for (String name : names)
            a.put(new JSONObject().put("uniqueName", name).put("displayName", sites.get(name).getString("displayName"))
                    .put("readDuration", order++));
        return a;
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

    private String imageUrl(String file) {
        return url() + "/img/" + file + "?v=1";
    }

    private Reply image(String file) {
        if (!file.matches("[\\w-]+\\.png"))
            throw new Fail(404, "not_found");
        return new Reply(200, "image/png", resource(file));
    }

    private static byte[] resource(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null)
                throw new Fail(404, "not_found");
            return in.readAllBytes();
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
        for (String kv : body.split("&"))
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

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String formatDate(long millis) {
        return dateFormat().format(new Date(millis));
    }

    private static long parseDate(String date) {
        try {
            return dateFormat().parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
