package com.sytetec.wxdiange.play;

import com.sytetec.wxdiange.listener.PlayerListener;

/**
 * 播放器接口
 */
public interface IPlayerEngine {
	/**
	 * 开始播放
	 */
	public void play();

	/**
	 * 暂停播放
	 */
	public void pause();
	
	/**
	 * 停止播放
	 */
	public void stop();

	/**
	 * 打开列表
	 */
	public void openPlayList(PlayList playList);
	
	/**
	 * 获取播放列表
	 */
	public PlayList getPlayList();

	/**
	 * 是否正在播放
	 * @return boolean
	 */
	public boolean isPlay();

	/**
	 * 设置播放器监听器
	 */
	public void setPlayerListener(PlayerListener listener);
}
