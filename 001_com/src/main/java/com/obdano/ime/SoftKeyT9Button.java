/*
 * Draws a button with a small footnote string over its normal label, in a settable color and at
 * three fifths of the button's text size. The footnote goes either at absolute pixel coordinates
 * or at fractions of the button's width and height. Each setter returns the button so calls can be
 * chained, and its value is read on the next draw.
 */
package com.obdano.ime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class SoftKeyT9Button extends Button {
	String mFootString = null;
	private float mXPosRet = 0;
	private float mYPosRet = 0;
	private float mXPosAbs = 0;
	private float mYPosAbs = 0;
	private Paint mFootnotePaint;

	private static final int DEFAULT_COLOR = 0xff8B9397;
	private int mFootStringColor = DEFAULT_COLOR;

	public SoftKeyT9Button(Context context) {
		super(context);
	}

	public SoftKeyT9Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftKeyT9Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoftKeyT9Button setFootString(String str) {
		mFootString = str;
		return this;
	}

	public SoftKeyT9Button setPositionRet(float xRet, float yRet) {
		mXPosRet = xRet;
		mYPosRet = yRet;
		return this;
	}

	public SoftKeyT9Button setPositionAbs(float xPosAbs, float yPosAbs) {
		mXPosAbs = xPosAbs;
		mYPosAbs = yPosAbs;
		return this;
	}

	public SoftKeyT9Button setFootStringColor(int color) {
		mFootStringColor = color;
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float mContentSize = this.getTextSize();
		float mContentWidth = this.getWidth();
		float mContentHeight = this.getHeight();

		mFootnotePaint = new Paint();
		mFootnotePaint.setAntiAlias(true);
		mFootnotePaint.setColor(mFootStringColor);

		// When both fractions are zero, the defaults 0.8 and 1/3 are written into the fields, so a
		// later setPositionRet(0, 0) also ends up with them. For a 100x60 button the footnote
		// baseline lands at (80, 20).
		if ((mXPosRet == 0) && (mYPosRet == 0)) {
			mXPosRet = 0.8f;
			mYPosRet = 0.33333334f;
		}

		if (mFootString != null) {
			mFootnotePaint.setTextSize(mContentSize * 3f / 5f);

			// Absolute coordinates win unless both are zero, so the exact point (0, 0) can never
			// be chosen as an absolute position.
			if ((mXPosAbs == 0) && (mYPosAbs == 0)) {
				canvas.drawText(mFootString, mXPosRet * mContentWidth, mYPosRet
						* mContentHeight, mFootnotePaint);
			} else {
				canvas.drawText(mFootString, mXPosAbs, mYPosAbs, mFootnotePaint);
			}
		}
	}

}
