// Stand-in for the Doreso recognition SDK's recognised track.
package com.voicedragon.musicclient;

public class DoresoMusicTrack {

	private String artist;
	private String name;

	public DoresoMusicTrack(String artist, String name) {
		this.artist = artist;
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public String getName() {
		return name;
	}
}
