/*
 * Bridges play requests from a connected phone to the local media player, and reports the player's
 * state back to that phone. startPlayer routes each request by play type. Live channels go
 * straight to an external live-TV activity. Every other type first notifies any other phone's
 * session, then sends a PlayCmdData through PlayerInterface on a worker thread. The player answers
 * through onReceive, which caches type, state, position, duration and URL. It forwards them
 * through sendPlayerStateToMobile and MediaSendThread to the connect id held in mConnectId. A
 * three-second Timer fills the gaps, resending the paused state or a keep-alive.
 */
package com.ixravik.media;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaSource;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayState;
import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;
import com.obdano.parse.RemoteClient;
import com.ixravik.data.ConnectAssist;
import com.ixravik.sendpacket.MediaSendThread;
import com.tencent.stat.StatService;

import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose playback fields are written by the play thread, the player callback
 * and the timer thread; only the timer fields are guarded, by mObjectTime.
 */
public class MediaAssist implements PlayStateData.IPlayStateDataDoer {
	
    private Context mContext ;
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance.
	 */
	private static volatile MediaAssist mMediaAssist=null;
	private Timer mStateHoldTimer ;
	private TimerTask mStateHoldTimerTask ;
	/**
	 * Sent as the file name with net and web video commands.
	 */
	private static String mMvcName = "";
	/**
	 * Last URL reported by the player, with a type suffix added in onReceive; returned to the
	 * phone in every state message.
	 */
	private static String mFileUrl = "";
	private int mResumePos = 0 ;
	/**
	 * Connect id of the phone that owns playback; -1 until the first non-live startPlayer, and may
	 * be replaced by setSameMobileId.
	 */
	private int mConnectId = -1 ;
	/**
	 * Holds a PlayState ordinal, so every check compares against PlayState.X.ordinal().
	 */
	private int mPlayerState=0 ;
	private int mCurrentTime = 0 ;
	private int mDurationTime =0 ;
	private static MediaType mCurMediaType ;
	private PlayCmdData mPlayCmdData =new PlayCmdData() ;
	/**
	 * Used as both the initial delay and the repeat period of the state-hold timer, in
	 * milliseconds.
	 */
	private final int STATEHOLD_TIMEGAP=3*1000 ;
	/**
	 * Set when a new video or other media starts so its first PLAY report is always sent; cleared
	 * once that report goes out.
	 */
	private boolean mVideoFirst=false ;
	private boolean mOtherFirst=false ;
	/**
	 * Lock for mStateHoldTimer and mStateHoldTimerTask only.
	 */
	private Object mObjectTime=new Object() ;
	/**
	 * Last live channel launched, one field per launch style; a request matching the stored value
	 * is ignored until clearChannelId resets it.
	 */
	private int mChannelId=-1 ;
	private String mChannelUrl="" ;
	private String mTvHomeChannelId ="" ;
	
	private MediaAssist(Context context){
		mContext=context ;
	}
	
	/**
	 * The context from the first call is kept for the life of the process; contexts passed later
	 * are ignored.
	 */
	public static MediaAssist getInstance(Context context){
		if(mMediaAssist==null){
		    Log.d("wkd_media", "MediaAssist getInstance!");
		    try {
		    	synchronized (MediaAssist.class) {
		            if(mMediaAssist==null)
		            	mMediaAssist = new MediaAssist(context);
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMediaAssist ;
	}
	
    public void startPlayer(final int connectId,final MediaPlay mediaPlay){
		if(mediaPlay==null)
			return ;
		
		// Live requests skip closePreviousPlayer, keep the current mConnectId and leave the timer
		// alone.
		if(mediaPlay.getPlayType().equals("live_video")){
			startPlayLive(mediaPlay);
			return ;
		}
		
		// Must run before mConnectId is overwritten, because closePreviousPlayer reads the old
		// owner from it.
		closePreviousPlayer(connectId);
		mConnectId=connectId ;
		// The play command is built and sent on a new thread; an unrecognised play type sends
		// nothing but still restarts the timer.
		Thread playThread=new Thread(new Runnable() {
			@Override
			public void run() {
				if(mediaPlay.getPlayType().equals("image")){
					mOtherFirst=true ;
					startPlayPhoto(mediaPlay);
				}
				else if(mediaPlay.getPlayType().equals("music")){
					mOtherFirst=true ;
					startPlayMusic(mediaPlay);
				}
				else if(mediaPlay.getPlayType().equals("local_video")){
					mVideoFirst=true ;
					startPlayVideo(mediaPlay);
				}
				else if(mediaPlay.getPlayType().equals("net_video")){
					mVideoFirst=true ;
					startPlaySeeWorld(mediaPlay);
				}
				else if(mediaPlay.getPlayType().equals("web_video")){
					mVideoFirst=true ;
					startPlayWebVideo(mediaPlay);
				}
				// Stop first so startTimer's null check creates a fresh Timer; the new one keeps
				// the phone alive until the player's first report stops it.
				stopTimer() ;
				startTimer();
			}
		});
		
		// Runs on the calling thread before the play thread starts, so its possible 2-second sleep
		// delays both the caller and playback.
		hisensePlayTrouble(playThread,mediaPlay);
		
		Log.d("wkd_media", "startPlayer  mVideoFirst:"+mVideoFirst+"  mOtherFirst:"+mOtherFirst+"  type:"+mediaPlay.getPlayType() +"  mConnectId:"+mConnectId+"  threadid:"+Thread.currentThread().getId()+"  progressid:"+Process.myPid());
		playThread.start();
    }
    
    
    /**
     * Stop, exit, pause, resume and seek all tag the command with mCurMediaType from the latest
     * player report; it stays null until onReceive has run once.
     */
    public void stopPlayer(){
    	mPlayCmdData = new PlayCmdData() ;
    	mPlayCmdData.cmd = PlayCMD.PLAY_CMD_STOP ;
    	mPlayCmdData.fileURL = "" ;
    	mPlayCmdData.type =mCurMediaType ;
    	PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    public void exitPlayer(){
    	mPlayCmdData = new PlayCmdData() ;
    	mPlayCmdData.cmd = PlayCMD.PLAY_CMD_EXIT ;
    	mPlayCmdData.fileURL = "" ;
    	mPlayCmdData.type =mCurMediaType ;
    	PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    public void pausePlayer(){
    	mPlayCmdData = new PlayCmdData() ;
    	mPlayCmdData.cmd = PlayCMD.PLAY_CMD_PAUSE ;
    	mPlayCmdData.fileURL = "" ;
    	mPlayCmdData.type =mCurMediaType ;
    	PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    public void resumePlayer(){
    	mPlayCmdData = new PlayCmdData() ;
    	mPlayCmdData.cmd = PlayCMD.PLAY_CMD_RESUME ;
    	mPlayCmdData.fileURL = "" ;
    	mPlayCmdData.type =mCurMediaType ;
    	PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    public void seekTo(MediaPlay play){
    	mPlayCmdData = new PlayCmdData() ;
    	mPlayCmdData.cmd = PlayCMD.PLAY_CMD_SEEK ;
    	// Only the seek position is taken from the request; its type and URL are ignored.
    	mPlayCmdData.pos = play.getSeekPos() ;
    	mPlayCmdData.fileURL = "" ;
    	mPlayCmdData.type =mCurMediaType ;
    	PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    /**
     * Rotation always targets an image from the MediaCloud source, whatever is playing.
     */
    public void leftRotateImg(){
    	mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_IMAGE ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_ROTATE_LEFT ;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MediaCloud ;
		mPlayCmdData.fileURL = "" ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    public void rightRotateImg(){
    	mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_IMAGE ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_ROTATE_RIGHT ;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MediaCloud ;
		mPlayCmdData.fileURL = "" ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
    }
    
    /**
     * Forward and backward always address a MicroEyeshot video, whatever mCurMediaType is.
     */
    public void forward(){
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_VIDEO ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_FORWARD;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MicroEyeshot ;
		mPlayCmdData.fileURL = "" ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);	
    }
    
    public void backward(){
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_VIDEO ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_BACKWARD;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MicroEyeshot ;
		mPlayCmdData.fileURL = "" ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);	
    }
    
    /**
     * Builds a new MediaConnectInfo holding only the id and the flag, and stores it under the
     * phone's IP found from the connect id; needSendProgress later reads the flag from there.
     */
    public void setNeedProgress(int connectId,boolean need){
		MediaConnectInfo info =new MediaConnectInfo() ;
		info.setConnectId(connectId);
		info.setNeedProgress(need);
		String mobileIp=ConnectAssist.getMapMediaId().get(connectId) ;
		ConnectAssist.saveMediaIp(mobileIp, info);
    }
	
	private void startPlayPhoto(MediaPlay mediaPlay){
		StatService.trackCustomEvent(mContext, "mediaCloud", "playPhoto");
		
		String fileUrl=mediaPlay.getPlayUrl() ;

		Log.d("wkd_media", "startPlayPhoto playUrl = "+fileUrl);
		
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_IMAGE ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_PLAY ;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MediaCloud ;
		mPlayCmdData.fileURL = fileUrl ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
	}
	
	private void startPlayMusic(MediaPlay mediaPlay){
		StatService.trackCustomEvent(mContext, "mediaCloud", "playMusic");
				
		String fileUrl=mediaPlay.getPlayUrl() ;
		// A negative seek position is clamped, so -1 resumes at 0 while 15000 is passed through as
		// 15000.
		int seekPos=mediaPlay.getSeekPos() ;	
		if(seekPos>=0)
			mResumePos=seekPos ;
		else
			mResumePos=0 ;
		
		Log.d("wkd_media", "startPlayMusic playUrl:"+fileUrl+"  mResumePos:"+mResumePos);
		
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_MUSIC ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_PLAY ;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MediaCloud ;
		mPlayCmdData.fileURL = fileUrl ;
		mPlayCmdData.pos = mResumePos;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
	}
	
	private void startPlayVideo(MediaPlay mediaPlay){
		StatService.trackCustomEvent(mContext, "mediaCloud", "playVideo");
		
		
		String fileUrl=mediaPlay.getPlayUrl() ;
		// Same clamping as for music: the video starts at max(seekPos, 0).
		int seekPos=mediaPlay.getSeekPos() ;		
		if(seekPos>=0)
			mResumePos=seekPos ;			
		else
			mResumePos=0 ;

		Log.d("wkd_media", "startPlayVideo playUrl:"+fileUrl+"  mResumePos:"+mResumePos);
		
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_VIDEO ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_PLAY ;
		mPlayCmdData.fileURL = fileUrl;
		mPlayCmdData.pos = mResumePos;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MediaCloud ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
	}
	
	/**
	 * Network video carries no resume position, only the URL and mMvcName.
	 */
	private void startPlaySeeWorld(MediaPlay mediaPlay){
		
		String fileUrl=mediaPlay.getPlayUrl() ;
		
		Log.d("wkd_media", "startPlaySeeWorld playUrl:"+fileUrl+"    mVideoFirst:"+mVideoFirst);
		
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_VIDEO ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_PLAY ;
		mPlayCmdData.fileURL = fileUrl;
		mPlayCmdData.fileName=mMvcName ;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_MicroEyeshot ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
	}
	
	/**
	 * Identical to startPlaySeeWorld except that the source is WEBVIDEO.
	 */
	private void startPlayWebVideo(MediaPlay mediaPlay){
		
		String fileUrl=mediaPlay.getPlayUrl() ;
		
		Log.d("wkd_media", "startPlayWebVideo playUrl:"+fileUrl +"    mVideoFirst:"+mVideoFirst);
		
		mPlayCmdData = new PlayCmdData() ;
		mPlayCmdData.type = MediaType.MEDIA_TYPE_VIDEO ;
		mPlayCmdData.cmd = PlayCMD.PLAY_CMD_PLAY ;
		mPlayCmdData.fileURL = fileUrl;
		mPlayCmdData.fileName=mMvcName ;
		mPlayCmdData.source=MediaSource.MEDIA_SOURCE_WEBVIDEO ;
		PlayerInterface.mInstance.sendData(mPlayCmdData);
	}
	
	
	private void startPlayLive(MediaPlay mediaPlay){

		// For live requests the play URL field carries a JSON object rather than a URL.
		String json=mediaPlay.getPlayUrl() ;
		Log.d("wkd_media", "startPlayLive  liveJson:"+json);

		String platform="" ;
		JSONObject jsonObj=null ;
		try {
			jsonObj = new JSONObject(json);
			// A parse failure or a missing "platform" key leaves platform empty, which selects the
			// first branch below; any other unknown platform launches nothing.
			platform=jsonObj.getString("platform") ;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("wkd_media", "playLive  platform"+platform);
		
		if (platform.equals("")||platform.equals("hdpfans.com")){
			playHdp(jsonObj);
			
		}else if(platform.equals("com.elinkway.tvlive2")){
			playTvHome(jsonObj);
		}
	}
	
	private void playHdp(JSONObject jsonObj){
		try {
			
			//屏蔽三秒钟之内同一个频道的再次播放
			timerClearChannelId() ;
			
			String channel=jsonObj.getString("channelname");//直播的频道名称为中央台，北京台等等
			
			int id=jsonObj.getInt("channelid") ;//直播频道的id号，
			
			Log.d("wkd_media", "playHdp:"+channel+"  "+id);
			
			// The delayed message is re-armed before this check, so a repeated request for the
			// same channel is dropped and also pushes the pending message 3000 ms further out.
			if(mChannelId==id){
				Log.d("wkd_media", "playHdp:return");
				return ;
			}						
			mChannelId=id ;
			
			Intent intent = new Intent();
			intent.setClassName("hdpfans.com","hdp.player.LivePlayerNew");
			// Required when starting an activity from a non-Activity context such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ChannelNum", id);
			mContext.startActivity(intent);
			
			StatService.trackCustomEvent(mContext, "LivePlay", "hdp");
							
		} catch (Exception e) {
			e.printStackTrace();	
		} 	
	}
	
	private void playTvHome(JSONObject jsonObj){
		try {
			//屏蔽三秒钟之内同一个频道的再次播放返回
			timerClearChannelId();
			
			// With "channelid" the channel is opened by id through an action; without it, by its
			// URL. Each style has its own duplicate guard field.
			if(jsonObj.has("channelid")){
				String dataSource=jsonObj.getString("channelurl") ;
				String channelId=jsonObj.getString("channelid") ;  
							
				Log.d("wkd_media", "playTvHome dataSource:"+dataSource+"  channelId:"+channelId);
				
				// Only a change of id launches; the same id is ignored until the guard is cleared.
				if(mTvHomeChannelId.equals(channelId)){
					Log.d("wkd_media", "playTvHome:return");
					return ;
				}	
				mTvHomeChannelId=channelId ;
					
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.elinkway.tvlive2", "com.elinkway.tvlive2.activity.ThirdLauncherSplashActivity"));
				intent.setAction("com.elinkway.tvlive2.PlayChannelId");
				intent.putExtra("channel_id", channelId);
				intent.putExtra("from", "com.obdano.multiscreen.tv");
				intent.putExtra("data_source", "http://cdn.example/3rd.json");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);	
				
			}else{
				String channel  = jsonObj.getString("channelname");
				String channelurl =  jsonObj.getString("channelurl"); ;
				
				Log.d("wkd_media", "playTvHome:"+channel+"  "+channelurl);
				
				// The URL style compares against mChannelUrl, so a URL request is not blocked by
				// an earlier id request.
				if(mChannelUrl.equals(channelurl)){
					Log.d("wkd_media", "playTvHome:return");
					return ;
				}						
				mChannelUrl=channelurl ;
				
				Intent intent = new Intent("com.elinkway.tvlive2.playUrl");
				intent.putExtra("channel_url", channelurl); 
				intent.putExtra("from", "");
				intent.putExtra("data_source", "http://cdn.example/3rd.json");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName("com.elinkway.tvlive2", "com.elinkway.tvlive2.activity.ThirdLauncherSplashActivity"));
				mContext.startActivity(intent);
				
			}	
					
			// Reached by both branches but skipped by the early duplicate returns.
			StatService.trackCustomEvent(mContext, "LivePlay", "tvhome");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onReceive(PlayStateData data) {
		
		Log.d("wkd_media", "onReceive:type="+data.type +"  state="+data.state +"  url="+data.fileURL+"  pos="+data.pos +"  duration="+data.duration);
		
		// Reports without a type are dropped entirely and cached state stays unchanged.
		if(data.type==null)
			return ;
		mCurMediaType=data.type ;
     	mPlayerState=data.state.ordinal() ;
		mCurrentTime=data.pos ;
		mDurationTime=data.duration ;
		
		// Every report stops the timer; it is restarted below only for a pause, so during playback
		// the player's own reports drive the updates.
		stopTimer() ;
		
		switch (mCurMediaType) {
		case MEDIA_TYPE_IMAGE:
			mFileUrl=data.fileURL+"&mp" ;
			break;
			
		case MEDIA_TYPE_MUSIC:
			mFileUrl=data.fileURL+"&ma" ;
			break;
			
		case MEDIA_TYPE_VIDEO:
			mFileUrl=data.fileURL;
			break;
			
		default:
			break;
		}
		
		sendPlayerStateToMobile() ;
		
		if(mPlayerState==PlayState.PLAY_STATE_PAUSE.ordinal())
			startTimer();
	}
	
	private void sendPlayerStateToMobile(){
		Log.d("wkd_media", "sendPlayerStateToMobile  mPlayerState:"+mPlayerState+"  mVideoFirst:"+mVideoFirst+"  mOtherFirst:"+mOtherFirst+"    threadid:"+Thread.currentThread().getId()+"  Processid:"+Process.myPid());
		// A non-PLAY state is always sent. A PLAY state is sent once after startPlayer, clearing
		// the matching first flag, and after that only while the phone asked for progress.
		if(mPlayerState==PlayState.PLAY_STATE_PLAY.ordinal()){					
			if(mCurMediaType==MediaType.MEDIA_TYPE_VIDEO){
				if(isNeedSendToMoblie()){
					mVideoFirst=false ;
					sendToMobile() ;				
				}
			}else{
				if(isNeedSendToMoblie()){
					mOtherFirst=false ;
					sendToMobile() ;				
				}
			}
		}else
			sendToMobile() ;	
	}
	
	private void sendToMobile(){
		
		// Refresh the connect id first so a phone that reconnected on a new port still receives
		// the state.
		setSameMobileId() ;
		
		sendPlayState(mConnectId);
	}
	
	//把当前播放状态发给指定的手机（也用于回应手机的状态请求）
	public void sendPlayState(int connectId){
    	// Snapshot of the cached fields; before any player report these are zeros and an empty
    	// URL.
    	MediaPlayState  state=new MediaPlayState() ;
    	state.setCurrentPos(mCurrentTime);
    	state.setMaxDuration(mDurationTime);
    	state.setPlayState(mPlayerState);
    	state.setPlayUrl(mFileUrl);					
    	MediaSendThread.getInstance().sendMediaStateToMobile(connectId,state);
	}
	
	//保证同一个手机终端在局域网下ip不变，但端口号会改变的情况下，ip和连接端口号的映射不变.
	private void setSameMobileId(){
		
		// Maps the current id to the phone's IP, then adopts the id stored for that IP. For
		// example, if id 3 maps to IP A and A's info holds id 7, mConnectId becomes 7.
		String mobileIp=ConnectAssist.getMapMediaId().get(mConnectId) ;
		if(ConnectAssist.getMapMediaIp().containsKey(mobileIp)){
			MediaConnectInfo connectInfo =ConnectAssist.getMapMediaIp().get(mobileIp) ;
			int id=connectInfo.getConnectId() ;
			
			if(id!=mConnectId)
				mConnectId=id ;
			
			Log.d("wkd_media", "isSameMobileIp    oldIp:"+mobileIp +"  newId:"+id+"  new mConnectId:"+mConnectId);
		}
	}
	
	/**
	 * The first report after a start returns true without consulting the progress flag.
	 */
	private boolean isNeedSendToMoblie(){
		boolean send=true ;
		
		if(mCurMediaType==MediaType.MEDIA_TYPE_VIDEO){
			if(mVideoFirst)
				return true ;
			else
				send =needSendProgress();
		}
		else{
			if(mOtherFirst)
				return true ;
			else
				send =needSendProgress();
		}
		
		return send ;
	}
	private boolean needSendProgress(){
		boolean send=false ;
		
		// A connect id with no known IP means no progress updates.
		String mobileIp=ConnectAssist.getMapMediaId().get(mConnectId) ;
		if(TextUtils.isEmpty(mobileIp))
			send =false ;
		else{
			MediaConnectInfo connectInfo =ConnectAssist.getMapMediaIp().get(mobileIp) ;
			send=connectInfo.isNeedProgress() ;
		}
		
		return send ;
	}
	
	/**
	 * Creates a timer only when none exists; the first tick comes 3 s after start and then every 3
	 * s.
	 */
	private void startTimer(){
		try {
			synchronized (mObjectTime) {
				if(mStateHoldTimer==null){
					mStateHoldTimer = new Timer();
					if(mStateHoldTimerTask==null){
						Log.d("wkd_media", "startTimer");
						mStateHoldTimerTask=new SendTimeTask() ;
						mStateHoldTimer.schedule(mStateHoldTimerTask, STATEHOLD_TIMEGAP, STATEHOLD_TIMEGAP); 
					}
				}	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			StatService.reportException(mContext, e);
		}
    }
    
    /**
     * Both are nulled because a cancelled java.util.Timer cannot schedule again, and startTimer
     * only builds a new one when the field is null.
     */
    private void stopTimer(){
    	try {
    		synchronized (mObjectTime) {
    			if(mStateHoldTimer!=null){
    				Log.d("wkd_media", "stopTimer  mStateHoldTimer != null");
    				mStateHoldTimer.cancel();
    				mStateHoldTimer=null ;
    			}
    			
    			if(mStateHoldTimerTask!=null){
    				Log.d("wkd_media", "stopTimer  mStateHoldTimerTask != null");
    				mStateHoldTimerTask.cancel();
    				mStateHoldTimerTask=null ;
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
			StatService.reportException(mContext, e);
		}
    }
    
	/**
	 * While paused it resends the full state after the id refresh; in any other state it sends a
	 * keep-alive with no payload to mConnectId.
	 */
	private final class SendTimeTask extends TimerTask{
    	@Override
		public void run() {
    		try {
            	Log.d("wkd_media", "SendStateHold");
            	
    			if(mPlayerState==PlayState.PLAY_STATE_PAUSE.ordinal())
    				sendToMobile() ;
    			else
    				MediaSendThread.getInstance().sendStateHoldToMobile(mConnectId,null);
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}  
    }
	
	/**
	 * Tells the previous phone that its playback exited when a different phone takes over. It is
	 * skipped when either id has no IP, when both share an IP, or when the ids match.
	 */
	private void closePreviousPlayer(int connectId){
		String mobileIp=ConnectAssist.getMapMediaId().get(mConnectId) ;
		String curMobileIp=ConnectAssist.getMapMediaId().get(connectId) ;
		
		if(TextUtils.isEmpty(mobileIp) || TextUtils.isEmpty(curMobileIp) || mobileIp.equals(curMobileIp)||mConnectId==connectId)
			return ;
		
		Log.d("wkd_media", "closePreviousPlayer  oldIp:"+mobileIp+"  newIp:"+curMobileIp+"  mConnectId:"+mConnectId+"  connectId:"+connectId);
		
    	MediaPlayState  state=new MediaPlayState() ;
    	state.setCurrentPos(mCurrentTime);
    	state.setMaxDuration(mDurationTime);
    	state.setPlayState(PlayState.PLAY_STATE_EXIT.ordinal());
    	state.setPlayUrl(mFileUrl);					
    	// Uses the old owner's cached position, duration and URL with EXIT as the state.
    	MediaSendThread.getInstance().sendMediaStateToMobile(mConnectId,state);
		
	}
	/**
	 * Applies only when the device brand matches a specific name, the foreground activity is a
	 * specific live-TV screen, the type is net or local video and a RemoteClient exists. It then
	 * posts a tip to the toast handler, sends IR code 3 and waits 2 s.
	 */
	private void hisensePlayTrouble(Thread thread,MediaPlay mediaPlay){
		if(Build.BRAND.toLowerCase().contains("hisense")){
			ActivityManager activitymanager=(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			 String curActivity="";
			 try {
				// If the running task cannot be read, curActivity stays empty and no action is
				// taken.
				curActivity=activitymanager.getRunningTasks(1).get(0).topActivity.getClassName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			 if(curActivity.equals("com.jamdeo.tv.livetv.LiveTvFteActivity")&&
					 (mediaPlay.getPlayType().equals("net_video")||
							 mediaPlay.getPlayType().equals("local_video"))&&RemoteClient.getInstance()!=null){
				 
	       	     Message msg = new Message();
	    	     msg.what = 2;
	    	     msg.arg1 = 4000;

	    	     Bundle b = new Bundle();
	    	     b.putString("info", mContext.getString(R.string.hisense_play_tip));
	    	     
	    	     msg.setData(b);
	    	     WkdApplication.sWkdContext.mToastHandler.sendMessage(msg);
				 
				 RemoteClient.getInstance().executeIrRemote((short)3);
				 try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
		}
    }
	//该方法用来清除频道信息的标记。
	public void clearChannelId(){
		// Resets all three live-channel guards, so the next live request for any channel launches.
		mChannelId=-1 ;
		mChannelUrl="" ;
		mTvHomeChannelId ="" ;
	}
	//直播频道在3s内不可以重新在点一次,这样用来处理三秒钟内同一个频道不能再次播放
	private void timerClearChannelId() {
		// Removing first leaves at most one pending message 0, always due 3000 ms after the latest
		// live request.
		WkdApplication.sWkdContext.mLiveHandler.removeMessages(0);
		WkdApplication.sWkdContext.mLiveHandler.sendEmptyMessageDelayed(0,3000);
	}

	/**
	 * Called by PlayStateData; only stops the state-hold timer and leaves cached state untouched.
	 */
	@Override
	public void stopDataTimer() {
		Log.d("wkd_media", "stopDataTimer!!!!");
		stopTimer();
	}

}
