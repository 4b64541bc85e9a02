/*
 * Describes one delivery template and moves it between memory and the "template" meta store, where
 * each downloaded template lives under its decimal id as a JSON object with thumbnail, cover and
 * image_width. get rebuilds a template from that entry and falls back to the built-in one when
 * there is none or it cannot be parsed; save writes the entry that get and isLocal later read.
 * getWidth turns the stored window side into pixels for the current screen.
 */
package com.sytetec.wxdiange.common;

import com.sytetec.common.Env;
import com.sytetec.common.Meta;
import com.sytetec.wxdiange.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery template: a background image with a square album window. The built-in default
 * keeps drawable ids as decimal text in cover and thumbnail; online ones keep URLs and are saved
 * in the "template" meta domain once downloaded.
 */
public class Template {

	public static final int DEFAULT_ID = 1;
	private static final String META_TEMPLATE = "template";

	private int id;
	private String name;
	private String thumbnail;
	private String cover;
	/**
	 * Side of the album window against a 320-wide layout.
	 */
	private int imageWidth;
	private boolean isDefault;

	/**
	 * The built-in default template.
	 */
	public Template() {
		this(DEFAULT_ID, "default", "" + R.drawable.template_default_thumb,
				"" + R.drawable.template_default_cover, 240);
		isDefault = true;
	}

	public Template(int id, String name, String thumbnail, String cover,
			int imageWidth) {
		this.id = id;
		this.name = name;
		this.thumbnail = thumbnail;
		this.cover = cover;
		this.imageWidth = imageWidth;
	}

	/**
	 * The saved template with this id, or the default one.
	 */
	public static Template get(int id) {
		// The default id never reaches the store, so an entry saved under id 1 is never read here.
		String saved = id == DEFAULT_ID ? null : Meta.get(META_TEMPLATE).g("" + id);
		if (saved != null) {
			try {
				JSONObject o = new JSONObject(saved);
				return new Template(id, "internet" + id, o.getString("thumbnail"),
						o.getString("cover"), o.getInt("image_width"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Also reached on bad JSON or a missing key: the caller then gets the default template,
		// whose id is DEFAULT_ID, not the id asked for.
		return new Template();
	}

	public void save() {
		try {
			JSONObject o = new JSONObject();
			o.put("thumbnail", thumbnail);
			o.put("cover", cover);
			o.put("image_width", imageWidth);
			Meta.get(META_TEMPLATE).s("" + id, o.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built in (the default id) or already saved, so it can be used at once.
	 */
	public boolean isLocal() {
		return isDefault || id == DEFAULT_ID || Meta.get(META_TEMPLATE).g("" + id) != null;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public int getId() {
		return id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * Pixel side of the album window on this screen.
	 */
	public int getWidth() {
		// Multiplying before dividing keeps precision, and the integer division truncates; if
		// template_width_scale were 320, a 1080-pixel screen with imageWidth 240 would give
		// 1080*240/320 = 810.
		return Env.get().getScreenWidth() * imageWidth / DrawableSize.template_width_scale;
	}
}
