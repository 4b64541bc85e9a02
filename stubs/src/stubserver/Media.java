// Stand-in for the files and web pages behind the URLs of the data: generated PNG images
// (img.musicapp.example/<any path>, colour from the path's hash), LRC lyrics made from a song's
// lines (file.musicapp.example/lyric/<song id>.lrc), a one-second silent MP3
// (file.musicapp.example/<any path>.mp3), and small HTML pages on musicapp.example and
// songhub.example (event/<id>/, d/<delivery id>/, app/, app/<id>/, page/<name>/).
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Media {

	static String imageType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
	}

	/** A 100×100 PNG: a checkerboard of the path's colour and a lighter shade. */
	static Res png(String path) throws IOException {
		int h = path.hashCode(), w = 100;
		int[] c = { 60 + (h & 0x7f), 60 + (h >> 8 & 0x7f), 60 + (h >> 16 & 0x7f) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int light = (x / 25 + y / 25) % 2 * 60;
				for (int k = 0; k < 3; k++) {
					raw.write(c[k] + light);
				}
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return new Res(200, "image/png", out.toByteArray());
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** file.musicapp.example: lyric/<song id>.lrc, and any .mp3. */
	static Res file(Req r, Backend b) throws JSONException {
		if (r.path.startsWith("/lyric/") && r.path.endsWith(".lrc")) {
			JSONObject s = b.song(r.path.substring(7, r.path.length() - 4));
			JSONArray lines = s == null ? null : s.optJSONArray("lines");
			if (lines == null) {
				return Res.notFound();
			}
			StringBuilder lrc = new StringBuilder("[ti:" + s.getString("name") + "]\n[ar:" + s.getString("artist_name")
					+ "]\n[al:" + s.getString("album_name") + "]\n[by:stubserver]\n");
			for (int i = 0; i < lines.length(); i++) {
				lrc.append(String.format("[%02d:%02d.00]%s\n", i * 5 / 60, i * 5 % 60, lines.getString(i)));
			}
			return new Res(200, "text/plain; charset=utf-8", lrc.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (r.path.endsWith(".mp3")) {
			// 39 MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono, 1152 samples each, about one
			// second): header FF FB 10 C4, then zero side information and no main data, i.e. silence.
			byte[] mp3 = new byte[39 * 104];
			for (int i = 0; i < mp3.length; i += 104) {
				mp3[i] = (byte) 0xff;
				mp3[i + 1] = (byte) 0xfb;
				mp3[i + 2] = 0x10;
				mp3[i + 3] = (byte) 0xc4;
			}
			return new Res(200, "audio/mpeg", mp3);
		}
		return Res.notFound();
	}

	/** Small HTML pages of musicapp.example and songhub.example. */
	static Res page(Req r, Backend b) throws Exception {
		String[] seg = r.path.substring(1).split("/");
		String id = seg.length > 1 ? seg[1] : "";
		StringBuilder body = new StringBuilder();
		String title;
		if (seg[0].equals("event") && Backend.find(b.events, id) != null) {
			JSONObject e = Backend.find(b.events, id);
			title = e.getString("title");
			String share = "?eventID=" + id + "&link=" + enc("http://musicapp.example" + r.path) + "&title=" + enc(title)
					+ "&text=" + enc(e.getString("description")) + "&image=" + enc(e.getString("icon"));
			body.append("<img src=\"").append(e.getString("icon")).append("\"><p>").append(esc(e.getString("description")))
					.append("</p><p>已有 ").append(e.getJSONObject("data").getInt("joins")).append(" 人参与</p>")
					.append(link("wxmusic://delivery/?packageID=" + e.get("package") + "&eventID=" + id, "参与活动"))
					.append(link("wxmusic://play/?songID=" + e.get("song"), "试听"))
					.append(link("wxmusic://share/weixin/" + share, "分享给微信好友"))
					.append(link("wxmusic://share/pengyouquan/" + share, "分享到朋友圈"))
					.append(link("wxmusic://share/qq/" + share, "分享到QQ"))
					.append(link("wxmusic://login/", "登录"));
		} else if (seg[0].equals("d") && Backend.find(b.deliveries, id) != null) {
			JSONObject p = b.packet(Backend.find(b.deliveries, id), null), s = p.getJSONObject("song");
			title = s.getString("name") + " - " + s.getString("artist_name");
			body.append("<img src=\"").append(p.getString("cover")).append("\"><p>").append(esc(p.getString("message")))
					.append("</p><p>来自 ").append(esc(p.getJSONObject("sender").getString("first_name")))
					.append("</p><audio controls src=\"").append(s.getString("url")).append("\"></audio>")
					.append(link("wxmusic://play/?deliveryID=" + id, "在点歌中打开"));
		} else if (seg[0].equals("app") && id.isEmpty()) {
			title = "精品应用";
			for (JSONObject a : b.apps) {
				body.append(link(a.getString("url"), a.getString("name")));
			}
		} else if (seg[0].equals("app") && Backend.find(b.apps, id) != null) {
			title = Backend.find(b.apps, id).getString("name");
			body.append("<img src=\"").append(Backend.find(b.apps, id).getString("icon")).append("\"><p>")
					.append(esc(title)).append("，一款音乐应用。</p>");
		} else if (seg[0].equals("page") && !id.isEmpty()) {
			title = id.equals("guide") ? "点歌指南" : id.equals("help") ? "帮助" : id.equals("notice") ? "通知详情" : id;
			body.append("<p>选一首歌，写下想说的话，发给微信好友或朋友圈。</p>")
					.append(link("wxmusic://delivery/", "去点歌"));
		} else if (seg[0].isEmpty()) {
			title = "点歌";
			body.append(link("http://musicapp.example/page/guide/", "点歌指南"));
		} else {
			return new Res(404, "text/html; charset=utf-8", html("未找到", "<p>页面不存在或已取消。</p>"));
		}
		return new Res(200, "text/html; charset=utf-8", html(title, body.toString()));
	}

	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	static String link(String href, String text) {
		return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
