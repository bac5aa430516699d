/*
 * Declares the control interfaces the players implement: a base with play and exit, an audio/video
 * extension that adds pause, resume, stop, seek and stepping, and an image extension that adds
 * zoom, rotate and move.
 */
package com.selnolix.mediaSharePlayer;

import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;

class TVPlayerCommon {

	/**
	 * 播放器基本接口
	 */
	public interface IPlayControl {
		public void play(String url);

		public void exit();
	}

	/**
	 * 音频、视频类播放接口
	 */
	public interface IAVPlayControl extends IPlayControl {
		public void pause();

		public void resume();

		public void stop(PlayerInterface.PlayState state);

		public void seek(int pos);

		public void forward();

		public void backward();
	}

	/**
	 * 图片播放接口
	 */
	public interface IImagePlayControl extends IPlayControl {
		public void zoom(float scale);

		public void rotate(float degree);

		public void move(int x, int y);
	}

}
