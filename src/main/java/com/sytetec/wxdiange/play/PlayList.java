/*
 * Holds an ordered list of stream URLs with a cursor over it, plus details of the current song:
 * ids, name, artist, JSON payloads, parsed lyric lines and the view that shows them. The cursor
 * starts unset at -1 and is resolved lazily: reading the selected entry pins it to 0, and
 * selectNext advances it one step at a time. The player engine reads the selected URL, asks
 * hasNext whether to continue after a track, and uses the lyric list and view to highlight lines.
 */
package com.sytetec.wxdiange.play;

import com.sytetec.wxdiange.common.LyricContent;
import com.sytetec.wxdiange.widget.LyricTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 播放列表
 */
public class PlayList {

	public static enum PLAYERTYPE {

		DELIVERY, PLAYER
	}
	private JSONObject jPacket;
	/**
	 * -1 means no entry is chosen yet; getSelectedIndex turns it into 0 as soon as urls is
	 * non-empty.
	 */
	private int selected = -1;
	private String sid;
	private String name;
	private String artist;
	private JSONObject jsong;
	private String pid;
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();
	private LyricTextView mLyricView;
	private List<String> urls = new ArrayList<String>();
	private PLAYERTYPE playerType = PlayList.PLAYERTYPE.PLAYER;

	public boolean isEmpty() {
		return urls.size() == 0 ? true : false;
	}

	public boolean hasNext() {
		// For three urls, a selected value of -1, 0 or 1 gives true and 2 gives false.
		return isEmpty() ? false : selected < urls.size() - 1 ? true : false;
	}

	public void selectNext() {
		if (isEmpty())
			return;
		if (hasNext()) {
			selected++;
		} else {
			selected = urls.size();
		}
	}

	public int getSelectedIndex() {
		if (isEmpty())
			selected = -1;
		if (selected == -1)
			if (!isEmpty())
				selected = 0;
		return selected;
	}

	public String getSelectedPlayEntry() {
		return isEmpty() ? null : urls.get(getSelectedIndex());
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getJsong() {
		return jsong;
	}

	public void setJsong(JSONObject jsong) {
		this.jsong = jsong;
	}

	/**
	 * Only the PLAYER type returns false; DELIVERY, like any other type, counts as play-once.
	 */
	public boolean isOnlyOnce() {
		switch (playerType) {
		case PLAYER:
			return false;
		default:
			return true;
		}
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public PLAYERTYPE getPlayerType() {
		return playerType;
	}

	public void setPlayerType(PLAYERTYPE playerType) {
		this.playerType = playerType;
	}

	public JSONObject getjPacket() {
		return jPacket;
	}

	public void setjPacket(JSONObject jPacket) {
		this.jPacket = jPacket;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public List<LyricContent> getLyricList() {
		return LyricList;
	}

	public void setLyricList(List<LyricContent> lyricList) {
		LyricList = lyricList;
	}

	public LyricTextView getmLyricView() {
		return mLyricView;
	}

	public void setmLyricView(LyricTextView mLyricView) {
		this.mLyricView = mLyricView;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}
	

}
