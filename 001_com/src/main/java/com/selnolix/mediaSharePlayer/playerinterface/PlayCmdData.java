/*
 * Holds one command sent to the player screens: what media it concerns, what to do, where it came
 * from, the start position, and the rotate, zoom, offset and thumbnail values that image commands
 * use.
 */
package com.selnolix.mediaSharePlayer.playerinterface;

/*
 * 控制层发往播放器界面层的数据结构
 */
public class PlayCmdData {
	/*
	 * 媒体类型（音乐、视频、图片）
	 */
	public PlayerInterface.MediaType type;

	/*
	 * 播放器控制命令
	 */
	public PlayerInterface.PlayCMD cmd;

	/*
	 * 媒体源（云空间、DLNA、AirPlay等）
	 */
	public PlayerInterface.MediaSource source;

	/*
	 * 媒体文件路径URL
	 */
	public String fileURL;

	/*
	 * 媒体文件名
	 */
	public String fileName;

	/*
	 * 播放开始位置
	 */
	public int pos;

	/*
	 * 旋转角度
	 */
	public float rotate;

	/*
	 * 缩放倍数
	 */
	public float zoomMultiple;

	/*
	 * x轴偏移
	 */
	public int xOffset;

	/*
	 * y轴偏移
	 */
	public int yOffset;

	/*
	 * 图片缩略图标志
	 */
	public boolean isThumbnail;

	/**
	 * 接收播放器控制数据的服务
	 * 
	 */
	public static interface IPlayCmdDataDoer {
		public void onReceive(PlayCmdData data);
	}

	@Override
	public String toString() {
		// Only the first six fields are printed; the rotate, zoom, offset and thumbnail values are
		// left out.
		return "MediaType:" + this.type + "--PlayCMD:" + cmd + "--MediaSource:" + source + "--fileURL:" + fileURL + "--fileName:" + fileName + "--pos:" + pos;
	}
}
