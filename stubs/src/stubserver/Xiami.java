// Stand-in for Xiami's services as api/XiamiApi and the Xiami SDK stand-in call them, answered
// from the catalogue (a song's Xiami id is its "identity"):
// GET api.xiami.com/api/?method=Songs.search&key&page&num → {"state":0,"data":{"results":[row],"total"}}
// GET api.xiami.com/api/?method=Songs.getTrackDetail&id → {"state":0,"data":row + lyric, lyric_text}
// GET www.xiami.com/widget/json-single/uid/0/sid/<id> → {"location": the listen URL, encoded}
// where row = {song_id, song_name, artist_id, artist_name, album_id, album_name, album_logo,
// listen_file}. api_key, call_id and api_sig are accepted as sent.
package stubserver;

import static stubserver.StubServer.obj;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Xiami {

	Backend backend;

	Xiami(Backend backend) {
		this.backend = backend;
	}

	Res handle(Req r) throws Exception {
		if (r.host.equals("www.xiami.com")) {
			Matcher m = Pattern.compile("/widget/json-single/uid/\\d+/sid/(\\d+)/?").matcher(r.path);
			JSONObject s = m.matches() ? backend.byIdentity(m.group(1)) : null;
			return Res.json(s == null ? new JSONObject() : obj("location", location(s.getString("url")),
					"title", s.getString("name"), "artist", s.getString("artist_name")));
		}
		if (!r.path.startsWith("/api")) {
			return Res.notFound();
		}
		String method = r.p("method");
		if (method.equals("Songs.search")) {
			List<JSONObject> found = backend.search(r.p("key"));
			int num = (int) Math.max(1, StubServer.toLong(r.p("num"), 10));
			int page = (int) Math.max(1, StubServer.toLong(r.p("page"), 1));
			JSONArray results = new JSONArray();
			for (int i = (page - 1) * num; i < found.size() && i < page * num; i++) {
				results.put(row(found.get(i)));
			}
			return Res.json(obj("state", 0, "message", "successful", "data", obj("results", results, "total", found.size())));
		}
		if (method.equals("Songs.getTrackDetail")) {
			JSONObject s = backend.byIdentity(r.p("id"));
			if (s == null) {
				return Res.json(obj("state", 1, "message", "song not found", "data", JSONObject.NULL));
			}
			JSONArray lines = s.getJSONArray("lines");
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < lines.length(); i++) {
				text.append(i > 0 ? "\n" : "").append(lines.getString(i));
			}
			return Res.json(obj("state", 0, "message", "successful",
					"data", row(s).put("lyric", s.getString("lyric")).put("lyric_text", text.toString())));
		}
		return Res.json(obj("state", 1, "message", "unknown method " + method));
	}

	JSONObject row(JSONObject s) throws JSONException {
		return obj("song_id", Long.parseLong(s.getString("identity")), "song_name", s.getString("name"),
				"artist_id", Math.abs(s.getString("artist_name").hashCode()), "artist_name", s.getString("artist_name"),
				"album_id", Math.abs(s.getString("album_name").hashCode()), "album_name", s.getString("album_name"),
				"album_logo", s.getString("cover"), "listen_file", s.getString("url"));
	}

	/**
	 * The widget's encoding, which XiamiApi.findUrl undoes: the URL, URL-encoded with "0" written as
	 * "^", is laid column by column into c rows (the first rows one longer), and the rows are
	 * joined after the digit c.
	 */
	static String location(String url) throws Exception {
		String p = URLEncoder.encode(url.replace('0', '^'), "UTF-8");
		int c = Math.min(9, Math.max(1, p.length() / 8));
		int rowLength = p.length() / c, longRows = p.length() % c;
		StringBuilder out = new StringBuilder().append(c);
		for (int i = 0; i < c; i++) {
			for (int j = 0; j < rowLength + (i < longRows ? 1 : 0); j++) {
				out.append(p.charAt(j * c + i));
			}
		}
		return out.toString();
	}
}
