/*
 * Implements the shared playback controller for the audio and video player screens, with
 * subclasses supplying the actual media engine through the abstract *AV methods. Commands arrive
 * on any thread through onReceive and are replayed on the handler thread by mReceiveHandler, which
 * derives the display name and dispatches to play, pause, resume, stop or seek. Each state change
 * goes through setPlayStatAndSend, which writes into the shared mPlayStateData and reports it to
 * PlayerInterface.mInstance. A one-second handler timer refreshes the position while playing, and
 * a five-second timer hides the video play bar after the last interaction. Subclasses must call
 * setContentView and then init(), and must call onPreparedAV, onErrorAV and onCompletionAV from
 * their engine callbacks.
 */
package com.selnolix.mediaSharePlayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.mediaSharePlayer.common.DecodeEncodeURL;
import com.selnolix.mediaSharePlayer.common.MatrixFocusManager;
import com.selnolix.mediaSharePlayer.common.ToolFunctions;
import com.selnolix.mediaSharePlayer.net.NetWorkMonitor;
import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayState;

/**
 * Base activity that turns remote commands, remote-control keys and touches into calls on the
 * subclass's media engine and keeps the play bar and the reported state in step with it.
 */
public   abstract class AVPlayerActivity extends Activity implements TVPlayerCommon.IAVPlayControl, PlayCmdData.IPlayCmdDataDoer{
    
    private static final String TAG = "AVPlayerActivity";

    /**
     * Engine hooks that a subclass implements; all positions and durations passed to or returned
     * by them are in milliseconds, matching the seekbar range and PlayStateData.pos.
     */
    protected abstract void setUriAV(Uri uri);
    protected abstract void playAV();
    protected abstract void stopAV();
    protected abstract void pauseAV();
    protected abstract void seekAV(int ms);
    protected abstract void resumeAV();
    protected abstract int getCurTimeAV();
    protected abstract int getTotalTimeAV();
    protected abstract boolean isPlayingAV();
    
    /** 显示的文件名 */
    protected String mFileName;
    /** 标识是否是 视屏 还是音频 */
    protected boolean mIsVideo;
    /**
     * Period of the position refresh: each tick reads getCurTimeAV, redraws the seekbar and sends
     * a PLAY report while playback continues.
     */
    private static final int TIMER_INTERVAL_UPDATE_SEEKBAR = 1000; // ms
    //控件
    private ImageButton mIbtnPlay;
    private ImageButton mIbtnPause;
    private SeekBar mSeekbar;
    private TextView mTVFileName;
    private TextView mTVPlayTime;//当前播放时间
    private TextView mTVTotalTime;//总时间
    /**
     * Container of the seekbar and buttons; MatrixFocusManager shows and hides it as a whole.
     */
    private RelativeLayout mLLPlaybar;  
    /** 提示层 */
    private ProgressBar mWarnProgress;//转圈的背景
    private TextView mWarnTextView;//提示文字
    
    /** 按键的监听事件 */
    View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean ret = false;
            Log.d(TAG, "onKey( " + v.getClass() + ", " + keyCode + ", )");
            if (event.getAction() == KeyEvent.ACTION_DOWN) {//按键按下时触发的事件
                final int id = v.getId();
                // With the seekbar focused, left and right step the position by the fixed step
                // instead of moving focus.
                if (id == R.id.video_seekbar) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        backward();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        forward();
                        break;
                    default:
                        return ret;
                    }
                } 
                else if (id == R.id.ibtn_play) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        //当前处于暂停则恢复，否则重新播放
                        if (mPlayStateData.state == PlayerInterface.PlayState.PLAY_STATE_PAUSE) {
                            resume();
                        }
                        else {
                            play(mPlayCmdData.fileURL);
                        }
                        break;
                    default:
                        return ret;
                    }
                }
                else if (id == R.id.ibtn_pause) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        pause();
                        break;
                    default:
                        return ret;
                    }
                }
                else {
                    return ret;
                }
                // Every handled key restarts the hide countdown so the bar stays up while the user
                // is active.
                timerHidePlaybar();
                ret = true;
            }
                    
            return ret;
        }
    };
    
    /**
     * Touch or click path for the buttons, mirroring the ENTER handling in mKeyListener.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick(" + v.getClass() + ")");
            final int id = v.getId();
            if (id == R.id.video_seekbar) {
                seek(mSeekbar.getProgress());
            }
            else if (id == R.id.ibtn_play) {
                if (mPlayStateData.state == PlayerInterface.PlayState.PLAY_STATE_PAUSE) {
                    resume();
                }
                else {
                    play(mPlayCmdData.fileURL);
                }
            }
            else if (id == R.id.ibtn_pause) {
                pause();
            }
            else {
                return;
            }
            timerHidePlaybar();        
        }
    };
    
    public enum HandlerMsg {
        HMSG_TIMER_UPDATE_SEEKBAR, // 定时刷新seekbar
        HMSG_HIDE_PLAYBAR, 
    }
    
    /** handle刷新数据 */
    public Handler mHandler = new Handler() {
        // Message codes are HandlerMsg ordinals; any what value outside that enum would throw when
        // indexing values().
        @Override
        public void handleMessage(Message msg) { 
            switch (HandlerMsg.values()[msg.what]) {
            case HMSG_TIMER_UPDATE_SEEKBAR:                
                // After exit no further refresh is done and the timer is not re-armed, so the loop
                // stops.
                if (PlayState.PLAY_STATE_EXIT != mPlayStateData.state) {
                    mPlayStateData.pos = getCurTimeAV();
                    timerUpdateUI();
                    // 仍在播放则回传播放状态并继续定时刷新
                    if (mPlayStateData.state == PlayState.PLAY_STATE_PLAY || isPlayingAV()) {
                        setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
                        sendEmptyMessageDelayed(HandlerMsg.HMSG_TIMER_UPDATE_SEEKBAR.ordinal(), TIMER_INTERVAL_UPDATE_SEEKBAR);
                    }
                }
                break;
            case HMSG_HIDE_PLAYBAR:
                // Fired five seconds after the last timerHidePlaybar call; hiding is skipped when
                // the bar is already hidden.
                if (mFocusManager.isContainerShow()) {
                    mFocusManager.setContainershow(false);
                }
                break;
            default:
                break;
            }
        }
    };

    // 最近一次处理的播放命令
    protected PlayCmdData mPlayCmdData = new PlayCmdData();
    
    /**
     * Single mutable state record shared by every report sent to PlayerInterface; each setter
     * updates a field here before setPlayStatAndSend sends it.
     */
    protected PlayStateData mPlayStateData = new PlayStateData();

    /**
     * Runs on the thread that created the activity, so commands posted by onReceive from other
     * threads touch views and the engine only there.
     */
    public Handler mReceiveHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	Log.d(TAG, "onReceive in UI thread");
            PlayCmdData cmdData = (PlayCmdData) msg.obj;

            Log.d(TAG, "onReceive()\t type=" + cmdData.type + ", cmd=" + cmdData.cmd +
                ", fileURL=" + cmdData.fileURL + 
                ", fileName=" + (cmdData.fileName == null ? null : (cmdData.fileName)) +
                ", source=" + cmdData.source);
            // An EXIT command is honoured regardless of media type.
            if(cmdData.cmd==PlayerInterface.PlayCMD.PLAY_CMD_EXIT){
                //收到exit返回的命令时，先取消注册在退出
                PlayerInterface.mInstance.unregisterDoer();
                exit(); 
            }else if(cmdData.type!=(mIsVideo?PlayerInterface.MediaType.MEDIA_TYPE_VIDEO:PlayerInterface.MediaType.MEDIA_TYPE_MUSIC)){ 
                    setPlayStatAndSend(mPlayStateData.state);
                    
            }else{
    		//  AirPlay 在时长未知时发来的暂停、拖动、恢复命令不执行，只回传当前状态
    		if(cmdData.source!=null && mPlayStateData.duration <= 0 
    				&& cmdData.source==PlayerInterface.MediaSource.MEDIA_SOURCE_AIRPLAY
                    && (cmdData.cmd==PlayerInterface.PlayCMD.PLAY_CMD_PAUSE
                    ||cmdData.cmd==PlayerInterface.PlayCMD.PLAY_CMD_SEEK
                    || cmdData.cmd==PlayerInterface.PlayCMD.PLAY_CMD_RESUME)){
    			// duration stays zero until onPlayUpdateUI or timerUpdateUI store a positive
    			// total, so during that window these commands are only acknowledged.
    			Log.d(TAG, "sikp cmd !");
    			setPlayStatAndSend(mPlayStateData.state);
    			
    		}else{
                    // The display name is updated only when a command carries a URL, so PAUSE or
                    // SEEK without one keep the previous name.
                    if(cmdData.fileURL!=null){
    		        	//如果有OSD名字，则用传入的OSD名字，否则用uri的名字作为OSD名字
    		            if(cmdData.fileName!=null){//如果传入的fileName不为null的话，则使用fileName
    		            	mFileName = cmdData.fileName;
    		            }else if(cmdData.source!=null &&
    		                    cmdData.source == PlayerInterface.MediaSource.MEDIA_SOURCE_MediaCloud){
								// For this source the last path segment, URL-decoded, becomes the
								// name; a URL with no slash leaves the old name.
								int idx = cmdData.fileURL.lastIndexOf("/");                                  
								if (idx != -1) {                                                               
								    mFileName = DecodeEncodeURL.decodeUrl(cmdData.fileURL.substring(idx + 1));
								}  
    		            }
    		            else{
            			    // 地址过长时保留首尾部分，否则取最后一段路径作为文件名
            			    String url = DecodeEncodeURL.decodeUrl(cmdData.fileURL);
            			    // The length test uses the decoded URL while the fallback below slices
            			    // the raw one.
            			    if(url.length()>50){
            			        // Example: a decoded URL of 80 characters gives its first 29
            			        // characters, then "...", then its last 20, 52 characters in all.
            			        mFileName = url.substring(0, 29) + "..." + url.substring(url.length() - 20, url.length());
            			    }
            			    else{
            			        int idx = cmdData.fileURL.lastIndexOf("/");
            			        if(idx!=-1){
            			            mFileName = DecodeEncodeURL.decodeUrl(cmdData.fileURL.substring(idx + 1));
            			        }
            			    }
    		            }
                    }

                		// play compares its argument with mPlayCmdData.fileURL, which still holds
                		// the previous command, to decide between resuming the same file and
                		// loading a new one.
                		switch (cmdData.cmd) {
                		case PLAY_CMD_PLAY:
                			//此处一定要放到mCmdData=cmd之前，在play里面需要拿到mPlayCmdData来获得上一次播放的URL
                			play(cmdData.fileURL);
                			break;
                		case PLAY_CMD_PAUSE:
                			pause();
                			break;
                		case PLAY_CMD_RESUME:
                			if (mPlayStateData.state == PlayerInterface.PlayState.PLAY_STATE_PAUSE) {
                				resume();
                			}                
                			break;
                		case PLAY_CMD_STOP:
                			stop(PlayerInterface.PlayState.PLAY_STATE_STOP);
                			break;
                		case PLAY_CMD_SEEK:
                			seek(cmdData.pos);         
                			break;
                		default:                
                			return;
                		}
                 //update uri,cache the remit seek doer's url!
                if (cmdData.fileURL != null) {
                	// Example: after PLAY of file A, a later SEEK with no URL replaces the command
                	// but copies A back, so the play button can still replay A.
                	mPlayCmdData=cmdData;
                }
                else {
                	//命令中没有 uri 时保留上一次的 uri，恢复播放时还要用到
                	String tmpUri = mPlayCmdData.fileURL;
                	mPlayCmdData = cmdData;
                	mPlayCmdData.fileURL = tmpUri;
                }          
                super.handleMessage(msg);
                }
            }
        }
    };
        
    protected MatrixFocusManager mFocusManager;
    /**
     * The focus manager is created here rather than in initCreate so that it exists before any
     * view is registered with it.
     */
    public AVPlayerActivity() {
        mFocusManager = new AVFocusManager();        
    }
    /**
     * Re-arms the hide countdown whenever the play bar becomes visible, so any show path leads to
     * auto-hide for video.
     */
    class AVFocusManager extends MatrixFocusManager{

        @Override
        protected void onContainerShow() {
            timerHidePlaybar();
        }
    }
    /**
     * Requires the content view with these ids to be set already; each findViewById result is used
     * without a null check.
     */
    private void initCreate() {
        mLLPlaybar = (RelativeLayout) findViewById(R.id.ll_playbar);
        mTVFileName = (TextView)findViewById(R.id.tv_video_name);
        mTVPlayTime = (TextView) findViewById(R.id.tv_play_time);
        mTVTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mIbtnPlay = (ImageButton) findViewById(R.id.ibtn_play);
        mIbtnPause = (ImageButton) findViewById(R.id.ibtn_pause);
        mSeekbar = (SeekBar) findViewById(R.id.video_seekbar);
        mWarnProgress = (ProgressBar) findViewById(R.id.warnProgressBar);
        mWarnTextView = (TextView) findViewById(R.id.warnTextView);
        // networkmonitor
        mNeWorkMoitor = new NetWorkMonitor(this);
        // The seekbar and both buttons share one key listener that branches on view id.
        mSeekbar.setOnKeyListener(mKeyListener);
        mIbtnPlay.setOnKeyListener(mKeyListener);
        mIbtnPause.setOnKeyListener(mKeyListener);
        mIbtnPlay.setOnClickListener(mClickListener);
        mIbtnPause.setOnClickListener(mClickListener);
        // The seekbar row is added before the button row, and the bar starts hidden.
        mFocusManager.addContainerView(mLLPlaybar);
        mFocusManager.addARowViews(mSeekbar);
        mFocusManager.addARowViews(mIbtnPlay,mIbtnPause);
        mFocusManager.setContainershow(false);
        // Touch dragging seeks only once, on release, to the last progress recorded; setProgress
        // calls from the refresh timer also overwrite that recorded value.
        mSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            private int mProgess;
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //while drag end, then seek
                seek(mProgess);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            // Records every progress change, user-driven or not, for onStopTrackingTouch to use.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //record the drag point value
                mProgess = progress;
            }
        });
        Log.d(TAG, "initCreate");
    }

    /** 加载转圈界面不显示 */
    protected void cancelPrepareWarnDlg() {
        // INVISIBLE keeps the layout space reserved, unlike GONE.
        mWarnProgress.setVisibility(View.INVISIBLE);
        mWarnTextView.setVisibility(View.INVISIBLE);
    }
    
    /** 点击播放时显示加载界面转圈动画 */
    protected void showPrepareWarnDialog(String strName) {
        mWarnProgress.setVisibility(View.VISIBLE);
        mWarnTextView.setText(strName);
        mWarnTextView.setVisibility(View.VISIBLE);
    }
    
    /** 在屏幕中央弹出提示 Toast */
    protected void popToastWarn(String str) {
        // Builds a custom Toast view each call; the toast shows centred for the short duration.
        View viewStartWarn = getLayoutInflater().inflate(R.layout.player_toast, null);
        TextView textMessage = (TextView) viewStartWarn.findViewById(R.id.message);
        textMessage.setText(str);
        Toast toastStart = new Toast(AVPlayerActivity.this);
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(viewStartWarn);
        toastStart.show(); 
    }
    
    /** 结束之后再取消显示转圈动画 */
    @Override
    protected void onDestroy() {
        // Hides the loading indicator before the activity is torn down, then releases the network
        // monitor after super.onDestroy.
        cancelPrepareWarnDlg();
        super.onDestroy();
        // 网络监视
        mNeWorkMoitor.uninit();
    }
    
    /**
     * Removing the pending message first ensures only one hide is queued, so each call restarts
     * the full five-second delay; audio screens never auto-hide.
     */
    protected void timerHidePlaybar() {
    	//只有视频时才作隐藏Playbar的处理
        if (mIsVideo) {
            mHandler.removeMessages(HandlerMsg.HMSG_HIDE_PLAYBAR.ordinal());
            mHandler.sendEmptyMessageDelayed(HandlerMsg.HMSG_HIDE_PLAYBAR.ordinal(), 5000);
        }
    }
    
    /** 当前播放时更新界面 */
    protected void onPlayUpdateUI() {
        // 按播放按钮或切到播放
        onResumeUpdateUI();
        
        // Shortens mFileName in place before showing it, so later displays reuse the already
        // trimmed name.
        dealWithLongFileName();
        // 设置显示的文件名
        mTVFileName.setText(mFileName);
        
        Log.d(TAG, "play()\t totalTime=" + getTotalTimeAV());
        // Engine times are milliseconds; formatTime receives whole seconds, so 125400 ms shows as
        // 125 seconds formatted.
        mTVPlayTime.setText(ToolFunctions.formatTime(getCurTimeAV() / 1000,mIsVideo));
        mTVTotalTime.setText(ToolFunctions.formatTime(getTotalTimeAV() / 1000,mIsVideo));
        mSeekbar.setProgress(getCurTimeAV());
        mSeekbar.setMax(getTotalTimeAV());
        mSeekbar.postInvalidate();
        // Storing the total here lets timerUpdateUI skip re-querying it and lets the skip rule for
        // remote commands apply only while duration is unknown.
        mPlayStateData.duration = getTotalTimeAV();
    }
    
    /**
     * 对视频名过长的处理<br>
     * 控制视频名 占用屏幕宽度的 1/2（分辨率的）<br>
     * 既100是空出的余量
     */
    private void dealWithLongFileName(){
        // Requires mFileName to be non-null, since measureText is called on it.
        Paint paint = mTVFileName.getPaint(); 
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
       
        boolean bShort = false;
        // Allowed width is half the screen minus 100 pixels; on a 1920-pixel screen that is 860
        // pixels, and a name wider than that is cut to 90 percent of its length per pass, for
        // example 40, 36, 32 characters.
        while(paint.measureText(mFileName)>dm.widthPixels/2 - 100){  
            mFileName = mFileName.subSequence(0, (int)(mFileName.length()*0.9f))+"";  
            bShort = true;
        }
        // The ellipsis is added only when at least one cut happened, after the width loop.
        if(bShort){
        	mFileName = mFileName+"...";
        }
    }
    /** 恢复播放时，更新的界面 */
    protected void onResumeUpdateUI() {
        // While playing the pause button is shown and the play button removed from layout.
        mIbtnPlay.setVisibility(View.GONE);
        mIbtnPause.setVisibility(View.VISIBLE);
        //此处若去掉重新设置焦点的话，会发现在界面切换的时候，没有焦点，另外在暂停、恢复播放的时候焦点也没有。
        mFocusManager.setFocus(1, 0);
        // 开始seekbar的刷新定时器     
        mHandler.removeMessages(HandlerMsg.HMSG_TIMER_UPDATE_SEEKBAR.ordinal());
        // Any pending refresh is removed before re-arming, so repeated resumes keep exactly one
        // tick queued.
        mHandler.sendEmptyMessageDelayed(HandlerMsg.HMSG_TIMER_UPDATE_SEEKBAR.ordinal(), TIMER_INTERVAL_UPDATE_SEEKBAR);
    }
    
    /** 暂停或叫停 */
    protected void onPauseUpdateUI() {
        // Pausing shows the play button and stops the refresh timer, so the position label
        // freezes.
        mIbtnPlay.setVisibility(View.VISIBLE);
        mIbtnPause.setVisibility(View.GONE);
        //此处若去掉重新设置焦点的话，会发现在界面切换的时候，没有焦点，另外在暂停、恢复播放的时候焦点也没有。
        mFocusManager.setFocus(1, 0);
        // 停止seekbar刷新定时器
        mHandler.removeMessages(HandlerMsg.HMSG_TIMER_UPDATE_SEEKBAR.ordinal());
    }
    
    /**
     * Stop shares the pause layout; subclasses may override either separately.
     */
    protected void onStopUpdateUI() {
        // 暂停与停止的UI处理相同
        onPauseUpdateUI();
    }
   
    /**
     * Called once per refresh tick and at completion; it reads the position already stored in
     * mPlayStateData.pos rather than asking the engine.
     */
    protected void timerUpdateUI() {
        Log.d(TAG, "currntTime: " + System.currentTimeMillis());
        
        mTVPlayTime.setText(ToolFunctions.formatTime(mPlayStateData.pos / 1000,mIsVideo));
        mSeekbar.setProgress(mPlayStateData.pos);
        
        // The total is re-queried only while it is unknown or the position has passed it, which
        // covers streams whose duration becomes known late.
        if (mPlayStateData.duration <= 0 || mPlayStateData.pos > mPlayStateData.duration) {
            Log.d(TAG, "getTotalTimeAV: " + getTotalTimeAV());

            // Totals above 18,000,000 ms (300 minutes) or not positive are ignored, leaving the
            // previous duration; for example 7,200,000 ms is accepted and sets the label, seekbar
            // maximum and duration.
            int totalTime = getTotalTimeAV();
            // 300 * 60 * 1000 ms,最长设为300分钟
            if (totalTime <= 12000 * 1500) {
                if(totalTime>0){
                    mTVTotalTime.setText(ToolFunctions.formatTime(totalTime / 1000, mIsVideo));
                    mSeekbar.setMax(totalTime);
                    
                    // 重设duration
                    mPlayStateData.duration = totalTime;
                }
            }
        }
    }
    
    /**
     * Created in initCreate and released in onDestroy.
     */
    private NetWorkMonitor mNeWorkMoitor ;  
    
    /**
     * Single place where the externally visible state changes; the state is assigned before
     * sending so the report and local checks agree.
     */
    private void setPlayStatAndSend(PlayerInterface.PlayState state) {
        mPlayStateData.state = state;
        
        //向 launcher 返回数据
        PlayerInterface.mInstance.sendData(mPlayStateData);
        
        Log.d(TAG, "setPlayStatAndSend: " +
            "state: " + mPlayStateData.state +
            " mPlayStateData.fileURL: " + (mPlayStateData.fileURL == null ? null : mPlayStateData.fileURL) +
            "\n  mPlayStateData.pos: " + mPlayStateData.pos +
            " mPlayStateData.duration: " + mPlayStateData.duration);
    }
    /**
     * 接收外部发来的播放命令，转到 UI 线程处理。
     */
	@Override
    public void onReceive(PlayCmdData cmd) {
        // May be called from another thread, so the command is only wrapped in a message and
        // handled later by mReceiveHandler.
        Log.d(TAG, "onReceive form the third project, in other thread ");
        Message msg =new Message();
        msg.obj = cmd;
        mReceiveHandler.sendMessage(msg);
	}
	
	/**
	 * 准备播放的函数。<br>
	 * 播放，暂停后再播放也从这里进去，这里回传的状态都为 PLAY_STATE_PLAY
	 */
	@Override
	public void play(String fileUrl) {
		// Does not change UI buttons directly; for a new file the engine is expected to call
		// onPreparedAV, which starts playback and updates the UI.
		Log.d(TAG, "play(" + fileUrl + ")\t mCurPlayState=" + mPlayStateData.state +
				", mPlayCmdData(cmd=" + (mPlayCmdData.cmd == null ? null : mPlayCmdData.cmd) +
				", fileURL=" + (mPlayCmdData.fileURL != null ? mPlayCmdData.fileURL : null) + ", pos=" + mPlayCmdData.pos + ")");
		
		// Null or empty URLs are ignored with no state report.
		if ((fileUrl == null) || (fileUrl.length() == 0)){
			return;
		}
		// Same URL as the last command: a paused file is resumed, a stopped or failed one is
		// reloaded, and one already playing is left alone with no report.
		if(fileUrl.equals(mPlayCmdData.fileURL)){
			Log.d(TAG, "play same file ");
			
			switch (mPlayStateData.state) {
			case PLAY_STATE_PAUSE:
				Log.d(TAG, "resumeAV");
				resumeAV();
				break;
			case PLAY_STATE_ERROR:
			case PLAY_STATE_STOP:
			    // URLs are encoded before parsing so that characters the decoder produced do not
			    // break Uri.parse.
			    setUriAV(Uri.parse(DecodeEncodeURL.encodeURL(fileUrl)));
				break;
			default:
				return;
			}
		}
		else{
			//play other file
			switch (mPlayStateData.state) {
			// Loading a different file first stops the engine if it is playing or paused.
			case PLAY_STATE_PLAY:
			case PLAY_STATE_PAUSE:
				stopAV();
				break;
			case PLAY_STATE_ERROR:
			case PLAY_STATE_STOP:				
			default:
				break;
			}
		    setUriAV(Uri.parse(DecodeEncodeURL.encodeURL(fileUrl)));
		}
		
		// Audio screens keep the bar visible and focus the button row, since only video hides it.
		if(!mIsVideo){
            mFocusManager.setContainershow(true);
            mFocusManager.setFocus(1,0);
		}
		
        // 给 PlayState 中的 fileURL 赋值，因为下面调用的 setPlayStatAndSend 返回的数据中需要这个值。
        mPlayStateData.fileURL = DecodeEncodeURL.encodeURL(fileUrl);
        // 播放状态
        setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
	}

	@Override
	public void exit() {
		Log.d(TAG, "exit()");
		
		// Clearing the name means a later dealWithLongFileName sees an empty string rather than
		// the old title.
		mFileName = ""; 
		// When already in EXIT the teardown has been done, so only the activity is finished;
		// otherwise uninit unregisters, stops, reports EXIT and finishes.
		if (mPlayStateData.state == PlayerInterface.PlayState.PLAY_STATE_EXIT) {
			this.finish();	
		}
		else {		
			uninit();
		}
	}

	@Override
	public void pause() {
		Log.d(TAG, "pause()");
		
		// Engine first, then UI, then the report, so the reported PAUSE follows the actual engine
		// call.
		pauseAV();
		onPauseUpdateUI();
		
		// 播放状态
		setPlayStatAndSend(PlayState.PLAY_STATE_PAUSE);
	}

	@Override
	public void resume() {
		Log.d(TAG, "resume()");
		
		// Re-arms the refresh timer through onResumeUpdateUI before reporting PLAY.
		resumeAV();
		onResumeUpdateUI();
		
		// 播放状态
		setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
	}

	@Override
	public void stop(PlayState state) {
		Log.d(TAG, "stop(" + state + ")");	
		
		// The caller chooses the reported state, letting errors report ERROR and normal ends
		// report STOP through the same path.
		stopAV();
		onStopUpdateUI();
		
		// 播放状态
		setPlayStatAndSend(state);
	}

	@Override
	public void seek(int msec) {
		Log.d(TAG, "seek(" + msec+") currunt:"+getCurTimeAV());
		// When the bar is visible focus returns to the seekbar row so further left/right keys keep
		// seeking.
		seekAV(msec);
        if(mFocusManager.isContainerShow()){
            mFocusManager.setFocus(0,0);
        }
    }
	
	@Override
	public void forward() {
	    // Steps from the engine's current position by a media-specific fixed amount; the result is
	    // passed to seek as is.
	    int msec = getCurTimeAV();
        msec += (mIsVideo ? PlayerInterface.AV_FIXED_STEP_LEN_VIDEO : PlayerInterface.AV_FIXED_STEP_LEN_MUSIC);
	    seek(msec);
	}

	@Override
	public void backward() {
	    // Mirror of forward, stepping back by the same fixed amount.
	    int msec = getCurTimeAV();
        msec -= (mIsVideo ? PlayerInterface.AV_FIXED_STEP_LEN_VIDEO : PlayerInterface.AV_FIXED_STEP_LEN_MUSIC);
	    seek(msec);
	}
	
	/**
	 * Switch between play ,prepare and pause.<br>
	 * play -> pause<br>
	 * stop/error -> play<br>
	 * pause->resume
	 */
	private void switchPlayPause() {
		// Driven by ENTER while the bar is hidden; states not listed, such as EXIT, do nothing.
		Log.d(TAG, "switchPlayPause()\t mCurPlayState=" + mPlayStateData.state);
		
		switch (mPlayStateData.state) {
		case PLAY_STATE_PLAY:
			pause();
		    break;
		case PLAY_STATE_PAUSE:
			resume();
			break;
		// Replays the last commanded URL; since it matches mPlayCmdData.fileURL, play takes the
		// same-file branch and reloads it.
		case PLAY_STATE_ERROR:
		case PLAY_STATE_STOP:
			play(mPlayCmdData.fileURL);
			break;
		default:    			
			break;
		}
	}
    /**监听按键消息的处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles keys not consumed by the focused views; every handled key returns true and
		// re-arms the hide timer.
		boolean ret = false;
		Log.d(TAG, "onKeyDown(" + keyCode + ", )");
					
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		    mFocusManager.moveFocusV(false);
		      break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
            mFocusManager.moveFocusV(true);
            break;
		// Focus moves first; the seek happens only when the bar is hidden, so with the bar shown
		// left/right just navigate.
		case KeyEvent.KEYCODE_DPAD_LEFT:
		    mFocusManager.moveFocusH(false);
		    if(!mFocusManager.isContainerShow()){
		        backward();
		    }
        break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		    mFocusManager.moveFocusH(true);
		    if(!mFocusManager.isContainerShow()){
		        forward();
		    }
			break;
        case KeyEvent.KEYCODE_PROG_YELLOW:
            forward();
            break;
        case KeyEvent.KEYCODE_PROG_BLUE:
            backward();
            break;
		case KeyEvent.KEYCODE_ENTER:
		    // With the bar shown ENTER is left to the focused button's key listener.
		    if(!mFocusManager.isContainerShow()){
		        switchPlayPause();
		    }
            break;
		// Only video toggles the bar; focus goes to the button row.
		case KeyEvent.KEYCODE_MENU:
		    if(mIsVideo){
                mFocusManager.switchContainershow();
                mFocusManager.setFocus(1,0);
		    }
            break;
		case KeyEvent.KEYCODE_POWER:
            Log.d(TAG, "KEYCODE_POWER");
		    //home
            Intent i = new Intent(Intent.ACTION_MAIN);
            // A new-task flag is needed because the home intent starts outside this task; the
            // player then exits after handing over.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            Log.d(TAG, "back to home");
            exit();
            break;
		// For video with the bar shown, BACK only hides the bar; otherwise it leaves the player.
		case KeyEvent.KEYCODE_BACK:
			// 影片打开时， playbar处于显示的话，影片播放中返回时，隐藏playbar
			if (mFocusManager.isContainerShow()&& mIsVideo) {
				mFocusManager.setContainershow(false);
			}
			else {
				exit();
			}
		    break;
		// Unhandled keys return false without calling super, so the hide timer is not touched.
		default:
			return ret;
		}
		
		// Runs only for handled keys, because unhandled ones returned above.
		timerHidePlaybar();
		
		ret = true;
		
		return ret;		
	}
    
    /**
     * Subclasses call this after setContentView; views are bound before data so commands replayed
     * later find them.
     */
    protected void init(){
    	initCreate();
    	initData(getIntent());    	
    }
    
    /**
     * Sets the media type before registering so PlayerInterface routes only matching commands
     * here, then starts in STOP and keeps the launch command for onResume.
     */
    protected void initData(Intent intent) {
        /* 初始化播放状态中的类型 */
    	mPlayStateData.type = mIsVideo?PlayerInterface.MediaType.MEDIA_TYPE_VIDEO:PlayerInterface.MediaType.MEDIA_TYPE_MUSIC;
    	//注册为该类型命令的处理者
        PlayerInterface.mInstance.registerDoer(this, mPlayStateData.type);
        
    	//初始为停止状态
    	mPlayStateData.state = PlayerInterface.PlayState.PLAY_STATE_STOP;
    	//记录传递过来的分享信息
        mStartData = PlayerInterface.mInstance.getBundleData(intent);

    }
    /**
     * Launch command from the intent, replayed once in onResume and then cleared so later resumes
     * do not repeat it.
     */
    private PlayCmdData mStartData; 
    @Override
    protected void onResume() {        
        super.onResume();
        // Replays through onReceive so the launch command takes the same message path as remote
        // commands.
        if(mStartData!=null){
            Log.d(TAG, "---------- onResume -----------");
            onReceive(mStartData);
            mStartData = null;
        }
    }
    
    /**
     * Unregisters only when PlayerInterface still holds this media type, so a player of the other
     * type that registered later is not removed.
     */
    protected void uninit() {
        Log.d(TAG, "uninit" + "\t mPlayStateData.state=" + mPlayStateData.state);
        //当前播放类型与AVPlayerActivity的播放类型一致时，进行反注册播放器
        if(PlayerInterface.mInstance.getCurrentMediaType() == mPlayStateData.type){
        	Log.d(TAG, "unregisterDoer = "+mPlayStateData.type);
            PlayerInterface.mInstance.unregisterDoer();
        }

        // The engine is stopped only if it is playing or paused; an EXIT report is always sent
        // before finishing.
        if (mPlayStateData.state == PlayerInterface.PlayState.PLAY_STATE_PLAY 
        		||  mPlayStateData.state == PlayerInterface.PlayState.PLAY_STATE_PAUSE) {
        	stopAV();
        	Log.d(TAG, "uninit stopAV");
        }
        setPlayStatAndSend(PlayState.PLAY_STATE_EXIT);
        
        this.finish();
    }
    
    /**
     * Uses the position of the command that started the load, so a PLAY command with pos 30000
     * starts 30 seconds in.
     */
    protected void onPreparedAV() {
		Log.d(TAG, "onPreparedAV()\t mCurPlayState=" + mPlayStateData.state);
	
		if (mPlayCmdData.pos > 0) {
			seek(mPlayCmdData.pos);
		}
		// 准备播放后直接播放
		playAV();
		// 播放UI更新
		onPlayUpdateUI();
		// 播放状态
		setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
    }
    
    /**
     * The guard makes repeated error callbacks harmless: once ERROR or EXIT is set nothing more is
     * done; otherwise ERROR is reported and exit then reports EXIT.
     */
    protected void onErrorAV() {
    	Log.d(TAG, "onErrorAV()");
		if (mPlayStateData.state != PlayState.PLAY_STATE_EXIT
				&& mPlayStateData.state != PlayState.PLAY_STATE_ERROR) {	
			// 对外状态为错误
			stop(PlayState.PLAY_STATE_ERROR);	
			// 退出播放器
			exit();
		}
    }
    
    /**
     * Refreshes the UI, then reports the end position with PLAY before reporting STOP, so the
     * receiver sees the position reach the total first.
     */
    protected void onCompletionAV() {
        
        timerUpdateUI();
        // Pins the position to the total length so the last report shows the end even if the
        // engine lags.
        mPlayStateData.pos = getTotalTimeAV();
        //先回传播放到末尾的位置
        setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
        
		Log.d(TAG, "onCompletionAV()");
		// Stopping also switches the buttons and cancels the refresh timer.
		stop(PlayState.PLAY_STATE_STOP);
	}
    
}
