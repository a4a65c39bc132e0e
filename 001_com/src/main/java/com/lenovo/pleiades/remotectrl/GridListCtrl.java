/*
 * Handles list-style control with a GestureDetector for one-finger taps, swipes and swipe-backs,
 * and with onTouchEvent for a two-finger horizontal swipe based on the last fling velocity. onDown
 * resets the shared state, and onScroll tracks the rightmost x. onFling stores the velocities and
 * reports a gesture to mGestureListener only when one finger is down. With two fingers down,
 * onFling returns false, so the event falls through to the action switch, where ACTION_UP reads
 * the stored velocities. Callback overrides play the hint animations before deferring to the base
 * view.
 */
package com.lenovo.pleiades.remotectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;

/**
	* @Description: 文件列表类型手势控制
 */
public class GridListCtrl extends BaseGestureView {
	
	private Drawable mScrollLrDrawable;  // 左右移动
	private Drawable mDscrollLrDrawable;  // 双指左右移动
	private Drawable mClickOkDrawable;  // 点击响应
	private Drawable mScrollBackDrawable;  // 返回操作
	
	/**
	 * These hold the fling velocities of the current gesture. A value of -10000 on both means no
	 * fling, because equal magnitudes never pass the horizontal test.
	 */
	private float mVelocityX, mVelocityY;
	private boolean IsScrollBack=false;
	
	private int downX, downY, max;
	
	GestureDetector mDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// Each new down clears the two-finger, scroll-back and fling state left by the
					// previous gesture.
					isTwoTumb = false;
					mVelocityY = mVelocityX = -10000;
					downX = max = (int) e.getX();
					downY = (int) e.getY();
					IsScrollBack = false;
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (mGestureListener != null) {
						// This fires on finger lift without waiting for the double-tap timeout.
						mGestureListener.onSingleTapped(705, LeCtrlApplication.heightpixels - 380);
					}
					return true;
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					int temp = (int) e2.getX();
					if (max < temp) {
						max = temp;
					}
					return true;
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					mVelocityX = velocityX;
					mVelocityY = velocityY;
					// Returning false with two fingers down lets onTouchEvent go on to its switch,
					// which handles the two-finger swipe.
					boolean ret = isTwoTumb ? false : true;
					if (!isTwoTumb) {
						// The thresholds here are 20 px. Example: down at x 100, peak 140 and end
						// at 130 gives 40 > 20 but only 10, so the fling counts as a plain swipe.
						if ((max-downX) > 20 && (max-e2.getX()) > 20 && downY > e2.getY()) {
							IsScrollBack = true;
						} 
						if (IsScrollBack) {
							if (mGestureListener != null)
								mGestureListener.onSingleScrollBack(987, LeCtrlApplication.heightpixels - 380);
						} else {
							if (mGestureListener != null) {
								if (Math.abs(velocityX) > Math.abs(velocityY)) {
									mGestureListener.onSingleThumbScrollHorizontal(velocityX < 0, 141, LeCtrlApplication.heightpixels - 380);
								} else {
									mGestureListener.onSingleThumbScrollVertical(velocityY < 0, 141, LeCtrlApplication.heightpixels - 380);
								} 
							}
						}
					}
						
					return ret;
				}
			});
	/**
	 * A second pointer landing sets this flag, and both down and up clear it, so it covers one
	 * gesture only.
	 */
	private boolean isTwoTumb = false;

	public GridListCtrl(Context context) {
		this(context, null);
	}

	public GridListCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestDrawable();
	}
	
	private void initGestDrawable() {
		mScrollLrDrawable = getResources().getDrawable(R.drawable.gest_scroll_lrud);
		mDscrollLrDrawable = getResources().getDrawable(R.drawable.gest_double_scroll_lr);
		mClickOkDrawable = getResources().getDrawable(R.drawable.gest_click);
		mScrollBackDrawable = getResources().getDrawable(R.drawable.gest_scroll_back);
		
		// Icons take x 114-264, 396-546, 678-828 and 960-1110. setBounds reads the old start
		// before start += 150 updates it.
		int start = 114;
		mScrollLrDrawable.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mDscrollLrDrawable.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mClickOkDrawable.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mScrollBackDrawable.setBounds(start, 152, start += 150, 352);
	}
	
	@Override
	public void onSingleTapped(int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_click, x, y);
		super.onSingleTapped(x, y);
	}
	
	@Override
	public void onSingleThumbScrollHorizontal(boolean left, int x, int y) {
		if (x > 0) {
			showGesture(R.anim.anim_gest_scroll_lrud, x, y);
		}
		super.onSingleThumbScrollHorizontal(left, x, y);
	}
	
	@Override
	public void onSingleThumbScrollVertical(boolean up, int x, int y) {
		if (x > 0) {
			showGesture(R.anim.anim_gest_scroll_lrud, x, y);
		}
		super.onSingleThumbScrollVertical(up, x, y);
	}
	
	@Override
	public void onSingleScrollBack(int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_sback, x, y);
		super.onSingleScrollBack(x, y);
	}
	
    @Override
    public void onTwoThumbScrollHorizontal(boolean left, int x, int y) {
    	if(x > 0)
			showGesture(R.anim.anim_gest_doublelr, x, y);
    	super.onTwoThumbScrollHorizontal(left, x, y);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first. On ACTION_UP it may call onFling, which stores the
		// velocities the switch below then reads.
		if (mDetector.onTouchEvent(event)) {
			return true;
		}
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				isTwoTumb = true;
				break;
			case MotionEvent.ACTION_UP:
				if (isTwoTumb) {
					// With no fling, both values stay -10000, so this test fails and nothing is
					// sent. A mainly vertical two-finger swipe also sends nothing.
					if (Math.abs(mVelocityX) > Math.abs(mVelocityY)) {
						if (mGestureListener != null) {
							mGestureListener.onTwoThumbScrollHorizontal(mVelocityX < 0, 423, LeCtrlApplication.heightpixels - 380);
						}
					} 
					isTwoTumb = false;
				}
				// The reset after each up keeps a later up without a fling from reusing these
				// velocities.
				mVelocityY = mVelocityX = -10000;
				break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mScrollLrDrawable.draw(canvas);
		mDscrollLrDrawable.draw(canvas);
		mClickOkDrawable.draw(canvas);
		mScrollBackDrawable.draw(canvas);
		
		canvas.drawText(getResources().getText(R.string.gest_scroll_lr).toString(), 189, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_dscroll_lr).toString(), 471, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_click_ok).toString(), 753, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_scroll_back).toString(), 1035, 392, mTextPaint);
	}

}
