/*
 * Writes a small LRC file and reads it with LyricReadUtils, checking the timed lines it returns.
 * The metadata tag and the line with an unreadable stamp are dropped. A line with two stamps gives
 * one entry per stamp, entries come sorted by time, and a long line is split into several strings.
 */
package com.sytetec.wxdiange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytetec.wxdiange.common.LyricContent;
import com.sytetec.wxdiange.utils.LyricReadUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An LRC file becomes the player's timed lyric lines. */
public class LyricTest extends StubServerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void lrcLinesAreTimedSortedAndWrapped() throws Exception {
		// Each of the 400 NUL characters becomes "la", giving an 800-character line, long enough
		// to be wrapped.
		String longLine = new String(new char[400]).replace("\0", "la");
		File lrc = dir.newFile("song.lrc");
		Files.write(lrc.toPath(), ("[ti:Song]\n[00:05.50][00:20.00]chorus\n[00:01.00]first\n[xx]not timed\n"
				+ "[00:10.00]" + longLine + "\n").getBytes(StandardCharsets.UTF_8));
		LyricReadUtils reader = new LyricReadUtils();
		reader.Read(lrc.getPath());
		List<String> lines = new ArrayList<String>();
		for (LyricContent c : reader.GetLyricContent()) {
			lines.add(c.getLyricTime() + "=" + c.getLyrics()[0]);
		}
		assertEquals(4, lines.size());
		// Times are in milliseconds: [00:05.50] gives 5 * 1000 + 500 = 5500. Entry 2 is therefore
		// the 10000 line, and entry 3 is the chorus's second stamp.
		assertEquals("[1000=first, 5500=chorus]", lines.subList(0, 2).toString());
		assertEquals("20000=chorus", lines.get(3));
		String[] wrapped = reader.GetLyricContent().get(2).getLyrics();
		assertTrue(wrapped.length > 1);
		assertEquals(longLine, String.join("", wrapped));
	}
}
