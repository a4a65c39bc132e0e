/*
 * Turns single-finger touches into tap, swipe and swipe-back events and draws four hint icons with
 * captions. A GestureDetector drives onDown, onScroll and onFling, which record the start point
 * and the rightmost x reached and then classify the fling. Confirmed taps and classified flings go
 * to mGestureListener, when set, with fixed hint coordinates. The view's own callback overrides
 * play the matching animation and then defer to the base view.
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

public class GestureFive extends BaseGestureView {
	
	private GestureDetector mDetector;
	private Drawable mScrollLr;  // 左右滑动
	private Drawable mScrollUd;  // 上下滑动
	private Drawable mClickOk;  // 点击操作
	private Drawable mScrollBack;  // 滑动返回
	
	/**
	 * downX and downY hold the touch-down point, and max holds the largest x seen since then,
	 * which is used to spot a right-then-back-left swipe.
	 */
	private int max,downX,downY;

	private GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onDown(MotionEvent e) {
			downX=max=(int) e.getX();
			downY = (int) e.getY();
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mGestureListener != null) {
				// GestureDetector raises this only after its double-tap timeout passes, so the tap
				// is reported with a short delay.
				mGestureListener.onSingleTapped(705, LeCtrlApplication.heightpixels - 380);
			}
			return mGestureListener == null ? false : true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getX() > max) {
				max = (int) e2.getX();
			}
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (mGestureListener != null) {
				// Scroll-back needs a move right of more than 10 px, a return of more than 10 px
				// from that peak, and an end above the start. Example: down at (100, 500), peak
				// 200, fling ending at (150, 450) gives 100 > 10, 50 > 10 and 500 > 450.
				if((max-downX)>10 && (max-e2.getX())>10 && downY > e2.getY()){
					mGestureListener.onSingleScrollBack(987, LeCtrlApplication.heightpixels - 380);
				}else if (Math.abs(velocityX) > Math.abs(velocityY)) {
					mGestureListener.onSingleThumbScrollHorizontal(velocityX < 0, 141, LeCtrlApplication.heightpixels - 380);
				} else {
					mGestureListener.onSingleThumbScrollVertical(velocityY < 0, 423, LeCtrlApplication.heightpixels - 380);
				}
			}
			
			return mGestureListener == null ? false : true;
		}
	};

	public GestureFive(Context context) {
		this(context, null);
	}

	public GestureFive(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, mListener);
		mScrollLr = getResources().getDrawable(R.drawable.gest_scroll_lr);
		mScrollUd = getResources().getDrawable(R.drawable.gest_scroll_ud);
		mClickOk = getResources().getDrawable(R.drawable.gest_click);
		mScrollBack = getResources().getDrawable(R.drawable.gest_scroll_back);
		
		// Icons are 150 px wide with 132 px gaps: 114-264, 396-546, 678-828 and 960-1110, all
		// spanning y 152-352. Java evaluates the arguments left to right, so each setBounds gets
		// the old start and then start + 150.
		int start = 114;
		mScrollLr.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mScrollUd.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mClickOk.setBounds(start, 152, start += 150, 352);
		start += 132;
		
		mScrollBack.setBounds(start, 152, start += 150, 352);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mScrollLr.draw(canvas);
		mScrollUd.draw(canvas);
		mClickOk.draw(canvas);
		mScrollBack.draw(canvas);
		
		// Caption x values 189, 471, 753 and 1035 are the middles of the icon columns, and y 392
		// is 40 px below their bottom edge.
		canvas.drawText(getResources().getText(R.string.gest_scroll_lr)
				.toString(), 189, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_scroll_ud)
				.toString(), 471, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_click_ok)
				.toString(), 753, 392, mTextPaint);
		canvas.drawText(getResources().getText(R.string.gest_scroll_back)
				.toString(), 1035, 392, mTextPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector reports the event handled, the base view's touch handling is skipped.
		return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
	
	@Override
	public void onSingleThumbScrollHorizontal(boolean left, int x, int y) {
		// The x check only gates the animation. The super call always runs.
		if(x > 0)
			showGesture(R.anim.anim_gest_scroll_lr, x, y);
		super.onSingleThumbScrollHorizontal(left, x, y);
	}
	
	@Override
	public void onSingleThumbScrollVertical(boolean up, int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_scroll_ud, x, y);
		super.onSingleThumbScrollVertical(up, x, y);
	}
	
	@Override
	public void onSingleScrollBack(int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_sback, x, y);
		super.onSingleScrollBack(x, y);
	}
	
	@Override
	public void onSingleTapped(int x, int y) {
		if(x > 0)
			showGesture(R.anim.anim_gest_click, x, y);
		super.onSingleTapped(x, y);
	}
}
