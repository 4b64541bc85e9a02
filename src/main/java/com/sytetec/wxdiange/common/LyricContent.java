/*
 * Pairs a lyric time with its text lines; the array reference is stored and returned as given, so
 * edits to it are shared.
 */
package com.sytetec.wxdiange.common;

public class LyricContent {
	
	private int LyricTime;
	private String[] Lyrics;
	
	public int getLyricTime() {
		return LyricTime;
	}
	public String[] getLyrics() {
		return Lyrics;
	}
	public void setLyrics(String[] lyrics) {
		this.Lyrics = lyrics;
	}
	public void setLyricTime(int lyricTime) {
		this.LyricTime = lyricTime;
	}
	
	
}
