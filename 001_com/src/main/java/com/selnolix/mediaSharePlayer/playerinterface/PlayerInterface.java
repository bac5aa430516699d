/*
 * Routes commands and state reports between the control layer and the player screens through the
 * single shared instance. A command goes to the registered command doer if it is an exit or
 * matches the media type given at registration. Otherwise a play command starts the activity for
 * its type, with the command packed into Bundle extras that getBundleData unpacks. Registering the
 * state doer also supplies the Context, and no command is handled until that has happened.
 * unregisterDoer drops the command doer and the media type but keeps the state doer and the
 * context.
 */
package com.selnolix.mediaSharePlayer.playerinterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selnolix.mediaSharePlayer.ImagePlayerActivity;
import com.selnolix.mediaSharePlayer.MusicPlayerActivity;
import com.selnolix.onlineplayer.OnlinePlayerActivity;

/**
 * 播放器界面模块接口
 * 
 */
public class PlayerInterface {
	private static final String TAG = "PlayerInterface";

	/*
	 * 图片播放器默认顺时针旋转度数
	 */
	public static final float IMG_FIXED_ROTATE = 90.0f;

	/*
	 * 图片控制上下移动默认偏移量
	 */
	public static final int IMG_FIXED_OFFSET = 80;

	/*
	 * 图片控制默认缩放系数
	 */
	public static final float IMG_FIXED_ZOOM_MULTIPLE = 1.25f;

	/*
	 * 音频快进或快退时默认的步长
	 */
	public static final int AV_FIXED_STEP_LEN_MUSIC = 10000;

	/*
	 * 视频快进或快退时默认的步长
	 */
	public static final int AV_FIXED_STEP_LEN_VIDEO = 60000;

	/**
	 * PlayerInterface单例对象
	 */
	public static PlayerInterface mInstance = new PlayerInterface();

	/**
	 * The constructor is private, so mInstance is the only instance.
	 */
	private PlayerInterface() {
	}

	/*
	 * 该变量用来设置/释放当前播放器模块对控制模块的“所有权”
	 * 
	 * 正常播放期间，当前控制模块负责更新所有播放器相关的UI显示，如当前播放的音乐文件的名字、播放图片的名称等 注意：这个字段
	 * 没有必要和具体的操作者进行关联。因为我们的前提是同一时间只能有一个操作者在操作播放器，而该操作者只能是有最新一次 控制行为的模块。
	 */
	private MediaType mCurrentMediaType = null;

	/**
	 * 获取当前界面控制模块上一次对播放器的控制行为类型，同一时刻仅有一个，该状态在退出播放器时候取消
	 * 
	 * @return 上一次控制行为类型
	 */
	public synchronized MediaType getCurrentMediaType() {
		return mCurrentMediaType;
	}

	/**
	 * 设置当前界面控制模块对播放器的控制行为类型，同一时刻仅有一个，该状态在退出播放器时候取消
	 * 
	 * @param type
	 *            播放器控制行为类型
	 */
	public synchronized void setCurrentMediaType(MediaType type) {
		mCurrentMediaType = type;
	}

	/*******************************************
	 * @category 播放器控制数据的发送与接收
	 */

	/**
	 * 发送控制数据，用控制数据控制界面数据显示
	 * 
	 * @param data
	 *            播放器控制数据
	 */
	public void sendData(PlayCmdData data) {

		// data must be non-null, since its fields are read here.
		Log.d(TAG, "sendData()\t" + " type=" + data.type + ", cmd=" + data.cmd + ", fileURL=" + data.fileURL + ", fileName=" + (null == data.fileName ? null : data.fileName) + ", source="
				+ data.source);

		// 测试线程ID
		Log.d(TAG, "------------------" + "Thread.currentThread: " + Thread.currentThread().getId());

		// The context is set only by the state-doer registerDoer, so until it runs every command
		// is dropped, even one a registered command doer could take.
		if (mCallerContext == null) {
			Log.d(TAG, "coller no register !!!");
			return;
		}

		// TODO:考虑需不需要加锁
		if (mPlayCmdDataDoer != null && data.cmd == PlayCMD.PLAY_CMD_EXIT) {
			// 如果在退出播放器可能会出现在设置新的Doer时出现覆盖掉，导致没有调DOER的onReceive()情况所以先判断成立先调用；
			mPlayCmdDataDoer.onReceive(data);

		} else if (mPlayCmdDataDoer != null && data.type == getCurrentMediaType()) {
			// This branch is taken only when the command's type equals the type given at
			// registration. A play command of another type skips the doer and starts that type's
			// activity instead.
			Log.d(TAG, "mPlayCmdDataDoer: " + "onReceive");
			mPlayCmdDataDoer.onReceive(data);
		} else if (data.type != null && data.cmd == PlayCMD.PLAY_CMD_PLAY) {
			// Activity类型
			Intent intent = null;
			switch (data.type) {
			// Todo:创建不同的Activity
			case MEDIA_TYPE_VIDEO:
				Log.d(TAG, "MEDIA_TYPE_VIDEO");
				intent = new Intent(mCallerContext, OnlinePlayerActivity.class);
				// This flag lets the activity start from a Context that is not an Activity, such
				// as a service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;

			case MEDIA_TYPE_MUSIC:
				intent = new Intent(mCallerContext, MusicPlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case MEDIA_TYPE_IMAGE:
				intent = new Intent(mCallerContext, ImagePlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			default:
				break;
			}
			if (intent != null) {
				// The started activity can rebuild the command from these extras with
				// getBundleData.
				intent.putExtras(writeBundle(data));
				mCallerContext.startActivity(intent);
			}
			Log.d(TAG, "mPlayCmdDataDoer: " + "start Activity");
		}
	}

	/**
	 * 该接口运行在PLAYER LAYER，用于在播放状态发生变化时，及时通知UI LAYER。
	 * 
	 * @param data
	 *            播放器状态数据
	 */
	public void sendData(PlayStateData data) {
		// If no state doer is registered, the report is dropped.
		if (mPlayStateDataDoer != null) {
			mPlayStateDataDoer.onReceive(data);
		}
	}

	private PlayCmdData.IPlayCmdDataDoer mPlayCmdDataDoer;
	private PlayStateData.IPlayStateDataDoer mPlayStateDataDoer;
	private Context mCallerContext;

	/**
	 * 注册控制命令接收器
	 * 
	 * @param doer
	 *            控制命令接收器
	 */
	public void registerDoer(PlayCmdData.IPlayCmdDataDoer doer, MediaType type) {
		// A new registration replaces the previous doer. Passing the type also sets the current
		// media type, which decides which commands reach this doer.
		mPlayCmdDataDoer = doer;
		setCurrentMediaType(type);
	}

	/**
	 * 注册状态数据接收器
	 * 
	 * @param doer
	 *            状态数据接收器
	 */
	public void registerDoer(PlayStateData.IPlayStateDataDoer doer, Context c) {
		mPlayStateDataDoer = doer;
		// This is the only place the Context is set.
		mCallerContext = c;
	}

	/**
	 * 注销所有已经注册的接收器
	 */
	public void unregisterDoer() {
		// Only the command doer is cleared here; the state doer and the context stay registered.
		if (mPlayCmdDataDoer != null) {
			mPlayCmdDataDoer = null;
		}

		/*
		 * 一旦播放器界面层结束（包括暂停），则要将控制模块的“所有权”释放掉 注意：
		 * 1、这里和mPlayCmdDataDoer不一样，后者是只要unregisterDoer()动作发生就必须将其对应的操 作变量置为空；
		 * 2、本字段的原则是UI销毁时就销毁对自身控制模块的“所有权”，因为在进程未结束前UI和控制模块是不能分开的 3、
		 * XXX:注意本字段与mPlayCmdDataDoer的关系，前者不能依赖后者，因为会出现前者的所有权已经释放了，而后者还没有被释放； 反之，后者依赖前者是可以的。
		 */
		setCurrentMediaType(null);
		Log.d(TAG, "unregisterDoer");
	}

	/**
	 * 将Intent中保存的bundle信息解析出来，并放入到PlayCmdData结构体中
	 * 
	 * @param it
	 *            intent
	 * @return PlayCmdData
	 */
	public PlayCmdData getBundleData(Intent it) {
		Bundle b = it.getExtras();
		PlayCmdData data = null;
		if (null != b) {
			data = new PlayCmdData();
			// Enums are stored as ordinals. A missing key reads as 0, which gives
			// MEDIA_TYPE_MUSIC, MEDIA_SOURCE_MediaCloud and PLAY_CMD_PLAY. An ordinal past the end
			// of values() throws.
			data.type = MediaType.values()[b.getInt("MediaType")];
			data.source = MediaSource.values()[b.getInt("MediaSource")];
			data.cmd = PlayCMD.values()[b.getInt("PlayCMD")];
			data.pos = b.getInt("Position");
			data.fileURL = b.getString("FileURL");
			// writeBundle stores FileName only when it is non-null, so the null default covers
			// that case.
			data.fileName = b.getString("FileName", null);
			data.rotate = b.getFloat("Rotate", 0.0f);
			data.zoomMultiple = b.getFloat("ZoomMultiple", 0.0f);
			data.xOffset = b.getInt("XOffset", 0);
			data.yOffset = b.getInt("YOffset", 0);
			data.isThumbnail = b.getBoolean("IsThumbnail", false);
		}
		// Returns null when the intent carries no extras.
		return data;
	}

	/**
	 * 创建bundle
	 * 
	 * @param data
	 *            封装在bundle中的数据结构体
	 * @return bundle
	 */
	private Bundle writeBundle(PlayCmdData data) {

		Bundle b = new Bundle();

		// A null type is stored as the MEDIA_TYPE_IMAGE ordinal (2) and a null source as
		// MediaCloud (0). getBundleData reads those back as IMAGE and MediaCloud.
		b.putInt("MediaType", (null == data.type) ? MediaType.MEDIA_TYPE_IMAGE.ordinal() : data.type.ordinal());
		b.putInt("MediaSource", (null == data.source) ? MediaSource.MEDIA_SOURCE_MediaCloud.ordinal() : data.source.ordinal());
		// cmd has no null fallback. The only caller passes play commands, so it is non-null there.
		b.putInt("PlayCMD", data.cmd.ordinal());
		b.putInt("Position", data.pos);
		b.putString("FileURL", data.fileURL);
		if (null != data.fileName) {
			b.putString("FileName", data.fileName);
		}
		b.putFloat("Rotate", data.rotate);
		b.putFloat("ZoomMultiple", data.zoomMultiple);
		b.putInt("XOffset", data.xOffset);
		b.putInt("YOffset", data.yOffset);
		b.putBoolean("IsThumbnail", data.isThumbnail);

		return b;
	}

	/**
	 * 播放器模块音视频源类型
	 * 
	 */
	public enum MediaSource {
		/**
		 * The first constant is what getBundleData yields when the MediaSource key is missing.
		 */
		MEDIA_SOURCE_MediaCloud, MEDIA_SOURCE_DLNA, MEDIA_SOURCE_AIRPLAY, MEDIA_SOURCE_MicroEyeshot, MEDIA_SOURCE_WEBVIDEO
	}

	/**
	 * 播放器模块音视频格式类型
	 * 
	 */
	public enum MediaType {
		/**
		 * MUSIC is ordinal 0, so a missing MediaType reads as music, while writeBundle stores a
		 * null type as image.
		 */
		MEDIA_TYPE_MUSIC, MEDIA_TYPE_VIDEO, MEDIA_TYPE_IMAGE
	}

	/**
	 * 播放器命令类型
	 * 
	 * @category Enum-类型 PlayCMD
	 */
	public enum PlayCMD {
		/*
		 * 通用命令
		 */
		PLAY_CMD_PLAY, // 播放
		PLAY_CMD_PAUSE, // 暂停
		PLAY_CMD_RESUME, // 恢复
		PLAY_CMD_STOP, // 停止
		PLAY_CMD_SEEK, // 音视频拖动
		/**
		 * An exit command reaches a registered doer whatever the current media type is.
		 */
		PLAY_CMD_EXIT, // 退出（整个播放过程终止）

		/*
		 * 图片命令
		 */
		PLAY_CMD_ZOOM_IN, // 放大
		PLAY_CMD_ZOOM_OUT, // 缩小
		PLAY_CMD_ROTATE_LEFT, // 左转（逆时针）
		PLAY_CMD_ROTATE_RIGHT, // 右转（顺时针）

		/*
		 * 音视频命令
		 */
		PLAY_CMD_FORWARD, // 音视频快进
		PLAY_CMD_BACKWARD // 音视频快退
	}

	/**
	 * 播放器状态类型
	 * 
	 * @category Enum-类型 PlayState
	 */
	public enum PlayState {
		PLAY_STATE_ERROR, // 播放错误
		PLAY_STATE_PLAY, // 播放中
		PLAY_STATE_PAUSE, // 暂停
		PLAY_STATE_STOP, // 播放完毕
		PLAY_STATE_EXIT // 退出播放器（退出程序）
	}
}
