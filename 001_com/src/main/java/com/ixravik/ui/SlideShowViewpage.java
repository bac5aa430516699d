/*
 * Runs a looping slideshow of five guide images in the activity's ViewPager, with a row of dot
 * indicators. The adapter reports Integer.MAX_VALUE pages and maps each page to an image by
 * position modulo the image count. The pager starts at page 500 so it can move left as well as
 * right. A handler advances one page every ten seconds and reschedules itself, and D-pad left and
 * right move one page and restart that timer. The page-change listener moves the highlighted dot,
 * and removeHandleMsg stops the automatic advance.
 */
package com.ixravik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.obdano.multiscreen.tv.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 功能引导图轮播 */
public class SlideShowViewpage {

	/**
	 * Image i appears on every page where position % 5 == i, and dot i is highlighted for it.
	 */
	private int[] mImgResId = null; // 图片资源数组
	
	private ArrayList<ImageView> mListImgSlide = null;
	private GuideAdapter mGuideAdapter = null;
	private ViewPager mViewPager = null;
	private List<ImageView> mListImgPoint = null;
	private FixedSpeedScroller mScroller = null;
	
	private static final int SWITCH_IMG_DURATION = 1000; // 切换图片耗时
	private static final int IMAGE_RETENTION_TIME = 10 * 1000; // 图片保留时间
	private static final int CHANGE_NEXT_IMG = 0;
	
	private Activity mActivity = null;
	private int mCurrentPosition = 0;	// 当前有效item
	private Handler slideShowHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case CHANGE_NEXT_IMG:
				// Steps from the pager's actual page, not from mCurrentPosition, which the
				// listener overwrites with the modulo index.
				mCurrentPosition = mViewPager.getCurrentItem() + 1; 
				mViewPager.setCurrentItem(mCurrentPosition);
				// Reschedules itself, so advancing goes on until the message is removed.
				sendEmptyMessageDelayed(CHANGE_NEXT_IMG, IMAGE_RETENTION_TIME);
				break;
			}
		};
	};
	
	public SlideShowViewpage(Activity activity) {
		mActivity = activity;
		initView();
		// Starts the first ten-second wait.
		timerChangeNextImg();
	}
	
	private void initView() {
		mImgResId = new int[] {R.drawable.wkd_img_qrcode
							  ,R.drawable.wkd_img_contro
							  ,R.drawable.wkd_img_media
							  ,R.drawable.wkd_img_microseeworld
							  ,R.drawable.wkd_img_appassistant};
		mListImgSlide = new ArrayList<ImageView>();
		mGuideAdapter = new GuideAdapter(mListImgSlide);
		// One ImageView per image; bitmaps are loaded when pages are instantiated.
		for (int i = 0; i < mImgResId.length; i++) {
			ImageView imageView = new ImageView(mActivity);
			mListImgSlide.add(imageView);
		}
		
		// Five dots, one per image; onPageSelected indexes this list by position % 5, so the two
		// counts must match.
		mListImgPoint = new ArrayList<ImageView>();
		mListImgPoint.add((ImageView) mActivity.findViewById(R.id.wkd_img_point0));
		mListImgPoint.add((ImageView) mActivity.findViewById(R.id.wkd_img_point1));
		mListImgPoint.add((ImageView) mActivity.findViewById(R.id.wkd_img_point2));
		mListImgPoint.add((ImageView) mActivity.findViewById(R.id.wkd_img_point3));
		mListImgPoint.add((ImageView) mActivity.findViewById(R.id.wkd_img_point4));
		
		mViewPager = (ViewPager) mActivity.findViewById(R.id.wkd_img_viewpager);
		setViewPagerSwitchImgDuration(SWITCH_IMG_DURATION);
		
		mViewPager.setAdapter(mGuideAdapter);
		mViewPager.addOnPageChangeListener(new MyPageChangeListener());
		mViewPager.setOnKeyListener(new ViewpagerKeyListener());
		// 5 × 100 = 500, and 500 % 5 = 0, so the first image shows with 500 pages to its left.
		mViewPager.setCurrentItem(mImgResId.length * 100);	// 默认为5*100(500)，保证能向前滑动
		// Keeps one page on each side of the current one attached.
		mViewPager.setOffscreenPageLimit(1);
	}
	
	private void setViewPagerSwitchImgDuration(int time) {
		try {
			// Replaces the pager's private mScroller by reflection with a scroller given the
			// requested duration. If the field is missing or inaccessible, the exception is
			// printed and the default scroll speed stays.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			mScroller = new FixedSpeedScroller(mViewPager.getContext(),
					new AccelerateInterpolator());
			mScroller.setmDuration(time); // 修改切换耗时
			scrollerField.set(mViewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class GuideAdapter extends PagerAdapter {

		private List<ImageView> views;
		private final LinkedList<ImageView> recyleBin;

		public GuideAdapter(List<ImageView> views) {
			recyleBin = new LinkedList<ImageView>();
			this.views = views;
		}

		@Override
		public int getCount() {
			// A practically endless count lets the modulo mapping repeat the five images in both
			// directions.
			return Integer.MAX_VALUE; // 返回最大值，保证能向两个方向轮播
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the shared view for this image index; only five ImageViews exist, and all
			// pages with the same index reuse one of them.
			container.removeView(views.get(position % views.size()));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int count = views.size();
			ImageView view;
			if (!recyleBin.isEmpty()) {
				view = recyleBin.pop();
			} else {
				// The image for position % count is decoded into the shared view. ARGB_4444 uses
				// two bytes per pixel, half of what ARGB_8888 needs.
				view = views.get(position % views.size());
				ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				InputStream is = mActivity.getResources().openRawResource(
						mImgResId[position % count]);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;

				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				view.setImageBitmap(bitmap);
				view.setLayoutParams(layoutparams);

			}

			// Index 0 puts the view first among the container's children.
			container.addView(view, 0);

			// The returned key is the view itself, which isViewFromObject compares by identity.
			return views.get(position % views.size());
		}
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Starts at 0 because the first page shown, 500, maps to image 0.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 每当移动到新图片时，将旧图片的小白点变回,新图片的小白点变红
			if (mListImgSlide.size() != 0 ) {
				// Example: position 501 gives index 1, so dot 0 is reset, dot 1 is highlighted and
				// oldPosition becomes 1.
				mCurrentPosition = position % mListImgSlide.size();
				mListImgPoint.get(oldPosition)
						.setBackgroundResource(R.drawable.wkd_notcurrent_point);
				mListImgPoint
						.get(position % mListImgSlide.size())
						.setBackgroundResource(R.drawable.wkd_current_point);
				oldPosition = position % mListImgSlide.size();
			}
		}
	}
	/**
	 * ViewPager键盘监听事件，左右键切换图片
	 */
	private final class ViewpagerKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down left and right are consumed; other keys and key-ups return false so
			// default handling goes on.
			boolean flag = true;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				
				mCurrentPosition = mViewPager.getCurrentItem() - 1; 
				mViewPager.setCurrentItem(mCurrentPosition);
				// Restarting the timer gives the chosen image a full ten seconds before the next
				// auto-advance.
				timerChangeNextImg(); // 移除轮播消息，之后重新发送
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				
				mCurrentPosition = mViewPager.getCurrentItem() + 1; 
				mViewPager.setCurrentItem(mCurrentPosition);
				timerChangeNextImg();
			} else {
				flag = false;
			}
			return flag;
		}
	}

	/** 切换图片的定时器 */
	private void timerChangeNextImg() {
		// Removing first keeps a single pending advance.
		slideShowHandler.removeMessages(CHANGE_NEXT_IMG);
		slideShowHandler.sendEmptyMessageDelayed(CHANGE_NEXT_IMG, IMAGE_RETENTION_TIME);
	}
	
	/** 移除所有的消息 */
	public void removeHandleMsg() {
		// The handler reschedules itself, so removing the message is how the slideshow is stopped.
		slideShowHandler.removeMessages(CHANGE_NEXT_IMG);
	}
}
