/*
 * Carries a player state report back to the control layer; PlayerInterface.sendData(PlayStateData)
 * forwards it to the registered IPlayStateDataDoer.
 */
package com.selnolix.mediaSharePlayer.playerinterface;

/*
 * 播放器界面层发给控制层的数据结构
 */
public class PlayStateData {
	/*
	 * 媒体类型（音乐、视频、图片）
	 */
	public PlayerInterface.MediaType type;

	/*
	 * 播放器状态
	 */
	public PlayerInterface.PlayState state;

	/*
	 * 媒体文件路径URL
	 */
	public String fileURL;

	/*
	 * 播放位置
	 */
	public int pos;

	/*
	 * 播放持续时间
	 */
	public int duration;

	/**
	 * 接收播放器状态数据的服务
	 * 
	 */
	public static interface IPlayStateDataDoer {
		public void onReceive(PlayStateData data);

		public void stopDataTimer();
	}
}
