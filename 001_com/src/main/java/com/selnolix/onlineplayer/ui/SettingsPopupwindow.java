package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.mediaSharePlayer.R;
import com.selnolix.onlineplayer.data.VideoInfo;

import java.util.List;

public class SettingsPopupwindow extends PopupWindow {

	private ImageLeftViewHolder mImgLeftHolder;
	private ImageRightViewHolder mImgRightHolder;
	private TextViewHolder mTextHolder;
	private RelativeHolder mRelativeHolder;
	private Context mContext;
	private MovieFragment movieFragment;
	private View mSettingsView;
	private VideoInfo mVideoInfo;
	private String[] mSourceName;				// 存储电影源
	private String mCurrentSource;				// 存储当前选中的电影源
	private int mFocusedPosition = 0;			// 当前选中的Item项
	private int MIN_VALUE = 0;					// Item项的最小值

	private int mNowSourcePos = 0;				// 存储当前电影源的索引
	private int mNowQualityPos = 0;				// 存储当前清晰度的索引
	private boolean mUnChangeSource = true;		// 判断播放源是否改变
	private boolean mUnChangeQuality = true;	// 判断播放清晰度是否改变
	
	// 画面缩放标志
	private static final int SCALE_SIZE = 1;
	// 视频清晰度
	private static final int VIDEO_QUALITY = 2;
	// 标题跳转
	private static final int SKIP_TITLE = 3;
	
	// 定义一个延时时间
	private static final int TIMER_CHANGE_SOURCE = 2000; 		// 换源的延时时间
	private static final int TIMER_CHANGE_QUALITY = 2000;		// 更换清晰度的延时时间
	// 定义播放源的标志
	private static final int SOURCE_NAME = 0;
	
	// 定义画面缩放的选择项
	private String [] mScaleSize = new String[4];
	// 定义视频清晰度的选择项
	private String [] mVideoQuality = new String[4];
	// 定义标题跳转的选择项
	private String [] mSkipTitle = new String[2];
	
	// 记录当前item的值
	private int [] mCurrentValue = new int[4];
	// 记录上次Item的值
	private int [] mPreviouPos = new int[4];
	// 记录Item的最大值
	private int [] mMaxValue = new int[4];
	// 记录Item的内容
	private String [][] mItemsName = new String[4][];
	
	
	View.OnKeyListener myKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if(SettingsPopupwindow.this.isShowing()){
						if(movieFragment.isPausing()){
							movieFragment.setPauseImgVisible(true);
						}
						dismiss();
					}
					break;
				case KeyEvent.KEYCODE_BACK:
					if(SettingsPopupwindow.this.isShowing()){
						if(movieFragment.isPausing()){
							movieFragment.setPauseImgVisible(true);
						}
						dismiss();
					}		
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					stateLeft(mFocusedPosition);
					achieveFunctional(mFocusedPosition);
					break;	
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					stateRight(mFocusedPosition);
					achieveFunctional(mFocusedPosition);
					break;
				}
			}
			return false;
		}
	};

	public SettingsPopupwindow(MovieFragment mf, Context ctx) {
		this.mContext = ctx;
		this.movieFragment = mf;
		initViewAndValue();
	}
	
	private void initViewAndValue(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSettingsView = inflater.inflate(R.layout.on_settings_popupwindow, null);
		setContentView(mSettingsView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		
		mRelativeHolder = new RelativeHolder();
		mImgLeftHolder = new ImageLeftViewHolder();
		mImgRightHolder = new ImageRightViewHolder();
		mTextHolder = new TextViewHolder();
		
		// 初始化画面缩放的选择
		mScaleSize[0] = mContext.getString(R.string.sclaesize_original);
		mScaleSize[1] = mContext.getString(R.string.sclaesize_widescreen);
		mScaleSize[2] = mContext.getString(R.string.sclaesize_16to9);
		mScaleSize[3] = mContext.getString(R.string.sclaesize_4to3);
		// 初始化视频清晰度的选择
		mVideoQuality[0] = mContext.getString(R.string.videoquality_standard);
		mVideoQuality[1] = mContext.getString(R.string.videoquality_high);
		mVideoQuality[2] = mContext.getString(R.string.videoquality_superhigh);
		mVideoQuality[3] = mContext.getString(R.string.videoquality_1080p);
		// 初始化片头或片尾跳转的选择
		mSkipTitle[0] = mContext.getString(R.string.skiptitle_open);
		mSkipTitle[1] = mContext.getString(R.string.skiptitle_close);
		// 为每一个Item项设置监听
		mTextHolder.texts[0].setOnKeyListener(myKey);
		mTextHolder.texts[1].setOnKeyListener(myKey);
		mTextHolder.texts[2].setOnKeyListener(myKey);
		mTextHolder.texts[3].setOnKeyListener(myKey);
		// 为每个Item项设置获取焦点监听
		mTextHolder.texts[0].setOnFocusChangeListener(new MyFocus(0));
		mTextHolder.texts[1].setOnFocusChangeListener(new MyFocus(1));
		mTextHolder.texts[2].setOnFocusChangeListener(new MyFocus(2));
		mTextHolder.texts[3].setOnFocusChangeListener(new MyFocus(3));
		// 为左边粗体箭头设置点击监听
		mImgLeftHolder.leftImgs[0].setOnClickListener(new MyLeftClick(0));
		mImgLeftHolder.leftImgs[1].setOnClickListener(new MyLeftClick(1));
		mImgLeftHolder.leftImgs[2].setOnClickListener(new MyLeftClick(2));
		mImgLeftHolder.leftImgs[3].setOnClickListener(new MyLeftClick(3));
		// 为右边粗体箭头设置点击监听
		mImgRightHolder.rightImgs[0].setOnClickListener(new MyRightClick(0));
		mImgRightHolder.rightImgs[1].setOnClickListener(new MyRightClick(1));
		mImgRightHolder.rightImgs[2].setOnClickListener(new MyRightClick(2));
		mImgRightHolder.rightImgs[3].setOnClickListener(new MyRightClick(3));
	}
	
	/**更新Item选项的内容*/
	public void updateSettingItemsData(VideoInfo videoInfo, String currentSource){
		if(this.isShowing()){
			dismiss();
		}
		removeHandleMessage();
		mVideoInfo = videoInfo;
		updateSource(currentSource);
		updateScaleSize();
		updateVideoQuality();
		updateSkipTitle();
		initDisplay();
	}
	
	/**更新播放源*/
	private void updateSource(String currentSource){
		List<String> listAllSource = this.mVideoInfo.getAllSources();
		mSourceName = listAllSource.toArray(new String[listAllSource.size()]);
		mCurrentSource = currentSource;
		for (int i = 0; i < mSourceName.length; i++) {
			if (mSourceName[i].equals(mCurrentSource)) {
				mCurrentValue[SOURCE_NAME] = i;
				mPreviouPos[SOURCE_NAME] = i;
				mNowSourcePos = i;
			}
		}
		mMaxValue[SOURCE_NAME] = mSourceName.length - 1;
		mItemsName[SOURCE_NAME] = mSourceName;
	}
	
	/**更新视频尺寸*/
	private void updateScaleSize(){
		mMaxValue[SCALE_SIZE] = mScaleSize.length - 1;
		mItemsName[SCALE_SIZE] = mScaleSize;
	}
	
	/**更新视频清晰度*/
	public void updateVideoQuality(){
		if(mVideoInfo.getNowDefinition() == null){
			// 不沿用上个视频的清晰度列表和索引
			mVideoQuality = new String[]{mContext.getString(R.string.videoquality_standard), mContext.getString(R.string.videoquality_high),
					mContext.getString(R.string.videoquality_superhigh), mContext.getString(R.string.videoquality_1080p)};
			mCurrentValue[VIDEO_QUALITY] = mPreviouPos[VIDEO_QUALITY] = mNowQualityPos = 0;
			int videoWidth = movieFragment.getVideoWidth();
			if(videoWidth > 600){
				if(videoWidth > 600 && videoWidth <= 1000){
					mVideoQuality[0] = mVideoQuality[1];
				}else if(videoWidth > 1000 && videoWidth <= 1800){
					mVideoQuality[0] = mVideoQuality[2];
				}else if(videoWidth > 1800){
					mVideoQuality[0] = mVideoQuality[3];
				}
			}
			mMaxValue[VIDEO_QUALITY] = 0;
			mItemsName[VIDEO_QUALITY] = mVideoQuality;
		}else{
			// 获取视频清晰度内容
			mVideoQuality = mVideoInfo.getDefinition();
			mMaxValue[VIDEO_QUALITY] = mVideoQuality.length-1;
			mItemsName[VIDEO_QUALITY] = mVideoQuality;
			// 获取当前清晰度的位置
			for (int i = 0; i < mVideoQuality.length; i++) {
				if (mVideoQuality[i].equals(mVideoInfo.getNowDefinition())) {
					mCurrentValue[VIDEO_QUALITY] = i;
					mPreviouPos[VIDEO_QUALITY] = i;
					mNowQualityPos = i;
				}
			}
		}		
	}
	
	/**更新标题跳转*/
	private void updateSkipTitle(){
		mMaxValue[SKIP_TITLE] = 1;
		mItemsName[SKIP_TITLE] = mSkipTitle;
		// 从本地获取之前保存的信息
		int onOff = getSettingInfo("skip_title", 0); 
		mCurrentValue[SKIP_TITLE] = onOff;
		mPreviouPos[SKIP_TITLE] = onOff;
	}
	
	private void initDisplay(){
		for(int index = 0; index < 4; index++){
			itemsDisplay(index);
		}
	}
	
	/**获取每个Item的text 内容*/
	private String getPopupItemText(int pos){
		return mTextHolder.texts[pos].getText().toString();
	}
	
	/**
	 * 每个item的position
	 * 索引位置 	 值
	 * 0 	源	 0,1,2,...
	 * 1	画面尺寸	 0,1,2,3
	 * 2	视频清晰度	 0,1,2,...
	 * 3	片头片尾跳过 0,1 打开/关闭
	 * */
	private void stateLeft(int index) {
		if (mCurrentValue[index] != MIN_VALUE) {
			mCurrentValue[index]--;
			if (mCurrentValue[index] < MIN_VALUE) {
				mCurrentValue[index] = MIN_VALUE;
			}
			itemsDisplay(index);
		}
	}
	
	private void stateRight(int index) {
		if (mCurrentValue[index] != mMaxValue[index]) {
			mCurrentValue[index]++;
			if (mCurrentValue[index] > mMaxValue[index]) {
				mCurrentValue[index] = mMaxValue[index];
			}
			itemsDisplay(index);
		}
	}
	
	/**为每一个item项更改显示内容*/
	private void itemsDisplay(int index){
		mTextHolder.get(index).setText(mItemsName[index][mCurrentValue[index]]);
		if (index == mFocusedPosition) {
			if (mCurrentValue[index] == MIN_VALUE && mCurrentValue[index] == mMaxValue[index]) {
				mImgLeftHolder.get(index).setImageResource(R.drawable.on_left);
				mImgRightHolder.get(index).setImageResource(R.drawable.on_right);
				return;
			}

			if (mCurrentValue[index] == MIN_VALUE) {
				mImgLeftHolder.get(index).setImageResource(R.drawable.on_left);
				mImgRightHolder.get(index).setImageResource(R.drawable.on_right_more);
			} else if (mCurrentValue[index] == mMaxValue[index]) {
				mImgLeftHolder.get(index).setImageResource(R.drawable.on_left_more);
				mImgRightHolder.get(index).setImageResource(R.drawable.on_right);
			} else {
				mImgLeftHolder.get(index).setImageResource(R.drawable.on_left_more);
				mImgRightHolder.get(index).setImageResource(R.drawable.on_right_more);
			}

		} else {
			mImgLeftHolder.get(index).setImageResource(R.drawable.on_left);
			mImgRightHolder.get(index).setImageResource(R.drawable.on_right);
		}
	}
	
	/**Item为换源时的根据延时发送消息*/
	private void timerChangeSource(int pos){
		mSettingHandler.removeMessages(SOURCE_NAME);
		Message msg = new Message();
		msg.what = SOURCE_NAME;
		msg.arg1 = pos;
		mSettingHandler.sendMessageDelayed(msg, TIMER_CHANGE_SOURCE);
	}
	
	/**Item为更换清晰度时的根据延时发送消息*/
	private void timerChangeQuality(int pos){
		mSettingHandler.removeMessages(VIDEO_QUALITY);
		Message msg = new Message();
		msg.what = VIDEO_QUALITY;
		msg.arg1 = pos;
		mSettingHandler.sendMessageDelayed(msg, TIMER_CHANGE_QUALITY);
	}
	
	/**移除消息队列*/
	public void removeHandleMessage(){
		mSettingHandler.removeMessages(SOURCE_NAME);
		mSettingHandler.removeMessages(VIDEO_QUALITY);
	}
	
	private Handler mSettingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOURCE_NAME:
				int position = msg.arg1;
				if (mNowSourcePos != mCurrentValue[position]) {
					movieFragment.setVideoSource(mSourceName[ mCurrentValue[position] ]);
					if(SettingsPopupwindow.this.isShowing()){
						dismiss();
					}
					mNowSourcePos = mCurrentValue[position];
					mUnChangeSource = false;
					movieFragment.tencentEvent(mContext, "OnlinePlayerChangeSource", 
							mSourceName[mCurrentValue[position]]);
				}
				break;
				
			case SCALE_SIZE:
				// 0 原始，1 宽屏，2 16:9，3 4:3
				movieFragment.setDisplayScale(mCurrentValue[mFocusedPosition]);
				movieFragment.tencentEvent(mContext, "OnlinePlayerDisplayScale", 
						mScaleSize[mCurrentValue[mFocusedPosition]]);
				break;
				
			case VIDEO_QUALITY:
				int pos = msg.arg1;
				if(mNowQualityPos != mCurrentValue[pos]){
					mVideoInfo.setNowDefinition(mItemsName[pos][mCurrentValue[pos]]);
					// setVideoQuality 函数，参数为整形，对应当前清晰度的索引
					movieFragment.setVideoQuality(mCurrentValue[pos]);
					if(SettingsPopupwindow.this.isShowing()){
						dismiss();
					}
					mNowQualityPos = mCurrentValue[pos];
					mUnChangeQuality = false;
					saveSettingInfoToLocal("video_quality", mCurrentValue[pos]);
					movieFragment.tencentEvent(mContext, "OnlinePlayerChangeQuality", 
							mVideoQuality[mCurrentValue[pos]]);
				}
				break;
				
			case SKIP_TITLE:
				movieFragment.setSkipTitle(mCurrentValue[mFocusedPosition]);
				saveSettingInfoToLocal("skip_title", mCurrentValue[mFocusedPosition]);
				movieFragment.tencentEvent(mContext, "OnlinePlayerSkipTitle", 
						mSkipTitle[mCurrentValue[mFocusedPosition]]);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**实现播放源改变、画面尺寸微调、清晰度改变*/
	private void achieveFunctional(int index) {
		// item 无键值，当item中只有一个内容时不对期进行改变
		if (mItemsName[index].length - 1  == 0) {
			return;
		}
		
		if (mPreviouPos[index] != mCurrentValue[index]) {
			if (index == SOURCE_NAME) {
				timerChangeSource(index);
				mUnChangeSource = true;
			} else if(index == VIDEO_QUALITY){
				timerChangeQuality(index);
				mUnChangeQuality = true;
			}else{
				mSettingHandler.sendEmptyMessage(index);
			}
			mPreviouPos[index] = mCurrentValue[index];
		} else {
			if (index == SOURCE_NAME && mUnChangeSource) {
				timerChangeSource(index);
			} else if (index == VIDEO_QUALITY && mUnChangeQuality){
				timerChangeQuality(index);
			}
		}
	}
	
	/**为每个Item项设置获取焦点的监听器*/
	class MyFocus implements View.OnFocusChangeListener {
		int mFocusIndex;

		public MyFocus(int i) {
			mFocusIndex = i;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				int focusedPosition = mFocusedPosition;
				mFocusedPosition = mFocusIndex;
				itemsDisplay(focusedPosition);
				itemsDisplay(mFocusedPosition);
			}
		}
	}
	
	/**左键点击监听*/
	private class MyLeftClick implements View.OnClickListener{
		private int onClickIndex;
		public MyLeftClick(int i){
			onClickIndex = i;
		}
		
		@Override
		public void onClick(View v) {
			mTextHolder.get(onClickIndex).requestFocus();
			stateLeft(mFocusedPosition);
			achieveFunctional(mFocusedPosition);
		}
	}
	
	/**右键点击监听*/
	private class MyRightClick implements View.OnClickListener{
		private int onClickIndex;
		public MyRightClick(int i){
			onClickIndex = i;
		}
		
		@Override
		public void onClick(View v) {
			mTextHolder.get(onClickIndex).requestFocus();
			stateRight(mFocusedPosition);
			achieveFunctional(mFocusedPosition);
		}
	}
	
	/*
	 * 键值列表
	 * 0. 图层器：源  画面尺寸  视频清晰度  标题跳转
	 * 1. 数值：
	 * 				0: 源     	0,1,2,...
	 * 				1：画面尺寸	0,1,2,3
	 * 				2：视频清晰度	0,1,2,...
	 * 				3：标题跳转    	0, 1 打开/关闭
	 * 	2. image绑定
	 * */
	
	/**为每个Item绑定布局*/
	private class RelativeHolder {
		RelativeLayout relative_source = (RelativeLayout) mSettingsView.findViewById(R.id.on_relative_source);
		RelativeLayout relative_scale = (RelativeLayout) mSettingsView.findViewById(R.id.on_relative_scale);
		RelativeLayout relative_quality = (RelativeLayout) mSettingsView.findViewById(R.id.on_relative_quality);
		RelativeLayout relative_skip = (RelativeLayout) mSettingsView.findViewById(R.id.on_relative_skip);
		RelativeLayout[] layouts = { relative_source,relative_scale,
									relative_quality,relative_skip};
		public RelativeLayout get(int index) {
			return layouts[index];
		}
	}
	
	/**为每个图层绑定ImageView*/
	private class ImageLeftViewHolder {
		ImageView img_left_source = (ImageView) mSettingsView.findViewById(R.id.on_img_source_back);
		ImageView img_left_scale = (ImageView) mSettingsView.findViewById(R.id.on_img_scale_back);
		ImageView img_left_quality = (ImageView) mSettingsView.findViewById(R.id.on_img_quality_back);
		ImageView img_left_skip = (ImageView) mSettingsView.findViewById(R.id.on_img_skip_back);
		ImageView[] leftImgs = { img_left_source, img_left_scale, img_left_quality, img_left_skip};

		public ImageView get(int index) {
			return leftImgs[index];
		}
	}
	
	/**为每个图层绑定ImageView*/
	private class ImageRightViewHolder {
		ImageView img_right_source = (ImageView) mSettingsView.findViewById(R.id.on_img_source_forward);
		ImageView img_right_scale = (ImageView) mSettingsView.findViewById(R.id.on_img_scale_forward);
		ImageView img_right_quality = (ImageView) mSettingsView.findViewById(R.id.on_img_quality_forward);
		ImageView img_right_skip = (ImageView) mSettingsView.findViewById(R.id.on_img_skip_forward);
		ImageView[] rightImgs = { img_right_source, img_right_scale, img_right_quality, img_right_skip};

		public ImageView get(int index) {
			return rightImgs[index];
		}
	}
	
	/**为每个图层绑定字符*/
	private class TextViewHolder {
		TextView txt_source = (TextView) mSettingsView.findViewById(R.id.on_txt_source_name);
		TextView txt_scale = (TextView) mSettingsView.findViewById(R.id.on_txt_scale_name);
		TextView txt_quality = (TextView) mSettingsView.findViewById(R.id.on_txt_quality_name);
		TextView txt_skip = (TextView) mSettingsView.findViewById(R.id.on_txt_skip_name);

		TextView[] texts = { txt_source, txt_scale, txt_quality, txt_skip};

		public TextView get(int index) {
			return texts[index];
		}
	}
	
	/**存储为本地数据,当进程杀掉，数据仍然存在*/
	private void saveSettingInfoToLocal(String key, int value){
		SharedPreferences pref = mContext.getSharedPreferences("wsj_setting_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**从本地获取数据,若无,设置为默认值*/
	private int getSettingInfo(String key, int defValue){
		SharedPreferences pref = mContext.getSharedPreferences("wsj_setting_info",Context.MODE_PRIVATE);
		return pref.getInt(key, defValue);
	}
	
}
