/*
 * Checks Template's store by id: a template that was never saved, or whose saved data cannot be
 * read, comes back as the default, while a saved one comes back with its cover and width and
 * reports itself local. The last test checks that a list cell reused for a template with an empty
 * thumbnail does not keep the previous image.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytetec.common.Meta;
import com.sytetec.wxdiange.adapter.TemplateAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.Template;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Delivery templates: a downloaded one is found again by id, anything else is the default. */
public class TemplateTest extends StubServerTest {

	@Test
	public void downloadedTemplateIsFoundAgainOnceSaved() {
		Template online = new Template(9001, "online", "http://img.musicapp.example/t.png",
				"http://img.musicapp.example/c.png", 160);
		// A template built in memory is not local until it is saved.
		assertFalse(online.isLocal());
		// Nothing is saved under id 9001 yet, so get has to fall back to the default.
		assertTrue(Template.get(9001).isDefault());
		online.save();
		Template found = Template.get(9001);
		// After save, the same id gives the saved template, and its fields survive the store.
		assertFalse(found.isDefault());
		assertTrue(found.isLocal());
		assertEquals("http://img.musicapp.example/c.png", found.getCover());
		assertEquals(online.getWidth(), found.getWidth());
	}

	@Test
	public void unreadableSavedTemplateFallsBackToTheDefault() {
		// Writes text that is not JSON directly into Meta's template store under id 9002, so get
		// meets unreadable data.
		Meta.get("template").s("9002", "not json");
		Template t = Template.get(9002);
		assertTrue(t.isDefault());
		// The fallback carries DEFAULT_ID, not the id that was asked for.
		assertEquals(Template.DEFAULT_ID, t.getId());
	}

	@Test
	public void aCellReusedForATemplateWithoutThumbnailDropsTheOldOne() throws Exception {
		JSONObject template = DiangeApi.template(1, Template.DEFAULT_ID).getJSONObject(0);
		TemplateAdapter adapter = new TemplateAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(template, new JSONObject(template.toString()).put("thumbnail", "")), Template.DEFAULT_ID);
		assertFalse(EventTest.showsOldImage(adapter, template.getString("thumbnail"), R.id.iv_image));
	}
}
