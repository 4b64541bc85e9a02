package com.sytetec.wxdiange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sytetec.wxdiange.ui.MyWebView;
import com.sytetec.wxdiange.ui.Notice;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Notices. */
public class NoticeTest extends StubServerTest {

	@Test
	public void listsPageByPageAndATapDispatchesItsLink() throws Exception {
		Notice screen = Robolectric.buildActivity(Notice.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The first page holds 20 rows, and onLoadMore appends the second page, which brings the
		// stub data's total to 25.
		assertTrue(await(() -> list.getAdapter().getCount() == 20));
		screen.onLoadMore();
		assertTrue(await(() -> list.getAdapter().getCount() == 25));

		int row = 0;
		while (!((JSONObject) list.getAdapter().getItem(row)).getString("url").startsWith("http://")) {
			row++;
		}
		// performItemClick with a null view still reaches the list's item click listener with the
		// row's position and id.
		list.performItemClick(null, row, row);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals(((JSONObject) list.getAdapter().getItem(row)).getString("url"), web.getStringExtra("url"));
	}

	@Test
	public void aServerErrorEndsTheLoadingView() throws Exception {
		// without its backend the stub server answers every request with a JSON error object
		Field backend = StubServer.class.getDeclaredField("backend");
		backend.setAccessible(true);
		// Keeps the current backend so the finally block can put it back; the field is static,
		// hence the null receiver.
		Object old = backend.get(null);
		backend.set(null, null);
		try {
			Notice screen = Robolectric.buildActivity(Notice.class).setup().get();
			View loading = screen.findViewById(R.id.view_loading);
			// The loading view must reach GONE, which shows that the error path also ends loading
			// rather than leaving it up.
			assertTrue(await(() -> loading.getVisibility() == View.GONE));
		} finally {
			backend.set(null, old);
		}
	}
}
