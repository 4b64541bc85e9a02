package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytetec.common.Meta;
import com.sytetec.wxdiange.common.Template;

import org.junit.Test;

/** Delivery templates: a downloaded one is found again by id, anything else is the default. */
public class TemplateTest extends StubServerTest {

	@Test
	public void downloadedTemplateIsFoundAgainOnceSaved() {
		Template online = new Template(9001, "online", "http://img.musicapp.example/t.png",
				"http://img.musicapp.example/c.png", 160);
		assertFalse(online.isLocal());
		assertTrue(Template.get(9001).isDefault());
		online.save();
		Template found = Template.get(9001);
		assertFalse(found.isDefault());
		assertTrue(found.isLocal());
		assertEquals("http://img.musicapp.example/c.png", found.getCover());
		assertEquals(online.getWidth(), found.getWidth());
	}

	@Test
	public void unreadableSavedTemplateFallsBackToTheDefault() {
		Meta.get("template").s("9002", "not json");
		Template t = Template.get(9002);
		assertTrue(t.isDefault());
		assertEquals(Template.DEFAULT_ID, t.getId());
	}
}
