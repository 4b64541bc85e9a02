// Stand-in for the Xiami SDK's song, filled by XiamiSDK from one Songs.search result.
package com.xiami.sdk;

public class OnlineSong {

	long songId;
	String songName;
	String artistName;
	String albumName;
	String albumLogo;
	String listenFile;

	public long getSongId() {
		return songId;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	/** Xiami's album logo; the one picture serves every size here. */
	public String getImageUrl(int size) {
		return albumLogo;
	}

	public String getListenFile() {
		return listenFile;
	}
}
