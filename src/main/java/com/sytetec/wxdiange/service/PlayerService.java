package com.sytetec.wxdiange.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerService extends Service implements Runnable,MediaPlayer.OnCompletionListener,MediaPlayer.OnBufferingUpdateListener{
	public class PlayerBinder extends Binder{
		public PlayerService getService(){
			return PlayerService.this;
		}
	}
	static String TAG = PlayerService.class.getName();
	/**
	 * Static, so one player is shared by every instance. onCreate releases any leftover one before
	 * creating a new one.
	 */
	public static MediaPlayer mMediaPlayer = null;
	private static boolean isLoop = false;
	 public static ArrayList<CharSequence> songlist;
	public static int songPos = 0;
	private int MSG;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(mMediaPlayer!=null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// MSG 1, also the default when the extra is absent, plays the current song; 2 toggles
		// pause and play; other values do nothing. A "songs" extra replaces the song list, which
		// is kept otherwise. A system restart brings no intent, and then nothing runs.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		MSG = intent.getIntExtra("MSG", 1);
		if(intent.hasExtra("songs")){
			songlist = intent.getCharSequenceArrayListExtra("songs");
			songPos = 0;
		}
		if(MSG == 1){
			playMusic();
		}else if(MSG == 2){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
			}else{
				mMediaPlayer.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	public void playMusic(){
		try {
			if(songlist != null && songlist.size() > 0){
				// reset returns the player to idle, the only state where setDataSource is
				// accepted. prepare blocks until the source is ready.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(songlist.get(songPos).toString());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setLooping(isLoop);
				new Thread(this).start();
			}else{
				Toast.makeText(this, "没有歌曲！！！", Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e1) {
			
		}
	}

	@Override
	public void run() {
		
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		// Advances to the next song and stops after the last one. With 3 songs, songPos goes back
		// to 0 after the third finishes, and the toast appears instead of playback.
		songPos++;
		if(songPos == songlist.size()){
			songPos = 0;
			Toast.makeText(this, "歌曲已经播放完啦！！！", Toast.LENGTH_SHORT).show();
		}else{
			playMusic();
		}
	}
	/**
	 * Creates the list on first use and appends songs in argument order.
	 */
	public void addSong(String...musics){
		if(songlist == null){
			songlist = new ArrayList<CharSequence>();
		}
 		for (String music : musics) {
			songlist.add(music);
		}
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}
	
}
