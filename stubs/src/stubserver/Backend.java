// Stand-in for the app's backend, http://api.musicapp.example/ (C.DIANGE_API): every endpoint of
// common/C.java that api/DiangeApi calls, answered from the catalogue and from state in memory
// (accounts, deliveries, likes, feedback). Lists are bare JSON arrays, paged by api.page and
// api.size (20). The X-MUSIC-WXTOKEN header names the account: uid + ":" +
// md5("http://" + host + path + uid + salt + pwd); a missing or wrong token is anonymous.
package stubserver;

import static stubserver.StubServer.obj;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {

	static final String IMG = "http://img.musicapp.example/";
	List<JSONObject> tags, songs, templates, topics, packages, events, banners, functions, discovery,
			notices, recommends, apps;
	/** Accounts by uid: id, salt, pwd, username, first_name, is_neighbor_ignore, avatar. */
	Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	Map<String, String> identities = new HashMap<String, String>();
	/** Liked song ids by uid, oldest first. */
	Map<String, LinkedHashSet<String>> likes = new HashMap<String, LinkedHashSet<String>>();
	/** Deliveries: id, owner (uid or ""), song (object), template, message, cover, location, time. */
	List<JSONObject> deliveries = new ArrayList<JSONObject>();
	Map<String, List<JSONObject>> feedback = new HashMap<String, List<JSONObject>>();
	int nextUid = 1001, nextDelivery = 10001, nextMessage = 1;
	SecureRandom random = new SecureRandom();

	Backend(JSONObject data) throws JSONException {
		tags = StubServer.list(data.getJSONArray("tags"));
		songs = StubServer.list(data.getJSONArray("songs"));
		templates = StubServer.list(data.getJSONArray("templates"));
		topics = StubServer.list(data.getJSONArray("topics"));
		packages = StubServer.list(data.getJSONArray("packages"));
		events = StubServer.list(data.getJSONArray("events"));
		banners = StubServer.list(data.getJSONArray("banners"));
		functions = StubServer.list(data.getJSONArray("functions"));
		discovery = StubServer.list(data.getJSONArray("discovery"));
		notices = StubServer.list(data.getJSONArray("notices"));
		recommends = StubServer.list(data.getJSONArray("recommends"));
		apps = StubServer.list(data.getJSONArray("apps"));
		for (JSONObject u : StubServer.list(data.getJSONArray("users"))) {
			accounts.put(u.getString("id"), obj("id", u.getString("id"), "salt", hex(4), "pwd", hex(8),
					"username", "user" + u.getString("id"), "first_name", u.getString("first_name"),
					"is_neighbor_ignore", u.getInt("is_neighbor_ignore"), "avatar", u.getString("avatar")));
		}
		for (JSONObject d : StubServer.list(data.getJSONArray("deliveries"))) {
			d.put("owner", d.getString("owner"));
			d.put("song", song(d.getString("song")));
			d.put("cover", d.getJSONObject("song").getString("cover"));
			deliveries.add(d);
		}
	}

	Res handle(Req r) throws Exception {
		String[] seg = r.path.substring(1).split("/");
		String id = seg.length > 1 ? seg[1] : "";
		String uid = uid(r);
		boolean post = r.method.equals("POST");
		switch (seg[0]) {
		case "wxtag":
			return id.isEmpty() ? Res.json(tags(r)) : tagSongs(id, r, uid);
		case "song":
			if (id.equals("like")) {
				return like(r, uid);
			}
			if (!id.isEmpty()) {
				JSONObject s = song(id);
				return s == null ? Res.notFound() : Res.json(songView(s, uid));
			}
			return Res.json(StubServer.page(songList(r, uid), r));
		case "template":
			return Res.json(StubServer.page(views(templates, "template", uid), r));
		case "topic":
			return Res.json(StubServer.page(views(topics, "topic", uid), r));
		case "playbill":
			JSONObject topic = find(topics, id.isEmpty() ? r.p("topic") : id);
			return topic == null ? Res.json(new JSONArray()) : Res.json(topic.getJSONArray("playbill"));
		case "wxrecommand":
		case "wxactivityrecommend":
			List<JSONObject> cards = views(events, "card", uid);
			cards.addAll(views(recommends, "card", uid));
			return Res.json(StubServer.page(newest(cards), r));
		case "wxsongrecommend":
			return Res.json(StubServer.page(newest(views(recommends, "card", uid)), r));
		case "app":
			return Res.json(new JSONArray(apps));
		case "wxfunction":
			return Res.json(new JSONArray(id.equals("discovery") ? discovery : functions));
		case "wxbanner":
			return Res.json(new JSONArray(banners));
		case "wxsystemnews":
			return Res.json(StubServer.page(newest(new ArrayList<JSONObject>(notices)), r));
		case "wxevent":
			if (post) {
				return share(id.isEmpty() ? r.p("id") : id);
			}
			if (id.isEmpty()) {
				return Res.json(StubServer.page(newest(new ArrayList<JSONObject>(events)), r));
			}
			JSONObject event = find(events, id);
			return event == null ? Res.notFound() : Res.json(event);
		case "wxpackage":
			JSONObject pkg = find(packages, id);
			return pkg == null ? Res.notFound() : Res.json(view(pkg, "package", uid));
		case "wxunread":
			return Res.json(unread(r));
		case "mywxrecord":
			return Res.json(StubServer.page(mine(uid, false), r));
		case "mywxdelivery":
		case "wxdeliveryv3":
		case "wxdelivery":
			if (id.equals("cancel")) {
				return cancel(r, uid);
			}
			if (!id.isEmpty()) {
				JSONObject d = find(deliveries, id);
				if (d == null) {
					return Res.notFound();
				}
				d.put("play_times", d.optInt("play_times") + 1);
				return Res.json(packet(d, uid));
			}
			if (seg[0].equals("wxdeliveryv3") && post) {
				return deliver(r, uid);
			}
			return Res.json(StubServer.page(mine(uid, true), r));
		case "wxneighbors":
			return id.equals("ignore") ? ignore(r, uid) : Res.json(StubServer.page(neighbors(r, uid), r));
		case "socialaccount":
			return account(r);
		case "qiniuuploadtoken":
			String token = "stub-" + hex(16);
			StubServer.upTokens.add(token);
			return Res.json(obj("uptoken", token));
		case "feedback":
			return feedback(r, uid);
		default:
			return Res.notFound();
		}
	}

	/** The uid the token names, or null. */
	String uid(Req r) {
		String t = r.headers.getFirst("X-MUSIC-WXTOKEN");
		int i = t == null ? -1 : t.indexOf(':');
		JSONObject a = i < 0 ? null : accounts.get(t.substring(0, i));
		if (a == null) {
			return null;
		}
		String uid = t.substring(0, i);
		String expect = StubServer.md5("http://" + r.host + r.path + uid + a.optString("salt") + a.optString("pwd"));
		return expect.equalsIgnoreCase(t.substring(i + 1)) ? uid : null;
	}

	// ---- catalogue ----

	/** GET wxtag/?type=T (roots of that type) or ?parent=ID (children): {id, name, has_child, image}. */
	JSONArray tags(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject t : tags) {
			boolean match = r.params.containsKey("parent") ? t.optString("parent").equals(r.p("parent"))
					: !t.has("parent") && t.optString("type").equals(r.p("type"));
			if (match) {
				a.put(obj("id", t.getInt("id"), "name", t.getString("name"), "has_child", !children(t.getString("id")).isEmpty(),
						"image", t.getString("image")));
			}
		}
		return a;
	}

	List<String> children(String id) throws JSONException {
		List<String> l = new ArrayList<String>();
		for (JSONObject t : tags) {
			if (t.optString("parent").equals(id)) {
				l.add(t.getString("id"));
			}
		}
		return l;
	}

	/** GET wxtag/ID/?api.page: songs of the tag (and of its children). */
	Res tagSongs(String id, Req r, String uid) throws JSONException {
		if (find(tags, id) == null) {
			return Res.notFound();
		}
		List<String> ids = children(id);
		ids.add(id);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : songs) {
			JSONArray t = s.getJSONArray("tags");
			for (int i = 0; i < t.length(); i++) {
				if (ids.contains(t.getString(i))) {
					rows.add(songView(s, uid));
					break;
				}
			}
		}
		return Res.json(StubServer.page(rows, r));
	}

	/** GET song/: kind=2 the account's liked songs (newest like first), q/key/keyword/search a search, else all. */
	List<JSONObject> songList(Req r, String uid) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (r.p("kind").equals("2")) {
			if (uid != null) {
				for (String id : likes(uid)) {
					rows.add(0, songView(song(id), uid));
				}
			}
			return rows;
		}
		String key = r.p("q") + r.p("key") + r.p("keyword") + r.p("search");
		for (JSONObject s : key.isEmpty() ? songs : search(key)) {
			rows.add(songView(s, uid));
		}
		return rows;
	}

	/**
	 * Songs whose name, artist and album hold every word of the keywords (e.g. "artist name"); if
	 * none does, those holding any of them.
	 */
	List<JSONObject> search(String key) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(), any = new ArrayList<JSONObject>();
		String[] words = key.trim().toLowerCase().split("\\s+");
		for (JSONObject s : songs) {
			String text = (s.getString("name") + "\n" + s.getString("artist_name") + "\n" + s.getString("album_name")).toLowerCase();
			int n = 0;
			for (String w : words) {
				n += !w.isEmpty() && text.contains(w) ? 1 : 0;
			}
			(n == words.length ? all : n > 0 ? any : new ArrayList<JSONObject>()).add(s);
		}
		return all.isEmpty() ? any : all;
	}

	/** A catalogue song by id, else a song only known from a delivery; null if none. */
	JSONObject song(String id) throws JSONException {
		JSONObject s = find(songs, id);
		for (int i = deliveries.size() - 1; s == null && i >= 0; i--) {
			if (deliveries.get(i).getJSONObject("song").optString("id").equals(id)) {
				s = deliveries.get(i).getJSONObject("song");
			}
		}
		return s;
	}

	JSONObject byIdentity(String identity) throws JSONException {
		for (JSONObject s : songs) {
			if (s.getString("identity").equals(identity)) {
				return s;
			}
		}
		return null;
	}

	/** Song as the app reads it: the data plus is_like, favorites and delivery_times counted live. */
	JSONObject songView(JSONObject s, String uid) throws JSONException {
		JSONObject v = new JSONObject(s.toString());
		v.remove("tags");
		v.remove("lines");
		String id = s.optString("id");
		int likers = 0, delivered = 0;
		for (Set<String> l : likes.values()) {
			likers += l.contains(id) ? 1 : 0;
		}
		for (JSONObject d : deliveries) {
			delivered += d.getJSONObject("song").optString("id").equals(id) ? 1 : 0;
		}
		v.put("favorites", s.optInt("favorites") + likers);
		v.put("delivery_times", s.optInt("delivery_times") + delivered);
		v.put("is_like", uid != null && likes(uid).contains(id));
		return v;
	}

	JSONObject template(String id) throws JSONException {
		JSONObject t = find(templates, id);
		return t == null ? null : new JSONObject(t.toString());
	}

	/** Copies of rows in the shape of an endpoint. */
	List<JSONObject> views(List<JSONObject> rows, String kind, String uid) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			l.add(view(o, kind, uid));
		}
		return l;
	}

	JSONObject view(JSONObject o, String kind, String uid) throws JSONException {
		JSONObject v = new JSONObject(o.toString());
		if (kind.equals("topic")) {
			v.remove("playbill");
		} else if (kind.equals("package")) {
			v.put("song", songView(song(o.getString("song")), uid));
			v.put("template", template(o.getString("template")));
		} else if (kind.equals("card") && v.has("type")) {
			// an event as a recommendation card (type 1)
			v.put("type", 1).getJSONObject("data").put("tag", 0).put("song", songView(song(o.getString("song")), uid));
			v.remove("package");
			v.remove("song");
		} else if (kind.equals("card")) {
			// a song card (type 2)
			JSONObject data = v.getJSONObject("data");
			data.put("song", songView(song(data.getString("song")), uid));
			data.put("template", template(data.getString("template")));
			v.put("type", 2);
		}
		return v;
	}

	/** POST wxevent/ (id) or wxevent/ID/: a share of the event, counted in data.joins. */
	Res share(String id) throws JSONException {
		JSONObject e = find(events, id);
		if (e == null) {
			return Res.json(404, obj("result", 0, "detail", "Not found."));
		}
		e.getJSONObject("data").put("joins", e.getJSONObject("data").getInt("joins") + 1);
		return Res.json(obj("result", 1));
	}

	/**
	 * GET wxunread/?type&ids&ts: items newer than ts (seconds). type 2 templates, 0 notices: [{type,
	 * unread}]; 1 functions (ids, comma-separated, or all): [{id, unread}], the events newer than ts
	 * for the activity function, else 0.
	 */
	JSONArray unread(Req r) throws JSONException {
		long ts = StubServer.toLong(r.p("ts"), 0);
		String type = r.p("type");
		JSONArray a = new JSONArray();
		if (type.equals("1")) {
			List<JSONObject> all = new ArrayList<JSONObject>(functions);
			all.addAll(discovery);
			List<String> ids = java.util.Arrays.asList(r.p("ids").split(","));
			for (JSONObject f : all) {
				if (r.p("ids").isEmpty() || ids.contains(f.getString("id"))) {
					int n = f.getString("url").equals("wxmusic://activity/") ? newer(events, ts) : 0;
					a.put(obj("id", f.getInt("id"), "unread", n));
				}
			}
		} else {
			a.put(obj("type", StubServer.toLong(type, 0), "unread", newer(type.equals("0") ? notices : templates, ts)));
		}
		return a;
	}

	int newer(List<JSONObject> rows, long ts) {
		int n = 0;
		for (JSONObject o : rows) {
			n += StubServer.seconds(o.optString("create_time")) > ts ? 1 : 0;
		}
		return n;
	}

	// ---- accounts and likes ----

	/**
	 * POST socialaccount/ (identity, access_token, name, info, type): the account of that social
	 * uid, created on first sign-in.
	 */
	Res account(Req r) throws JSONException {
		String identity = r.p("identity");
		if (identity.isEmpty()) {
			return Res.json(400, obj("detail", "identity is required"));
		}
		JSONObject info;
		try {
			info = new JSONObject(r.p("info"));
		} catch (JSONException e) {
			info = new JSONObject();
		}
		String uid = identities.get(identity);
		if (uid == null) {
			uid = "" + nextUid++;
			identities.put(identity, uid);
			accounts.put(uid, obj("id", uid, "salt", hex(4), "pwd", hex(8), "username", r.p("type") + "_" + uid,
					"first_name", "", "is_neighbor_ignore", 0, "avatar", ""));
		}
		JSONObject a = accounts.get(uid);
		if (!r.p("name").isEmpty()) {
			a.put("first_name", r.p("name"));
		}
		a.put("avatar", info.optString("headimgurl", a.optString("avatar")));
		return Res.json(a);
	}

	LinkedHashSet<String> likes(String uid) {
		LinkedHashSet<String> l = likes.get(uid);
		if (l == null) {
			likes.put(uid, l = new LinkedHashSet<String>());
		}
		return l;
	}

	/** POST song/like/ (id, like 1 or 0): {result 1, is_like, favorites}; needs an account. */
	Res like(Req r, String uid) throws JSONException {
		JSONObject s = song(r.p("id"));
		if (uid == null || s == null) {
			return Res.json(uid == null ? 403 : 404, obj("result", 0, "detail", uid == null ? "Sign in first." : "Not found."));
		}
		likes(uid).remove(s.getString("id"));
		if (r.p("like").equals("1")) {
			likes(uid).add(s.getString("id"));
		}
		JSONObject v = songView(s, uid);
		return Res.json(obj("result", 1, "is_like", v.get("is_like"), "favorites", v.get("favorites")));
	}

	/** POST wxneighbors/ignore/ (ignore 1 hidden or 0 visible, city): {result, is_neighbor_ignore}. */
	Res ignore(Req r, String uid) throws JSONException {
		if (uid == null) {
			return Res.json(403, obj("detail", "Sign in first."));
		}
		int ignore = r.p("ignore").equals("1") ? 1 : 0;
		accounts.get(uid).put("is_neighbor_ignore", ignore);
		return Res.json(obj("result", 1, "is_neighbor_ignore", ignore));
	}

	// ---- deliveries ----

	/**
	 * POST wxdeliveryv3/ (song: the song as JSON, message, image: an uploaded key, type, template,
	 * latitude, longitude, city, province, event): {result, id, data: {url, mp3}}.
	 */
	Res deliver(Req r, String uid) throws JSONException {
		JSONObject posted = r.params.containsKey("song") ? new JSONObject(r.p("song")) : new JSONObject(r.params);
		JSONObject s = find(songs, posted.optString("id"));
		if (s == null) {
			s = byIdentity(posted.optString("identity"));
		}
		if (s == null) {
			if (posted.optString("name").isEmpty() || posted.optString("url").isEmpty()) {
				return Res.json(400, obj("result", 0, "detail", "song is required"));
			}
			s = posted;
			s.put("id", posted.optString("id", posted.optString("identity")));
		}
		String id = "" + nextDelivery++;
		JSONObject d = obj("id", Integer.parseInt(id), "owner", uid == null ? "" : uid, "song", s,
				"template", r.p("template"), "message", r.p("message"), "type", r.p("type"),
				"cover", r.p("image").isEmpty() ? s.optString("cover") : IMG + r.p("image"),
				"city", r.p("city"), "province", r.p("province"), "event", r.p("event"),
				"create_time", StubServer.time(StubServer.now()), "play_times", 0);
		try {
			d.put("latitude", Double.parseDouble(r.p("latitude")));
			d.put("longitude", Double.parseDouble(r.p("longitude")));
		} catch (NumberFormatException e) {
			// no location: not shown to neighbours
		}
		deliveries.add(d);
		JSONObject event = find(events, r.p("event"));
		if (event != null) {
			event.getJSONObject("data").put("joins", event.getJSONObject("data").getInt("joins") + 1);
		}
		return Res.json(obj("result", 1, "id", d.get("id"),
				"data", obj("url", "http://musicapp.example/d/" + id + "/", "mp3", s.optString("url"))));
	}

	/** A delivery as the app reads it (packet). */
	JSONObject packet(JSONObject d, String uid) throws JSONException {
		JSONObject a = accounts.get(d.getString("owner"));
		return obj("id", d.get("id"), "song", songView(d.getJSONObject("song"), uid),
				"template", template(d.optString("template")), "message", d.optString("message"),
				"cover", d.optString("cover"), "cover_l", d.optString("cover"), "create_time", d.getString("create_time"),
				"play_times", d.optInt("play_times"), "sender", a == null ? obj("id", 0, "first_name", "游客", "avatar", "")
						: obj("id", a.get("id"), "first_name", a.get("first_name"), "avatar", a.get("avatar")));
	}

	/** The account's deliveries, newest first: packets, or (flat, for the old list) song rows. */
	List<JSONObject> mine(String uid, boolean flat) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject d : newest(new ArrayList<JSONObject>(deliveries))) {
			if (uid != null && uid.equals(d.getString("owner"))) {
				JSONObject p = packet(d, uid);
				if (flat) {
					p = p.getJSONObject("song").put("delivery_id", d.get("id")).put("message", p.get("message"))
							.put("create_time", p.get("create_time"));
				}
				l.add(p);
			}
		}
		return l;
	}

	/** POST wxdelivery/cancel/ (id): removes one of the account's deliveries; {result 1 or 0}. */
	Res cancel(Req r, String uid) throws JSONException {
		JSONObject d = find(deliveries, r.p("id"));
		if (d == null || uid == null || !uid.equals(d.getString("owner"))) {
			return Res.json(obj("result", 0, "detail", "Not found."));
		}
		deliveries.remove(d);
		return Res.json(obj("result", 1));
	}

	/**
	 * GET wxneighbors/?latitude&longitude&city&province&api.page: located deliveries of accounts
	 * that do not hide themselves, nearest first, with distance in metres.
	 */
	List<JSONObject> neighbors(Req r, String uid) throws JSONException {
		double lat = Double.NaN, lon = Double.NaN;
		try {
			lat = Double.parseDouble(r.p("latitude"));
			lon = Double.parseDouble(r.p("longitude"));
		} catch (NumberFormatException e) {
			// unknown location: distance 0
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject d : newest(new ArrayList<JSONObject>(deliveries))) {
			JSONObject a = accounts.get(d.getString("owner"));
			if (d.has("latitude") && (a == null || a.optInt("is_neighbor_ignore") != 1)) {
				double m = Double.isNaN(lat + lon) ? 0 : metres(lat, lon, d.getDouble("latitude"), d.getDouble("longitude"));
				l.add(packet(d, uid).put("distance", (int) Math.round(m)).put("city", d.optString("city")));
			}
		}
		l.sort(Comparator.comparingInt(o -> o.optInt("distance")));
		return l;
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- feedback ----

	/**
	 * The feedback conversation of the account (token), else of the form/query field username, else
	 * an anonymous one; it opens with a welcome from the service.
	 * GET feedback/?api.page=N[&api.size=M][&username=U][&type=T] → bare array, newest first, of messages
	 * {id, content, create_time, meta, sender: {id, first_name, avatar}}; meta is {"pcid": id of
	 * the message answered} on the service's messages and {} on the user's.
	 * POST feedback/ form content (required) [, username, type] → {"action": "chat", "result": 1,
	 * "data": "[user message, service reply]"} (data is a JSON array as a string); the service
	 * answers at once with a short automatic reply. An empty content → 400 {"result": 0, ...}.
	 * type is ignored.
	 */
	Res feedback(Req r, String uid) throws JSONException {
		String key = uid != null ? "uid:" + uid : "name:" + r.p("username");
		List<JSONObject> conv = feedback.get(key);
		JSONObject service = obj("id", 0, "first_name", "点歌小助手", "avatar", IMG + "avatar/service.png");
		long now = StubServer.now();
		if (conv == null) {
			feedback.put(key, conv = new ArrayList<JSONObject>());
			conv.add(obj("id", nextMessage++, "content", "你好，这里是点歌小助手，有什么问题或建议请告诉我们。",
					"create_time", StubServer.time(now), "meta", obj("pcid", 0), "sender", service));
		}
		if (!r.method.equals("POST")) {
			List<JSONObject> rows = new ArrayList<JSONObject>(conv);
			java.util.Collections.reverse(rows);
			return Res.json(StubServer.page(rows, r));
		}
		String content = r.p("content");
		if (content.isEmpty()) {
			return Res.json(400, obj("result", 0, "detail", "content is required"));
		}
		JSONObject a = uid == null ? null : accounts.get(uid);
		JSONObject mine = obj("id", nextMessage++, "content", content, "create_time", StubServer.time(now),
				"meta", new JSONObject(), "sender", obj("id", a == null ? 0 : a.get("id"),
						"first_name", a == null ? r.p("username") : a.get("first_name"), "avatar", a == null ? "" : a.get("avatar")));
		String quote = content.length() > 20 ? content.substring(0, 20) + "…" : content;
		JSONObject reply = obj("id", nextMessage++, "content", "感谢反馈！我们已收到“" + quote + "”，会尽快处理。",
				"create_time", StubServer.time(now), "meta", obj("pcid", mine.get("id")), "sender", service);
		conv.add(mine);
		conv.add(reply);
		return Res.json(obj("action", "chat", "result", 1, "data", new JSONArray().put(mine).put(reply).toString()));
	}

	// ---- helpers ----

	static JSONObject find(List<JSONObject> rows, String id) {
		for (JSONObject o : rows) {
			if (!id.isEmpty() && o.optString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Sorted newest first by create_time. */
	static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort((a, b) -> {
			int c = b.optString("create_time").compareTo(a.optString("create_time"));
			return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
		});
		return rows;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
