/*
 * Checks the launcher activity: DPAD_RIGHT must advance the carousel and move the highlighted
 * point, and MENU must show the popup that holds the update entry.
 */
package com.obdano.multiscreen.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.Shadows;

/** The launcher screen: carousel moves on DPAD_RIGHT, MENU opens the settings popup. */
@RunWith(RobolectricTestRunner.class)
public class WkdMainActivityTest {

	/**
	 * Returns the resource id the point's background drawable was created from, which tells the
	 * current-point drawable from the other.
	 */
	static int point(WkdMainActivity a, int id) {
		ShadowDrawable d = Shadows.shadowOf(((ImageView) a.findViewById(id)).getBackground());
		return d.getCreatedFromResId();
	}

	@Test
	public void carouselMovesOnRightAndMenuShowsSettings() {
		WkdMainActivity activity = Robolectric.setupActivity(WkdMainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.wkd_img_viewpager);
		// The pager starts at item 500; DPAD_RIGHT must move it to 501 and shift the highlight
		// from the first point to the second.
		assertEquals(500, pager.getCurrentItem());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(501, pager.getCurrentItem());
		assertEquals(R.drawable.wkd_current_point, point(activity, R.id.wkd_img_point1));
		assertEquals(R.drawable.wkd_notcurrent_point, point(activity, R.id.wkd_img_point0));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The application shadow records the latest PopupWindow shown, which is how the popup is
		// found.
		PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.linear_setting_update));
	}
}
