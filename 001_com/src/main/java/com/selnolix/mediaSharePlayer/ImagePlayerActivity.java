package com.selnolix.mediaSharePlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnolix.mediaSharePlayer.TVPlayerCommon.IImagePlayControl;
import com.selnolix.mediaSharePlayer.common.DecodeEncodeURL;
import com.selnolix.mediaSharePlayer.common.ImageDownLoadThread;
import com.selnolix.mediaSharePlayer.common.customview.AlwaysMarqueeTextView;
import com.selnolix.mediaSharePlayer.common.customview.RoundProgressBar;
import com.selnolix.mediaSharePlayer.common.customview.TouchImageView;
import com.selnolix.mediaSharePlayer.net.NetWorkMonitor;
import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData.IPlayCmdDataDoer;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayState;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImagePlayerActivity extends Activity implements 
	IImagePlayControl, IPlayCmdDataDoer{
	
	private final static String TAG = "ImagePlayerActivity";
	private TouchImageView mTouchImageView;
	private LinearLayout mControlBarLayout;
	private AlwaysMarqueeTextView mImageName;
	private Button mBtnRotateLeft, mBtnRoatRight, mBtnZoomOut, mBtnZoomIn;
	private RoundProgressBar mImageDownLoadProgressBar;
	private ImageView mDownloadFailImageView = null;
	private NetWorkMonitor mNeWorkMoitor;
	private String SAVE_PAHT;
	private ImageDownLoadThread mImageDownLoadThread;
	/**
	 * State object reused for every report: fileURL is set on play and type/state are reset in
	 * init, so each sendData carries the latest values of all three.
	 */
	private PlayStateData mPlayStateData = new PlayStateData();
	/**
	 * Set once by uninit so repeated exit calls (onStop, back, power, exit command) do not resend
	 * the exit state or finish twice.
	 */
	private boolean mHasUninit = false;
	/**
	 * True from play until HMSG_UPDATE_IMAGEVIEW; while set, ENTER and MENU cannot open the
	 * control bar and the D-pad does not pan the image.
	 */
	private boolean mContrlBarLock = false;
	
	/**
	 * Created with the activity, so commands run on the main thread's looper in arrival order. An
	 * exit command is always obeyed; a command for any other media type is not acted on and only
	 * gets the current state sent back.
	 */
	public Handler mReceiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage currentTime: " + System.currentTimeMillis());
			PlayCmdData data = (PlayCmdData) msg.obj;
			if (data != null) {
				Log.d(TAG, "onReceive: "+" data.cmd: "+ (data.cmd==null?null:data.cmd) +" data.fileURL: "+ (data.fileURL!=null?data.fileURL:null));
				// Unregisters before exit; uninit may unregister again if the current media type
				// is still image.
				if (data.cmd == PlayCMD.PLAY_CMD_EXIT) {
					PlayerInterface.mInstance.unregisterDoer();
					exit();
				} else if (data.type != MediaType.MEDIA_TYPE_IMAGE) {
					PlayerInterface.mInstance.sendData(mPlayStateData);
				} else {
					switch (data.cmd) {
					case PLAY_CMD_PLAY:
						// Recorded before play so state reports sent during loading or on failure
						// name this URL.
						mPlayStateData.fileURL = data.fileURL;
						play(data.fileURL);
						Log.d(TAG, "PLAY_CMD_PLAY------------");
						UmengSourceStatistics(data);
						
						break;
					case PLAY_CMD_EXIT:
						exit();
						break;
					case PLAY_CMD_ZOOM_IN:
						zoom(PlayerInterface.IMG_FIXED_ZOOM_MULTIPLE);
						break;
					case PLAY_CMD_ZOOM_OUT:
						zoom(0.8f);
						break;
					case PLAY_CMD_ROTATE_LEFT:
						rotate(-PlayerInterface.IMG_FIXED_ROTATE);
						break;
					case PLAY_CMD_ROTATE_RIGHT:
						rotate(PlayerInterface.IMG_FIXED_ROTATE);
						break;
					default:
						// Unknown commands return here and skip the super call below.
						return;
						
					}
					super.handleMessage(msg);
				}
			} else {
				Log.d(TAG, "data is null !!!!!!");
				
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_player);
		
		mImageDownLoadProgressBar = (RoundProgressBar) findViewById(R.id.imageDownLoadProgressBar);
		mBtnRotateLeft = (Button) findViewById(R.id.rotate_left);
		mBtnRoatRight = (Button) findViewById(R.id.rotate_right);
		mBtnZoomOut = (Button) findViewById(R.id.zoom_out);
		mBtnZoomIn = (Button) findViewById(R.id.zoom_in);
		ContrlButtonOnClickListener ctrl_listener = new ContrlButtonOnClickListener();
		mBtnRotateLeft.setOnClickListener(ctrl_listener);
		mBtnRoatRight.setOnClickListener(ctrl_listener);
		mBtnZoomOut.setOnClickListener(ctrl_listener);
		mBtnZoomIn.setOnClickListener(ctrl_listener);
		
		mControlBarLayout = (LinearLayout) findViewById(R.id.image_widget_container);
		
		mTouchImageView = (TouchImageView) findViewById(R.id.imageView);
		mTouchImageView.setArgment(this);
		
		mImageName = (AlwaysMarqueeTextView) findViewById(R.id.image_name);
		
		mDownloadFailImageView = (ImageView) findViewById(R.id.download_fail); 
		
		mNeWorkMoitor = new NetWorkMonitor(this);
		// The trailing slash lets startDownloadTread append a bare file name, e.g. "a.jpg" is
		// saved as the files directory path plus "/a.jpg".
		SAVE_PAHT = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
		File file = new File(SAVE_PAHT);  
		if (file.exists()) {
			file.mkdirs();
		}
		// The launching intent takes the same path as later intents delivered through onNewIntent.
		init(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
         StatService.onResume(this);
		Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		Log.d(TAG, "onPause");
		MobclickAgent.onPause(this);
         StatService.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Leaving the screen ends the session: exit reports the exit state and finishes, then the
		// decoded bitmap is released.
		exit();
		mTouchImageView.releseImage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Pairs with the monitor created in onCreate.
		mNeWorkMoitor.uninit();
	}
		
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		init(intent);
	}

	private void init(Intent intent){
		// this place must first registrait doer
		PlayerInterface.mInstance.registerDoer(this, MediaType.MEDIA_TYPE_IMAGE);
		
		// Reset for each intent so a reused activity starts reporting from stop; the intent's
		// command is then queued through onReceive and runs after init returns.
		mPlayStateData.type = MediaType.MEDIA_TYPE_IMAGE;
		mPlayStateData.state = PlayState.PLAY_STATE_STOP;
		PlayCmdData data = PlayerInterface.mInstance.getBundleData(intent);
		if (data != null) {
			onReceive(data);
		}
	}
	private void uninit(){
		if (!mHasUninit) {
			mHasUninit = true;
			Log.d(TAG, "uninit");
			setPlayStatAndSend(PlayState.PLAY_STATE_EXIT);
			// Unregisters only while the current media type is image, leaving the interface
			// untouched when another media type is current.
			if (PlayerInterface.mInstance.getCurrentMediaType() == MediaType.MEDIA_TYPE_IMAGE) {
				Log.d(TAG, "unregisterDoer = "+mPlayStateData.type);
				PlayerInterface.mInstance.unregisterDoer();
			}
			// finish leads to onStop, which calls exit again; the flag turns that call into a
			// no-op.
			finish();
		}
	}
	
	private void lockedPlayBar() {
		mContrlBarLock = true;
	}
	
	private void releasePlayBar() {
		mContrlBarLock = false;
	}
	
	/**
	 * Counts one picture play in both analytics agents, labelled by source; a source outside the
	 * three listed sends an empty map and an empty label.
	 */
	public void UmengSourceStatistics(PlayCmdData data)
	{
		Map<String, String> map = new HashMap<String, String>();
		String source = "";
		switch (data.source) {
		case MEDIA_SOURCE_MediaCloud:
			map.put("PlayPictureNum", "MediaCloud");
			source = "MediaCloud";
			break;
		case MEDIA_SOURCE_DLNA:
			map.put("PlayPictureNum", "DLNA");
			source = "DLNA";
			break;
		case MEDIA_SOURCE_AIRPLAY:
			map.put("PlayPictureNum", "Airplay");
			source = "Airplay";
			break;
		default:
			break;
		}
		MobclickAgent.onEvent(ImagePlayerActivity.this, "PlayPictureNum", map);
		StatService.trackCustomEvent(ImagePlayerActivity.this, "PlayPictureNum", source);
	}
	
	@Override
	public void onReceive(PlayCmdData data) {
		
		Log.d(TAG, "onReceive currentTime: " + System.currentTimeMillis());
		// Posting instead of calling directly puts every command, including the one from the
		// launch intent, onto the handler's thread in order.
		Message msg = new Message();
		msg.obj = data;
		mReceiveHandler.sendMessage(msg);
	}

	private void setPlayStatAndSend(PlayState playState) {
		// Mutates the shared object, so this state also appears in later reports such as the reply
		// to non-image commands.
		mPlayStateData.state = playState;
		if (null != PlayerInterface.mInstance) {
			PlayerInterface.mInstance.sendData(mPlayStateData);
			Log.d(TAG, "setPlayStatAndSend: mPlayStateData.state: "+mPlayStateData.state+"  mPlayStateData.fileURL: "+(mPlayStateData.fileURL==null?null:mPlayStateData.fileURL));
		}
	}

	@Override
	public void play(String fileURL) {
		// A null URL goes straight to the failure path, which shows the error icon and reports an
		// error state.
		if (fileURL == null) {
			Log.d(TAG, "fileURL is null !!!!!!");
			Message message = new Message();
			message.what = HandlerMsg.HMSG_LOAD_FAIL.ordinal();
			mHandler.sendMessage(message);
		} else {
			int pos = fileURL.lastIndexOf("/");
			String imgName = fileURL.substring(pos + 1, fileURL.length());
			
			// Keeps the bar closed and panning off until the image is shown.
			lockedPlayBar();
		
			/** 释放一个线程，下载地址加载图片 **/
			startDownloadTread(fileURL, imgName);
		}
	}
	
	/**
	 * 开启图片下载线程，由这个线程负责下载地址然后保存成本地图片
	 * 
	 * @param url
	 * @param fileName
	 */
	private void startDownloadTread(String url, String fileName) {
		
		//每次开启线程之前，先停止已经在运行的线程
		stopDownloadTread();
		if(url.contains("http://"))
		{
			//将字符串中的中文转编码
			url = DecodeEncodeURL.encodeURL(url);
			//创建一个文件下载线程对象
			mImageDownLoadThread = new ImageDownLoadThread(SAVE_PAHT, mHandler);
			//调用线程的下载方法
			mImageDownLoadThread.down(url, SAVE_PAHT + fileName);
		}else
		{
			mTouchImageView.decodeImage(url);
		}
        
	}
	
	private void stopDownloadTread() {
		if (mImageDownLoadThread == null)
			return;
		// Only a thread that is still running is aborted; a finished one is simply replaced by the
		// next download.
		if (mImageDownLoadThread != null
				&& mImageDownLoadThread.isAlive() == true)
			mImageDownLoadThread.abortDown();
	}

	/** Exit **/
	@Override
	public void exit() {
		uninit();
	}

	@Override
	public void rotate(float angle) {
		mTouchImageView.rotate(angle);
	}

	@Override
	public void zoom(float factor) {
		mTouchImageView.zoom(factor);
	}

	@Override
	public void move(int x, int y) {
		mTouchImageView.move(x, y);
	}

	
	/**
	 * Shows the bar, restarts its hide timer and puts focus on the rotate-left button so D-pad
	 * keys move between the bar's buttons.
	 */
	private void showControlBar()
	{
		mControlBarLayout.setVisibility(View.VISIBLE);
		timerHidePlayBar();
		mBtnRotateLeft.setFocusable(true);
		mBtnRotateLeft.setFocusableInTouchMode(true);
		mBtnRotateLeft.requestFocus();
		mBtnRotateLeft.requestFocusFromTouch();
		
	}
	/**
	 * Maps each bar button by view id; zoom out uses the reciprocal of the zoom-in multiple, so
	 * for a multiple m one press of each scales by m × 1/m = 1.
	 */
	private class ContrlButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.rotate_left) {
				rotate(-PlayerInterface.IMG_FIXED_ROTATE);

			} else if (i == R.id.rotate_right) {
				rotate(PlayerInterface.IMG_FIXED_ROTATE);

			} else if (i == R.id.zoom_out) {
				zoom(1.0f / PlayerInterface.IMG_FIXED_ZOOM_MULTIPLE);

			} else if (i == R.id.zoom_in) {
				zoom(PlayerInterface.IMG_FIXED_ZOOM_MULTIPLE);

			}

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each handled key restarts the hide timer and then falls through to the default handling;
		// unhandled keys return false without either.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first hides a visible bar; only a press with the bar hidden exits.
			if (mControlBarLayout.getVisibility() == View.VISIBLE) {
				mControlBarLayout.setVisibility(View.INVISIBLE);
				return true;
			}
			exit();
			break;
		case KeyEvent.KEYCODE_PROG_RED:
			zoom(PlayerInterface.IMG_FIXED_ZOOM_MULTIPLE);
			break;
		case KeyEvent.KEYCODE_PROG_GREEN:
			zoom(1.0f / PlayerInterface.IMG_FIXED_ZOOM_MULTIPLE);
			break;
		case KeyEvent.KEYCODE_PROG_YELLOW:
			rotate(PlayerInterface.IMG_FIXED_ROTATE);
			break;
		case KeyEvent.KEYCODE_PROG_BLUE:
			rotate(-PlayerInterface.IMG_FIXED_ROTATE);
			break;
		case KeyEvent.KEYCODE_ENTER:
			if ((!mContrlBarLock)&&mControlBarLayout.getVisibility() == View.INVISIBLE) {
				showControlBar();
			}
			break;
		// With the bar hidden and no load in progress, up and down pan the image by the fixed
		// offset.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if ((!mContrlBarLock)&&mControlBarLayout.getVisibility() == View.INVISIBLE)
				move(0, PlayerInterface.IMG_FIXED_OFFSET);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if ((!mContrlBarLock)&&mControlBarLayout.getVisibility() == View.INVISIBLE)
				move(0, -PlayerInterface.IMG_FIXED_OFFSET);
			break;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!mContrlBarLock) {
				// With the bar visible, left and right are left to focus navigation, except at the
				// end buttons, where returning true keeps focus inside the bar.
				if (mControlBarLayout.getVisibility() == View.VISIBLE) {
					// focus is already on the first button, consume the key
					if (mBtnRotateLeft.isFocused()) {
						return true;
					}

				} else {
					move(-PlayerInterface.IMG_FIXED_OFFSET, 0);
				}
			} 
			break;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!mContrlBarLock) {
				if (mControlBarLayout.getVisibility() == View.VISIBLE) {
					// focus is already on the last button, consume the key
					if (mBtnZoomIn.isFocused()) {
						return true;
					}

				} else {
					move(PlayerInterface.IMG_FIXED_OFFSET, 0);
				}
			}
			break;
			
		// MENU toggles the bar; hiding works even while locked, showing does not.
		case KeyEvent.KEYCODE_MENU:
			if (mControlBarLayout.getVisibility() == View.VISIBLE) {
				mControlBarLayout.setVisibility(View.INVISIBLE);
			} else {
				if (!mContrlBarLock) {
					showControlBar();
				}
			}
			break;
		case KeyEvent.KEYCODE_POWER:
			Log.d(TAG,"KEYCODE_POWER");
		    // Starts the home screen, then exits the player.
		    Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent); 
            Log.d(TAG, "back to home");
            exit();
			break;
		default:
			return false;
		}
		timerHidePlayBar();
		return super.onKeyDown(keyCode, event);
	}

	/** 自动隐藏控制条 */
	private void timerHidePlayBar() {
		Message message = new Message();
		message.what = HandlerMsg.CTRL_BAR_AUTO_HIDE.ordinal();
		// Removing any pending hide first means only the latest call's 7000 ms countdown applies,
		// e.g. keys at 0 s and 5 s hide the bar at 12 s.
		mHandler.removeMessages(message.what);
		mHandler.sendMessageDelayed(message, 7000);
	}
	
	/**
	 * Message codes for mHandler, which maps msg.what back with values()[msg.what]; senders must
	 * use ordinal(), and reordering the constants changes every code.
	 */
	public enum HandlerMsg {
		HMSG_DOWN_SUC,         // handler msg 下载成功
		HMSG_DOWN_PROGRESS,    // handler msg 下载进度
		HMSG_UPDATE_IMAGEVIEW,// handler msg 更新ImageView
		HMSG_LOAD_FAIL,        // handler msg 加载地址失败
		CTRL_BAR_AUTO_HIDE,    // handler msg 隐藏控制条
		DISK_INSUFFICIENT,     // handler msg 磁盘空间不足
		SHOW_PROGRESS_BAR;      //handler msg 显示进度条

	}

	public Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(final Message msg) {
			// A what outside the ordinal range throws ArrayIndexOutOfBoundsException here.
			switch (HandlerMsg.values()[msg.what]) {
			case HMSG_DOWN_SUC: {
				// The downloaded file's path arrives in the message bundle under "ImagePath".
				String path = msg.getData().getString("ImagePath");
				mTouchImageView.decodeImage(path); 
				mImageDownLoadProgressBar.setVisibility(View.INVISIBLE);
				mTouchImageView.setVisibility(View.VISIBLE);
				mDownloadFailImageView.setVisibility(View.INVISIBLE);
                Log.d(TAG, "DownLoadSUC time: " + System.currentTimeMillis());
                Log.d(TAG, "DownLoadSUC use time: " + (System.currentTimeMillis() - mUsedTime));
			}
				break;
				
			case HMSG_DOWN_PROGRESS: {
				int progress = msg.arg1;
				// Zero and negative values are ignored, so only SHOW_PROGRESS_BAR resets the bar
				// to zero.
				if (progress > 0) {
					mImageDownLoadProgressBar.setProgress(progress);
				}
			}
				break;
				
			case HMSG_UPDATE_IMAGEVIEW: {
				// Last step of a load: shows the bitmap, sets the decoded name as title, unlocks
				// the bar and reports the stop state.
				mTouchImageView.updateBitmap();
				Bundle data = msg.getData();
				String imageName = data.getString("ImageName");
				mImageName.setText(DecodeEncodeURL.decodeUrl(imageName));
				releasePlayBar();
				setPlayStatAndSend(PlayState.PLAY_STATE_STOP);
                Log.d(TAG, "Show image over time: "
                        + System.currentTimeMillis());
                Log.d(TAG,
                        "Total use time: "
                                + (System.currentTimeMillis() - mUsedTime));
			}
				break;
				
			case CTRL_BAR_AUTO_HIDE: {		
				mControlBarLayout.setVisibility(View.INVISIBLE);
		    }
			    break;
			    
			case HMSG_LOAD_FAIL: {
				Toast err_toast = Toast.makeText(getApplicationContext(),
						R.string.image_load_fail, Toast.LENGTH_SHORT);
				err_toast.setGravity(Gravity.CENTER, 0, 0);
				err_toast.show();
				mImageDownLoadProgressBar.setVisibility(View.INVISIBLE);
				mTouchImageView.setVisibility(View.INVISIBLE);
				mDownloadFailImageView.setVisibility(View.VISIBLE);
				// Reports the error state with the URL recorded by the last play command.
				setPlayStatAndSend(PlayState.PLAY_STATE_ERROR);
				Log.d(TAG, "HMSG_LOAD_FAIL");
				break;
			}
			case DISK_INSUFFICIENT: {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.disk_space_insufficient, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			case SHOW_PROGRESS_BAR: {
				Log.d(TAG, "SHOW_PROGRESS_BAR");
				// Reset before showing so progress from a previous download is not displayed.
				mImageDownLoadProgressBar.setProgress(0);
				mImageDownLoadProgressBar.setVisibility(View.VISIBLE);
				mControlBarLayout.setVisibility(View.INVISIBLE);
				
			}
				
			break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private long mUsedTime = 0;
}
