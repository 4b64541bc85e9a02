/*
 * Covers the song search screens, which get their results through XiamiApi from the stub and keep
 * them in the screen's mData. On ui.Search, setting searchInput's text starts a search, while the
 * Search class in the top-level package also needs a searchBtn click. More rows load when the
 * footer, the last child of the simplepullview container, is clicked. The three-name query gives
 * 15 songs, a page of 10 and then 5, a single name gives 5, and zzzz gives one row whose song_id
 * is -1. The tests cover the end of paging, a new query during a pending load, a failed load, a
 * pull refresh and reuse of the no-result row.
 */
package com.sytetec.wxdiange;

import static com.sytetec.wxdiange.HomeNavigationTest.next;
import static com.sytetec.wxdiange.HomeNavigationTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.api.XiamiApi;
import com.sytetec.wxdiange.ui.ChooseSong;
import com.sytetec.wxdiange.ui.Delivery;
import com.sytetec.wxdiange.ui.Search;
import com.xiami.sdk.XiamiSDK;
import com.xiami.sdk.callback.OnlineSongsCallback;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Search from ChooseSong's search bar, results page by page, a result to Delivery. */
public class SearchTest extends StubServerTest {

	@Test
	public void searchPagesResultsAndOpensDelivery() throws Exception {
		ChooseSong choose = Robolectric.buildActivity(ChooseSong.class).setup().get();
		choose.findViewById(R.id.tag_searchbar).performClick();
		Intent intent = next();
		assertEquals(Search.class.getName(), intent.getComponent().getClassName());

		// three artists of five songs each: a page of 10, then 5
		final Search search = search(intent, "林夏 周远 苏晴");
		// Ten rows make the first page, and loadMore then clicks until all 15 are present.
		assertTrue(await(() -> search.mData.size() == 10));
		loadMore(search, 15);

		String name = search.mData.get(14).getString("song_name");
		// Row 14 is the last of the 15, and the Delivery built from the started intent must show
		// its song name.
		shadowOf((ListView) search.findViewById(R.id.listview)).performItemClick(14);
		assertTrue(await(() -> shadowOf(search).peekNextStartedActivity() != null));
		intent = next();
		assertEquals(Delivery.class.getName(), intent.getComponent().getClassName());
		Delivery delivery = Robolectric.buildActivity(Delivery.class, intent).setup().get();
		assertEquals(name, ((TextView) delivery.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void emptySearchSendsNothingAndKeepsTheRows() throws Exception {
		final Search search = search(new Intent(), "林夏");
		assertTrue(await(() -> search.mData.size() == 5));
		EditText input = (EditText) search.findViewById(R.id.searchInput);
		input.setText("");
		// An IME search with empty text must not show the loading view or replace the five rows.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, search.findViewById(R.id.view_loading).getVisibility());
		settle();
		assertEquals(5, search.mData.size());
	}

	@Test
	public void pagingEndsAndANewSearchPagesAgain() throws Exception {
		final Search search = search(new Intent(), "林夏 周远 苏晴");
		assertTrue(await(() -> search.mData.size() == 10));
		loadMore(search, 15);
		final ViewGroup footer = footer(search);
		footer.performClick(); // nothing left
		// After all 15 rows, a further click finds nothing more, and both the footer's first child
		// and its spinner end up GONE.
		assertTrue(await(() -> footer.getChildAt(0).getVisibility() == View.GONE));
		assertEquals(View.GONE, footer.findViewById(R.id.pb_loading).getVisibility());
		assertEquals(15, search.mData.size());

		((EditText) search.findViewById(R.id.searchInput)).setText("林夏 周远 苏晴");
		assertTrue(await(() -> search.mData.size() == 10));
		loadMore(search, 15);
		((EditText) search.findViewById(R.id.searchInput)).setText("林夏");
		assertTrue(await(() -> search.mData.size() == 5));
		settle();
		assertEquals(5, search.mData.size());
	}

	@Test
	public void noMatchShowsTheNoResultRow() throws Exception {
		final Search search = search(new Intent(), "zzzz");
		assertTrue(await(() -> search.mData.size() == 1));
		assertEquals("-1", search.mData.get(0).getString("song_id"));
	}

	private static ViewGroup footer(Search search) {
		ViewGroup pull = (ViewGroup) search.findViewById(R.id.simplepullview);
		// The footer is the container's last child, while child 0 is the header that the refresh
		// test reads its spinner from.
		return (ViewGroup) pull.getChildAt(pull.getChildCount() - 1);
	}

	private static void loadMore(final Search search, final int rows) throws Exception {
		final View footer = footer(search);
		// The click is repeated on every poll until the count reaches rows, so a click ignored
		// during a load does not stall the wait.
		assertTrue(await(() -> {
			footer.performClick();
			return search.mData.size() == rows;
		}));
	}

	private static Search search(Intent intent, String text) {
		Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		((EditText) search.findViewById(R.id.searchInput)).setText(text);
		return search;
	}

	@Test
	public void aNewQueryDuringALoadMoreShowsOnlyItsOwnRows() throws Exception {
		final Search search = search(new Intent(), "林夏 周远 苏晴");
		assertTrue(await(() -> search.mData.size() == 10));
		// Starts page 2 of the three-name query, then changes the query; only the new query's rows
		// may remain, and the footer spinner must be off.
		footer(search).performClick();
		((EditText) search.findViewById(R.id.searchInput)).setText("林夏");
		assertTrue(await(() -> search.mData.size() == 5));
		settle();
		for (JSONObject row : search.mData) {
			// Every row's artist equals the one-name query.
			assertEquals("林夏", row.getString("artist_name"));
		}
		assertEquals(View.GONE, footer(search).findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void aNewQueryWithNoMatchShowsOnlyTheNoResultRow() throws Exception {
		final Search search = search(new Intent(), "林夏");
		assertTrue(await(() -> search.mData.size() == 5));
		((EditText) search.findViewById(R.id.searchInput)).setText("zzzz");
		assertTrue(await(() -> search.mData.size() == 1));
		assertEquals("-1", search.mData.get(0).getString("song_id"));
	}

	@Test
	public void aFailedLoadMoreStopsSpinningAndIsAskedForAgain() throws Exception {
		final Search search = search(new Intent(), "林夏 周远 苏晴");
		assertTrue(await(() -> search.mData.size() == 10));
		Field sdk = XiamiApi.class.getDeclaredField("xiami");
		sdk.setAccessible(true);
		// Replaces the static xiami SDK field with one whose searchSong reports -1 and null data
		// for any search, so the load-more fails.
		sdk.set(null, new XiamiSDK(null, "", "") { // the network fails
			public void searchSong(String key, int size, int page, OnlineSongsCallback c) {
				c.onResponse(-1, null);
			}
		});
		footer(search).performClick();
		// The field is set to null right after the click; loadMore below must still reach 15 rows,
		// so the failed page is asked for again.
		sdk.set(null, null);
		settle();
		assertEquals(View.GONE, footer(search).findViewById(R.id.pb_loading).getVisibility());
		loadMore(search, 15);
	}

	@Test
	public void aRefreshAfterTheLastPageReloadsAndStopsSpinning() throws Exception {
		final Search search = search(new Intent(), "林夏");
		assertTrue(await(() -> search.mData.size() == 5));
		// With one name's 5 rows, page 2 is empty, and paging stops.
		footer(search).performClick(); // the empty page 2 ends paging
		settle();
		ViewGroup pull = (ViewGroup) search.findViewById(R.id.simplepullview);
		// Down at y 0, a move to y 1000, then up: a long downward drag that starts a refresh; the
		// header's spinner shows at once and must later go GONE.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
		final View spinner = pull.getChildAt(0).findViewById(R.id.pb_loading);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertTrue(await(() -> spinner.getVisibility() == View.GONE));
	}

	@Test
	public void theOlderScreensSecondSearchKeepsTheListInStep() throws Exception {
		final com.sytetec.wxdiange.Search old = olderSearch(null, "林夏 周远 苏晴");
		assertTrue(await(() -> old.mData.size() == 10));
		olderSearch(old, "林夏");
		// a list whose count differs from its adapter's throws on its next layout
		ListView list = (ListView) old.findViewById(android.R.id.list);
		// Compared right after the second search, before its rows arrive, when a count left from
		// the first search would still show.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		assertTrue(await(() -> old.mData.size() == 5));
	}

	@Test
	public void theOlderScreensNewSearchShowsOnlyItsOwnRows() throws Exception {
		final com.sytetec.wxdiange.Search old = olderSearch(null, "林夏 周远 苏晴");
		olderSearch(old, "林夏"); // while the first search is pending
		assertTrue(await(() -> old.mData.size() == 5));
		settle();
		// Five rows after settle shows that the pending three-name answer was not applied on top
		// of the new one.
		assertEquals(5, old.mData.size());
	}

	@Test
	public void aPullOnTheOlderScreenStopsSpinning() throws Exception {
		com.sytetec.wxdiange.Search old = olderSearch(null, "林夏");
		settle();
		PullToRefreshListView pull = (PullToRefreshListView) old.findViewById(R.id.searchList);
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// y rises from 0 to 2000 over three moves; isRefreshing is read straight after the up
		// event, with no wait.
		int[] y = { 0, 50, 60, 2000, 2000 }; // a pull down
		for (int i = 0; i < action.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action[i], 0, y[i], 0));
		}
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void theOlderScreensRowAfterTheNoResultRowShowsItsArtist() throws Exception {
		final com.sytetec.wxdiange.Search old = olderSearch(null, "zzzz");
		assertTrue(await(() -> old.mData.size() == 1));
		ListView list = (ListView) old.findViewById(android.R.id.list);
		// The no-result row's view is kept so it can be passed back as convertView, as a list
		// recycling rows would do.
		View noResult = list.getAdapter().getView(1, null, list); // row 0, after the list's header
		olderSearch(old, "林夏");
		assertTrue(await(() -> old.mData.size() == 5));
		View row = list.getAdapter().getView(1, noResult, list); // the list reuses the row
		// A song row built on the recycled view must show its description.
		assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
	}

	/** Searches on the older search screen, opened first when null. */
	private static com.sytetec.wxdiange.Search olderSearch(com.sytetec.wxdiange.Search old, String text) {
		if (old == null) {
			old = Robolectric.buildActivity(com.sytetec.wxdiange.Search.class).setup().get();
		}
		((EditText) old.findViewById(R.id.searchInput)).setText(text);
		// This screen searches only when searchBtn is clicked after the text is set.
		old.findViewById(R.id.searchBtn).performClick();
		return old;
	}
}
