/*
 * Receives playback state changes as callbacks without arguments, so an implementer learns only
 * which state was reached.
 */
package com.sytetec.wxdiange.listener;

/**
 * Playback-state callbacks of IPlayerEngine.
 */
public interface PlayerListener {
	public void onPlay();

	public void onPause();

	public void onStop();

	/**
	 * Preparation of a new entry has started.
	 */
	public void onBuffer();

	/**
	 * The last entry of the play list has finished.
	 */
	public void onComple();

	public void onError();
}
